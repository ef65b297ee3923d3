package com.bramero.vwechat.ui.im.workCircle.publish.model;

import java.util.List;

/**
 * Builds and uploads a work-circle post (message 1403).
 */
public interface IPublishModel {

    /** Takes the post's parts and starts packing them. */
    void prepare(String content, List<String> filePaths, List<String> attachments, List<String> receivers,
                 List<String> reminders, String[] shareData);

    /** Uploads the packed post. */
    void start();

    void cancelTasks();
}

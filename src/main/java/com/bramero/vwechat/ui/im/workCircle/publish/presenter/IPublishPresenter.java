package com.bramero.vwechat.ui.im.workCircle.publish.presenter;

import java.util.List;

/**
 * Publishing a work-circle post for the post screen.
 */
public interface IPublishPresenter {

    void publish(String location, List<String> ids, List<String> imageList, List<String> videoList,
                 List<String> cfiles, String[] ptype);

    void cancelPublish();

    /** Goes on with the upload the user confirmed. */
    void detach();
}

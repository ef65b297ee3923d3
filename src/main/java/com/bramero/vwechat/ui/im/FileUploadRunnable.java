package com.bramero.vwechat.ui.im;

import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.rennodor.android.updownload.Upload;

import java.io.File;

/**
 * Uploads a message's file (file) for its message (entity) to the file server through Upload;
 * progress and outcome come back through FileUploadCallback to the chat screen's send status.
 */
class FileUploadRunnable implements Runnable {
    final BaseIMActivity activity;
    final File file;
    final ChatEntity entity;

    FileUploadRunnable(BaseIMActivity activity, File file, ChatEntity entity) {
        this.activity = activity;
        this.file = file;
        this.entity = entity;
    }

    @Override
    public void run() {
        Upload.getInstance().upload(file, new FileUploadCallback(this));
    }
}

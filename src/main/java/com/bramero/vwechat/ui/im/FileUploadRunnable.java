package com.bramero.vwechat.ui.im;

import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.rennodor.android.updownload.Upload;

import java.io.File;

/**
 * Uploads a message's file (val$a) for its message (val$b) to the file server through Upload;
 * progress and outcome come back through BaseIMActivity$27$1 to the chat screen's send status.
 */
class BaseIMActivity$27 implements Runnable {
    final BaseIMActivity this$0;
    final File val$a;
    final ChatEntity val$b;

    BaseIMActivity$27(BaseIMActivity activity, File file, ChatEntity entity) {
        this$0 = activity;
        val$a = file;
        val$b = entity;
    }

    @Override
    public void run() {
        Upload.getInstance().upload(val$a, new BaseIMActivity$27$1(this));
    }
}

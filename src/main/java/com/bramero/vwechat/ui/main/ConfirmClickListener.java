/*
 * Positive-button handler for the meeting confirmation dialog. It walks back through the dialog
 * runnable, the creator listener and the token runnable to the token listener. There it calls
 * videoCreateMeeting on that listener's activity with the original content string.
 */
package com.bramero.vwechat.ui.main;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final CreatorDialogRunnable dialogRunnable;

    ConfirmClickListener(CreatorDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TokenHttpListener httpListener = this.dialogRunnable.creatorListener.readyRunnable.httpListener;
        httpListener.broad.activity.videoCreateMeeting(httpListener.content);
    }
}

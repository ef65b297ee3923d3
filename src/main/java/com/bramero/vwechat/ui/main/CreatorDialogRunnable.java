/*
 * Runs on the UI thread after the creator's meeting client is initialised. It shows a two-button
 * alert on the activity reached through the listener chain: confirm goes on to create the meeting,
 * cancel takes no action.
 */
package com.bramero.vwechat.ui.main;

import com.bramero.vwechat.ui.dialog.MyAlertDialog;

class CreatorDialogRunnable implements Runnable {
    final CreatorInitListener creatorListener;

    CreatorDialogRunnable(CreatorInitListener creatorListener) {
        this.creatorListener = creatorListener;
    }

    @Override
    public void run() {
        // Asks the creator to confirm starting the scheduled meeting.
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this.creatorListener.readyRunnable.httpListener.broad.activity);
        builder.setTitle("温馨提示");
        builder.setMessage("您有一个预约视频会议即将开启，请点击确认开启会议").setPositiveButton("确定", new ConfirmClickListener(this)).setNegativeButton("取消", new CancelClickListener(this));
        builder.create().show();
    }
}

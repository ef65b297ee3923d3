package com.bramero.vwechat.ui.main;

import android.app.AlertDialog;

import com.bramero.vwechat.ui.dialog.MyAlertDialog;

class CreatorDialogRunnable implements Runnable {
    final CreatorInitListener creatorListener;

    CreatorDialogRunnable(CreatorInitListener creatorListener) {
        this.creatorListener = creatorListener;
    }

    @Override
    public void run() {
        // Asks the creator to confirm starting the scheduled meeting. The casts need
        // MyAlertDialog.Builder to extend AlertDialog.Builder.
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this.creatorListener.readyRunnable.httpListener.broad.activity);
        ((AlertDialog.Builder) builder).setTitle("温馨提示");
        ((AlertDialog.Builder) builder).setMessage("您有一个预约视频会议即将开启，请点击确认开启会议").setPositiveButton("确定", new ConfirmClickListener(this)).setNegativeButton("取消", new CancelClickListener(this));
        builder.create().show();
    }
}

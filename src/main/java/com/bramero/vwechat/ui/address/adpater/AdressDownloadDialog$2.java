package com.bramero.vwechat.ui.address.adpater;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AdressDownloadDialog$2 extends Handler {
    AdressDownloadDialog dialog;

    @Override
    public void handleMessage(Message msg) {
        // Runs on the thread that owns the handler, so it may update views. Codes 3, 4 and 5 show
        // a toast, then cancel through the task.
        switch (msg.what) {
            case 1:
                int size = msg.getData().getInt("size");
                dialog.progressBar.setProgress(size);
                // Integer division floors the sizes, e.g. 512000 of 1024000 bytes shows
                // "500k/1000k".
                dialog.statusText.setText((new StringBuilder("下载中...")).append(dialog.progressBar.getProgress() / 1024).append("k/").append(dialog.progressBar.getMax() / 1024).append("k").toString());
                // Uses float division before scaling so the result is not truncated to zero, e.g.
                // 512000/1024000 gives "50%".
                dialog.percentText.setText((new StringBuilder(String.valueOf((int) ((float) dialog.progressBar.getProgress() / (float) dialog.progressBar.getMax() * 100F)))).append("%").toString());
                // Completion is detected only here, when the posted total equals the bar's max.
                if (dialog.progressBar.getProgress() == dialog.progressBar.getMax()) {
                    Toast.makeText(dialog.context, "下载完成", 0).show();
                    dialog.listener.onComplete();
                }
                break;

            case 2:
                dialog.dismiss();
                break;

            case 3:
                Toast.makeText(dialog.context, "下载失败", 0).show();
                dialog.downloadTask.onCancelled();
                break;

            case 4:
                Toast.makeText(dialog.context, "下载失败,请检查网络", 0).show();
                dialog.downloadTask.onCancelled();
                break;

            case 5:
                Toast.makeText(dialog.context, "附件不存在", 0).show();
                dialog.downloadTask.onCancelled();
                break;
        }
    }
}

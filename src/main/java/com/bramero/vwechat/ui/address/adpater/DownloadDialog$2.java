package com.bramero.vwechat.ui.address.adpater;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DownloadDialog$2 extends Handler {
    DownloadDialog dialog;

    @Override
    public void handleMessage(Message msg) {
        // Runs on the handler's thread, so views can be updated. Codes 3, 4 and 5 show a toast and
        // stop the loop, but they do not close the dialog.
        switch (msg.what) {
            case 1:
                int size = msg.getData().getInt("size");
                dialog.progressBar.setProgress(size);
                // Sizes are floored to whole kilobytes, e.g. 512000 of 1024000 bytes shows
                // "500k/1000k".
                dialog.statusText.setText((new StringBuilder("下载中...")).append(dialog.progressBar.getProgress() / 1024).append("k/").append(dialog.progressBar.getMax() / 1024).append("k").toString());
                // Float division keeps the ratio, e.g. 512000/1024000 gives "50%".
                dialog.percentText.setText((new StringBuilder(String.valueOf((int) ((float) dialog.progressBar.getProgress() / (float) dialog.progressBar.getMax() * 100F)))).append("%").toString());
                if (dialog.progressBar.getProgress() == dialog.progressBar.getMax()) {
                    Toast.makeText(dialog.context, "下载完成", 0).show();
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
                Toast.makeText(dialog.context, "附件不存在,请更新文件夹", 0).show();
                dialog.downloadTask.onCancelled();
                break;
        }
    }
}

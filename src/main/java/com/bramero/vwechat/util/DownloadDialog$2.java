package com.bramero.vwechat.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DownloadDialog$2 extends Handler
{
	DownloadDialog dialog;
	
	@Override
	public void handleMessage(Message msg){
		// Codes: 1 progress, 2 finished, 3 general failure, 4 connection failure, 5 missing file;
		// every failure also sets the cancelled flag.
		switch (msg.what) {
		case 1:
			int size = msg.getData().getInt("size");
			this.dialog.progressBar.setProgress(size);
			// Integer division gives whole kilobytes, so 1536 bytes shows as "1k".
			this.dialog.sizeText.setText("下载中..." + this.dialog.progressBar.getProgress() / 1024 + "k/" + this.dialog.progressBar.getMax() / 1024 + "k");
			this.dialog.percentText.setText((int)((float) this.dialog.progressBar.getProgress() / this.dialog.progressBar.getMax() * 100.0F) + "%");
			if(this.dialog.progressBar.getProgress() == this.dialog.progressBar.getMax()){
				Toast.makeText(this.dialog.context, "下载完成", 0).show();
			}
			break;
		case 2:
			this.dialog.dismiss();
			break;
		case 3:
			Toast.makeText(this.dialog.context, "下载失败", 0).show();
			this.dialog.downloadTask.onCancelled();
			break;
		case 4:
			Toast.makeText(this.dialog.context, "下载失败,请检查网络", 0).show();
			this.dialog.downloadTask.onCancelled();
			break;
		case 5:
			Toast.makeText(this.dialog.context, "附件不存在,请更新文件夹", 0).show();
			this.dialog.downloadTask.onCancelled();
			break;
		}
	}
}

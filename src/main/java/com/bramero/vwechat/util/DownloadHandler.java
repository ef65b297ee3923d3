/*
 * Handles AdressDownLoad's message codes on the looper it was created on. Code 1 carries progress
 * and does nothing more. Code 2 extracts the file from the app's databases folder through
 * owner.unzipWithRetry. Codes 3, 4 and 5 show a toast and report failure; code 5 also calls the
 * task's onCancelled. owner must be set before any message arrives.
 */
package com.bramero.vwechat.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DownloadHandler extends Handler {
	// 处理消息的下载任务
	AdressDownLoad owner;

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
				/* 下载进度 */
			case 1:
				int fileOffset = msg.arg1;
				break;
				/* 下载完成 */
			case 2:
				String downloadDir = owner.context.getApplicationInfo().dataDir;
				String unZipDir = downloadDir + "/databases";
				// Starts at attempt 0, giving the full set of retries.
				owner.unzipWithRetry(downloadDir, "databases", unZipDir, 0);

				break;
				/* 分线程中出现异常 */
			case 3:
				Toast.makeText(owner.context, "下载失败", Toast.LENGTH_SHORT).show();
				owner.listener.onFailure();
				break;
				/* 因网络原因等出现异常 */
			case 4:
				Toast.makeText(owner.context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
				owner.listener.onFailure();
				break;
				/* 附件不存在 */
			case 5:
				Toast.makeText(owner.context, "附件不存在", Toast.LENGTH_SHORT).show();
				owner.downLoadTask.onCancelled();
				owner.listener.onFailure();
			// Case 5 falls through to default, which only breaks.
			default:
				break;
		}

	}
}

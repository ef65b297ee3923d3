/*
 * Forwards upload events for a FileUploadRunnable to BaseIMActivity.updateSendStatus: status 3
 * with a percentage for progress, 1 with the result on completion, and 2 with the message on
 * error.
 */
package com.bramero.vwechat.ui.im;

import com.rennodor.android.updownload.Upload;

class FileUploadCallback implements Upload.UploadCallback {
    final FileUploadRunnable upload;

    FileUploadCallback(FileUploadRunnable upload) {
	this.upload = upload;
    }

    @Override
    public void onProgress(long current, long count) {
	// A zero total is skipped to avoid dividing by zero; for example, 512 of 2048 bytes reports
	// "25".
	if (count != 0)
	    BaseIMActivity.updateSendStatus(upload.activity, 3, upload.entity,
		    String.valueOf(current * 100 / count));
    }

    @Override
    public void onComplete(String result) {
	upload.entity.setShowImage(String.valueOf(upload.file.length()));
	BaseIMActivity.updateSendStatus(upload.activity, 1, upload.entity, result);
    }

    @Override
    public void onError(int code, String massage) {
	upload.entity.setShowImage(String.valueOf(upload.file.length()));
	BaseIMActivity.updateSendStatus(upload.activity, 2, upload.entity, massage);
    }
}

/*
 * Handles a picked file for NewCreateTaskActivity: a zero length or one over 5,242,880 bytes (5
 * MB) gets a toast, otherwise the path becomes the attachment and the label shows the name after
 * the last slash.
 */
package com.bramero.vwechat.ui.im.work;

import android.os.Bundle;
import android.widget.Toast;

import com.bramero.vwechat.ui.im.file.CallbackBundle;

class NewCreateTaskFileCallback implements CallbackBundle {
	NewCreateTaskActivity activity;
	@Override
	public void callback(Bundle bundle) {
		if (5242880L < bundle.getLong("length")) {
			Toast.makeText(activity, "附件不能大于5M,请重新选择", Toast.LENGTH_LONG).show();
		} else if (0 == bundle.getLong("length")) {
			Toast.makeText(activity, "不能上传空文件，请重新选择", Toast.LENGTH_LONG).show();
		} else {
			activity.attachmentPath = bundle.getString("path");
			activity.attachmentText.setText(activity.attachmentPath.subSequence(
					activity.attachmentPath.lastIndexOf("/") + 1,
					activity.attachmentPath.length()));
		}

	}

}

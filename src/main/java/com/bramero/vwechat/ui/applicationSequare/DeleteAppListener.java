/*
 * Dialog button listener that deletes fileName plus ".apk" from the ApplicationSquare folder and
 * shows a toast for success or failure.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bramero.vwechat.Constant;

import java.io.File;

class DeleteAppListener implements DialogInterface.OnClickListener {
	String fileName;
	ApplicationSquareActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String storePath = Constant.myApplicationPath + "ApplicationSquare";
		File myFile = new File(storePath + File.separator + fileName + ".apk");
		// A missing file and a failed delete both show the failure toast.
		if (myFile.exists() && myFile.delete()) {
			Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
		}
	}
}

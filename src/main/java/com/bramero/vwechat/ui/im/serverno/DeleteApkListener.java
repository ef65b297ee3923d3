/*
 * Dialog click handler that deletes the APK named apkName from the CorpApp folder under
 * Constant.myApplicationPath and shows a toast saying whether deletion succeeded. A missing file
 * counts as failure. Both fields must be set before the click, because activity supplies the toast
 * context.
 */
package com.bramero.vwechat.ui.im.serverno;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bramero.vwechat.Constant;

import java.io.File;

class DeleteApkListener implements DialogInterface.OnClickListener {
	String apkName;
	EnterpriseAppActivity activity;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		File file = new File(Constant.myApplicationPath+"CorpApp"+File.separator+apkName+".apk");
		boolean deleted = false;
		if(file.exists()){
			deleted = file.delete();
		}
		Toast.makeText(activity, deleted ? "删除成功" : "删除失败", Toast.LENGTH_SHORT).show();
	}

}

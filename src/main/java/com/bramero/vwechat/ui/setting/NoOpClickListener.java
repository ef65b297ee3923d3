/*
 * A dialog click listener whose onClick ignores both the dialog and the button.
 */
package com.bramero.vwechat.ui.setting;

import android.content.DialogInterface;

/** 无操作 监听器*/
class NoOpClickListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

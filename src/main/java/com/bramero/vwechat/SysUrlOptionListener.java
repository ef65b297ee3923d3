/*
 * Writes one of two fixed server base addresses to the login cache's "sysUrl", picked by list
 * index.
 */
package com.bramero.vwechat;

import android.content.DialogInterface;

class SysUrlOptionListener implements DialogInterface.OnClickListener {

	LoginActivity loginActivity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Indexes other than 0 and 1 leave "sysUrl" unchanged.
		switch (which) {
		case 0:
			loginActivity.cache.put("sysUrl", "http://203.0.113.17:10007/");
			break;
		case 1:
			loginActivity.cache.put("sysUrl", "http://203.0.113.8:1111/");
			break;
		}

	}

}

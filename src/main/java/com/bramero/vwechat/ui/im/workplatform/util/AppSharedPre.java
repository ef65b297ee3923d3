/*
 * Wraps a private preferences file, named through checkToOle from a prefixed class name, that maps
 * an app ID to a stored name string. Both writes use commit, so they finish before returning.
 */
package com.bramero.vwechat.ui.im.workplatform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;

/** 类说明：Sharedpreferences的操作类
 * 
 */
@NotProguard
public class AppSharedPre {
	private SharedPreferences sharedPre;

	public AppSharedPre(Context context) {
		sharedPre = context.getSharedPreferences(VWeChatApplication.getInstance().checkToOle("XX_" + AppSharedPre.class.getName()), Context.MODE_PRIVATE);
	}

	public String getApp(String appID) {
		// An unknown app ID yields an empty string, never null.
		return sharedPre.getString(appID, "");
	}

	public void removeSharedPre() {
		Editor editor = sharedPre.edit();
		editor.clear();
		editor.commit();
	}

	public void saveApp(String appID, String name) {
		Editor editor = sharedPre.edit();
		editor.putString(appID, name);
		editor.commit();
	}
}

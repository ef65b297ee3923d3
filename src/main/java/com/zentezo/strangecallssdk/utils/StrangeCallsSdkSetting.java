/*
 * Typed getters and setters over the private "strange_calls_sdk" preferences file.
 */
package com.zentezo.strangecallssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** SDK 的设置（注册标志、最近一次定位的经纬度） */
public class StrangeCallsSdkSetting {
	private final SharedPreferences prefs;

	public StrangeCallsSdkSetting(Context context) {
		prefs = context.getSharedPreferences("strange_calls_sdk", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes to disk before it returns, so the value is stored once the call is back,
		// at the cost of blocking the calling thread.
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/** 未保存时返回空串 */
	public String getSettingInfo(String key) {
		return prefs.getString(key, "");
	}
}

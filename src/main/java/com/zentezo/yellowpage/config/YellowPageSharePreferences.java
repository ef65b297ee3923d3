/*
 * Stores the yellow page's persistent settings in one private SharedPreferences file: chosen and
 * located province and city, screen width and height, coordinates, update times, search history
 * and a device-registration flag. Access goes through a lazily created instance. The first
 * construction opens the file into a static field that every later call reuses. Each setter opens
 * its own editor and commits it straight away, so setting several values means several separate
 * writes. Getters supply a fixed default when a key has never been written.
 */
package com.zentezo.yellowpage.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zentezo.yellowpage.main.App;

/**
 * 黄页的内部存储工具类
 *
 */
public class YellowPageSharePreferences {
	// 是否已注册设备
	private static final String HAS_REGISTER_DEVICE_2_YP = "hasRegisterDevice2YP";
	private static final String PROVINCE = "province"; // 省
	private static final String CITY = "city"; // 城市
	private static final String LOC_PROVINCE = "loc_province"; // 定位的省
	private static final String LOC_CITY = "loc_city"; // 定位的城市
	private static final String WIDTH = "width"; // 屏幕宽
	private static final String HEIGHT = "height"; // 屏幕高
	private static final String LAST_UPDATE_DATA_TIME = "lastUpdateDataTime";
	private static final String INDEX_DATA_LAST_TIME = "indexDataLastTime"; // 首页数据的最后一次更新时间
	private static final String HISTORY = "history"; // 搜索历史
	private static final String LATITUDE = "latitude"; // 纬度
	private static final String LONGITUDE = "longitude"; // 经度
	private static SharedPreferences preferences;

	private static YellowPageSharePreferences instance;

	/**
	 * If pContext is null, App.getContext() is used instead. Because preferences is static and
	 * checked for null, the file is opened only once per process.
	 */
	private YellowPageSharePreferences(Context pContext) {
		if (pContext == null)
			pContext = App.getContext();
		if (preferences == null)
			preferences = pContext.getSharedPreferences("aspire_yellowpage", Context.MODE_PRIVATE);
	}

	/**
	 * Only the Context passed on the very first call matters. Arguments given on later calls are
	 * ignored once the instance exists.
	 */
	public static YellowPageSharePreferences getInstance(Context pContext) {
		if (instance == null) {
			instance = new YellowPageSharePreferences(pContext);
		}
		return instance;
	}

	public String getCity() {
		// Unlike the located values, which default to an empty string, the chosen city and
		// province fall back to fixed non-empty names.
		return preferences.getString(CITY, "广州");
	}

	public void setLatitude(double latitude) {
		Editor editor = preferences.edit();
		// The double is kept as text: setLatitude(23.1) stores "23.1", and getLatitude parses it
		// back to 23.1.
		editor.putString(LATITUDE, "" + latitude);
		// commit() writes synchronously on the calling thread. Its boolean success result is
		// discarded here, as it is in every setter.
		editor.commit();
	}

	public void setHeight(int height) {
		Editor editor = preferences.edit();
		editor.putInt(HEIGHT, height);
		editor.commit();
	}

	public void setIndexDataLastTime(long indexDataLastTime) {
		Editor editor = preferences.edit();
		editor.putLong(INDEX_DATA_LAST_TIME, indexDataLastTime);
		editor.commit();
	}

	public void setCity(String city) {
		Editor editor = preferences.edit();
		editor.putString(CITY, city);
		editor.commit();
	}

	public void setHasRegisterDevice2YP(boolean hasRegisterDevice) {
		Editor editor = preferences.edit();
		editor.putBoolean(HAS_REGISTER_DEVICE_2_YP, hasRegisterDevice);
		editor.commit();
	}

	public void setLongitude(double longitude) {
		Editor editor = preferences.edit();
		editor.putString(LONGITUDE, "" + longitude);
		editor.commit();
	}

	public void setWidth(int width) {
		Editor editor = preferences.edit();
		editor.putInt(WIDTH, width);
		editor.commit();
	}

	public void setLastUpdateDataTime(long lastUpdateDataTime) {
		Editor editor = preferences.edit();
		editor.putLong(LAST_UPDATE_DATA_TIME, lastUpdateDataTime);
		editor.commit();
	}

	public void setHistory(String history) {
		Editor editor = preferences.edit();
		editor.putString(HISTORY, history);
		editor.commit();
	}

	/**
	 * Reads false until setHasRegisterDevice2YP(true) has been committed.
	 */
	public boolean hasRegisteredDevice() {
		return preferences.getBoolean(HAS_REGISTER_DEVICE_2_YP, false);
	}

	public String getHistory() {
		// The whole search history is one string, and it is empty when nothing has been saved.
		return preferences.getString(HISTORY, "");
	}

	public void setLocCity(String locCity) {
		Editor editor = preferences.edit();
		editor.putString(LOC_CITY, locCity);
		editor.commit();
	}

	public long getLastUpdateDataTime() {
		// Returns 0 until setLastUpdateDataTime has stored a value.
		return preferences.getLong(LAST_UPDATE_DATA_TIME, 0L);
	}

	public void setLocProvince(String locProvince) {
		Editor editor = preferences.edit();
		editor.putString(LOC_PROVINCE, locProvince);
		editor.commit();
	}

	public double getLatitude() {
		// If nothing is stored, the default "0" parses to 0.0. A stored string that is not numeric
		// would make parseDouble throw NumberFormatException.
		return Double.parseDouble(preferences.getString(LATITUDE, "0"));
	}

	public void setProvince(String province) {
		Editor editor = preferences.edit();
		editor.putString(PROVINCE, province);
		editor.commit();
	}

	public String getLocCity() {
		return preferences.getString(LOC_CITY, "");
	}

	public String getLocProvince() {
		return preferences.getString(LOC_PROVINCE, "");
	}

	public double getLongitude() {
		return Double.parseDouble(preferences.getString(LONGITUDE, "0"));
	}

	public String getProvince() {
		return preferences.getString(PROVINCE, "广东省");
	}

	public int getWidth() {
		// Returns 720 until setWidth has stored a value.
		return preferences.getInt(WIDTH, 720);
	}

}

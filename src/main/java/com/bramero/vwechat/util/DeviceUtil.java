package com.bramero.vwechat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device facts: the id the server knows this device by, the model and system, and step sensors.
 * <p>
 * The id is the system's ANDROID_ID; where there is none, a random UUID made once and kept in the
 * app's preferences.
 */
public class DeviceUtil {

	private static final String PREFS = "device_info";
	private static final String KEY_DEVICE_ID = "device_id";

	private static String deviceId;

	/** Works the device id out once, so later calls don't touch the system. */
	public static void init(Context context) {
		getImei(context);
	}

	public static synchronized String getImei(Context context) {
		if (deviceId != null) {
			return deviceId;
		}
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			id = prefs.getString(KEY_DEVICE_ID, null);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_DEVICE_ID, id).apply();
			}
		}
		deviceId = id;
		return deviceId;
	}

	public static String getDeviceImei(Context context) {
		return getImei(context);
	}

	public static String getDeviceId(Context context) {
		return getImei(context);
	}

	public static String readImei(Context context) {
		return getImei(context);
	}

	/** Maker and model, such as "Google Pixel 7". */
	public static String getDeviceInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** The Android release and API level, such as "Android 14 (API 34)". */
	public static String getSystemInfo(Context context) {
		return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}

	public static String getAndroidVersion(Context context) {
		return getSystemInfo(context);
	}

	public static boolean isSupportStepCounterSensor(Context context) {
		return hasSensor(context, Sensor.TYPE_STEP_COUNTER);
	}

	public static boolean isSupportStepDetectorSensor(Context context) {
		return hasSensor(context, Sensor.TYPE_STEP_DETECTOR);
	}

	private static boolean hasSensor(Context context, int type) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return manager != null && manager.getDefaultSensor(type) != null;
	}
}

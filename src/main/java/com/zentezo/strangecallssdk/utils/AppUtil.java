/*
 * Reads phone and Wi-Fi identifiers and build fields, formats the current time, and hashes text to
 * a hex digest. The telephony and Wi-Fi readers catch any exception and pass results through safe,
 * so a missing permission or service gives an empty string rather than an error or null.
 */
package com.zentezo.strangecallssdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 设备信息；没有权限或取不到时返回空串 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class AppUtil {

	private static TelephonyManager telephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// Turns null into "" so callers can concatenate or compare the result without a null check.
	private static String safe(String s) {
		return s == null ? "" : s;
	}

	public static String getIMEI(Context context) {
		try {
			return safe(telephonyManager(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return safe(telephonyManager(context).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNum(Context context) {
		try {
			return safe(telephonyManager(context).getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMACAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return safe(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getProduct() {
		return safe(Build.MANUFACTURER);
	}

	public static String getPhoneModel() {
		return safe(Build.MODEL);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDate() {
		// A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
		// between threads. The result uses the default time zone and is 19 characters long.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 签名：MD5 的小写十六进制 */
	public static String encode(String text) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		StringBuilder sb = new StringBuilder();
		// Hashes the bytes of text in the platform default charset. Each of the 16 digest bytes
		// becomes two lowercase hex digits, so the result is 32 characters. For example, byte -1
		// masks to 255 and prints "ff".
		for (byte b : md.digest(text.getBytes())) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

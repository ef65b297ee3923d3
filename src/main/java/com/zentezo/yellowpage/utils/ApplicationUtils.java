/*
 * Static helpers for placing calls, converting dp and sp to pixels, and stripping
 * administrative-area suffixes from Chinese place names. They also read build and telephony
 * details and hex-encode MD5 and SHA-1 digests. callNumber builds a tel: URI through buildTelUri
 * and then either starts ACTION_CALL directly or opens the dialer. getDeviceUuid delegates to
 * AOEHelperUtils.getOrCreateDeviceId and uses App.getContext() when it is given a null context.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zentezo.yellowpage.main.App;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@NBSInstrumented
public class ApplicationUtils {
	
	public static int dipToPx(Context context, float dp) {
		if (context == null) {
			// Without a context the dp value is truncated to an int, with no density scaling.
			return (int) dp;
		}
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5px.
		return (int) (dp * scale + 0.5f);
	}

	public static Uri buildTelUri(CharSequence phoneNumber) {
		final String sharp = Uri.encode("#");
		// '#' is percent-encoded so Uri.parse does not read it as the start of a fragment. For
		// example, "*123#" becomes "tel:*123%23".
		String telStr = "tel:" + phoneNumber.toString().replaceAll("#", sharp);
		return Uri.parse(telStr);
	}
	
	/**
	 * 获取手机品牌
	 */
	public static String getBrand(){
		return Build.BRAND;
	}
	
	public static String getPhoneDeviceId(Context context){
		String deviceId="";
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();
		return deviceId;
	}
	
	public static String stripDistrictSuffix(String district) {
		if (null == district) {
			district = "";
		}
		String target = new String(district);
		int cutLength = target.length();
		// The three-character suffixes are tested first, so a name ending in 自治县 loses all three
		// characters rather than only 县.
		if (target.endsWith("自治州") || target.endsWith("自治县")) {
			cutLength -= 3;
		} else if (target.endsWith("市") || target.endsWith("县")) {
			cutLength -= 1;
		} else if (target.endsWith("地区") || target.endsWith("林区")) {
			cutLength -= 2;
		}
		// A null input yields "". An input that is only a suffix also yields "".
		target = target.substring(0, cutLength);
		return target;
	}

	public static int spToPx(Context context, float spValue) {
		final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// Same round-to-nearest as dipToPx, but it uses scaledDensity, which follows the user's
		// font scale.
		return (int) (spValue * scaledDensity + 0.5f);
	}

	public static boolean arrayContains(String str, String[] array) {
		for (int i = 0; i < array.length; i++) {
			// Throws NullPointerException when str is null. Null elements in the array are simply
			// skipped by equals.
			if (str.equals(array[i])) {
				return true;
			}
		}
		return false;
	}
	
	public static void callNumber(final Context context, final CharSequence phoneNumber) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			final Uri teluri = buildTelUri(phoneNumber);
			// Numbers of at most two characters on a brand that matches isXiaomi open the dialer
			// instead of calling directly.
			if (phoneNumber.length() <= 2 && isXiaomi()) {
				openDialer(context, phoneNumber.toString());
			} else {
				// ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission.
				context.startActivity(new Intent(Intent.ACTION_CALL,teluri));
			}
		}
	}

	private static boolean isXiaomi() {
		// Case-insensitive substring match on Build.BRAND.
		if (ApplicationUtils.getBrand().toLowerCase().contains("xiaomi")) {
			return true;
		}
		return false;
	}

	public static void openDialer(Context context, String number) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// Targets one dialer activity by its explicit class name. startActivity throws
		// ActivityNotFoundException on devices that lack it.
		intent.setClassName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer");
		intent.setData(Uri.parse("tel:" + number));
		context.startActivity(intent);
	}

	public static String stripProvinceSuffix(String province){
		if (null == province) {
			province = "";
		}
		String target = new String(province);
		int cutLength = target.length();
		// The order matters: 维吾尔自治区 also ends with 自治区, so the six-character suffix must be tested
		// before the three-character one.
		if (target.endsWith("维吾尔自治区")) {
			cutLength -= 6;
		} else if (target.endsWith("回族自治区") || target.endsWith("壮族自治区")) {
			cutLength -= 5;
		} else if (target.endsWith("自治区")) {
			cutLength -= 3;
		} else if (target.endsWith("市") || target.endsWith("省")) {
			cutLength -= 1;
		}
		target = target.substring(0, cutLength);
		return target;
	}

	/**
	 * 获取手机系统版本
	 */
	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取手机型号
	 */
	public static final String getModel(){
		return android.os.Build.MODEL;
	}

	/**
	 * 获取手机IMSI
	 */
	public static  String getSubscriberId2(Context context) {
		String subscriberId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		// A null IMSI becomes "", so callers never receive null from this method.
		if(subscriberId == null){
			subscriberId="";
		}
		return subscriberId;
	}

	/**
	 * 获取手机Mac
	 */
	public static String getMacAddress2(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 *字符串进行MD5运算
	 */
	public static String md5(String string) {

		byte[] hash= {};
		String result = new String();
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII input depends
			// on that charset.
			messageDigest.update(string.getBytes());
			hash = messageDigest.digest();
			StringBuffer buff=new StringBuffer("");
			for (int i = 0; i < hash.length; i++) {
				// Bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a leading
				// zero, so every byte gives two hex digits and MD5 yields 32 characters.
				int v = hash[i];
				if (v < 0) {
					v += 256;
				}
				if(v<16){
					buff.append("0");
				}
				buff.append(Integer.toHexString(v));
			}
			result = buff.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returns an empty string if the MD5 algorithm is unavailable.
		return result;
	}
	public static String getDeviceUuid(Context context){
		if(context==null){
			context = App.getContext();
		}
		return AOEHelperUtils.getOrCreateDeviceId(context);
	}

	/**
	 * Unlike md5, this throws NoSuchAlgorithmException to the caller. It uses the same hex
	 * encoding, giving 40 characters.
	 */
	public static String sha1(String string) throws NoSuchAlgorithmException {

		MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
		messageDigest.update(string.getBytes());
		StringBuffer buf = new StringBuffer();
		byte[] hash= messageDigest.digest();
		for (int i = 0; i < hash.length; i++) {
			int v = hash[i];
			if (v < 0) {
				v += 256;
			}
			if (v < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(v));
		}
		return buf.toString();
	}

}

/*
 * Collects device and app identification strings for reporting, such as version name and code,
 * IMSI, IMEI, phone number, a derived UUID, brand, model, platform names and a seconds timestamp.
 * IMSI, IMEI and UUID are cached in the "Statistics" SharedPreferences file under their own keys.
 * Each reads the cache first and queries telephony only when the cached value is empty.
 * getPhoneUUID calls getDeviceId, so it can fill the IMEI cache as a side effect. Telephony
 * permission errors are caught, so callers receive empty or fallback strings.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {

    public static String getAppVersion(Context context) {
        String version = "";
        try {
            // Returns an empty string both when versionName is empty or null and when any
            // exception is thrown.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (TextUtils.isEmpty(version))
                return "";
        } catch (Exception e) {
            return "";
        }
        return version;
    }

    public static String getDeviceIMSI(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("Statistics", Context.MODE_PRIVATE);

        // An empty result means nothing is cached yet and telephony is queried.
        String IMSI = sharedPreferences.getString("IMSI", "");

        if (TextUtils.isEmpty(IMSI)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // If getSubscriberId yields null, null is returned and nothing is cached, so the
                // next call queries again; after a SecurityException the value stays empty.
                IMSI = tm.getSubscriberId();
            } catch (SecurityException se) {
                PLog.p("SecurityException");
            }
            PLog.p("getDeviceIMSI is: " + IMSI);

            if (!TextUtils.isEmpty(IMSI)) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("IMSI", IMSI);
                editor.apply();
            }
        }

        return IMSI;
    }

    public static String getDeviceId(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("Statistics", Context.MODE_PRIVATE);

        String IMEI = sharedPreferences.getString("IMEI", "");

        if (TextUtils.isEmpty(IMEI)) {

            IMEI = "000000000000001";//未能获取到IMEI时，用于上报的伪IMEI

            String deviceId = null;
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
                // Any exception leaves the fallback in place, and only a non-empty telephony value
                // replaces it.
                if (!TextUtils.isEmpty(deviceId))
                    IMEI = deviceId;
            } catch (Exception e) {
            }

            // Only a value read from telephony is cached, so the fallback is not kept and the
            // lookup is retried on the next call.
            if (!TextUtils.isEmpty(deviceId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("IMEI", IMEI);
                editor.apply();
            }
        }
        return IMEI;

    }

    /**
     * Returns the brand and the product name joined by a hyphen.
     */
    public static String getPhoneBarndAndProduct() {
        String brand = android.os.Build.PRODUCT;
        brand = android.os.Build.BRAND + "-" + brand;
        return brand;
    }

    public static String getPhoneBrand() {
        String brand = android.os.Build.BRAND;
        return brand;
    }

    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    public static String getPhoneNumber(Context context) {

        String phoneNum = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tel = tm.getLine1Number();

            // The number must first pass isMobileNO, so a number with an unexpected format returns
            // an empty string rather than a stripped value.
            if (!TextUtils.isEmpty(tel) && isMobileNO(tel)) {
                // A "+86" prefix drops three characters and a bare "86" prefix drops two, leaving
                // the eleven-digit local number.
                if (tel.startsWith("+86")) {
                    phoneNum = tel.substring(3);
                } else if (tel.startsWith("86")) {
                    phoneNum = tel.substring(2);
                } else {
                    phoneNum = tel;
                }
            }
        } catch (Exception e) {
        }

        return phoneNum;
    }

    public static String getPhoneUUID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Statistics", Context.MODE_PRIVATE);

        String UUID = sharedPreferences.getString("UUID", "");

        if (TextUtils.isEmpty(UUID)) {

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, androidId;
            String tmSerial = "";
            // Concatenating with "" turns a null result into the text "null", so hashCode never
            // fails on these inputs.
            tmDevice = "" + getDeviceId(context);
            try {
                tmSerial = "" + tm.getSimSerialNumber();
            } catch (Exception e) {
                tmSerial = "";
            }
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The hash of androidId becomes the high 64 bits. The low 64 bits combine the
            // device-id hash, shifted into the upper half, with the SIM serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            String deviceId = deviceUuid.toString();

            // UUID.toString has five hyphen-separated groups, and removing the hyphens leaves 32
            // hex characters to cache and return.
            String replaceId = deviceId.replace("-", "");

            if (!TextUtils.isEmpty(replaceId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("UUID", replaceId);
                editor.apply();

                return replaceId;
            }
            return "";
        } else
            return UUID;
    }

    public static String getPlatform() {

        return "Android";
    }

    public static String getPlatformSystem() {

        return "ANDROID";
    }

    public static String getPlatformVersion() {

        String version = android.os.Build.VERSION.RELEASE;
        // An empty or null release string is reported as "0.0.0".
        if (TextUtils.isEmpty(version))
            version = "0.0.0";
        return version;

    }

    public static String getTimestamp() {
        Timestamp t = new Timestamp(System.currentTimeMillis());
        // Integer division truncates to whole seconds; for example, 1500 ms becomes "1".
        return String.valueOf(t.getTime() / 1000);
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            // If the package name is not found, the stack trace is printed and the method falls
            // through to return 0.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pi.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 验证手机号码(支持+86和86开头)
    public static boolean isMobileNO(String phoneNum) {
        boolean isRight = false;
        try {
            // Matches an optional +86 or 86 prefix, then 1, then a digit from 3 to 9, then nine
            // more digits. A null input throws inside the try and yields false.
            Pattern p = Pattern.compile("^((\\+86)|(86))?[1][3456789][0-9]{9}$");
            Matcher m = p.matcher(phoneNum);
            isRight = m.matches();
        } catch (Exception e) {
        }

        return isRight;
    }
}

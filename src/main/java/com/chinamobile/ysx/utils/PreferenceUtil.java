/*
 * Wraps one private SharedPreferences file holding the SDK's boolean and string settings.
 * initialize must run first; until it does, every save is silently dropped and every read returns
 * the default it was given.
 */
package com.chinamobile.ysx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的偏好设置存取（SharedPreferences "ysx_sdk"）。
 */
public class PreferenceUtil {
    public static final String NAME = "ysx_sdk";
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        // The application context is used so the stored preferences object doesn't hold on to an
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveBooleanValue(String key, boolean value) {
        if (preferences != null) {
            // apply writes to disk in the background, but reads see the new value at once.
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public static void saveStringValue(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static String getStringValue(String key, String defValue) {
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }
}

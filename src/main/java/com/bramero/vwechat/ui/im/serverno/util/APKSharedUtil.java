package com.bramero.vwechat.ui.im.serverno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The list position of each native enterprise app, by package name.
 */
public class APKSharedUtil {

    private final SharedPreferences preferences;

    public APKSharedUtil(Context context) {
        preferences = context.getSharedPreferences("APK_SORT", Context.MODE_PRIVATE);
    }

    public void saveSort(String packageName, String sort) {
        preferences.edit().putString(packageName, sort).apply();
    }

}

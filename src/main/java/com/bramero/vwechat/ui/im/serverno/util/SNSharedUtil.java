package com.bramero.vwechat.ui.im.serverno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each service number's parameter setting, kept as "paramFlag#paramList" under its id.
 */
public class SNSharedUtil {

    private final SharedPreferences preferences;

    public SNSharedUtil(Context context) {
        preferences = context.getSharedPreferences("SN_PARAM_INFO", Context.MODE_PRIVATE);
    }

    public void putParamInfo(String snId, String info) {
        preferences.edit().putString(snId, info).apply();
    }

    /** The setting kept for the service number, or null. */
    public String getParamInfo(String snId) {
        return preferences.getString(snId, null);
    }

    /** Forgets every setting, before the app list is stored again. */
    public void clearAll() {
        preferences.edit().clear().apply();
    }
}

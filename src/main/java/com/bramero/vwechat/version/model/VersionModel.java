/*
 * Tracks, in a private SharedPreferences file, whether the what's-new page has been closed and
 * which version the app was installed at. isFeatureToShow is true only while the closed flag for
 * the current version and getLN() value is unset and the saved install version differs from the
 * running one.
 */
package com.bramero.vwechat.version.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.rennodor.utils.AppUtils;

public class VersionModel {

    //当前版本号
    private static final String versionTag = "version" + AppUtils.getVersionName(VWeChatApplication.getApplication());

    private static class VersionModelHolder {
        private static VersionModel instance = new VersionModel();
    }

    public static VersionModel getInstance() {
        return VersionModelHolder.instance;
    }

    private SharedPreferences getPreferences() {
        return VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(VersionModel.class.getName()), Context.MODE_PRIVATE);
    }

    /**
     * The key joins a fixed prefix, versionTag and LoginUtil.getLN(), so the closed flag is stored
     * separately for each version and each getLN() value.
     */
    private String getNewFeatureKey() {
        return "key_new_feature" + versionTag + LoginUtil.getLN();
    }

    public void markFeatureShown() {
        getPreferences().edit().putBoolean(getNewFeatureKey(), true).apply();
    }

    /** Until closed once: what's new in this version, for a user who didn't install this version. */
    public boolean isFeatureToShow() {
        SharedPreferences preferences = getPreferences();
        // Example: with no install version saved, getString returns null, the comparison string
        // becomes "versionnull" and differs from versionTag, so the page shows until
        // markFeatureShown stores true.
        return !preferences.getBoolean(getNewFeatureKey(), false)
                && !versionTag.equals("version" + preferences.getString("key_install_version", null));
    }



    private VersionModel() {

    }

    /**
     * Stored without the "version" prefix, which isFeatureToShow adds itself, so the page is
     * hidden only when this value equals AppUtils.getVersionName for the running app.
     */
    public void saveInstallVersion(String installVersion) {
        getPreferences().edit().putString("key_install_version", installVersion).apply();
    }
}

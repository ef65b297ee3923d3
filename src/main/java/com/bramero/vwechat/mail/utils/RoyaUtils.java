/*
 * Reads the display height in pixels and deletes the app's web-view cache folders, using the
 * application context so it needs no screen.
 */
package com.bramero.vwechat.mail.utils;

import android.content.Context;

import com.bramero.vwechat.VWeChatApplication;

import java.io.File;

/**
 * Screen and web-cache helpers for the mail screens.
 */
public class RoyaUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Deletes the web views' cache folders of the app. */
    public static void clearWebViewCache() {
        Context context = VWeChatApplication.getApplication();
        deleteAll(new File(context.getCacheDir(), "webviewCache"));
        deleteAll(new File(context.getCacheDir(), "WebView"));
        deleteAll(new File(context.getFilesDir().getParentFile(), "app_webview"));
    }

    /**
     * Children are deleted before their folder because a folder must be empty to be removed.
     * listFiles gives null for a plain or missing file, which ends the recursion.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}

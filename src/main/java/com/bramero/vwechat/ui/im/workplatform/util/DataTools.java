package com.bramero.vwechat.ui.im.workplatform.util;

import android.content.Context;

/**
 * Screen measures for the React Native screens.
 */
public class DataTools {

    /** The status bar height in dp, rounded, which names the ThemeRN style that fits it. */
    public static int getStyleIndex(Context context, int statusBarHeightPx) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(statusBarHeightPx / density);
    }
}

package com.bramero.library_tbs;

import android.content.Context;

/**
 * Start-up of the web engine. The X5 engine here runs on the system WebView, which needs no
 * preparation.
 */
public class InitX5 {
    public static void initX5(Context context) {
    }
}

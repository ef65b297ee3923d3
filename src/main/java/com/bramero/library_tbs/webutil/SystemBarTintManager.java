/*
 * Keeps a tint switch and a tint colour and writes both into the activity's window each time
 * either changes. Below API 21 apply does nothing, so the setters only store values there. The
 * colour shows only once the tint is enabled; the order of the two calls does not matter, because
 * each setter reapplies both values.
 */
package com.bramero.library_tbs.webutil;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the system status bar (and lets the navigation bar tint be switched off) for a
 * translucent-status activity.
 */
public class SystemBarTintManager {

    private final Activity activity;
    private boolean statusBarTintEnabled;
    private int statusBarColor = Color.TRANSPARENT;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        apply();
    }

    /** Takes the tint from a colour resource. */
    public void setStatusBarTintResource(int res) {
        statusBarColor = activity.getResources().getColor(res);
        apply();
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        // Only turning the tint off does anything, and only from API 21; enabling it leaves the
        // navigation bar colour as it is.
        if (!enabled && Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    private void apply() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // Clearing translucent status and asking the window to draw system bar backgrounds lets
        // setStatusBarColor take effect; with the tint off the bar becomes transparent instead of
        // keeping its colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarTintEnabled ? statusBarColor : Color.TRANSPARENT);
    }
}

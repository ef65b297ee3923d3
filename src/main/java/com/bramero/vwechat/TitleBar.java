package com.bramero.vwechat;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the system status bar of a screen to match the app's title bar.
 * The callers name the same two actions in several ways: init, apply, applyTo, setup and
 * applyTitleColor colour the bar in the app's title colour; setColor, setBarColor and setStatusBarColor colour
 * it with a given colour resource.
 */
public class TitleBar {

    /** The app's title bar colour. */
    public static final int TITLE_COLOR = 0xFF5DA8DE;

    public void init(Activity activity) {
        paint(activity, TITLE_COLOR);
    }

    public void apply(Activity activity) {
        init(activity);
    }

    public void applyTo(Activity activity) {
        init(activity);
    }

    public void setup(Activity activity) {
        init(activity);
    }

    public void applyTitleColor(Activity activity) {
        init(activity);
    }

    public void setStatusBarColor(Activity activity, int colorRes) {
        paint(activity, activity.getResources().getColor(colorRes));
    }

    public void setColor(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
    }

    public void setBarColor(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
    }

    private void paint(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}

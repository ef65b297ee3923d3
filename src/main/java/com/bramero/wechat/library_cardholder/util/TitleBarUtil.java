package com.bramero.wechat.library_cardholder.util;

import android.app.Activity;
import android.os.Build;

/**
 * Colours the status bar of the card holder's screens.
 */
public class TitleBarUtil {

    public void getTitleBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}

package com.bramero.migushanpao;

import android.app.Activity;

/**
 * Colours the status bar to match the step screens' title bar.
 */
public class TitleBar {

    public void getTitleBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.step_title_bar));
    }
}

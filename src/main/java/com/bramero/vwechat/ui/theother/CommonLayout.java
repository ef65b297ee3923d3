package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One page of the pop-up card skin chooser: the skin's layout.
 */
public class CommonLayout extends LinearLayout {

    public CommonLayout(Context context, int layoutId) {
        super(context);
        inflate(context, layoutId, this);
    }
}

/*
 * FrameLayout subclass with no added behaviour; the two constructors cover creation in code and
 * inflation from XML layouts.
 */
package com.chinamobile.ysx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可共享的视图：其内容作为共享画面发送。
 */
public class YSXMobileRTCShareView extends FrameLayout {
    public YSXMobileRTCShareView(Context context) {
        super(context);
    }

    public YSXMobileRTCShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

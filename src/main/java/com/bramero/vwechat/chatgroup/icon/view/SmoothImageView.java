package com.bramero.vwechat.chatgroup.icon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image view of the big group avatar screen. */
public class SmoothImageView extends ImageView {

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

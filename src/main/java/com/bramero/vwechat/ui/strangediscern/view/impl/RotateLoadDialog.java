/*
 * A dialog with an icon that spins without end around its centre, plus an optional caption. One
 * rotation object is shared by every instance. It is configured when each dialog is created,
 * reattached on every show and detached on dismiss.
 */
package com.bramero.vwechat.ui.strangediscern.view.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;

public class RotateLoadDialog extends Dialog {

    /**
     * Created once in the static block below and shared by all instances, so settings applied in
     * one dialog's initViews hold for every dialog.
     */
    private static final RotateAnimation rotateAnimation;
    private ImageView icon ;
    private TextView textView;
    private String text;

    public RotateLoadDialog(Context context) {
        super(context, R.style.RotateDialog);
    }

    private void initViews() {
        icon = (ImageView) findViewById(R.id.rotate_img);
        textView = (TextView) findViewById(R.id.rotate_txt);

        Interpolator interpolator=new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        // One full turn every 1500 ms at constant speed, repeated without end.
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(5);
        icon.setAnimation(rotateAnimation);
    }

    private void applyText() {
        // When no caption has been set, the text from load_rotate_layout stays as it is.
        if (text!=null)
            textView.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        icon.clearAnimation();
    }

    @Override
    public void show() {
        // Dialog runs onCreate during the first show, so icon has been found before it is used
        // here. The animation is reattached because dismiss clears it.
        super.show();
        icon.setAnimation(rotateAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_rotate_layout);
        setCanceledOnTouchOutside(false);
        initViews();
        applyText();
    }

    static {
        rotateAnimation=new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

}

/*
 * Dialog showing a text line and a frame animation from the dialog_loading layout. Every
 * constructor sets the layout, looks up the text and image views and starts the animation from the
 * image's background; the overloads with extra arguments then hide the image and stop the
 * animation, and the one with a boolean also sets whether the dialog can be cancelled.
 */
package com.bramero.wechat.library_cardholder.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.wechat.library_cardholder.R;

public class CustomLoadingDialog extends Dialog implements DialogInterface {
    private ImageView wLoading;
    TextView txt_desc;
    AnimationDrawable ad;
    String txt_descStr = "";
    Context context;

    private void initView() {
        txt_desc = findViewById(R.id.txt_desc);
        txt_desc.setText(txt_descStr);
        wLoading = findViewById(R.id.welcomeLoading);
        // The image's background must be an AnimationDrawable, otherwise this cast throws.
        ad = (AnimationDrawable) wLoading.getBackground();
        ad.start();
    }

    /**
     * Usable once initView has run, which every constructor does; changes the shown text but not
     * txt_descStr.
     */
    public void setText(String text) {
        txt_desc.setText(text);
    }

    public CustomLoadingDialog(Context context, int theme, String txt_descStr) {
        // The delegated constructor showed the empty default text, so the layout is set and
        // initView run again once txt_descStr holds the given text.
        this(context, theme);

        this.txt_descStr = txt_descStr;
        this.context = context;
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        initView();
    }

    public CustomLoadingDialog(Context context, int theme, String txt_descStr,
                               String s1) {
        this(context, theme);
        this.txt_descStr = txt_descStr;
        this.context = context;
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        initView();
        wLoading.setVisibility(View.GONE);
        if (ad != null) {
            ad.stop();
        }
    }

    /**
     * This overload does not call setCanceledOnTouchOutside; cancel alone decides cancelability.
     */
    public CustomLoadingDialog(Context context, int theme, String txt_descStr,
                               String s1, boolean cancel) {
        this(context, theme);
        this.txt_descStr = txt_descStr;
        this.context = context;
        setContentView(R.layout.dialog_loading);
        initView();
        wLoading.setVisibility(View.GONE);
        setCancelable(cancel);
        if (ad != null) {
            ad.stop();
        }
    }

    /**
     * Runs first for every overload, before their fields are assigned.
     */
    public CustomLoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
        initView();
    }

}

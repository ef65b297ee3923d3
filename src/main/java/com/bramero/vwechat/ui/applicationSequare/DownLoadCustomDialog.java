package com.bramero.vwechat.ui.applicationSequare;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bramero.vwechat.R;

/**
 * Progress dialog of an app download: a bar (progresssBar_id) and the downloaded and total sizes
 * (down_percent_value, down_remote_value). Back cancels it.
 */
public class DownLoadCustomDialog extends Dialog {

    public DownLoadCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_custom_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}

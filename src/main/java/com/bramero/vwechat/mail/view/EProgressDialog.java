package com.bramero.vwechat.mail.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning progress dialog the mail screens show while loading or sending.
 */
public class EProgressDialog extends ProgressDialog {

    public EProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
    }
}

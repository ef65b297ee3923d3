/*
 * Shows the text in a short Android toast through the given context; nothing is kept between
 * calls.
 */
package com.bramero.wechat.library_cardholder.ui.view;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

package com.bramero.vwechat.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bramero.library_tbs.view.MyBrowserActivity;

/**
 * A link in a chat message: a tap opens it in the in-app browser.
 */
public class MyURLSpan extends ClickableSpan {
    private final Context context;
    private final String url;

    public MyURLSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, MyBrowserActivity.class);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}

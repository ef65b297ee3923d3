package com.zentezo.yellowpage.main;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** The dev menu's main-thread handler: shows the last response a button's job stored. */
class MoreActivity$1 extends Handler {
    final MoreActivity activity;

    MoreActivity$1(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Toast.makeText(this.activity, String.valueOf(this.activity.result), Toast.LENGTH_SHORT).show();
    }
}

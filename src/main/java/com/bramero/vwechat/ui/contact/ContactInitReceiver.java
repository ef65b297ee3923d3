/*
 * Listens for the local broadcast named after this class and asks ContactModule to rebuild the
 * contact tree. It does so only when the cached "contact-cache" entry is exactly the string
 * "true".
 */
package com.bramero.vwechat.ui.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bramero.vwechat.netty.util.ACache;

public class ContactInitReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ContactInitReceiver", "contact update broadcast received");
        if ("true".equals(ACache.get().getAsString("contact-cache"))) {
            // 初始化
            ContactModule.getInstance().refresh();
        }
    }
}

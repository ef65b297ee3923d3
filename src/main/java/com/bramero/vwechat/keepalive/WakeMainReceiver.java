package com.bramero.vwechat.keepalive;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.service.ReConnectService;
import com.bramero.vwechat.phonestate.PhoneAboutService;

public class WakeMainReceiver extends WakeReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // WakeReceiver.onReceive has already started WakeService and WakeMainService by this
        // point. The reconnect service is started only for a worked user, and with needHeart set
        // to false.
        if (LoginUtil.isWorkedUser(context)) {
            Intent service = new Intent(context, ReConnectService.class);
            service.putExtra("needHeart", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
        // PhoneAboutService is started on every wake, whatever the login state. From O on, apps
        // can't start background services this way, so the foreground form is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, PhoneAboutService.class));
        } else {
            context.startService(new Intent(context, PhoneAboutService.class));
        }
    }
}

package com.bramero.vwechat.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bramero.vwechat.netty.util.LogFileUtil;

public class WakeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every wake restarts both services. A service that is already running only gets
        // onStartCommand again.
        LogFileUtil.getInstance().writeAddressLog("JobSchedulerReceiver Wake Broadcast");
        // From O on, services started this way must call startForeground; both do so in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, WakeService.class));
            context.startForegroundService(new Intent(context, WakeMainService.class));
        } else {
            context.startService(new Intent(context, WakeService.class));
            context.startService(new Intent(context, WakeMainService.class));
        }
    }
}

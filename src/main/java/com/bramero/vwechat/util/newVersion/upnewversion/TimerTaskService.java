/*
 * Schedules a one-shot wakeup alarm that broadcasts to TimerTaskReceiver a given number of
 * milliseconds after each start. startTask stores the delay in a static field, then starts the
 * service, as a foreground service on Android 8.0+, where onCreate and onStartCommand call
 * startForeground with WakeService's notification. onStartCommand arms the alarm relative to time
 * elapsed since boot. Every call builds a matching PendingIntent, so a new start replaces any
 * pending alarm and onDestroy cancels it.
 */
package com.bramero.vwechat.util.newVersion.upnewversion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.keepalive.WakeService;

public class TimerTaskService extends Service {
    /**
     * Shared between the static startTask and the running instance. It must be written before the
     * service starts, since onStartCommand reads it when arming the alarm. Milliseconds, added to
     * elapsedRealtime.
     */
    private static long interval;

    private void cancelAlarm() {
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(createAlarmIntent());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0+, a service started with startForegroundService must call
            // startForeground promptly. The class hash code serves as a stable notification id.
            startForeground(TimerTaskService.class.hashCode(), WakeService.foregroundNotification(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAlarm();
    }

    public static void startTask(long time) {
        Intent intent = new Intent(VWeChatApplication.getApplication(), TimerTaskService.class);
        try {
            // Assigned before starting so the upcoming onStartCommand sees the new delay.
            interval = time;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VWeChatApplication.getApplication().startForegroundService(intent);
            } else {
                VWeChatApplication.getApplication().startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(TimerTaskService.class.hashCode(), WakeService.foregroundNotification(this));
        }
        // setExact is used from API 19, where set() became inexact and may be deferred.
        // ELAPSED_REALTIME_WAKEUP fires even while the device sleeps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, createAlarmIntent());
        } else {
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, createAlarmIntent());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private PendingIntent createAlarmIntent() {
        Intent i = new Intent(this, TimerTaskReceiver.class);
        // The same target, request code 0 and FLAG_UPDATE_CURRENT give an equal PendingIntent on
        // every call. That lets setExact replace the old alarm and lets cancel find it.
        return PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

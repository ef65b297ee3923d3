package com.bramero.vwechat.keepalive;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.LogFileUtil;

public class WakeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(WakeService.class.hashCode(), foregroundNotification(this));
        }
        // The action, request code and FLAG_UPDATE_CURRENT together identify this PendingIntent.
        // Cancelling first means a re-created service replaces its alarm instead of adding
        // another.
        Intent alarmIntent = new Intent("com.bramero.vwechat.wake");
        PendingIntent operation = PendingIntent.getBroadcast(this, getRequestCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        alarm.cancel(operation);
        // The first alarm is due immediately and repeats inexactly at getIntervalMillis();
        // RTC_WAKEUP also fires while the device sleeps.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), getIntervalMillis(), operation);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogFileUtil.getInstance().writeAddressLog(this.getClass().getName() + "onStart");
        int sdkInt = Build.VERSION.SDK_INT;
        // API 18–25: go foreground with id -16, then start the notify service, which takes the
        // same id and stops. Below 18 only the foreground call is made; from O on, foreground is
        // entered in onCreate.
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sdkInt < Build.VERSION_CODES.O) {
            startForeground(-16, new Notification());
            startService(createNotifyIntent());
        } else if (sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(-16, new Notification());
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogFileUtil.getInstance().writeAddressLog(this.getClass().getName() + "onDestory");
        Intent dIntent = new Intent("com.bramero.vwechat.wake");
        // The explicit component sends this broadcast straight to WakeReceiver, which starts both
        // services again.
        dIntent.setComponent(new ComponentName("com.bramero.ochat", "com.bramero.vwechat.keepalive.WakeReceiver"));
        sendBroadcast(dIntent);
    }

    /**
     * The notification of a service in the foreground, on a channel of its own and with the app's
     * icon: from Android 8.1 on, one without a channel is refused and the service crashes, and so is
     * one without an icon, as the manifest names no app icon for the system to put in its place.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static Notification foregroundNotification(Service service) {
        ((NotificationManager) service.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel("wake_service", "后台服务", NotificationManager.IMPORTANCE_MIN));
        return new Notification.Builder(service, "wake_service").setSmallIcon(R.drawable.icon_v).build();
    }

    protected long getIntervalMillis() {
        return DateUtils.MINUTE_IN_MILLIS * 5;
    }

    protected Intent createNotifyIntent() {
        return new Intent(this, NotifyInnerService.class);
    }

    protected int getRequestCode() {
        return 256;
    }

    public static class NotifyInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(-16, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

}

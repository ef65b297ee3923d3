/*
 * Keeps the background mail check scheduled. start() sends command 0 to this service, which runs
 * as a foreground service on Android O and later. onStartCommand then schedules a periodic
 * MailJobSchedulerService job on Lollipop and later. When scheduling fails, or on older platforms,
 * it instead sets a one-shot wakeup alarm that broadcasts to ReceiveEmailReceive. The interval
 * comes from per-user reminder settings read from ACache, and command 1 cancels the alarm.
 */
package com.bramero.vwechat.migushanpao.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.keepalive.WakeService;
import com.bramero.vwechat.migushanpao.receive.ReceiveEmailReceive;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.util.LogUtils;

public class RegularlyLoopService extends Service {

    private JobScheduler jobScheduler;
    /**
     * Assigned only in sendCommand, so getRemindInterval and scheduleReminder rely on an earlier
     * sendCommand call in the same process.
     */
    private static ACache cache;

    private static void sendCommand(int type) {
        Intent intent = new Intent(VWeChatApplication.getApplication(), RegularlyLoopService.class);
        intent.putExtra("key_type", type);
        cache = ACache.create();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VWeChatApplication.getApplication().startForegroundService(intent);
            } else {
                VWeChatApplication.getApplication().startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on each call, which
     * lets cancelReminder match the alarm set by scheduleReminder.
     */
    private PendingIntent createReceiverIntent() {
        Intent intent = new Intent(RegularlyLoopService.this, ReceiveEmailReceive.class);
        intent.setComponent(new ComponentName("com.bramero.ochat", "com.bramero.vwechat.migushanpao.receive.ReceiveEmailReceive"));
        return PendingIntent.getBroadcast(RegularlyLoopService.this, /*receiver requestCode*/0,
                new Intent(RegularlyLoopService.this, ReceiveEmailReceive.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Maps the per-user setting to milliseconds: "5min" gives 300000, "30min" 1800000 and "60min"
     * 3600000; a reminder not set to "true", or any other value, falls back to 300000.
     */
    private int getRemindInterval() {
        String eremind = cache.getAsString(LoginUtil.getLN() + "_EMAIL_REMIND");
        String ereminddate = cache.getAsString(LoginUtil.getLN() + "_EMAIL_REMIND_TIME");
        if ("true".equals(eremind)) {
            if ("5min".equals(ereminddate)) {
                return 5 * 60 * 1000;
            } else if ("30min".equals(ereminddate)) {
                return 30 * 60 * 1000;
            } else if ("60min".equals(ereminddate)) {
                return 60 * 60 * 1000;
            }
        }
        return 5 * 60 * 1000;
    }

    private void scheduleReminder() {
        String eremind = cache.getAsString(LoginUtil.getLN() + "_EMAIL_REMIND");
        // Only an explicit "false" stops scheduling; a missing value counts as enabled.
        if ("false".equals(eremind)) {
            return;
        }
        LogUtils.log("emailtime", getRemindInterval() + "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (jobScheduler == null) {
                    jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                }
                // Scheduling again with the same job id replaces the earlier job, so repeated
                // start() calls keep a single periodic job.
                final JobInfo.Builder builder/*APP自己的jobId*/ = new JobInfo.Builder(VWeChatApplication.MailJobCode, new ComponentName(getPackageName(), MailJobSchedulerService.class.getName()));
                builder.setPeriodic(getRemindInterval());
                int ret = jobScheduler.schedule(builder.build());
                // A result of 0 or less means the job was not scheduled, so an exact alarm fires
                // once after the interval instead.
                if (ret <= 0) {
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + getRemindInterval(), createReceiverIntent());
                }
            } else {
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + getRemindInterval(), createReceiverIntent());
            }
        } else {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + getRemindInterval(), createReceiverIntent());
        }
    }

    private void cancelReminder() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(createReceiverIntent());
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
            // On Android O and later, startForegroundService must be followed soon by
            // startForeground; onStartCommand repeats it for each command.
            startForeground(RegularlyLoopService.class.hashCode(), WakeService.foregroundNotification(this));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(RegularlyLoopService.class.hashCode(), WakeService.foregroundNotification(this));
        }
        if (intent != null) {
            switch (intent.getIntExtra("key_type", -1)) {
                case 0:
                    scheduleReminder();
                    break;
                case 1:
                    cancelReminder();
                    break;
                default:
                    break;
            }
        }
        // START_STICKY can restart the service with a null intent, which the null check above
        // ignores.
        return START_STICKY;
    }

    /**
     * 启动服务
     */
    public static void start() {
        sendCommand(0);
    }

}

/*
 * Android service that keeps the chat connection running. onCreate registers a network receiver
 * and schedules periodicTask every 60 seconds on a one-thread scheduled executor. Each
 * onStartCommand goes through handleStart, which may put the service in the foreground and
 * re-schedules the task if it is gone. While logged in, each tick runs the midnight log cleanup
 * and checks for a thread named netty_server, reconnecting through ConnUtil if none is found; once
 * logged out, a tick stops the service and its executor. Connectivity broadcasts disconnect on
 * loss and reconnect on recovery.
 */
package com.bramero.vwechat.netty.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.rennodor.utils.StringUtils;

import java.util.Calendar;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 与netty服务器端建立连接并保持心跳
 */
public class BaseConnectService extends Service {

    private final String tag = "BaseConnectService";
    protected Context context = this;
    /**
     * Makes the first tick skip the thread check; since the task has no initial delay, the first
     * netty_server check comes on the second tick, about 60 seconds after scheduling.
     */
    boolean isFirstRun = true;

    /**
     * When the stored login state is false, the task ends itself: stopSelf, then removal and
     * shutdown of the executor so no further ticks fire. onDestroy then requests no reconnect,
     * because the login state is still false.
     */
    Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            if (loginSharedPre.getLoginState()) {
                stopped = false;
                checkLogClean();
                runPeriodicCheck();
            } else {
                BaseConnectService.this.stopSelf();
                executor.remove(this);
                executor.shutdownNow();
            }

        }
    };
    LoginSharedPre loginSharedPre;
    ACache aCache;

    boolean stopped = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    LinearLayout floatView;
    /**
     * Static, so it is shared across service instances. onCreate replaces it, and restartScheduler
     * replaces it again once it has been shut down.
     */
    static ScheduledThreadPoolExecutor executor;
    /**
     * Set after cleanup has run during hour 0 and cleared in any other hour, so the roughly sixty
     * ticks of that hour delete logs only once.
     */
    boolean cleanStarted = false;

    private void checkLogClean() {
        int hour = LogFileUtil.getInstance().getCurrentHour();
        if (hour == 0) { //凌晨清理过期的日志
            if (!cleanStarted) {
                LogFileUtil.getInstance().writeUserLog("start log clean");
                LogFileUtil.getInstance().deleteExpiredLogs(System.currentTimeMillis());//删除过期文件
                cleanStarted = true;
            }
        } else {  //标记为初始值，
            cleanStarted = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogFileUtil.getInstance().writeUserLog("BaseConnectService onCreate");
        loginSharedPre = new LoginSharedPre(context);
        executor = new ScheduledThreadPoolExecutor(1);
        aCache = ACache.get(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        if (android.os.Build.VERSION.SDK_INT < 26) {
            addFloatView();
        }
        this.sendBroadcast(new Intent("com.bramero.vwechat.wake").setComponent(new ComponentName("com.bramero.ochat", "com.bramero.vwechat.keepalive.WakeReceiver")));
        // Zero initial delay, then 60 seconds from the end of one run to the start of the next, so
        // a slow run pushes later ticks back instead of overlapping them.
        executor.scheduleWithFixedDelay(periodicTask, 0, 60, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        stopped = true;
        LogFileUtil.getInstance().writeUserLog("BaseConnectService onDestroy");
        ConnUtil.logDebug("onDestroy");
        unregisterReceiver(networkReceiver);
        if (windowManager != null && floatView != null) {
            try {
                // removeView throws for a view that was never attached, for example when addView
                // failed; the error is logged and floatView is cleared anyway.
                windowManager.removeView(floatView);
            } catch (Exception e) {
                LogFileUtil.getInstance().onException(e);
            }
            floatView = null;
        }
        // The executor is stopped before the reconnect request, and the reconnect is requested
        // only while the user is still logged in.
        executor.shutdownNow();
        if (loginSharedPre.getLoginState()) {
            ConnUtil.startReConnect(this);
        }
        super.onDestroy();
        LogFileUtil.getInstance().writeAddressLog("BaseConnectServiceonDestory");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopped = false;
        handleStart(intent);
        // START_STICKY lets the system recreate the service and call onStartCommand again,
        // possibly with a null intent, which handleStart accepts.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ConnUtil.logDebug("onTaskRemoved");
        LogFileUtil.getInstance().writeUserLog("BaseConnectService onTaskRemoved");
        restartScheduler();
        ConnUtil.startReConnect(this);
        super.onTaskRemoved(rootIntent);
        LogFileUtil.getInstance().writeAddressLog("BaseConnectService--> onTaskRemoved");
    }

    /**
     * A shut-down executor is replaced by a new one with the task scheduled. A live executor with
     * an empty queue gets the task scheduled again. A live executor with anything queued is left
     * alone, which is the usual case after onCreate, because the pending periodic task waits in
     * the queue.
     */
    private void restartScheduler() {
        if (executor.isShutdown()) {
            LogFileUtil.getInstance().writeUserLog("BaseConnectServicestp.isShutdown()");
            try {
                executor.remove(periodicTask);
                executor = null;
                executor = new ScheduledThreadPoolExecutor(1);
                executor.scheduleWithFixedDelay(periodicTask, 0, 60, TimeUnit.SECONDS);
            } catch (Exception e) {
                LogFileUtil.getInstance().writeUserLog(e.getMessage());
            }
        } else if (executor.getQueue().size() <= 0) {
            {
                LogFileUtil.getInstance().writeUserLog("BaseConnectServicestp.getQueue().size() <= 0");
                try {
                    executor.scheduleWithFixedDelay(periodicTask, 0, 60, TimeUnit.SECONDS);
                } catch (Exception e) {
                    LogFileUtil.getInstance().writeUserLog(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        ConnUtil.logDebug("onTrimMemory::" + level);
        super.onTrimMemory(level);
        LogFileUtil.getInstance().writeAddressLog("BaseConnectServiceonTrimMemory:" + level);
    }

    /**
     * Runs only on ticks that land in minute 08:02. It drops the connection if the cached IS_WHITE
     * value for LoginUtil.getLN() is "1" and MessageManager returns null or 0 for the member at
     * the current time. Exceptions are logged, so the thread check below still runs.
     */
    private void runPeriodicCheck() {
        try {
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY); // 获取当前小时
            int minute = now.get(Calendar.MINUTE);   //获取当前分钟
            if (hour == 8 && minute == 2) {
                String isWhite = aCache.getAsString("IS_WHITE" + LoginUtil.getLN()); //白名单判断
                if (StringUtils.isNotEmpty(isWhite) && ("1".equals(isWhite))) {
                    Integer isReceiver = MessageManager.getInstance(context).getCLXWIsReceiver(LoginUtil.getMemberID(), System.currentTimeMillis());
                    if (isReceiver == null || isReceiver == 0) {
                        ChatConnection.getInstance().handleDisconnect(context);
                    }
                }
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().writeUserLog("BaseConnectService whitelist check failed:" + e);
        }
        if (isFirstRun) {
            LogFileUtil.getInstance().writeUserLog("BaseConnectService=first");
            ConnUtil.logDebug("=====第一次不执行跳过");
            isFirstRun = false; // 第一次执行时跳过检查
        } else {
            LogFileUtil.getInstance().writeUserLog("BaseConnectService=working");
            ConnUtil.logDebug("=====正在执行");
            onPeriodicCheck();
            boolean resultbool = isConnectThreadAlive();
            if (resultbool) {
                ConnUtil.logDebug("...线程存在，连接正常...");
            } else {
                LogFileUtil.getInstance().writeUserLog("BaseConnectService...bad conn restart...");
                ConnUtil.logDebug("...未检测到线程，连接异常开始重连...");
                // Absence of a thread named netty_server is the only reconnect trigger here; a
                // thread that exists counts as a live connection.
                ConnUtil.startConnect(context);
            }
        }
    }

    public void onPeriodicCheck() {
    }

    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    /**
     * Starts true, so an availability broadcast with no loss before it starts no connection; only
     * a change from unavailable to available reconnects.
     */
    boolean networkAvailable = true;

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (!networkAvailable) {
                        networkAvailable = true;
                        try {
                            // The receiver was registered without a handler, so onReceive runs on
                            // the main thread and this one-second pause blocks it; an interruption
                            // is ignored.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        ConnUtil.startConnect(getApplicationContext());
                    }
                } else {
                    LoginUtil.showNotConn(BaseConnectService.this.context);
                    ChatConnection.getInstance().handleDisconnect(BaseConnectService.this.context);
                    networkAvailable = false;
                }
            }
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                logWifiInfo(context);
            }
        }
    };

    /**
     * Adds a non-focusable 2 by 2 pixel overlay at the top-left corner with TYPE_SYSTEM_ALERT. If
     * addView throws, the error is logged and the view is still measured; onDestroy's guarded
     * removeView copes with the unattached view.
     */
    private void addFloatView() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = 2;
        layoutParams.height = 2;

        floatView = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.a_atest_wait, null);
        try {
            windowManager.addView(floatView, layoutParams);
        } catch (Exception e) {
            LogFileUtil.getInstance().onException(e);
        }
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Below API 18 it calls startForeground with an empty Notification under ID -16. From 18 to 25
     * it does the same and also starts NotifyInnerService. From 26 up no foreground call is made.
     */
    private synchronized void handleStart(Intent intent) {
        if (android.os.Build.VERSION.SDK_INT < 18) {
            startForeground(-16, new Notification());
        } else if (android.os.Build.VERSION.SDK_INT < 26) {
            startForeground(-16, new Notification());
            startService(new Intent(this, NotifyInnerService.class));
        }
        // needHeart only changes which line is logged, and a missing intent or extra counts as
        // true; the scheduler is checked either way.
        if (intent != null && !intent.getBooleanExtra("needHeart", true)) {
            LogFileUtil.getInstance().writeUserLog("BaseConnectService 0 min--onStartCommand");
        } else {
            LogFileUtil.getInstance().writeUserLog("BaseConnectService 5 min--onStartCommand");
        }
        restartScheduler();
    }

    /**
     * Climbs to the root thread group so that enumerate covers threads of every group in the
     * process.
     */
    protected boolean isConnectThreadAlive() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        // activeCount is only an estimate and enumerate silently drops threads that do not fit, so
        // the array is twice that size; copy is how many slots were filled, and only those are
        // scanned.
        Thread[] threads = new Thread[root.activeCount() * 2];
        int copy = root.enumerate(threads);
        Thread[] realCopy = new Thread[copy];
        System.arraycopy(threads, 0, realCopy, 0, copy);
        boolean isConnectThreadAlive = false;
        for (Thread temp : realCopy) {
            if (temp.getName().equals("netty_server")) {
                isConnectThreadAlive = true;
                break;
            }
        }
        return isConnectThreadAlive;
    }


    /**
     * Started from handleStart on API 18 to 25: it enters the foreground under the same ID -16 as
     * the outer service, then stops itself at once. Binding throws.
     */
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

    /**
     * Logs only while a BSSID is present; calculateSignalLevel maps the RSSI onto 5 levels, 0 to
     * 4, and any exception is logged instead of escaping the receiver.
     */
    private void logWifiInfo(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getBSSID() != null) {
                ConnUtil.logDebug("ssid=" + wifiInfo.getSSID() + "," + "signalLevel=" + WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5) + "," + "speed=" + wifiInfo.getLinkSpeed() + "," + "units=" + WifiInfo.LINK_SPEED_UNITS + ",rssi=" + wifiInfo.getRssi());
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().onException(e);
        }
    }
}

/*
 * Runs a started service that checks for address-book updates in the background while silent
 * updates are allowed. onStartCommand queues message 0 on the handler, and each time it is handled
 * it queues the next one 5 s later and calls checkUpdate(false), which starts an update only when
 * the app is not in the foreground. A screen-off or close-system-dialogs broadcast calls
 * checkUpdate(true) and skips that foreground test. The service keeps polling until the listener
 * reports no update or success, or the settings in UpdateBackgroundModel turn it off, and then it
 * stops itself.
 */
package com.bramero.vwechat.addressbook.task;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.bramero.vwechat.addressbook.model.UpdateBackgroundModel;
import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.addressbook.view.IUpdateTaskListener;
import com.bramero.vwechat.keepalive.WakeService;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.AppUtils;

public class UpdateBackGroundService extends Service {
    private IntentFilter intentFilter;
    /**
     * A Handler built without a Looper uses the Looper of the thread that builds it; services are
     * built on the main thread, so checks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing first keeps at most one message 0 queued, even when scheduleCheck queued
            // extra ones: a message handled at t=5s leaves exactly one pending, for t=10s.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 5000L);
            checkUpdate(false);
        }
    };

    /**
     * Progress, ready and error are ignored, so after an error the 5 s polling goes on and the
     * next tick tries again; only onNoUpdate and onSuccess end the service.
     */
    private class BackGroundTaskListener implements IUpdateTaskListener {

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onNoUpdate(int max) {
            finishService();
        }

        @Override
        public void onReady(String info) {

        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public int getType() {
            // Type 3 is the same value IUpdateTaskListener.Proxy and the dialog's default use.
            return 3;
        }

        @Override
        public void onSuccess() {
            finishService();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either event forces a check, even while the app is in the foreground.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
                checkUpdate(true);
            }
        }
    };

    public UpdateBackGroundService() {
    }

    private IntentFilter getIntentFilter() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }
        return intentFilter;
    }

    /**
     * No earlier message is removed here, but the first one handled clears the others.
     */
    private void scheduleCheck() {
        handler.sendEmptyMessageDelayed(0, 5000L);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 on, a service started with startForegroundService must call startForeground;
        // the notification id is this class's hash code.
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(UpdateBackGroundService.class.hashCode(), WakeService.foregroundNotification(this));
        }
        registerReceiver(receiver, getIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called again on each start, because onCreate runs only once while start() can be called
        // many times.
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(UpdateBackGroundService.class.hashCode(), WakeService.foregroundNotification(this));
        }
        // Without silent updates the service stops at once, with nothing queued.
        if (UpdateBackgroundModel.getInstance().isSilentUpdateAllowed()) {
            scheduleCheck();
        } else {
            finishService();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateBackGroundService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Three outcomes: both flags set runs the update; background enabled but silent not allowed
     * ends through finishService, which resets the update count; background disabled clears the
     * queue and stops without resetting the count.
     */
    private void checkUpdate(boolean force) {
        if (UpdateBackgroundModel.getInstance().isSilentUpdateAllowed() && UpdateBackgroundModel.getInstance().isBackgroundEnabled()) {
            if (force || !AppUtils.isForeground(this)) {
                UpdateTaskPresenter.getInstance().startUpdate(new BackGroundTaskListener(), 1);
                // The log line is written only when an update request was actually made.
                LogFileUtil.getInstance().writeAddressLog("address request-2-background");
            }
        } else if (UpdateBackgroundModel.getInstance().isBackgroundEnabled()) {
            finishService();
        } else {
            handler.removeMessages(0);
            stopSelf();
        }
    }

    /**
     * Removing message 0 before stopSelf keeps the handler from starting another check after the
     * service has stopped.
     */
    private void finishService() {
        UpdateBackgroundModel.getInstance().setUpdateCount(0);
        handler.removeMessages(0);
        stopSelf();
    }
}

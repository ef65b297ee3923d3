package com.bramero.migushanpao.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.model.StepCounterModel;

/**
 * Uploads the step count a while after steps came in, so a burst of steps goes up in one request.
 * The service keeps the process alive until that upload has started.
 */
public class RegularlyLoopService extends Service {
    public static final long UPLOAD_DELAY = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable upload = new Runnable() {
        @Override
        public void run() {
            StepCounterModel.getInstance().loopUpdate();
            stopSelf();
        }
    };

    /** Schedules one upload UPLOAD_DELAY from now, replacing one already waiting. */
    public static void uploadStepDelayTask() {
        Constant.application.startService(new Intent(Constant.application, RegularlyLoopService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(upload);
        handler.postDelayed(upload, UPLOAD_DELAY);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(upload);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

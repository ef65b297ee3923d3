/*
 * A foreground service that draws a small overlay window showing one attendee's video through the
 * YSX RTC view. The user can drag the window, and a tap broadcasts "returnmeeting". onCreate
 * prepares the WindowManager and a shared layoutParams object, and onStartCommand reads the user
 * id and adds the view. The touch listener changes that same layoutParams and pushes it with
 * updateViewLayout, and onDestroy removes the view. On Android O and above, onCreate and
 * onStartCommand both call startForeground with an id taken from the class hash.
 */
package com.bramero.vwechat.videomeeting.activity;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.chinamobile.ysx.YSXMobileRTCVideoUnitRenderInfo;
import com.chinamobile.ysx.YSXMobileRTCVideoView;
import com.bramero.vwechat.R;
import com.bramero.vwechat.keepalive.WakeService;

public class FloatingService extends Service {
    private final static String TAG = "FloatingService";
    private WindowManager windowManager;
    private View view;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Static, so other code can read it without a service reference. It is set to true in
     * onCreate.
     */
    public static boolean isStarted = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service must be started with startService or
        // startForegroundService.
        return null;
    }


    /**
     * 创建悬浮框
     */
    private void showFloatingWindow(long userId) {

        // The overlay is added only on API 23 and above, and only when draw-over-other-apps
        // permission is granted; in every other case the method returns and nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                //新建悬浮窗控件
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.float_view_inner_layout, null);
                YSXMobileRTCVideoView meetingVideoview = (YSXMobileRTCVideoView) view.findViewById(R.id.iv_live_cover);

                // Attaches the attendee with the given userId to the video view before the view is
                // put into the window.
                meetingVideoview.getVideoViewManager().addAttendeeVideoUnit(userId, new YSXMobileRTCVideoUnitRenderInfo(0, 0, 100, 100));

                if (view != null) {
                    windowManager.addView(view, layoutParams);//显示
                    view.setOnTouchListener(new FloatingOnTouchListener());
                }

            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = WakeService.foregroundNotification(this);
            // The same id is used here and in onStartCommand, so the second call replaces the same
            // notification instead of adding another.
            startForeground(FloatingService.class.hashCode(), notification);
        }
        isStarted = true;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and above require TYPE_APPLICATION_OVERLAY for app overlays; older
            // releases use TYPE_SYSTEM_ALERT.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;//图片格式，背景透明
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;//悬浮窗口位于左上角

        //以屏幕左上角为原点，设置x、y初始值
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The window is 300x500 pixels, placed 300 px right of and 300 px below the top-left
        // origin set by the gravity. The not-touch-modal and not-focusable flags let touches
        // outside it and key focus go to other windows.
        layoutParams.width = 300;
        layoutParams.height = 500;
        layoutParams.x = 300;
        layoutParams.y = 300;
    }

    /**
     * x and y hold the last raw touch point, for per-move deltas; downx and downy hold the press
     * point, for total travel at release.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;
        int downx = 0;
        int downy = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    downx = (int) event.getRawX();
                    downy = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Example: after a press at (400,600), a move to (410,590) gives deltas of 10
                    // and -10, and the window goes from (300,300) to (310,290). x and y are then
                    // updated, so the next delta is measured from this point.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;

                    // 更新悬浮窗控件布局
                    windowManager.updateViewLayout(view, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    int Upx = (int) event.getRawX();
                    int Upy = (int) event.getRawY();
                    int absx = Math.abs(Upx - downx);
                    int absy = Math.abs(Upy - downy);
                    // Example: a press at (400,600) and a release at (406,608) give offsets of 6
                    // and 8 and a distance of 10. That is below 20, so it counts as a tap and the
                    // broadcast is sent; a 30 px drag sends nothing.
                    double distance = Math.sqrt(Math.pow(absx, 2) + Math.pow(absy, 2));
                    Log.e(TAG, "onTouch:moveddistance " + distance);
                    Log.e("Upx-Upy", "upx:" + Upx + "upy:" + Upy);
                    // A short tap returns to the meeting
                    if (distance < 20) {
                        Intent intent = new Intent();
                        intent.setAction("returnmeeting");
                        intent.putExtra("RETURNTOMEETING", 1);
                        sendBroadcast(intent);
                    }
                    break;

            }
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = WakeService.foregroundNotification(this);
            startForeground(FloatingService.class.hashCode(), notification);
        }
        // A null intent gives userId 0, which is then passed to showFloatingWindow unchanged.
        long userId = intent != null ? intent.getLongExtra("userid", 0) : 0;
        showFloatingWindow(userId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // view stays null if the overlay was never inflated, and then removal is skipped.
        if (view != null) {
            windowManager.removeView(view);//销毁
        }
    }

}

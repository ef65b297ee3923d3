package com.bramero.vwechat.keepalive;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.theother.EnterpriseCutscenesActivity;

import java.util.ArrayList;
import java.util.List;

public class WakeMainService extends WakeService {

    /**
     * @Fields windowManager : 窗口管理器
     */
    private static WindowManager windowManager;
    /**
     * @Fields floatView : 浮层
     */
    private ImageView floatView;
    /**
     * @Fields layoutParams : 浮层布局参数
     */
    private static WindowManager.LayoutParams layoutParams;
    /**
     * @Fields floatViewShown : 浮层是否已显示
     */
    private boolean floatViewShown = false;
    /**
     * @Fields activityManager : Activity管理器
     */
    private ActivityManager activityManager = null;

    /**
     * 定时器
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        // Runs once a second while the service lives: it shows the float on the home screen and
        // hides it elsewhere. It also hides the float whenever the setting is off.
        public void handleMessage(android.os.Message msg) {
            try {
                if (msg.what == 1) {
                    if (!VWeChatApplication.getInstance().getSpUtil().isFloatViewEnabled()) {
                        // floatViewShown mirrors addView/removeView, so removeView is only called
                        // on a view that was actually added.
                        if (floatViewShown) {
                            windowManager.removeView(floatView);
                            floatViewShown = false;
                        }
                    } else {
                        // 检测用户是否切换到系统桌面，若切换到桌面，弹出浮层。 否则不弹出。
                        if (isLauncherForeground()) {
                            if (!floatViewShown) {// 系统桌面，浮层未显示
                                createFloatView();
                            }
                        } else {
                            if (floatViewShown) {// 非系统桌面，浮层显示
                                windowManager.removeView(floatView);
                                floatViewShown = false;
                            }
                        }
                    }
                    // This repost is what keeps the loop going. An exception thrown before it is
                    // logged below and the tick is reposted there.
                    messageHandler.sendEmptyMessageDelayed(1, 1000);// 延时一秒发送message
                }
            } catch (Exception e) {
                Log.w("WakeMainService", "float tick failed", e);
                messageHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * The float is a new ImageView, added as an overlay window. On O and later the overlay type is
     * TYPE_APPLICATION_OVERLAY.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createFloatView() {
        // 声明一个imageview 添加到WindowManager中， 这样点击home键后，这个imageview会浮在屏幕上面，相当于做了一个悬浮窗。
        floatView = new ImageView(getApplicationContext());
        floatView.setBackgroundResource(R.drawable.desktop_suspend);
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.float_size);
        layoutParams.height = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.float_size);
        // 设置宽高
        floatView.setOnTouchListener(new View.OnTouchListener() {
            // Drag state: the window position and raw touch point at ACTION_DOWN. Each move sets
            // the window offset to the start position plus the finger's travel.
            int startX;
            int startY;
            int downRawX;
            int downRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 用户手指按下
                        // 获取初始位置
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:// 用户手指移动
                        // 更新浮动窗口位置参数
                        int disX = (int) event.getRawX() - downRawX;
                        int disY = (int) event.getRawY() - downRawY;

                        layoutParams.x = startX + disX; // 新位置=原位置+增量
                        layoutParams.y = startY + disY;
                        // 更新悬浮球控件位置
                        windowManager.updateViewLayout(floatView, layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 手指松开
                        int newX = (int) event.getRawX() - downRawX;
                        int newY = (int) event.getRawY() - downRawY;
                        int currentX = (int) event.getRawX();
                        int absNewX = Math.abs(newX);
                        int absNewY = Math.abs(newY);
                        // On release the float snaps to the nearer side edge; x is measured from
                        // the centre. With a 1080 px display and a 120 px float, x = 540 - 60 =
                        // 480, or -480 when released on the left half.
                        layoutParams.x = windowManager.getDefaultDisplay().getWidth() / 2 - layoutParams.width / 2;
                        if (currentX < windowManager.getDefaultDisplay().getWidth() / 2) {
                            layoutParams.x = -layoutParams.x;
                        }
                        windowManager.updateViewLayout(floatView, layoutParams);
                        // Travel under 8 px on both axes counts as a tap rather than a drag.
                        if (absNewX < 8 && absNewY < 8) {
                            // 返回APP
                            returnToApp();
                        }
                        break;
                }
                return true;
            }
        });
        // The view is added at the centre (x = y = 0) and then moved. It goes to the right edge,
        // raised by a third of the display height.
        windowManager.addView(floatView, layoutParams);
        layoutParams.x = windowManager.getDefaultDisplay().getWidth() / 2 - layoutParams.width / 2;
        layoutParams.y = -windowManager.getDefaultDisplay().getHeight() / 3;
        windowManager.updateViewLayout(floatView, layoutParams);
        floatViewShown = true;
    }

    /**
     * 获取Launcher包名列表
     *
     * @return Launcher包名列表
     */
    private List<String> getLauncherPackages() {
        // Lists every package with an activity that answers the HOME intent. The list may hold
        // duplicates and may be empty.
        List<String> names = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo res : resolves) {
            names.add(res.activityInfo.packageName);
        }
        return names;
    }

    /**
     * 返回APP
     */
    private void returnToApp() {
        String applicationName = VWeChatApplication.getApplication().getString(R.string.app_name);
        Toast.makeText(this, "正在返回" + applicationName + "...", Toast.LENGTH_SHORT).show();
        getSharedPreferences("first", MODE_PRIVATE);
        Intent intent = new Intent();
        intent.setClass(this, EnterpriseCutscenesActivity.class);
        // NEW_TASK is required because the activity is started from a Service context, not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 前台是否为Launcher
     *
     * @return 前台是否为Launcher
     */
    public boolean isLauncherForeground() {
        if (activityManager == null) {
            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        }
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1)) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo runningAppProcess = runningAppProcesses.get(0);
            String[] pkgNames = runningAppProcess.pkgList;
            List<String> launcherPackages = getLauncherPackages();
            return launcherPackages.contains(pkgNames[0]);
        }
        // Only the top task's top activity is checked, against all launcher packages. get(0)
        // throws on an empty list; inside the handler that exception is caught and logged.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        List<String> launcherPackages = getLauncherPackages();
        return launcherPackages.contains(componentName.getPackageName());
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, startForeground must follow startForegroundService quickly.
            // WakeService.onCreate also calls it, with its own id.
            startForeground(WakeMainService.class.hashCode(), foregroundNotification(this));
        }
        // super.onCreate schedules the alarm through the overridden getRequestCode and
        // getIntervalMillis, so this service gets its own alarm.
        super.onCreate();
        if (VWeChatApplication.getInstance().oleFilter(this) && WakeMainService.class == WakeMainService.class) {
            // Polling starts only when oleFilter accepts this service.
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void onDestroy() {
        messageHandler.removeCallbacksAndMessages(null);
        if (floatViewShown) {
            windowManager.removeView(floatView);
            floatViewShown = false;
        }
        super.onDestroy();
    }

    @Override
    protected long getIntervalMillis() {
        // The interval is 5 min × 10 / 7 in integer math: 300000 × 10 / 7 = 428571 ms, about 7.1
        // minutes. This keeps it apart from WakeService's 5 minutes.
        return super.getIntervalMillis() * 10 / 7;
    }

    @Override
    protected int getRequestCode() {
        // 256 + 1 = 257. A distinct request code keeps this PendingIntent from replacing
        // WakeService's alarm.
        return super.getRequestCode() + 1;
    }

    @Override
    protected Intent createNotifyIntent() {
        return new Intent(this, NotifyInnerService.class);
    }

    public static class NotifyInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Uses the same notification id as the foreground call in WakeService.onStartCommand,
            // then stops at once.
            startForeground(-16, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}

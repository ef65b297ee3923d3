/*
 * Tells whether the app may draw over other apps. From API 23 the system overlay setting decides,
 * and below it a BelowApi23CompatImpl instance does. checkOp looks up a single app-op by
 * reflection.
 */
package com.bramero.vwechat.videomeeting.activity.fw_permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 悬浮窗权限检查：API 23 起由系统设置决定，之前由 app-op 决定。
 */
public class FloatWinPermissionCompat {
    /**
     * One way of making the permission check for a context.
     */
    public interface CompatImpl {
        boolean check(Context context);
    }

    /** 检查 app-op（如 24 = 悬浮窗）是否允许 */
    public static boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // If the lookup, the call or unboxing the result throws, the catch reports the op as
            // not allowed.
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // Binder.getCallingUid gives this process's own uid when no binder call is in
            // progress. The op is checked for that uid and this app's package.
            return (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName())
                    == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean check(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return new BelowApi23CompatImpl() {
        }.check(context);
    }
}

package com.bramero.vwechat.keepalive;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.bramero.vwechat.util.Nulls;

import java8.util.function.Function;

class RunningServiceClassName implements Function<ActivityManager.RunningServiceInfo, String> {
    @Override
    public String apply(ActivityManager.RunningServiceInfo info) {
        // Never returns null. A null info, a null component or an empty class name all yield an
        // empty string.
        String className = "";
        if (info != null) {
            ComponentName cn = info.service;
            if (cn != null) {
                className = cn.getClassName();
                if (Nulls.isEmpty(className)) {
                    className = "";
                }
            }
        }
        return className;
    }
}

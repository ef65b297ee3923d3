/*
 * Returns the device's ANDROID_ID. When there is no context or the ID is empty, it instead returns
 * a random UUID that is made once and kept in preferences, so later calls return the same value.
 */
package com.chinamobile.ysx.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备标识：ANDROID_ID，取不到时使用保存下来的随机UUID。
 */
public class PhoneCardUtils {
    public static String getDeviceId(Context context) {
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtil.isEmptyOrNull(id)) {
            id = PreferenceUtil.getStringValue("DEVICE_UUID", null);
            // If preferences were never initialized the save is dropped and the read gives null,
            // so every such call makes a new UUID.
            if (id == null) {
                id = UUID.randomUUID().toString();
                PreferenceUtil.saveStringValue("DEVICE_UUID", id);
            }
        }
        return id;
    }
}

/*
 * Maps an SDK error code to the YSX error code by constant name; null maps to null.
 */
package com.chinamobile.ysx.utils;

import com.chinamobile.ysx.YSXMobileRTCSDKError;

import us.zoom.sdk.MobileRTCSDKError;

/**
 * 底层SDK错误码转换为YSX错误码（同名对应，空值为null）。
 */
public class TransferUtil {
    public static YSXMobileRTCSDKError transferMobileRTCSDKError(MobileRTCSDKError error) {
        // valueOf throws IllegalArgumentException when the YSX enum has no constant with the same
        // name.
        return error == null ? null : YSXMobileRTCSDKError.valueOf(error.name());
    }
}

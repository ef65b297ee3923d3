/*
 * Forwards an SDK error code to TransferUtil, returning the YSX code of the same name, or null for
 * null.
 */
package com.chinamobile.ysx.utils;

import com.chinamobile.ysx.YSXMobileRTCSDKError;

import us.zoom.sdk.MobileRTCSDKError;

/**
 * 底层SDK错误码转换为YSX错误码。
 */
public class TranferEnumUtil {
    public static YSXMobileRTCSDKError tranferMobileRTCSDKError(MobileRTCSDKError error) {
        return TransferUtil.transferMobileRTCSDKError(error);
    }
}

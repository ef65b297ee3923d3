/*
 * Receives login and logout results as long codes, plus an expiry notice.
 */
package com.chinamobile.ysx;

/**
 * SDK认证回调：登录、登出结果与身份过期。
 */
public interface YSXSdkAuthenticationListener {
    void onYsxSDKLoginResult(long result);

    void onYsxSDKLogoutResult(long result);

    void onYsxIdentityExpired();
}

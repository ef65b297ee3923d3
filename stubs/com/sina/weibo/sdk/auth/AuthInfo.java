// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, a sharing and sign-in service; not served). It
// answers as on a phone without Weibo: nothing is shared and no token is handed out.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's key, redirect URL and scope for Weibo's sign-in. */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}

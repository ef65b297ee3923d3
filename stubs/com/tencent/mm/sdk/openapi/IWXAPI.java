// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, a sharing service; not served). It answers as on a
// phone without WeChat: the app is not installed and no request is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}

// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, a sharing service; not served). It answers as on a
// phone without WeChat: the app is not installed and no request is sent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}

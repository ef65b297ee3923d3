// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, a sharing service; not served). It answers as on a
// phone without WeChat: the app is not installed and no request is sent.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    /** Sends a message to a chat (WXSceneSession) or to Moments (WXSceneTimeline). */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;
    }
}

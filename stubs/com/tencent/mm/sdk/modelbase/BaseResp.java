// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, a sharing service; not served). It answers as on a
// phone without WeChat: the app is not installed and no request is sent.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }
}

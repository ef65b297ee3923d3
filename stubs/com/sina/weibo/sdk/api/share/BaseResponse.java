// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, a sharing and sign-in service; not served). It
// answers as on a phone without Weibo: nothing is shared and no token is handed out.
package com.sina.weibo.sdk.api.share;

/** Weibo's answer to a share; errCode is one of WBConstants.ErrorCode. */
public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}

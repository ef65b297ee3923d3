// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, a sharing service; not served). It answers as on a
// phone without WeChat: the app is not installed and no request is sent.
package com.tencent.mm.sdk.modelmsg;

/** A text to share. */
public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}

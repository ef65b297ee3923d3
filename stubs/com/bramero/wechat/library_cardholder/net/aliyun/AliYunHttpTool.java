// Stand-in for the Aliyun business-card OCR client (an outside recognition service that can't be
// had here). It answers as an unreachable service does: no reply, so QueryCardInfoTask hands the
// card holder a null result and it shows its "名片识别异常" message.
package com.bramero.wechat.library_cardholder.net.aliyun;

public class AliYunHttpTool {

    /** Sends the picture (Base64) for recognition; returns the reply's JSON text, or null. */
    public static String reqCardInfo(String imageBase64) {
        return null;
    }
}

package com.bramero.vwechat.ui.im.util;

import java.nio.charset.Charset;

/**
 * Base64 text as the servers use it: FTP credentials arrive in it, upload file names go out in it
 * (one line, no wrapping).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text.getBytes(Charset.forName("US-ASCII")), android.util.Base64.DEFAULT);
    }
}

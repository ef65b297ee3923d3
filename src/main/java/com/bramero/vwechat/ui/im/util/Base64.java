package com.bramero.vwechat.ui.im.util;

import java.nio.charset.Charset;

/**
 * Base64 of credentials the server sends (FTP user and password): decodes standard Base64 text.
 */
public class Base64 {

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text.getBytes(Charset.forName("US-ASCII")), android.util.Base64.DEFAULT);
    }
}

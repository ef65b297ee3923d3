package com.bramero.vwechat.mail.constant;

/**
 * Mail constants.
 */
public class Constant {
    /** Appended below the text of a new, replied or forwarded mail. */
    public static final String SIGNATURE = "-- \u53d1\u81ea\u79fb\u52a8\u529e\u516c";
}

package com.bramero.vwechat.ui.im.model;

/**
 * Maps a conversation's type extra to its kind: 3 a group of the new kind (MyGroup), 2 an
 * old-style task group, 1 anything else (one-to-one and system chats).
 */
public class IMTypeMach {

    public static int mach(String type) {
        if ("3".equals(type)) {
            return 3;
        }
        if ("2".equals(type)) {
            return 2;
        }
        return 1;
    }
}

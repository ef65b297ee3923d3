package com.bramero.vwechat.screenpopup.model;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the chat screen is reloading while the device is locked (messages shown under the lock
 * screen are not yet read by the user).
 */
public class ScreenChatReadStateModel {
    public static final AtomicBoolean isScreenLocked = new AtomicBoolean(false);
}

package com.bramero.vwechat.mail.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The status-bar notification of an attachment download, removed once the download ends.
 */
public class DownloadNotification {
    public static final int NOTIFICATION_ID = 0x6d61;
    private final NotificationManager manager;

    public DownloadNotification(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancel() {
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}

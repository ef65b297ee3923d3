package com.bramero.vwechat.mail.emailnotify.model;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.db.MessageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The IM chat that holds the mail notifications, and the time shown on each.
 */
public class EmailNotifyUtilModel {
    /** The chat id of the mail notifications in the IM message list. */
    public static final String NOTIFY_LIST_ID = "email_notify";
    private static EmailNotifyUtilModel instance;

    public static synchronized EmailNotifyUtilModel getInstance() {
        if (instance == null) {
            instance = new EmailNotifyUtilModel();
        }
        return instance;
    }

    public String getNotifyListId() {
        return NOTIFY_LIST_ID;
    }

    /** Empties the chat list's last-message preview once no notification is left. */
    public void clearLastMessage() {
        MessageManager.getInstance().deleteListNoWhat(NOTIFY_LIST_ID, LoginUtil.getMemberID());
    }

    /** Forgets the failed-login mark, so the next check notifies again. */
    public void resetCheckpoint() {
        ACache.get().put("is_email_login_success", "true");
    }

    /** Lets the notification list reload (it listens for com.bramero.vwechat.V2). */
    public void refreshNotify() {
        android.content.Intent intent = new android.content.Intent("com.bramero.vwechat.V2");
        com.bramero.vwechat.VWeChatApplication.getApplication().sendBroadcast(intent);
    }

    /** A time in milliseconds as "HH:mm" today, else "MM-dd HH:mm" this year, else "yyyy-MM-dd". */
    public String formatTime(String millis) {
        long time;
        try {
            time = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            return millis == null ? "" : millis;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = now.get(Calendar.YEAR) != then.get(Calendar.YEAR) ? "yyyy-MM-dd"
                : now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR) ? "MM-dd HH:mm" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}

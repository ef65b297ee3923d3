package com.bramero.vwechat.ui.im.message.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Read receipts kept on the device: for a sent message, who read it and who did not (comma
 * separated member ids, as the server last reported them); for a received message, whether its
 * read receipt went out.
 */
public class MsgRelatedSharedPre {
    private final SharedPreferences prefs;

    public MsgRelatedSharedPre(Context context) {
        prefs = context.getSharedPreferences("msg_related", Context.MODE_PRIVATE);
    }

    public String getReadPersons(String msgId) {
        return prefs.getString("read_" + msgId, "");
    }

    public String getUnReadPersons(String msgId) {
        return prefs.getString("unread_" + msgId, "");
    }

    public void saveUnReadPersons(String msgId, String persons) {
        prefs.edit().putString("unread_" + msgId, persons).apply();
    }

    /**
     * The read-receipt label of a sent message: how many have not read it yet, "未读" before the
     * server reported on it.
     */
    public String getUnReadCount(String msgId) {
        if (!prefs.contains("unread_" + msgId)) {
            return "未读";
        }
        String persons = getUnReadPersons(msgId);
        int n = persons.length() == 0 ? 0 : persons.split(",").length;
        return n == 0 ? "全部已读" : n + "人未读";
    }

    public boolean isReceiptSent(String msgId) {
        return prefs.getBoolean("sent_" + msgId, false);
    }

    public void saveReceiptSent(String msgId) {
        prefs.edit().putBoolean("sent_" + msgId, true).apply();
    }
}

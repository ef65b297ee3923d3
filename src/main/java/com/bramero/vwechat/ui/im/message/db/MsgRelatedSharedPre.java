package com.bramero.vwechat.ui.im.message.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * The sender's message was read by reader: the reader leaves its unread persons (at first the
     * chat's members but the sender) and joins its read persons.
     */
    public void saveRead(String msgId, String sender, String reader, String members) {
        List<String> unread = ids(prefs.contains("unread_" + msgId) ? getUnReadPersons(msgId) : members);
        unread.remove(sender);
        unread.remove(reader);
        List<String> read = ids(getReadPersons(msgId));
        if (!read.contains(reader)) {
            read.add(reader);
        }
        prefs.edit().putString("unread_" + msgId, TextUtils.join(",", unread))
                .putString("read_" + msgId, TextUtils.join(",", read)).apply();
    }

    private static List<String> ids(String persons) {
        List<String> list = new ArrayList<>();
        for (String id : persons.split(",")) {
            if (id.length() > 0) {
                list.add(id);
            }
        }
        return list;
    }

    public boolean isReceiptSent(String msgId) {
        return prefs.getBoolean("sent_" + msgId, false);
    }

    public void saveReceiptSent(String msgId) {
        prefs.edit().putBoolean("sent_" + msgId, true).apply();
    }
}

package com.bramero.vwechat.netty.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server time of the last group push applied for each chat list id (0 when none was).
 */
public class GroupSharedPre {
    private final SharedPreferences prefs;

    public GroupSharedPre(Context context) {
        prefs = context.getSharedPreferences("netty_group", Context.MODE_PRIVATE);
    }

    public long getGroup(String listId) {
        return prefs.getLong(listId, 0);
    }

    public void saveGroup(String listId, long serverTime) {
        prefs.edit().putLong(listId, serverTime).apply();
    }
}

package com.bramero.vwechat.netty.util;

import android.database.Cursor;

import com.bramero.vwechat.VWeChatApplication;

/**
 * Tells whether the local address book holds an optional column, asked for by its key: FIELD2 is
 * enterprise_info.personNum (the department head count).
 */
public final class NewFieldUtil {

    private NewFieldUtil() {}

    public static boolean hasField(String key) {
        if (!"FIELD2".equals(key)) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = VWeChatApplication.getInstance().getSqliteInstance()
                    .rawQuery("PRAGMA table_info(enterprise_info)", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if ("personNum".equals(cursor.getString(nameIndex))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}

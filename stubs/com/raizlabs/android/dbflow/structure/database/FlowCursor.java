// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/** A cursor whose getters give a default where the column is missing or NULL. */
public class FlowCursor extends CursorWrapper {
    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    private boolean absent(int index) {
        return index == -1 || isNull(index);
    }

    public int getIntOrDefault(String column, int defaultValue) {
        int index = getColumnIndex(column);
        return absent(index) ? defaultValue : getInt(index);
    }

    public int getIntOrDefault(String column) {
        return getIntOrDefault(column, 0);
    }

    public long getLongOrDefault(int index, long defaultValue) {
        return absent(index) ? defaultValue : getLong(index);
    }

    public long getLongOrDefault(String column) {
        return getLongOrDefault(getColumnIndex(column), 0L);
    }

    public String getStringOrDefault(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? null : getString(index);
    }
}

/*
 * Keeps one shared manager that hands out writable handles to a named chat database. getInstance
 * records the name, openDatabase builds a fresh version-12 DataBaseHelper on the application
 * context and raises an open counter, and closeDatabase lowers that counter.
 */
package com.bramero.vwechat.ui.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 描述: 数据库操作管理类
 * </p>
 */
@NotProguard
public class DBManager {

    private static DBManager dBManager;
    private String databaseName;

    // 数据库版本号
    private int version = 12;

    private DBManager() {
    }

    public static DBManager getInstance(Context context, String databaseName) {
        if (dBManager == null) {
            dBManager = new DBManager();
        }
        // Each call overwrites the stored name, so later opens use whichever name was passed last;
        // the context argument is ignored.
        dBManager.databaseName = databaseName;
        return dBManager;
    }

    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Only a non-null cursor is closed here.
     */
    public void closeDatabase(SQLiteDatabase sdb, Cursor cursor) {
        mOpenCounter.decrementAndGet();
        if (cursor != null)
            cursor.close();
    }

    public DataBaseHelper getDatabaseHelper() {
        return new DataBaseHelper(VWeChatApplication.getApplication(), databaseName, null, version);
    }

    public SQLiteDatabase openDatabase() {

        mOpenCounter.incrementAndGet();
        return getDatabaseHelper().getWritableDatabase();
    }

}

package com.bramero.vwechat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.Constant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Like SQLiteOpenHelper, but the database file lives in the app's folder on external storage
 * (Constant.filePath() + "db/"), so chat history survives a reinstall. onCreate runs for a new
 * file, onUpgrade when the stored version differs from the helper's. The helpers of one file share
 * its open database: the app builds a helper for each use (DBManager) and closes none.
 */
public abstract class SDCardSQLiteOpenHelper {

    private static final Map<String, SQLiteDatabase> OPEN = new HashMap<>();

    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private SQLiteDatabase database;

    public SDCardSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.name = name;
        this.factory = factory;
        this.version = version;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = new File(Constant.filePath() + "db", name);
        synchronized (OPEN) {
            SQLiteDatabase open = OPEN.get(file.getPath());
            if (open == null || !open.isOpen()) {
                OPEN.put(file.getPath(), open = open(file));
            }
            return database = open;
        }
    }

    private SQLiteDatabase open(File file) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, factory);
        int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, current, version);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        onOpen(db);
        return db;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Called each time the database has been opened (after any create or upgrade). */
    public void onOpen(SQLiteDatabase db) {
    }
}

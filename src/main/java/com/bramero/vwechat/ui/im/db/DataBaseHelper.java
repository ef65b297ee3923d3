/*
 * Defines the chat schema for a database opened through SDCardSQLiteOpenHelper. On creation it
 * builds a conversation-list table and a message-detail table, each tied to a login through
 * loginNum, and then their indexes. Every statement goes through an instrumentation wrapper around
 * execSQL. Opening only defers to the parent helper.
 */
package com.bramero.vwechat.ui.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.db.SDCardSQLiteOpenHelper;

/**
 * <p>
 * 描述: 数据库helper
 * </p>
 */
@NotProguard
@NBSInstrumented
public class DataBaseHelper extends SDCardSQLiteOpenHelper {


    public DataBaseHelper(Context context, String databaseName,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
    }

    /**
     * Both tables are created before the two index statements at the end, because each index
     * refers to a table that must already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase sdb) {

        //聊天列表信息
        NBSSQLiteInstrumentation.execSQL(sdb,
                "create table charlist_info(" +
                        "listId VARCHAR," +
                        "senderId VARCHAR," +
                        "senderName VARCHAR," +
                        "lastSenderId VARCHAR," +
                        "lastSenderName VARCHAR," +
                        "lastContent TEXT," +
                        "lastTime VARCHAR," +
                        "isDel VARCHAR," +
                        "type VARCHAR," +
                        "loginNum VARCHAR," +
                        "reserve1 TEXT," +
                        "reserve2 TEXT," +
                        "reserve3 TEXT," +
                        "isType TEXT," +
                        "isRead TEXT," +
                        "bkField TEXT)");

        //聊天详情
        NBSSQLiteInstrumentation.execSQL(sdb,
                "create table charlist_detail_info(" +
                        "id integer PRIMARY KEY AUTOINCREMENT," +
                        "nameId VARCHAR," +
                        "name VARCHAR," +
                        "content TEXT," +
                        "showImage TEXT," +
                        "audioInfo TEXT," +
                        "chatTime VARCHAR," +
                        "tvInfoTime VARCHAR," +
                        "tvInfoDes TEXT," +
                        "isComeMsg VARCHAR," +
                        "state VARCHAR," +
                        "protrait integer," +
                        "listId VARCHAR," +
                        "loginNum VARCHAR," +
                        "reserve1 TEXT," +
                        "reserve2 VARCHAR," +
                        "reserve3 VARCHAR," +
                        "UUID VARCHAR)");
        // Allows at most one conversation row per (listId, loginNum) pair, so inserting the same
        // pair again for a login fails unless a conflict strategy is given; the same listId can
        // still appear under other logins.
        NBSSQLiteInstrumentation.execSQL(sdb, "CREATE UNIQUE INDEX unique_index ON charlist_info(listId,loginNum)");
        // Speeds up loading one login's messages by loginNum; unlike the unique index above, IF
        // NOT EXISTS lets this statement succeed when the index is already there.
        NBSSQLiteInstrumentation.execSQL(sdb, "CREATE INDEX IF NOT EXISTS id_index_info ON charlist_detail_info(loginNum)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
     }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}

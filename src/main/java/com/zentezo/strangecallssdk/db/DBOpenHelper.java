/*
 * Opens the SDK's SQLite database at schema version 2 and builds its two tables from SQL supplied
 * by the table classes. A fresh install runs onCreate and gets both tables, while an existing
 * database walks each version step in onUpgrade. The static lock is the monitor the DAOs
 * synchronize on around database access. Every statement goes through NBSSQLiteInstrumentation,
 * because the instanceof test holds for any non-null db.
 */
package com.zentezo.strangecallssdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentezo.strangecallssdk.db.table.CacheMarkNumberTable;
import com.zentezo.strangecallssdk.db.table.MarkNumberTable;
import com.zentezo.strangecallssdk.utils.StrangeLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库帮助类
 *
 */
@NBSInstrumented
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String tag = DBOpenHelper.class.getSimpleName();
	
	/** 数据库锁 */
	public static final Object lock = new Object();
	/** 数据库名称 */
	private static String databaseName = "mystrangCalls.db";
	
	public DBOpenHelper(Context context) {		
		// Raising this version number makes existing databases run onUpgrade.
		super(context, databaseName, null, 2);		
	}

	/**
	 * 创建相关表
	 * 
	 * @param db
	 */
	private static void createTables(SQLiteDatabase db) {
		String sql = MarkNumberTable.createTableSql();
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sql);
		}
		sql = CacheMarkNumberTable.createTableSql();
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sql);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
		StrangeLog.debug( tag, "create database");
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		StrangeLog.debug( tag, "update database");
		// Steps once for each version after oldVersion: going from 1 to 2, oldVersion becomes 2
		// and the cache table is created, then 3 ends the loop.
		while (++oldVersion <= newVersion) {
			if (oldVersion == 2) {
				StrangeLog.info( tag, "update database 2");
				String sql = CacheMarkNumberTable.createTableSql();
				if (!(db instanceof SQLiteDatabase)) {
					db.execSQL(sql);
				} else {
					NBSSQLiteInstrumentation.execSQL(db, sql);
				}
			}
		}
	}
}

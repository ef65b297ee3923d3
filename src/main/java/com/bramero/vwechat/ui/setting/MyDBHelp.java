/*
 * Creates and upgrades the SQLite file "im_need.db", schema version 10, which holds the single
 * reminder-settings table news_in_remind. onCreate runs the table DDL and then versionUpdate7, and
 * onUpgrade runs versionUpdate7 only when the upgrade crosses version 7. Every statement goes
 * through the NBSSQLiteInstrumentation wrapper when db is a SQLiteDatabase.
 */
package com.bramero.vwechat.ui.setting;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bramero.vwechat.NotProguard;

/**
 * 用户数据库类
 * */
@NotProguard// 启用混淆，但不混淆此类
@NBSInstrumented
public class MyDBHelp  extends SQLiteOpenHelper  {
	 /*
	  * 提醒表
	  *  */
	 public final static String TB_NEWS_IN_REMIND = "news_in_remind";//提醒
	 public final static String REMIND_NEWS_NOTICE = "news_notice";//信息来时是否有铃声提醒
	 public final static String REMIND_NOTROUBLE = "no_trouble";//免打扰
	 public final static String REMIND_RING = "ring";//铃声
	 public final static String REMIND_SOUND = "sound";//免开启声音
	 public final static String REMIND_VIBRATE = "vibrate";//振动
	 private final static String CREATE_TABLE_NEWS_IN_REMIND = "CREATE TABLE "
			+ TB_NEWS_IN_REMIND
			+ "("
			+ REMIND_NEWS_NOTICE + " integer(2)," 
			+ REMIND_NOTROUBLE + " text," 
			+ REMIND_RING + " text,"
			+ REMIND_SOUND + " integer(2),"
			+ REMIND_VIBRATE+ " integer(2)"
			+ ")";
	
	public MyDBHelp(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public MyDBHelp(Context context) {
		super(context, "im_need.db", null, 10);
	}
	/**
	 * The loop runs for i = 1 to 8 and adds columns data1 to data8. For example, i = 1 gives
	 * "ALTER TABLE news_in_remind add column  data1 TEXT".
	 */
	private void addExtraColumn(SQLiteDatabase db, String tableName) {
		for (int i = 1; i < 9; i++) {//预留8个字段
			String sql = "ALTER TABLE " + tableName + " add column  data" + i + " TEXT";
			if (db instanceof SQLiteDatabase) {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			} else {
				db.execSQL(sql);
			}
		}
	}

	/**
	 * Creates the reminder table and then appends the spare columns. An SQLException is printed
	 * and not rethrown, so the open still succeeds, and any columns not yet added stay missing.
	 */
	private void versionUpdate7(SQLiteDatabase db) {
		String[] ATable = new String[] { TB_NEWS_IN_REMIND };
		try {
			for (String TableName : ATable) {
				String sql = CREATE_TABLE_NEWS_IN_REMIND;

				if (db instanceof SQLiteDatabase) {
					NBSSQLiteInstrumentation.execSQL(db, sql);
				} else {
					db.execSQL(sql);
				}
				addExtraColumn(db, TableName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] ATable = new String[] { TB_NEWS_IN_REMIND};
		for (String table : ATable) {
			String sql = CREATE_TABLE_NEWS_IN_REMIND;
			if (db instanceof SQLiteDatabase) {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			} else {
				db.execSQL(sql);
			}
		}
		versionUpdate7(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: going from 5 to 10 runs the migration, while going from 8 to 10 does nothing.
		if (newVersion >= 7 && oldVersion < 7) {
			versionUpdate7(db);
		}
	}


	/**
	 * Overriding with an empty body replaces SQLiteOpenHelper's default, which throws on a
	 * downgrade. A lower version number is therefore accepted and the schema is left as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}

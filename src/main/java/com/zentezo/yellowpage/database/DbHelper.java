/*
 * Defines the schema of aspire_yp.db at version 3 and hands out the one SQLiteOpenHelper from
 * which CatalogDao and CityDao take their connections. onCreate builds five tables, each with an
 * auto-increment _id and two spare text columns, extra_one and extra_two. onUpgrade drops the
 * catalog, number and service tables and reruns onCreate, whose IF NOT EXISTS clauses leave the
 * province and city tables and their rows untouched.
 */
package com.zentezo.yellowpage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库操作helper 类
 *
 */
@NBSInstrumented
public final class DbHelper extends SQLiteOpenHelper {

	/**
	 * Built on the first getInstance call and kept for the process; the Context from that first
	 * call is the one it holds.
	 */
	private static DbHelper instance = null;

	private DbHelper(Context context) {
		// Version 3: opening a new file triggers onCreate, and opening a file stored with a lower
		// version triggers onUpgrade on the first getWritableDatabase call.
		super(context, "aspire_yp.db", null,
				3);
	}

	/**
	 * synchronized, so concurrent first calls still create only one helper.
	 */
	public synchronized static DbHelper getInstance(Context context) {
		if (null == instance) {
			instance = new DbHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table gets its own buffer and its own execSQL call, because Android's execSQL runs
		// a single statement.
		StringBuffer sb = null;
		// 省份数据表
		sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS [provinceTable] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[province_id] TEXT,")
				.append("[province_name] TEXT,")
				.append("[province_isMunicipality] INTEGER,")
				.append("[extra_one] TEXT,")
				.append("[extra_two] TEXT)");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sb.toString());
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sb.toString());
		}

		// 城市表
		sb = new StringBuffer();
		// This column order is what CityDao's positional INSERT depends on.
		sb.append("CREATE TABLE IF NOT EXISTS [cityTable] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[city_id] TEXT,")
				.append("[city_name] TEXT,")
				.append("[city_regionCode] TEXT,")
				.append("[province_id] INTEGER,")
				.append("[extra_one] TEXT,")
				.append("[extra_two] TEXT)");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sb.toString());
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sb.toString());
		}

		// 类目表存取
		sb = new StringBuffer();
		// This column order is what CatalogDao.replaceAll's positional INSERT depends on.
		sb.append("CREATE TABLE IF NOT EXISTS [catalogTable] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[catalog_id] TEXT,")
				.append("[catalog_name] TEXT,")
				.append("[catalog_pid] TEXT,")
				.append("[catalog_logo] TEXT,")
				.append("[catalog_sort] INTEGER,")
				.append("[catalog_remark] TEXT,")
				.append("[extra_one] TEXT,")
				.append("[extra_two] TEXT)");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sb.toString());
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sb.toString());
		}

		// 服务表存储
		sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS [serviceTable] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[service_id] TEXT,")
				.append("[service_name] TEXT,")
				.append("[service_subname] TEXT,")
				.append("[service_logo] TEXT,")
				.append("[service_desc] TEXT,")
				.append("[service_type] TEXT,")
				.append("[service_path] TEXT,")
				.append("[service_data] TEXT,")
				.append("[service_showtype] TEXT,")
				.append("[service_catalogid] TEXT,")
				.append("[service_catalogid2] TEXT,")
				.append("[service_catalogid3] TEXT,")
				.append("[service_sort] INTEGER,")
				.append("[extra_one] TEXT,")
				.append("[extra_two] TEXT)");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sb.toString());
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sb.toString());
		}

		// 号码存储
		sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS [numberTable] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[num_pageid] TEXT,")
				.append("[num_catalogid] TEXT,")
				.append("[num_catalogid2] TEXT,")
				.append("[num_name] TEXT,")
				.append("[num_phone] TEXT,")
				.append("[num_desc] TEXT,")
				.append("[num_sourse] TEXT,")
				.append("[num_type] TEXT,")
				.append("[num_ranking] TEXT,")
				.append("[num_tag] TEXT,")
				.append("[num_logo] TEXT,")
				.append("[num_banner] TEXT,")
				.append("[num_address] TEXT,")
				.append("[num_website] TEXT,")
				.append("[num_weibo] TEXT,")
				.append("[num_linktype] TEXT,")
				.append("[num_linkpath] TEXT,")
				.append("[num_linkdata] TEXT,")
				.append("[extra_one] TEXT,")
				.append("[extra_two] TEXT)");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sb.toString());
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sb.toString());
		}

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 类目
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL("DROP TABLE IF EXISTS catalogTable");
		} else {
			NBSSQLiteInstrumentation.execSQL(db,
					"DROP TABLE IF EXISTS catalogTable");
		}
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL("DROP TABLE IF EXISTS numberTable");
		} else {
			NBSSQLiteInstrumentation.execSQL(db,
					"DROP TABLE IF EXISTS numberTable");
		}
		
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL("DROP TABLE IF EXISTS serviceTable");
		} else {
			NBSSQLiteInstrumentation.execSQL(db,
					"DROP TABLE IF EXISTS serviceTable");
		}

		// Recreates the three dropped tables; IF NOT EXISTS skips provinceTable and cityTable,
		// which still exist.
		onCreate(db);
	}

}

/*
 * Supplies the create statement for the local mark table.
 */
package com.zentezo.strangecallssdk.db.table;

/** 本地标记号码表 markNumber */
public class MarkNumberTable {
	/** 建表语句 */
	public static String createTableSql() {
		// Rows get their own _id, so one number may have several rows; delete_status starts at 0.
		return "CREATE TABLE IF NOT EXISTS markNumber (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " number TEXT, tag TEXT, mark_time TEXT, status TEXT, delete_status INTEGER DEFAULT 0)";
	}
}

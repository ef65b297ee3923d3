/*
 * Supplies the create statement for the lookup cache table.
 */
package com.zentezo.strangecallssdk.db.table;

/** 查询结果缓存表 cacheMarkNumber，每个号码一行（replace 覆盖旧行） */
public class CacheMarkNumberTable {
	/** 建表语句 */
	public static String createTableSql() {
		// IF NOT EXISTS makes running this again harmless.
		return "CREATE TABLE IF NOT EXISTS cacheMarkNumber (number TEXT PRIMARY KEY, tag TEXT,"
				+ " count INTEGER, source TEXT, logo TEXT)";
	}
}

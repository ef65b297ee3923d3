/*
 * Writes MarkNumber entries into the cacheMarkNumber table. saveMarkNumber holds the shared
 * DBOpenHelper lock, opens a writable connection, maps the bean to column values and writes it in
 * a transaction through NBSSQLiteInstrumentation.replace. It then closes the connection, so each
 * save opens and closes its own database handle.
 */
package com.zentezo.strangecallssdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.DBOpenHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 缓存的号码标记数据访问类
 * 
 */
@NBSInstrumented
public class CacheMarkNumberDao {

	/** 数据库工具类 */
	private DBOpenHelper dbHelper;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public CacheMarkNumberDao(Context context) {
		this.dbHelper = new DBOpenHelper(context);
	}

	/**
	 * 将实体转换成ContentValues
	 * 
	 * @param bean
	 *            号码标记实体
	 * @return
	 */
	private ContentValues toContentValues(MarkNumber bean) {
		// Maps bean fields to cache columns; count is boxed as an Integer and the other fields go
		// in unchanged.
		ContentValues values = new ContentValues();
		// 号码
		values.put("number", bean.phoneNumber);
		// 名称
		values.put("tag", bean.markType);
		// 标记次数
		values.put("count", Integer.valueOf(bean.count));
		// 来源
		values.put("source", bean.poi);
		// 图标
		values.put("logo", bean.logo);

		return values;
	}

	/**
	 * 使用同步锁，并获得数据库的连接。
	 * 
	 * @param writable
	 *            true为可写，false为只读
	 */
	public SQLiteDatabase getDatabase(boolean writable) {
		// The lock is a reentrant Java monitor, so saveMarkNumber can call this while it already
		// holds the lock.
		synchronized (DBOpenHelper.lock) {
			SQLiteDatabase db;
			if (writable) {
				db = dbHelper.getWritableDatabase();
			} else {
				db = dbHelper.getReadableDatabase();
			}
			return db;
		}
	}


	/**
	 * 保存标记号码
	 * 
	 * @param bean
	 *            号码标记实体
	 * @return true标记成功， false标记失败
	 */
	public boolean saveMarkNumber(MarkNumber bean) {
		// This turns false when the write fails or an exception is thrown inside the transaction.
		boolean result = true;
		synchronized (DBOpenHelper.lock) {
			SQLiteDatabase db = getDatabase(true);
			if (db == null) {
				return false;
			}
			try {
				// 开启事物操作
				db.beginTransaction();
				ContentValues values = toContentValues(bean);
				long rowId;
				if (!(db instanceof SQLiteDatabase)) {
					// replace inserts the row, or swaps out the existing row when the new one
					// conflicts with a uniqueness constraint; it returns -1 on failure instead of
					// throwing.
					rowId = db.replace("cacheMarkNumber", null, values);
				} else {
					rowId = NBSSQLiteInstrumentation.replace(
							db, "cacheMarkNumber",
							null, values);
				}
				// Without setTransactionSuccessful, endTransaction below rolls the write back, so
				// a -1 leaves the table unchanged and the method returns false.
				if (rowId == -1) {
					result = false;
				} else {
					// 标志事物已完成
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				// 提交事物。如果事物已经标记成功则提交更改.否则回滚更改
				db.endTransaction();
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}

}

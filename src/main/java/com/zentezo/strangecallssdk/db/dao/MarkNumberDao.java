/*
 * Reads and writes rows of the markNumber table. Each public method holds the static DBOpenHelper
 * lock for its whole run, opens a connection through getDatabase, sends SQL via
 * NBSSQLiteInstrumentation and closes the connection in finally. Calls from different threads, and
 * from CacheMarkNumberDao, therefore run one at a time. Inserts mark rows as not deleted, status
 * queries skip deleted rows, and updateStatus changes the status of every row with a given number.
 */
package com.zentezo.strangecallssdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.DBOpenHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 号码被标记数据访问类
 * 
 */
@NBSInstrumented
public class MarkNumberDao {

	/** 数据库工具类 */
	private DBOpenHelper dbHelper;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public MarkNumberDao(Context context) {
		// Each DAO builds its own helper, but all of them share the static lock.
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
		// The bean's source goes into the status column, and delete_status starts at 0, which
		// queryMarkNumbersByStatus later requires.
		ContentValues values = new ContentValues();
		// 号码
		values.put("number", bean.phoneNumber);
		// 名称
		values.put("tag", bean.markType);
		// 标记时间
		values.put("mark_time", bean.markTime);
		// 状态
		values.put("status", bean.source);
		// 是否删除
		values.put("delete_status", Integer.valueOf(0));

		return values;
	}

	/**
	 * 使用同步锁，并获得数据库的连接。
	 * 
	 * @param writable
	 *            未使用，总是返回可写的连接
	 */
	public SQLiteDatabase getDatabase(boolean writable) {
		synchronized (DBOpenHelper.lock) {
			SQLiteDatabase db;
			// Callers passing false, such as both query methods, still get the writable
			// connection.
			db = dbHelper.getWritableDatabase();
			return db;
		}
	}

	/**
	 * 插入标记号码
	 * 
	 * @param bean
	 *            号码标记实体
	 * @return true标记成功， false标记失败
	 */
	public boolean insertMarkNumber(MarkNumber bean) {
		// This turns false when the insert fails or an exception is thrown during the insert.
		boolean result = true;
		synchronized (DBOpenHelper.lock) {
			SQLiteDatabase db = getDatabase(true);
			// 开启事物操作
			db.beginTransaction();
			try {
				ContentValues values = toContentValues(bean);
				long rowId;
				if (!(db instanceof SQLiteDatabase)) {
					// This is a plain insert, unlike the cache DAO's replace. If the table rejects
					// the row, for example under a uniqueness constraint, insert returns -1, the
					// transaction is rolled back and false is returned.
					rowId = db.insert("markNumber", null, values);
				} else {
					rowId = NBSSQLiteInstrumentation.insert(
							db, "markNumber",
							null, values);
				}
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
				db.close();
			}
		}
		return result;
	}

	/**
	 * 根据状态查询符合条件的标记号码
	 * 
	 * @param status
	 *            标记号码状态
	 * @return
	 */
	public List<MarkNumber> queryMarkNumbersByStatus(String status) {
		synchronized (DBOpenHelper.lock) {
			List<MarkNumber> list = new ArrayList<MarkNumber>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase(false);
				String sql = "select tag,number from markNumber where status = ? and delete_status = ?";
				// The bound value "0" matches the 0 written on insert, so rows with any other
				// delete_status are left out.
				String[] array = new String[] { status, "0" };
				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.rawQuery(sql, array);
				} else {
					cursor = NBSSQLiteInstrumentation.rawQuery(
							db, sql, array);
				}
				MarkNumber bean = null;
				// Only tag and number are read back, so the other bean fields keep their defaults.
				// If an exception is thrown, the rows gathered so far are returned, which may be
				// an empty list.
				while (cursor.moveToNext()) {
					bean = new MarkNumber();
					bean.markType = cursor.getString(0);
					bean.phoneNumber = cursor.getString(1);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return list;
		}
	}

	/**
	 * 根基电话号码查询标记号码记录
	 * 
	 * @param number
	 *            电话号码
	 * @return 没有记录或出错时返回null
	 */
	public MarkNumber queryMarkNumber(String number) {
		synchronized (DBOpenHelper.lock) {
			MarkNumber bean = new MarkNumber();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase(false);
				String sql = "select tag,mark_time from markNumber where number = ?";
				String[] array = new String[] { number };
				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.rawQuery(sql, array);
				} else {
					cursor = NBSSQLiteInstrumentation.rawQuery(
							db, sql, array);
				}
				// Only the first matching row is used; if the number has several rows, the query
				// does not fix which one comes first.
				if (cursor.moveToNext()) {
					bean.markType = cursor.getString(0);
					bean.markTime = cursor.getString(1);
					bean.type = MarkNumber.TYPE_MARKED;
				}else{
					// Returning from inside try still runs finally, so the cursor and connection
					// are closed.
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return bean;
		}
	}

	/**
	 * 更新标记号码的状态
	 * 
	 * @param number
	 *            标记号码
	 * @param status
	 *            号码状态
	 */
	public void updateStatus(String number, String status) {
		synchronized (DBOpenHelper.lock) {
			SQLiteDatabase db = getDatabase(true);
			try {
				// 开启事物操作
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("status", status);
				String whereClause = "number = ?";
				// Changes every row with this number. When no row matches, nothing is touched but
				// the transaction still commits, and the caller gets no count back.
				if (!(db instanceof SQLiteDatabase)) {
					db.update("markNumber", values, whereClause,
							new String[] { number });
				} else {
					NBSSQLiteInstrumentation.update(db,
							"markNumber", values, whereClause,
							new String[] { number });
				}
				// 标志事物已完成
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 提交事物。如果事物已经标记成功则提交更改.否则回滚更改
				db.endTransaction();
				db.close();
			}
		}
	}

	
}

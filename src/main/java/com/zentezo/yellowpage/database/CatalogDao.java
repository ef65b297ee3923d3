/*
 * Reads and rewrites rows of catalogTable over one writable connection that the single shared
 * instance takes from the DbHelper singleton when it is built. Each method wraps its work in a
 * transaction on that connection. The three readers turn cursor rows into CatalogEntity objects
 * ordered by catalog_sort, while replaceAll wipes the table and inserts a whole new list.
 * Exceptions are printed and swallowed, so a failed read gives null or a possibly partial list,
 * and a failed replaceAll rolls back and leaves the old rows in place.
 */
package com.zentezo.yellowpage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.yellowpage.entity.CatalogEntity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;

/**
 * 类目表相关操作类
 */
@NBSInstrumented
public final class CatalogDao {

	/**
	 * Created on the first getInstance call and reused after that, so the Context passed to any
	 * later call is ignored.
	 */
	private static CatalogDao instance = null;

	private Context context;
	private SQLiteDatabase db;
	private DbHelper helper;

	private CatalogDao(Context context) {
		this.context = context;
		// 打开数据库连接
		helper = DbHelper.getInstance(CatalogDao.this.context);
		// The connection is opened once here and kept for the life of the instance; none of the
		// methods below close it.
		db = helper.getWritableDatabase();
	}

	public static CatalogDao getInstance(Context context) {
		if (null == instance) {
			instance = new CatalogDao(context);
		}
		return instance;
	}

	/**
	 * Returns the catalog whose catalog_id equals id, or null when no row matches or the query
	 * throws; if several rows share the id, each pass of the loop replaces entity, so the last row
	 * in catalog_sort order wins.
	 */
	public final CatalogEntity findById(String id) {
		CatalogEntity entity = null;
		Cursor cursor = null;
		db.beginTransaction();
		try {
			String[] columns = new String[] {
					"_id", "catalog_name",
					"catalog_id", "catalog_pid",
					"catalog_logo", "catalog_sort",
					"catalog_remark" };
			String[] selectionArgs = new String[] { id };
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("catalogTable", columns, "catalog_id=?",
						selectionArgs, null, null, "catalog_sort");
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "catalogTable",
						columns, "catalog_id=?", selectionArgs, null, null,
						"catalog_sort");
			}
			// Only name, logo, pid and remark are copied; _id and catalog_sort are fetched but
			// serve only for ordering.
			while (cursor.moveToNext()) {
				String cName = cursor.getString(cursor
						.getColumnIndex("catalog_name"));
				String cLogo = cursor.getString(cursor
						.getColumnIndex("catalog_logo"));
				String cPid = cursor.getString(cursor
						.getColumnIndex("catalog_pid"));
				String cRemark = cursor.getString(cursor
						.getColumnIndex("catalog_remark"));
				
				entity = new CatalogEntity();
				// Takes the id from the argument, which equals the stored catalog_id for any row
				// the selection matched.
				entity.setCatalogId(id);
				entity.setName(cName);
				entity.setLogo(cLogo);
				entity.setPId(cPid);
				entity.setRemark(cRemark);
			}
			// Reached only after the whole cursor has been read; endTransaction in the finally
			// block commits when this ran and rolls back when an exception skipped it.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is still null here if the query itself threw.
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
		return entity;
	}

	/**
	 * 读取所有数据
	 */
	public final ArrayList<CatalogEntity> loadAll() {
		// An empty table gives an empty list; if an exception stops the loop, the rows already
		// added are still returned.
		ArrayList<CatalogEntity> items = new ArrayList<CatalogEntity>();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String[] columns = new String[] {
					"_id", "catalog_name",
					"catalog_id", "catalog_pid",
					"catalog_logo", "catalog_sort",
					"catalog_remark" };
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("catalogTable", columns, null, null, null,
						null, "catalog_sort");
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "catalogTable",
						columns, null, null, null, null, "catalog_sort");
			}
			while (cursor.moveToNext()) {
				String cid = cursor.getString(cursor
						.getColumnIndex("catalog_id"));
				String cname = cursor.getString(cursor
						.getColumnIndex("catalog_name"));
				String clogo = cursor.getString(cursor
						.getColumnIndex("catalog_logo"));
				String cpid = cursor.getString(cursor
						.getColumnIndex("catalog_pid"));
				String cremark = cursor.getString(cursor
						.getColumnIndex("catalog_remark"));

				CatalogEntity bean = new CatalogEntity();
				bean.setCatalogId(cid);
				bean.setName(cname);
				bean.setLogo(clogo);
				
				bean.setPId(cpid);
				bean.setRemark(cremark);
				items.add(bean);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}

		return items;
	}

	/**
	 * 清空类目表后保存所有数据
	 * 
	 * @param items
	 */
	public final void replaceAll(ArrayList<CatalogEntity> items) {
		// The delete and all inserts share one transaction, so a failing insert also undoes the
		// delete and the old rows survive; a null list throws inside the try and is rolled back
		// the same way.
		db.beginTransaction();
		try {
			if (!(db instanceof SQLiteDatabase)) {
				db.delete("catalogTable", null, null);
			} else {
				NBSSQLiteInstrumentation.delete(db, "catalogTable", null, null);
			}
			// An empty list commits an empty table.
			for (CatalogEntity entity : items) {
				// Order must match the columns after _id in DbHelper's CREATE TABLE: catalog_id,
				// catalog_name, catalog_pid, catalog_logo, catalog_sort, catalog_remark. The
				// leading null lets AUTOINCREMENT assign _id, and the two trailing nulls fill
				// extra_one and extra_two.
				Object[] args = new Object[] { entity.getCatalogId(),
						entity.getName(),
						entity.getPId(), entity.getLogo(),
						entity.getSort(), entity.getRemark() };
				if (!(db instanceof SQLiteDatabase)) {
					db.execSQL(
							"INSERT INTO catalogTable VALUES(null,?,?,?,?,?,?,null,null)",
							args);
				} else {
					NBSSQLiteInstrumentation.execSQL(db,
							"INSERT INTO catalogTable VALUES(null,?,?,?,?,?,?,null,null)",
							args);
				}

			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 根据父类目ID获取当前所有子类目
	 * 
	 * @param pId
	 */
	public final ArrayList<CatalogEntity> findByParentId(String pId) {
		// Returns the direct children of pId in catalog_sort order, or an empty list when none
		// exist or the query fails.
		ArrayList<CatalogEntity> catalogItems = new ArrayList<CatalogEntity>();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String[] columns = new String[] {
					"_id", "catalog_name",
					"catalog_id", "catalog_pid",
					"catalog_logo", "catalog_sort",
					"catalog_remark" };
			String[] selectionArgs = new String[] { pId };
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("catalogTable", columns, "catalog_pid=?",
						selectionArgs, null, null, "catalog_sort");
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "catalogTable",
						columns, "catalog_pid=?", selectionArgs, null, null,
						"catalog_sort");
			}
			while (cursor.moveToNext()) {
				String cid = cursor.getString(cursor
						.getColumnIndex("catalog_id"));
				String cname = cursor.getString(cursor
						.getColumnIndex("catalog_name"));
				String clogo = cursor.getString(cursor
						.getColumnIndex("catalog_logo"));
				String cremark = cursor.getString(cursor
						.getColumnIndex("catalog_remark"));

				CatalogEntity bean = new CatalogEntity();
				bean.setCatalogId(cid);
				bean.setName(cname);
				bean.setLogo(clogo);
				// The parent id comes from the argument, since the selection guarantees every row
				// carries it.
				bean.setPId(pId);
				bean.setRemark(cremark);
				catalogItems.add(bean);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
		return catalogItems;
	}

}

/*
 * Reads and replaces rows of serviceTable in the shared SQLite database held by DbHelper, mapping
 * them to and from ServiceEntity objects. One instance, made on the first getInstance call, opens
 * a writable database and reuses it for every method. saveServices wipes and refills the table
 * inside one transaction; the three list queries filter on one column and build a fresh entity per
 * row, while getServiceById returns only the first match. Each database call branches between the
 * plain SQLiteDatabase method and the NetworkBench NBSSQLiteInstrumentation wrapper with the same
 * arguments.
 */
package com.zentezo.yellowpage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;

/**
 * Service数据库操作类
 * 
 * 类型：业务操作类
 */
@NBSInstrumented
public final class ServiceDao {
	/**
	 * Shared instance; created once and then returned to every caller, so the Context passed on
	 * the first call is the one kept.
	 */
	private static ServiceDao dao = null;

	private Context context = null;
	private DbHelper helper = null;
	/**
	 * Writable handle opened in the constructor and used by all methods, including the read-only
	 * queries.
	 */
	private SQLiteDatabase database = null;

	/**
	 * Gets the DbHelper singleton and opens the writable database at construction, so the first
	 * getInstance call does disk work.
	 */
	private ServiceDao(Context context) {
		this.context = context;
		helper = DbHelper.getInstance(this.context);
		database = helper.getWritableDatabase();
	}

	public static ServiceDao getInstance(Context context) {
		if (dao == null) {
			dao = new ServiceDao(context);
		}

		return dao;
	}

	/**
	 * 保存Service信息（先清空serviceTable）
	 * 
	 * @param services
	 */
	public final void saveServices(ArrayList<ServiceEntity> services) {
		// Delete and inserts share one transaction: if any insert throws, endTransaction runs
		// without setTransactionSuccessful and the deleted rows come back.
		database.beginTransaction();
		try {
			// Database calls go through the NetworkBench instrumentation when applicable
			SQLiteDatabase db = database;
			// Branches between a direct call and the instrumented wrapper; both branches delete
			// every row, as the whereClause is null.
			if (!(db instanceof SQLiteDatabase)) {
				db.delete("serviceTable", null, null);
			} else {
				NBSSQLiteInstrumentation.delete(db, "serviceTable", null, null);
			}
			// A null list or a service whose getCatalogIds() is empty throws here or below, which
			// the catch turns into a rollback.
			for (ServiceEntity service : services) {
				SQLiteDatabase insertDb = database;
				// The INSERT has no column list, so these 11 values fill positions by the table's
				// column order: the first null goes to the first column, the ten values from
				// getId() to getCatalogIds()[0] fill columns 2 to 11, nulls fill 12 and 13,
				// getSort() goes to column 14, and nulls fill 15 and 16. Only the first catalog id
				// is stored.
				Object[] values = new Object[] { service.getId(), service.getName(),
						service.getSubName(), service.getLogo(),
						service.getDesc(), service.getType(),
						service.getPath(), service.getData(),
						service.getShowType(),
						service.getCatalogIds()[0], service.getSort() };
				if (!(insertDb instanceof SQLiteDatabase)) {
					insertDb.execSQL("INSERT INTO serviceTable VALUES(null,?,?,?,?,?,?,?,?,?,?,null,null,?,null,null)",
							values);
					continue;
				}
				NBSSQLiteInstrumentation.execSQL(insertDb,
						"INSERT INTO serviceTable VALUES(null,?,?,?,?,?,?,?,?,?,?,null,null,?,null,null)", values);
			}
			// Reached only when every insert succeeded; without it endTransaction discards both
			// the delete and the inserts.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 根据ID获取ServiceEntity
	 * 
	 * @param id
	 * @return 找到的ServiceEntity，没有或出错时为null
	 */
	public final ServiceEntity getServiceById(String id) {
		// Returns the first row whose service_id equals id, or null when there is no such row or a
		// query error occurs.
		Cursor cursor = null;
		ServiceEntity service = new ServiceEntity();
		try {
			SQLiteDatabase db = database;
			String[] columns = new String[] { "_id", "service_id",
					"service_name", "service_subname", "service_logo",
					"service_desc", "service_type", "service_path",
					"service_showtype", "service_data", "service_catalogid" };
			String[] selectionArgs = new String[] { id };
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("serviceTable", columns, "service_id=?",
						selectionArgs, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "serviceTable",
						columns, "service_id=?", selectionArgs, null, null, null);
			}

			// The loop body returns on its first pass, so at most one row is read even when
			// several share the id; the finally block still closes the cursor.
			while (cursor.moveToNext()) {
				String catalogId = cursor.getString(cursor
						.getColumnIndex("service_catalogid"));
				String name = cursor.getString(cursor
						.getColumnIndex("service_name"));
				String logo = cursor.getString(cursor
						.getColumnIndex("service_logo"));
				String desc = cursor.getString(cursor
						.getColumnIndex("service_desc"));
				String type = cursor.getString(cursor
						.getColumnIndex("service_type"));
				String path = cursor.getString(cursor
						.getColumnIndex("service_path"));
				String data = cursor.getString(cursor
						.getColumnIndex("service_data"));
				String showType = cursor.getString(cursor
						.getColumnIndex("service_showtype"));

				// The entity built here gets no id or subName, though both columns are queried.
				service = new ServiceEntity();
				service.setName(name);
				service.setLogo(logo);
				service.setCatalogIds(new String[] { catalogId });
				service.setShowType(showType);
				service.setData(data);
				service.setDesc(desc);
				service.setPath(path);
				service.setType(type);
				return service;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when the cursor is empty or an exception was caught.
		return null;
	}

	/**
	 * 根据栏目ID获取所有ServiceEntity
	 * 
	 * @param catalogId
	 * @return 按_id排序的ServiceEntity列表
	 */
	public final ArrayList<ServiceEntity> getServicesByCatalogId(
			String catalogId) {
		// Stays empty if the query fails, so callers receive an empty list rather than null on
		// error.
		ArrayList<ServiceEntity> services = new ArrayList<ServiceEntity>();

		Cursor cursor = null;
		// A transaction wraps this read; endTransaction in finally must pair with it on every
		// path, including exceptions.
		database.beginTransaction();
		try {
			SQLiteDatabase db = database;
			String[] columns = new String[] { "_id", "service_id",
					"service_name", "service_subname", "service_logo",
					"service_desc", "service_type", "service_path",
					"service_showtype", "service_data", "service_catalogid" };
			String[] selectionArgs = new String[] { catalogId };
			if (!(db instanceof SQLiteDatabase)) {
				// Rows come back ordered by _id ascending, so the list keeps the insertion order
				// used by saveServices.
				cursor = db.query("serviceTable", columns,
						"service_catalogid=?", selectionArgs, null, null, "_id");
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "serviceTable",
						columns, "service_catalogid=?", selectionArgs, null,
						null, "_id");
			}

			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor
						.getColumnIndex("service_id"));
				String name = cursor.getString(cursor
						.getColumnIndex("service_name"));
				String subName = cursor.getString(cursor
						.getColumnIndex("service_subname"));
				String logo = cursor.getString(cursor
						.getColumnIndex("service_logo"));
				String desc = cursor.getString(cursor
						.getColumnIndex("service_desc"));
				String type = cursor.getString(cursor
						.getColumnIndex("service_type"));
				String path = cursor.getString(cursor
						.getColumnIndex("service_path"));
				String data = cursor.getString(cursor
						.getColumnIndex("service_data"));
				String showType = cursor.getString(cursor
						.getColumnIndex("service_showtype"));

				ServiceEntity service = new ServiceEntity();
				service.setId(id);
				service.setName(name);
				service.setSubName(subName);
				service.setLogo(logo);
				// The catalog id is taken from the argument, which equals the row's
				// service_catalogid because of the selection.
				service.setCatalogIds(new String[] { catalogId });
				service.setShowType(showType);
				service.setData(data);
				service.setDesc(desc);
				service.setPath(path);
				service.setType(type);
				services.add(service);
			}
			this.database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cursor closes before endTransaction so the read is finished before the transaction
			// ends.
			if (cursor != null) {
				cursor.close();
			}
			this.database.endTransaction();
		}

		return services;
	}

	/**
	 * 根据ShowType获取所有ServiceEntity
	 * 
	 * @param showType
	 * @return 按service_sort排序的ServiceEntity列表
	 */
	public final ArrayList<ServiceEntity> getServicesByShowType(String showType) {
		ArrayList<ServiceEntity> services = new ArrayList<ServiceEntity>();

		Cursor cursor = null;
		// Same transaction pairing as in the other list queries: begin here, end in finally
		// whether or not the query succeeds.
		database.beginTransaction();
		try {
			SQLiteDatabase db = database;
			String[] columns = new String[] { "_id", "service_id",
					"service_name", "service_subname", "service_logo",
					"service_desc", "service_type", "service_path",
					"service_showtype", "service_data", "service_catalogid",
					"service_sort" };
			String[] selectionArgs = new String[] { showType };
			if (!(db instanceof SQLiteDatabase)) {
				// Orders by service_sort, the value saveServices writes into the 14th column;
				// service_sort is selected but never read into the entity.
				cursor = db.query("serviceTable", columns,
						"service_showtype=?", selectionArgs, null, null,
						"service_sort");
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "serviceTable",
						columns, "service_showtype=?", selectionArgs, null,
						null, "service_sort");
			}

			while (cursor.moveToNext()) {
				String catalogId = cursor.getString(cursor
						.getColumnIndex("service_catalogid"));
				String id = cursor.getString(cursor
						.getColumnIndex("service_id"));
				String name = cursor.getString(cursor
						.getColumnIndex("service_name"));
				String subName = cursor.getString(cursor
						.getColumnIndex("service_subname"));
				String logo = cursor.getString(cursor
						.getColumnIndex("service_logo"));
				String desc = cursor.getString(cursor
						.getColumnIndex("service_desc"));
				String type = cursor.getString(cursor
						.getColumnIndex("service_type"));
				String path = cursor.getString(cursor
						.getColumnIndex("service_path"));
				String data = cursor.getString(cursor
						.getColumnIndex("service_data"));
				// Read from the row rather than the argument; with the equality filter both hold
				// the same text.
				String sShowType = cursor.getString(cursor
						.getColumnIndex("service_showtype"));

				ServiceEntity service = new ServiceEntity();
				service.setId(id);
				service.setName(name);
				service.setSubName(subName);
				service.setLogo(logo);
				service.setCatalogIds(new String[] { catalogId });
				service.setShowType(sShowType);
				service.setData(data);
				service.setDesc(desc);
				service.setPath(path);
				service.setType(type);
				services.add(service);
			}
			this.database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.database.endTransaction();
		}

		return services;
	}

	/**
	 * 根据Type获取所有ServiceEntity
	 * 
	 * @param type
	 * @return 按service_sort排序的ServiceEntity列表
	 */
	public final ArrayList<ServiceEntity> getServicesByType(String type) {
		ArrayList<ServiceEntity> services = new ArrayList<ServiceEntity>();

		Cursor cursor = null;
		// Same begin/end pairing as the other reads; a failure partway through returns the rows
		// gathered up to that point.
		database.beginTransaction();
		try {
			SQLiteDatabase db = database;
			String[] columns = new String[] { "_id", "service_id",
					"service_name", "service_subname", "service_logo",
					"service_desc", "service_type", "service_path",
					"service_showtype", "service_data", "service_catalogid",
					"service_sort" };
			String[] selectionArgs = new String[] { type };
			if (!(db instanceof SQLiteDatabase)) {
				// Filters on service_type and orders by service_sort, so services of one type come
				// back in their stored sort order.
				cursor = db.query("serviceTable", columns, "service_type=?",
						selectionArgs, null, null, "service_sort");
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "serviceTable",
						columns, "service_type=?", selectionArgs, null, null,
						"service_sort");
			}

			while (cursor.moveToNext()) {
				String catalogId = cursor.getString(cursor
						.getColumnIndex("service_catalogid"));
				String id = cursor.getString(cursor
						.getColumnIndex("service_id"));
				String name = cursor.getString(cursor
						.getColumnIndex("service_name"));
				String subName = cursor.getString(cursor
						.getColumnIndex("service_subname"));
				String logo = cursor.getString(cursor
						.getColumnIndex("service_logo"));
				String desc = cursor.getString(cursor
						.getColumnIndex("service_desc"));
				String path = cursor.getString(cursor
						.getColumnIndex("service_path"));
				String data = cursor.getString(cursor
						.getColumnIndex("service_data"));
				String showType = cursor.getString(cursor
						.getColumnIndex("service_showtype"));

				ServiceEntity service = new ServiceEntity();
				service.setId(id);
				service.setName(name);
				service.setSubName(subName);
				service.setLogo(logo);
				service.setCatalogIds(new String[] { catalogId });
				service.setShowType(showType);
				service.setData(data);
				service.setDesc(desc);
				service.setPath(path);
				// Uses the argument instead of the service_type column, which is why the loop
				// never reads that column; the selection guarantees they match.
				service.setType(type);
				services.add(service);
			}
			this.database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.database.endTransaction();
		}

		// The list is empty when no rows match or when the query throws before any row is added.
		return services;
	}
}

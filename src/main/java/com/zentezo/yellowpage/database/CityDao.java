/*
 * Stores and queries city rows in cityTable through one writable connection that the single shared
 * instance takes from DbHelper. saveAll upserts a batch by city name inside one transaction,
 * asking the private hasCity check before it picks an UPDATE or an INSERT. The finders return a
 * city id for a partial name, a province id for a city id, and all cities of a province. saveAll,
 * findProvinceIdByCityId and findByProvinceId print and swallow exceptions, while hasCity and
 * findCityIdByName let them propagate.
 */
package com.zentezo.yellowpage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.CityEntity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;

/**
 * 城市表相关
 *
 */
@NBSInstrumented
public final class CityDao {

	/**
	 * Created by the first getInstance call; later Context arguments are ignored.
	 */
	private static CityDao instance = null;
	private Context context = null;
	private SQLiteDatabase db;
	private DbHelper helper;

	private CityDao(Context context) {
		this.context = context;
		helper = DbHelper.getInstance(this.context);
		db = helper.getWritableDatabase();
	}

	public static CityDao getInstance(Context context) {
		if (null == instance) {
			instance = new CityDao(context);
		}
		return instance;
	}

	/**
	 * 增加城市信息，已存在的城市则更新
	 */
	public final void saveAll(ArrayList<CityEntity> items) {
		// The loop walks a copy, so later changes to the caller's list do not affect the
		// iteration.
		ArrayList<CityEntity> copy = new ArrayList<CityEntity>(items);
		db.beginTransaction();
		try {
			for (CityEntity itemBean : copy) {
				// Matching is by exact city_name only. A matching row keeps its _id and name and
				// gets new province_id, city_id and city_regionCode, and every row with that name
				// is updated.
				if(hasCity(itemBean.getName())) {
					ContentValues values = new ContentValues();
					values.put("province_id", itemBean.getProvinceId());
					values.put("city_id", itemBean.getCityId());
					values.put("city_regionCode",
							itemBean.getRegionCode());
					String[] whereArgs = new String[] { itemBean.getName() };
					if (!(db instanceof SQLiteDatabase)) {
						db.update("cityTable", values, "city_name=?", whereArgs);
					} else {
						NBSSQLiteInstrumentation.update(db, "cityTable",
								values, "city_name=?", whereArgs);
					}
				} else {
					// Order follows the cityTable columns after _id: city_id, city_name,
					// city_regionCode, province_id; the nulls let _id auto-increment and fill
					// extra_one and extra_two.
					Object[] args = new Object[] { itemBean.getCityId(),
							itemBean.getName(), itemBean.getRegionCode(),
							itemBean.getProvinceId() };
					if (!(db instanceof SQLiteDatabase)) {
						db.execSQL(
								"INSERT INTO cityTable VALUES(null,?,?,?,?,null,null)",
								args);
					} else {
						NBSSQLiteInstrumentation.execSQL(db,
								"INSERT INTO cityTable VALUES(null,?,?,?,?,null,null)",
								args);
					}
				}
			}
			// The whole batch commits together; any exception in the loop rolls back every row of
			// it.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 根据城市名判断城市是否已存在
	 * 
	 * @param name
	 *            城市名
	 */
	private boolean hasCity(String name) {
		boolean isExist = false;
		String[] columns = new String[] { "_id" };
		String[] selectionArgs = new String[] { name };
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query("cityTable", columns, "city_name=?",
					selectionArgs, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db, "cityTable", columns,
					"city_name=?", selectionArgs, null, null, null);
		}
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor
					.getColumnIndex("_id"));
			// A row counts only when its _id reads as non-empty, which holds for any AUTOINCREMENT
			// id.
			if (!TextUtils.isEmpty(id)) {
				isExist = true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return isExist;
	}

	/**
	 * 根据城市名称模糊查找城市id
	 * 
	 * @param name
	 *            城市名
	 */
	public final String findCityIdByName(String name) {
		String cityId = null;
		String[] columns = new String[] { "_id", "city_id" };
		// Substring match: the name is wrapped in % on both sides, so "hai" matches any city name
		// containing "hai". Any % or _ inside name also acts as a wildcard.
		String selection = "city_name  like ?";
		String[] selectionArgs = new String[] { "%" + name + "%" };
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query("cityTable", columns, selection, selectionArgs,
					null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db, "cityTable", columns,
					selection, selectionArgs, null, null, null);
		}
		// With several matches there is no ORDER BY, so the query does not fix which row comes
		// first; null is returned when nothing matches.
		if (cursor.moveToFirst()) {
			cityId = cursor.getString(cursor
					.getColumnIndex("city_id"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return cityId;
	}

	/**
	 * 根据城市id查找省份ID
	 * 
	 * @param cId
	 */
	public final String findProvinceIdByCityId(String cId) {
		String provinceId = null;
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "_id", "province_id" };
			String[] selectionArgs = new String[] { cId };
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("cityTable", columns, "city_id=?",
						selectionArgs, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "cityTable",
						columns, "city_id=?", selectionArgs, null, null, null);
			}
			if (cursor.moveToFirst()) {
				provinceId = cursor.getString(cursor
						.getColumnIndex("province_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return provinceId;
	}

	/**
	 * 根据省份id取出所有城市
	 * 
	 * @param provinceId
	 */
	public final ArrayList<CityEntity> findByProvinceId(int provinceId) {
		ArrayList<CityEntity> cityItems = new ArrayList<CityEntity>();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String[] columns = new String[] {
					"_id", "city_name",
					"city_id", "city_regionCode" };
			// The int is bound as text; because province_id has INTEGER affinity, SQLite converts
			// "5" to 5 before comparing, so integer rows still match.
			String[] selectionArgs = new String[] { "" + provinceId };
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query("cityTable", columns, "province_id=?",
						selectionArgs, null, null, "city_id");
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, "cityTable",
						columns, "province_id=?", selectionArgs, null, null,
						"city_id");
			}
			while (cursor.moveToNext()) {
				String cityName = cursor.getString(cursor
						.getColumnIndex("city_name"));
				int CityId = cursor.getInt(cursor
						.getColumnIndex("city_id"));
				int code = cursor.getInt(cursor
						.getColumnIndex("city_regionCode"));

				CityEntity catalogInfo = new CityEntity();
				catalogInfo.setName(cityName);
				catalogInfo.setCityId(CityId);
				catalogInfo.setRegionCode(code);
				// The province id comes from the argument rather than from the row.
				catalogInfo.setProvinceId(provinceId);
				cityItems.add(catalogInfo);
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
		return cityItems;
	}

}

/*
 * Stores and looks up provinces in provinceTable through one shared writable SQLite handle from
 * DbHelper. saveProvinces replaces the whole table in a single transaction and uses provinceExists
 * to choose between an update and an insert for each entry. getProvinceId and
 * getProvincesByMunicipality read the table back, one by name pattern and one by the municipality
 * flag. Queries go through NBSSQLiteInstrumentation, and the public methods print and swallow
 * exceptions, giving null, an empty list or an unchanged table.
 */
package com.zentezo.yellowpage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;

@NBSInstrumented()
public final class ProvinceDao {

    private Context context;

    /**
     * Opened once in the constructor and reused by every method here.
     */
    private SQLiteDatabase database;
    private DbHelper dbHelper;
    /**
     * Lazily created single instance; the Context from the first getInstance call is the one kept.
     */
    private static ProvinceDao instance;

    private ProvinceDao(Context context) {
        this.context = context;
        dbHelper = DbHelper.getInstance(this.context);
        database = dbHelper.getWritableDatabase();
    }

    public static ProvinceDao getInstance(Context context) {

        if (instance == null) {
            instance = new ProvinceDao(context);
        }

        return instance;
    }

    /**
     * 该省份是否存在数据库中
     * 
     * @param name
     * @return
     */
    private boolean provinceExists(String name) {
        boolean exists = false;
        // Not wrapped in try, so a query failure propagates to the caller; inside saveProvinces it
        // is caught there and rolls the save back.
        Cursor cursor = NBSSQLiteInstrumentation.query(( SQLiteDatabase )database, "provinceTable", new String[]{"_id"},
                        //以 省份的名字 为查询条件
                        "province_name=?", new String[]{name}, null, null, null );

        while (cursor.moveToNext()) {

            // A row counts only if its _id reads back as a non-empty string; any such row sets the
            // flag, and later rows cannot reset it.
            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("_id")))) {
                exists = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;

    }

    /**
     * 根据省份名称模糊查询省份
     * 
     * @param name
     * @return
     */
    public String getProvinceId(String name) {

        String provinceId = null;

        Cursor cursor = null;

        try {

            // Substring match: "Beijing" becomes %Beijing% and would also hit a longer stored
            // name. With several hits, ordering by province_id plus moveToFirst picks the first in
            // that order.
            cursor = NBSSQLiteInstrumentation.query(( SQLiteDatabase )database, "provinceTable",

            // 要查询哪些列名 只能放每一列的名字
                            new String[]{"_id",
                                            "province_name",
                                            "province_id","province_isMunicipality" },

                            // 放置的是条件语句 需要进行占位 select * from tablename where _id=1 and name='aaa'
                            "province_name  like ?",

                            // ？的内容 需要放在字符串数组里面
                            new String[]{"%" + name + "%"}, null,// 进行分组 group by 用法一样
                            null,// 要过滤的分组 having 用法一样
                            "province_id"// 排序语句

            );

            // With no match, provinceId stays null; the id is returned as a string whatever type
            // the column stores.
            if (cursor.moveToFirst()) {
                // /将省份ID存到变量里面
                provinceId = cursor.getString(cursor.getColumnIndex("province_id"));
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
     * 根据是否是直辖市获取直辖市或者非直辖市省份
     * 
     * @param municipality
     * @return
     */
    public ArrayList<ProvinceEntity> getProvincesByMunicipality(int municipality) {

        ArrayList<ProvinceEntity> provinces = new ArrayList<ProvinceEntity>();

        // Read-only work in a transaction: success is marked only after the loop finishes, and
        // endTransaction in finally always runs.
        database.beginTransaction();
        Cursor cursor = null;
        try {
            // The int flag is bound as its decimal text, e.g. 1 becomes "1".
            cursor = NBSSQLiteInstrumentation.query(( SQLiteDatabase )database, "provinceTable",

            // 要查询哪些列名 只能放每一列的名字
                            new String[]{"_id", "province_name", "province_id", "province_isMunicipality"},

                            // 放置的是条件语句 需要进行占位 select * from tablename where _id=1 and name='aaa' and isMunicpality
                            "province_isMunicipality=?",

                            // ？的内容 需要放在字符串数组里面
                            new String[]{municipality + ""},

                            null,// 进行分组 group by 用法一样
                            null,// 要过滤的分组 having 用法一样
                            "province_id"// 排序语句

            );

            while (cursor.moveToNext()) {

                int provinceId = cursor.getInt(cursor.getColumnIndex("province_id"));
                String provinceName = cursor.getString(cursor.getColumnIndex("province_name"));
                ProvinceEntity provinceEntity = new ProvinceEntity();
                provinceEntity.setProvinceId(provinceId);
                provinceEntity.setName(provinceName);
                // Set from the argument rather than read from the row, since the WHERE clause
                // already matched that value.
                provinceEntity.setMunicipality(municipality);
                provinces.add(provinceEntity);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
        }
        return provinces;
    }

    /**
     * 保存省份数据到数据库
     * 
     * @param provinces
     */
    public void saveProvinces(ArrayList<ProvinceEntity> provinces) {
        
        //防止调用添加后面所担 改变了siglenumbers   因此先建立一个新的集合 
        ArrayList<ProvinceEntity> provinces1 = new ArrayList<ProvinceEntity>(provinces);

        // The delete, inserts and updates commit together, and any exception rolls all of them back.
        database.beginTransaction();

        try {
            //首先清空数据库中的省份数据
            NBSSQLiteInstrumentation.delete(( SQLiteDatabase )database, "provinceTable",
            null, 
            null);

            //遍历所有省份
            for (ProvinceEntity provinceEntity : provinces1) {
                //如果对应信息表里面已经有该省份信息 则更新
                if (provinceExists(provinceEntity.getName())) {

                    // Because the delete above runs first in the same transaction, a name is found
                    // only when an earlier list element had the same name. That row then takes
                    // this element's id and flag instead of a second row being added; otherwise
                    // the else branch inserts a six-column row with the three bound values and two
                    // trailing nulls.
                    ContentValues values = new ContentValues();

                    values.put("province_id", provinceEntity.getProvinceId());
                    values.put("province_isMunicipality", provinceEntity.getMunicipality());

                    //会在省份表里面 将该条数据的省份信息 全部修改为 更新后的信息
                    NBSSQLiteInstrumentation.update(( SQLiteDatabase )database, "provinceTable", 
                                    values,
                                    // 以 省份的名字 为查询条件
                                    "province_name=?",
                                    new String[]{provinceEntity.getName()});
                } else {
                    //在省份表里面插入 省份数据
                    NBSSQLiteInstrumentation.execSQL(( SQLiteDatabase )database,
                    // 因为_id自增长 因此设置为null
                                    "INSERT INTO provinceTable VALUES(null,?,?,?,null,null)",
                                    new Object[]{

                                    provinceEntity.getProvinceId(),

                                    provinceEntity.getName(),

                                    provinceEntity.getMunicipality()

                                    });
                }
            }

            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

    }
}

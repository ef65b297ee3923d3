/*
 * Reads and rewrites the rows of numberTable through one shared writable SQLite handle from
 * DbHelper. saveNumbers empties the table and inserts one row per entity, keeping only its first
 * catalog id and first phone. The three list readers turn each row back into a NumberEntity with
 * one catalog id and a one-element phone list, so a save followed by a read does not bring back
 * extra ids or phones. Every query goes through NBSSQLiteInstrumentation and orders rows by _id.
 * Errors are printed and swallowed, so callers get 0, an empty or partial list, or an unchanged
 * table instead of an exception.
 */
package com.zentezo.yellowpage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;

/**
 * 所有号码表的数据库的操作类
 * 
 */
@NBSInstrumented()
public final class NumberDao {

    /**
     * Used only in the constructor, to obtain the DbHelper.
     */
    private Context context;

    /**
     * Opened once in the constructor and reused by every method here; nothing in this class closes
     * it.
     */
    private SQLiteDatabase database;
    private DbHelper dbHelper;
    /**
     * Lazily created single instance shared by all callers.
     */
    private static NumberDao instance;
    
    /**
     * Private, so instances come only from getInstance; the first getInstance call therefore also
     * opens the writable database.
     */
    private NumberDao(Context context) {
        this.context = context;
        dbHelper = DbHelper.getInstance(this.context);
        database = dbHelper.getWritableDatabase();
    }
    
    /**
     * Only the first call builds the object, so the Context passed then is the one kept, and later
     * arguments are ignored.
     */
    public static NumberDao getInstance(Context context) {
        if (instance == null) {
            instance = new NumberDao(context);
        }

        return instance;
    }
    
    /**
     * 获取号码表总共的记录数
     * @return
     */
    public int getNumberCount() {
        Cursor cursor = null;
        try {
            // Counts by fetching every row with seven columns and taking the cursor's row count;
            // on any exception the finally closes the cursor and the method falls through to
            // return 0.
            cursor = NBSSQLiteInstrumentation.query(( SQLiteDatabase )database, "numberTable",
                    
                    //要查询哪些列名  只能放每一列的名字
                    new String[] {"_id" , "num_pageid" , "num_catalogid" , "num_logo",
                                    "num_name", "num_website" , "num_phone" }, 
                    null,
                    null,//进行分组     group  by  用法一样
                    null,//要过滤的分组 having 用法一样
                    null,
                    "_id"//排序语句                        标识数据
                    );
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
    
    /**
     * 通过目录id获取对应的号码列表
     * @param catalogId
     * @return
     */
    public ArrayList<NumberEntity> getNumbersByCatalog(String catalogId) {

        //将查询到的数据集合起来
        ArrayList<NumberEntity> numbers = new ArrayList<NumberEntity>();

        //开启事务
        database.beginTransaction();
        // The read runs inside the transaction begun above; setTransactionSuccessful is reached
        // only if the whole loop completes, and endTransaction in finally runs either way.
        Cursor cursor = null;
        try {
            // Catalog ids are matched exactly through a bound argument, so the value never becomes
            // part of the SQL text; a null catalogId cannot be bound, and the resulting exception
            // leaves the list empty.
            cursor = NBSSQLiteInstrumentation.query(( SQLiteDatabase )database, "numberTable",
                    
                    //要查询哪些列名  只能放每一列的名字
                    new String[] {"_id" , "num_pageid" , "num_catalogid" , "num_logo",
                                    "num_name", "num_website" , "num_phone" }, 
                    //放置的是条件语句  需要进行占位   select * from  tablename  where   _id=1 and name='aaa'
                    "num_catalogid=?",
                    //？的内容  需要放在字符串数组里面  
                    new String[] {catalogId},
                    null,//进行分组     group  by  用法一样
                    null,//要过滤的分组 having 用法一样
                    "_id"//排序语句                        标识数据
                    );

            // moveToNext starts before the first row, so an empty result skips the loop and an
            // empty list is returned.
            while (cursor.moveToNext()) {
                //遍历结果集  从当前的指针开始 一直到最后
                String pageId = cursor.getString(cursor.getColumnIndex("num_pageid"));
                String name = cursor.getString(cursor.getColumnIndex("num_name"));
                String logo = cursor.getString(cursor.getColumnIndex("num_logo"));
                String phone = cursor.getString(cursor.getColumnIndex("num_phone"));
                String website = cursor.getString(cursor.getColumnIndex("num_website"));
                NumberEntity number = new NumberEntity();
                number.setPageId(pageId);
                number.setName(name);
                number.setLogo(logo);
                // The id comes from the argument rather than the num_catalogid column, which the
                // query fetches but this loop never reads; the WHERE clause has already matched
                // it.
                number.setCatalogIds(new String[] { catalogId });
                number.setWebsite(website);
                // The single num_phone column becomes a one-element phone list, the same shape
                // saveNumbers reads with get(0).
                ArrayList<PhonesEntity> phones = new ArrayList<PhonesEntity>();
                PhonesEntity phonesEntity = new PhonesEntity();
                phonesEntity.setPhone(phone);
                
                phones.add(phonesEntity);
                
                number.setPhones(phones);
                //将该条号码实体存入集合中
                numbers.add(number);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            // If a row fails partway through, the entities built so far stay in the list and are
            // still returned.
            e.printStackTrace();
        } finally {
            //关闭cursor
            if (cursor != null) {
                cursor.close();
            }
            //关闭事务
            database.endTransaction();

        }
        //返回结果
        return numbers;
    }

    /**保存号码 结果存入号码表
     * @param numbers
     */
    public void saveNumbers(ArrayList<NumberEntity> numbers) {

        //防止调用添加后面所担 改变了siglenumbers   因此先建立一个新的集合 
        ArrayList<NumberEntity> siglenumbers1 = new ArrayList<NumberEntity>(numbers);

        // The delete and all inserts share one transaction, so any exception rolls back the delete
        // too and the previous rows survive.
        database.beginTransaction();

        try {
            // A null where clause removes every row, so afterwards the table holds exactly the
            // saved list minus the skipped entries.
            NBSSQLiteInstrumentation.delete(( SQLiteDatabase )database, "numberTable",
            null, 
            null);
            // Iterates the copy made above, which is a shallow snapshot; the entity objects
            // themselves are still shared with the caller.
            for (NumberEntity siglenumbers : siglenumbers1) {
                //直接过滤掉珠海移动
                if ("珠海移动".equals(siglenumbers.getName())) {
                    // Entries whose name equals this literal are never written, so no reader in
                    // this class can return them.
                    continue;
                }

                //做保险
                if (siglenumbers.getCatalogIds().length > 0) {

                    // Only the first catalog id is stored, and further ids are dropped. An entity
                    // with an empty catalog array is skipped without error, while a null array
                    // throws and aborts the save.
                    String catalogid = siglenumbers.getCatalogIds()[0];

                    // Only the first phone is stored. An empty phone list throws here, which
                    // aborts the whole save and leaves the previous table contents in place.
                    String phone = siglenumbers.getPhones().get(0).getPhone();

                    // Positional insert of 21 values: the six placeholders take pageId, catalog
                    // id, name, phone, logo and website in that order, and every other column is
                    // written as null, so this order must match the table's column order.
                    String sql = "INSERT INTO numberTable VALUES(null,?,?,null,?,?,null,null,null,null,null,?,null,null,?,null,null,null,null,null,null)";
                    NBSSQLiteInstrumentation.execSQL(( SQLiteDatabase )database, sql, new Object[] {

                    siglenumbers.getPageId(), catalogid, siglenumbers.getName(),

                    phone,

                    siglenumbers.getLogo(), siglenumbers.getWebsite()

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

    /**
     * 获取数据库所有的号码
     * @return
     */
    public ArrayList<NumberEntity> getAllNumbers(){
        
      //将查询到的数据集合起来
        ArrayList<NumberEntity> numbers = new ArrayList<NumberEntity>();

        //开启事务
        database.beginTransaction();
        Cursor cursor = null;
        try {
            // Uses the same row-to-entity mapping as getNumbersByCatalog, but with no filter and
            // with each catalog id read from the row's num_catalogid column.
            cursor = NBSSQLiteInstrumentation.query(( SQLiteDatabase )database, "numberTable",
                    
                    //要查询哪些列名  只能放每一列的名字
                    new String[] {"_id" , "num_pageid" , "num_catalogid" , "num_logo",
                                    "num_name", "num_website" , "num_phone" }, 
                    //放置的是条件语句  需要进行占位   select * from  tablename  where   _id=1 and name='aaa'
                    null,
                    //？的内容  需要放在字符串数组里面  
                    null,
                    null,//进行分组     group  by  用法一样
                    null,//要过滤的分组 having 用法一样
                    "_id"//排序语句                        标识数据
                    );

            while (cursor.moveToNext()) {
                //遍历结果集  从当前的指针开始 一直到最后
                String catalogIds = cursor.getString(cursor.getColumnIndex("num_catalogid"));
                String pageId = cursor.getString(cursor.getColumnIndex("num_pageid"));
                String name = cursor.getString(cursor.getColumnIndex("num_name"));
                String logo = cursor.getString(cursor.getColumnIndex("num_logo"));
                String phone = cursor.getString(cursor.getColumnIndex("num_phone"));
                String website = cursor.getString(cursor.getColumnIndex("num_website"));
                NumberEntity number = new NumberEntity();
                number.setPageId(pageId);
                number.setName(name);
                number.setLogo(logo);
                // The stored column holds one id, so the array always has exactly one element,
                // which is null when the column is null.
                number.setCatalogIds(new String[] { catalogIds });
                number.setWebsite(website);
                ArrayList<PhonesEntity> phones = new ArrayList<PhonesEntity>();
                PhonesEntity phonesEntity = new PhonesEntity();
                phonesEntity.setPhone(phone);
                
                phones.add(phonesEntity);
                
                number.setPhones(phones);
                //将该条号码实体存入集合中
                numbers.add(number);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭cursor
            if (cursor != null) {
                cursor.close();
            }
            //关闭事务
            database.endTransaction();

        }
        //返回结果
        return numbers;
 
    }
    
    
    /**
     * 根据商户名模糊查询商户
     * @param companyName
     * @return
     */
    public ArrayList<NumberEntity> searchNumbersByName(String companyName){
        //将查询到的数据集合起来
        ArrayList<NumberEntity> numbers = new ArrayList<NumberEntity>();

        //开启事务
        database.beginTransaction();
        Cursor cursor = null;
        try {
            // Wrapping the name in % gives a substring match, e.g. "pizza" becomes %pizza%. Any %
            // or _ inside companyName also act as wildcards, a null name becomes the text %null%,
            // and SQLite's LIKE ignores case only for ASCII letters.
            cursor = NBSSQLiteInstrumentation.query(( SQLiteDatabase )database, "numberTable",
                    
                    //要查询哪些列名  只能放每一列的名字
                    new String[] {"_id" , "num_pageid" , "num_catalogid" , "num_logo",
                                    "num_name", "num_website" , "num_phone" }, 
                    //放置的是条件语句  需要进行占位   select * from  tablename  where   _id=1 and name='aaa'
                    "num_name  like ?",
                    //？的内容  需要放在字符串数组里面  
                    new String[] {"%" + companyName + "%"},
                    null,//进行分组     group  by  用法一样
                    null,//要过滤的分组 having 用法一样
                    "_id"//排序语句                        标识数据
                    );

            // The mapping matches getAllNumbers, so each hit comes back with its stored catalog id
            // and one phone.
            while (cursor.moveToNext()) {
                //遍历结果集  从当前的指针开始 一直到最后
                String catalogIds = cursor.getString(cursor.getColumnIndex("num_catalogid"));
                String pageId = cursor.getString(cursor.getColumnIndex("num_pageid"));
                String name = cursor.getString(cursor.getColumnIndex("num_name"));
                String logo = cursor.getString(cursor.getColumnIndex("num_logo"));
                String phone = cursor.getString(cursor.getColumnIndex("num_phone"));
                String website = cursor.getString(cursor.getColumnIndex("num_website"));
                NumberEntity number = new NumberEntity();
                number.setPageId(pageId);
                number.setName(name);
                number.setLogo(logo);
                number.setCatalogIds(new String[] { catalogIds });
                number.setWebsite(website);
                ArrayList<PhonesEntity> phones = new ArrayList<PhonesEntity>();
                PhonesEntity phonesEntity = new PhonesEntity();
                phonesEntity.setPhone(phone);
                
                phones.add(phonesEntity);
                
                number.setPhones(phones);
                //将该条号码实体存入集合中
                numbers.add(number);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭cursor
            if (cursor != null) {
                cursor.close();
            }
            //关闭事务
            database.endTransaction();

        }
        //返回结果
        return numbers;
    }
    
}

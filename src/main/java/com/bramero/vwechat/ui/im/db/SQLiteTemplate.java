/*
 * Wraps an Android SQLiteDatabase obtained from a DBManager in helper methods for inserts,
 * updates, deletes, counts, existence checks and row-mapped queries. Query and write methods open
 * the database through DBManager.openDatabase and store it in the shared dataBase field. They
 * route the call through NBSSQLiteInstrumentation. In their finally blocks they either pass the
 * database and any cursor to closeDatabase or, when the instance was built with isTransaction
 * true, keep the database open and close only the cursor. Errors are logged through LogFileUtil
 * and turned into a fallback result such as 0, null, false, an empty string or a partial list
 * instead of being rethrown.
 */
package com.bramero.vwechat.ui.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
@NotProguard
public class SQLiteTemplate {

    /**
     * Implemented by callers to turn the row the cursor currently points at into an object. The
     * list queries pass the cursor's zero-based position as index, while queryForObject passes the
     * cursor's row count.
     */
    public interface RowMapper<T> {
        public T mapRow(Cursor cursor, int index);
    }

    /**
     * When true, methods leave the database open after each call and close only the cursors they
     * created. When false, each call ends with closeDatabase.
     */
    private boolean isTransaction = false;

    /**
     * Holds whatever the latest call got from openDatabase. closeDatabase passes this same
     * reference back to DBManager, so all methods of the instance share it.
     */
    private SQLiteDatabase dataBase = null;
    private DBManager dBManager;
    /**
     * Column used by deleteById, deleteByIds, isExistsById and updateById. It defaults to _id and
     * can be replaced with setPrimaryKey.
     */
    protected String mPrimaryKey = "_id";

    private SQLiteTemplate() {
    }

    /**
     * Builds a new instance on each call rather than returning a shared one. The flag fixes, for
     * the instance's lifetime, whether methods close the database after each call.
     */
    public static SQLiteTemplate getInstance(DBManager dbManager, boolean isTransaction) {
        return new SQLiteTemplate(dbManager, isTransaction);
    }

    /**
     * Hands the current dataBase reference and the given cursor to DBManager. The write methods
     * pass null here, and the other methods' finally blocks call this only when isTransaction is
     * false.
     */
    public void closeDatabase(Cursor cursor) {
        dBManager.closeDatabase(dataBase, cursor);

    }

    /**
     * Deletes rows matching the where clause and returns the affected row count. Unlike most
     * methods here it catches any Exception, so every thrown failure yields 0.
     */
    public int deleteByCondition(String tableName, String whereClause, String[] whereArgs) {
        try {
            dataBase = dBManager.openDatabase();
            return dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete((SQLiteDatabase) dataBase,
                    tableName, whereClause, whereArgs) : dataBase.delete(tableName, whereClause, whereArgs);

        } catch (Exception e) {
            LogFileUtil.getInstance().onException(e);
            return 0;
        } finally {
            if (!isTransaction) {
                closeDatabase(null);
            }
        }
    }

    /**
     * Builds the clause fieldName=? and binds fieldValue, so field status with value 3 becomes
     * status=? with args {"3"}. Returns the number of rows deleted, or 0 after a logged
     * SQLException.
     */
    public int deleteByField(String tableName, String fieldName, String fieldValue) {
        try {
            dataBase = dBManager.openDatabase();
            return dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete((SQLiteDatabase) dataBase,
                    tableName, fieldName + "=?", new String[]{fieldValue}) : dataBase.delete(tableName, fieldName + "=?",
                    new String[]{fieldValue});
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
            return 0;
        } finally {
            if (!isTransaction) {
                closeDatabase(null);
            }
        }
    }

    /**
     * Deletes by the current primary key column by delegating to deleteByField, which opens the
     * database again and runs its own finally block before this one.
     */
    public int deleteById(String tableName, String fieldValue) {
        try {
            dataBase = dBManager.openDatabase();
            return deleteByField(tableName, mPrimaryKey, fieldValue);
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
            return 0;
        } finally {
            if (!isTransaction) {
                closeDatabase(null);
            }
        }
    }

    /**
     * One placeholder plus a comma is appended per id and the last comma is dropped, so three ids
     * give ?,?,? inside in( ). With no ids nothing is opened or executed. The ids are bound as
     * arguments, while tableName and the primary key are concatenated into the SQL.
     */
    public void deleteByIds(String tableName, Object... ids) {
        try {
            if (ids.length > 0) {
                StringBuilder keys = new StringBuilder();
                for (Object key : ids) {
                    keys.append("?");
                    keys.append(",");
                }
                keys.deleteCharAt(keys.length() - 1);
                dataBase = dBManager.openDatabase();
                String sql = "delete from " + tableName + " where " + mPrimaryKey + " in(" + keys + ")";
                if (dataBase instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) dataBase, sql, ids);
                } else {
                    dataBase.execSQL(sql, ids);
                }
            }
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
        } finally {
            if (!isTransaction) {
                closeDatabase(null);
            }
        }

    }

    /**
     * Runs a statement without bind arguments. Failures are logged and not rethrown, and the
     * method returns nothing either way.
     */
    public void execSQL(String sql) {
        try {
            dataBase = dBManager.openDatabase();
            if (dataBase instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) dataBase, sql);
            } else {
                dataBase.execSQL(sql);
            }
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
        } finally {
            if (!isTransaction) {
                closeDatabase(null);
            }
        }
    }

    /**
     * Wraps the given query as a subquery, so select * from msg becomes select count(*) from
     * (select * from msg), and returns the first column of the first row. Returns 0 when there is
     * no row, on SQLException, or on NullPointerException, such as when openDatabase yields null
     * and rawQuery is called on it.
     */
    public Integer getCount(String sql, String[] args) {
        Cursor cursor = null;

        try {
            dataBase = dBManager.openDatabase();
            cursor = dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) dataBase,
                    "select count(*) from (" + sql + ")",args) : dataBase.rawQuery("select count(*) from (" + sql + ")", args);

            // The loop body returns on the first row, so it acts as a single if.
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (SQLException | NullPointerException e) {
            LogFileUtil.getInstance().onException(e);
        } finally {
            if (!isTransaction) {
                closeDatabase(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return 0;

    }
    /**
     * Same as the other getCount, but counts the expression param instead of every row; for
     * example, count(name) skips rows where name is null.
     */
    public Integer getCount(String sql, String param,String[] args) {
        Cursor cursor = null;

        try {
            dataBase = dBManager.openDatabase();
            cursor = dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) dataBase,
                    "select count("+param+") from (" + sql + ")",args) : dataBase.rawQuery("select count("+param+") from (" + sql + ")", args);

            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (SQLException | NullPointerException e) {
            LogFileUtil.getInstance().onException(e);
        } finally {
            if (!isTransaction) {
                closeDatabase(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return 0;

    }

    /**
     * Reads the table's highest ROWID by sorting in descending order with limit 1. Returns 0 for
     * an empty table, a null database or a logged SQLException.
     */
    public Integer getLastRowID(String tableName) {
        Cursor cursor = null;
        try {
            dataBase = dBManager.openDatabase();
            if (dataBase != null) {
                String sql = "SELECT ROWID from " + tableName + " order by ROWID DESC limit 1";
                cursor = dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(
                        (SQLiteDatabase) dataBase, sql, null) : dataBase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            }
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
        } finally {
            if (!isTransaction) {
                closeDatabase(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public String getPrimaryKey() {
        return mPrimaryKey;
    }

    /**
     * Inserts one row with a null nullColumnHack and returns the new row id. SQLiteDatabase.insert
     * itself returns -1 when the insert fails, while a thrown SQLException gives 0 here.
     */
    public long insert(String tableName, ContentValues cv) {
        try {
            dataBase = dBManager.openDatabase();
            return dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.insert((SQLiteDatabase) dataBase,
                    tableName, null, cv) : dataBase.insert(tableName, null, cv);
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
            return 0;
        } finally {
            if (!isTransaction) {
                closeDatabase(null);
            }
        }
    }

    /**
     * Builds SELECT COUNT(*) FROM table WHERE field =? and lets isExistsBySQL decide. Returns that
     * Boolean, or null if an SQLException reaches this method.
     */
    public Boolean isExistsByField(String tableName, String fieldName, String fieldValue) {
        StringBuilder sqlBuffer=new StringBuilder();
        sqlBuffer.append("SELECT COUNT(*) FROM ");
        sqlBuffer.append(tableName);
        sqlBuffer.append(" WHERE ");
        sqlBuffer.append(fieldName);
        sqlBuffer.append(" =?");
        try{
            dataBase = dBManager.openDatabase();
            return isExistsBySQL(sqlBuffer.toString(),new String[]{fieldValue});
        }catch (SQLException e){
            LogFileUtil.getInstance().onException(e);
            return null;
        }finally{
            if(!isTransaction){
                closeDatabase(null);
            }
        }

    }

    /**
     * Checks the current primary key column through isExistsByField, so the result can be true,
     * false or null.
     */
    public Boolean isExistsById(String tableName, String fieldValue) {
        try {
            dataBase = dBManager.openDatabase();
            return isExistsByField(tableName, mPrimaryKey, fieldValue);
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
            return null;
        } finally {
            if (!isTransaction) {
                closeDatabase(null);
            }
        }
    }

    /**
     * Expects a query whose first column is a count. Returns true when that value is above 0,
     * false when it is 0 or the query returns no rows, and null after a logged SQLException.
     */
    public Boolean isExistsBySQL(String sql, String[] args) {
        Cursor c = null;
        try {
            dataBase = dBManager.openDatabase();
            c = dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) dataBase,
                    sql, args) : dataBase.rawQuery(sql, args);
            if (c.moveToFirst()) {
                return c.getInt(0) > 0;
            }
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
            return null;
        } finally {
            if (!isTransaction) {
                closeDatabase(c);
            } else if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Maps each row with rowMapper and drops rows mapped to null. The list is created before the
     * query, so a caught exception returns the rows gathered so far, possibly none, instead of
     * null.
     */
    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
        List<T> list = null;
        Cursor cursor = null;
        try {
            list = new ArrayList<T>();
            dataBase = dBManager.openDatabase();
            cursor = dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) dataBase,
                    sql, args) : dataBase.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                T t = rowMapper.mapRow(cursor, cursor.getPosition());
                if (t != null) {
                    list.add(t);
                }
            }
        } catch (SQLException | IllegalStateException | NullPointerException e) {
            LogFileUtil.getInstance().onException(e);
        } finally {
            if (!isTransaction) {
                closeDatabase(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Maps only the first row. Returns null when the query yields no rows or throws SQLException.
     */
    public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
        Cursor cursor = null;
        T t = null;
        try {
            dataBase = dBManager.openDatabase();
            cursor = dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) dataBase,
                    sql, args) : dataBase.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                t = rowMapper.mapRow(cursor, cursor.getCount());
            }
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
        } finally {
            if (!isTransaction) {
                closeDatabase(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return t;
    }

    /**
     * Affects every later id-based call on this instance.
     */
    public void setPrimaryKey(String primaryKey) {
        mPrimaryKey = primaryKey;
    }

    /**
     * Returns the number of rows updated. Any exception is logged with the table name, values and
     * message under the MsgUpdate tag and yields 0.
     */
    public int update(String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
        try {
            dataBase = dBManager.openDatabase();
            return dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.update((SQLiteDatabase) dataBase,
                    tableName, cv, whereClause, whereArgs) : dataBase.update(tableName, cv, whereClause, whereArgs);
        } catch (Exception e) {
            LogFileUtil.getInstance().writeOtherLog("MsgUpdate", "tableName:" + tableName + ",values:" + cv.toString() + ",Exception:" + e.getMessage());
            return 0;
        } finally {
            if (!isTransaction) {
                closeDatabase(null);
            }
        }
    }

    /**
     * Updates rows whose primary key column equals value. Returns the count changed, or 0 after a
     * logged SQLException.
     */
    public int updateById(String tableName, String value, ContentValues cv) {
        try {
            dataBase = dBManager.openDatabase();
            return dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.update((SQLiteDatabase) dataBase,
                    tableName, cv, mPrimaryKey + "=?", new String[]{value}) : dataBase.update(tableName, cv, mPrimaryKey
                    + "=?", new String[]{value});
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
            return 0;
        } finally {
            if (!isTransaction) {
                closeDatabase(null);
            }
        }
    }

    /**
     * Returns the first column of the first row as a string. Returns an empty string when there
     * are no rows, and null after a logged SQLException.
     */
    public String valuesByField(String sql, String[] args) {
        Cursor cursor = null;
        try {
            dataBase = dBManager.openDatabase();
            cursor = dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) dataBase,
                    sql, args) : dataBase.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
            return null;
        } finally {
            if (!isTransaction) {
                closeDatabase(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return "";

    }

    /**
     * Only reachable through getInstance.
     */
    private SQLiteTemplate(DBManager dbManager, boolean isTransaction) {
        this.dBManager = dbManager;
        this.isTransaction = isTransaction;
    }

    /**
     * Like execSQL(String), but binds bindArgs to the ? placeholders in sql.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        try {
            dataBase = dBManager.openDatabase();
            if (dataBase instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) dataBase, sql, bindArgs);
            } else {
                dataBase.execSQL(sql, bindArgs);
            }
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
        } finally {
            if (!isTransaction) {
                closeDatabase(null);
            }
        }
    }

    /**
     * Appends limit ?,? with the offset and count bound as strings, so startPosition 20 and
     * maxResult 10 return rows 21 to 30 of sql's result. Unlike the other list query, rows mapped
     * to null are kept. The list is created only after the query, so an exception thrown before
     * that returns null.
     */
    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, int startPosition, int maxResult) {
        List<T> list = null;
        Cursor cursor = null;
        try {
            dataBase = dBManager.openDatabase();
            cursor = dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) dataBase,
                    sql + " limit ?,?", new String[]{startPosition + "", maxResult + ""}) : dataBase.rawQuery(
                    sql + " limit ?,?", new String[]{startPosition + "", maxResult + ""});
            list = new ArrayList<T>();

            while (cursor.moveToNext()) {
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        } catch (SQLException | NullPointerException e) {
            LogFileUtil.getInstance().onException(e);
        } finally {
            if (!isTransaction) {
                closeDatabase(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Passes its arguments to SQLiteDatabase.query, where startPosition fills the limit argument,
     * so it may be a count such as 10 or an offset and count such as 20,10. Mapped rows are added
     * as returned, nulls included, and the list stays null if the query throws.
     */
    public <T> List<T> queryForList(RowMapper<T> rowMapper, String table, String[] columns, String selection,
                                    String[] selectionArgs, String groupBy, String having, String orderBy, String startPosition) {
        List<T> list = null;
        Cursor cursor = null;
        try {
            dataBase = dBManager.openDatabase();
            cursor = dataBase instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query((SQLiteDatabase) dataBase,
                    table, columns, selection, selectionArgs, groupBy, having, orderBy, startPosition)
                    : dataBase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, startPosition);
            list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        } catch (SQLException e) {
            LogFileUtil.getInstance().onException(e);
        } finally {
            if (!isTransaction) {
                closeDatabase(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}

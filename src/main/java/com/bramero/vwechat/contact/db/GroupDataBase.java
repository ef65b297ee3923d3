/*
 * Keeps the user's groups in the app's SQLCipher database through static calls only. A group's
 * comma-separated groupMembers string is stored as a column and also expanded into one
 * group_member row per id; insertGroup and deleteGroupById change both tables together. Readers
 * build GroupBeans from cursors by column name, so a query may select any subset of the columns.
 */
package com.bramero.vwechat.contact.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The "my groups" tables of the address-book database: my_group holds one row per group and
 * role, group_member one row per member of it (the group search joins it with member_info).
 */
public class GroupDataBase {

    /**
     * The order must match the twelve placeholders and the argument array in insertGroup; getGroup
     * and getGroups select this same list so parseFrom finds every field.
     */
    private static final String COLUMNS = "groupId,roleId,type,createUserId,groupName,announcement,"
            + "groupMembers,avatar,serverTime,taskId,deptId,announcementTime";

    /**
     * Every method that touches the database gets it here, and the IF NOT EXISTS statements run on
     * each call, so a fresh database gets its tables and later calls change nothing.
     */
    private static SQLiteDatabase db() {
        SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
        // The (groupId, roleId) key lets one groupId be stored once per role, and it is what
        // INSERT OR REPLACE in insertGroup matches on.
        db.execSQL("CREATE TABLE IF NOT EXISTS my_group (groupId TEXT, roleId TEXT, type INTEGER,"
                + " createUserId TEXT, groupName TEXT, announcement TEXT, groupMembers TEXT, avatar TEXT,"
                + " serverTime INTEGER, taskId INTEGER, deptId TEXT, announcementTime INTEGER,"
                + " PRIMARY KEY (groupId, roleId))");
        db.execSQL("CREATE TABLE IF NOT EXISTS group_member (groupId TEXT, roleId TEXT, memberId TEXT)");
        return db;
    }

    /**
     * The caller owns the returned cursor and must close it, as closeCursor or parseListFrom do.
     */
    public static Cursor query(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** The group of the cursor's current row; columns the query didn't select stay unset. */
    public static GroupBean parseFrom(Cursor cursor) {
        GroupBean bean = new GroupBean();
        bean.setGroupId(string(cursor, "groupId"));
        bean.setRoleId(string(cursor, "roleId"));
        bean.setCreateUserId(string(cursor, "createUserId"));
        bean.setGroupName(string(cursor, "groupName"));
        bean.setAnnouncement(string(cursor, "announcement"));
        bean.setGroupMembers(string(cursor, "groupMembers"));
        bean.setAvatar(string(cursor, "avatar"));
        bean.setDeptId(string(cursor, "deptId"));
        // type is an int column, so it is read apart from the string helper; if the query didn't
        // select it, the bean keeps its default type.
        int index = cursor.getColumnIndex("type");
        if (index >= 0) {
            bean.setType(cursor.getInt(index));
        }
        // A column the query didn't select reads as 0, so 0 and unset look the same here.
        bean.setServerTime(number(cursor, "serverTime"));
        bean.setTaskId(number(cursor, "taskId"));
        bean.setAnnouncementTime(number(cursor, "announcementTime"));
        return bean;
    }

    /** All rows of the cursor, which is closed after; an empty list for no cursor. */
    public static List<GroupBean> parseListFrom(Cursor cursor) {
        List<GroupBean> beans = new ArrayList<>();
        if (cursor == null) {
            return beans;
        }
        while (cursor.moveToNext()) {
            beans.add(parseFrom(cursor));
        }
        closeCursor(cursor);
        return beans;
    }

    public static GroupBean getGroup(String roleId, String groupId) {
        Cursor cursor = query("select " + COLUMNS + " from my_group where roleId = ? and groupId = ?",
                new String[]{roleId, groupId});
        // With the (groupId, roleId) key at most one row matches; no match makes moveToFirst false
        // and the result null.
        GroupBean bean = cursor.moveToFirst() ? parseFrom(cursor) : null;
        closeCursor(cursor);
        return bean;
    }

    public static List<GroupBean> getGroups() {
        return parseListFrom(query("select " + COLUMNS + " from my_group", null));
    }

    public static void insertGroup(GroupBean group) {
        SQLiteDatabase db = db();
        db.execSQL("INSERT OR REPLACE INTO my_group (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{group.getGroupId(), group.getRoleId(), group.getType(), group.getCreateUserId(),
                        group.getGroupName(), group.getAnnouncement(), group.getGroupMembers(), group.getAvatar(),
                        group.getServerTime(), group.getTaskId(), group.getDeptId(), group.getAnnouncementTime()});
        // Old member rows are cleared first, so group_member is rebuilt from groupMembers, not
        // merged with it; a null groupMembers leaves the group with no member rows.
        db.execSQL("DELETE FROM group_member WHERE groupId = ? AND roleId = ?",
                new Object[]{group.getGroupId(), group.getRoleId()});
        if (group.getGroupMembers() != null) {
            // Example: "a,,b," splits into "a", "", "b" (String.split drops the trailing empty
            // string), and the empty one is skipped, giving two rows.
            for (String memberId : group.getGroupMembers().split(",")) {
                if (memberId.length() > 0) {
                    db.execSQL("INSERT INTO group_member (groupId, roleId, memberId) VALUES (?,?,?)",
                            new Object[]{group.getGroupId(), group.getRoleId(), memberId});
                }
            }
        }
    }

    public static void insertGroups(List<GroupBean> groups) {
        SQLiteDatabase db = db();
        // One transaction spans all the groups: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every group back.
        db.beginTransaction();
        try {
            for (GroupBean group : groups) {
                insertGroup(group);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Sets the given columns of the group's row. */
    public static void updateGroup(String groupId, String roleId, ContentValues values) {
        StringBuilder sql = new StringBuilder("UPDATE my_group SET ");
        List<Object> args = new ArrayList<>();
        for (String key : values.keySet()) {
            // Keys become column names, and only the first gets no leading comma. Example:
            // {groupName: "A", avatar: "x"} gives "UPDATE my_group SET groupName = ?,avatar = ?"
            // with args A, x. Each value is added in the same loop step as its key, so
            // placeholders and values stay paired whatever order keySet gives.
            sql.append(args.isEmpty() ? "" : ",").append(key).append(" = ?");
            args.add(values.get(key));
        }
        // With no values, the SQL would be "SET " followed by no column, so nothing runs.
        if (args.isEmpty()) {
            return;
        }
        sql.append(" WHERE groupId = ? AND roleId = ?");
        args.add(groupId);
        args.add(roleId);
        db().execSQL(sql.toString(), args.toArray());
    }

    public static void deleteGroupById(String groupId, String roleId) {
        SQLiteDatabase db = db();
        db.execSQL("DELETE FROM my_group WHERE groupId = ? AND roleId = ?", new Object[]{groupId, roleId});
        // The member rows go too, so group_member keeps no rows for a key that my_group no longer
        // has.
        db.execSQL("DELETE FROM group_member WHERE groupId = ? AND roleId = ?", new Object[]{groupId, roleId});
    }

    public static void deleteGroup(GroupBean group) {
        deleteGroupById(group.getGroupId(), group.getRoleId());
    }

    public static void deleteGroups(List<GroupBean> groups) {
        for (GroupBean group : groups) {
            deleteGroup(group);
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getLong(index) : 0;
    }
}

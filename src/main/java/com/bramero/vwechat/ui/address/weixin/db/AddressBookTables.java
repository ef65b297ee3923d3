package com.bramero.vwechat.ui.address.weixin.db;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The schema of the local address book that WeixinService reads and the update tasks (5002,
 * 5003) write: departments (enterprise_info), members (member_info, with T9 keys of the name's
 * spellings), the members joined with their department's full path (VIEW_MEMBER_ENTERPRISE) and
 * the last id handed out (increment_id). create() is safe to run on every open.
 */
public final class AddressBookTables {

    private AddressBookTables() {}

    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS enterprise_info (id TEXT PRIMARY KEY, orgNum TEXT, partName TEXT,"
                    + " partFullName TEXT, actTime INTEGER, corpId TEXT, sort INTEGER, personNum TEXT)",
            "CREATE TABLE IF NOT EXISTS member_info (id TEXT PRIMARY KEY, orgNum TEXT, partName TEXT,"
                    + " telNum TEXT, memberName TEXT, shortNum TEXT, spell TEXT, firstSpell TEXT,"
                    + " activation TEXT, duty TEXT, sex TEXT, email TEXT, jobNum TEXT, avatar TEXT,"
                    + " clique TEXT, sort INTEGER, reserveField1 TEXT, reserveField2 TEXT,"
                    + " reserveField3 TEXT, reserveField4 TEXT, reserveField5 TEXT, reserveField6 TEXT,"
                    + " reserveField7 TEXT, reserveField8 TEXT, reserveField9 TEXT, reserveField10 TEXT,"
                    + " roleAuth INTEGER, visitAuth INTEGER, corpId TEXT, actTime INTEGER, T9ALL TEXT,"
                    + " T9FIRST TEXT)",
            "CREATE INDEX IF NOT EXISTS member_info_org ON member_info (orgNum)",
            "CREATE INDEX IF NOT EXISTS enterprise_info_org ON enterprise_info (orgNum)",
            "CREATE VIEW IF NOT EXISTS VIEW_MEMBER_ENTERPRISE AS SELECT m.*, e.partFullName AS partFullName"
                    + " FROM member_info m LEFT JOIN enterprise_info e ON m.orgNum = e.id",
            "CREATE TABLE IF NOT EXISTS increment_id (maxId TEXT)"
    };

    public static void create(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }
}

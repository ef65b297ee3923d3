/*
 * Defines and migrates the SQLite schema for four local mail tables: received mail, outgoing mail,
 * drafts and contacts. onCreate builds each table from its CREATE_TABLE_* string and then adds
 * eight spare TEXT columns, data1 to data8, through addExtraColumn. onUpgrade replays
 * version-guarded steps that create tables, add columns or delete rows, catching most
 * SQLExceptions step by step. Every statement goes through NBSSQLiteInstrumentation.execSQL
 * whenever db is a SQLiteDatabase, which holds for any non-null db.
 */
package com.bramero.vwechat.mail.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.mail.model.MailConfigModel;

/**
 * None of the four tables declares a primary key or unique constraint, so _id is a plain text
 * column and rows with duplicate ids are accepted.
 */
@NBSInstrumented
@NotProguard
class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * 收件箱table
     */
    static final String TB_EMAIL = "tb_email";
    /**
     * Column names of the received-mail table; uid and path occur only in this table, are part of
     * the fresh schema, and are added by onUpgrade for databases at version 5 or lower.
     */
    static final String EMAIL_UID = "uid";
    static final String EMAIL_ID = "_id";
    static final String EMAIL_MESSAGEID = "messageID";
    static final String EMAIL_REPLYSIGN = "replysign";
    static final String EMAIL_HTML = "html";
    static final String EMAIL_NEWS = "news";
    static final String EMAIL_PWDTYPE = "pwdType";
    static final String EMAIL_FROM = "fromBody";
    static final String EMAIL_TO = "toBody";
    static final String EMAIL_BCC = "bccBody";
    static final String EMAIL_CC = "ccBody";
    static final String EMAIL_SUBJECT = "subject";
    static final String EMAIL_SENTDATA = "sentdata";
    static final String EMAIL_CONTENT = "content";
    static final String EMAIL_SIZE = "size";
    static final String EMAIL_CHARSET = "charset";
    static final String EMAIL_PATH = "path";
    static final String EMAIL_ATTACHMENT = "attachment";

    /**
     * 发件箱table
     */
    static final String TB_EMAIL_OUTBOOK = "tb_email_outbook";
    /**
     * The outbox columns match the received-mail ones without uid and path; equal strings mean
     * either set of constants names the same physical column.
     */
    static final String EMAIL_OUTBOOK_ID = "_id";
    static final String EMAIL_OUTBOOK_MESSAGEID = "messageID";
    static final String EMAIL_OUTBOOK_REPLYSIGN = "replysign";
    static final String EMAIL_OUTBOOK_HTML = "html";
    static final String EMAIL_OUTBOOK_NEWS = "news";
    static final String EMAIL_OUTBOOK_PWDTYPE = "pwdType";
    static final String EMAIL_OUTBOOK_FROM = "fromBody";
    static final String EMAIL_OUTBOOK_TO = "toBody";
    static final String EMAIL_OUTBOOK_BCC = "bccBody";
    static final String EMAIL_OUTBOOK_CC = "ccBody";
    static final String EMAIL_OUTBOOK_SUBJECT = "subject";
    static final String EMAIL_OUTBOOK_SENTDATA = "sentdata";
    static final String EMAIL_OUTBOOK_CONTENT = "content";
    static final String EMAIL_OUTBOOK_SIZE = "size";
    static final String EMAIL_OUTBOOK_CHARSET = "charset";
    static final String EMAIL_OUTBOOK_ATTACHMENT = "attachment";

    /**
     * 草稿箱table
     */
    static final String TB_EMAIL_DRAFTBOX = "tb_email_draftbox";
    /**
     * The draft columns add savesource, which no other table has.
     */
    static final String EMAIL_DRAFTBOX_ID = "_id";
    static final String EMAIL_DRAFTBOX_MESSAGEID = "messageID";
    static final String EMAIL_DRAFTBOX_REPLYSIGN = "replysign";
    static final String EMAIL_DRAFTBOX_HTML = "html";
    static final String EMAIL_DRAFTBOX_NEWS = "news";
    static final String EMAIL_DRAFTBOX_PWDTYPE = "pwdType";
    static final String EMAIL_DRAFTBOX_SAVESOURCE = "savesource";
    static final String EMAIL_DRAFTBOX_FROM = "fromBody";
    static final String EMAIL_DRAFTBOX_TO = "toBody";
    static final String EMAIL_DRAFTBOX_BCC = "bccBody";
    static final String EMAIL_DRAFTBOX_CC = "ccBody";
    static final String EMAIL_DRAFTBOX_SUBJECT = "subject";
    static final String EMAIL_DRAFTBOX_SENTDATA = "sentdata";
    static final String EMAIL_DRAFTBOX_CONTENT = "content";
    static final String EMAIL_DRAFTBOX_SIZE = "size";
    static final String EMAIL_DRAFTBOX_CHARSET = "charset";
    static final String EMAIL_DRAFTBOX_ATTACHMENT = "attachment";

    /**
     * 邮箱联系人表
     */
    static final String TB_CONTACT = "tb_contact";
    /**
     * The contact _id is the column the version-9 delete in onUpgrade matches against.
     */
    static final String CONTACT_ID = "_id";
    static final String CONTACT_TIME = "time";
    static final String CONTACT_NAME = "contact_name";
    static final String CONTACT_EMAIL = "email";

    /**
     * Names the first spare column that addExtraColumn creates; it is the only one of data1 to
     * data8 with a constant here.
     */
    public static final String DATA1_DELETE = "data1";

    /**
     * A null CursorFactory makes queries use the default cursor; SQLiteOpenHelper compares this
     * version with the stored one to choose onCreate, onUpgrade or onDowngrade.
     */
    public DBOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * 扩展字段 data1 ~ data8
     */
    private void addExtraColumn(SQLiteDatabase db, String tbName) {
        // Eight passes, i from 0 to 7, name the columns data1 to data8 through i + 1. There is no
        // try here, so if a column already exists SQLite raises an error and the remaining columns
        // are skipped; onCreate lets that propagate, while onUpgrade catches it in the same try as
        // the table creation.
        for (int i = 0; i < 8; i++) {
            String sqlColumn = "ALTER TABLE " + tbName + " add column  data"
                    + (i + 1) + " TEXT";
            // The declared parameter type makes this test true for every non-null db, so the
            // wrapper path is the one taken.
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, sqlColumn);
            } else {
                db.execSQL(sqlColumn);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so an exception from any step rolls
        // back every table made so far and the stored version stays 0.
        String sqlEMail = CREATE_TABLE_EMAIL;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sqlEMail);
        } else {
            db.execSQL(sqlEMail);
        }
        addExtraColumn(db, TB_EMAIL);

        String sqlOutBook = CREATE_TABLE_EMAIL_OUTBOOK;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sqlOutBook);
        } else {
            db.execSQL(sqlOutBook);
        }
        addExtraColumn(db, TB_EMAIL_OUTBOOK);


        String sqlDraftBox = CREATE_TABLE_EMAIL_DRAFTBOX;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sqlDraftBox);
        } else {
            db.execSQL(sqlDraftBox);
        }
        addExtraColumn(db, TB_EMAIL_DRAFTBOX);

        String sqlContact = CREATE_TABLE_CONTACT;
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sqlContact);
        } else {
            db.execSQL(sqlContact);
        }
        addExtraColumn(db, TB_CONTACT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block fires when the stored version is at or below its step and the target is above
        // it, so one call can run several blocks in order. For example, oldVersion 4 and
        // newVersion 6 run the version-4 and version-5 blocks and skip those for 2, 3 and 6.
        if (oldVersion <= 2 && newVersion > 2) {
            try {
                // CREATE TABLE and addExtraColumn share one try: if the table already exists the
                // CREATE throws, the spare columns are not added, the trace is printed and the
                // upgrade goes on.
                String sqlOutBook = CREATE_TABLE_EMAIL_OUTBOOK;
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sqlOutBook);
                } else {
                    db.execSQL(sqlOutBook);
                }
                addExtraColumn(db, TB_EMAIL_OUTBOOK);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion <= 3 && newVersion > 3) {
            try {
                // The table made here already holds pwdType and savesource from
                // CREATE_TABLE_EMAIL_DRAFTBOX, which matters for the version-4 block below.
                String sqlDraftBox = CREATE_TABLE_EMAIL_DRAFTBOX;
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sqlDraftBox);
                } else {
                    db.execSQL(sqlDraftBox);
                }
                addExtraColumn(db, TB_EMAIL_DRAFTBOX);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Each ALTER has its own try so one existing column cannot stop the others. Example:
        // upgrading from 2 to 9 creates the outbox in the version-2 block with pwdType already
        // present, so the outbox ALTER here throws a duplicate-column error that is only printed;
        // the draft ALTERs fail the same way after the version-3 block.
        if (oldVersion <= 4 && newVersion > 4) {
            try {
                // SQLite ignores the size in integer(2) and gives the column INTEGER affinity.
                String sqlAddColumn = "ALTER TABLE " + TB_EMAIL + " add column " + EMAIL_PWDTYPE + " integer(2)";
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sqlAddColumn);
                } else {
                    db.execSQL(sqlAddColumn);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                String sqlAddColumn = "ALTER TABLE " + TB_EMAIL_DRAFTBOX + " add column " + EMAIL_DRAFTBOX_PWDTYPE + " integer(2)";
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sqlAddColumn);
                } else {
                    db.execSQL(sqlAddColumn);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                String sqlAddColumn = "ALTER TABLE " + TB_EMAIL_DRAFTBOX + " add column " + EMAIL_DRAFTBOX_SAVESOURCE + " integer(2)";
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sqlAddColumn);
                } else {
                    db.execSQL(sqlAddColumn);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                String sqlAddColumn = "ALTER TABLE " + TB_EMAIL_OUTBOOK + " add column " + EMAIL_OUTBOOK_PWDTYPE + " integer(2)";
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sqlAddColumn);
                } else {
                    db.execSQL(sqlAddColumn);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Both columns go only to the received-mail table, each in its own try so an existing uid
        // column does not stop path from being added.
        if (oldVersion <= 5 && newVersion > 5) {
            try {
                String sql = "ALTER TABLE " + TB_EMAIL + " add column " + EMAIL_UID + " text";
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                String sql = "ALTER TABLE " + TB_EMAIL + " add column " + EMAIL_PATH + " text";
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion <= 6 && newVersion > 6) {
            try {
                // CREATE_TABLE_CONTACT already includes contact_name, so for a table made here the
                // contact_name ALTER in the version-9 block throws and is only printed.
                String sqlContact = CREATE_TABLE_CONTACT;
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sqlContact);
                } else {
                    db.execSQL(sqlContact);
                }
                addExtraColumn(db, TB_CONTACT);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // 清空垃圾数据
        if (oldVersion <= 7 && newVersion > 7) {
            // 收件箱
            String emailSql = "delete from " + TB_EMAIL + " where " + EMAIL_ID + "=?";
            // Runs for any upgrade from 7 or lower to 8 or higher, so a 7-to-9 upgrade also
            // runs this delete. It removes rows whose _id equals
            // MailConfigModel.getUserName(), passed as a bound argument. It has no try, so an
            // SQLException leaves onUpgrade, SQLiteOpenHelper rolls back the upgrade transaction
            // and the stored version stays as it was.
            String[] emailArgs = {MailConfigModel.getUserName()};
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, emailSql, emailArgs);
            } else {
                db.execSQL(emailSql, emailArgs);
            }
        }

        // oldVersion is not consulted here, so an 8-to-9 upgrade runs this block just like a
        // 2-to-9 one.
        if (newVersion == 9) {
            // 清空联系人表
            String contactSql = "delete from " + TB_CONTACT + " where " + CONTACT_ID + "=?";
            // This delete runs only when newVersion is exactly 9. It also has no try, so a failure
            // aborts the whole upgrade.
            String[] args = {MailConfigModel.getUserName()};
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, contactSql, args);
            } else {
                db.execSQL(contactSql, args);
            }
            // 联系人表添加name字段
            try {
                // On a contact table built from CREATE_TABLE_CONTACT this column already exists;
                // the resulting SQLException is caught, so the earlier delete stays in effect.
                String sql = "ALTER TABLE " + TB_CONTACT + " add column " + CONTACT_NAME + " text";
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overriding with an empty body replaces the base behaviour of throwing on downgrade: schema
     * and data stay as they are, SQLiteOpenHelper then stores the lower version, and a later
     * upgrade reruns every block whose range covers it.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Received-mail schema without the spare columns; onCreate adds data1 to data8 right after
     * running it.
     */
    private static final String CREATE_TABLE_EMAIL = "CREATE TABLE " + TB_EMAIL + "("
            + EMAIL_UID + " text, "
            + EMAIL_ID + " text, "
            + EMAIL_MESSAGEID + " text, "
            + EMAIL_REPLYSIGN + " integer(2), "
            + EMAIL_HTML + " integer(2), "
            + EMAIL_NEWS + " integer(2), "
            + EMAIL_PWDTYPE + " integer(2), "
            + EMAIL_FROM + " text, "
            + EMAIL_TO + " text,"
            + EMAIL_BCC + " text,"
            + EMAIL_CC + " text,"
            + EMAIL_SUBJECT + " text,"
            + EMAIL_SENTDATA + " text,"
            + EMAIL_CONTENT + " text,"
            + EMAIL_SIZE + " text,"
            + EMAIL_CHARSET + " text,"
            + EMAIL_PATH + " text,"
            + EMAIL_ATTACHMENT + " text"
            + ")";

    /**
     * Outbox schema; unlike the received-mail table it has no uid or path column.
     */
    private static final String CREATE_TABLE_EMAIL_OUTBOOK = "CREATE TABLE " + TB_EMAIL_OUTBOOK + "("
            + EMAIL_OUTBOOK_ID + " text, "
            + EMAIL_OUTBOOK_MESSAGEID + " text, "
            + EMAIL_OUTBOOK_REPLYSIGN + " integer(2), "
            + EMAIL_OUTBOOK_HTML + " integer(2), "
            + EMAIL_OUTBOOK_NEWS + " integer(2), "
            + EMAIL_OUTBOOK_PWDTYPE + " integer(2), "
            + EMAIL_OUTBOOK_FROM + " text, "
            + EMAIL_OUTBOOK_TO + " text,"
            + EMAIL_OUTBOOK_BCC + " text,"
            + EMAIL_OUTBOOK_CC + " text,"
            + EMAIL_OUTBOOK_SUBJECT + " text,"
            + EMAIL_OUTBOOK_SENTDATA + " text,"
            + EMAIL_OUTBOOK_CONTENT + " text,"
            + EMAIL_OUTBOOK_SIZE + " text,"
            + EMAIL_OUTBOOK_CHARSET + " text,"
            + EMAIL_OUTBOOK_ATTACHMENT + " text"
            + ")";

    /**
     * Draft schema; savesource sits after pwdType and is integer(2) like the other flag columns.
     */
    private static final String CREATE_TABLE_EMAIL_DRAFTBOX = "CREATE TABLE " + TB_EMAIL_DRAFTBOX + "("
            + EMAIL_DRAFTBOX_ID + " text, "
            + EMAIL_DRAFTBOX_MESSAGEID + " text, "
            + EMAIL_DRAFTBOX_REPLYSIGN + " integer(2), "
            + EMAIL_DRAFTBOX_HTML + " integer(2), "
            + EMAIL_DRAFTBOX_NEWS + " integer(2), "
            + EMAIL_DRAFTBOX_PWDTYPE + " integer(2), "
            + EMAIL_DRAFTBOX_SAVESOURCE + " integer(2), "
            + EMAIL_DRAFTBOX_FROM + " text, "
            + EMAIL_DRAFTBOX_TO + " text,"
            + EMAIL_DRAFTBOX_BCC + " text,"
            + EMAIL_DRAFTBOX_CC + " text,"
            + EMAIL_DRAFTBOX_SUBJECT + " text,"
            + EMAIL_DRAFTBOX_SENTDATA + " text,"
            + EMAIL_DRAFTBOX_CONTENT + " text,"
            + EMAIL_DRAFTBOX_SIZE + " text,"
            + EMAIL_DRAFTBOX_CHARSET + " text,"
            + EMAIL_DRAFTBOX_ATTACHMENT + " text"
            + ")";

    /**
     * time is declared long, a type name containing none of INT, CHAR, CLOB, TEXT, BLOB, REAL,
     * FLOA or DOUB, so SQLite gives it NUMERIC affinity.
     */
    private static final String CREATE_TABLE_CONTACT = "CREATE TABLE " + TB_CONTACT + "("
            + CONTACT_ID + " text, "
            + CONTACT_TIME + " long, "
            + CONTACT_NAME + " text, "
            + CONTACT_EMAIL + " text"
            + ")";
}

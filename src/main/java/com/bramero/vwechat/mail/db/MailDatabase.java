package com.bramero.vwechat.mail.db;

import com.raizlabs.android.dbflow.annotation.Database;

/**
 * The DBFlow database that holds the mail cache tables (inbox, outbox, draftbox).
 */
@Database(name = MailDatabase.NAME, version = MailDatabase.VERSION)
public class MailDatabase {
    public static final String NAME = "mail";
    public static final int VERSION = 1;
}

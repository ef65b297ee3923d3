/*
 * Lazily creates a single DBOpenHelper for the mail database and hands out its writable database
 * through getDatabase. The inbox table is written in two steps: insertEmailHeader stores a new
 * mail's header row, and updateEmailContent later fills the body columns of the same
 * account-and-uid row. Every read goes through query, which maps rows to EmailBean with the
 * largest sent value first. searchForAssociateBean scans those rows to suggest receiver addresses.
 */
package com.bramero.vwechat.mail.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.model.MailConfigModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * The legacy mail database (DBOpenHelper's tables): opens it for the per-box services and keeps the
 * inbox table tb_email, whose rows are keyed by account (column _id) and uid.
 */
public class DatabaseService {
    /**
     * The name and version are handed to DBOpenHelper when the singleton is built.
     */
    static final String DB_NAME = "mail_legacy.db";
    static final int DB_VERSION = 9;
    private static DatabaseService instance;
    private final DBOpenHelper helper;

    private DatabaseService() {
        helper = new DBOpenHelper(VWeChatApplication.getApplication(), DB_NAME, DB_VERSION);
    }

    /**
     * Synchronized so that two threads asking at once still create only one instance and one
     * helper.
     */
    public static synchronized DatabaseService getInstance() {
        if (instance == null) {
            instance = new DatabaseService();
        }
        return instance;
    }

    /**
     * Synchronized on the instance, so callers open the database one at a time.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** The database stays open for the other services; SQLite closes it with the process. */
    public void closeDb() {
    }

    /**
     * Writes only header columns. To, cc, bcc, content, size, charset, html, reply and attachment
     * stay empty until updateEmailContent runs for the same uid.
     */
    public void insertEmailHeader(String account, EmailBean bean) {
        ContentValues values = new ContentValues();
        values.put(DBOpenHelper.EMAIL_ID, account);
        values.put(DBOpenHelper.EMAIL_UID, bean.getUid());
        values.put(DBOpenHelper.EMAIL_MESSAGEID, bean.getMessageID());
        values.put(DBOpenHelper.EMAIL_FROM, bean.getFrom());
        values.put(DBOpenHelper.EMAIL_SUBJECT, bean.getSubject());
        values.put(DBOpenHelper.EMAIL_SENTDATA, bean.getSentdata());
        // Booleans are stored as 1 or 0, and query reads only 1 as true.
        values.put(DBOpenHelper.EMAIL_NEWS, bean.isNews() ? 1 : 0);
        getDatabase().insert(DBOpenHelper.TB_EMAIL, null, values);
    }

    public void updateEmailContent(String uid, EmailBean bean) {
        ContentValues values = new ContentValues();
        values.put(DBOpenHelper.EMAIL_TO, bean.getTo());
        values.put(DBOpenHelper.EMAIL_CC, bean.getCc());
        values.put(DBOpenHelper.EMAIL_BCC, bean.getBcc());
        values.put(DBOpenHelper.EMAIL_CONTENT, bean.getContent());
        // Size is stored as its decimal text.
        values.put(DBOpenHelper.EMAIL_SIZE, String.valueOf(bean.getSize()));
        values.put(DBOpenHelper.EMAIL_CHARSET, bean.getCharset());
        values.put(DBOpenHelper.EMAIL_HTML, bean.isHtml() ? 1 : 0);
        values.put(DBOpenHelper.EMAIL_REPLYSIGN, bean.isReplysign() ? 1 : 0);
        values.put(DBOpenHelper.EMAIL_ATTACHMENT, bean.getAttachmentJson());
        // The account comes from MailConfigModel, not a parameter, so only the logged-in account's
        // row with that uid changes; if there is no such row, nothing is written.
        getDatabase().update(DBOpenHelper.TB_EMAIL, values, DBOpenHelper.EMAIL_ID + "=? and " + DBOpenHelper.EMAIL_UID + "=?",
                new String[]{MailConfigModel.getUserName(), uid});
    }

    /** The account's mail with that uid, or null. */
    public EmailBean queryEmail(String account, String uid) {
        List<EmailBean> list = query(DBOpenHelper.EMAIL_ID + "=? and " + DBOpenHelper.EMAIL_UID + "=?", new String[]{account, uid});
        // Rows come with the largest sent value first, so if the account has several rows with
        // this uid, that one is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /** All of the account's mail, newest first; the handler, if any, gets it as message 0. */
    public List<EmailBean> queryEmailList(String account, Handler handler) {
        List<EmailBean> list = query(DBOpenHelper.EMAIL_ID + "=?", new String[]{account});
        // The message has what 0 and the list as obj; it is queued on the handler's thread, and
        // the same list is also returned to the caller.
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 0, list));
        }
        return list;
    }

    public void updateRead(String account, EmailBean bean) {
        ContentValues values = new ContentValues();
        values.put(DBOpenHelper.EMAIL_NEWS, bean.isNews() ? 1 : 0);
        getDatabase().update(DBOpenHelper.TB_EMAIL, values, DBOpenHelper.EMAIL_ID + "=? and " + DBOpenHelper.EMAIL_UID + "=?",
                new String[]{account, bean.getUid()});
    }

    /** The addresses in the inbox's From, To and Cc fields that contain keyword, without the user's own. */
    public List<DailyContactBean> searchForAssociateBean(String keyword) {
        // Keeps first-seen order, so suggestions follow the order of the mail rows. Duplicates are
        // dropped according to DailyContactBean's equals and hashCode.
        Set<DailyContactBean> found = new LinkedHashSet<>();
        // A null or empty keyword returns an empty list without touching the database.
        if (keyword == null || keyword.isEmpty()) {
            return new ArrayList<>(found);
        }
        String word = keyword.toLowerCase();
        for (EmailBean bean : query(DBOpenHelper.EMAIL_ID + "=?", new String[]{MailConfigModel.getUserName()})) {
            for (String field : new String[]{bean.getFrom(), bean.getTo(), bean.getCc()}) {
                // A quick check on the raw field before parsing, so only fields that contain the
                // word are parsed.
                if (field == null || !field.toLowerCase().contains(word)) {
                    continue;
                }
                try {
                    // Parsing is non-strict; an AddressException drops this whole field and the
                    // loop goes on with the next one.
                    for (InternetAddress address : InternetAddress.parse(field, false)) {
                        // The name and address are joined, with a missing name written as the text
                        // "null". For the field "Sales <sales@corp>" and the keyword "sal", the
                        // text "Salessales@corp" matches and a contact named Sales is added.
                        String text = String.valueOf(address.getPersonal()) + address.getAddress();
                        // The user's own address is left out, and that comparison is
                        // case-sensitive.
                        if (text.toLowerCase().contains(word) && !address.getAddress().equals(MailConfigModel.getUserName())) {
                            DailyContactBean contact = new DailyContactBean();
                            contact.setEmailAddr(address.getAddress());
                            // Without a display name, the part before @ becomes the name:
                            // "sales@corp" gives "sales".
                            contact.setContactName(address.getPersonal() == null
                                    ? address.getAddress().split("@")[0] : address.getPersonal());
                            found.add(contact);
                        }
                    }
                } catch (AddressException ignored) {
                }
            }
        }
        return new ArrayList<>(found);
    }

    private List<EmailBean> query(String selection, String[] args) {
        List<EmailBean> list = new ArrayList<>();
        // Selects all columns, sorted by EMAIL_SENTDATA descending.
        Cursor c = getDatabase().query(DBOpenHelper.TB_EMAIL, null, selection, args, null, null,
                DBOpenHelper.EMAIL_SENTDATA + " desc");
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (c.moveToNext()) {
                EmailBean bean = new EmailBean();
                bean.setUid(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_UID)));
                bean.setMessageID(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_MESSAGEID)));
                bean.setFrom(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_FROM)));
                bean.setTo(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_TO)));
                bean.setCc(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_CC)));
                bean.setBcc(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_BCC)));
                bean.setCharset(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_CHARSET)));
                bean.setHtml(c.getInt(c.getColumnIndex(DBOpenHelper.EMAIL_HTML)) == 1);
                // Attachments are stored as JSON text and rebuilt by the bean.
                bean.parseAttachmentJson(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_ATTACHMENT)));
                bean.setSubject(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_SUBJECT)));
                bean.setSentdata(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_SENTDATA)));
                bean.setContent(c.getString(c.getColumnIndex(DBOpenHelper.EMAIL_CONTENT)));
                bean.setNews(c.getInt(c.getColumnIndex(DBOpenHelper.EMAIL_NEWS)) == 1);
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }
}

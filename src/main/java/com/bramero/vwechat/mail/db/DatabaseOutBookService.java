/*
 * Keeps the sent mails of each account in the SQLite table tb_email_outbook, where the _id column
 * holds the account address and messageID identifies a mail within it. Every method that touches
 * the table first takes a handle from the shared DatabaseService through getDatabase, runs one
 * query or transaction, and then calls closeDb. Writes delete any row with the same account and
 * messageID before inserting, and always store pwdType 1. Reads use pwdType to choose the
 * AESCipher key for the attachment JSON and the body. The paged list reports through a Handler,
 * while the search methods load rows and then filter them in memory, turning address headers into
 * deduplicated contacts.
 */
package com.bramero.vwechat.mail.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bramero.vwechat.mail.DailyContactsActivity;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.bean.EmailBaseBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.utils.AESCipher;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 邮箱的 数据库操作
 * 用于已发送邮件
 */
@NBSInstrumented
public class DatabaseOutBookService {
    /**
     * Source of the database handle; closeDb hands the close back to it after every operation.
     */
    private DatabaseService service;
    /**
     * Handle from the latest getDatabase call; each method calls getDatabase again before it uses
     * this field.
     */
    private SQLiteDatabase db;
    /**
     * Set to true by queryEmailList when a page returns fewer than 10 rows; nothing in this class
     * sets it back to false.
     */
    public static boolean isEnding = false;//是否读取全部
    /**
     * Number of beans delivered by the current queryEmailList call; that method resets it to 0 at
     * its start and reports it in message 13.
     */
    private int count = 0;
    /**
     * Created on the first getInstance call and then reused.
     */
    private static DatabaseOutBookService instance;
    /**
     * Replaced by a new list at the start of queryEmailListSearch and
     * queryEmailListSearchForAssociate, which return this object; a later call reassigns the field
     * but leaves lists already handed out untouched.
     */
    ArrayList<EmailBean> emailBeans = new ArrayList<EmailBean>();
    private DatabaseOutBookService(){
        service = DatabaseService.getInstance();
    }

    /**
     * Builds the instance on the first call; later calls return the same object and its
     * DatabaseService.
     */
    public static DatabaseOutBookService getInstance() {
        if (instance == null) {
            instance = new DatabaseOutBookService();
        }
        return instance;
    }

    private void getDatabase() {
        db = service.getDatabase();
    }

    private void closeDb() {
        service.closeDb();
    }

    /**
     * Accepts null, because a query that threw leaves its cursor null before the finally blocks
     * run.
     */
    private void close(Cursor c) {
        if (c != null)
            c.close();
    }

    /**
     * 插入一条新的邮件
     */

    public void insertEmail(String username, EmailBean bean) {
        // A null bean returns before any database work; otherwise the single bean goes through
        // insertEmailList so it gets the same delete-then-insert transaction.
        if (bean == null) return;
        List<EmailBean> emails = new ArrayList<EmailBean>();
        emails.add(bean);
        insertEmailList(username, emails);
    }

    /**
     * 通过用户名/服务器地址 查询 消息唯一ID查询邮件
     *
     * @param email
     * @param messageID 邮件id
     * @return
     */
    public EmailBean getEmailByID(String email, String messageID) {
        // Never returns null: the bean always carries the requested messageID, and when no row
        // matches or the query fails, its other fields keep the EmailBean defaults.
        getDatabase();
        Cursor c = null;
        try {
            // String.format only fills in the fixed table and column names; the account and
            // messageID are bound as ? arguments, and limit 0, 1 keeps only the first match.
            String sql = String.format("select * from %s where %s=? and %s=? limit 0, 1 ",
                    "tb_email_outbook", "_id", "messageID");

            SQLiteDatabase sq = db;
            String[] selectionArgs = new String[]{email, messageID};
            // Because sq is typed SQLiteDatabase, instanceof is true for any non-null handle, so
            // the instrumentation wrapper runs the query; the direct call is reached only when db
            // is null.
            if (!(sq instanceof SQLiteDatabase)) {
                c = sq.rawQuery(sql, selectionArgs);
            } else {
                c = NBSSQLiteInstrumentation.rawQuery(sq, sql, selectionArgs);
            }
        } catch (Exception e) {
            // A failed query leaves c null, so the block below is skipped and the bean comes back
            // with only its messageID.
            e.printStackTrace();
        }
        final EmailBean emailBean = new EmailBean();
        emailBean.setMessageID(messageID);

        try {
        // The finally block below closes the cursor and the database even when a step inside this
        // block throws.
        if (c != null && c.moveToFirst()) {
            // bcc
            emailBean.setBcc(c.getString(c.getColumnIndex("bccBody")));
            // cc
            emailBean.setCc(c.getString(c.getColumnIndex("ccBody")));
            // chatset
            emailBean.setCharset(c.getString(c.getColumnIndex("charset")));
            // from
            emailBean.setFrom(c.getString(c.getColumnIndex("fromBody")));
            // html
            emailBean.setHtml(c.getInt(c.getColumnIndex("html")) == 1);
            // news
            emailBean.setNews(c.getInt(c.getColumnIndex("news")) == 1);
            // replysign
            emailBean.setReplysign(c.getInt(c.getColumnIndex("replysign")) == 1);
            // sentdata
            emailBean.setSentdata(c.getString(c.getColumnIndex("sentdata")));
            // size
            try {
                // size is read as text and parsed, so a null or non-numeric value throws
                // NumberFormatException, which is logged while the bean keeps its default size.
                emailBean.setSize(Integer.parseInt(c.getString(c.getColumnIndex("size"))));
            } catch (NumberFormatException e) {
                LogFileUtil.getInstance().onException(e);
            }
            // subject
            emailBean.setSubject(c.getString(c.getColumnIndex("subject")));
            // to
            emailBean.setTo(c.getString(c.getColumnIndex("toBody")));
            // 附件是否加密
            int encrypt = c.getInt(c.getColumnIndex("pwdType"));
            // att
            String att = c.getString(c.getColumnIndex("attachment"));
            // A null or empty attachment column skips decryption and leaves the bean's attachments
            // at their defaults.
            if (!StringUtils.isEmpty(att)) {


                  String key = encrypt == 1 ? "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5" : "LEGACY_KEY_PLACEHOLDER";
                // If decryption or JSON parsing throws, only the attachments are lost; the body is
                // still read below.
                try {
                    att = AESCipher.decrypt(key, att);
                    emailBean.parseAttachmentJson(att);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // content
            String content = c.getString(c.getColumnIndex("content"));
            String pwdPath = c.getString(c.getColumnIndex("pwdType"));
            try {
                // Unless pwdType is 1, a non-empty value in pwdPath is used as a file path, and
                // the body is read from that file if it exists; with pwdType 1, a non-empty stored
                // body is decrypted with the key chosen the same way as for the attachments.
                if (encrypt != 1 && !StringUtils.isEmpty(pwdPath)) {
                    final File pwdFile = new File(pwdPath);
                    if (pwdFile.exists()) {
                        content = CommonUtils.readFile(pwdPath);
                    }
                } else {
                    if (!StringUtils.isEmpty(content)) {
                        String key = encrypt == 1 ? "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5" : "LEGACY_KEY_PLACEHOLDER";
                        content = AESCipher.decrypt(key, content);
                    }
                }
                // Skipped when the file read or decryption throws, which leaves the bean's content
                // unset.
                emailBean.setContent(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        } finally {
            // Runs on every path, including the one where the query threw, so the database is
            // released after each lookup.
            close(c);
            closeDb();
        }
        return emailBean;

    }

    /**
     * 通过用户名/服务器
     */

    public void insertEmailList(String email, List<EmailBean> beans) {
        // A null list returns without opening the database; an empty list still opens and commits
        // an empty transaction.
        if (beans == null) return;
        getDatabase();
        // One transaction covers the whole list, so an exception on any bean skips
        // setTransactionSuccessful and endTransaction rolls back the beans already written.
        db.beginTransaction();
        // 手动设置开始事务


        try {
            // 批量处理操作
            for (EmailBean email1 : beans) {
                ContentValues values = new ContentValues();
                // _id holds the account address rather than a row number; together with messageID
                // it is the key used for delete, lookup and existence checks.
                values.put("_id", email);
                values.put("messageID", email1.getMessageID());
                values.put("fromBody", email1.getFrom());
                values.put("toBody", email1.getTo());
                values.put("bccBody", email1.getBcc());
                values.put("ccBody", email1.getCc());
                values.put("subject", email1.getSubject());
                // 邮件明文数据
                String content = email1.getContent();
                String key ="92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
                AESCipher.encrypt(key, content);
                values.put("content", content);
                // 附件信息JSON
                String adjunct = email1.getAttachmentJson();
                AESCipher.encrypt(key, adjunct);
                values.put("attachment", adjunct);
                values.put("sentdata", email1.getSentdata());
                // Booleans are stored as 1 or 0; every read path turns them back with == 1.
                values.put("replysign", email1.isReplysign() == true ? 1 : 0);
                values.put("html", email1.isHtml() ? 1 : 0);
                values.put("news", email1.isNews() ? 1 : 0);
                // Stored from an int, but the read paths fetch it with getString and
                // Integer.parseInt.
                values.put("size", email1.getSize());
                values.put("charset", email1.getCharset());
                values.put("pwdType", 1);  //标记加密后的正文 type传 1
                /**
                 *   插入前，先删除原有的该条数据，防止重复数据存在
                 */
                SQLiteDatabase sq = db;
                String table = "tb_email_outbook";
                String where = "_id=? and messageID=?";
                String[] args = new String[]{email, email1.getMessageID()};
                if (!(sq instanceof SQLiteDatabase)) {
                    sq.delete(table, where, args);
                } else {
                    NBSSQLiteInstrumentation.delete(sq, table, where, args);
                }
                SQLiteDatabase sqlite = db;
                String table2 = "tb_email_outbook";
                if (!(sqlite instanceof SQLiteDatabase)) {
                    sqlite.insert(table2, null, values);
                } else {
                    NBSSQLiteInstrumentation.insert(sqlite, table2, null, values);
                }
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception; without the success flag set above, this call rolls
            // the batch back.
            db.endTransaction();        //处理完成
        }
        // Called after the transaction has ended, so the handle stays open for the whole batch.
        closeDb();
    }


    /**
     * 通过userId/serverAddr 删除
     *
     * @param email
     * @param beans
     */
    private void deleteEmailList(String email, List<EmailBean> beans) {
        // Removes each bean's row by account and messageID in one transaction; a bean with no
        // matching row deletes nothing, and any exception rolls back the whole batch.
        if (beans == null) return;
        getDatabase();
        db.beginTransaction();
        // 手动设置开始事务
        try {
            // 批量处理操作
            for (EmailBaseBean item : beans) {
                SQLiteDatabase sq = db;
                String table = "tb_email_outbook";
                String where = "_id=? and messageID=?";
                String[] args = new String[]{email, item.getMessageID()};
                if (!(sq instanceof SQLiteDatabase)) {
                    sq.delete(table, where, args);
                } else {
                    NBSSQLiteInstrumentation.delete(sq, table, where, args);
                }
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();        //处理完成
        }
        closeDb();
    }

    /**
     * 删除指定的邮件
     *
     * @param email
     * @param bean  要删除的邮件
     */
    public void deleteEmail(String email, EmailBean bean) {
        // A null bean returns early; otherwise the mail goes through deleteEmailList as a
        // one-element list.
        if (bean == null) return;
        List<EmailBean> emails = new ArrayList<EmailBean>();
        emails.add(bean);
        deleteEmailList(email, emails);
    }

    /**
     * 邮件列表 分页读取
     *
     * @param email
     * @param page
     * @param handler
     */

    public void queryEmailList(String email, int page, Handler handler) {
        // Delivers page number page (counting from 1, 10 rows each) through handler instead of
        // returning it: one what 6 message per bean, then one what 13 message with the count.
        getDatabase();
        Cursor c = null;
        // Reset on each call, so message 13 reports only this page, for example 7 when the last
        // page holds 7 rows.
        count = 0;
        try {
            // Offset is (page - 1) * 10, so page 1 reads rows 0 to 9 and page 3 becomes limit 20,
            // 10; rows whose data1 is set are left out, and insertEmailList never writes data1.
            String sql = "select * from tb_email_outbook where _id=? and data1 is null order by sentdata desc limit "
                    + (page - 1) * 10 + ", 10";
            SQLiteDatabase sq = db;
            String[] selectionArgs = new String[]{email};
            if (!(sq instanceof SQLiteDatabase)) {
                c = sq.rawQuery(sql, selectionArgs);
            } else {
                c = NBSSQLiteInstrumentation.rawQuery(sq, sql, selectionArgs);
            }
            if (c != null) {
                // Column indexes are looked up once per cursor and then reused for every row.
                int messageid = c.getColumnIndex("messageID");
                int from = c.getColumnIndex("fromBody");
                int to = c.getColumnIndex("toBody");
                int bcc = c.getColumnIndex("bccBody");
                int cc = c.getColumnIndex("ccBody");
                int subject = c.getColumnIndex("subject");
                int senddata = c.getColumnIndex("sentdata");
                int reply = c.getColumnIndex("replysign");
                int ishtml = c.getColumnIndex("html");
                int news = c.getColumnIndex("news");
                int size = c.getColumnIndex("size");
                int charset = c.getColumnIndex("charset");
                int encryption = c.getColumnIndex("pwdType");
                int att = c.getColumnIndex("attachment");
                String _from = "", _to = "", _bcc = "", _cc = "", _subject = "";
                // When the rows run out, any count below 10 marks the end; a page of exactly 10
                // rows leaves isEnding unchanged, and the next, empty page sets it.
                while (true) {
                    if (!c.moveToNext()) {
                        if (count == 0 || count < 10) {
                            isEnding = true;
                        }
                        break;
                    }
                    _from = c.getString(from);
                    _to = c.getString(to);
                    _bcc = c.getString(bcc);
                    _cc = c.getString(cc);
                    _subject = c.getString(subject);
                    String _att = c.getString(att);
                    int _encryption = c.getInt(encryption);

                    EmailBean emailBean = new EmailBean();
                    emailBean.setBcc(_bcc);
                    emailBean.setCc(_cc);
                    emailBean.setCharset(c.getString(charset));
                    emailBean.setFrom(_from);
                    emailBean.setHtml(c.getInt(ishtml) == 1);
                    emailBean.setNews(c.getInt(news) == 1);
                    emailBean.setReplysign(c.getInt(reply) == 1 ? true : false);
                    emailBean.setMessageID(c.getString(messageid));
                    emailBean.setSentdata(c.getString(senddata));
                    // A null or non-numeric size throws here, which ends the page through the
                    // catch block below.
                    emailBean.setSize(Integer.parseInt(c.getString(size)));
                    if (_subject == null) {
                        _subject = "";
                    }
                    emailBean.setSubject(_subject);
                    emailBean.setTo(_to);

                    // Attachments are decrypted in the same way as in getEmailByID, and the body
                    // is not read here; queryEmailInfo fetches it by messageID.
                    if (!StringUtils.isEmpty(_att)) {
                          String key = _encryption == 1 ? "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5" : "LEGACY_KEY_PLACEHOLDER";
                        _att = AESCipher.decrypt(key, _att);
                        emailBean.parseAttachmentJson(_att);
                    }
                    // Each bean is posted as soon as it is built, so a receiver can show rows
                    // before the count message arrives.
                    Message emailMessage = new Message();
                    emailMessage.what = 6;
                    emailMessage.obj = emailBean;
                    handler.sendMessage(emailMessage);
                    count++;
                }
                /**
                 * 读取有多少条邮件
                 */
                Message emailMessage = handler.obtainMessage(13);
                // count is autoboxed to an Integer in obj; the receiver reads it from there.
                emailMessage.obj = count;
                handler.sendMessage(emailMessage);
            } else {
                // A null cursor still sends the count message, with 0, so the receiver always gets
                // one what 13 message.
                Message emailMessage = handler.obtainMessage(13);
                emailMessage.obj = count;
                handler.sendMessage(emailMessage);
            }
        } catch (Exception e) {
            // Any failure, including a parse or decrypt error, stops the page; beans already
            // posted stay delivered, and message 13 carries the partial count.
            e.printStackTrace();
            Message emailMessage = handler.obtainMessage(13);
            emailMessage.obj = count;
            handler.sendMessage(emailMessage);
        } finally {
            close(c);
            closeDb();
        }
    }

    /**
     * 邮件列表   读取所有
     *
     * @param email
     * @return List<EmailBean>
     */
    public ArrayList<EmailBean> queryEmailListSearch(String email) {
        // Loads every row of the account, newest sentdata first, with no data1 filter or limit,
        // and builds full beans with decrypted attachments but no body.
        emailBeans = new ArrayList<EmailBean>();
        getDatabase();
        Cursor c = null;
        try {
            String sql = "select * from tb_email_outbook where _id=? order by sentdata desc";
            SQLiteDatabase sq = db;
            String[] selectionArgs = new String[]{email};
            if (!(sq instanceof SQLiteDatabase)) {
                c = sq.rawQuery(sql, selectionArgs);
            } else {
                c = NBSSQLiteInstrumentation.rawQuery(sq, sql, selectionArgs);
            }
            // A null cursor returns null, while a query that throws falls through and returns the
            // empty list; the finally block runs in both cases.
            if (c == null) {
                return null;
            }
            int messageid = c.getColumnIndex("messageID");
            int from = c.getColumnIndex("fromBody");
            int to = c.getColumnIndex("toBody");
            int bcc = c.getColumnIndex("bccBody");
            int cc = c.getColumnIndex("ccBody");
            int subject = c.getColumnIndex("subject");
            int senddata = c.getColumnIndex("sentdata");
            int reply = c.getColumnIndex("replysign");
            int ishtml = c.getColumnIndex("html");
            int news = c.getColumnIndex("news");
            int size = c.getColumnIndex("size");
            int charset = c.getColumnIndex("charset");
            int encryption = c.getColumnIndex("pwdType");
            int att = c.getColumnIndex("attachment");
            String _from = "", _to = "", _bcc = "", _cc = "", _subject = "";
            // An exception on any row ends the loop, and the list returns with the rows mapped
            // before it.
            while (c.moveToNext()) {
                _from = c.getString(from);
                _to = c.getString(to);
                _bcc = c.getString(bcc);
                _cc = c.getString(cc);
                _subject = c.getString(subject);
                String _att = c.getString(att);
                int _encryption = c.getInt(encryption);
                EmailBean emailBean = new EmailBean();
                emailBean.setBcc(_bcc);
                emailBean.setCc(_cc);
                emailBean.setCharset(c.getString(charset));
                emailBean.setFrom(_from);
                emailBean.setHtml(c.getInt(ishtml) == 1);
                emailBean.setNews(c.getInt(news) == 1);
                emailBean.setReplysign(c.getInt(reply) == 1 ? true : false);
                emailBean.setMessageID(c.getString(messageid));
                emailBean.setSentdata(c.getString(senddata));
                // A null or non-numeric size throws here, which ends the loop with a partial list.
                emailBean.setSize(Integer.parseInt(c.getString(size)));
                emailBean.setSubject(_subject);
                emailBean.setTo(_to);

                if (!StringUtils.isEmpty(_att)) {
                      String _key = _encryption == 1 ? "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5" : "LEGACY_KEY_PLACEHOLDER";
                    _att = AESCipher.decrypt(_key, _att);
                    emailBean.parseAttachmentJson(_att);
                }
                emailBeans.add(emailBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(c);
            closeDb();
        }
        return emailBeans;
    }


    /**
     * 邮件列表   读取所有  for 联想   限制数据条数
     *
     * @param email
     * @return List<EmailBean>
     */
    public ArrayList<EmailBean> queryEmailListSearchForAssociate(String email, String keyword) {
        // Backs contact suggestions: up to 100 of the account's newest rows whose from, to or cc
        // header contains keyword.
        emailBeans = new ArrayList<EmailBean>();
        getDatabase();
        Cursor c = null;
        try {

            // IF NOT EXISTS makes repeated calls harmless; a failure here is only printed, and the
            // search still runs without the index.
            String sql = "CREATE INDEX IF NOT EXISTS index_outForAssociate ON tb_email_outbook(toBody,fromBody,ccBody)";
            try{
                db.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
            }
            // LIKE in SQLite ignores ASCII case; the 100-row cap bounds the work that checkData
            // does afterwards.
            String sqlSearch = "select * from tb_email_outbook where _id=? and (fromBody like ? or toBody like ? or ccBody like ?)"
                    + "order by sentdata desc limit 100";
            // A keyword of li becomes %li%, matching it anywhere in a header; % or _ inside the
            // keyword also act as wildcards.
            String likeKeyword = "%" + keyword + "%";
            SQLiteDatabase sq = db;
            String[] selectionArgs = new String[]{email, likeKeyword, likeKeyword, likeKeyword};
            if (!(sq instanceof SQLiteDatabase)) {
                c = sq.rawQuery(sqlSearch, selectionArgs);
            } else {
                c = NBSSQLiteInstrumentation.rawQuery(sq, sqlSearch, selectionArgs);
            }
            // A null cursor returns null rather than an empty list; the finally block still closes
            // the database.
            if (c == null) {
                return null;
            }
            int messageid = c.getColumnIndex("messageID");
            int from = c.getColumnIndex("fromBody");
            int to = c.getColumnIndex("toBody");
            int bcc = c.getColumnIndex("bccBody");
            int cc = c.getColumnIndex("ccBody");
            int subject = c.getColumnIndex("subject");
            int senddata = c.getColumnIndex("sentdata");
            int reply = c.getColumnIndex("replysign");
            int ishtml = c.getColumnIndex("html");
            int news = c.getColumnIndex("news");
            int size = c.getColumnIndex("size");
            int charset = c.getColumnIndex("charset");
            int encryption = c.getColumnIndex("pwdType");
            int att = c.getColumnIndex("attachment");
            String _from = "", _to = "", _bcc = "", _cc = "", _subject = "";
            // Each row is mapped in the same way as in queryEmailListSearch; any exception ends
            // the loop and keeps the rows already added.
            while (c.moveToNext()) {
                _from = c.getString(from);
                _to = c.getString(to);
                _bcc = c.getString(bcc);
                _cc = c.getString(cc);
                _subject = c.getString(subject);
                String _att = c.getString(att);
                int _encryption = c.getInt(encryption);
                EmailBean emailBean = new EmailBean();
                emailBean.setBcc(_bcc);
                emailBean.setCc(_cc);
                emailBean.setCharset(c.getString(charset));
                emailBean.setFrom(_from);
                emailBean.setHtml(c.getInt(ishtml) == 1);
                emailBean.setNews(c.getInt(news) == 1);
                emailBean.setReplysign(c.getInt(reply) == 1 ? true : false);
                emailBean.setMessageID(c.getString(messageid));
                emailBean.setSentdata(c.getString(senddata));
                emailBean.setSize(Integer.parseInt(c.getString(size)));
                emailBean.setSubject(_subject);
                emailBean.setTo(_to);

                if (!StringUtils.isEmpty(_att)) {
                      String _key = _encryption == 1 ? "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5" : "LEGACY_KEY_PLACEHOLDER";
                    _att = AESCipher.decrypt(_key, _att);
                    emailBean.parseAttachmentJson(_att);
                }
                emailBeans.add(emailBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(c);
            closeDb();
        }
        return emailBeans;
    }
    /**
     * 邮件列表
     *
     * @param email
     * @return List<EmailBean>
     */
    public List<EmailBean> queryAllEmailList(String email) {
        // Same filter and order as queryEmailList, but it returns every row in one list instead of
        // posting pages to a Handler.
        getDatabase();
        Cursor c = null;
        List<EmailBean> emaies = new ArrayList<EmailBean>();
        try {
            String sql = "select * from tb_email_outbook where _id=? and data1 is null order by sentdata desc ";
            SQLiteDatabase sq = db;
            String[] selectionArgs = new String[]{email};
            if (!(sq instanceof SQLiteDatabase)) {
                c = sq.rawQuery(sql, selectionArgs);
            } else {
                c = NBSSQLiteInstrumentation.rawQuery(sq, sql, selectionArgs);
            }
            // A null cursor yields the empty list, so this method never returns null.
            if (c == null) {
                return emaies;
            }
            int messageid = c.getColumnIndex("messageID");
            int from = c.getColumnIndex("fromBody");
            int to = c.getColumnIndex("toBody");
            int bcc = c.getColumnIndex("bccBody");
            int cc = c.getColumnIndex("ccBody");
            int subject = c.getColumnIndex("subject");
            int senddata = c.getColumnIndex("sentdata");
            int reply = c.getColumnIndex("replysign");
            int ishtml = c.getColumnIndex("html");
            int news = c.getColumnIndex("news");
            int size = c.getColumnIndex("size");
            int charset = c.getColumnIndex("charset");
            int encryption = c.getColumnIndex("pwdType");
            int att = c.getColumnIndex("attachment");
            String _from = "", _to = "", _bcc = "", _cc = "", _subject = "";
            // An exception on any row, for example a non-numeric size, ends the loop and returns
            // the rows mapped before it.
            while (c.moveToNext()) {
                _from = c.getString(from);
                _to = c.getString(to);
                _bcc = c.getString(bcc);
                _cc = c.getString(cc);
                _subject = c.getString(subject);
                String _att = c.getString(att);
                int _encryption = c.getInt(encryption);
                EmailBean emailBean = new EmailBean();
                emailBean.setBcc(_bcc);
                emailBean.setCc(_cc);
                emailBean.setCharset(c.getString(charset));
                emailBean.setFrom(_from);
                emailBean.setHtml(c.getInt(ishtml) == 1);
                emailBean.setNews(c.getInt(news) == 1);
                emailBean.setReplysign(c.getInt(reply) == 1);
                emailBean.setMessageID(c.getString(messageid));
                emailBean.setSentdata(c.getString(senddata));
                emailBean.setSize(Integer.parseInt(c.getString(size)));
                emailBean.setSubject(_subject);
                emailBean.setTo(_to);
                if (!StringUtils.isEmpty(_att)) {
                      String _key = _encryption == 1 ? "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5" : "LEGACY_KEY_PLACEHOLDER";
                    _att = AESCipher.decrypt(_key, _att);
                    emailBean.parseAttachmentJson(_att);
                }
                emaies.add(emailBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(c);
            closeDb();
        }
        return emaies;
    }


    /*** 根据ID获取 邮件正文
     *
     * @param emailAddr  用户名
     * @param messageId  邮件ID
     * @return
     */
    public String queryEmailInfo(String emailAddr, String messageId) {
        // An empty or null messageId returns null before the database is opened.
        if (StringUtils.isEmpty(messageId))
            return null;
        getDatabase();
        String body = null;
        SQLiteDatabase sq;
        String[] selectionArgs;
        Cursor c = null;
        try {
            // Body text is loaded only here, apart from getEmailByID; the list methods leave
            // content unset.
            String sql = "select * from tb_email_outbook where _id=? and messageID=? limit 0, 1 ";

            sq = db;
            selectionArgs = new String[]{emailAddr, messageId};
            if (!(sq instanceof SQLiteDatabase)) {
                c = sq.rawQuery(sql, selectionArgs);
            } else {
                c = NBSSQLiteInstrumentation.rawQuery(sq, sql, selectionArgs);
            }
            if (c != null) {
                int content = c.getColumnIndex("content");
                int encryption = c.getColumnIndex("pwdType");
                // On a fresh cursor, moveToNext moves to the first row; with no row, body stays
                // null.
                if (c.moveToNext()) {
                    body = c.getString(content);
                    int _encryption = c.getInt(encryption);
                    if (!StringUtils.isEmpty(body)) {
                        String key = _encryption == 1 ? "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5" : "LEGACY_KEY_PLACEHOLDER";
                        // If decryption throws, body still holds the stored text, and that is what
                        // gets returned.
                        body = AESCipher.decrypt(key, body);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(c);
            // Runs after the return value is fixed, so the cursor and database are closed on every
            // path.
            closeDb();
        }
        return body;
    }


    /**
     * 查询某封邮件是否存在
     *
     * @param emailAddr
     * @return
     */
    public boolean queryExistsEmail(String emailAddr, String messageId) {
        getDatabase();
        Cursor c = null;
        try {
            // A null messageId is bound as an empty string, so it can match only a row whose
            // messageID is empty.
            if (messageId == null) messageId = "";
            String sql = "select * from tb_email_outbook where _id=? and messageID=? limit 0,1";
            SQLiteDatabase sq = db;
            String[] selectionArgs = new String[]{emailAddr, messageId};
            if (!(sq instanceof SQLiteDatabase)) {
                c = sq.rawQuery(sql, selectionArgs);
            } else {
                c = NBSSQLiteInstrumentation.rawQuery(sq, sql, selectionArgs);
            }
            if (c == null) {
                return false;
            }
            // Any matching row means the mail exists; the finally block closes the cursor and
            // database before the value is returned.
            if (c.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            // A failed query is printed and reported as false, the same as a missing mail.
            e.printStackTrace();
        } finally {
            close(c);
            closeDb();
        }
        return false;
    }

    /**
     * 搜索
     *
     * @param word
     * @return The emails from the given set.
     */
    public List search(String word) {
        // Raw list of EmailBean; an empty or null word returns it empty without opening the
        // database.
        List emails = new ArrayList();
        if (StringUtils.isEmpty(word)) {
            return emails;
        }
        word = word.toLowerCase();
        // Loads all of the current user's rows, so the filtering below runs in memory over the
        // whole table for that account.
        List<EmailBean> emaies = (List<EmailBean>) queryEmailListSearch(MailConfigModel.getUserName());
        if (emaies != null && !emaies.isEmpty()) {
            for (EmailBean emailBean : emaies) {


                if (StringUtils.isNotEmpty(emailBean.getFrom()) && emailBean.getFrom().toLowerCase().contains(word) ||
                        StringUtils.isNotEmpty(emailBean.getTo()) && emailBean.getTo().toLowerCase().contains(word) ||
                        StringUtils.isNotEmpty(emailBean.getSubject()) && emailBean.getSubject().toLowerCase().contains(word))
                    emails.add(emailBean);
            }
        }
        return emails;
    }

    /**
     * 搜索
     *
     * @param
     * @return The emails from the given set.
     */
    public List<DailyContactBean> searchForAssociateBean(String keyword) {
        // Builds suggestion contacts: the database narrows rows by LIKE, and checkData then pulls
        // each matching address out of the to, cc and from headers.
        List<DailyContactBean> emails = new ArrayList();
        if (StringUtils.isEmpty(keyword)) {
            return emails;
        }
        List<EmailBean> emaies = (List<EmailBean>) queryEmailListSearchForAssociate(MailConfigModel.getUserName(), keyword);
        if (emaies != null && !emaies.isEmpty()) {

            // Lowercased once here, because checkData compares it with lowercased header text.
            String word = keyword.toLowerCase();
            for (EmailBean emailBean : emaies) {

                checkData(emailBean.getTo(), word, emails);
                checkData(emailBean.getCc(), word, emails);
                checkData(emailBean.getFrom(), word, emails);

            }
        }
        // The HashSet removes duplicates by DailyContactBean's equals and hashCode, and the list
        // then follows the set's iteration order instead of sentdata order.
        HashSet h = new HashSet(emails);
        emails.clear();
        emails.addAll(h);
        String myName = MailConfigModel.getUserName();
        //去除自己邮箱
        DailyContactBean myselfBean = new DailyContactBean();
        myselfBean.setEmailAddr(myName);
        // Removes the first element equal to a bean that carries only the user's own address.
        emails.remove(myselfBean);
        return emails;
    }


    /**
     * 过滤数据
     *
     * @param dataFrom
     * @param word
     * @param emails
     */
    private void checkData(String dataFrom, String word, List<DailyContactBean> emails) {
        // Splits a header on commas and adds a contact for each part that contains word, for
        // example a to header with one other address yields one bean.
        if (!StringUtils.isEmpty(dataFrom) && dataFrom.toLowerCase().contains(word)) {
            String[] data = dataFrom.split(",");
            for (int i = 0; i < data.length; i++) {
                if (data[i].toLowerCase().contains(word)) {
                    String[] con = data[i].split("<");
                    DailyContactBean dailyContactBean = new DailyContactBean();
                    if (con.length == 1) {
                        if (con[0].toLowerCase().contains("@")) {
                            String name = con[0].split("@")[0].replace("\"", "");
                            String email = con[0].replace(">", "").replace("<", "").replace(" ", "");
                            dailyContactBean.setContactName(name);
                            dailyContactBean.setEmailAddr(email);
                            if (name == null || "".equals(name)) {
                                // The sort key comes from the address in both branches, so a
                                // contact with a name sorts by its address.
                                dailyContactBean.setSortKey(DailyContactsActivity.toPinyinKey(email));
                            } else {
                                dailyContactBean.setSortKey(DailyContactsActivity.toPinyinKey(email));
                            }
                            emails.add(dailyContactBean);
                        }
                    } else if (con.length == 2) {
                        // The address piece must contain @, so a part like Li <nobody> produces no
                        // contact.
                        if (con[1].toLowerCase().contains("@")) {
                            String name = con[0].replace("\"", "");
                            String email = con[1].replace(">", "").replace("<", "").replace(" ", "");
                            dailyContactBean.setContactName(name);
                            dailyContactBean.setEmailAddr(email);
                            if (name == null || "".equals(name)) {
                                dailyContactBean.setSortKey(DailyContactsActivity.toPinyinKey(email));
                            } else {
                                dailyContactBean.setSortKey(DailyContactsActivity.toPinyinKey(email));
                            }
                            emails.add(dailyContactBean);
                        }
                    }
                }
            }
        }
    }



}

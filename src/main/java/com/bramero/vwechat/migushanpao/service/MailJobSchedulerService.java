/*
 * Runs as a scheduled job that pulls new inbox mail for the configured account in the background
 * and trims the local mail tables. onStartJob allows one run per five minutes using the
 * "last_sync" stamp in the "mail" preferences. It then starts RecvMailJob on a new thread, or only
 * DatabaseCleaner when receive settings are incomplete or the fail counter blocks the run.
 * RecvMailJob fetches messages above the highest stored inbox uid, stores them, broadcasts their
 * summaries under ACTION_NEW_MAIL and updates the shared "job_failed" counter. Its finishing
 * callbacks, except an onComplete with no headers, then start a DatabaseCleaner, which keeps at
 * most MAX_MAIL rows per address in the inbox, outbox and draftbox tables.
 */
package com.bramero.vwechat.migushanpao.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.MailDatabase;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.List;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;

/**
 * 邮件接收服务,notify
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@NotProguard
public class MailJobSchedulerService extends JobService {
    /**
     * Action of the broadcast that RecvMailJob sends after storing new mail; its extra "data"
     * holds the JSON list of EmailBean summaries.
     */
    public static final String ACTION_NEW_MAIL = "com.bramero.mail.MailJobSchedulerService";
    /**
     * Row cap per address and per table kept by DatabaseCleaner; a table holding 1003 rows for an
     * address loses its 3 lowest uids.
     */
    private static final int MAX_MAIL = 1000;

    /**
     * Fetching stays allowed while "job_failed" is at most 3. The fourth recorded failure blocks
     * one run and clears the counter, so a later run fetches again. onComplete and onNoMail set
     * the counter back to 0.
     */
    private boolean validateFailCount() {
        SharedPreferences sp = getSharedPreferences("mail", MODE_PRIVATE);
        int failCount = sp.getInt("job_failed", 0);
        if (failCount > 3) {
            resetFailCount();
        }
        return failCount <= 3;
    }

    /**
     * Clears the counter that validateFailCount reads; apply() updates the in-memory preferences
     * at once and writes to disk in the background.
     */
    private void resetFailCount() {
        SharedPreferences sp = getSharedPreferences("mail", MODE_PRIVATE);
        sp.edit().putInt("job_failed", 0).apply();
    }

    /**
     * Adds one to "job_failed" for each onError callback; with the limit in validateFailCount,
     * four errors without a reset in between make the next eligible run skip fetching.
     */
    private void increaseFailCount() {
        SharedPreferences sp = getSharedPreferences("mail", MODE_PRIVATE);
        int failCount = sp.getInt("job_failed", 0);
        sp.edit().putInt("job_failed", failCount + 1).apply();
    }

    /**
     * Follows the same decision path as onStartJob but has no job to finish: returns true when a
     * fetch or cleaner thread was started, and false when throttled, unconfigured, or when no user
     * name is known.
     */
    private boolean receive() {
        SharedPreferences sp = getSharedPreferences("mail", MODE_PRIVATE);
        long lastSync = sp.getLong("last_sync", 0);
        if (System.currentTimeMillis() - lastSync < 1000 * 60 * 5) {
            return false;
        }
        sp.edit().putLong("last_sync", System.currentTimeMillis()).apply();
        MailConfig config = MailConfigModel.loadMailConfig();
        if (config == null) {
            return false;
        }
        if (!config.getReceiveadderss().isEmpty() && !config.getReceiveport().isEmpty() && !MailConfigModel.getPassword().isEmpty()) {
            if (!validateFailCount()) {
                String address = MailConfigModel.getUserName();
                if (address != null && !address.isEmpty()) {
                    new Thread(new DatabaseCleaner(address)).start();
                    return true;
                } else {
                    return false;
                }
            }
            final RecvMailJob recvMailJob = new RecvMailJob(config.getReceiveadderss(), Integer.parseInt(config.getReceiveport()), MailConfigModel.getUserName(), MailConfigModel.getPassword(), MailConfigModel.isReceiveSsl());
            new Thread(recvMailJob).start();
            return true;
        } else {
            String address = MailConfigModel.getUserName();
            if (address != null && !address.isEmpty()) {
                new Thread(new DatabaseCleaner(address)).start();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Every path calls jobFinished with reschedule requested, without waiting for any thread it
     * started; the return value is true only when a fetch or cleaner thread was started.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        SharedPreferences sp = getSharedPreferences("mail", MODE_PRIVATE);
        long lastSync = sp.getLong("last_sync", 0);
        // A run less than 300000 ms (five minutes) after the stored stamp exits at once; for
        // example, a run 4 minutes after the stamp ends here without touching the network or the
        // database.
        if (System.currentTimeMillis() - lastSync < 1000 * 60 * 5) {
            jobFinished(jobParameters, true);
            return false;
        }
        // The stamp is written before the config check, so even a run that finds no config blocks
        // the next five minutes.
        sp.edit().putLong("last_sync", System.currentTimeMillis()).apply();
        MailConfig config = MailConfigModel.loadMailConfig();
        if (config == null) {
            jobFinished(jobParameters, true);
            return false;
        }
        // Fetching needs a receive host, a port and a password; without all three, the run only
        // trims the tables.
        if (!config.getReceiveadderss().isEmpty() && !config.getReceiveport().isEmpty() && !MailConfigModel.getPassword().isEmpty()) {
            // When validateFailCount blocks this run, no mail is fetched, but the cleaner still
            // runs if a user name is known.
            if (!validateFailCount()) {
                String address = MailConfigModel.getUserName();
                if (address != null && !address.isEmpty()) {
                    new Thread(new DatabaseCleaner(address)).start();
                    jobFinished(jobParameters, true);
                    return true;
                } else {
                    jobFinished(jobParameters, true);
                    return false;
                }
            }
            // The port string must parse as an int; a non-numeric value throws
            // NumberFormatException out of onStartJob.
            final RecvMailJob recvMailJob = new RecvMailJob(config.getReceiveadderss(), Integer.parseInt(config.getReceiveport()), MailConfigModel.getUserName(), MailConfigModel.getPassword(), MailConfigModel.isReceiveSsl());
            new Thread(recvMailJob).start();
            jobFinished(jobParameters, true);
            return true;
        } else {
            // Without receive settings the job still trims the tables for the stored user name; a
            // null or empty name leaves nothing to do, and the method returns false.
            String address = MailConfigModel.getUserName();
            if (address != null && !address.isEmpty()) {
                new Thread(new DatabaseCleaner(address)).start();
                jobFinished(jobParameters, true);
                return true;
            } else {
                jobFinished(jobParameters, true);
                return false;
            }
        }
    }

    /**
     * Returning false asks the system not to reschedule a stopped job; threads already started by
     * onStartJob are not interrupted here.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    /**
     * Fetches mail for one account on a worker thread, using connection settings captured at
     * construction from MailConfigModel.
     */
    private class RecvMailJob implements Runnable {
        private String host;
        private int port;
        private String account;
        private String password;
        private boolean useSsl;

        public RecvMailJob(String host, int port, String account, String password, boolean useSSL) {
            this.host = host;
            this.port = port;
            this.account = account;
            this.password = password;
            this.useSsl = useSSL;
        }

        @Override
        public void run() {
            try {
                //找到最大的uid
                FlowCursor cursor = SQLite.select(Method.max(InboxModel_Table.uid))
                        .from(InboxModel.class)
                        .where(InboxModel_Table.addr.eq(this.account))
                        .query();
                // A fetch only continues from existing inbox rows. With no row for the account, or
                // a highest uid of 0, nothing is fetched, the fail counter is left alone and no
                // cleaner starts.
                if (cursor == null || !cursor.moveToFirst() || cursor.getLongOrDefault(0, 0L) == 0) {
                    System.out.println("RecvMailJob, no max uid found in inbox");
                    LogFileUtil.getInstance().writeMailLog("RecvMailJob, no max uid found in inbox");
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                } else {
                    final long maxUid = cursor.getLongOrDefault(0, 0L);
                    System.out.println("RecvMailJob, max uid in inbox is " + maxUid);
                    LogFileUtil.getInstance().writeMailLog("RecvMailJob, max uid in inbox is " + maxUid);
                    if (maxUid == 0L) {
                        cursor.close();
                        return;
                    }
                    // The cursor is closed before the mail session opens, so no database cursor
                    // stays open during network I/O.
                    cursor.close();
                    ReceiveMailSession session = this.useSsl ? ReceiveMailSession.createSSL(this.host, this.port, this.account, this.password) : ReceiveMailSession.create(this.host, this.port, this.account, this.password);
                    // Requests uids from one above the stored maximum up to 0xFFFFFFFF; with a
                    // stored maximum of 120 the range starts at 121, so messages already in the
                    // inbox are not fetched again.
                    session.receiveUID(maxUid + 1, 0xFFFFFFFFL, null, true, true, new ReceiveMailSession.MailRecvListener() {
                        // Filled by onHeaderReceived and read in onComplete; it belongs to this
                        // one receive call, so messages do not carry over between runs.
                        private List<ReceivedEmail> emails = new ArrayList<>();

                        @Override
                        public void onHeaderReceived(ReceivedEmail email) {
                            this.emails.add(email);
                        }

                        @Override
                        public void onPartReceived(ReceivedEmail email) {
                            System.out.println("RecvMailJob, onPartReceived");
                            LogFileUtil.getInstance().writeMailLog("RecvMailJob, onPartReceived");
                        }

                        @Override
                        public void onNoMail() {
                            System.out.println("RecvMailJob, onNoMail");
                            LogFileUtil.getInstance().writeMailLog("RecvMailJob, onNoMail");
                            resetFailCount();
                            new Thread(new DatabaseCleaner(account)).start();
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Each error raises the fail counter that validateFailCount checks;
                            // the cleaner still runs afterwards.
                            System.out.println("RecvMailJob, " + t.getMessage());
                            LogFileUtil.getInstance().writeMailLog("RecvMailJob, " + t.getMessage());
                            increaseFailCount();
                            new Thread(new DatabaseCleaner(account)).start();
                        }

                        @Override
                        public void onComplete() {
                            System.out.println("RecvMailJob, onComplete");
                            LogFileUtil.getInstance().writeMailLog("RecvMailJob, onComplete");
                            // The counter is cleared before the list is checked, so a completed
                            // call with no headers still counts as success.
                            resetFailCount();
                            if (this.emails.isEmpty()) {
                                System.out.println("RecvMailJob, no mail received");
                                LogFileUtil.getInstance().writeMailLog("RecvMailJob, no mail received");
                                // This path returns without starting DatabaseCleaner, unlike the
                                // other finishing callbacks.
                                return;
                            } else {
                                List<EmailBean> beans = new ArrayList<>();
                                for (ReceivedEmail email : this.emails) {
                                    // Each message is passed with the account to
                                    // MailInboxFragment.persistEmail before its summary bean is
                                    // built.
                                    MailInboxFragment.persistEmail(email, account);
                                    EmailBean bean = new EmailBean();
                                    bean.setUid(email.getUid() + "");
                                    bean.setSubject(email.getSubject());
                                    bean.setFrom(email.getFrom().getEmail());
                                    // The news flag is the inverse of the message's seen flag.
                                    bean.setNews(!email.isSeen());
                                    beans.add(bean);
                                }
                                //发送广播，通知成功
                                Intent intent = new Intent(MailJobSchedulerService.ACTION_NEW_MAIL);
                                // setPackage limits delivery to receivers inside this app.
                                intent.setPackage(getPackageName());
                                // The summaries go out as one JSON array string under the extra
                                // "data".
                                intent.putExtra("data", NBSGsonInstrumentation.toJson(new Gson(), beans));
                                sendBroadcast(intent);
                                System.out.println("RecvMailJob, count=" + beans.size() + ", send broadcast");
                                LogFileUtil.getInstance().writeMailLog("RecvMailJob, count=" + beans.size() + ", send broadcast");
                                new Thread(new DatabaseCleaner(account)).start();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Exceptions that reach this catch are only printed and do not change the fail
                // counter.
                e.printStackTrace();
            }
        }
    }

    /**
     * Trims the inbox, outbox and draftbox rows of one address down to MAX_MAIL each, deleting the
     * lowest uids first.
     */
    private class DatabaseCleaner implements Runnable {
        private String address;

        @Override
        public void run() {
            // Each table is trimmed in its own transaction, so a failure in one table does not
            // undo the work on the others.
            DatabaseWrapper wrapper = FlowManager.getWritableDatabase(MailDatabase.class);
            cleanInbox(wrapper);
            cleanOutbox(wrapper);
            cleanDraftbox(wrapper);
        }

        private DatabaseCleaner(String address) {
            this.address = address;
        }

        /**
         * Reads the address's uids in ascending order, computes diff = count - MAX_MAIL and
         * deletes the first diff of them.
         */
        private void cleanInbox(DatabaseWrapper db) {
            FlowCursor cursor = null;
            try {
                db.beginTransaction();
                cursor = SQLite.select(InboxModel_Table.uid)
                        .from(InboxModel.class)
                        .where(InboxModel_Table.addr.eq(this.address))
                        .orderBy(InboxModel_Table.uid, true)
                        .query();
                // No cursor or no rows means nothing to trim; the transaction is still marked
                // successful before endTransaction in the finally block.
                if (cursor == null) {
                    db.setTransactionSuccessful();
                    return;
                }
                if (!cursor.moveToFirst()) {
                    db.setTransactionSuccessful();
                    return;
                }
                final int count = cursor.getCount();
                // For example, 1000 rows give diff 0 and nothing is deleted, while 1005 rows give
                // diff 5.
                final int diff = count - MAX_MAIL;
                System.out.println("DatabaseCleaner[inbox], count is " + count + ", diff is " + diff);
                LogFileUtil.getInstance().writeMailLog("DatabaseCleaner[inbox], count is " + count + ", diff is " + diff);
                if (diff <= 0) {
                    db.setTransactionSuccessful();
                    return;
                }
                List<Long> ids = new ArrayList<>();
                // The cursor already sits on the lowest uid, which is taken without a zero check;
                // the loop then adds at most diff - 1 more.
                long uid = cursor.getLongOrDefault(0, 0L);

                ids.add(uid);
                for (int i = 1; i < diff; i++) {
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    uid = cursor.getLongOrDefault(0, 0L);
                    // A uid of 0 is skipped but still uses up a loop step, so fewer than diff uids
                    // may be listed.
                    if (uid == 0) {
                        continue;
                    }
                    ids.add(uid);
                }
                System.out.println("DatabaseCleaner[inbox], IN " + ids);
                LogFileUtil.getInstance().writeMailLog("DatabaseCleaner[inbox], IN " + ids);
                // Deletion matches by address and uid, so every row sharing a listed uid is
                // removed, which can be more than diff rows.
                SQLite.delete(InboxModel.class)
                        .where(InboxModel_Table.addr.eq(this.address))
                        .and(InboxModel_Table.uid.in(ids))
                        .execute();
                db.setTransactionSuccessful();
                System.out.println("DatabaseCleaner[inbox], deleted " + diff + " emails");
                LogFileUtil.getInstance().writeMailLog("DatabaseCleaner[inbox], deleted " + diff + " emails");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        }

        /**
         * Same trimming as cleanInbox, applied to the address's outbox rows.
         */
        private void cleanOutbox(DatabaseWrapper db) {
            FlowCursor cursor = null;
            try {
                db.beginTransaction();
                cursor = SQLite.select(OutboxModel_Table.uid)
                        .from(OutboxModel.class)
                        .where(OutboxModel_Table.addr.eq(this.address))
                        .orderBy(OutboxModel_Table.uid, true)
                        .query();
                if (cursor == null) {
                    db.setTransactionSuccessful();
                    return;
                }
                if (!cursor.moveToFirst()) {
                    db.setTransactionSuccessful();
                    return;
                }
                final int count = cursor.getCount();
                final int diff = count - MAX_MAIL;
                System.out.println("DatabaseCleaner[outbox], count is " + count + ", diff is " + diff);
                LogFileUtil.getInstance().writeMailLog("DatabaseCleaner[outbox], count is " + count + ", diff is " + diff);
                if (diff <= 0) {
                    db.setTransactionSuccessful();
                    return;
                }
                List<Long> ids = new ArrayList<>();
                long uid = cursor.getLongOrDefault(0, 0L);

                ids.add(uid);
                for (int i = 1; i < diff; i++) {
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    uid = cursor.getLongOrDefault(0, 0L);
                    if (uid == 0) {
                        continue;
                    }
                    ids.add(uid);
                }
                System.out.println("DatabaseCleaner[outbox], IN " + ids);
                LogFileUtil.getInstance().writeMailLog("DatabaseCleaner[outbox], IN " + ids);
                SQLite.delete(OutboxModel.class)
                        .where(OutboxModel_Table.addr.eq(this.address))
                        .and(OutboxModel_Table.uid.in(ids))
                        .execute();
                db.setTransactionSuccessful();
                System.out.println("DatabaseCleaner[outbox], deleted " + diff + " emails");
                LogFileUtil.getInstance().writeMailLog("DatabaseCleaner[outbox], deleted " + diff + " emails");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        }

        /**
         * Same trimming as cleanInbox, applied to the address's draftbox rows.
         */
        private void cleanDraftbox(DatabaseWrapper db) {
            FlowCursor cursor = null;
            try {
                db.beginTransaction();
                cursor = SQLite.select(DraftboxModel_Table.uid)
                        .from(DraftboxModel.class)
                        .where(DraftboxModel_Table.addr.eq(this.address))
                        .orderBy(DraftboxModel_Table.uid, true)
                        .query();
                if (cursor == null) {
                    db.setTransactionSuccessful();
                    return;
                }
                if (!cursor.moveToFirst()) {
                    db.setTransactionSuccessful();
                    return;
                }
                final int count = cursor.getCount();
                final int diff = count - MAX_MAIL;
                System.out.println("DatabaseCleaner[draftbox], count is " + count + ", diff is " + diff);
                LogFileUtil.getInstance().writeMailLog("DatabaseCleaner[draftbox], count is " + count + ", diff is " + diff);
                if (diff <= 0) {
                    db.setTransactionSuccessful();
                    return;
                }
                List<Long> ids = new ArrayList<>();
                long uid = cursor.getLongOrDefault(0, 0L);

                ids.add(uid);
                for (int i = 1; i < diff; i++) {
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    uid = cursor.getLongOrDefault(0, 0L);
                    if (uid == 0) {
                        continue;
                    }
                    ids.add(uid);
                }
                System.out.println("DatabaseCleaner[draftbox], IN " + ids);
                LogFileUtil.getInstance().writeMailLog("DatabaseCleaner[draftbox], IN " + ids);
                SQLite.delete(DraftboxModel.class)
                        .where(DraftboxModel_Table.addr.eq(this.address))
                        .and(DraftboxModel_Table.uid.in(ids))
                        .execute();
                db.setTransactionSuccessful();
                System.out.println("DatabaseCleaner[draftbox], deleted " + diff + " emails");
                LogFileUtil.getInstance().writeMailLog("DatabaseCleaner[draftbox], deleted " + diff + " emails");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        }
    }
}

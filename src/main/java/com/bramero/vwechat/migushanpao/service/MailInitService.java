/*
 * Seeds the local inbox, sent and draft tables with message headers fetched from the configured
 * mail server. onHandleIntent starts one thread per folder. Each runnable checks a per-folder
 * attempt cap, loads and validates the mail settings, and on a first run stops if the table
 * already holds rows for the account; otherwise it fetches a batch of headers. On completion the
 * headers are converted and persisted, and a follow-up runnable fetches the next older batch by
 * UID. The attempt counters and lowest-UID fields on the service are shared by all runnables of
 * the same folder.
 */
package com.bramero.vwechat.migushanpao.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.keepalive.WakeService;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.fragment.MailDraftboxFragment;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.fragment.MailOutboxFragment;
import com.bramero.vwechat.mail.model.MailConfigModel;

import java.util.ArrayList;
import java.util.List;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;

/**
 * <p>描述：邮件初始化数据</p>
 */
@NotProguard
public class MailInitService extends IntentService {
    /**
     * Batch size: the count for the newest-messages fetch and the width of each older UID range.
     */
    private final static int NUM_LOAD = 20;
    
    /**
     * Attempts per folder, counted for each run that passes the cap, even when that run then stops
     * for missing settings or an exception; five attempts in all per service instance.
     */
    private int inboxCount, outboxCount, draftboxCount;
    /**
     * Lowest UID seen so far in each folder across all its runs; starting at Integer.MAX_VALUE
     * means the first header received always lowers it.
     */
    private long inboxMinUID = Integer.MAX_VALUE, outboxMinUID = Integer.MAX_VALUE, draftboxMinUID = Integer.MAX_VALUE;
    
    /**
     * Public no-argument constructor through which the system creates the service; it names the
     * worker thread.
     */
    public MailInitService() {
        this("MailInitService");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // On Android 8.0 and later the service is moved to the foreground with the notification
        // from WakeService, using the class hash code as the notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = WakeService.foregroundNotification(this);
            startForeground(MailInitService.class.hashCode(), notification);
        }
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // The three folders are seeded concurrently, each starting with a newest-batch run
        // (fromLatest true).
        new Thread(new InboxInitialization(true)).start();
        new Thread(new OutboxInitialization(true)).start();
        new Thread(new DraftboxInitialization(true)).start();
    }
    
    public MailInitService(String name) {
        super(name);
    }
    
    /**
     * 收件箱初始化工具
     */
    private class InboxInitialization implements Runnable {
        /**
         * Connection settings are filled in from the stored configuration at the start of each
         * run; fromLatest chooses between the newest batch and the batch just below the lowest UID
         * seen.
         */
        private String receiveAddress, account, password;
        private boolean useSsl, fromLatest;
        private int receivePort;
        
        private InboxInitialization(boolean fromLatest) {
            this.fromLatest = fromLatest;
        }
        
        @Override
        public void run() {
            try {
                if (inboxCount >= 5) {// 收件箱最大初始化次数
                    System.out.println("MailInitialization, count is " + inboxCount);
                    return;
                }
                // Incremented before any other check, so the cap limits attempts and not just
                // successful fetches: runs with counts 0 to 4 proceed and the sixth returns.
                inboxCount++;
                // No stored configuration means no account is set up; the run ends without
                // retrying.
                MailConfig config = MailConfigModel.loadMailConfig();
                if (config == null) {
                    System.out.println("MailInitialization, MailConfig is null");
                    return;
                } else {
                    receiveAddress = config.getReceiveadderss();
                    // A non-numeric port makes parseInt throw, which the outer catch prints,
                    // ending the run.
                    receivePort = Integer.parseInt(config.getReceiveport());
                    account = MailConfigModel.getUserName();
                    password = MailConfigModel.getPassword();
                    useSsl = MailConfigModel.isReceiveSsl();
                    // Any empty setting or a zero port is treated as no mailbox bound, so nothing
                    // is fetched.
                    if (receiveAddress.isEmpty() || receivePort == 0 || account.isEmpty() || password.isEmpty()) {
                        System.out.println("MailInitialization, not binding email address");
                        return;
                    }
                }
                // Largest stored UID among inbox rows of this account, used only to tell whether
                // the table has already been seeded.
                FlowCursor cursor = SQLite.select(Method.max(InboxModel_Table.uid))
                        .from(InboxModel.class)
                        .where(InboxModel_Table.addr.eq(account))
                        .query();
                // Only a first run stops on existing data (non-zero max UID); follow-up runs skip
                // this check. Either way the cursor is closed before continuing or returning.
                if (fromLatest && cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0) {
                    System.out.println("MailInitialization, data queried from database, stop init");
                    cursor.close();
                    return;
                } else if (cursor != null) {
                    cursor.close();
                }
                System.out.println("MailInitialization, start to receive inbox");
                // The listener keeps its own list of headers for this run only, while the lowest
                // UID is written to the shared service field.
                ReceiveMailSession.MailRecvListener listener = new ReceiveMailSession.MailRecvListener() {
                    private List<ReceivedEmail> received = new ArrayList<>();
                    
                    @Override
                    public void onComplete() {
                        System.out.println("MailInitialization, onComplete");
                        // Headers become InboxModel rows tagged with the account.
                        List<InboxModel> models = MailInboxFragment.convertEmails(received, account);
                        if (models.isEmpty()) {
                            System.out.println("MailInitialization, no mail received");
                        } else {
                            // 持久化到DB
                            MailInboxFragment.persistHeaders(models);
                            // Chaining happens only when this batch produced rows, so an empty
                            // batch ends the sequence; the cap above ends it after five attempts.
                            new Thread(new InboxInitialization(false)).start();
                        }
                    }
                    
                    @Override
                    public void onNoMail() {
                        System.out.println("MailInitialization, onNoMail");
                    }
                    
                    @Override
                    public void onError(Throwable throwable) {
                        System.out.println("MailInitialization, " + throwable.getMessage());
                    }
                    
                    @Override
                    public void onHeaderReceived(ReceivedEmail receivedEmail) {
                        // Keeps the lowest UID across all batches, so each follow-up range starts
                        // below everything fetched before.
                        if (receivedEmail.getUid() < inboxMinUID) {
                            inboxMinUID = receivedEmail.getUid();
                        }
                        received.add(receivedEmail);
                    }
                    
                    @Override
                    public void onPartReceived(ReceivedEmail receivedEmail) {
                        System.out.println("MailInitialization, onPartReceived");
                    }
                };
                // SSL or plain connection according to the stored receive setting.
                ReceiveMailSession session = useSsl ?
                        ReceiveMailSession.createSSL(receiveAddress, receivePort, account, password) :
                        ReceiveMailSession.create(receiveAddress, receivePort, account, password);
                if (fromLatest) {
                    // The first run fetches the newest NUM_LOAD messages from the session's
                    // default folder.
                    session.receiveLast(NUM_LOAD, 0, null, false, false, listener);
                } else {
                    // Follow-up runs fetch the UID range just below the lowest seen: with a lowest
                    // UID of 181 the range is 161 to 180, and if 161 is then the lowest, the next
                    // range is 141 to 160.
                    session.receiveUID(inboxMinUID - NUM_LOAD, inboxMinUID - 1, null, false, false, listener);
                }
            } catch (Exception e) {
                // Any exception ends this run with a printed stack trace, and no follow-up batch
                // is started.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 发件箱初始化工具
     */
    private class OutboxInitialization implements Runnable {
        /**
         * Same per-run connection settings as the inbox runnable, but fetching from a named server
         * folder instead of the default one.
         */
        private String receiveAddress, account, password;
        private boolean useSsl, fromLatest;
        private int receivePort;
        
        private OutboxInitialization(boolean fromLatest) {
            this.fromLatest = fromLatest;
        }
        
        @Override
        public void run() {
            try {
                if (outboxCount >= 5) {// 发件箱最大初始化次数
                    System.out.println("MailInitialization, count is " + outboxCount);
                    return;
                }
                // As for the inbox, the attempt is counted before the settings are checked.
                outboxCount++;
                MailConfig config = MailConfigModel.loadMailConfig();
                if (config == null) {
                    System.out.println("MailInitialization, MailConfig is null");
                    return;
                } else {
                    receiveAddress = config.getReceiveadderss();
                    receivePort = Integer.parseInt(config.getReceiveport());
                    account = MailConfigModel.getUserName();
                    password = MailConfigModel.getPassword();
                    useSsl = MailConfigModel.isReceiveSsl();
                    if (receiveAddress.isEmpty() || receivePort == 0 || account.isEmpty() || password.isEmpty()) {
                        System.out.println("MailInitialization, not binding email address");
                        return;
                    }
                }
                // Largest stored sent-mail UID for this account; non-zero means the table is
                // already seeded.
                FlowCursor cursor = SQLite.select(Method.max(OutboxModel_Table.uid))
                        .from(OutboxModel.class)
                        .where(OutboxModel_Table.addr.eq(account))
                        .query();
                // The skip applies only to the first run; later runs just close the cursor and
                // fetch older mail.
                if (fromLatest && cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0) {
                    System.out.println("MailInitialization, data queried from database, stop init");
                    cursor.close();
                    return;
                } else if (cursor != null) {
                    cursor.close();
                }
                System.out.println("MailInitialization, start to receive outbox");
                ReceiveMailSession.MailRecvListener listener = new ReceiveMailSession.MailRecvListener() {
                    private List<ReceivedEmail> received = new ArrayList<>();
                    
                    @Override
                    public void onComplete() {
                        System.out.println("MailInitialization, onComplete");
                        // Converted to OutboxModel rows for the account and persisted through
                        // MailOutboxFragment.
                        List<OutboxModel> models = MailOutboxFragment.convertEmails(received, account);
                        if (models.isEmpty()) {
                            System.out.println("MailInitialization, no mail received");
                        } else {
                            // 持久化到DB
                            MailOutboxFragment.persistHeaders(models);
                            // A follow-up run is started only when rows were produced, within the
                            // shared attempt cap.
                            new Thread(new OutboxInitialization(false)).start();
                        }
                    }
                    
                    @Override
                    public void onNoMail() {
                        System.out.println("MailInitialization, onNoMail");
                    }
                    
                    @Override
                    public void onError(Throwable throwable) {
                        System.out.println("MailInitialization, " + throwable.getMessage());
                    }
                    
                    @Override
                    public void onHeaderReceived(ReceivedEmail receivedEmail) {
                        // Updates the sent-folder minimum, which sets the UID window of the next
                        // follow-up run.
                        if (receivedEmail.getUid() < outboxMinUID) {
                            outboxMinUID = receivedEmail.getUid();
                        }
                        received.add(receivedEmail);
                    }
                    
                    @Override
                    public void onPartReceived(ReceivedEmail receivedEmail) {
                        System.out.println("MailInitialization, onPartReceived");
                    }
                };
                ReceiveMailSession session = useSsl ?
                        ReceiveMailSession.createSSL(receiveAddress, receivePort, account, password) :
                        ReceiveMailSession.create(receiveAddress, receivePort, account, password);
                if (fromLatest) {
                    // The folder is chosen by the Unicode-escaped name literal, and the newest
                    // NUM_LOAD messages are fetched from it.
                    session.folder("\u5df2\u53d1\u9001").receiveLast(NUM_LOAD, 0, null, false, false, listener);
                } else {
                    // Older window from outboxMinUID minus NUM_LOAD to outboxMinUID minus 1, in
                    // the same folder as the first run.
                    session.folder("\u5df2\u53d1\u9001").receiveUID(outboxMinUID - NUM_LOAD, outboxMinUID - 1, null, false, false, listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 草稿箱初始化工具
     */
    private class DraftboxInitialization implements Runnable {
        /**
         * Same structure as the other two runnables, targeting the draft table and its own server
         * folder, with its own counter and lowest-UID field.
         */
        private String receiveAddress, account, password;
        private boolean useSsl, fromLatest;
        private int receivePort;
        
        private DraftboxInitialization(boolean fromLatest) {
            this.fromLatest = fromLatest;
        }
        
        @Override
        public void run() {
            try {
                if (draftboxCount >= 5) {// 草稿箱最大初始化次数
                    System.out.println("MailInitialization, count is " + draftboxCount);
                    return;
                }
                // Counted before the settings check, so failed attempts also use up the five
                // allowed runs.
                draftboxCount++;
                MailConfig config = MailConfigModel.loadMailConfig();
                if (config == null) {
                    System.out.println("MailInitialization, MailConfig is null");
                    return;
                } else {
                    receiveAddress = config.getReceiveadderss();
                    receivePort = Integer.parseInt(config.getReceiveport());
                    account = MailConfigModel.getUserName();
                    password = MailConfigModel.getPassword();
                    useSsl = MailConfigModel.isReceiveSsl();
                    if (receiveAddress.isEmpty() || receivePort == 0 || account.isEmpty() || password.isEmpty()) {
                        System.out.println("MailInitialization, not binding email address");
                        return;
                    }
                }
                // Largest stored draft UID for this account, checked only on the first run.
                FlowCursor cursor = SQLite.select(Method.max(DraftboxModel_Table.uid))
                        .from(DraftboxModel.class)
                        .where(DraftboxModel_Table.addr.eq(account))
                        .query();
                if (fromLatest && cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0) {
                    System.out.println("MailInitialization, data queried from database, stop init");
                    cursor.close();
                    return;
                } else if (cursor != null) {
                    cursor.close();
                }
                System.out.println("MailInitialization, start to receive draftbox");
                ReceiveMailSession.MailRecvListener listener = new ReceiveMailSession.MailRecvListener() {
                    private List<ReceivedEmail> received = new ArrayList<>();
                    
                    @Override
                    public void onComplete() {
                        System.out.println("MailInitialization, onComplete");
                        // Unlike the other two folders, conversion uses toDraftboxModels,
                        // producing DraftboxModel rows for the account.
                        List<DraftboxModel> models = MailDraftboxFragment.toDraftboxModels(received, account);
                        if (models.isEmpty()) {
                            System.out.println("MailInitialization, no mail received");
                        } else {
                            // 持久化到DB
                            MailDraftboxFragment.persistHeaders(models);
                            // The chain continues only while batches produce rows and the draft
                            // counter is under five.
                            new Thread(new DraftboxInitialization(false)).start();
                        }
                    }
                    
                    @Override
                    public void onNoMail() {
                        System.out.println("MailInitialization, onNoMail");
                    }
                    
                    @Override
                    public void onError(Throwable throwable) {
                        System.out.println("MailInitialization, " + throwable.getMessage());
                    }
                    
                    @Override
                    public void onHeaderReceived(ReceivedEmail receivedEmail) {
                        // Updates the draft minimum used for the next older UID window.
                        if (receivedEmail.getUid() < draftboxMinUID) {
                            draftboxMinUID = receivedEmail.getUid();
                        }
                        received.add(receivedEmail);
                    }
                    
                    @Override
                    public void onPartReceived(ReceivedEmail receivedEmail) {
                        System.out.println("MailInitialization, onPartReceived");
                    }
                };
                ReceiveMailSession session = useSsl ?
                        ReceiveMailSession.createSSL(receiveAddress, receivePort, account, password) :
                        ReceiveMailSession.create(receiveAddress, receivePort, account, password);
                if (fromLatest) {
                    // The draft folder is selected by its Unicode-escaped name literal before the
                    // newest NUM_LOAD messages are fetched.
                    session.folder("\u8349\u7a3f\u7bb1").receiveLast(NUM_LOAD, 0, null, false, false, listener);
                } else {
                    // Follow-up window from draftboxMinUID minus NUM_LOAD to draftboxMinUID minus
                    // 1.
                    session.folder("\u8349\u7a3f\u7bb1").receiveUID(draftboxMinUID - NUM_LOAD, draftboxMinUID - 1, null, false, false, listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

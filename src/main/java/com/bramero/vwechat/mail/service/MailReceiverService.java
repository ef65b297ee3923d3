/*
 * Holds one shared instance with a background flag that callers set. It schedules
 * MailJobSchedulerService to run at once when an account is logged in. It marks a mail read by
 * opening its own jodd receive session from the saved config, not the shared IMAP store. receive
 * and markRead only delegate to startReceiving and markAsRead.
 */
package com.bramero.vwechat.mail.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.migushanpao.service.MailJobSchedulerService;
import com.bramero.vwechat.netty.util.LogFileUtil;

import javax.mail.Flags;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;

/**
 * Starts a check for new inbox mail now (through MailJobSchedulerService) and marks mail as read on
 * the IMAP server.
 */
public class MailReceiverService {
    /**
     * A fixed job id, so scheduling again while a check is pending replaces that job instead of
     * adding a second one.
     */
    private static final int RECEIVE_NOW_JOB_ID = 0x6d61696c;
    private static MailReceiverService instance;
    /**
     * Volatile, so a change made on one thread is seen on others without locking.
     */
    private volatile boolean inBackground;

    public static synchronized MailReceiverService getInstance() {
        if (instance == null) {
            instance = new MailReceiverService();
        }
        return instance;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /** Asks the job scheduler to run the new-mail check at once. */
    public void startReceiving() {
        Context context = VWeChatApplication.getApplication();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null && MailConfigModel.isLoggedIn()) {
            // With a zero deadline and any network type, the job runs as soon as a network is up.
            // Without a scheduler or a logged-in account, nothing is scheduled.
            scheduler.schedule(new JobInfo.Builder(RECEIVE_NOW_JOB_ID,
                    new ComponentName(context, MailJobSchedulerService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(0)
                    .build());
        }
    }

    public void receive() {
        startReceiving();
    }

    public void markRead(String uid) {
        markAsRead(uid);
    }

    /** Sets the SEEN flag of the inbox mail uid on the server. */
    public void markAsRead(String uid) {
        MailConfig config = MailConfigModel.loadMailConfig();
        // A missing config or an empty uid means there is nothing to mark.
        if (config == null || uid == null || uid.isEmpty()) {
            return;
        }
        String host = config.getReceiveadderss();
        // A non-numeric port here, or a non-numeric uid below, throws NumberFormatException to the
        // caller.
        int port = Integer.parseInt(config.getReceiveport());
        // A receive SSL value of 1 picks an SSL session, and any other value picks a plain one.
        ReceiveMailSession session = config.getReceivessl() == 1
                ? ReceiveMailSession.createSSL(host, port, MailConfigModel.getUserName(), MailConfigModel.getPassword())
                : ReceiveMailSession.create(host, port, MailConfigModel.getUserName(), MailConfigModel.getPassword());
        // Asks for the SEEN flag on the message with this UID.
        session.receiveUID(Long.parseLong(uid), new Flags(Flags.Flag.SEEN), false, false, new ReceiveMailSession.MailRecvListener() {
            @Override
            public void onHeaderReceived(ReceivedEmail email) {
            }

            @Override
            public void onPartReceived(ReceivedEmail email) {
            }

            @Override
            public void onError(Throwable t) {
                // Failures only reach the mail log, so the caller is never told about them.
                LogFileUtil.getInstance().writeMailLog("markAsRead " + uid + " failed: " + t.getMessage());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNoMail() {
            }
        });
    }
}

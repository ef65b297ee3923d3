/*
 * Turns one fetched message into a stored header row for a given folder, then hands the message on
 * for content download. processHeader reads UID, sender, subject, send date and unread state
 * through a MailReceiver and inserts them with insertEmailHeader. It then passes the message to
 * the IUpdateContentTask, having attached the EmailBean to the EmailMessage first so the bean
 * travels with the message. The listener is told about each processed message unless the folder
 * had closed.
 */
package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.EmailMessage;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.MessagingException;

class ReceiveEmailHeaderTask {

    private String folderName;
    private DatabaseService databaseService;
    private IUpdateContentTask contentTask;
    private IEmailUpdate updateListener;

    ReceiveEmailHeaderTask(DatabaseService databaseService, String folderName,
                           IUpdateContentTask contentTask, IEmailUpdate updateListener) {
        this.databaseService = databaseService;
        this.folderName = folderName;
        this.contentTask = contentTask;
        this.updateListener = updateListener;
    }

    /**
     * synchronized on the instance, so one task processes its headers one at a time.
     */
    public synchronized void processHeader(EmailMessage emailMessage) {
        String messageID = null;
        EmailBean emailBean = new EmailBean();
        try {
            MailReceiver mailReceiver = new MailReceiver(emailMessage.getMessage());
            mailReceiver.setUid(emailMessage.getUid());
            emailMessage.setEmailBean(emailBean);
            try {
                // The Message-ID is read only when the message has no UID; otherwise it stays
                // null.
                if (StringUtils.isEmpty(mailReceiver.getUid())) {
                    messageID = mailReceiver.getMessageID();
                }
            } catch (MessagingException messagingException) {
                LogFileUtil.getInstance().onException(messagingException);
            }

            try {
                emailBean.setUid(mailReceiver.getUid());
                emailBean.setMessageID(messageID);
                emailBean.setFrom(mailReceiver.getFrom());
                emailBean.setSubject(mailReceiver.getSubject());
                emailBean.setSentdata(mailReceiver.getSentData());
                emailBean.setNews(mailReceiver.isNew());
                databaseService.insertEmailHeader(folderName, emailBean);
            } catch (FolderClosedException fcException) {
                // A closed folder is reopened read-only and this message is dropped: neither the
                // content task nor the listener call follows.
                emailMessage.getMessage().getFolder().open(Folder.READ_ONLY);
                return;
            } catch (Exception e) {
                LogFileUtil.getInstance().onException(e);
            }
            if (null != contentTask) {
                contentTask.updateContent(emailMessage);
            }

        } catch (Exception e) {
            LogFileUtil.getInstance().onException(e);
        }

        // Also reached after other exceptions, so the listener still hears about messages that
        // failed.
        if (null != updateListener) {
            updateListener.onUpdate();
        }
    }
}

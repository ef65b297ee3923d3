/*
 * Fetches the body-level details of one message (size, charset, To/Cc/Bcc, content, reply sign,
 * HTML flag, attachments) from a MailReceiver into the given EmailBean. It then stores them in the
 * database under the message UID and notifies the listener. As a Runnable it can be handed to a
 * thread or executor.
 */
package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

public class ReceiveEmailContentTask implements Runnable {

    private DatabaseService databaseService;
    private MailReceiver mailReceiver;
    private String mailUid;
    private EmailBean emailBean;
    private IEmailUpdate updateListener;

    public ReceiveEmailContentTask(DatabaseService databaseService, MailReceiver mailReceiver, String mailUid, EmailBean emailBean, IEmailUpdate updateListener) {
        this.databaseService = databaseService;
        this.mailReceiver = mailReceiver;
        this.mailUid = mailUid;
        this.emailBean = emailBean;
        this.updateListener = updateListener;
    }

    @Override
    public void run() {
        try {
            LogFileUtil.getInstance().writeThreadLog ("ReceiveEmailContentTask start");
            // Every field is read before the database write, so one failing read aborts the task
            // with no partial update and no listener call.
            emailBean.setSize(mailReceiver.getSize());
            emailBean.setCharset(mailReceiver.getCharset());
            emailBean.setTo(mailReceiver.getMailAddress("TO"));
            emailBean.setCc(mailReceiver.getMailAddress("CC"));
            emailBean.setBcc(mailReceiver.getMailAddress("BCC"));
            emailBean.setContent(mailReceiver.getMailContent());
            emailBean.setReplysign(mailReceiver.getReplySign());
            emailBean.setHtml(mailReceiver.isHtml());
            emailBean.setAttachments(mailReceiver.getAttachments());
            emailBean.setSizeList(mailReceiver.getSizeList());

            // An empty To falls back to the UID, so the stored To field is never empty.
            if (StringUtils.isEmpty(emailBean.getTo())) {
                emailBean.setTo(mailUid);
            }

            databaseService.updateEmailContent(mailUid, emailBean);
            if (null != updateListener) {
                updateListener.onUpdate();
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().onException(e);
        }
        // Logged whether or not an exception occurred.
        LogFileUtil.getInstance().writeThreadLog("ReceiveEmailContentTask finish");
    }
}

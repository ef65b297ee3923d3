/*
 * Carries the parts of one mail between callers: sender, To and Cc lists, subject, body,
 * attachments, message id, uid and a validate flag. It is Serializable, but the email name is not
 * a field. getEmailName and setEmailName go through MailConfigModel, so that value is shared by
 * every instance and is not carried when an instance is serialized.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.mail.model.MailConfigModel;

import java.io.Serializable;
import java.util.List;

// 这个类主要是设置邮件
@NotProguard
public class MailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fromAddress;

    /**
     * The receiver arrays are stored and returned by reference, so changing an element after
     * setReceivers also changes this object.
     */
    private String[] receivers;

    private String[] receiversCc;

    private String subject;

    private String content;

    private List<AttachmentBean> attachmentInfos;

    private String messageId;

    private boolean validate;

    private String uid;

    public List<AttachmentBean> getAttachmentInfos() {
        return attachmentInfos;
    }

    public String getContent() {
        return content;
    }

    // the mail account name is kept in MailConfigModel, not in this object
    public String getEmailName() {
        return MailConfigModel.getUserName();
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getMessageId() {
        return messageId;
    }

    public String[] getReceivers() {
        return receivers;
    }

    public String[] getReceiversCc() {
        return receiversCc;
    }

    public String getSubject() {
        return subject;
    }

    public String getUid() {
        return uid;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setAttachmentInfos(List<AttachmentBean> attachments) {
        attachmentInfos = attachments;
    }

    public void setContent(String textContent) {
        content = textContent;
    }

    /**
     * Changes the name seen by every MailInfo and by anything else that reads MailConfigModel, not
     * just this instance.
     */
    public void setEmailName(String emailName) {
        MailConfigModel.saveUserName(emailName);
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }


    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReceivers(String[] receivers) {
        this.receivers = receivers;
    }

    public void setReceiversCc(String[] receiversCc) {
        this.receiversCc = receiversCc;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

}

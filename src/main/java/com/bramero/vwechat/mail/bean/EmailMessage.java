/*
 * Wraps a received MIME message with the numeric UID its IMAP folder assigns. The UID is read once
 * at construction; when it cannot be read, the Message-ID header is recorded instead, and
 * instances order by the uid string.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.sun.mail.imap.IMAPFolder;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

@NotProguard
public class EmailMessage extends EmailBaseBean {
	private EmailBean emailBean;
	private MimeMessage message;
	private long UID;

	/**
	 * The folder must be an IMAPFolder. If the UID cannot be read, UID stays 0, uid is never set
	 * and only the Message-ID is stored.
	 */
	public EmailMessage(Message message, Folder f) {
		setMessage((MimeMessage) message);
		try {
			try {
				UID = ((IMAPFolder) f).getUID(message);
				setUid(Long.toString(UID));
			} catch (MessagingException mError) {
				// the folder may have been closed; reopen it and retry once
				if (!f.isOpen()) {
					f.open(Folder.READ_ONLY);
				}
				UID = ((IMAPFolder) f).getUID(message);
				setUid(Long.toString(UID));
			}
		} catch (Exception e0) {
			LogFileUtil.getInstance().onException(e0);
			try {
				setMessageID(getMessage().getMessageID());
			} catch (MessagingException e) {
				LogFileUtil.getInstance().onException(e);
			}
		}
	}

	@Override
	public int compareTo(Object another) {
		// Compares uid strings character by character, so "10" orders before "9"; both uids must
		// be non-null.
		return getUid().compareTo(((EmailBaseBean) another).getUid());
	}

	public EmailBean getEmailBean() {
		return emailBean;
	}

	public MimeMessage getMessage() {
		return message;
	}

	public long getUID() {
		return UID;
	}

	public void setEmailBean(EmailBean emailBean) {
		this.emailBean = emailBean;
	}

	public void setMessage(MimeMessage message) {
		this.message = message;
	}

}

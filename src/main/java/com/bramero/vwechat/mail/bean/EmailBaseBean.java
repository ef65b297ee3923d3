/*
 * Base for mail beans, identifying a message by its messageID or, when that is null, by its uid.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;

@NotProguard
public abstract class EmailBaseBean implements Comparable {

	private String uid;
	private String messageID;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public boolean equals(Object o) {
		// A bean with neither id set equals nothing, itself included, since this check runs before
		// the identity check.
		if (o == null || (this.messageID == null && uid == null)) {
			return false;
		}

		if (this == o) {
			return true;
		}
		if (this.messageID == null) {
			return this.uid.equals(((EmailBaseBean)o).getUid());
		} else {
			return this.messageID.equals(((EmailBaseBean)o).getMessageID());
		}
	}

}

package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailMessage;

/**
 * Fetches and stores the content of a mail whose header was just stored.
 */
public interface IUpdateContentTask {
    void updateContent(EmailMessage emailMessage);
}

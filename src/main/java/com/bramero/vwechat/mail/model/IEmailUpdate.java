package com.bramero.vwechat.mail.model;

/**
 * Told after a mail's header or content has been stored.
 */
public interface IEmailUpdate {
    void onUpdate();
}

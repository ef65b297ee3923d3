package com.bramero.vwechat.mail.model;

/**
 * Told when a load has finished successfully.
 */
public interface IOnLoadSuccess {
    void onLoadSuccess();
}

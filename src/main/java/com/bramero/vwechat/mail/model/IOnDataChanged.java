package com.bramero.vwechat.mail.model;

/**
 * Told when the data behind a view has changed.
 */
public interface IOnDataChanged {
    void onDataChanged();
}

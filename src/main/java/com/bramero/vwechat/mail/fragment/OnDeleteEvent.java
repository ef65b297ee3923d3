package com.bramero.vwechat.mail.fragment;

/**
 * Told when deleting a mail has finished, locally and on the server.
 */
public interface OnDeleteEvent {
    void onDeleted();
}

package com.bramero.vwechat.mail.fragment;

/**
 * Implemented by the activity that hosts a mail box fragment, which tells it when a refresh starts
 * and how the login to the mail server went (0 ok, 1 authentication, 2 connection, 3 timeout).
 */
public interface OnRefreshEvent {
    void showLoading();

    void onLoginResult(int result);
}

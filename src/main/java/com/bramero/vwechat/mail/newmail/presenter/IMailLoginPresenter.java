/*
 * Presenter actions of the mail login screen: logging in and opening help.
 */
package com.bramero.vwechat.mail.newmail.presenter;

public interface IMailLoginPresenter {
    void login();

    void openHelp();
}

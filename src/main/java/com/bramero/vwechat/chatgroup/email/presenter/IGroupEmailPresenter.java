package com.bramero.vwechat.chatgroup.email.presenter;

/** The group e-mail screen's actions. */
public interface IGroupEmailPresenter {
    void sendSelectedEmail();
    void showSendList();
    void setAllSelected(boolean allSelected);
}

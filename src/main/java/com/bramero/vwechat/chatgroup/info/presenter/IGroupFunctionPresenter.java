package com.bramero.vwechat.chatgroup.info.presenter;

/** What the group detail screen offers to do with the group. */
public interface IGroupFunctionPresenter {
    void openGroupChat();
    void sendGroupEmail();
    void sendGroupSms();
}

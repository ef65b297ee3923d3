package com.bramero.vwechat.contact.userinvite.presenter;

/** The invite screen's actions. */
public interface IuserInvitePresenter {
    void openShareActivity();
    void inviteContacts();
    void loadNextPage();
}

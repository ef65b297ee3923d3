/*
 * The actions the create-group screen sends to its presenter: editing or clearing the name, and
 * picking members.
 */
package com.bramero.vwechat.chatgroup.create.presenter;

/** The create-group screen's actions. */
public interface ICreateGroupPresenter {
    void onNameChanged(String groupName);
    void selectMembers();
    void clearName();
}

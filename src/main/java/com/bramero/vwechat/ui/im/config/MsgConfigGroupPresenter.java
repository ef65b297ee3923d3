/*
 * Actions of the group chat settings presenter, each triggered by a tap in the group settings
 * view.
 */
package com.bramero.vwechat.ui.im.config;

interface MsgConfigGroupPresenter extends MsgConfigContextPresenter {

    void toggleTopChat();

    void reportGroup();

    void exit();

    void searchChat();

    void changeGroupName();

    void addMember();

    void openSettings();

    void showQrCode();

    void removeMember();

}

/*
 * Declares the actions a screen pop-up chat presenter offers its view.
 */
package com.bramero.vwechat.screenpopup.presenter;

import com.bramero.vwechat.ui.im.model.ChatListInfo;

public interface ScreenChatPresenter {
    void sendMessage();

    void updateView();

    void init();

    void loadChats(ChatListInfo chat);
}

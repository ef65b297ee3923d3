package com.bramero.vwechat.screenpopup.view;

import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

/**
 * The lock-screen list of chats with unread messages.
 */
public interface ScreenChatListView {
    void setChatList(List<ChatListInfo> items);
}

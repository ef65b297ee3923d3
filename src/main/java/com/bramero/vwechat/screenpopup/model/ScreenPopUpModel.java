package com.bramero.vwechat.screenpopup.model;

import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

/**
 * The unread chats and messages the lock-screen popup shows.
 */
public interface ScreenPopUpModel {
    /** The logged-in member's chats that hold unread messages, each with its count in num. */
    List<ChatListInfo> getChatList();

    /** The unread messages of one chat, oldest first. */
    List<ChatEntity> getChatEntities(String listId);
}

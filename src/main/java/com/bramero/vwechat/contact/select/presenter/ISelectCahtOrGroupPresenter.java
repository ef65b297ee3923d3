/*
 * Contract for a screen that lists chats and groups, searches groups by keyword, and opens a group
 * or single chat carrying a message to forward.
 */
package com.bramero.vwechat.contact.select.presenter;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

public interface ISelectCahtOrGroupPresenter {
    void loadChatList();

    void openGroupChat(GroupBean groupBean, ChatEntity forwardMsg);

    void openChat(ChatListInfo chatListInfo, ChatEntity forwardMsg);

    void loadGroups();

    void searchGroups(String keyword);
}

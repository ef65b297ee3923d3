package com.bramero.vwechat.contact.select.view;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

/**
 * View side of the chat-or-group picker, receiving the group list (full or search results) and the
 * group chat list.
 */
public interface ISelectChatOrGroupActivity {
    void showGroups(List<GroupBean> groups);

    void showChatList(List<ChatListInfo> chatList);
}

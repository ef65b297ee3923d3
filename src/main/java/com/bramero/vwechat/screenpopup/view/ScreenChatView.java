package com.bramero.vwechat.screenpopup.view;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

/**
 * Calls the chat presenter makes on the popup conversation screen. The count and time arrive as
 * display strings.
 */
public interface ScreenChatView extends IActivity {
    void showChatInfo(ChatListInfo info);

    void showCount(String count);

    void showChats(List<ChatEntity> entities);

    String getInput();

    void showTime(String time);

    void setName(String name);
}

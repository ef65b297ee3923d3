package com.bramero.vwechat.screenpopup.view;

import com.bramero.vwechat.ui.im.model.ChatListInfo;

/**
 * What the lock-screen popup's fragments ask of their host: a tap shows the "unlock to read" hint;
 * a double tap unlocks and opens the chat (null: the chat list).
 */
public interface ClickUnLockToast {
    void showPopupWindow();

    void unLockChat(ChatListInfo info);
}

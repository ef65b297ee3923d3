package com.bramero.vwechat.screenpopup.presenter;

import com.bramero.vwechat.ui.im.model.ChatListInfo;

/**
 * Leaves the lock-screen popup for the app: asks the system to dismiss the keyguard, then opens
 * the chat (or, for null, the chat list).
 */
public interface UnLockPresenter {
    void unLock(ChatListInfo info);
}

package com.bramero.vwechat.screenpopup.presenter;

/**
 * Fills the lock-screen popup: one chat, or the list of chats with unread messages.
 */
public interface ScreenPopUpPresenter {
    void refresh();
}

package com.bramero.vwechat.screenpopup.presenter;

/**
 * Opens the screen that belongs to a chat list entry.
 */
public interface ScreenJumpPresenter {
    void jumpToListId(String chatId);
}

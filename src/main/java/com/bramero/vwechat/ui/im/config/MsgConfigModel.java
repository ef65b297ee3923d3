package com.bramero.vwechat.ui.im.config;

/**
 * The pinned ("top") chats of the logged-in member.
 */
public interface MsgConfigModel {
    void updateTopChat(boolean up, String topChatId);

    boolean isTopChat(String topChatId);
}

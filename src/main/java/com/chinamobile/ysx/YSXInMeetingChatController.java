/*
 * Declares meeting chat: sending text to a MobileRTCChatGroup or to one user by id, plus checks
 * whether chat or private chat is disabled.
 */
package com.chinamobile.ysx;

/**
 * 会中聊天：发给全体或某人。
 */
public interface YSXInMeetingChatController {
    enum MobileRTCChatGroup {
        MobileRTCChatGroup_All, MobileRTCChatGroup_Panelists
    }

    boolean isChatDisabled();
    boolean isPrivateChatDisabled();
    YSXMobileRTCSDKError sendChatToGroup(YSXInMeetingChatController.MobileRTCChatGroup groupId, String content);
    YSXMobileRTCSDKError sendChatToUser(long receiverID, String content);
}

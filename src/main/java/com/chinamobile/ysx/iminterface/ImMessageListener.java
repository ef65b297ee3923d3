/*
 * Delivers a received invitation as a populated InviteMeeting object.
 */
package com.chinamobile.ysx.iminterface;

/**
 * IM消息回调：收到会议邀请。
 */
public interface ImMessageListener {
    void onMeassageReceived(InviteMeeting inviteMeeting);
}

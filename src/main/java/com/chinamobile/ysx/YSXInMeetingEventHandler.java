/*
 * Declares answers to join prompts: name and password, ending another meeting, or webinar
 * registration details with a cancel flag.
 */
package com.chinamobile.ysx;

/**
 * 入会事件处理：会议密码、确认入会、网络研讨会注册。
 */
public interface YSXInMeetingEventHandler {
    boolean endOtherMeeting();
    void setMeetingNamePassword(String uname, String pwd);
    void setRegisterWebinarInfo(String email, String firstname, boolean cancel);
}

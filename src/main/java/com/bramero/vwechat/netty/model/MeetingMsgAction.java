package com.bramero.vwechat.netty.model;

/**
 * Content of a meeting push of type 8, parsed from JSON: a meeting invitation, with the fields the
 * home screen's meeting chain reads ("1" in isSendForCreator asks the creator to start the
 * meeting, "0" rings an invited member).
 */
public class MeetingMsgAction {
    public String isSendForCreator;
    public String meetId;
    public String meetingNo;
    public String topic;
    public String sendName;
}

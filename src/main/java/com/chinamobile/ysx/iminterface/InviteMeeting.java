/*
 * Plain serializable holder for invitation fields, with one getter and setter per field and no
 * validation or derived values. Because it is Serializable, an instance can be placed in an
 * Android Intent or Bundle extra as is.
 */
package com.chinamobile.ysx.iminterface;

import java.io.Serializable;

/**
 * IM推送的会议邀请：动作、会议号、主题、邀请人等。
 */
public class InviteMeeting implements Serializable {
    /**
     * action and answerCode are raw ints, and this class defines no constants for them.
     */
    private int action;
    private String ids;
    /**
     * The invitation carries both a String meetingId and a long meetingNo.
     * YSXMeetingService.joinMeetingWithParams likewise takes a string meeting id separate from the
     * meetingNo in YSXJoinMeetingParams.
     */
    private String meetingId;
    private long meetingNo;
    private int meetingType;
    /**
     * Times are kept as strings; TimeUtil.formatTime can turn text in its pattern into
     * milliseconds.
     */
    private String startTime;
    private String topic;
    private String sendTime;
    private String userName;
    private String headPath;
    /**
     * With no constructor declared, booleans default to false and strings to null until they are
     * set.
     */
    private boolean meetingEnd;
    private String ownerId;
    private String UTCSendTime;
    /**
     * disableAudio and disableVideo are only stored; nothing in this class applies them to join
     * options.
     */
    private boolean disableAudio;
    private boolean disableVideo;
    private int answerCode;
    private String mobile;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public long getMeetingNo() {
        return meetingNo;
    }

    public void setMeetingNo(long meetingNo) {
        this.meetingNo = meetingNo;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public boolean isMeetingEnd() {
        return meetingEnd;
    }

    public void setMeetingEnd(boolean meetingEnd) {
        this.meetingEnd = meetingEnd;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUTCSendTime() {
        return UTCSendTime;
    }

    public void setUTCSendTime(String UTCSendTime) {
        this.UTCSendTime = UTCSendTime;
    }

    public boolean isDisableAudio() {
        return disableAudio;
    }

    public void setDisableAudio(boolean disableAudio) {
        this.disableAudio = disableAudio;
    }

    public boolean isDisableVideo() {
        return disableVideo;
    }

    public void setDisableVideo(boolean disableVideo) {
        this.disableVideo = disableVideo;
    }

    public int getAnswerCode() {
        return answerCode;
    }

    public void setAnswerCode(int answerCode) {
        this.answerCode = answerCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

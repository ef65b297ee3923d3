/*
 * Carries one meeting's listing data as plain properties with getters and setters and no logic:
 * topic, number, owner and host name, status, times, duration, type, a host-video flag, a raw JSON
 * payload and one or more real user ids.
 */
package com.bramero.vwechat.videomeeting.activity.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class MeetingListBean {

    private String Id;
    private String Topic;
    private int MeetingNo;
    private String OwnerId;
    private String HostName;
    /**
     * Status and MeetingType are plain ints with no meaning fixed here; unset they read 0.
     */
    private int Status;
    /**
     * Start and end times are kept as strings exactly as set; nothing here parses them or checks
     * them against Duration.
     */
    private String StartTime;
    private String EndTime;
    private int Duration;
    private int MeetingType;
    /**
     * Raw fastjson object for extra data without a typed field; null until set.
     */
    private JSONObject data;
    private boolean OpenHostVideo;

    /**
     * The list and the single realUserId are stored independently; neither setter updates the
     * other.
     */
    private List<String> realUserIds;
    private String realUserId;

    public List<String> getRealUserIds() {
        return realUserIds;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getRealUserIds.
     */
    public void setRealUserIds(List<String> realUserIds) {
        this.realUserIds = realUserIds;
    }


    public String getRealUserId() {
        return realUserId;
    }

    public void setRealUserId(String realUserId) {
        this.realUserId = realUserId;
    }


    public boolean isOpenHostVideo() {
        return OpenHostVideo;
    }

    public void setOpenHostVideo(boolean openHostVideo) {
        OpenHostVideo = openHostVideo;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getTopic() {
        return Topic;
    }

    public void setTopic(String Topic) {
        this.Topic = Topic;
    }

    public int getMeetingNo() {
        return MeetingNo;
    }

    public void setMeetingNo(int MeetingNo) {
        this.MeetingNo = MeetingNo;
    }

    public String getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(String OwnerId) {
        this.OwnerId = OwnerId;
    }

    public String getHostName() {
        return HostName;
    }

    public void setHostName(String HostName) {
        this.HostName = HostName;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int Duration) {
        this.Duration = Duration;
    }

    public int getMeetingType() {
        return MeetingType;
    }

    public void setMeetingType(int MeetingType) {
        this.MeetingType = MeetingType;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }


}

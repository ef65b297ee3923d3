/*
 * A Serializable snapshot of one user's state in a meeting: a long UserId, flags for audio, video,
 * host and in-meeting, a MeetingType and an Email, each behind a plain getter and setter.
 */
package com.chinamobile.ysx.bean;

import java.io.Serializable;

public class UserMeetingStatusModel implements Serializable {
    /**
     * A long, unlike the String user IDs in the auther beans, so values up to 9223372036854775807
     * fit.
     */
    private long UserId;
    private boolean IsAudioOn;
    private boolean IsVideoOn;
    private boolean IsHost;
    private boolean IsInMeeting;
    private int MeetingType;
    private String Email;

    public String getEmail() {
        return Email;
    }

    /**
     * The boolean getters keep the Is prefix, as in getIsAudioOn, so bean introspection names
     * these properties isAudioOn, isHost, isInMeeting and isVideoOn.
     */
    public boolean getIsAudioOn() {
        return IsAudioOn;
    }

    public boolean getIsHost() {
        return IsHost;
    }

    public boolean getIsInMeeting() {
        return IsInMeeting;
    }

    public boolean getIsVideoOn() {
        return IsVideoOn;
    }

    public int getMeetingType() {
        return MeetingType;
    }

    public long getUserId() {
        return UserId;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setIsAudioOn(boolean isAudioOn) {
        IsAudioOn = isAudioOn;
    }

    public void setIsHost(boolean isHost) {
        IsHost = isHost;
    }

    public void setIsInMeeting(boolean isInMeeting) {
        IsInMeeting = isInMeeting;
    }

    public void setIsVideoOn(boolean isVideoOn) {
        IsVideoOn = isVideoOn;
    }

    public void setMeetingType(int meetingType) {
        MeetingType = meetingType;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }
}

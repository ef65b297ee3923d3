/*
 * Mutable, serializable snapshot of one meeting participant: identity strings, a role,
 * waiting-room and raised-hand flags, and three nested status objects. The nested objects are
 * created with the instance and held in final fields, so there are no setters for them. Callers
 * change audio, video or webinar state by mutating the object that the getter returns.
 */
package com.chinamobile.ysx;

import java.io.Serializable;

/**
 * 参会人信息：身份、角色与音视频状态。
 */
public class YSXInMeetingUserInfo implements Serializable {
    /**
     * A new instance starts with the role USERROLE_NONE, so the role reads as null only after
     * setInMeetingUserRole(null).
     */
    public enum InMeetingUserRole {
        USERROLE_NONE, USERROLE_HOST, USERROLE_COHOST, USERROLE_ATTENDEE, USERROLE_PANELIST,
        USERROLE_BREAKOUTROOM_MODERATOR
    }

    /**
     * The nested status classes are static and Serializable themselves, so the whole object graph
     * serializes with the outer class.
     */
    public static class VideoStatus implements Serializable {
        private boolean sending;

        public boolean isSending() { return sending; }
        public void setSending(boolean sending) { this.sending = sending; }
    }

    public static class AudioStatus implements Serializable {
        private boolean muted;
        private boolean talking;
        private long audioType;

        public boolean isMuted() { return muted; }
        public void setMuted(boolean muted) { this.muted = muted; }
        public boolean isTalking() { return talking; }
        public void setTalking(boolean talking) { this.talking = talking; }
        public long getAudioType() { return audioType; }
        public void setAudioType(long audioType) { this.audioType = audioType; }
    }

    public static class WebinarAttendeeStatus implements Serializable {
        private boolean allowTalk;

        public boolean isAllowTalk() { return allowTalk; }
        public void setAllowTalk(boolean allowTalk) { this.allowTalk = allowTalk; }
    }

    /**
     * Primitive fields start at 0 or false and strings at null until the matching setter runs.
     */
    private long userId;
    private String userName;
    private String email;
    private String avatarPath;
    private boolean inWaitingRoom;
    private boolean raisedHandState;
    private InMeetingUserRole inMeetingUserRole = InMeetingUserRole.USERROLE_NONE;
    /**
     * These are final and built eagerly, so the three status getters never return null and always
     * return the same object for a given user.
     */
    private final VideoStatus videoStatus = new VideoStatus();
    private final AudioStatus audioStatus = new AudioStatus();
    private final WebinarAttendeeStatus webinarAttendeeStatus = new WebinarAttendeeStatus();

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAvatarPath() { return avatarPath; }
    public void setAvatarPath(String avatarPath) { this.avatarPath = avatarPath; }
    public boolean isInWaitingRoom() { return inWaitingRoom; }
    public void setInWaitingRoom(boolean inWaitingRoom) { this.inWaitingRoom = inWaitingRoom; }
    public boolean getRaisedHandState() { return raisedHandState; }
    public void setRaisedHandState(boolean raisedHandState) { this.raisedHandState = raisedHandState; }
    public InMeetingUserRole getInMeetingUserRole() { return inMeetingUserRole; }
    public void setInMeetingUserRole(InMeetingUserRole role) { this.inMeetingUserRole = role; }
    public VideoStatus getVideoStatus() { return videoStatus; }
    public AudioStatus getAudioStatus() { return audioStatus; }
    public WebinarAttendeeStatus getWebinarAttendeeStatus() { return webinarAttendeeStatus; }
}

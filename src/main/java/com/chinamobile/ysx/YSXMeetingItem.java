/*
 * A mutable meeting description that implements the SDK's MeetingItem and can be serialized, with
 * one private field for each scheduling option. Public setters come from MeetingItem.
 * Package-private setters fill in values that callers cannot choose, such as the unique id,
 * meeting number, id string, recurring flag, invitation text and the personal and webinar flags.
 * Once the personal-meeting flag is set, setters for topic, start time, duration, time zone,
 * repeat type, repeat end time and schedule-for email return false and leave their fields
 * unchanged. The flag is checked when each setter is called, so values stored before
 * setPersonalMeeting(true) are kept. toString prints a fixed subset of the fields for inspection.
 */
package com.chinamobile.ysx;

import java.io.Serializable;
import java.util.List;

import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.MobileRTCDialinCountry;

public class YSXMeetingItem implements MeetingItem, Serializable{
    /**
     * A fixed version number keeps earlier serialized instances readable as long as the set of
     * fields stays compatible. If the fields change in an incompatible way, this number has to be
     * changed too.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Starts as false and changes only through setCreateByUser. It is not part of MeetingItem and
     * is not printed by toString.
     */
    private boolean isCreateByUser = false;
    public boolean isCreateByUser() {
        return isCreateByUser;
    }

    @Override
    public void setAutoRecordType(AutoRecordType autoRecordType) {

    }

    @Override
    public AutoRecordType getAutoRecordType() {
        return autoRecordType;
    }

    public void setCreateByUser(boolean createByUser) {
        isCreateByUser = createByUser;
    }



    /**
     * Integer codes stored in mRepeatType, running from None (0) to EveryYear (5). setRepeatType
     * accepts any int and does not check it against these values.
     */
    public interface RepeatType {
        int None = 0;
        int EveryDay = 1;
        int EveryWeek = 2;
        int Every2Weeks = 3;
        int EveryMonth = 4;
        int EveryYear = 5;
    }

    private String mInvitationEmailContentWithTime;
    private long mMeetingUniqueId;
    private long mMeetingNo;
    private String mMeetingId;
    private boolean mIsRecurring;
    private String mPassword;
    private boolean isPersonalMeeting;
    private boolean isWebinarMeeting;
    private long mStartTime;
    private String mTopic;
    /**
     * A new item starts as non-repeating, so getRepeatType returns 0 until a successful
     * setRepeatType call.
     */
    private int mRepeatType = RepeatType.None;
    private int mDuration;
    private String mTimeZoneId;
    private boolean mCanJoinBeforeHost;
    private boolean mUsePmiAsMeetingID;
    private boolean mHostVideoOff;
    private boolean mAttendeeVideoOff;
    private long mRepeatEndTime;
    private String mScheduleForUserEmail;
    private boolean isOnlySignJoin;
    private String thirdPartyAudioInfo;
    /**
     * Audio defaults to VoIP until setAudioType is called.
     */
    private AudioType mAudioType = AudioType.AUDIO_TYPE_VOIP;
    private AutoRecordType autoRecordType;
    private MobileRTCDialinCountry diallinCountry;
    private List<String> specifiedDomains;
    private boolean isHostInChinaEnabled;

    /**
     * Package-private, so only code in com.chinamobile.ysx can assign the identifiers. Callers of
     * MeetingItem can read them but cannot set them.
     */
    void setMeetingUniqueId(long mMeetingUniqueId) {
        this.mMeetingUniqueId = mMeetingUniqueId;
    }

    void setMeetingNumber(long mMeetingNumber) {
        this.mMeetingNo = mMeetingNumber;
    }

    void setMeetingId(String mMeetingId) {
        this.mMeetingId = mMeetingId;
    }

    void setAsRecurringMeeting(boolean mIsRecurring) {
        this.mIsRecurring = mIsRecurring;
    }

    void setInvitationEmailContentWithTime(String mInvitationEmailContentWithTime) {
        this.mInvitationEmailContentWithTime = mInvitationEmailContentWithTime;
    }

    @Override
    public void setPassword(String password) {
        mPassword = password;
    }

    void setPersonalMeeting(boolean personalMeeting) {
        isPersonalMeeting = personalMeeting;
    }

    @Override
    public boolean setMeetingTopic(String topic) {
        // A false result tells the caller that the topic was refused. For a personal meeting,
        // getMeetingTopic keeps returning whatever topic was stored before the flag was set.
        if (isPersonalMeeting) {
            return false;
        }
        mTopic = topic;
        return true;
    }


    @Override
    public void setCanJoinBeforeHost(boolean mCanJoinBeforeHost) {
        this.mCanJoinBeforeHost = mCanJoinBeforeHost;
    }

    @Override
    public void setUsePmiAsMeetingID(boolean mUsePmiAsMeetingID) {
        this.mUsePmiAsMeetingID = mUsePmiAsMeetingID;
    }

    @Override
    public void setHostVideoOff(boolean mHostVideoOff) {
        this.mHostVideoOff = mHostVideoOff;
    }

    @Override
    public void setAttendeeVideoOff(boolean mAttendeeVideoOff) {
        this.mAttendeeVideoOff = mAttendeeVideoOff;
    }

    @Override
    public boolean setRepeatType(int repeatType) {
        if (isPersonalMeeting) {
            return false;
        }
        // For a non-personal meeting, the value is stored as given. For example, setRepeatType(2)
        // stores EveryWeek and returns true, while the same call on a personal meeting returns
        // false and leaves the previous value, which is None by default.
        this.mRepeatType = repeatType;
        return true;
    }

    @Override
    public boolean setRepeatEndTime(long repeatEndTime) {
        if (isPersonalMeeting) {
            return false;
        }
        this.mRepeatEndTime = repeatEndTime;
        return true;
    }

    @Override
    public boolean setScheduleForHostEmail(String scheduleForUserEmail) {
        if (isPersonalMeeting) {
            return false;
        }

        this.mScheduleForUserEmail = scheduleForUserEmail;
        return true;
    }

    @Override
    public void setOnlySignUserCanJoin(boolean onlySignJoin) {
        isOnlySignJoin = onlySignJoin;
    }

    @Override
    public void setThirdPartyAudioInfo(String thirdPartyAudioInfo) {
        this.thirdPartyAudioInfo = thirdPartyAudioInfo;
    }

    @Override
    public void setAudioType(AudioType audioType) {
        mAudioType = audioType;
    }

    @Override
    public void setAvailableDialinCountry(MobileRTCDialinCountry country) {
        diallinCountry = country;
    }

    @Override
    public void setSpecifiedDomains(List<String> domains) {
        // Stores the caller's list reference directly, and getSpecifiedDomains returns that same
        // reference. Any later change the caller makes to the list is therefore visible through
        // this item.
        specifiedDomains = domains;
    }

    @Override
    public boolean setStartTime(long startTime) {
        if (isPersonalMeeting) {
            return false;
        }
        mStartTime = startTime;
        return true;
    }

    @Override
    public boolean setDurationInMinutes(int duration) {
        if (isPersonalMeeting) {
            return false;
        }
        mDuration = duration;
        return true;
    }

    @Override
    public boolean setTimeZoneId(String timeZoneId) {
        if (isPersonalMeeting) {
            return false;
        }
        mTimeZoneId = timeZoneId;
        return true;
    }

    @Override
    public void setHostInChinaEnabled(boolean hostInChinaEnabled) {
        isHostInChinaEnabled = hostInChinaEnabled;
    }

    @Override
    public boolean isHostInChinaEnabled() {
        return isHostInChinaEnabled;
    }

    /**
     * Package-private like setPersonalMeeting. Unlike that flag, the webinar flag does not block
     * any setter.
     */
    void setWebinarMeeting(boolean webinarMeeting) {
        isWebinarMeeting = webinarMeeting;
    }

    @Override
    public long getMeetingUniqueId() {
        return mMeetingUniqueId;
    }

    @Override
    public long getMeetingNumber() {
        return mMeetingNo;
    }

    @Override
    public String getMeetingId() {
        return mMeetingId;
    }

    @Override
    public boolean isRecurringMeeting() {
        return mIsRecurring;
    }

    @Override
    public String getInvitationEmailContentWithTime() {
        return mInvitationEmailContentWithTime;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public boolean isPersonalMeeting() {
        return isPersonalMeeting;
    }

    @Override
    public boolean isWebinarMeeting() {
        return isWebinarMeeting;
    }

    @Override
    public String getMeetingTopic() {
        return mTopic;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public int getDurationInMinutes() {
        return mDuration;
    }

    @Override
    public String getTimeZoneId() {
        return mTimeZoneId;
    }

    @Override
    public String getThirdPartyAudioInfo() {
        return thirdPartyAudioInfo;
    }

    @Override
    public AudioType getAudioType() {
        return mAudioType;
    }

    @Override
    public MobileRTCDialinCountry getAvailableDialinCountry() {
        return diallinCountry;
    }

    @Override
    public List<String> getSpecifiedDomains() {
        return specifiedDomains;
    }

    @Override
    public boolean getCanJoinBeforeHost() {
        return mCanJoinBeforeHost;
    }

    @Override
    public boolean isUsePmiAsMeetingID() {
        return mUsePmiAsMeetingID;
    }

    @Override
    public boolean isHostVideoOff() {
        return mHostVideoOff;
    }

    @Override
    public boolean isAttendeeVideoOff() {
        return mAttendeeVideoOff;
    }

    @Override
    public int getRepeatType() {
        return mRepeatType;
    }

    @Override
    public long getRepeatEndTime() {
        return mRepeatEndTime;
    }

    @Override
    public String getScheduleForHostEmail() {
        return mScheduleForUserEmail;
    }

    @Override
    public boolean isOnlySignUserCanJoin() {
        return isOnlySignJoin;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mTopic:")
                .append(mTopic)
                .append(" mMeetingNo:")
                .append(mMeetingNo)
                .append(" mMeetingId:")
                .append(mMeetingId)
                .append(" mStartTime:")
                .append(mStartTime)
                .append(" mDuration:")
                .append(mDuration)
                .append(" mTimeZoneId:")
                .append(mTimeZoneId)
                .append(" mIsRecurring:")
                .append(mIsRecurring)
                .append(" mPassword:")
                .append(mPassword)
                .append(" mCanJoinBeforeHost:")
                .append(mCanJoinBeforeHost)
                .append(" mUsePmiAsMeetingID:")
                .append(mUsePmiAsMeetingID)
                .append(" mHostVideoOff:")
                .append(mHostVideoOff)
                .append(" mAttendeeVideoOff:")
                .append(mAttendeeVideoOff)
                .append(" isPersonalMeeting:")
                .append(isPersonalMeeting)
                .append(" isWebinarMeeting:")
                .append(isWebinarMeeting);

        return sb.toString();
    }
}

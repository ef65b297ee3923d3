// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): a scheduled meeting's fields.
package us.zoom.sdk;

import java.util.List;

public interface MeetingItem {
    enum AudioType { AUDIO_TYPE_VOIP, AUDIO_TYPE_TELEPHONY, AUDIO_TYPE_VOIP_AND_TELEPHONEY, AUDIO_TYPE_THIRD_PARTY_AUDIO }

    enum AutoRecordType { AutoRecordType_Disabled, AutoRecordType_LocalRecord, AutoRecordType_CloudRecord }

    void setAutoRecordType(AutoRecordType autoRecordType);
    AutoRecordType getAutoRecordType();
    void setPassword(String password);
    boolean setMeetingTopic(String topic);
    void setCanJoinBeforeHost(boolean canJoinBeforeHost);
    void setUsePmiAsMeetingID(boolean usePmiAsMeetingID);
    void setHostVideoOff(boolean hostVideoOff);
    void setAttendeeVideoOff(boolean attendeeVideoOff);
    boolean setRepeatType(int repeatType);
    boolean setRepeatEndTime(long repeatEndTime);
    boolean setScheduleForHostEmail(String scheduleForUserEmail);
    void setOnlySignUserCanJoin(boolean onlySignJoin);
    void setThirdPartyAudioInfo(String thirdPartyAudioInfo);
    void setAudioType(AudioType audioType);
    void setAvailableDialinCountry(MobileRTCDialinCountry country);
    void setSpecifiedDomains(List<String> domains);
    boolean setStartTime(long startTime);
    boolean setDurationInMinutes(int duration);
    boolean setTimeZoneId(String timeZoneId);
    void setHostInChinaEnabled(boolean hostInChinaEnabled);
    boolean isHostInChinaEnabled();
    long getMeetingUniqueId();
    long getMeetingNumber();
    String getMeetingId();
    boolean isRecurringMeeting();
    String getInvitationEmailContentWithTime();
    String getPassword();
    boolean isPersonalMeeting();
    boolean isWebinarMeeting();
    String getMeetingTopic();
    long getStartTime();
    int getDurationInMinutes();
    String getTimeZoneId();
    String getThirdPartyAudioInfo();
    AudioType getAudioType();
    MobileRTCDialinCountry getAvailableDialinCountry();
    List<String> getSpecifiedDomains();
    boolean getCanJoinBeforeHost();
    boolean isUsePmiAsMeetingID();
    boolean isHostVideoOff();
    boolean isAttendeeVideoOff();
    int getRepeatType();
    long getRepeatEndTime();
    String getScheduleForHostEmail();
    boolean isOnlySignUserCanJoin();
}

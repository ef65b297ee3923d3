/*
 * Declares meeting audio: connecting and disconnecting VoIP, muting oneself, one attendee by id or
 * everyone, mute-on-entry and the loudspeaker. Commands return YSXMobileRTCSDKError, while
 * capability checks such as canUnmuteMyAudio return booleans.
 */
package com.chinamobile.ysx;


/**
 * 会中音频控制。
 */
public interface YSXInMeetingAudioController {
    boolean canSwitchAudioOutput();
    boolean canUnmuteMyAudio();
    YSXMobileRTCSDKError connectAudioWithVoIP();
    YSXMobileRTCSDKError disconnectAudio();
    boolean getLoudSpeakerStatus();
    boolean isAudioConnected();
    boolean isMuteOnEntryOn();
    boolean isMyAudioMuted();
    YSXMobileRTCSDKError muteAllAttendeeAudio(boolean on);
    YSXMobileRTCSDKError muteAttendeeAudio(boolean on, long userID);
    YSXMobileRTCSDKError muteMyAudio(boolean on);
    YSXMobileRTCSDKError setLoudSpeakerStatus(boolean on);
    YSXMobileRTCSDKError setMuteOnEntry(boolean on);
    YSXMobileRTCSDKError unmuteAllAttendeeAudio();
}

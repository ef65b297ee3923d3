/*
 * Declares read-only account queries: identity, users one may schedule for, default meeting
 * options and feature flags. The audio, recording and dial-in types come straight from the
 * us.zoom.sdk package. Every method is an argument-free getter or is-query.
 */
package com.chinamobile.ysx;

import java.util.List;
import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.MobileRTCDialinCountry;

/**
 * 账户服务：默认音频方式、录制与电话能力、可代为预约的用户。
 */
public interface YSXAccountService {
    String getAccountEmail();
    MobileRTCDialinCountry getAvailableDialInCountry();
    String getAccountName();
    /**
     * Each entry is a YSXAlternativehost carrying name, e-mail, picture URL and pmi.
     */
    List<YSXAlternativehost> getCanScheduleForUsersList();
    MeetingItem.AudioType getDefaultAudioOption();
    MeetingItem.AutoRecordType getDefaultAutoRecordType();
    List<String> getDefaultCanJoinUserSpecifiedDomains();
    String getDefaultThirdPartyAudioInfo();
    boolean isCloudRecordingSupported();
    boolean isEnableJoinBeforeHostByDefault();
    boolean isHostMeetingInChinaFeatureOn();
    boolean isLocalRecordingSupported();
    boolean isSignedInUserMeetingOn();
    boolean isSpecifiedDomainsCanJoinFeatureOn();
    boolean isTelephonySupported();
    boolean isThirdPartyAudioSupported();
    boolean isTurnOnAttendeeVideoByDefault();
    boolean isTurnOnHostVideoByDefault();
}

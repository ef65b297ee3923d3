/*
 * Declares the meeting entry point: the audio and video controllers, host status, and participant
 * ids that getUserInfoById turns into details.
 */
package com.chinamobile.ysx;

import java.util.List;

/**
 * 会中服务：参会人与各项会中控制。
 */
public interface YSXInMeetingService {
    YSXInMeetingAudioController getInMeetingAudioController();

    YSXInMeetingVideoController getInMeetingVideoController();

    boolean isMeetingHost();

    List<Long> getInMeetingUserList();

    YSXInMeetingUserInfo getUserInfoById(long userId);

    long getMyUserID();
}

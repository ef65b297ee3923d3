/*
 * Declares scheduling, editing, deleting and listing meetings; each returns an immediate code, and
 * YSXPreMeetingServiceListener defines a matching callback per operation.
 */
package com.chinamobile.ysx;

import java.util.List;

/**
 * 会前服务：预约、编辑、删除与列出会议。
 */
public interface YSXPreMeetingService {
    /**
     * scheduleMeeting and editMeeting return this enum directly, while deleteMeeting and
     * listMeeting return YSXMobileRTCSDKError.
     */
    enum YSXScheduleOrEditMeetingError {
        SUCCESS, WRONG_USAGE_ERROR, INVALID_PARAMETER, INVAILD_MEETING_TOPIC, INVAILD_MEETING_TIMEZONE,
        INVAILD_MEETING_AUDIO_TYPE, INVAILD_THIRD_PARTY_AUDIO_INFO, INVAILD_SCHEDULE_FOR_HOST_EMAIL,
        ONLY_SIGNIN_USER_CAN_JOIN_NOT_SUPPORT, OTHER_ERROR
    }

    void addListener(YSXPreMeetingServiceListener listener);
    YSXMeetingItem createScheduleMeetingItem();
    YSXMobileRTCSDKError deleteMeeting(long meetingNumber);
    YSXPreMeetingService.YSXScheduleOrEditMeetingError editMeeting(String param, YSXMeetingItem meetingItem);
    YSXMobileRTCSDKError listMeeting();
    void removeListener(YSXPreMeetingServiceListener listener);
    YSXPreMeetingService.YSXScheduleOrEditMeetingError scheduleMeeting(YSXMeetingItem meetingItem);
}

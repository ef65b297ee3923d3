/*
 * Receives status changes relayed by YSXMeetingServiceImpl, with both error codes unchanged.
 */
package com.chinamobile.ysx;

/**
 * 会议状态变化回调。
 */
public interface YSXMeetingServiceListener {
    void onMeetingStatusChanged(YSXMeetingStatus meetingStatus, int errorCode, int internalErrorCode);
}

/*
 * Declares joining, leaving and querying the current meeting, plus registration of
 * YSXMeetingServiceListener objects for status changes.
 */
package com.chinamobile.ysx;

import android.content.Context;

/**
 * 会议服务：加入、离开会议与会议状态。
 */
public interface YSXMeetingService {
    /** 加入会议；结果经 listener 回调，返回底层SDK的错误码（0为成功） */
    int joinMeetingWithParams(Context context, String meetingId, int meetingType, YSXJoinMeetingParams params,
                              YSXJoinMeetingOptions options, YSXMessageListener listener);

    /**
     * The endMeeting flag is passed unchanged to the SDK's leave call.
     */
    void leaveCurrentMeeting(boolean endMeeting);

    YSXMeetingStatus getMeetingStatus();

    String getCurrentMeetingID();

    long getCurrentMeetingNumber();

    void addListener(YSXMeetingServiceListener listener);

    void removeListener(YSXMeetingServiceListener listener);
}

/*
 * One callback per pre-meeting operation; results are ints, and listing delivers meeting numbers
 * as a List of Long.
 */
package com.chinamobile.ysx;

import java.util.List;

/**
 * 会前服务回调：预约、更新、删除与列出会议的结果。
 */
public interface YSXPreMeetingServiceListener {
    void onListMeeting(int result, List<Long> meetingList);

    void onScheduleMeeting(int result, long meetingNumber);

    void onUpdateMeeting(int result, long meetingNumber);

    void onDeleteMeeting(int result);
}

/*
 * Declares callbacks for share events, each carrying only a user id.
 */
package com.chinamobile.ysx;

/**
 * 共享事件回调。
 */
public interface YSXInMeetingShareListener {
    void onShareActiveUser(long userId);

    void onShareUserReceivingStatus(long userId);
}

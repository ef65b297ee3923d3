/*
 * A single callback that receives each live stream status change.
 */
package com.chinamobile.ysx;

/**
 * 直播状态回调。
 */
public interface YSXInMeetingLiveStreamListener {
    void onLiveStreamStatusChange(YSXInMeetingLiveStreamController.MobileRTCLiveStreamStatus status);
}

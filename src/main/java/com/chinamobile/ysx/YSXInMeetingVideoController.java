/*
 * Declares video control calls that return YSXMobileRTCSDKError; only isMyVideoMuted returns a
 * plain boolean.
 */
package com.chinamobile.ysx;

/**
 * 会中视频控制。
 */
public interface YSXInMeetingVideoController {
    boolean isMyVideoMuted();

    YSXMobileRTCSDKError muteMyVideo(boolean mute);

    YSXMobileRTCSDKError stopAttendeeVideo(long userId);

    YSXMobileRTCSDKError askAttendeeStartVideo(long userId);
}

/*
 * Declares cloud recording state queries and the start, pause, resume and stop commands, each
 * command returning YSXMobileRTCSDKError.
 */
package com.chinamobile.ysx;

/**
 * 会中云录制。
 */
public interface YSXInMeetingCloudRecordController {
    boolean isCloudRecordEnabled();
    boolean isCloudRecordInProgress();
    boolean isCloudRecordPaused();
    boolean isMeetingBeingRecording();
    boolean isRecordingMeetingOnCloud();
    YSXMobileRTCSDKError pauseCloudRecord();
    YSXMobileRTCSDKError resumeCloudRecord();
    YSXMobileRTCSDKError startCloudRecord();
    YSXMobileRTCSDKError stopCloudRecord();
}

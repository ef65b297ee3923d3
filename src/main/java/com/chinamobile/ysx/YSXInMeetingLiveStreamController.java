/*
 * Declares live streaming: listing channels, starting with a channel key and a main and backup
 * stream value, and stopping. Status changes reach YSXInMeetingLiveStreamListener.
 */
package com.chinamobile.ysx;

import java.util.List;

/**
 * 会中直播。
 */
public interface YSXInMeetingLiveStreamController {
    /**
     * These are the three statuses a listener receives.
     */
    enum MobileRTCLiveStreamStatus {
        MobileRTCLiveStreamStatus_StartSuccessed, MobileRTCLiveStreamStatus_StartFailedOrEnded, MobileRTCLiveStreamStatus_StartTimeout
    }

    void addListener(YSXInMeetingLiveStreamListener listener);
    List<YSXLiveStreamChannel> getLiveStreamChannels();
    void removeListener(YSXInMeetingLiveStreamListener listener);
    YSXMobileRTCSDKError startLiveStreamWithStreamingURL(String channelKey, String data, String backupData);
    YSXMobileRTCSDKError stopLiveStream();
}

/*
 * Adapts the SDK's live-stream controller to the wrapper's live-stream interface, fetching the SDK
 * controller anew on each call from the in-meeting service. addListener stores one wrapper
 * listener and registers this object with the SDK, so SDK status events arrive at
 * onLiveStreamStatusChange, are mapped to the wrapper's status enum and forwarded. Channel lists
 * and SDK error codes are converted to wrapper types on the way out. When the SDK controller is
 * unavailable, the query and commands return null rather than calling through.
 */
package com.chinamobile.ysx;

import com.chinamobile.ysx.utils.TranferEnumUtil;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.InMeetingLiveStreamController;
import us.zoom.sdk.ZoomSDK;

public class YSXInMeetingLiveStreamControllerImpl implements YSXInMeetingLiveStreamController, InMeetingLiveStreamController.InMeetingLiveStreamListener {
    /**
     * Only one wrapper listener is held; a later addListener replaces the previous one.
     */
    YSXInMeetingLiveStreamListener ysxInMeetingLiveStreamListener;
    /**
     * Reused buffer for converted channels; each conversion clears and refills it, so a list
     * returned earlier changes on the next getLiveStreamChannels call.
     */
    List<YSXLiveStreamChannel> ysxLiveStreamChannelList;

    private InMeetingLiveStreamController getInMeetingLiveStreamController() {
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingLiveStreamController();
    }

    /**
     * Returns null for a null input list; otherwise one wrapper channel per SDK channel, in the
     * same order, copying the channel key and URL.
     */
    private List<YSXLiveStreamChannel> transferLiveStreamChannelList(List<InMeetingLiveStreamController.LiveStreamChannel> liveStreamChannelList) {
        if (liveStreamChannelList == null) {
            return null;
        }

        if (ysxLiveStreamChannelList == null) {
            ysxLiveStreamChannelList = new ArrayList<>();
        }
        // Clearing drops channels from the previous call, so the result holds only the current SDK
        // list.
        ysxLiveStreamChannelList.clear();

        for (InMeetingLiveStreamController.LiveStreamChannel liveStreamChannel : liveStreamChannelList) {
            YSXLiveStreamChannel ysxLiveStreamChannel = new YSXLiveStreamChannel(liveStreamChannel.getChannelkey(), liveStreamChannel.getLiveStreamUrl());
                ysxLiveStreamChannelList.add(ysxLiveStreamChannel);
        }
        return ysxLiveStreamChannelList;
    }

    /**
     * Two statuses map by name; any other value, including null, becomes the timeout status.
     */
    private YSXInMeetingLiveStreamController.MobileRTCLiveStreamStatus transferMobileRTCLiveStreamStatus(InMeetingLiveStreamController.MobileRTCLiveStreamStatus status) {
        if (InMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartSuccessed == status) {
            return YSXInMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartSuccessed;
        } else if (InMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartFailedOrEnded == status) {
            return YSXInMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartFailedOrEnded;
        } else {
            return YSXInMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartTimeout;
        }
    }

    @Override
    public void addListener(YSXInMeetingLiveStreamListener listener) {
        ysxInMeetingLiveStreamListener = listener;

        InMeetingLiveStreamController inMeetingLiveStreamController = getInMeetingLiveStreamController();
        if (inMeetingLiveStreamController != null) {
            inMeetingLiveStreamController.addListener(this);
        }
    }

    @Override
    public List<YSXLiveStreamChannel> getLiveStreamChannels() {
        InMeetingLiveStreamController inMeetingLiveStreamController = getInMeetingLiveStreamController();
        if (inMeetingLiveStreamController != null) {
            return transferLiveStreamChannelList(inMeetingLiveStreamController.getLiveStreamChannels());
        }

        return null;
    }

    @Override
    public void onLiveStreamStatusChange(InMeetingLiveStreamController.MobileRTCLiveStreamStatus status) {
        ysxInMeetingLiveStreamListener.onLiveStreamStatusChange(transferMobileRTCLiveStreamStatus(status));
    }

    @Override
    public void removeListener(YSXInMeetingLiveStreamListener listener) {
        // The stored listener is cleared only if it is the same instance passed in, but this
        // object is unregistered from the SDK either way.
        if (ysxInMeetingLiveStreamListener == listener) {
            ysxInMeetingLiveStreamListener = null;
        }

        InMeetingLiveStreamController inMeetingLiveStreamController = getInMeetingLiveStreamController();
        if (inMeetingLiveStreamController != null) {
            inMeetingLiveStreamController.removeListener(this);
        }
    }

    @Override
    public YSXMobileRTCSDKError startLiveStreamWithStreamingURL(String channelKey, String data, String backupData) {
        InMeetingLiveStreamController inMeetingLiveStreamController = getInMeetingLiveStreamController();
        if (inMeetingLiveStreamController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingLiveStreamController.startLiveStreamWithStreamingURL(channelKey, data, backupData));
        }

        // null here means no SDK controller was available and no stream was started.
        return null;
    }

    @Override
    public YSXMobileRTCSDKError stopLiveStream() {
        InMeetingLiveStreamController inMeetingLiveStreamController = getInMeetingLiveStreamController();
        if (inMeetingLiveStreamController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingLiveStreamController.stopLiveStream());
        }

        return null;
    }
}

// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): live streaming. No stream is sent here; a
// start with a URL and key is reported as started, a stop as ended.
package us.zoom.sdk;

import java.util.ArrayList;
import java.util.List;

public class InMeetingLiveStreamController {
    public enum MobileRTCLiveStreamStatus {
        MobileRTCLiveStreamStatus_StartSuccessed, MobileRTCLiveStreamStatus_StartFailedOrEnded, MobileRTCLiveStreamStatus_StartTimeout
    }

    public interface InMeetingLiveStreamListener {
        void onLiveStreamStatusChange(MobileRTCLiveStreamStatus status);
    }

    public static class LiveStreamChannel {
        private final String channelKey;
        private final String liveStreamUrl;

        public LiveStreamChannel(String channelKey, String liveStreamUrl) {
            this.channelKey = channelKey;
            this.liveStreamUrl = liveStreamUrl;
        }

        public String getChannelkey() { return channelKey; }
        public String getLiveStreamUrl() { return liveStreamUrl; }
    }

    private final List<InMeetingLiveStreamListener> listeners = new ArrayList<InMeetingLiveStreamListener>();
    private final List<LiveStreamChannel> channels = new ArrayList<LiveStreamChannel>();

    public void addListener(InMeetingLiveStreamListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeListener(InMeetingLiveStreamListener l) { listeners.remove(l); }
    public List<LiveStreamChannel> getLiveStreamChannels() { return channels; }

    public MobileRTCSDKError startLiveStreamWithStreamingURL(String key, String url, String backupUrl) {
        MobileRTCSDKError error = InMeetingControl.asHost();
        if (error != MobileRTCSDKError.SDKERR_SUCCESS) {
            return error;
        }
        if (key == null || key.length() == 0 || url == null || url.length() == 0) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        channels.add(new LiveStreamChannel(key, url));
        notify(MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartSuccessed);
        return error;
    }

    public MobileRTCSDKError stopLiveStream() {
        if (channels.isEmpty()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        channels.clear();
        notify(MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartFailedOrEnded);
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    private void notify(MobileRTCLiveStreamStatus status) {
        for (InMeetingLiveStreamListener l : new ArrayList<InMeetingLiveStreamListener>(listeners)) {
            l.onLiveStreamStatusChange(status);
        }
    }
}

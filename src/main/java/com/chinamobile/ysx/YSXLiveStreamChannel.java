/*
 * Immutable pair of a channel key and a stream URL, both fixed in the constructor. There is no
 * validation, so null values are kept as given.
 */
package com.chinamobile.ysx;

/**
 * 直播频道：频道密钥与推流地址。
 */
public class YSXLiveStreamChannel {
    private final String channelKey;
    private final String liveStreamUrl;

    public YSXLiveStreamChannel(String channelKey, String liveStreamUrl) {
        this.channelKey = channelKey;
        this.liveStreamUrl = liveStreamUrl;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public String getLiveStreamUrl() {
        return liveStreamUrl;
    }
}

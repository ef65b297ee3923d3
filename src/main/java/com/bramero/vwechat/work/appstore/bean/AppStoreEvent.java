package com.bramero.vwechat.work.appstore.bean;

/**
 * EventBus event: an app was added to (attend 1) or removed from (attend 0) the work bench.
 */
public class AppStoreEvent {
    private final String appId;
    private final int attend;

    public AppStoreEvent(String appId, int attend) {
        this.appId = appId;
        this.attend = attend;
    }

    public String getAppId() {
        return appId;
    }

    public int getAttend() {
        return attend;
    }
}

package com.bramero.vwechat.work.common.bean;

import com.bramero.vwechat.NotProguard;

/**
 * Request body of the work bench app calls: the member, and the app when one is meant.
 */
@NotProguard
public class AppSearchBaseBean {
    private String userId;
    private String appId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}

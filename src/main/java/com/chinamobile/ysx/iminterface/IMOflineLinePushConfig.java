/*
 * Holds offline-push credentials for IMSdkUtil.initIM, where SENDERID feeds FCM and the MI pair
 * feeds Mi push. Push is configured only when SENDERID and MI_PUSH_APP_KEY are both non-empty, and
 * MI_PUSH_APPID is not checked.
 */
package com.chinamobile.ysx.iminterface;

public class IMOflineLinePushConfig {
    private String SENDERID;
    private String MI_PUSH_APPID;
    private String MI_PUSH_APP_KEY;

    public String getMI_PUSH_APPID() {
        return MI_PUSH_APPID;
    }

    public void setMI_PUSH_APPID(String MI_PUSH_APPID) {
        this.MI_PUSH_APPID = MI_PUSH_APPID;
    }

    public String getMI_PUSH_APP_KEY() {
        return MI_PUSH_APP_KEY;
    }

    public void setMI_PUSH_APP_KEY(String MI_PUSH_APP_KEY) {
        this.MI_PUSH_APP_KEY = MI_PUSH_APP_KEY;
    }

    public String getSENDERID() {
        return SENDERID;
    }

    public void setSENDERID(String SENDERID) {
        this.SENDERID = SENDERID;
    }
}

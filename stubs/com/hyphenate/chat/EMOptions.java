// Stand-in for the hyphenate (Easemob) IM and push SDK (com.hyphenate, a push service; not served). There
// is no server to reach: a login is answered with an error, and no message or connection event arrives.
package com.hyphenate.chat;

import com.hyphenate.push.EMPushConfig;

public class EMOptions {
    private String appKey;
    private boolean acceptInvitationAlways = true;
    private boolean autoLogin = true;
    private EMPushConfig pushConfig;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setPushConfig(EMPushConfig pushConfig) {
        this.pushConfig = pushConfig;
    }
}

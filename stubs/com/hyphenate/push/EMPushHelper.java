// Stand-in for the hyphenate (Easemob) IM and push SDK (com.hyphenate, a push service; not served). There
// is no server to reach: a login is answered with an error, and no message or connection event arrives.
package com.hyphenate.push;

public class EMPushHelper {
    private static final EMPushHelper INSTANCE = new EMPushHelper();
    private PushListener pushListener;

    public static EMPushHelper getInstance() {
        return INSTANCE;
    }

    public void setPushListener(PushListener listener) {
        pushListener = listener;
    }
}

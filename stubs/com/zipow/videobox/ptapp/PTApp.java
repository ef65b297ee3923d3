// Stand-in for the Zoom SDK's client core (com.zipow.videobox, not served): the web login of the meeting
// account. A login with an email and a password succeeds and is reported to ZoomSDK's listeners.
package com.zipow.videobox.ptapp;

import us.zoom.sdk.ZoomSDK;

public class PTApp {
    private static final PTApp INSTANCE = new PTApp();
    private String email;
    private String password;
    private boolean remember;
    private volatile boolean signedOn;

    public static PTApp getInstance() {
        return INSTANCE;
    }

    public int loginZoom(String email, String password, boolean remember) {
        if (email == null || email.length() == 0 || password == null || password.length() == 0) {
            ZoomSDK.getInstance().onLoginChanged(false, 1);
            return 1;
        }
        this.email = email;
        this.password = password;
        this.remember = remember;
        signedOn = true;
        ZoomSDK.getInstance().onLoginChanged(true, 0);
        return 0;
    }

    public boolean hasRememberedLogin() {
        return remember && email != null;
    }

    public void loginAgain() {
        loginZoom(email, password, true);
    }

    public void logout() {
        signedOn = false;
        remember = false;
        ZoomSDK.getInstance().onLoginChanged(false, 0);
    }

    public boolean isWebSignedOn() {
        return signedOn;
    }

    public String getLoginEmail() {
        return signedOn ? email : null;
    }
}

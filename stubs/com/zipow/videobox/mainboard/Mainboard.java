// Stand-in for the Zoom SDK's client core (com.zipow.videobox, not served): whether the conference part runs.
package com.zipow.videobox.mainboard;

import com.zipow.videobox.confapp.ConfMgr;

public class Mainboard {
    private static final Mainboard INSTANCE = new Mainboard();

    public static Mainboard getMainboard() {
        return INSTANCE;
    }

    public boolean isSDKConfAppCreated() {
        return ConfMgr.getInstance().getConfContext() != null;
    }
}

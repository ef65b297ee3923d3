// Stand-in for the Zoom SDK's client core (com.zipow.videobox, not served): breakout rooms (none here).
package com.zipow.videobox.confapp.bo;

public class BOMgr {
    public boolean isInBOMeeting() { return false; }
}

// Stand-in for the Zoom SDK's client core (com.zipow.videobox, not served): the running conference.
package com.zipow.videobox.confapp;

public class CmmConfContext {
    private final long meetingNumber;
    private final SDKConfContext sdkConfContext = new SDKConfContext();

    CmmConfContext(long meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public long getConfNumber() { return meetingNumber; }
    public boolean inSilentMode() { return false; }
    public boolean isWebinar() { return false; }
    public SDKConfContext getSDKConfContext() { return sdkConfContext; }
}

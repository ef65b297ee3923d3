// Stand-in for the Zoom SDK's client core (com.zipow.videobox, not served): a user's video state.
package com.zipow.videobox.confapp;

public class CmmVideoStatus {
    boolean sending;

    public boolean getIsSending() { return sending; }
}

// Stand-in for the Zoom SDK's client core (com.zipow.videobox, not served): a user's audio state.
package com.zipow.videobox.confapp;

public class CmmAudioStatus {
    boolean muted;
    boolean talking;
    long audioType;

    public boolean getIsMuted() { return muted; }
    public boolean getIsTalking() { return talking; }
    public long getAudiotype() { return audioType; }
}

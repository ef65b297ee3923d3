// Stand-in for the Zoom SDK's client core (com.zipow.videobox, not served): a user in the conference.
package com.zipow.videobox.confapp;

public class CmmUser {
    private final long nodeId;
    private final String screenName;
    private final String email;
    boolean host;
    boolean coHost;
    boolean raisedHand;
    final CmmAudioStatus audio = new CmmAudioStatus();
    final CmmVideoStatus video = new CmmVideoStatus();

    public CmmUser(long nodeId, String screenName, String email) {
        this.nodeId = nodeId;
        this.screenName = screenName;
        this.email = email;
    }

    public long getNodeId() { return nodeId; }
    public String getScreenName() { return screenName; }
    public String getEmail() { return email; }
    public boolean isHost() { return host; }
    public boolean isCoHost() { return coHost; }
    /**
     * These return fixed values in this stub; the Zoom client core reports each user's actual
     * state.
     */
    public boolean inSilentMode() { return false; }
    public boolean getRaiseHandState() { return raisedHand; }
    public String getSmallPicPath() { return null; }
    public boolean isViewOnlyUser() { return false; }
    public boolean isViewOnlyUserCanTalk() { return false; }
    public boolean isBOModerator() { return false; }
    public CmmAudioStatus getAudioStatusObj() { return audio; }
    public CmmVideoStatus getVideoStatusObj() { return video; }
}

// Stand-in for the Zoom SDK's client core (com.zipow.videobox, not served): a webinar Q&A attendee.
package com.zipow.videobox.confapp.qa;

public class ZoomQABuddy {
    private final long nodeId;
    private final String name;
    private final String email;
    private final int role;

    public ZoomQABuddy(long nodeId, String name, String email, int role) {
        this.nodeId = nodeId;
        this.name = name;
        this.email = email;
        this.role = role;
    }

    public long getNodeID() { return nodeId; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    /**
     * Fixed false here; the Zoom SDK reports whether the attendee actually raised a hand.
     */
    public boolean getRaiseHandStatus() { return false; }
    public int getRole() { return role; }
    public boolean isAttendeeCanTalk() { return false; }
}

// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served).
package us.zoom.sdk;

public class JoinMeetingParams {
    public String meetingNo;
    public String displayName;
    public String password;
    public String vanityID;
}

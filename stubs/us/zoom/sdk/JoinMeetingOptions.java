// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served).
package us.zoom.sdk;

public class JoinMeetingOptions {
    public boolean no_video;
    public boolean no_audio;
}

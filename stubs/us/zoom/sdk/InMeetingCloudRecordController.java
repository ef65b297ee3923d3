// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): cloud recording, which the account here
// does not have (see AccountService), so starting it is refused.
package us.zoom.sdk;

public class InMeetingCloudRecordController {
    public boolean isCloudRecordEnabled() { return false; }
    public boolean isCloudRecordInProgress() { return false; }
    public boolean isCloudRecordPaused() { return false; }
    public boolean isMeetingBeingRecording() { return false; }
    public boolean isRecordingMeetingOnCloud() { return false; }
    public MobileRTCSDKError startCloudRecord() { return refuse(); }
    public MobileRTCSDKError pauseCloudRecord() { return MobileRTCSDKError.SDKERR_NORECORDINGINPROCESS; }
    public MobileRTCSDKError resumeCloudRecord() { return MobileRTCSDKError.SDKERR_NORECORDINGINPROCESS; }
    public MobileRTCSDKError stopCloudRecord() { return MobileRTCSDKError.SDKERR_NORECORDINGINPROCESS; }

    private static MobileRTCSDKError refuse() {
        MobileRTCSDKError error = InMeetingControl.asHost();
        return error == MobileRTCSDKError.SDKERR_SUCCESS ? MobileRTCSDKError.SDKERR_MEETING_DONT_SUPPORT_FEATURE : error;
    }
}

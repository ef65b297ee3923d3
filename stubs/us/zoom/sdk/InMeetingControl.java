// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): the checks the in-meeting controllers share.
package us.zoom.sdk;

import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfMgr;

final class InMeetingControl {
    private InMeetingControl() {
    }

    /** SUCCESS in a running meeting, WRONG_USEAGE outside one. */
    static MobileRTCSDKError inMeeting() {
        return ConfMgr.getInstance().isConfConnected() ? MobileRTCSDKError.SDKERR_SUCCESS : MobileRTCSDKError.SDKERR_WRONG_USEAGE;
    }

    /** Like inMeeting, and NO_PERMISSION unless the local user is host or co-host. */
    static MobileRTCSDKError asHost() {
        MobileRTCSDKError error = inMeeting();
        CmmUser me = ConfMgr.getInstance().getMyself();
        if (error == MobileRTCSDKError.SDKERR_SUCCESS && (me == null || (!me.isHost() && !me.isCoHost()))) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        return error;
    }
}

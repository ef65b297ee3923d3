// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): video of the running conference (ConfMgr).
// The host may stop anyone's video; starting it again is only a request the attendee must accept.
package us.zoom.sdk;

import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfMgr;

import java.util.HashSet;
import java.util.Set;

/**
 * askAttendeeStartVideo only records the user id in askedToStart, and no request reaches the
 * attendee, unlike the Zoom SDK, which sends one.
 */
public class InMeetingVideoController {
    private final Set<Long> askedToStart = new HashSet<Long>();

    public boolean isMyVideoMuted() {
        CmmUser me = ConfMgr.getInstance().getMyself();
        return me == null || !me.getVideoStatusObj().getIsSending();
    }

    public MobileRTCSDKError muteMyVideo(boolean mute) {
        CmmUser me = ConfMgr.getInstance().getMyself();
        if (me == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        ConfMgr.getInstance().setVideoSending(me, !mute);
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public MobileRTCSDKError stopAttendeeVideo(long userId) {
        MobileRTCSDKError check = checkHost(userId);
        if (check == MobileRTCSDKError.SDKERR_SUCCESS) {
            ConfMgr.getInstance().setVideoSending(ConfMgr.getInstance().getUserById(userId), false);
        }
        return check;
    }

    public MobileRTCSDKError askAttendeeStartVideo(long userId) {
        MobileRTCSDKError check = checkHost(userId);
        if (check == MobileRTCSDKError.SDKERR_SUCCESS) {
            askedToStart.add(userId);
        }
        return check;
    }

    public boolean isAskedToStartVideo(long userId) {
        return askedToStart.contains(userId);
    }

    private static MobileRTCSDKError checkHost(long userId) {
        ConfMgr conf = ConfMgr.getInstance();
        CmmUser me = conf.getMyself();
        if (me == null || conf.getUserById(userId) == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!me.isHost() && !me.isCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }
}

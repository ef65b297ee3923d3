/*
 * Static helpers that read conference state from the Mainboard and ConfMgr singletons and turn SDK
 * user objects into YSXInMeetingUserInfo values. isInMeeting chains three checks: conference app
 * created, conference connected, and not in silent mode. CmmUserToInMeetingUserInfo relies on
 * isWebinar and the breakout-room manager to pick a role, while the Q&A conversion takes the role
 * from a numeric code. isValidCall names the calling method from the current stack trace and asks
 * the SDK conference context whether that call is allowed.
 */
package com.chinamobile.ysx;

import com.chinamobile.ysx.YSXInMeetingUserInfo.InMeetingUserRole;
import com.zipow.videobox.confapp.CmmAudioStatus;
import com.zipow.videobox.confapp.CmmConfContext;
import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.CmmVideoStatus;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.confapp.SDKConfContext;
import com.zipow.videobox.confapp.bo.BOMgr;
import com.zipow.videobox.confapp.qa.ZoomQABuddy;
import com.zipow.videobox.mainboard.Mainboard;

public class YSXSDKMeetingInterfaceHelper {
    private static final int stackIndex = 3;

    /**
     * Package-private constructor; every member is static, so callers use the class directly.
     */
    YSXSDKMeetingInterfaceHelper() {
    }

    public static boolean isConfAppCreated() {
        Mainboard mainboard = Mainboard.getMainboard();
        if (mainboard == null) {
            return false;
        } else {
            return mainboard.isSDKConfAppCreated();
        }
    }

    /**
     * A connected user in silent mode counts as not in the meeting; the same silent flag is
     * reported as waiting-room status in CmmUserToInMeetingUserInfo.
     */
    public static boolean isInMeeting() {
        if (!isConfAppCreated()) {
            return false;
        } else if (!ConfMgr.getInstance().isConfConnected()) {
            return false;
        } else {
            return !isInSlientMode();
        }
    }

    public static boolean isHostOrCoHost() {
        CmmUser myself = ConfMgr.getInstance().getMyself();
        // A missing local user yields false rather than an exception.
        return myself != null && (myself.isHost() || myself.isCoHost());
    }

    public static boolean isWebinar() {
        CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
        if (confContext != null) {
            return confContext.isWebinar();
        } else {
            return false;
        }
    }

    public static boolean isWebinarAttendee() {
        // Both conditions are required, so a view-only non-webinar meeting does not count.
        return isWebinar() && ConfMgr.getInstance().isViewOnlyMeeting();
    }

    public static boolean isInSlientMode() {
        CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
        if (confContext != null) {
            return confContext.inSilentMode();
        } else {
            return false;
        }
    }

    public static synchronized boolean isValidCall() {
        // Frame of the public API method that called this check
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        CmmConfContext context = ConfMgr.getInstance().getConfContext();
        if (ste != null && context != null) {
            SDKConfContext sdkContext = context.getSDKConfContext();
            if (sdkContext != null) {
                // The key has the form "ClassName.methodName" and is passed with 500 to
                // isVaildCallForSDK, whose answer is returned as is.
                StringBuffer sb = new StringBuffer(ste.getClassName());
                sb.append(".").append(ste.getMethodName());
                return sdkContext.isVaildCallForSDK(sb.toString(), 500);
            } else {
                // With no SDK context, or no conference context or stack frame, the check returns
                // true, so the call goes ahead.
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * user must be non-null since it is dereferenced at once. Role precedence is host, then
     * co-host, then attendee or panelist, and breakout-room moderator overrides all; a co-host
     * moderating inside a breakout meeting ends up as BREAKOUTROOM_MODERATOR.
     */
    public static YSXInMeetingUserInfo CmmUserToInMeetingUserInfo(CmmUser user) {
        YSXInMeetingUserInfo ret = new YSXInMeetingUserInfo();
        ret.setUserId(user.getNodeId());
        ret.setUserName(user.getScreenName());
        ret.setEmail(user.getEmail());
        ret.setInWaitingRoom(user.inSilentMode());
        ret.setRaisedHandState(user.getRaiseHandState());
        ret.setAvatarPath(user.getSmallPicPath());
        InMeetingUserRole role;
        if (user.isHost()) {
            role = InMeetingUserRole.USERROLE_HOST;
        } else if (user.isCoHost()) {
            role = InMeetingUserRole.USERROLE_COHOST;
        } else if (!isWebinar() || user.isViewOnlyUser() || user.isViewOnlyUserCanTalk()) {
            role = InMeetingUserRole.USERROLE_ATTENDEE;
        } else {
            role = InMeetingUserRole.USERROLE_PANELIST;
        }

        BOMgr boMgr = ConfMgr.getInstance().getBOMgr();
        if (boMgr != null && boMgr.isInBOMeeting() && user.isBOModerator()) {
            role = InMeetingUserRole.USERROLE_BREAKOUTROOM_MODERATOR;
        }

        ret.setInMeetingUserRole(role);
        CmmVideoStatus videoStatus = user.getVideoStatusObj();
        // Video and audio fields are filled only when the SDK status objects exist; otherwise the
        // info object's own defaults stay.
        if (videoStatus != null) {
            ret.getVideoStatus().setSending(videoStatus.getIsSending());
        }

        CmmAudioStatus audioStatus = user.getAudioStatusObj();
        if (audioStatus != null) {
            ret.getAudioStatus().setMuted(audioStatus.getIsMuted());
            ret.getAudioStatus().setTalking(audioStatus.getIsTalking());
            ret.getAudioStatus().setAudioType(audioStatus.getAudiotype());
        }

        // allowTalk is set only for view-only users, so for others it keeps its default.
        if (user.isViewOnlyUser() || user.isViewOnlyUserCanTalk()) {
            ret.getWebinarAttendeeStatus().setAllowTalk(user.isViewOnlyUserCanTalk());
        }

        return ret;
    }

    public static YSXInMeetingUserInfo ZoomQABuddyToInMeetingUserInfo(ZoomQABuddy buddy) {
        YSXInMeetingUserInfo ret = new YSXInMeetingUserInfo();
        ret.setUserId(buddy.getNodeID());
        ret.setUserName(buddy.getName());
        ret.setEmail(buddy.getEmail());
        ret.setRaisedHandState(buddy.getRaiseHandStatus());
        InMeetingUserRole role;
        // Codes 0, 1 and 2 map to attendee, panelist and host; any other code gives USERROLE_NONE.
        switch(buddy.getRole()) {
            case 0:
                role = InMeetingUserRole.USERROLE_ATTENDEE;
                break;
            case 1:
                role = InMeetingUserRole.USERROLE_PANELIST;
                break;
            case 2:
                role = InMeetingUserRole.USERROLE_HOST;
                break;
            default:
                role = InMeetingUserRole.USERROLE_NONE;
        }

        ret.setInMeetingUserRole(role);
        // Unlike the CmmUser conversion, allowTalk is set here for every buddy, whatever its role.
        ret.getWebinarAttendeeStatus().setAllowTalk(buddy.isAttendeeCanTalk());
        return ret;
    }
}

/*
 * Exposes in-meeting audio controls through the YSX interface. Most methods fetch the SDK audio
 * controller from the meeting service on each call, forward the call to it and translate the SDK
 * error with TranferEnumUtil. If the controller is absent, queries return false and actions return
 * null. muteAttendeeAudio works around that controller instead. It checks the meeting state
 * through Mainboard and ConfMgr using isConfAppCreated, isInMeeting and isInSlientMode, then
 * checks the target user and the caller's role. Finally it issues a raw user command through
 * ConfMgr.
 */
package com.chinamobile.ysx;

import com.chinamobile.ysx.utils.TranferEnumUtil;
import com.zipow.videobox.confapp.CmmConfContext;
import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.mainboard.Mainboard;

import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.MobileRTCSDKError;
import us.zoom.sdk.ZoomSDK;

public class YSXInMeetingAudioControllerImpl implements YSXInMeetingAudioController {

    private InMeetingAudioController getInMeetingAudioController() {
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingAudioController();
    }

    @Override
    public boolean canSwitchAudioOutput() {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            return inMeetingAudioController.canSwitchAudioOutput();
        }
        // false here also covers an unreachable controller, not only a refusal by the SDK.
        return false;
    }

    @Override
    public boolean canUnmuteMyAudio() {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            return inMeetingAudioController.canUnmuteMyAudio();
        }
        return false;
    }

    @Override
    public YSXMobileRTCSDKError connectAudioWithVoIP() {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAudioController.connectAudioWithVoIP();
            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);
        }
        // null, rather than an error value, marks a missing controller. The same holds for every
        // action method in this class except muteAttendeeAudio.
        return null;
    }

    @Override
    public YSXMobileRTCSDKError disconnectAudio() {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAudioController.disconnectAudio();
            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);
        }
        return null;
    }

    @Override
    public boolean getLoudSpeakerStatus() {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            return inMeetingAudioController.getLoudSpeakerStatus();
        }
        return false;
    }

    @Override
    public boolean isAudioConnected() {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            return inMeetingAudioController.isAudioConnected();
        }
        return false;
    }

    /**
     * When there is no Mainboard, the conference app is reported as not created, returning false
     * instead of failing.
     */
    public boolean isConfAppCreated() {
        Mainboard mainboard = Mainboard.getMainboard();
        if (mainboard == null)
            return false;
        return mainboard.isSDKConfAppCreated();
    }

    /**
     * The checks run in order: conference app created, conference connected, not in silent mode.
     * The first one that fails returns false, so ConfMgr is only consulted after the app exists.
     */
    public boolean isInMeeting() {
        if (!isConfAppCreated())
            return false;

        if (!ConfMgr.getInstance().isConfConnected())
            return false;

        return !isInSlientMode();
    }

    /**
     * Static, so it can be asked without an instance. A null conference context counts as not
     * silent.
     */
    public static boolean isInSlientMode() {
        CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
        return confContext != null && confContext.inSilentMode();
    }

    @Override
    public boolean isMuteOnEntryOn() {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            return inMeetingAudioController.isMuteOnEntryOn();
        }
        return false;
    }

    @Override
    public boolean isMyAudioMuted() {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            return inMeetingAudioController.isMyAudioMuted();
        }
        return false;
    }

    @Override
    public YSXMobileRTCSDKError muteAllAttendeeAudio(boolean on) {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAudioController.muteAllAttendeeAudio(on);
            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);
        }
        return null;
    }

    @Override
    public YSXMobileRTCSDKError muteAttendeeAudio(boolean on, long userID) {
        // Each precondition returns early. Not being in a meeting, or an unknown userID, gives
        // SDKERR_WRONG_USEAGE. A caller who is neither host nor co-host, or whose own user record
        // is missing, gives SDKERR_NO_PERMISSION. A command is sent only after all of these checks
        // pass.
        if (!isInMeeting())
            return YSXMobileRTCSDKError.SDKERR_WRONG_USEAGE;

        if (ConfMgr.getInstance().getUserById(userID) == null)
            return YSXMobileRTCSDKError.SDKERR_WRONG_USEAGE;

        CmmUser my = ConfMgr.getInstance().getMyself();
        if (my == null || (!my.isHost() && !my.isCoHost()))
            return YSXMobileRTCSDKError.SDKERR_NO_PERMISSION;

        // user command codes: 46 mutes the attendee, 47 unmutes them
        boolean result = false;
        if (on) {
            result = ConfMgr.getInstance()
                    .handleUserCmd(
                            46, userID
                    );

        } else {
            result = ConfMgr.getInstance()
                    .handleUserCmd(
                            47, userID
                    );
        }
        // The boolean from handleUserCmd is the only feedback: true maps to SDKERR_SUCCESS and
        // false to SDKERR_OTHER_ERROR, so no reason for a refusal is passed on.
        if (result) {
            return YSXMobileRTCSDKError.SDKERR_SUCCESS;
        }
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public YSXMobileRTCSDKError muteMyAudio(boolean on) {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAudioController.muteMyAudio(on);
            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);
        }
        return null;
    }

    @Override
    public YSXMobileRTCSDKError setLoudSpeakerStatus(boolean on) {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAudioController.setLoudSpeakerStatus(on);
            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);
        }
        return null;
    }

    @Override
    public YSXMobileRTCSDKError setMuteOnEntry(boolean on) {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAudioController.setMuteOnEntry(on);
            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);
        }
        return null;
    }

    @Override
    public YSXMobileRTCSDKError unmuteAllAttendeeAudio() {
        InMeetingAudioController inMeetingAudioController = getInMeetingAudioController();
        if (inMeetingAudioController != null) {
            // Unlike muteAllAttendeeAudio(on), this takes no flag. Both go straight to the SDK
            // controller, not through the role checks used by muteAttendeeAudio.
            MobileRTCSDKError mobileRTCSDKError = inMeetingAudioController.unmuteAllAttendeeAudio();
            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);
        }
        return null;
    }
}

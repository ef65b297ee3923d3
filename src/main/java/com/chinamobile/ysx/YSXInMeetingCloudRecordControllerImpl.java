/*
 * Forwards cloud-recording queries and controls to the SDK cloud record controller. The controller
 * is fetched from the meeting service on every call rather than cached, so each result reflects
 * whichever meeting is current. Status queries return false when the controller is unavailable, so
 * false can mean either that recording is off or that there is no controller. The start, stop,
 * pause and resume actions convert the SDK error through TranferEnumUtil and return null when no
 * controller is present.
 */
package com.chinamobile.ysx;

import com.chinamobile.ysx.utils.TranferEnumUtil;

import us.zoom.sdk.InMeetingCloudRecordController;
import us.zoom.sdk.MobileRTCSDKError;
import us.zoom.sdk.ZoomSDK;

public class YSXInMeetingCloudRecordControllerImpl implements YSXInMeetingCloudRecordController {

    private InMeetingCloudRecordController getInMeetingCloudRecordController(){
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingCloudRecordController();
    }

    @Override
    public boolean isCloudRecordEnabled() {
        InMeetingCloudRecordController inMeetingCloudRecordController = getInMeetingCloudRecordController();
        if (inMeetingCloudRecordController != null) {
            return inMeetingCloudRecordController.isCloudRecordEnabled();
        }
        // false here is also the answer when the controller cannot be reached, which is
        // indistinguishable from recording being disabled.
        return false;
    }

    @Override
    public boolean isCloudRecordInProgress() {
        InMeetingCloudRecordController inMeetingCloudRecordController = getInMeetingCloudRecordController();
        if (inMeetingCloudRecordController != null) {
            return inMeetingCloudRecordController.isCloudRecordInProgress();
        }
        return false;
    }

    @Override
    public boolean isCloudRecordPaused() {
        InMeetingCloudRecordController inMeetingCloudRecordController = getInMeetingCloudRecordController();
        if (inMeetingCloudRecordController != null) {
            return inMeetingCloudRecordController.isCloudRecordPaused();
        }
        return false;
    }

    /**
     * isMeetingBeingRecording and isRecordingMeetingOnCloud are separate SDK queries passed
     * through as they are. This class neither combines them nor derives one from the other.
     */
    @Override
    public boolean isMeetingBeingRecording() {
        InMeetingCloudRecordController inMeetingCloudRecordController = getInMeetingCloudRecordController();
        if (inMeetingCloudRecordController != null) {
            return inMeetingCloudRecordController.isMeetingBeingRecording();
        }
        return false;
    }

    @Override
    public boolean isRecordingMeetingOnCloud() {
        InMeetingCloudRecordController inMeetingCloudRecordController = getInMeetingCloudRecordController();
        if (inMeetingCloudRecordController != null) {
            return inMeetingCloudRecordController.isRecordingMeetingOnCloud();
        }
        return false;
    }

    /**
     * The call goes straight to the SDK without first checking isCloudRecordInProgress or
     * isCloudRecordPaused, so the order of start, pause, resume and stop is left to the SDK to
     * enforce.
     */
    @Override
    public YSXMobileRTCSDKError pauseCloudRecord() {
        InMeetingCloudRecordController inMeetingCloudRecordController = getInMeetingCloudRecordController();
        if (inMeetingCloudRecordController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingCloudRecordController.pauseCloudRecord();

            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);

        }
        // null is returned here, not an error value, so callers must check for null before reading
        // the result. The same applies to the other three actions.
        return null;
    }

    @Override
    public YSXMobileRTCSDKError resumeCloudRecord() {
        InMeetingCloudRecordController inMeetingCloudRecordController = getInMeetingCloudRecordController();
        if (inMeetingCloudRecordController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingCloudRecordController.resumeCloudRecord();

            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);

        }
        return null;
    }

    /**
     * A missing controller is the only case handled locally. Every other outcome, success or
     * refusal, is the SDK's own error translated into the YSX enum.
     */
    @Override
    public YSXMobileRTCSDKError startCloudRecord() {
        InMeetingCloudRecordController inMeetingCloudRecordController = getInMeetingCloudRecordController();
        if (inMeetingCloudRecordController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingCloudRecordController.startCloudRecord();

            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);

        }
        return null;
    }

    @Override
    public YSXMobileRTCSDKError stopCloudRecord() {
        InMeetingCloudRecordController inMeetingCloudRecordController = getInMeetingCloudRecordController();
        if (inMeetingCloudRecordController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingCloudRecordController.stopCloudRecord();

            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);

        }
        return null;
    }
}

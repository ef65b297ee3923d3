/*
 * Forwards video control calls to the underlying SDK's in-meeting video controller and converts
 * each returned error through TranferEnumUtil. The controller is looked up again on every call
 * instead of being cached, so a service that appears or disappears between calls is picked up.
 * When no controller is available, the actions report SDKERR_UNINITIALIZE and the mute query
 * reports muted.
 */
package com.chinamobile.ysx;

import com.chinamobile.ysx.utils.TranferEnumUtil;

import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.InMeetingVideoController;
import us.zoom.sdk.ZoomSDK;

/**
 * 会中视频控制，转给底层SDK。
 */
public class YSXInMeetingVideoControllerImpl implements YSXInMeetingVideoController {
    /**
     * Returns null when the SDK has no in-meeting service; each of the four methods checks for
     * that before use.
     */
    private InMeetingVideoController getInMeetingVideoController() {
        InMeetingService service = ZoomSDK.getInstance().getInMeetingService();
        return service == null ? null : service.getInMeetingVideoController();
    }

    @Override
    public boolean isMyVideoMuted() {
        InMeetingVideoController controller = getInMeetingVideoController();
        return controller == null || controller.isMyVideoMuted();
    }

    @Override
    public YSXMobileRTCSDKError muteMyVideo(boolean mute) {
        InMeetingVideoController controller = getInMeetingVideoController();
        return controller == null ? YSXMobileRTCSDKError.SDKERR_UNINITIALIZE
                : TranferEnumUtil.tranferMobileRTCSDKError(controller.muteMyVideo(mute));
    }

    @Override
    public YSXMobileRTCSDKError stopAttendeeVideo(long userId) {
        InMeetingVideoController controller = getInMeetingVideoController();
        return controller == null ? YSXMobileRTCSDKError.SDKERR_UNINITIALIZE
                : TranferEnumUtil.tranferMobileRTCSDKError(controller.stopAttendeeVideo(userId));
    }

    @Override
    public YSXMobileRTCSDKError askAttendeeStartVideo(long userId) {
        InMeetingVideoController controller = getInMeetingVideoController();
        return controller == null ? YSXMobileRTCSDKError.SDKERR_UNINITIALIZE
                : TranferEnumUtil.tranferMobileRTCSDKError(controller.askAttendeeStartVideo(userId));
    }
}

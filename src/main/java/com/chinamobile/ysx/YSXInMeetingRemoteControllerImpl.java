/*
 * Exposes the SDK's remote-control controller through the wrapper interface, so a caller can
 * request, start and drive remote control with taps, moves, scrolls, long presses, character and
 * key input. Each command looks up the SDK controller from the in-meeting service, calls the
 * matching SDK method and converts its error code to the wrapper error enum, returning null when
 * no controller exists. addListener registers this object with the SDK so privilege and start
 * events reach the single stored wrapper listener, and removeListener undoes that registration.
 */
package com.chinamobile.ysx;

import com.chinamobile.ysx.utils.TranferEnumUtil;

import us.zoom.sdk.InMeetingRemoteController;
import us.zoom.sdk.ZoomSDK;

public class YSXInMeetingRemoteControllerImpl implements YSXInMeetingRemoteController,
        InMeetingRemoteController.InMeetingRemoteControlListener {
    /**
     * Holds one wrapper listener; addListener replaces it and removeListener clears it only for
     * the same instance.
     */
    YSXInMeetingRemoteControlListener ysxInMeetingRemoteControlListener;

    /**
     * Looked up anew for each call rather than cached, so a controller unavailable earlier is used
     * as soon as the in-meeting service provides it.
     */
    private InMeetingRemoteController getInMeetingRemoteController() {
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingRemoteController();
    }

    /**
     * Only the delete key maps to itself; every other value, including null, is sent as return.
     * Example: Del gives Del, Return gives Return.
     */
    private InMeetingRemoteController.MobileRTCRemoteControlInputType transferKeyType(YSXMobileRTCRemoteControlInputType inputType) {
        if (YSXMobileRTCRemoteControlInputType.MobileRTCRemoteControl_Del == inputType) {
            return InMeetingRemoteController.MobileRTCRemoteControlInputType.MobileRTCRemoteControl_Del;
        } else {
            return InMeetingRemoteController.MobileRTCRemoteControlInputType.MobileRTCRemoteControl_Return;
        }
    }

    @Override
    public void addListener(YSXInMeetingRemoteControlListener listener) {
        ysxInMeetingRemoteControlListener = listener;

        // The wrapper listener is stored even if the SDK controller is missing, but then nothing
        // is registered and no events are forwarded to it.
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            inMeetingRemoteController.addListener(this);
        }
    }

    @Override
    public YSXMobileRTCSDKError grabRemoteControl() {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingRemoteController.grabRemoteControl());
        }

        // null signals that no SDK controller was available, so no request was made.
        return null;
    }

    @Override
    public boolean hasRemoteControlPrivilegeWithUserId(long userId) {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            return inMeetingRemoteController.hasRemoteControlPrivilegeWithUserId(userId);
        }

        // Without a controller no user is reported as having the privilege.
        return false;
    }

    @Override
    public boolean isRemoteController() {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            return inMeetingRemoteController.isRemoteController();
        }

        return false;
    }

    @Override
    public void onUserGetRemoteControlPrivilege(long userId) {
        // Forwards the user id from the SDK unchanged to the stored listener.
        ysxInMeetingRemoteControlListener.onUserGetRemoteControlPrivilege(userId);
    }

    @Override
    public YSXMobileRTCSDKError remoteControlCharInput(String input) {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            // The input string goes to the SDK as is; only the returned error code is converted.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingRemoteController.remoteControlCharInput(input));
        }

        return null;
    }

    @Override
    public YSXMobileRTCSDKError remoteControlDoubleScroll(float x, float y) {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            // Coordinates are passed through unchanged to the SDK; this wrapper does no scaling or
            // bounds checking.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingRemoteController.remoteControlDoubleScroll(x, y));
        }

        return null;
    }

    @Override
    public YSXMobileRTCSDKError remoteControlDoubleTap(float x, float y) {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingRemoteController.remoteControlDoubleTap(x, y));
        }

        return null;
    }

    @Override
    public YSXMobileRTCSDKError remoteControlKeyInput(YSXMobileRTCRemoteControlInputType inputType) {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            // The wrapper key type is translated before the call, then the SDK result is
            // translated back.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingRemoteController.remoteControlKeyInput(transferKeyType(inputType)));
        }

        return null;
    }

    @Override
    public YSXMobileRTCSDKError remoteControlLongPress(float x, float y) {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingRemoteController.remoteControlLongPress(x, y));
        }

        return null;
    }

    @Override
    public YSXMobileRTCSDKError remoteControlSingleMove(float x, float y) {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingRemoteController.remoteControlSingleMove(x, y));
        }

        return null;
    }

    @Override
    public YSXMobileRTCSDKError remoteControlSingleTap(float x, float y) {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingRemoteController.remoteControlSingleTap(x, y));
        }

        return null;
    }

    @Override
    public void remoteControlStarted(long userId) {
        // Notifies the stored listener with the id given by the SDK.
        ysxInMeetingRemoteControlListener.remoteControlStarted(userId);
    }

    @Override
    public void removeListener(YSXInMeetingRemoteControlListener listener) {
        if (ysxInMeetingRemoteControlListener == listener) {
            ysxInMeetingRemoteControlListener = null;
        }

        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            // Unregistering happens whether or not the stored listener matched.
            inMeetingRemoteController.removeListener(this);
        }
    }

    @Override
    public YSXMobileRTCSDKError startRemoteControl() {
        InMeetingRemoteController inMeetingRemoteController = getInMeetingRemoteController();
        if (inMeetingRemoteController != null) {
            // Like the other commands, returns the converted SDK result, or null without a
            // controller.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingRemoteController.startRemoteControl());
        }

        return null;
    }
}

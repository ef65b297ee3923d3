/*
 * Wraps the SDK's share controller for the wrapper interface, covering share-state queries, share
 * locking, and starting or stopping screen and view sharing. Every method fetches the SDK
 * controller from the in-meeting service on each call; queries default to false and commands
 * return null when it is unavailable, while SDK error codes are converted to the wrapper enum.
 * addListener registers this object with the SDK, and the two share events it receives are relayed
 * to the stored wrapper listener only when one is set.
 */
package com.chinamobile.ysx;

import android.content.Intent;

import com.chinamobile.ysx.utils.TranferEnumUtil;

import us.zoom.sdk.InMeetingShareController;
import us.zoom.sdk.ZoomSDK;

public class YSXInMeetingShareControllerImpl implements YSXInMeetingShareController,
        InMeetingShareController.InMeetingShareListener {
    /**
     * One wrapper listener at a time; the event methods read it into a local before the null
     * check.
     */
    YSXInMeetingShareListener ysxInMeetingShareListener;

    private InMeetingShareController getInMeetingShareController() {
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingShareController();
    }

    @Override
    public void addListener(YSXInMeetingShareListener listener) {
        // Stored first, so the listener is set before SDK registration; if the controller is
        // missing it is stored but receives nothing.
        ysxInMeetingShareListener = listener;

        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            inMeetingShareController.addListener(this);
        }
    }

    @Override
    public boolean isOtherSharing() {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            return inMeetingShareController.isOtherSharing();
        }

        // Returning false when there is no controller means callers cannot tell a negative answer
        // from a missing controller.
        return false;
    }

    @Override
    public boolean isSenderSupportAnnotation(long userId) {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            return inMeetingShareController.isSenderSupportAnnotation(userId);
        }

        return false;
    }

    @Override
    public boolean isShareLocked() {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            return inMeetingShareController.isShareLocked();
        }

        return false;
    }

    @Override
    public boolean isSharingOut() {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            return inMeetingShareController.isSharingOut();
        }

        return false;
    }

    @Override
    public boolean isSharingScreen() {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            return inMeetingShareController.isSharingScreen();
        }

        return false;
    }

    @Override
    public YSXMobileRTCSDKError lockShare(boolean bLock) {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            // The lock flag is forwarded as given; the result is converted, or null without a
            // controller.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingShareController.lockShare(bLock));
        }

        return null;
    }

    @Override
    public void onShareActiveUser(long userId) {
        // Callbacks are dropped while no listener is set.
        YSXInMeetingShareListener listener = ysxInMeetingShareListener;
        if (listener != null) {
            listener.onShareActiveUser(userId);
        }
    }

    @Override
    public void onShareUserReceivingStatus(long userId) {
        // Copying the field to a local means the null check and the call see the same listener
        // even if removeListener clears the field between them.
        YSXInMeetingShareListener listener = ysxInMeetingShareListener;
        if (listener != null) {
            listener.onShareUserReceivingStatus(userId);
        }
    }

    @Override
    public void removeListener(YSXInMeetingShareListener listener) {
        // Only the same instance is cleared; removeListener still unregisters this object from the
        // SDK, which stops both share callbacks for any listener.
        if (ysxInMeetingShareListener == listener) {
            ysxInMeetingShareListener = null;
        }

        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            inMeetingShareController.removeListener(this);
        }
    }

    @Override
    public YSXMobileRTCSDKError startShareScreenContent() {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingShareController.startShareScreenContent());
        }

        // null means no SDK controller was present and nothing was started.
        return null;
    }

    @Override
    public YSXMobileRTCSDKError startShareScreenSession(Intent intent) {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            // The Intent is handed to the SDK unchanged; this wrapper does not inspect it.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingShareController.startShareScreenSession(intent));
        }

        return null;
    }

    @Override
    public YSXMobileRTCSDKError startShareViewContent(YSXMobileRTCShareView view) {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            // The wrapper's view object is passed to the SDK without conversion, while the result
            // is converted back.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingShareController.startShareViewContent(view));
        }

        return null;
    }

    @Override
    public YSXMobileRTCSDKError startShareViewSession() {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingShareController.startShareViewSession());
        }

        return null;
    }

    @Override
    public YSXMobileRTCSDKError stopShareScreen() {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingShareController.stopShareScreen());
        }

        return null;
    }

    @Override
    public YSXMobileRTCSDKError stopShareView() {
        InMeetingShareController inMeetingShareController = getInMeetingShareController();
        if (inMeetingShareController != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingShareController.stopShareView());
        }

        return null;
    }
}

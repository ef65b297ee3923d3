/*
 * Wraps the SDK's in-meeting annotation controller behind the YSX interface. Each method looks up
 * the SDK controller afresh through the meeting service and forwards the call when the controller
 * is present. It then converts the SDK error enum to YSXMobileRTCSDKError. When the controller is
 * absent, the boolean queries return false and most actions return SDKERR_OTHER_ERROR. Events fan
 * out through one shared SDK-side listener: addListener attaches it to the SDK, it relays each
 * support change to the entries in the local list, and removeListener detaches it once that list
 * is empty.
 */
package com.chinamobile.ysx;

import com.chinamobile.ysx.utils.TranferEnumUtil;
import com.chinamobile.ysx.utils.TransferUtil;

import us.zoom.androidlib.util.IListener;
import us.zoom.androidlib.util.ListenerList;
import us.zoom.sdk.InMeetingAnnotationController;
import us.zoom.sdk.MobileRTCSDKError;
import us.zoom.sdk.ZoomSDK;

public class YSXInMeetingAnnotationControllerImpl implements YSXInMeetingAnnotationController {

    /**
     * Caller listeners are kept here, and the single SDK-side forwarder reads this list when an
     * event arrives. Additions and removals therefore affect later events without any change at
     * the SDK.
     */
    private ListenerList listenerList = new ListenerList();

    /**
     * Not cached: the meeting service is queried on every call, so the result follows the current
     * meeting and may be null, which every caller below checks.
     */
    private InMeetingAnnotationController getInMeetingAnnotationController() {
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingAnnotationController();
    }

    /**
     * This is the one listener handed to the SDK. It calls each entry of the array that getAll()
     * returns and does nothing when that array is null.
     */
    private InMeetingAnnotationController.InMeetingAnnotationListener inMeetingAnnotationListener =
            new InMeetingAnnotationController.InMeetingAnnotationListener() {
                @Override
                public void onAnnotationSupportChanaged(int userID, boolean supported) {
                    IListener[] ls = listenerList.getAll();
                    if (ls != null) {
                        for (IListener l : ls) {
                            ((InMeetingAnnotationController.InMeetingAnnotationListener) l)
                                    .onAnnotationSupportChanaged(userID, supported);
                        }
                    }
                }
            };

    @Override
    public void addListener(YSXInMeetingAnnotationController.YSXInMeetingAnnotationListener inMeetingAnnotationListener) {
        // The forwarder is attached only when the SDK controller is reachable. The caller's
        // listener is added to the local list either way, so if the controller is missing, this
        // call registers nothing at the SDK.
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            inMeetingAnnotationController.addListener(this.inMeetingAnnotationListener);
        }
        listenerList.add(inMeetingAnnotationListener);
    }

    @Override
    public boolean canDisableViewerAnnotation() {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            return inMeetingAnnotationController.canDisableViewerAnnotation();
        }
        // false here also means the controller could not be reached, so callers cannot tell that
        // case apart from a refusal by the SDK.
        return false;
    }

    @Override
    public boolean canDoAnnotation() {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            return inMeetingAnnotationController.canDoAnnotation();
        }
        return false;
    }

    @Override
    public YSXMobileRTCSDKError clear() {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAnnotationController.clear();
            // The result is converted through TransferUtil, while disableViewerAnnotation uses
            // TranferEnumUtil; both map the SDK error onto the YSX enum.
            return TransferUtil.transferMobileRTCSDKError(mobileRTCSDKError);
        }
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public YSXMobileRTCSDKError disableViewerAnnotation(boolean disable) {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAnnotationController.disableViewerAnnotation(disable);
            return  TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);
        }
        // Unlike the other actions, a missing controller here yields null rather than
        // SDKERR_OTHER_ERROR, so callers need a null check before comparing the result.
        return null;
    }



    @Override
    public boolean isPresenter() {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();

        if (inMeetingAnnotationController != null) {
            return inMeetingAnnotationController.isPresenter();
        }
        return false;
    }

    @Override
    public boolean isViewerAnnotationDisabled() {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            return inMeetingAnnotationController.isViewerAnnotationDisabled();
        }
        return false;
    }

    @Override
    public YSXMobileRTCSDKError redo() {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAnnotationController.redo();
            return TransferUtil.transferMobileRTCSDKError(mobileRTCSDKError);
        }
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public void removeListener(YSXInMeetingAnnotationController.YSXInMeetingAnnotationListener inMeetingAnnotationListener) {
        // Drops the caller's listener from the local list and detaches the forwarder from the SDK
        // once no listeners remain.
        listenerList.remove(inMeetingAnnotationListener);
        IListener[] remaining = listenerList.getAll();
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        // Both a null array and an empty one count as no listeners left. While any listener
        // remains, the forwarder stays attached to the SDK.
        if (inMeetingAnnotationController != null && (remaining == null || remaining.length == 0)) {
            inMeetingAnnotationController.removeListener(this.inMeetingAnnotationListener);
        }
    }

    @Override
    public YSXMobileRTCSDKError setToolColor(int color) {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            // The color value goes to the SDK unchanged, with no range check in this class.
            MobileRTCSDKError mobileRTCSDKError = inMeetingAnnotationController.setToolColor(color);
            return TransferUtil.transferMobileRTCSDKError(mobileRTCSDKError);
        }
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    /**
     * Maps the five named tool types one-to-one. Any other value falls through to
     * ANNO_TOOL_TYPE_AUTO_ARROW2, including null, because == compares without dereferencing. For
     * example, setToolType(null) reaches the SDK as AUTO_ARROW2.
     */
    private InMeetingAnnotationController.AnnotationToolType transferAnnotationToolType(YSXInMeetingAnnotationController.AnnotationToolType annotationToolType){
        if (YSXInMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_NONE_DRAWING == annotationToolType) {
            return InMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_NONE_DRAWING;
        } else if (YSXInMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_PEN == annotationToolType) {
            return InMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_PEN;
        } else if (YSXInMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_HIGHLIGHTER == annotationToolType) {
            return InMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_HIGHLIGHTER;

        } else if (YSXInMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_SPOTLIGHT == annotationToolType) {
            return InMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_SPOTLIGHT;
        } else if (YSXInMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_ERASER== annotationToolType) {
            return InMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_ERASER;
        }
            return InMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_AUTO_ARROW2;
    }

    @Override
    public YSXMobileRTCSDKError setToolType(YSXInMeetingAnnotationController.AnnotationToolType annotationToolType) {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();

        if (inMeetingAnnotationController != null) {
            // The tool type is converted before the call, so an unmapped YSX value still arrives
            // at the SDK as a valid SDK tool type.
            MobileRTCSDKError mobileRTCSDKError = inMeetingAnnotationController.setToolType(transferAnnotationToolType(annotationToolType));
            return TransferUtil.transferMobileRTCSDKError(mobileRTCSDKError);
        }
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public YSXMobileRTCSDKError setToolWidth(int toolWidth) {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            // The width is passed through as given, and any limits on it are left to the SDK.
            MobileRTCSDKError mobileRTCSDKError = inMeetingAnnotationController.setToolWidth(toolWidth);
            return TransferUtil.transferMobileRTCSDKError(mobileRTCSDKError);
        }
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public YSXMobileRTCSDKError startAnnotation() {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAnnotationController.startAnnotation();

            return TransferUtil.transferMobileRTCSDKError(mobileRTCSDKError);
        }
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public YSXMobileRTCSDKError stopAnnotation() {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAnnotationController.stopAnnotation();
            return TransferUtil.transferMobileRTCSDKError(mobileRTCSDKError);
        }
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public YSXMobileRTCSDKError undo() {
        InMeetingAnnotationController inMeetingAnnotationController = getInMeetingAnnotationController();
        if (inMeetingAnnotationController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingAnnotationController.undo();

            return TransferUtil.transferMobileRTCSDKError(mobileRTCSDKError);
        }
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }
}

/*
 * Declares meeting annotation: starting and stopping, choosing tool type, colour and width, undo,
 * redo and clear, and whether viewers may annotate. Commands return YSXMobileRTCSDKError and
 * capability checks return booleans. Listeners are registered with addListener and dropped with
 * removeListener.
 */
package com.chinamobile.ysx;

import us.zoom.sdk.InMeetingAnnotationController;

/**
 * 会中批注。
 */
public interface YSXInMeetingAnnotationController {
    /**
     * Declared here rather than taken from the SDK, so setToolType accepts only these six values.
     */
    enum AnnotationToolType {
        ANNO_TOOL_NONE_DRAWING, ANNO_TOOL_TYPE_PEN, ANNO_TOOL_TYPE_HIGHLIGHTER, ANNO_TOOL_TYPE_AUTO_ARROW2,
        ANNO_TOOL_TYPE_SPOTLIGHT, ANNO_TOOL_TYPE_ERASER
    }

    /** 批注能力变化的监听（与SDK的监听相同） */
    interface YSXInMeetingAnnotationListener extends InMeetingAnnotationController.InMeetingAnnotationListener {
    }

    void addListener(YSXInMeetingAnnotationController.YSXInMeetingAnnotationListener inMeetingAnnotationListener);
    boolean canDisableViewerAnnotation();
    boolean canDoAnnotation();
    YSXMobileRTCSDKError clear();
    YSXMobileRTCSDKError disableViewerAnnotation(boolean disable);
    boolean isPresenter();
    boolean isViewerAnnotationDisabled();
    YSXMobileRTCSDKError redo();
    void removeListener(YSXInMeetingAnnotationController.YSXInMeetingAnnotationListener inMeetingAnnotationListener);
    YSXMobileRTCSDKError setToolColor(int color);
    YSXMobileRTCSDKError setToolType(YSXInMeetingAnnotationController.AnnotationToolType annotationToolType);
    YSXMobileRTCSDKError setToolWidth(int toolWidth);
    YSXMobileRTCSDKError startAnnotation();
    YSXMobileRTCSDKError stopAnnotation();
    YSXMobileRTCSDKError undo();
}

// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): annotation over a share. The tool state
// is kept; annotating needs a running meeting and a started annotation.
package us.zoom.sdk;

import us.zoom.androidlib.util.IListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only flags and tool settings and answers each drawing call from the started flag alone.
 * Nothing is drawn and the listeners are never called, unlike the Zoom SDK, where these calls act
 * on the shared content and support changes reach onAnnotationSupportChanaged.
 */
public class InMeetingAnnotationController {
    public enum AnnotationToolType {
        ANNO_TOOL_NONE_DRAWING, ANNO_TOOL_TYPE_PEN, ANNO_TOOL_TYPE_HIGHLIGHTER, ANNO_TOOL_TYPE_AUTO_ARROW2,
        ANNO_TOOL_TYPE_SPOTLIGHT, ANNO_TOOL_TYPE_ERASER
    }

    public interface InMeetingAnnotationListener extends IListener {
        void onAnnotationSupportChanaged(int userId, boolean supported);
    }

    private final List<InMeetingAnnotationListener> listeners = new ArrayList<InMeetingAnnotationListener>();
    private boolean started;
    private boolean viewerDisabled;
    private AnnotationToolType toolType = AnnotationToolType.ANNO_TOOL_TYPE_PEN;
    private int toolColor;
    private int toolWidth = 2;

    public void addListener(InMeetingAnnotationListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeListener(InMeetingAnnotationListener l) { listeners.remove(l); }
    public boolean canDisableViewerAnnotation() { return InMeetingControl.asHost() == MobileRTCSDKError.SDKERR_SUCCESS; }
    public boolean canDoAnnotation() { return InMeetingControl.inMeeting() == MobileRTCSDKError.SDKERR_SUCCESS && !viewerDisabled; }
    public boolean isPresenter() { return started; }
    public boolean isViewerAnnotationDisabled() { return viewerDisabled; }

    public MobileRTCSDKError disableViewerAnnotation(boolean disable) {
        MobileRTCSDKError error = InMeetingControl.asHost();
        if (error == MobileRTCSDKError.SDKERR_SUCCESS) {
            viewerDisabled = disable;
        }
        return error;
    }

    public MobileRTCSDKError startAnnotation() {
        MobileRTCSDKError error = InMeetingControl.inMeeting();
        started = error == MobileRTCSDKError.SDKERR_SUCCESS;
        return error;
    }

    public MobileRTCSDKError stopAnnotation() {
        started = false;
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public MobileRTCSDKError setToolColor(int color) { toolColor = color; return drawing(); }
    public MobileRTCSDKError setToolType(AnnotationToolType type) { toolType = type; return drawing(); }

    public MobileRTCSDKError setToolWidth(int width) {
        if (width <= 0) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        toolWidth = width;
        return drawing();
    }

    public MobileRTCSDKError clear() { return drawing(); }
    public MobileRTCSDKError undo() { return drawing(); }
    public MobileRTCSDKError redo() { return drawing(); }

    private MobileRTCSDKError drawing() {
        return started ? MobileRTCSDKError.SDKERR_SUCCESS : MobileRTCSDKError.SDKERR_MEETING_ANNOTATION_IS_OFF;
    }
}

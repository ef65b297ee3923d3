// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): remote control of a shared screen. Nobody
// shares a screen here, so there is nothing to control and every input is refused.
package us.zoom.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores listeners but never calls them, unlike the Zoom SDK, which reports granted control
 * privileges and started control through them.
 */
public class InMeetingRemoteController {
    public enum MobileRTCRemoteControlInputType { MobileRTCRemoteControl_Del, MobileRTCRemoteControl_Return }

    public interface InMeetingRemoteControlListener {
        void onUserGetRemoteControlPrivilege(long userId);

        void remoteControlStarted(long userId);
    }

    private final List<InMeetingRemoteControlListener> listeners = new ArrayList<InMeetingRemoteControlListener>();

    public void addListener(InMeetingRemoteControlListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeListener(InMeetingRemoteControlListener l) { listeners.remove(l); }
    public boolean isRemoteController() { return false; }
    public boolean hasRemoteControlPrivilegeWithUserId(long userId) { return false; }
    public MobileRTCSDKError grabRemoteControl() { return none(); }
    public MobileRTCSDKError startRemoteControl() { return none(); }
    public MobileRTCSDKError remoteControlCharInput(String input) { return none(); }
    public MobileRTCSDKError remoteControlKeyInput(MobileRTCRemoteControlInputType type) { return none(); }
    public MobileRTCSDKError remoteControlSingleTap(float x, float y) { return none(); }
    public MobileRTCSDKError remoteControlDoubleTap(float x, float y) { return none(); }
    public MobileRTCSDKError remoteControlLongPress(float x, float y) { return none(); }
    public MobileRTCSDKError remoteControlSingleMove(float x, float y) { return none(); }
    public MobileRTCSDKError remoteControlDoubleScroll(float x, float y) { return none(); }

    private static MobileRTCSDKError none() {
        MobileRTCSDKError error = InMeetingControl.inMeeting();
        return error == MobileRTCSDKError.SDKERR_SUCCESS ? MobileRTCSDKError.SDKERR_NO_PERMISSION : error;
    }
}

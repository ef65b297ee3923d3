// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): sharing the screen or a view. The share
// state is kept and reported to the listeners; no picture is sent.
package us.zoom.sdk;

import android.content.Intent;
import android.view.View;

import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * onShareUserReceivingStatus is never called, and isOtherSharing is fixed at false, unlike the
 * Zoom SDK, which reports shares by other participants.
 */
public class InMeetingShareController {
    public interface InMeetingShareListener {
        void onShareActiveUser(long userId);

        void onShareUserReceivingStatus(long userId);
    }

    private final List<InMeetingShareListener> listeners = new ArrayList<InMeetingShareListener>();
    private boolean locked;
    private boolean screenSession;
    private boolean sharingScreen;
    private boolean sharingView;

    public void addListener(InMeetingShareListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeListener(InMeetingShareListener l) { listeners.remove(l); }
    public boolean isOtherSharing() { return false; }
    public boolean isSenderSupportAnnotation(long userId) { return ConfMgr.getInstance().getUserById(userId) != null; }
    public boolean isShareLocked() { return locked; }
    public boolean isSharingOut() { return sharingScreen || sharingView; }
    public boolean isSharingScreen() { return sharingScreen; }

    public MobileRTCSDKError lockShare(boolean lock) {
        MobileRTCSDKError error = InMeetingControl.asHost();
        if (error == MobileRTCSDKError.SDKERR_SUCCESS) {
            locked = lock;
        }
        return error;
    }

    /** The screen-capture permission result starts the session. */
    public MobileRTCSDKError startShareScreenSession(Intent intent) {
        MobileRTCSDKError error = checkStart();
        if (error == MobileRTCSDKError.SDKERR_SUCCESS) {
            if (intent == null) {
                return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
            }
            screenSession = true;
        }
        return error;
    }

    public MobileRTCSDKError startShareScreenContent() {
        if (!screenSession) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        sharingScreen = true;
        announce();
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public MobileRTCSDKError startShareViewSession() {
        return checkStart();
    }

    public MobileRTCSDKError startShareViewContent(View view) {
        MobileRTCSDKError error = checkStart();
        if (error == MobileRTCSDKError.SDKERR_SUCCESS) {
            if (view == null) {
                return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
            }
            sharingView = true;
            announce();
        }
        return error;
    }

    public MobileRTCSDKError stopShareScreen() {
        return stop(sharingScreen || screenSession);
    }

    public MobileRTCSDKError stopShareView() {
        return stop(sharingView);
    }

    private MobileRTCSDKError stop(boolean active) {
        if (!active) {
            return MobileRTCSDKError.SDKERR_MEETING_YOU_HAVE_NO_SHARE;
        }
        sharingScreen = false;
        sharingView = false;
        screenSession = false;
        announce();
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    private MobileRTCSDKError checkStart() {
        MobileRTCSDKError error = InMeetingControl.inMeeting();
        CmmUser me = ConfMgr.getInstance().getMyself();
        if (error == MobileRTCSDKError.SDKERR_SUCCESS && locked && (me == null || !me.isHost())) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        return error;
    }

    private void announce() {
        CmmUser me = ConfMgr.getInstance().getMyself();
        long id = me == null ? 0 : me.getNodeId();
        for (InMeetingShareListener l : new ArrayList<InMeetingShareListener>(listeners)) {
            l.onShareActiveUser(isSharingOut() ? id : 0);
        }
    }
}

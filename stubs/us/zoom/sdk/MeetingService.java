// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): joining and leaving a meeting. A join
// checks the meeting number, then reports CONNECTING and INMEETING to the listeners on the main thread,
// as the SDK does asynchronously; the conference itself is kept by ConfMgr.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.ptapp.PTApp;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {
    private final List<MeetingServiceListener> listeners = new ArrayList<MeetingServiceListener>();
    private final InviteRoomSystemHelper inviteRoomSystemHelper = new InviteRoomSystemHelper();
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;
    private long meetingNumber;

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        final long number;
        try {
            number = Long.parseLong(params.meetingNo == null ? "" : params.meetingNo.trim());
        } catch (NumberFormatException e) {
            return MeetingError.MEETING_ERROR_INCORRECT_MEETING_NUMBER;
        }
        if (status != MeetingStatus.MEETING_STATUS_IDLE && status != MeetingStatus.MEETING_STATUS_FAILED) {
            return MeetingError.MEETING_ERROR_INVALID_STATUS;
        }
        final String name = params.displayName;
        final boolean video = options == null || !options.no_video;
        final boolean audio = options == null || !options.no_audio;
        meetingNumber = number;
        setStatus(MeetingStatus.MEETING_STATUS_CONNECTING);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Here the meeting counts as joined on the next main-loop turn without contacting
                // any server, unlike the Zoom SDK, which first connects over the network and may
                // report a failure.
                ConfMgr.getInstance().startConference(number, name, PTApp.getInstance().getLoginEmail(), video, audio);
                setStatus(MeetingStatus.MEETING_STATUS_INMEETING);
            }
        });
        return MeetingError.MEETING_ERROR_SUCCESS;
    }

    /**
     * This stub ignores endMeeting; in the Zoom SDK a host passing true ends the meeting for
     * everyone.
     */
    public void leaveCurrentMeeting(boolean endMeeting) {
        if (status == MeetingStatus.MEETING_STATUS_IDLE) {
            return;
        }
        setStatus(MeetingStatus.MEETING_STATUS_DISCONNECTING);
        ConfMgr.getInstance().endConference();
        meetingNumber = 0;
        setStatus(MeetingStatus.MEETING_STATUS_IDLE);
    }

    private void setStatus(final MeetingStatus newStatus) {
        status = newStatus;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MeetingServiceListener l : new ArrayList<MeetingServiceListener>(listeners)) {
                    l.onMeetingStatusChanged(newStatus, MeetingError.MEETING_ERROR_SUCCESS, 0);
                }
            }
        });
    }

    public MeetingStatus getMeetingStatus() {
        return status;
    }

    public long getCurrentRtcMeetingNumber() {
        return meetingNumber;
    }

    public InviteRoomSystemHelper getInviteRoomSystemHelper() {
        return inviteRoomSystemHelper;
    }

    public void addListener(MeetingServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }
}

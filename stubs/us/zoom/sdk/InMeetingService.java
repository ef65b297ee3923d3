// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): the controllers of the running meeting.
package us.zoom.sdk;

import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfMgr;

import java.util.List;

public class InMeetingService {
    private final InMeetingAudioController audioController = new InMeetingAudioController();
    private final InMeetingVideoController videoController = new InMeetingVideoController();

    public InMeetingAudioController getInMeetingAudioController() {
        return audioController;
    }

    public InMeetingVideoController getInMeetingVideoController() {
        return videoController;
    }

    public List<Long> getInMeetingUserList() {
        return ConfMgr.getInstance().getUserIds();
    }

    public long getMyUserID() {
        CmmUser me = ConfMgr.getInstance().getMyself();
        return me == null ? 0 : me.getNodeId();
    }
}

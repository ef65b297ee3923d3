// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): the controllers of the running meeting.
package us.zoom.sdk;

import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfMgr;

import java.util.List;

public class InMeetingService {
    private final InMeetingAudioController audioController = new InMeetingAudioController();
    private final InMeetingVideoController videoController = new InMeetingVideoController();
    private final InMeetingChatController chatController = new InMeetingChatController();
    private final InMeetingShareController shareController = new InMeetingShareController();
    private final InMeetingAnnotationController annotationController = new InMeetingAnnotationController();
    private final InMeetingCloudRecordController cloudRecordController = new InMeetingCloudRecordController();
    private final InMeetingLiveStreamController liveStreamController = new InMeetingLiveStreamController();
    private final InMeetingQAController qaController = new InMeetingQAController();
    private final InMeetingRemoteController remoteController = new InMeetingRemoteController();

    public InMeetingChatController getInMeetingChatController() { return chatController; }
    public InMeetingShareController getInMeetingShareController() { return shareController; }
    public InMeetingAnnotationController getInMeetingAnnotationController() { return annotationController; }
    public InMeetingCloudRecordController getInMeetingCloudRecordController() { return cloudRecordController; }
    public InMeetingLiveStreamController getInMeetingLiveStreamController() { return liveStreamController; }
    public InMeetingQAController getInMeetingQAController() { return qaController; }
    public InMeetingRemoteController getInMeetingRemoteController() { return remoteController; }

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

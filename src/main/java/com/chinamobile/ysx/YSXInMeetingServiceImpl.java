/*
 * Creates one audio and one video controller per instance and always returns those same objects.
 * Host status, the user list and user info are read fresh from ConfMgr and ZoomSDK on each call,
 * with nothing cached.
 */
package com.chinamobile.ysx;

import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfMgr;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.ZoomSDK;

/**
 * 会中服务：参会人信息来自会议上下文，控制器转给底层SDK。
 */
public class YSXInMeetingServiceImpl implements YSXInMeetingService {
    private final YSXInMeetingAudioController audioController = new YSXInMeetingAudioControllerImpl();
    private final YSXInMeetingVideoController videoController = new YSXInMeetingVideoControllerImpl();

    @Override
    public YSXInMeetingAudioController getInMeetingAudioController() {
        return audioController;
    }

    @Override
    public YSXInMeetingVideoController getInMeetingVideoController() {
        return videoController;
    }

    @Override
    public boolean isMeetingHost() {
        CmmUser myself = ConfMgr.getInstance().getMyself();
        // Returns false when ConfMgr has no current user, rather than failing on null.
        return myself != null && myself.isHost();
    }

    @Override
    public List<Long> getInMeetingUserList() {
        InMeetingService service = ZoomSDK.getInstance().getInMeetingService();
        // Outside a meeting, or with no SDK service, this returns a new empty list, so callers can
        // iterate without checking for null.
        if (service == null || !YSXSDKMeetingInterfaceHelper.isInMeeting()) {
            return new ArrayList<Long>();
        }
        return service.getInMeetingUserList();
    }

    @Override
    public YSXInMeetingUserInfo getUserInfoById(long userId) {
        CmmUser user = ConfMgr.getInstance().getUserById(userId);
        // An unknown id returns null, not an empty info object.
        return user == null ? null : YSXSDKMeetingInterfaceHelper.CmmUserToInMeetingUserInfo(user);
    }

    @Override
    public long getMyUserID() {
        CmmUser myself = ConfMgr.getInstance().getMyself();
        // Returns 0 when ConfMgr has no current user; otherwise returns that user's node id.
        return myself == null ? 0 : myself.getNodeId();
    }
}

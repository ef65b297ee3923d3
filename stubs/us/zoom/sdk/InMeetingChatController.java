// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): in-meeting chat. Sent messages are kept
// in memory; there is no other participant to deliver them to.
package us.zoom.sdk;

import com.zipow.videobox.confapp.ConfMgr;

import java.util.ArrayList;
import java.util.List;

public class InMeetingChatController {
    public enum MobileRTCChatGroup { MobileRTCChatGroup_All, MobileRTCChatGroup_Panelists }

    private final List<String> sent = new ArrayList<String>();

    public boolean isChatDisabled() { return false; }
    public boolean isPrivateChatDisabled() { return false; }

    public MobileRTCSDKError sendChatToGroup(MobileRTCChatGroup group, String content) {
        return send(content);
    }

    public MobileRTCSDKError sendChatToUser(long userId, String content) {
        if (ConfMgr.getInstance().getUserById(userId) == null) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        return send(content);
    }

    private MobileRTCSDKError send(String content) {
        MobileRTCSDKError error = InMeetingControl.inMeeting();
        if (error == MobileRTCSDKError.SDKERR_SUCCESS) {
            if (content == null || content.length() == 0) {
                return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
            }
            sent.add(content);
        }
        return error;
    }

    public List<String> getSentMessages() { return sent; }
}

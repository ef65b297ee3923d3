/*
 * Forwards in-meeting chat calls to the SDK chat controller, which it fetches from the meeting
 * service on each call. Before sending, it converts the YSX chat group enum to the SDK one, and it
 * converts the SDK error back to YSXMobileRTCSDKError. A missing controller makes the disabled
 * checks return false and the send methods return null.
 */
package com.chinamobile.ysx;

import com.chinamobile.ysx.utils.TranferEnumUtil;

import us.zoom.sdk.InMeetingChatController;
import us.zoom.sdk.MobileRTCSDKError;
import us.zoom.sdk.ZoomSDK;

public class YSXInMeetingChatControllerImpl implements YSXInMeetingChatController{

    private InMeetingChatController getInMeetingChatController(){
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingChatController();
    }

    @Override
    public boolean isChatDisabled() {
        InMeetingChatController inMeetingChatController = getInMeetingChatController();
        if (inMeetingChatController != null) {
            return inMeetingChatController.isChatDisabled();
        }
        return false;
    }

    @Override
    public boolean isPrivateChatDisabled() {
        InMeetingChatController inMeetingChatController = getInMeetingChatController();
        if (inMeetingChatController != null) {
            return inMeetingChatController.isPrivateChatDisabled();
        }
        return false;
    }

    /**
     * Only MobileRTCChatGroup_All maps to the SDK's All group. Every other value, null included,
     * is sent as Panelists, so sendChatToGroup(null, "hi") targets panelists.
     */
    private InMeetingChatController.MobileRTCChatGroup transferMobileRTCChatGroup(YSXInMeetingChatController.MobileRTCChatGroup mobileRTCChatGroup){
        if (YSXInMeetingChatController.MobileRTCChatGroup.MobileRTCChatGroup_All == mobileRTCChatGroup) {
            return InMeetingChatController.MobileRTCChatGroup.MobileRTCChatGroup_All;
        }
        return InMeetingChatController.MobileRTCChatGroup.MobileRTCChatGroup_Panelists;
    }

    @Override
    public YSXMobileRTCSDKError sendChatToGroup(YSXInMeetingChatController.MobileRTCChatGroup groupId, String content) {
        InMeetingChatController inMeetingChatController = getInMeetingChatController();
        if (inMeetingChatController != null) {
            MobileRTCSDKError mobileRTCSDKError = inMeetingChatController.sendChatToGroup(transferMobileRTCChatGroup(groupId), content);
            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);
        }
        return null;
    }

    @Override
    public YSXMobileRTCSDKError sendChatToUser(long receiverID, String content) {
        InMeetingChatController inMeetingChatController = getInMeetingChatController();
        if (inMeetingChatController != null) {
            // The receiver id and content go to the SDK unchanged; this class does no check on
            // empty or null content.
            MobileRTCSDKError mobileRTCSDKError = inMeetingChatController.sendChatToUser(receiverID, content);
            return TranferEnumUtil.tranferMobileRTCSDKError(mobileRTCSDKError);
        }
        return null;
    }
}

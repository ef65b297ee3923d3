/*
 * Passes in-meeting prompts to the conference manager singleton: ending another meeting by command
 * code, answering join prompts, and submitting webinar registration.
 */
package com.chinamobile.ysx;

import com.zipow.videobox.confapp.ConfMgr;

import us.zoom.androidlib.util.StringUtil;

public class YSXInMeetingEventHandlerImpl implements YSXInMeetingEventHandler {
    @Override
    public boolean endOtherMeeting() {
        return ConfMgr.getInstance().handleConfCmd(69);
    }

    @Override
    public void setMeetingNamePassword(String uname, String pwd) {
        // A null or empty name confirms joining with just the password; any other name is sent
        // along with the password.
        if (StringUtil.isEmptyOrNull(uname)) {
            ConfMgr.getInstance().onUserConfirmToJoin(true, pwd);
        } else {
            ConfMgr.getInstance().onUserInputPassword(uname, pwd, false);
        }
     }

    @Override
    public void setRegisterWebinarInfo(String email, String firstname, boolean cancel) {
        ConfMgr.getInstance().onUserRegisterWebinar(email, firstname, cancel);
     }
}

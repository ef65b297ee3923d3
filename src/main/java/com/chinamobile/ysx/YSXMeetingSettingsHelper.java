/*
 * Declares meeting UI and join-time preferences as separate setters and queries, with no logic of
 * its own. Many settings come as a setter and an is-query pair, such as
 * setGalleryVideoViewDisabled and isGalleryVideoViewDisabled. The disable, hidden and enableForce
 * methods, and several other setters such as setVideoOnWhenMyShare and
 * setConfNotificationPriority, have no matching query here. Their current value therefore cannot
 * be read back through this interface.
 */
package com.chinamobile.ysx;

/**
 * 会议设置：自定义会议界面、入会时的音视频、工具栏与画廊视图等偏好。
 */
public interface YSXMeetingSettingsHelper {
    void disableAutoShowSelectJoinAudioDlgWhenJoinMeeting(boolean disabled);
    void disableChatUI(boolean disabled);
    void disableShowMeetingNotification(boolean disabled);
    /**
     * This setter pairs with is720PEnabled rather than with a set-prefixed method.
     */
    void enable720p(boolean enable);
    void enableForceAutoStartMyVideoWhenJoinMeeting(boolean enable);
    void enableForceAutoStopMyVideoWhenJoinMeeting(boolean enable);
    /**
     * This setter pairs with isShowMyMeetingElapseTimeEnabled.
     */
    void enableShowMyMeetingElapseTime(boolean enable);
    /**
     * Gallery capacity and the layout-switch threshold are plain ints with no range stated here.
     * They are set through setGalleryViewCapacity and setSwitchVideoLayoutUserCountThreshold.
     */
    int getGalleryViewCapacity();
    String getPreferredCameraAntibanding();
    int getSwitchVideoLayoutUserCountThreshold();
    void hiddenPoll(boolean bHidden);
    void hiddenQA(boolean bHidden);
    /**
     * Both hide setters have queries further down: isHideAnnotationInScreenShareToolbar and
     * isHideStopShareInScreenShareToolbar.
     */
    void hideAnnotationInScreenShareToolbar(boolean bHide);
    void hideStopShareInScreenShareToolbar(boolean bHide);
    boolean is720PEnabled();
    boolean isAlwaysShowMeetingToolbarEnabled();
    boolean isAutoConnectVoIPWhenJoinMeetingEnabled();
    boolean isCustomizedMeetingUIEnabled();
    boolean isGalleryVideoViewDisabled();
    boolean isHideAnnotationInScreenShareToolbar();
    boolean isHideClosedCaption();
    boolean isHideNoVideoUsersEnabled();
    boolean isHideStopShareInScreenShareToolbar();
    boolean isKubiDeviceEnabled();
    boolean isLargeShareVideoSceneEnabled();
    boolean isMuteMyMicrophoneWhenJoinMeetingEnabled();
    boolean isNoLeaveMeetingButtonForHostEnabled();
    boolean isNoUserJoinOrLeaveTipEnabled();
    boolean isNoVideoTileOnShareScreenEnabled();
    boolean isShowMyMeetingElapseTimeEnabled();
    boolean isSwitchVideoLayoutAccordingToUserCountEnabled();
    boolean isTurnOffMyVideoWhenJoinMeetingEnabled();
    void setAlwaysShowMeetingToolbarEnabled(boolean enabled);
    void setAutoConnectVoIPWhenJoinMeeting(boolean isAutoConnect);
    void setClaimHostWithHostKeyActionEnabled(boolean enabled);
    /**
     * This setter pairs with the query isHideClosedCaption.
     */
    void setClosedCaptionHidden(boolean bHidden);
    void setConfNotificationPriority(int priority);
    void setConfNotificatonChannelId(String id);
    void setCustomizedMeetingUIEnabled(boolean enabled);
    void setGalleryVideoViewDisabled(boolean disable);
    void setGalleryViewCapacity(int numberOfAttendeeVideos);
    void setHideFullPhoneNumber4PureCallinUser(boolean setHide);
    void setHideNoVideoUsersEnabled(boolean enabled);
    void setKubiDeviceEnabled(boolean enabled);
    void setLargeShareVideoSceneEnabled(boolean enabled);
    void setMuteMyMicrophoneWhenJoinMeeting(boolean isMute);
    void setNoInviteH323RoomCallInEnabled(boolean enabled);
    void setNoLeaveMeetingButtonForHostEnabled(boolean enabled);
    void setNoUserJoinOrLeaveTipEnabled(boolean enabled);
    void setNoVideoTileOnShareScreenEnabled(boolean enabled);
    void setPreferredCameraAntibanding(String PreferredCameraAntibanding);
    void setSwitchVideoLayoutAccordingToUserCountEnabled(boolean enabled);
    void setSwitchVideoLayoutUserCountThreshold(int switchVideoLayoutUserCountThreshold);
    void setTurnOffMyVideoWhenJoinMeeting(boolean isOff);
    void setVideoOnWhenMyShare(boolean videoon);
    void setNoInviteH323RoomCallOutEnabled(boolean enabled);
}

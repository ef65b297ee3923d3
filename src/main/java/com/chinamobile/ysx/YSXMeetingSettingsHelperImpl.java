/*
 * Adapts the YSX meeting-settings interface onto the Zoom SDK's MeetingSettingsHelper by
 * forwarding each call to the SDK helper. Each method first asks the private
 * getMeetingSettingsHelper for the SDK helper, which is null until ZoomSDK reports itself
 * initialized. When the helper is absent, setters do nothing and getters return a fixed fallback
 * (false, 0 or null). No state is kept between calls, so the only ordering rule is that the SDK
 * must be initialized before a setting is applied. Settings applied before initialization are not
 * queued or replayed later.
 */
package com.chinamobile.ysx;

import us.zoom.sdk.MeetingSettingsHelper;
import us.zoom.sdk.ZoomSDK;

/**
 * Holds no fields, so every instance behaves alike and each call sees the SDK's initialization
 * state at the moment of the call.
 */
public class YSXMeetingSettingsHelperImpl implements YSXMeetingSettingsHelper {
    /**
     * Like the other void setters, a call made before the SDK is initialized is dropped rather
     * than remembered, so the value never reaches the SDK and must be set again after
     * initialization.
     */
    @Override
    public void disableAutoShowSelectJoinAudioDlgWhenJoinMeeting(boolean disabled) {
        // The helper is looked up again on every call rather than cached in a field, so a method
        // that found no helper earlier can succeed once the SDK has been initialized.
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.disableAutoShowSelectJoinAudioDlgWhenJoinMeeting(disabled);
        }
    }

    @Override
    public void disableChatUI(boolean disabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.disableChatUI(disabled);
        }
    }

    @Override
    public void disableShowMeetingNotification(boolean disabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.disableShowMeetingNotification(disabled);
        }
    }

    /**
     * Forwards the flag as given. If this runs before initialization and is720PEnabled is read
     * afterwards, the getter reports whatever the SDK holds, because the earlier request never
     * reached it.
     */
    @Override
    public void enable720p(boolean enable) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.enable720p(enable);
        }
    }

    @Override
    public void enableForceAutoStartMyVideoWhenJoinMeeting(boolean enable) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.enableForceAutoStartMyVideoWhenJoinMeeting(enable);
        }
    }

    @Override
    public void enableForceAutoStopMyVideoWhenJoinMeeting(boolean enable) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.enableForceAutoStopMyVideoWhenJoinMeeting(enable);
        }
    }

    @Override
    public void enableShowMyMeetingElapseTime(boolean enable) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.enableShowMyMeetingElapseTime(enable);
        }
    }

    /**
     * Returns the SDK's value when the helper exists.
     */
    @Override
    public int getGalleryViewCapacity() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.getGalleryViewCapacity();
        }
        // A 0 here means the SDK was not initialized, but callers cannot tell it apart from a real
        // capacity of 0; checking initialization first is the only way to distinguish them.
        return 0;
    }

    /**
     * Unlike the int and boolean getters, the fallback here is a null reference.
     */
    @Override
    public String getPreferredCameraAntibanding() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.getPreferredCameraAntibanding();
        }
        // A null here means only that the SDK is not yet initialized. Callers comparing or
        // displaying the result need a null check; for example, calling equals on the result
        // before initialization throws NullPointerException.
        return null;
    }

    /**
     * Reads the user-count threshold paired with isSwitchVideoLayoutAccordingToUserCountEnabled.
     */
    @Override
    public int getSwitchVideoLayoutUserCountThreshold() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.getSwitchVideoLayoutUserCountThreshold();
        }
        // Before initialization the threshold reads as 0 regardless of any value set earlier,
        // since setSwitchVideoLayoutUserCountThreshold also drops its value in that state.
        return 0;
    }

    /**
     * Hides or shows the poll feature through the SDK. The call is skipped entirely before
     * initialization.
     */
    @Override
    public void hiddenPoll(boolean bHidden) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.hiddenPoll(bHidden);
        }
    }

    @Override
    public void hiddenQA(boolean bHidden) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.hiddenQA(bHidden);
        }
    }

    @Override
    public void hideAnnotationInScreenShareToolbar(boolean bHide) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.hideAnnotationInScreenShareToolbar(bHide);
        }
    }

    @Override
    public void hideStopShareInScreenShareToolbar(boolean bHide) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.hideStopShareInScreenShareToolbar(bHide);
        }
    }

    /**
     * All boolean getters from here on share one fallback. With no initialized SDK they report
     * false, so "disabled" and "SDK not ready" look the same to the caller.
     */
    @Override
    public boolean is720PEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.is720PEnabled();
        }
        // The false fallback is returned without contacting the SDK at all.
        return false;
    }

    @Override
    public boolean isAlwaysShowMeetingToolbarEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isAlwaysShowMeetingToolbarEnabled();
        }
        return false;
    }

    @Override
    public boolean isAutoConnectVoIPWhenJoinMeetingEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isAutoConnectVoIPWhenJoinMeetingEnabled();
        }
        return false;
    }

    @Override
    public boolean isCustomizedMeetingUIEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isCustomizedMeetingUIEnabled();
        }
        return false;
    }

    @Override
    public boolean isGalleryVideoViewDisabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isGalleryVideoViewDisabled();
        }
        return false;
    }

    /**
     * Reads back the flag written by hideAnnotationInScreenShareToolbar. The write and read only
     * meet when both happen after initialization.
     */
    @Override
    public boolean isHideAnnotationInScreenShareToolbar() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isHideAnnotationInScreenShareToolbar();
        }
        return false;
    }

    @Override
    public boolean isHideClosedCaption() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isHideClosedCaption();
        }
        return false;
    }

    @Override
    public boolean isHideNoVideoUsersEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isHideNoVideoUsersEnabled();
        }
        return false;
    }

    /**
     * Counterpart of hideStopShareInScreenShareToolbar, with the same false fallback before
     * initialization.
     */
    @Override
    public boolean isHideStopShareInScreenShareToolbar() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isHideStopShareInScreenShareToolbar();
        }
        return false;
    }

    @Override
    public boolean isKubiDeviceEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isKubiDeviceEnabled();
        }
        return false;
    }

    @Override
    public boolean isLargeShareVideoSceneEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isLargeShareVideoSceneEnabled();
        }
        return false;
    }

    @Override
    public boolean isMuteMyMicrophoneWhenJoinMeetingEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isMuteMyMicrophoneWhenJoinMeetingEnabled();
        }
        return false;
    }

    @Override
    public boolean isNoLeaveMeetingButtonForHostEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isNoLeaveMeetingButtonForHostEnabled();
        }
        return false;
    }

    @Override
    public boolean isNoUserJoinOrLeaveTipEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isNoUserJoinOrLeaveTipEnabled();
        }
        return false;
    }

    @Override
    public boolean isNoVideoTileOnShareScreenEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isNoVideoTileOnShareScreenEnabled();
        }
        return false;
    }

    /**
     * Reads back the flag set through enableShowMyMeetingElapseTime. The setter and getter use
     * different verbs but the same SDK setting name.
     */
    @Override
    public boolean isShowMyMeetingElapseTimeEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isShowMyMeetingElapseTimeEnabled();
        }
        return false;
    }

    @Override
    public boolean isSwitchVideoLayoutAccordingToUserCountEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isSwitchVideoLayoutAccordingToUserCountEnabled();
        }
        return false;
    }

    @Override
    public boolean isTurnOffMyVideoWhenJoinMeetingEnabled() {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            return meetingSettingsHelper.isTurnOffMyVideoWhenJoinMeetingEnabled();
        }
        return false;
    }

    /**
     * Boolean setters below follow the same guard. A value passed in before initialization is
     * lost, so the caller must repeat it after the SDK is ready.
     */
    @Override
    public void setAlwaysShowMeetingToolbarEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setAlwaysShowMeetingToolbarEnabled(enabled);
        }
    }

    /**
     * The isAutoConnect flag goes straight to the SDK. isAutoConnectVoIPWhenJoinMeetingEnabled
     * reads it back only while the SDK stays initialized.
     */
    @Override
    public void setAutoConnectVoIPWhenJoinMeeting(boolean isAutoConnect) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setAutoConnectVoIPWhenJoinMeeting(isAutoConnect);
        }
    }

    @Override
    public void setClaimHostWithHostKeyActionEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setClaimHostWithHostKeyActionEnabled(enabled);
        }
    }

    @Override
    public void setClosedCaptionHidden(boolean bHidden) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setClosedCaptionHidden(bHidden);
        }
    }

    /**
     * No range check happens here, and the priority value goes to the SDK exactly as given, even
     * if negative.
     */
    @Override
    public void setConfNotificationPriority(int priority) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setConfNotificationPriority(priority);
        }
    }

    /**
     * The id string is forwarded unchanged, null included. This class adds no validation, so any
     * check on the id is up to the SDK.
     */
    @Override
    public void setConfNotificatonChannelId(String id) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setConfNotificatonChannelId(id);
        }
    }

    @Override
    public void setCustomizedMeetingUIEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setCustomizedMeetingUIEnabled(enabled);
        }
    }

    @Override
    public void setGalleryVideoViewDisabled(boolean disable) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setGalleryVideoViewDisabled(disable);
        }
    }

    /**
     * The count is passed through without bounds checking. For example, setGalleryViewCapacity(4)
     * after initialization, followed by getGalleryViewCapacity(), returns whatever the SDK stored,
     * while either call made before initialization does nothing or yields 0.
     */
    @Override
    public void setGalleryViewCapacity(int numberOfAttendeeVideos) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setGalleryViewCapacity(numberOfAttendeeVideos);
        }
    }

    /**
     * Forwards the setHide flag. No getter in this class reads it back.
     */
    @Override
    public void setHideFullPhoneNumber4PureCallinUser(boolean setHide) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setHideFullPhoneNumber4PureCallinUser(setHide);
        }
    }

    @Override
    public void setHideNoVideoUsersEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setHideNoVideoUsersEnabled(enabled);
        }
    }

    @Override
    public void setKubiDeviceEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setKubiDeviceEnabled(enabled);
        }
    }

    @Override
    public void setLargeShareVideoSceneEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setLargeShareVideoSceneEnabled(enabled);
        }
    }

    /**
     * The isMute flag is forwarded, and isMuteMyMicrophoneWhenJoinMeetingEnabled reads the same
     * setting. Before initialization the setter is a no-op and the getter returns false.
     */
    @Override
    public void setMuteMyMicrophoneWhenJoinMeeting(boolean isMute) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setMuteMyMicrophoneWhenJoinMeeting(isMute);
        }
    }

    @Override
    public void setNoInviteH323RoomCallInEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setNoInviteH323RoomCallInEnabled(enabled);
        }
    }

    @Override
    public void setNoLeaveMeetingButtonForHostEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setNoLeaveMeetingButtonForHostEnabled(enabled);
        }
    }

    @Override
    public void setNoUserJoinOrLeaveTipEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setNoUserJoinOrLeaveTipEnabled(enabled);
        }
    }

    @Override
    public void setNoVideoTileOnShareScreenEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setNoVideoTileOnShareScreenEnabled(enabled);
        }
    }

    /**
     * The string is forwarded as received, null included. The matching getter returns null when
     * the SDK is not initialized, so a null read does not prove that no preference was set.
     */
    @Override
    public void setPreferredCameraAntibanding(String PreferredCameraAntibanding) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setPreferredCameraAntibanding(PreferredCameraAntibanding);
        }
    }

    /**
     * Turns on layout switching by participant count. The threshold itself is set separately
     * through setSwitchVideoLayoutUserCountThreshold, and both calls need an initialized SDK.
     */
    @Override
    public void setSwitchVideoLayoutAccordingToUserCountEnabled(boolean enabled) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setSwitchVideoLayoutAccordingToUserCountEnabled(enabled);
        }
    }

    /**
     * The threshold is forwarded unchecked, so zero or negative values reach the SDK as is.
     */
    @Override
    public void setSwitchVideoLayoutUserCountThreshold(int switchVideoLayoutUserCountThreshold) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setSwitchVideoLayoutUserCountThreshold(switchVideoLayoutUserCountThreshold);
        }
    }

    /**
     * Setting isOff here and reading isTurnOffMyVideoWhenJoinMeetingEnabled later reflect one SDK
     * value, but only when both calls happen after initialization.
     */
    @Override
    public void setTurnOffMyVideoWhenJoinMeeting(boolean isOff) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setTurnOffMyVideoWhenJoinMeeting(isOff);
        }
    }

    /**
     * Forwards the videoon flag to the SDK. No getter in this class exposes it.
     */
    @Override
    public void setVideoOnWhenMyShare(boolean videoon) {
        MeetingSettingsHelper meetingSettingsHelper = getMeetingSettingsHelper();
        if (meetingSettingsHelper != null) {
            meetingSettingsHelper.setVideoOnWhenMyShare(videoon);
        }
    }

    @Override
    public void setNoInviteH323RoomCallOutEnabled(boolean enabled) {

    }

    /**
     * Single gate for every forwarding method. It returns null while ZoomSDK is uninitialized and
     * otherwise returns whatever the SDK hands back, which each caller still null-checks.
     */
    private MeetingSettingsHelper getMeetingSettingsHelper() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // The initialization check comes first so the SDK is never asked for its settings helper
        // before it is ready; callers treat the resulting null as "skip".
        if (!zoomSDK.isInitialized()) {
            return null;
        }

        // Even after initialization, the returned reference is checked against null by every
        // caller, so a null from the SDK is also handled as a no-op or a fallback value.
        return zoomSDK.getMeetingSettingsHelper();
    }

}

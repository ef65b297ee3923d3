// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): meeting preferences kept in memory. Each
// setter stores its value under the setting's name and the matching getter reads it back.
package us.zoom.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings here only live in this map and change nothing else, unlike the Zoom SDK, where they
 * alter how its meeting UI looks and behaves.
 */
public class MeetingSettingsHelper {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public void disableAutoShowSelectJoinAudioDlgWhenJoinMeeting(boolean disabled) {
        values.put("autoshowselectjoinaudiodlgwhenjoinmeeting", disabled);
    }

    public void disableChatUI(boolean disabled) {
        values.put("chatui", disabled);
    }

    public void disableShowMeetingNotification(boolean disabled) {
        values.put("showmeetingnotification", disabled);
    }

    public void enable720p(boolean enable) {
        values.put("720p", enable);
    }

    public void enableForceAutoStartMyVideoWhenJoinMeeting(boolean enable) {
        values.put("forceautostartmyvideowhenjoinmeeting", enable);
    }

    public void enableForceAutoStopMyVideoWhenJoinMeeting(boolean enable) {
        values.put("forceautostopmyvideowhenjoinmeeting", enable);
    }

    public void enableShowMyMeetingElapseTime(boolean enable) {
        values.put("showmymeetingelapsetime", enable);
    }

    public int getGalleryViewCapacity() {
        Object v = values.get("galleryviewcapacity");
        return v == null ? 0 : (Integer) v;
    }

    public String getPreferredCameraAntibanding() {
        Object v = values.get("preferredcameraantibanding");
        return v == null ? null : (String) v;
    }

    public int getSwitchVideoLayoutUserCountThreshold() {
        Object v = values.get("switchvideolayoutusercountthreshold");
        return v == null ? 0 : (Integer) v;
    }

    public void hiddenPoll(boolean bHidden) {
        values.put("hiddenpoll", bHidden);
    }

    public void hiddenQA(boolean bHidden) {
        values.put("hiddenqa", bHidden);
    }

    public void hideAnnotationInScreenShareToolbar(boolean bHide) {
        values.put("hideannotationinscreensharetoolbar", bHide);
    }

    public void hideStopShareInScreenShareToolbar(boolean bHide) {
        values.put("hidestopshareinscreensharetoolbar", bHide);
    }

    public boolean is720PEnabled() {
        Object v = values.get("720p");
        return v == null ? false : (Boolean) v;
    }

    public boolean isAlwaysShowMeetingToolbarEnabled() {
        Object v = values.get("alwaysshowmeetingtoolbar");
        return v == null ? false : (Boolean) v;
    }

    public boolean isAutoConnectVoIPWhenJoinMeetingEnabled() {
        Object v = values.get("autoconnectvoipwhenjoinmeeting");
        return v == null ? false : (Boolean) v;
    }

    public boolean isCustomizedMeetingUIEnabled() {
        Object v = values.get("customizedmeetingui");
        return v == null ? false : (Boolean) v;
    }

    public boolean isGalleryVideoViewDisabled() {
        Object v = values.get("galleryvideoviewdisabled");
        return v == null ? false : (Boolean) v;
    }

    public boolean isHideAnnotationInScreenShareToolbar() {
        Object v = values.get("hideannotationinscreensharetoolbar");
        return v == null ? false : (Boolean) v;
    }

    public boolean isHideClosedCaption() {
        Object v = values.get("hideclosedcaption");
        return v == null ? false : (Boolean) v;
    }

    public boolean isHideNoVideoUsersEnabled() {
        Object v = values.get("hidenovideousers");
        return v == null ? false : (Boolean) v;
    }

    public boolean isHideStopShareInScreenShareToolbar() {
        Object v = values.get("hidestopshareinscreensharetoolbar");
        return v == null ? false : (Boolean) v;
    }

    public boolean isKubiDeviceEnabled() {
        Object v = values.get("kubidevice");
        return v == null ? false : (Boolean) v;
    }

    public boolean isLargeShareVideoSceneEnabled() {
        Object v = values.get("largesharevideoscene");
        return v == null ? false : (Boolean) v;
    }

    public boolean isMuteMyMicrophoneWhenJoinMeetingEnabled() {
        Object v = values.get("mutemymicrophonewhenjoinmeeting");
        return v == null ? false : (Boolean) v;
    }

    public boolean isNoLeaveMeetingButtonForHostEnabled() {
        Object v = values.get("noleavemeetingbuttonforhost");
        return v == null ? false : (Boolean) v;
    }

    public boolean isNoUserJoinOrLeaveTipEnabled() {
        Object v = values.get("nouserjoinorleavetip");
        return v == null ? false : (Boolean) v;
    }

    public boolean isNoVideoTileOnShareScreenEnabled() {
        Object v = values.get("novideotileonsharescreen");
        return v == null ? false : (Boolean) v;
    }

    public boolean isShowMyMeetingElapseTimeEnabled() {
        Object v = values.get("showmymeetingelapsetime");
        return v == null ? false : (Boolean) v;
    }

    public boolean isSwitchVideoLayoutAccordingToUserCountEnabled() {
        Object v = values.get("switchvideolayoutaccordingtousercount");
        return v == null ? false : (Boolean) v;
    }

    public boolean isTurnOffMyVideoWhenJoinMeetingEnabled() {
        Object v = values.get("turnoffmyvideowhenjoinmeeting");
        return v == null ? false : (Boolean) v;
    }

    public void setAlwaysShowMeetingToolbarEnabled(boolean enabled) {
        values.put("alwaysshowmeetingtoolbar", enabled);
    }

    public void setAutoConnectVoIPWhenJoinMeeting(boolean isAutoConnect) {
        values.put("autoconnectvoipwhenjoinmeeting", isAutoConnect);
    }

    public void setClaimHostWithHostKeyActionEnabled(boolean enabled) {
        values.put("claimhostwithhostkeyaction", enabled);
    }

    public void setClosedCaptionHidden(boolean bHidden) {
        values.put("closedcaptionhidden", bHidden);
    }

    public void setConfNotificationPriority(int priority) {
        values.put("confnotificationpriority", priority);
    }

    public void setConfNotificatonChannelId(String id) {
        values.put("confnotificatonchannelid", id);
    }

    public void setCustomizedMeetingUIEnabled(boolean enabled) {
        values.put("customizedmeetingui", enabled);
    }

    public void setGalleryVideoViewDisabled(boolean disable) {
        values.put("galleryvideoviewdisabled", disable);
    }

    public void setGalleryViewCapacity(int numberOfAttendeeVideos) {
        values.put("galleryviewcapacity", numberOfAttendeeVideos);
    }

    public void setHideFullPhoneNumber4PureCallinUser(boolean setHide) {
        values.put("hidefullphonenumber4purecallinuser", setHide);
    }

    public void setHideNoVideoUsersEnabled(boolean enabled) {
        values.put("hidenovideousers", enabled);
    }

    public void setKubiDeviceEnabled(boolean enabled) {
        values.put("kubidevice", enabled);
    }

    public void setLargeShareVideoSceneEnabled(boolean enabled) {
        values.put("largesharevideoscene", enabled);
    }

    public void setMuteMyMicrophoneWhenJoinMeeting(boolean isMute) {
        values.put("mutemymicrophonewhenjoinmeeting", isMute);
    }

    public void setNoInviteH323RoomCallInEnabled(boolean enabled) {
        values.put("noinviteh323roomcallin", enabled);
    }

    public void setNoLeaveMeetingButtonForHostEnabled(boolean enabled) {
        values.put("noleavemeetingbuttonforhost", enabled);
    }

    public void setNoUserJoinOrLeaveTipEnabled(boolean enabled) {
        values.put("nouserjoinorleavetip", enabled);
    }

    public void setNoVideoTileOnShareScreenEnabled(boolean enabled) {
        values.put("novideotileonsharescreen", enabled);
    }

    public void setPreferredCameraAntibanding(String PreferredCameraAntibanding) {
        values.put("preferredcameraantibanding", PreferredCameraAntibanding);
    }

    public void setSwitchVideoLayoutAccordingToUserCountEnabled(boolean enabled) {
        values.put("switchvideolayoutaccordingtousercount", enabled);
    }

    public void setSwitchVideoLayoutUserCountThreshold(int switchVideoLayoutUserCountThreshold) {
        values.put("switchvideolayoutusercountthreshold", switchVideoLayoutUserCountThreshold);
    }

    public void setTurnOffMyVideoWhenJoinMeeting(boolean isOff) {
        values.put("turnoffmyvideowhenjoinmeeting", isOff);
    }

    public void setVideoOnWhenMyShare(boolean videoon) {
        values.put("videoonwhenmyshare", videoon);
    }

    public void setNoInviteH323RoomCallOutEnabled(boolean enabled) {
        values.put("noinviteh323roomcallout", enabled);
    }
}

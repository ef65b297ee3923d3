// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): the logged-in account's capabilities.
// The account is the one PTApp logged in; it may schedule only for itself and records locally.
package us.zoom.sdk;

import com.zipow.videobox.ptapp.PTApp;

import java.util.ArrayList;
import java.util.List;

public class AccountService {
    public String getAccountEmail() {
        return PTApp.getInstance().getLoginEmail();
    }

    public String getAccountName() {
        String email = getAccountEmail();
        return email == null ? null : email.split("@")[0];
    }

    public List<Alternativehost> getCanScheduleForUsersList() {
        return new ArrayList<Alternativehost>();
    }

    public MeetingItem.AudioType getDefaultAudioOption() {
        return MeetingItem.AudioType.AUDIO_TYPE_VOIP;
    }

    public MeetingItem.AutoRecordType getDefaultAutoRecordType() {
        return MeetingItem.AutoRecordType.AutoRecordType_Disabled;
    }

    public String getDefaultThirdPartyAudioInfo() {
        return "";
    }

    public boolean isCloudRecordingSupported() { return false; }
    public boolean isLocalRecordingSupported() { return true; }
    public boolean isSignedInUserMeetingOn() { return false; }
    public boolean isTelephonySupported() { return false; }
    public boolean isThirdPartyAudioSupported() { return false; }
}

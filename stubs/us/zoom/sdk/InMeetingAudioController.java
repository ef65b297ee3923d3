// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): audio of the running conference (ConfMgr).
package us.zoom.sdk;

import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfMgr;

/**
 * Keeps audio connection, loudspeaker and mute-on-entry as plain flags. setLoudSpeakerStatus
 * switches no audio output, unlike the Zoom SDK, where it moves sound between speaker and
 * earpiece.
 */
public class InMeetingAudioController {
    private boolean connected;
    private boolean loudSpeaker = true;
    private boolean muteOnEntry;

    public boolean canSwitchAudioOutput() { return connected; }

    public boolean canUnmuteMyAudio() { return ConfMgr.getInstance().getMyself() != null; }

    public MobileRTCSDKError connectAudioWithVoIP() {
        if (!ConfMgr.getInstance().isConfConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        connected = true;
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public MobileRTCSDKError disconnectAudio() {
        connected = false;
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public boolean getLoudSpeakerStatus() { return loudSpeaker; }

    public MobileRTCSDKError setLoudSpeakerStatus(boolean on) {
        loudSpeaker = on;
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public boolean isAudioConnected() { return connected && ConfMgr.getInstance().isConfConnected(); }

    public boolean isMuteOnEntryOn() { return muteOnEntry; }

    public MobileRTCSDKError setMuteOnEntry(boolean on) {
        CmmUser me = ConfMgr.getInstance().getMyself();
        if (me == null || !me.isHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        muteOnEntry = on;
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public boolean isMyAudioMuted() {
        CmmUser me = ConfMgr.getInstance().getMyself();
        return me == null || me.getAudioStatusObj().getIsMuted();
    }

    public MobileRTCSDKError muteMyAudio(boolean mute) {
        CmmUser me = ConfMgr.getInstance().getMyself();
        if (me == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        ConfMgr.getInstance().setAudioMuted(me, mute);
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    /** Mutes everyone but the host; allowSelfUnmute is kept for the attendees' next unmute. */
    public MobileRTCSDKError muteAllAttendeeAudio(boolean allowSelfUnmute) {
        // allowSelfUnmute is ignored in this stub. In the Zoom SDK it decides whether attendees
        // may unmute themselves.
        return setAllMuted(true);
    }

    public MobileRTCSDKError unmuteAllAttendeeAudio() {
        return setAllMuted(false);
    }

    private MobileRTCSDKError setAllMuted(boolean muted) {
        ConfMgr conf = ConfMgr.getInstance();
        CmmUser me = conf.getMyself();
        if (me == null || (!me.isHost() && !me.isCoHost())) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        for (Long id : conf.getUserIds()) {
            if (id != me.getNodeId()) {
                conf.setAudioMuted(conf.getUserById(id), muted);
            }
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }
}

// Stand-in for the Zoom SDK's client core (com.zipow.videobox, not served): the conference in memory.
// Joining starts a conference with the local user as its host; others are added by join(); user
// commands 46/47 mute and unmute a user's audio. No media flows.
package com.zipow.videobox.confapp;

import com.zipow.videobox.confapp.bo.BOMgr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfMgr {
    public static final int CMD_MUTE_AUDIO = 46;
    public static final int CMD_UNMUTE_AUDIO = 47;

    private static final ConfMgr INSTANCE = new ConfMgr();
    private final Map<Long, CmmUser> users = new LinkedHashMap<Long, CmmUser>();
    private final BOMgr boMgr = new BOMgr();
    private CmmConfContext context;
    private CmmUser myself;
    private long nextNodeId = 16778240L;
    private String pendingPassword;

    public static ConfMgr getInstance() {
        return INSTANCE;
    }

    /** Starts a conference; the local user joins as host, with the given audio and video. */
    public synchronized void startConference(long meetingNumber, String myName, String myEmail, boolean videoOn, boolean audioOn) {
        users.clear();
        context = new CmmConfContext(meetingNumber);
        myself = join(myName, myEmail);
        myself.host = true;
        myself.video.sending = videoOn;
        myself.audio.muted = !audioOn;
    }

    public synchronized CmmUser join(String name, String email) {
        CmmUser user = new CmmUser(nextNodeId++, name, email);
        users.put(user.getNodeId(), user);
        return user;
    }

    public synchronized void endConference() {
        users.clear();
        context = null;
        myself = null;
    }

    public CmmConfContext getConfContext() { return context; }
    public CmmUser getMyself() { return myself; }
    public CmmUser getUserById(long id) { return users.get(id); }
    public BOMgr getBOMgr() { return boMgr; }
    public boolean isConfConnected() { return context != null; }
    public boolean isViewOnlyMeeting() { return false; }

    public synchronized List<Long> getUserIds() {
        return new ArrayList<Long>(users.keySet());
    }

    public boolean handleUserCmd(int cmd, long userId) {
        CmmUser user = users.get(userId);
        if (user == null) {
            return false;
        }
        if (cmd == CMD_MUTE_AUDIO || cmd == CMD_UNMUTE_AUDIO) {
            user.audio.muted = cmd == CMD_MUTE_AUDIO;
            return true;
        }
        return false;
    }

    /** Conference-wide commands: 69 = end the other meeting this user is still in. */
    public boolean handleConfCmd(int cmd) {
        if (cmd != 69 || context == null) {
            return false;
        }
        endConference();
        return true;
    }

    public void setVideoSending(CmmUser user, boolean sending) {
        user.video.sending = sending;
    }

    public void setAudioMuted(CmmUser user, boolean muted) {
        user.audio.muted = muted;
    }

    public boolean onUserInputPassword(String name, String password, boolean cancel) {
        pendingPassword = cancel ? null : password;
        return !cancel;
    }

    public boolean onUserConfirmToJoin(boolean agree, String name) {
        return agree;
    }

    public boolean onUserRegisterWebinar(String email, String name, boolean cancel) {
        return !cancel && email != null && email.contains("@");
    }

    public String getPendingPassword() {
        return pendingPassword;
    }
}

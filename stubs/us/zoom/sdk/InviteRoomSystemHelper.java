// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): calling out to a meeting-room system.
// There is no device network here: a call needs an address and a running meeting, and is then reported as
// ringing; it fails otherwise. Pairing codes are checked against the running meeting only.
package us.zoom.sdk;

import com.zipow.videobox.confapp.ConfMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * getH323Address is fixed to an empty array, unlike the Zoom SDK, which gives the addresses a room
 * system dials. After a call the listeners hear only Ring or Failed, never Success or Timeout.
 */
public class InviteRoomSystemHelper {
    public enum CallOutRoomSystemStatus {
        CallOutRoomSystem_Unknown, CallOutRoomSystem_Success, CallOutRoomSystem_Ring, CallOutRoomSystem_Timeout,
        CallOutRoomSystem_Failed
    }

    public enum PairingRoomSystemResult {
        PairingRoomSystem_Unknown, PairingRoomSystem_Success, PairingRoomSystem_Meeting_Not_Exist,
        PairingRoomSystem_Paringcode_Not_Exist, PairingRoomSystem_No_Privilege, PairingRoomSystem_Other_Error
    }

    private final List<InviteRoomSystemListener> listeners = new ArrayList<InviteRoomSystemListener>();
    private final List<RoomSystemDevice> devices = new ArrayList<RoomSystemDevice>();
    private RoomSystemDevice calling;

    public void addEventListener(InviteRoomSystemListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(InviteRoomSystemListener listener) {
        listeners.remove(listener);
    }

    public boolean callOutRoomSystem(RoomSystemDevice device) {
        boolean ok = device != null && device.getIp() != null && device.getIp().length() > 0
                && ConfMgr.getInstance().isConfConnected();
        if (ok) {
            calling = device;
            if (!devices.contains(device)) {
                devices.add(device);
            }
        }
        for (InviteRoomSystemListener l : new ArrayList<InviteRoomSystemListener>(listeners)) {
            l.onCallOutRoomSystemStatusChanged(ok ? CallOutRoomSystemStatus.CallOutRoomSystem_Ring
                    : CallOutRoomSystemStatus.CallOutRoomSystem_Failed);
        }
        return ok;
    }

    public boolean cancelCallOutRoomSystem() {
        boolean had = calling != null;
        calling = null;
        return had;
    }

    public String[] getH323Address() {
        return new String[0];
    }

    public String getH323Password() {
        return ConfMgr.getInstance().getPendingPassword();
    }

    public List<RoomSystemDevice> getRoomDevices() {
        return devices;
    }

    public boolean sendMeetingPairingCode(long deviceE164Num, String code) {
        PairingRoomSystemResult result = !ConfMgr.getInstance().isConfConnected()
                ? PairingRoomSystemResult.PairingRoomSystem_Meeting_Not_Exist
                : (code == null || code.length() == 0 ? PairingRoomSystemResult.PairingRoomSystem_Paringcode_Not_Exist
                : PairingRoomSystemResult.PairingRoomSystem_Success);
        for (InviteRoomSystemListener l : new ArrayList<InviteRoomSystemListener>(listeners)) {
            l.onParingRoomSystemResult(result, deviceE164Num);
        }
        return result == PairingRoomSystemResult.PairingRoomSystem_Success;
    }
}

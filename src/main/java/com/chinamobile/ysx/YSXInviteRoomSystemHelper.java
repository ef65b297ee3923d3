/*
 * Declares inviting a room system by outbound call or by pairing code, with results delivered to
 * registered YSXInviteRoomSystemListener objects.
 */
package com.chinamobile.ysx;

import java.util.List;

/**
 * 呼叫会议室系统（H.323/SIP）与配对码。
 */
public interface YSXInviteRoomSystemHelper {
    enum CallOutRoomSystemStatus {
        CallOutRoomSystem_Unknown, CallOutRoomSystem_Success, CallOutRoomSystem_Ring, CallOutRoomSystem_Timeout,
        CallOutRoomSystem_Failed
    }

    /**
     * These pairing outcomes arrive through onParingRoomSystemResult together with the device
     * number.
     */
    enum PairingRoomSystemResult {
        PairingRoomSystem_Unknown, PairingRoomSystem_Success, PairingRoomSystem_Meeting_Not_Exist,
        PairingRoomSystem_Paringcode_Not_Exist, PairingRoomSystem_No_Privilege, PairingRoomSystem_Other_Error
    }

    void addEventListener(YSXInviteRoomSystemListener zmInviteRoomSystemListener);
    boolean callOutRoomSystem(YSXRoomSystemDevice device);
    boolean cancelCallOutRoomSystem();
    String[] getH323Address();
    String getH323Password();
    List<YSXRoomSystemDevice> getRoomDevices();
    void removeEventListener(YSXInviteRoomSystemListener zmInviteRoomSystemListener);
    /**
     * This takes the device number as a long, while YSXRoomSystemDevice stores e164num as a
     * String, so callers must convert between them.
     */
    boolean sendMeetingPairingCode(long deviceE164Num, String code);
}

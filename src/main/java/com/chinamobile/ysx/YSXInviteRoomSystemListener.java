/*
 * Receives outbound call status and pairing results, each result paired with the device number it
 * concerns.
 */
package com.chinamobile.ysx;

/**
 * 呼叫会议室系统的状态与配对结果回调。
 */
public interface YSXInviteRoomSystemListener {
    void onCallOutRoomSystemStatusChanged(YSXInviteRoomSystemHelper.CallOutRoomSystemStatus status);

    void onParingRoomSystemResult(YSXInviteRoomSystemHelper.PairingRoomSystemResult result, long deviceE164Num);
}

/*
 * Immutable room-system device record in which every field is final and set once by the
 * constructor, with no validation. e164num is held as a String, although
 * YSXInviteRoomSystemHelper.sendMeetingPairingCode takes the number as a long.
 */
package com.chinamobile.ysx;

/**
 * 会议室系统设备（H.323 或 SIP）。
 */
public class YSXRoomSystemDevice {
    private final String name;
    private final String ip;
    private final String e164num;
    private final int deviceType;
    private final int encrypt;

    public YSXRoomSystemDevice(String name, String ip, String e164num, int deviceType, int encrypt) {
        this.name = name;
        this.ip = ip;
        this.e164num = e164num;
        this.deviceType = deviceType;
        this.encrypt = encrypt;
    }

    public String getName() { return name; }
    public String getIp() { return ip; }
    public String getE164num() { return e164num; }
    public int getDeviceType() { return deviceType; }
    public int getEncrypt() { return encrypt; }
}

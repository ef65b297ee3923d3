// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): an H.323/SIP room system.
package us.zoom.sdk;

public class RoomSystemDevice {
    public static final int ROOMDEVICE_H323 = 1;
    public static final int ROOMDEVICE_SIP = 2;

    private String name;
    private String ip;
    private String e164num;
    private int deviceType;
    private int encrypt;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getE164num() { return e164num; }
    public void setE164num(String e164num) { this.e164num = e164num; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
    public int getEncrypt() { return encrypt; }
    public void setEncrypt(int encrypt) { this.encrypt = encrypt; }
}

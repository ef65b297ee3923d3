// Stand-in for the Baidu location SDK (com.baidu.location, the device's position; not served). It hands on
// to Android's LocationManager, so a position the device reports arrives as the BDLocation the code reads.
package com.baidu.location;

/** How the client asks for positions: GPS or not, the repeat interval, whether to look up the address. */
public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    String addrType = "";

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 a single fix is asked for. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}

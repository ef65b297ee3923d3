// Stand-in for the Baidu location SDK (com.baidu.location, the device's position; not served). It hands on
// to Android's LocationManager, so a position the device reports arrives as the BDLocation the code reads.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

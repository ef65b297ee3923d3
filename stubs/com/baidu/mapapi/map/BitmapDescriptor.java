// Stand-in for the Baidu map SDK (com.baidu.mapapi, a map renderer; not served): a plain view that draws no
// map and keeps the state the code sets (status, overlays, info window, location data).
package com.baidu.mapapi.map;

/** An icon for a marker, named by its drawable resource. */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

// Stand-in for the Baidu map SDK (com.baidu.mapapi, a map renderer; not served): a plain view that draws no
// map and keeps the state the code sets (status, overlays, info window, location data).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map's centre or zoom; MapStatusUpdateFactory makes them. */
public class MapStatusUpdate {
    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

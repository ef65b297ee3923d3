// Stand-in for the Baidu map SDK (com.baidu.mapapi, a map renderer; not served): a plain view that draws no
// map and keeps the state the code sets (status, overlays, info window, location data).
package com.baidu.mapapi.map;

/** A point of interest on the map. */
public class MapPoi {
}

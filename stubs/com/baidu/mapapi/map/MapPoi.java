// Stand-in for the Baidu map SDK's MapPoi (not served): a point of interest on the map (the map stand-in
// has none, so it is only the parameter type of OnMapClickListener.onMapPoiClick).
package com.baidu.mapapi.map;

public final class MapPoi {
}

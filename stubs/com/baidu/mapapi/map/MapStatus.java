// Stand-in for the Baidu map SDK's MapStatus (not served): the map centre, zoom, rotation and tilt, and the
// centre's screen point.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final float rotate;
    public final LatLng target;
    public final float overlook;
    public final float zoom;
    public final Point targetScreen;

    MapStatus(LatLng target, float zoom, Point targetScreen) {
        this.rotate = 0;
        this.overlook = 0;
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
    }
}

// Stand-in for the Baidu map SDK's Projection (not served): a linear projection around the map status
// centre, at 256 * 2^zoom pixels per 360 degrees of longitude (latitude scaled by 1/cos of the centre's
// latitude, as in Mercator near the centre); the two directions are exact inverses.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapStatus s;
    private final double pxPerDeg;
    private final double latStretch;

    Projection(MapStatus s) {
        this.s = s;
        pxPerDeg = 256 * Math.pow(2, s.zoom) / 360;
        latStretch = 1 / Math.cos(Math.toRadians(s.target.latitude));
    }

    public Point toScreenLocation(LatLng ll) {
        return new Point((int) Math.round(s.targetScreen.x + (ll.longitude - s.target.longitude) * pxPerDeg),
                (int) Math.round(s.targetScreen.y - (ll.latitude - s.target.latitude) * pxPerDeg * latStretch));
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(s.target.latitude - (p.y - s.targetScreen.y) / (pxPerDeg * latStretch),
                s.target.longitude + (p.x - s.targetScreen.x) / pxPerDeg);
    }
}

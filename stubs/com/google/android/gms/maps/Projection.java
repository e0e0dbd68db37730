// Stand-in for Google Maps' Projection (play-services-maps needs the Play services app): a linear
// projection around the camera target at the view centre, at 256 * 2^zoom pixels per 360 degrees of
// longitude (latitude scaled by 1/cos of the target's latitude, as in Mercator near the centre); the two
// directions are exact inverses.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition c;
    private final int width, height;
    private final double pxPerDeg, latStretch;

    Projection(CameraPosition c, int width, int height) {
        this.c = c;
        this.width = width;
        this.height = height;
        pxPerDeg = 256 * Math.pow(2, c.zoom) / 360;
        latStretch = 1 / Math.cos(Math.toRadians(c.target.latitude));
    }

    public Point toScreenLocation(LatLng ll) {
        return new Point((int) Math.round(width / 2 + (ll.longitude - c.target.longitude) * pxPerDeg),
                (int) Math.round(height / 2 - (ll.latitude - c.target.latitude) * pxPerDeg * latStretch));
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(c.target.latitude - (p.y - height / 2) / (pxPerDeg * latStretch),
                c.target.longitude + (p.x - width / 2) / pxPerDeg);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(LatLngBounds.builder().include(fromScreenLocation(new Point(0, 0)))
                .include(fromScreenLocation(new Point(width, height))).build());
    }
}

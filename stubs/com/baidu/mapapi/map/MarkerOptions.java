// Stand-in for the Baidu map SDK's MarkerOptions (not served): keeps the marker settings given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    int zIndex;
    boolean draggable;
    float anchorX, anchorY;

    public MarkerOptions position(LatLng p) { position = p; return this; }

    public MarkerOptions icon(BitmapDescriptor d) { icon = d; return this; }

    public MarkerOptions zIndex(int z) { zIndex = z; return this; }

    public MarkerOptions draggable(boolean d) { draggable = d; return this; }

    public MarkerOptions anchor(float x, float y) { anchorX = x; anchorY = y; return this; }
}

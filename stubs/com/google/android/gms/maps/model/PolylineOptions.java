// Stand-in for Google Maps' PolylineOptions (play-services-maps needs the Play services app): keeps the
// points and line settings given.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width;
    int color;
    boolean geodesic;

    public PolylineOptions add(LatLng... p) { points.addAll(Arrays.asList(p)); return this; }

    public PolylineOptions width(float w) { width = w; return this; }

    public PolylineOptions color(int c) { color = c; return this; }

    public PolylineOptions geodesic(boolean g) { geodesic = g; return this; }
}

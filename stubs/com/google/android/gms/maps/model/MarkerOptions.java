// Stand-in for Google Maps' MarkerOptions (play-services-maps needs the Play services app): keeps the
// marker settings given.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    boolean draggable;

    public MarkerOptions position(LatLng p) { position = p; return this; }

    public MarkerOptions icon(BitmapDescriptor d) { icon = d; return this; }

    public MarkerOptions draggable(boolean d) { draggable = d; return this; }
}

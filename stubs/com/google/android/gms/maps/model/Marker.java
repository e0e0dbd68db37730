// Stand-in for Google Maps' Marker (play-services-maps needs the Play services app): a marker kept by the
// GoogleMap stand-in. Showing its info window asks the map's InfoWindowAdapter for the window, as the SDK
// does.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.function.Supplier;

public final class Marker {
    private final Supplier<GoogleMap.InfoWindowAdapter> adapter;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU, anchorV;
    private boolean infoWindowShown;

    /** adapter: the map's current InfoWindowAdapter. */
    public Marker(MarkerOptions o, Supplier<GoogleMap.InfoWindowAdapter> adapter) {
        this.adapter = adapter;
        position = o.position;
        icon = o.icon;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng p) { position = p; }

    public void setIcon(BitmapDescriptor d) { icon = d; }

    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }

    public void showInfoWindow() {
        infoWindowShown = true;
        GoogleMap.InfoWindowAdapter a = adapter.get();
        if (a != null && a.getInfoWindow(this) == null) a.getInfoContents(this);
    }

    public void hideInfoWindow() { infoWindowShown = false; }

    public boolean isInfoWindowShown() { return infoWindowShown; }
}

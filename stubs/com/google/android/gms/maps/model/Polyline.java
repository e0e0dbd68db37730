// Stand-in for Google Maps' Polyline (play-services-maps needs the Play services app): a line kept in the
// GoogleMap stand-in's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Object> owner;
    final PolylineOptions options;

    /** owner: the map's list of drawn items, which holds this line. */
    public Polyline(PolylineOptions options, List<Object> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}

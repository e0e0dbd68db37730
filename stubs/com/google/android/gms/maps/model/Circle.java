// Stand-in for Google Maps' Circle (play-services-maps needs the Play services app): a circle kept by the
// GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Circle {
    final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }
}

// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps needs the Play services app): centre
// and zoom changes; fitting bounds picks the largest zoom that shows them inside the map view less the
// padding, and like the SDK throws IllegalStateException while the view has no size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng ll) {
        return new CameraUpdate((m, c) -> new CameraPosition(ll, c.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng ll, float zoom) {
        return new CameraUpdate((m, c) -> new CameraPosition(ll, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((m, c) -> new CameraPosition(c.target, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        return new CameraUpdate((m, c) -> {
            int w = m.width - 2 * padding, h = m.height - 2 * padding;
            if (w <= 0 || h <= 0) throw new IllegalStateException("Map size can't be 0 (map view not laid out)");
            LatLng ctr = b.getCenter();
            double dLng = b.northeast.longitude - b.southwest.longitude;
            double dLat = (b.northeast.latitude - b.southwest.latitude) / Math.cos(Math.toRadians(ctr.latitude));
            // at zoom z one degree of longitude spans 256 * 2^z / 360 pixels
            double z = Math.log(Math.min(w / Math.max(dLng, 1e-9), h / Math.max(dLat, 1e-9)) * 360 / 256) / Math.log(2);
            return new CameraPosition(ctr, (float) z);
        });
    }
}

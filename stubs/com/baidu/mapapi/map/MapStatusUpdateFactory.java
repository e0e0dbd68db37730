// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (not served): centre and zoom changes; fitting
// bounds picks the largest zoom that shows them in the given size (the map view's size by default).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate((m, s) -> m.status(s.target, s.zoom + 1));
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate((m, s) -> m.status(s.target, s.zoom - 1));
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate((m, s) -> m.status(s.target, zoom));
    }

    public static MapStatusUpdate newLatLng(LatLng ll) {
        return new MapStatusUpdate((m, s) -> m.status(ll, s.zoom));
    }

    public static MapStatusUpdate newLatLngZoom(LatLng ll, float zoom) {
        return new MapStatusUpdate((m, s) -> m.status(ll, zoom));
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds b) {
        return new MapStatusUpdate((m, s) -> fit(m, s, b, m.width, m.height));
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds b, int width, int height) {
        return new MapStatusUpdate((m, s) -> fit(m, s, b, width, height));
    }

    private static MapStatus fit(BaiduMap m, MapStatus s, LatLngBounds b, int width, int height) {
        LatLng c = b.getCenter();
        if (width <= 0 || height <= 0) return m.status(c, s.zoom);
        double dLng = b.northeast.longitude - b.southwest.longitude;
        double dLat = (b.northeast.latitude - b.southwest.latitude) / Math.cos(Math.toRadians(c.latitude));
        // at zoom z one degree of longitude spans 256 * 2^z / 360 pixels
        double z = Math.log(Math.min(width / Math.max(dLng, 1e-9), height / Math.max(dLat, 1e-9)) * 360 / 256) / Math.log(2);
        return m.status(c, (float) z);
    }
}

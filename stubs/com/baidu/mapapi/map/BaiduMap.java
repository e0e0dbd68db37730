// Stand-in for the Baidu map SDK's BaiduMap (not served): draws nothing. It keeps the overlays, map type,
// map status and listeners the code sets; status changes (applied at once, animated or not) are reported
// to the status listener, the first layout of the MapView (or a later setting) to the loaded callback, and
// taps to the click listener.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status;
    private int mapType = 1;
    private boolean loaded;
    int width, height;
    Point compassPosition;
    OnMapClickListener onMapClickListener;
    OnMapLoadedCallback onMapLoadedCallback;
    OnMapStatusChangeListener onMapStatusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
        status = status(new LatLng(39.915, 116.404), 12); // Beijing until the app moves the map
    }

    /** A status at this centre and zoom (held between the min and max level), centred in the view. */
    MapStatus status(LatLng target, float zoom) {
        return new MapStatus(target, Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom)), new Point(width / 2, height / 2));
    }

    void sized(int w, int h) {
        if (w != width || h != height) {
            width = w;
            height = h;
            status = status(status.target, status.zoom);
        }
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            loadedCallback();
        }
    }

    private void loadedCallback() {
        OnMapLoadedCallback c = onMapLoadedCallback;
        if (c != null) view.post(c::onMapLoaded);
    }

    void click(Point p) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(getProjection().fromScreenLocation(p));
    }

    public MapStatus getMapStatus() {
        return status;
    }

    private void change(MapStatusUpdate u) {
        MapStatus from = status;
        status = u.change.apply(this, from);
        view.requestLayout();
        OnMapStatusChangeListener l = onMapStatusChangeListener;
        if (l != null) {
            l.onMapStatusChangeStart(from);
            l.onMapStatusChangeStart(from, 3); // 3: moved by the app, not by a gesture
            l.onMapStatusChange(status);
            l.onMapStatusChangeFinish(status);
        }
    }

    public void animateMapStatus(MapStatusUpdate u) {
        change(u);
    }

    public void animateMapStatus(MapStatusUpdate u, int durationMs) {
        change(u);
    }

    public float getMinZoomLevel() {
        return 4;
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setCompassPosition(Point p) {
        compassPosition = p;
    }

    public Projection getProjection() {
        return new Projection(status);
    }

    public Overlay addOverlay(OverlayOptions o) {
        Overlay ov = new Overlay(this, o);
        overlays.add(ov);
        return ov;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> opts) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions o : opts) added.add(addOverlay(o));
        return added;
    }

    void remove(Overlay ov) {
        overlays.remove(ov);
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        onMapClickListener = l;
    }

    /** Set once the map view is laid out, it is called right away (posted). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback c) {
        onMapLoadedCallback = c;
        if (loaded) loadedCallback();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        onMapStatusChangeListener = l;
    }
}

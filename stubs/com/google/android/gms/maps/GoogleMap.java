// Stand-in for Google Maps' GoogleMap (play-services-maps is served, but its map needs the Play services
// app): draws nothing. It keeps the markers, lines, circles, map type, camera and listeners the code sets;
// camera moves (applied at once, animated or not) are reported to the camera listener, the first layout of
// the map view (or a later setting) to the loaded callback, and taps to the click listener.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final List<Object> items = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean loaded;
    int width, height;
    InfoWindowAdapter infoWindowAdapter;
    OnCameraChangeListener onCameraChangeListener;
    OnInfoWindowClickListener onInfoWindowClickListener;
    OnMapClickListener onMapClickListener;
    OnMapLongClickListener onMapLongClickListener;
    OnMarkerClickListener onMarkerClickListener;
    OnMarkerDragListener onMarkerDragListener;
    OnMyLocationChangeListener onMyLocationChangeListener;
    OnMapLoadedCallback onMapLoadedCallback;

    GoogleMap() {
    }

    void sized(int w, int h) {
        width = w;
        height = h;
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            loadedCallback();
        }
    }

    private void loadedCallback() {
        OnMapLoadedCallback c = onMapLoadedCallback;
        if (c != null) new Handler(Looper.getMainLooper()).post(c::onMapLoaded);
    }

    void click(Point p) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(getProjection().fromScreenLocation(p));
    }

    public float getMinZoomLevel() {
        return 2;
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width, height);
    }

    public void moveCamera(CameraUpdate u) {
        CameraPosition c = u.change.apply(this, camera);
        camera = new CameraPosition(c.target, Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), c.zoom)));
        if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
    }

    public void animateCamera(CameraUpdate u) {
        moveCamera(u);
    }

    public void animateCamera(CameraUpdate u, int durationMs, CancelableCallback callback) {
        moveCamera(u);
        if (callback != null) callback.onFinish();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(o, () -> infoWindowAdapter);
        items.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions o) {
        Polyline p = new Polyline(o, items);
        items.add(p);
        return p;
    }

    public Circle addCircle(CircleOptions o) {
        Circle c = new Circle(o);
        items.add(c);
        return c;
    }

    public void clear() {
        items.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter a) {
        infoWindowAdapter = a;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener l) {
        onCameraChangeListener = l;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
        onInfoWindowClickListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        onMapClickListener = l;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener l) {
        onMapLongClickListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        onMarkerClickListener = l;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener l) {
        onMarkerDragListener = l;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) {
        onMyLocationChangeListener = l;
    }

    /** Set once the map view is laid out, it is called right away (posted). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback c) {
        onMapLoadedCallback = c;
        if (loaded) loadedCallback();
    }
}

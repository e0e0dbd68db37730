/*
 * Wraps an AMap map view so callers can add markers and polylines, move or zoom the camera, toggle
 * UI controls and switch the map type without touching the map object. The constructor builds the
 * map from the MapView and caches the map and its UiSettings, and every other method reads those
 * cached fields. Screen points become coordinates through the map's current projection, and both
 * getDistance(Point, Point) and metersToEquatorPixels build on this, so their results change as
 * the camera moves.
 */
package com.jalroLix;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.taltarex.contxt;

import java.util.ArrayList;
import java.util.List;

public class GaodeApi {
    private String TAG = "GaodeApi";
    private AMap m_gaodeMap = null;
    private MapView mapView = null;
    private UiSettings uiSettings = null;

    public GaodeApi(MapView mapView) {
        this.mapView = mapView;
        initWidget();
    }

    private void initWidget() {
        // Passing null to onCreate restores no saved state. The map and its UiSettings are fetched
        // right after this call and cached for the life of this object.
        mapView.onCreate(null);
        m_gaodeMap = mapView.getMap();
        uiSettings = m_gaodeMap.getUiSettings();
    }

    /**
     * Builds draggable marker options at zIndex 9 with the icon centred horizontally. The vertical
     * anchor is 0.8 of the icon height, or 0.5 when flag is true, so the given point sits either
     * near the icon's bottom or at its middle.
     */
    public MarkerOptions getOverlayOptionsAblove(LatLng latLng, Bitmap bitmap, boolean flag) {
        BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(bitmap);
        float y = 0.8f;
        if(flag) {
            y = 0.5f;
        }
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(b)
                .zIndex(9)
                .draggable(true)
                .anchor(0.5f, y);
        return options;
    }

    public double getDistance(LatLng p1, LatLng p2) {
        return contxt.getFlatternDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
    }

    /**
     * Converts both pixels to coordinates with the current projection and then measures between
     * them, so the same two points give a different distance at each zoom level.
     */
    public double getDistance(Point p1, Point p2) {
        LatLng l1 = fromScreenLocation(p1);
        LatLng l2 = fromScreenLocation(p2);
        return getDistance(l1, l2);
    }

    public LatLng fromScreenLocation(Point point) {
        Projection p = m_gaodeMap.getProjection();
        return p.fromScreenLocation(point);
    }


    public void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        m_gaodeMap.setOnCameraChangeListener(listener);
    }


    public void setOnMapLoadedCallback(AMap.OnMapLoadedListener listener) {
        m_gaodeMap.setOnMapLoadedListener(listener);
    }


    public Polyline addPolyline(PolylineOptions options) {
        return m_gaodeMap.addPolyline(options);
    }

    public void drawManyMark(ArrayList<MarkerOptions> markers) {
        m_gaodeMap.addMarkers(markers, true);
    }

    public Marker addMarkerOptions(MarkerOptions options) {
        return m_gaodeMap.addMarker(options);
    }


    public void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) {
        Log.i(TAG, "setInfoWindowAdapter: 添加气泡");
        m_gaodeMap.setInfoWindowAdapter(adapter);
    }

    public float getZoomLevel() {
        return m_gaodeMap.getCameraPosition().zoom;
    }

    public void setScaleWithBounds(List<LatLng> latLngs) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }

        // Fits the camera around every included coordinate with 100 pixels of padding and animates
        // there, whereas the pan and zoom methods jump with moveCamera.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
        m_gaodeMap.animateCamera(cameraUpdate);
    }

    public Marker addMarker(MarkerOptions options) {
        Log.i(TAG, "setInfoWindowAdapter: 添加图标");
        return m_gaodeMap.addMarker(options);
    }

    public void zoomIn() {
        Log.i(TAG, "setInfoWindowAdapter: 缩放");
        m_gaodeMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    public void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        m_gaodeMap.setOnMarkerClickListener(listener);
    }

    public void zoomOut() {
        Log.i(TAG, "setInfoWindowAdapter: 放大");
        m_gaodeMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Jumps to the point and the zoom in one step. A null point leaves the camera where it is,
     * though the log line is still written.
     */
    public void pan2(LatLng latLng, float zoom) {
        Log.i(TAG, "setInfoWindowAdapter: 移动镜头并设置缩放大小");
        if (latLng != null) {
            m_gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * Tests against the region visible at call time, so a point reported outside may be inside
     * after the camera moves.
     */
    public boolean isInMap(LatLng latLng) {
        return getMapBounds().contains(latLng);
    }

    public LatLngBounds getMapBounds() {
        return m_gaodeMap.getProjection().getVisibleRegion().latLngBounds;
    }

    public void pan2(LatLng latLng) {
        Log.i(TAG, "setInfoWindowAdapter: 移动镜头");
        if (latLng != null) {
            m_gaodeMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    public void setZoomLevel(float zoom) {
        Log.i(TAG, "setInfoWindowAdapter: 指定缩放大小");
        m_gaodeMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    public void setOnMapClickListener(AMap.OnMapClickListener listener) {
        m_gaodeMap.setOnMapClickListener(listener);
    }

    public void clearOverlay() {
        Log.i(TAG, "setInfoWindowAdapter: 清除地图信息");
        m_gaodeMap.clear();
    }

    public void clearMap() {
        clearOverlay();
    }

    public void setZoomControlsEnabled(boolean flag) {
        uiSettings.setZoomControlsEnabled(flag);
    }

    public void setAllGesturesEnabled(boolean flag) {
        uiSettings.setAllGesturesEnabled(flag);
    }

    public void setCompassEnabled(boolean flag) {
        uiSettings.setCompassEnabled(flag);
    }

    /**
     * Any type other than normal, including satellite, switches to normal. The value returned is
     * the type read back from the map after the change.
     */
    public int switchMapType() {
        Log.i(TAG, "setInfoWindowAdapter: 设置地图类型");
        if (AMap.MAP_TYPE_NORMAL == m_gaodeMap.getMapType()) {
            m_gaodeMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        } else {
            m_gaodeMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }
        return m_gaodeMap.getMapType();
    }

    /**
     * Converts a distance to pixels by measuring how far 100 horizontal pixels from the screen
     * origin span at the current camera. For example, if those 100 px span 50, a distance of 200
     * gives 200 * 100 / 50 = 400 px.
     */
    public double metersToEquatorPixels(double distance) {
        Point p1 = new Point(0, 0);
        Point p2 = new Point(100, 0); //100px
        return distance * 100/getDistance(p1, p2);
    }

}

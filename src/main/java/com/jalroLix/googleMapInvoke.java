/*
 * Wraps one GoogleMap passed to the constructor and forwards camera moves, zoom steps, screen/geo
 * conversions, overlay drawing and listener registration to it. Every method works on that single
 * shared map. The constructor caches the zoom limits once, and zoomIn/zoomOut step within those
 * cached values, while getZoomMax, getZoomMin and the zoom*Enable checks read the map's limits
 * live. Pixel/distance conversions project screen points through the current camera and measure
 * them with contxt.getFlatternDistance, so their results change with pan and zoom.
 */
package com.jalroLix;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.taltarex.contxt;

import java.util.List;

public class googleMapInvoke {
	private static final String TAG = "googleMapInvoke";

	private static final int COLOR_STROKE= Color.BLUE;
	/**
	 * Alpha 153 of 255 gives the circle fill about 60% opacity.
	 */
	private static final int COLOR_FILL = Color.argb(153, 0x66, 0x66, 0x7e);
	private static final int WIDTH_STROKE = 2;

	private GoogleMap m_map;
	/**
	 * Cached zoom limits that zoomIn and zoomOut clamp to; only the constructor sets them.
	 */
	private float m_fZoomMin;
	private float m_fZoomMax;
	public static final float ZOOM_STEP = 1.0f;

	public googleMapInvoke(GoogleMap map){
		m_map = map;
		m_fZoomMin = m_map.getMinZoomLevel();
		// The cached lower limit is raised to at least 2, so a map minimum of 0 still stops
		// zoomOut at 2; getZoomMin reports the map's own unraised value.
		if (m_fZoomMin < 2.0f) {
			m_fZoomMin = 2.0f;
		}
		m_fZoomMax = m_map.getMaxZoomLevel();
	}

	
	/**
	 * 清除地图上所有功能
	 */
	public void clearMap() {
		m_map.clear();
	}

	/**
	 * 地图中心移动至某点
	 * @param pos
	 */
	public void panTo(LatLng pos) {
		// Animates to the point and keeps the current zoom.
		m_map.animateCamera(CameraUpdateFactory.newLatLng(pos));
	}

	/**
	 * Jumps without animation; a null position is ignored.
	 */
	public void noAnimatePanTo(LatLng pos) {
		if (pos != null) {
			m_map.moveCamera(CameraUpdateFactory.newLatLng(pos));
		}
	}

	public void noAnimatePanTo(LatLng pos, float fZoom ) {
		if (pos != null) {
			m_map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, fZoom));
		}
	}

	public void panTo(LatLng pos, float zoom) {
		if (pos != null) {
			m_map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
		}
	}
	
	/**
	 * 全部标记在屏幕显示
	 * @param listLatlng
	 */
	public void panTo(List<LatLng> listLatlng) {
		if ( listLatlng != null && !listLatlng.isEmpty() ) {
			// A single point is centred at the current zoom. Two or more points are fitted into
			// view with 50 px padding on every side.
			if ( 2 > listLatlng.size() ) {
				panTo(listLatlng.get(0));
			} else {
				LatLngBounds.Builder boundsBuilder=new LatLngBounds.Builder();
				for(LatLng lng : listLatlng){
					boundsBuilder.include(lng);       //遍历集合
				}
				LatLngBounds bounds = boundsBuilder.build();
				m_map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,50)); //地图中心显示点的方法
			}
		}
	}

	/**
	 * 中心点移动至某一坐标
	 * @param pt
	 */
	public void panTo(Point pt) {
		// The pixel is turned into a LatLng through the current projection before the animated
		// pan.
		panTo(fromScreenLocation(pt));
	}

	/**
	 * 判断这一点是否在地图中可见的区域
	 * @param latlng
	 * @return
	 */
	public boolean isInMap(LatLng latlng){
		// Tests against the bounding box of the visible region, so a tilted or rotated camera can
		// report points just outside the drawn area as inside.
		return getMapBounds().contains(latlng);
	}

	/**
	 * 返回当前地图区域
	 * @return
	 */
	public LatLngBounds getMapBounds() {
		LatLngBounds bounds = m_map.getProjection().getVisibleRegion().latLngBounds;
		return bounds;
	}

	public LatLng fromScreenLocation(Point pt) {
		Projection proj = m_map.getProjection();
		return proj.fromScreenLocation(pt);
	}

	/**
	 * 经纬度点转为屏幕坐标
	 * @param pt
	 * @return
	 */
	public Point toScreenLocation(LatLng pt) {
		Projection proj = m_map.getProjection();
		return proj.toScreenLocation(pt);
	}

	/**
	 * 米与屏幕转换
	 * @param metersPt
	 * @return
	 */
	public double metersToEquatorPixels(double metersPt) {
		// Scale comes from projecting screen pixels (0,0) and (100,0). If those 100 px span 500
		// units, 250 units gives 100*250/500 = 50 px. If both pixels map to the same point, the
		// division by zero yields infinity or NaN.
		double r = 100.0 * metersPt / getDistance(new Point(0, 0), new Point(100, 0));
		return r;
	}

	/**
	 * 屏幕转换于米
	 * @param pixelsPt
	 * @return
	 */
	public double equatorPixelsToMeters(double pixelsPt) {
		// Inverse of metersToEquatorPixels: with 500 units per 100 px, 50 px gives 50*500/100 =
		// 250.
		double r = pixelsPt * getDistance(new Point(0, 0), new Point(100, 0)) / 100.0;
		return r;
	}

	/**
	 * 计算两点间的距离
	 * @param latlng1
	 * @param latlng2
	 * @return
	 */
	public double getDistance(LatLng latlng1, LatLng latlng2) {
		// Arguments are passed as latitude then longitude for each point; the units are whatever
		// getFlatternDistance returns.
		double distance = contxt.getFlatternDistance(latlng1.latitude,latlng1.longitude,latlng2.latitude,latlng2.longitude);
		return distance;
	}

	/**
	 * 根据两个点求出屏幕上距离
	 * @param pt1
	 * @param pt2
	 * @return
	 */
	public double getDistance(Point pt1, Point pt2) {
		// Both pixels are projected through the current camera, so the same pair gives different
		// results after panning or zooming.
		return getDistance(fromScreenLocation(pt1), fromScreenLocation(pt2));
	}

	/**
	 * 放大
	 * @return 判断是否满足
	 */
	public boolean zoomIn() {
		boolean b = true;
		float fZoom = getZoomLevel();
		Log.i(TAG, "zoomIn("+fZoom+", "+m_fZoomMin  + ")");
		// At or above the cached maximum nothing moves and false is returned. Otherwise the zoom
		// rises one step, clamped: 20.5 with a maximum of 21 becomes 21. True only means an
		// animation was started.
		if (fZoom >= m_fZoomMax) {
            b = false;
		} else {
            fZoom = fZoom + ZOOM_STEP;
            if (fZoom > m_fZoomMax) {
                fZoom = m_fZoomMax;
            }
            Log.i(TAG, "zoomIn("+fZoom+")");
            m_map.animateCamera(CameraUpdateFactory.zoomTo(fZoom));
		}
		return b;
	}

	/**
	 * 缩小
	 * @return 判断是否满足
	 */
	public boolean zoomOut() {
		boolean b = true;
		float fZoom = getZoomLevel();
		Log.i(TAG, "zoomOut("+fZoom+", "+m_fZoomMax  + ")");
		// Mirror of zoomIn: 2.4 with a minimum of 2 steps to 1.4, which is clamped to 2. At or
		// below 2 it returns false.
		if (fZoom <= m_fZoomMin) {
            b = false;
		} else {
            fZoom = fZoom - ZOOM_STEP;
            if (fZoom < m_fZoomMin) {
                fZoom = m_fZoomMin;
            }
            Log.i(TAG, "zoomOut("+fZoom+")");
            m_map.animateCamera(CameraUpdateFactory.zoomTo(fZoom));
		}
		return b;
	}



	/**
	 * 返回地图最大缩放级别
	 * @return
	 */
	public float getZoomMax() {
		// Reads the map's current limit rather than the cached m_fZoomMax.
		return m_map.getMaxZoomLevel(); 
	}
	
	/**
	 * 返回地图最小缩放级别
	 * @return
	 */
	public float getZoomMin() {
		return m_map.getMinZoomLevel(); 
	}

	/**
	 * 获取地图当前级别
	 * @return
	 */
	public float getZoomLevel() {
		return m_map.getCameraPosition().zoom; 
	}

	/**
	 * 将地图缩放到某一级别
	 * @param zoomLevel
	 */
	public void setZoomLevel(float zoomLevel){
		// A 10 ms animation is close to an instant jump. The null callback means nothing is told
		// when it finishes or is cancelled.
		int duration = 10; //(ms) 
		CancelableCallback mCallBack = null;
		
	      m_map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), duration, mCallBack); 
	}

	public int switchMapType() {
		// Normal switches to hybrid, and any other type switches to normal. The type actually set
		// on the map is returned.
		if (GoogleMap.MAP_TYPE_NORMAL == m_map.getMapType()) {
			m_map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else {
			m_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		return m_map.getMapType();
	}

	/**
	 * 比例自动缩放
	 * @param listPoints
	 */
	public void setScaleWithBounds(List<LatLng> listPoints){
		// Builder.build() throws IllegalStateException when no point was included, so the list
		// must hold at least one point. This uses 100 px padding, unlike the 50 px in panTo(List).
		LatLngBounds.Builder b = LatLngBounds.builder(); 
		for (LatLng l : listPoints) {
			b.include( l );  //遍历集合
		}
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 100); //地图中心显示点的方法
		m_map.animateCamera(cu); 
	}

	
	public boolean zoomInEnable() { 
		// Compares against the map's live maximum, not the cached one.
		if (getZoomLevel() < getZoomMax()) { 
				 return true; 
				 } else { 
				return false; 
				} 
	}

	public boolean zoomOutEnable() { 
		if (getZoomLevel() > getZoomMin()) { 
            return true; 
		} else { 
            return false; 
		} 
	}

	
	/**
	 * 添加其它标记
	 * @return
	 */
	public Marker addMarker(MarkerOptions mo) {
		return m_map.addMarker(mo);
	}

	public Polyline addPolyline(LatLng src,LatLng dst) {
		PolylineOptions polyline = new PolylineOptions();
		// A fixed 10 px blue line, drawn geodesic so it follows the great-circle path.
		polyline.add(src, dst).width(10).geodesic(true).color(COLOR_STROKE);
		return m_map.addPolyline(polyline);
	}
	
	public Polyline addPolyline(List<LatLng> listPt) {
		PolylineOptions polyline = null;
		// A null list or fewer than two points adds nothing and returns null. Otherwise every
		// point is joined in order as a 10 px green geodesic line.
		if ( (listPt == null) || (2 > listPt.size()) ) {
			
		} else {
			polyline = new PolylineOptions();
	        for (int i =0; i <listPt.size(); i++)
	        {
	        	polyline.add(listPt.get(i)) ;
	        } 
			polyline.width(10).geodesic(true).color(Color.GREEN);
		}
		if ( polyline !=null ) {
			return m_map.addPolyline(polyline);
		} else {
			return null;
		}
	}
	
	/**
	 * 添加画圆
	 * @param center
	 * @param radius
	 * @return
	 */
	public Circle addCircle(LatLng center, double radius) {
		// CircleOptions radius is in metres.
		CircleOptions circle = new CircleOptions().center(center).radius(radius).fillColor(COLOR_FILL)
															.strokeColor(COLOR_STROKE) 
															.strokeWidth(WIDTH_STROKE);
		return m_map.addCircle(circle);
	}
	
	public Circle addCircle(LatLng center, LatLng pge) {
		float[] f = new float[3];
		// Location.distanceBetween writes the distance in metres to f[0] and bearings to later
		// elements. That distance becomes the radius, so the circle passes through pge.
		Location.distanceBetween(center.latitude, center.longitude, pge.latitude, pge.longitude, f);
		double radius = f[0];
		CircleOptions circle = new CircleOptions().center(center).radius(radius).fillColor(COLOR_FILL)
															.strokeColor(COLOR_STROKE) 
															.strokeWidth(WIDTH_STROKE);
		return m_map.addCircle(circle);
	}

	/**
	 * 设置信息窗口
	 * @param infoWin
	 */
	public void setInfoWindow(InfoWindowAdapter infoWin) {
		// The adapter supplies the views for marker info windows on this map.
		m_map.setInfoWindowAdapter(infoWin);
	}

	/**
	 * Each setListener overload is chosen by listener type and replaces any earlier listener of
	 * that kind.
	 */
	public void setListener(OnCameraChangeListener l){
		m_map.setOnCameraChangeListener(l);
	}

	public void setListener(OnInfoWindowClickListener l){
		m_map.setOnInfoWindowClickListener(l);
	}

	public void setListener(OnMapClickListener l){
		m_map.setOnMapClickListener(l);
	}

	public void setListener(OnMapLongClickListener l){
		m_map.setOnMapLongClickListener(l);
	}

	public void setListener(OnMarkerClickListener l){
		m_map.setOnMarkerClickListener(l);
	}

	public void setListener(OnMarkerDragListener l){
		m_map.setOnMarkerDragListener(l);
	}

	public void setListener(OnMyLocationChangeListener l){
		m_map.setOnMyLocationChangeListener(l);
	}


	/**
	 * 清除各监听事件
	 */
	public void clearListener() {
		// Six listener kinds are cleared; the map-click listener and the map-loaded callback stay
		// registered.
		m_map.setOnCameraChangeListener(null);
		m_map.setOnInfoWindowClickListener(null);
		m_map.setOnMapLongClickListener(null);
		m_map.setOnMarkerClickListener(null);
		m_map.setOnMarkerDragListener(null);
		m_map.setOnMyLocationChangeListener(null);
	}

	/**
	 * Same effect as setListener(OnMapClickListener).
	 */
	public void setOnMapClickListener(OnMapClickListener l) {
		m_map.setOnMapClickListener(l);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		m_map.setOnMarkerClickListener(l);
	}

	/**
	 * The callback is set on the map and fires once the map has finished rendering.
	 */
	public void setOnMapLoaded(OnMapLoadedCallback l) {
		m_map.setOnMapLoadedCallback(l);
	}

	     
}

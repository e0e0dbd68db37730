/*
 * Wraps one Baidu MapView and its BaiduMap: it builds marker, text and polyline overlay options,
 * adds overlays and child views, animates zoom and pans, converts between screen points and
 * coordinates, and formats map SDK objects as strings. Each animating method starts the animation
 * through BaiduMap and then returns the map status read right after. Child views added through
 * addView are tracked so that clearChildView removes only those, while clearOverlay removes
 * overlays through BaiduMap.clear. showZoomControls must run before getBaidu_logo and getControls
 * return anything other than null.
 */
package com.jalroLix;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapsdkplatform.comapi.map.aa;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*
 * 百度地图API开发包封装
 */
public class BaiduApi {
	
	static final String TAG = "BaiduApi";
	/**
	 * Views added through addView, kept so clearChildView can remove exactly these and no other
	 * children of the map view.
	 */
	private List<View> m_lstView;
	/**
	 * Next value returned by addView; it starts at BASE_VIEW_ID, grows by one per call and is
	 * never reset.
	 */
	private int m_idView;
	private MapView m_mv;
	private BaiduMap m_bm;
	private final int BASE_VIEW_ID = 1280;
	
	/**
	 * Set by showZoomControls, like controls below; both stay null until it runs.
	 */
	private ImageView baidu_logo;
	private RelativeLayout controls;
	
	public BaiduApi(MapView mv) {
		
		m_mv = mv;
		
		m_bm = mv.getMap();

		m_lstView = new ArrayList<View>();
		
		m_idView = BASE_VIEW_ID;

	}
	
	// 隐藏地图内部的aa类型子视图，并记录Logo及控件容器
	public void showZoomControls() {
		
		// Walks only the direct children of the map view; if several ImageView or RelativeLayout
		// children exist, the last one found is kept. Children of type aa are hidden and are still
		// checked against the two other types.
		int cntView = m_mv.getChildCount();
		
		for (int idx = 0; idx < cntView; idx++) {
			
			View view = m_mv.getChildAt(idx);
			
			if (view instanceof aa) {

				view.setVisibility(View.GONE);
			}
			
			Log.i("showZoomControls", view.getClass().getName());
			if (view instanceof ImageView) {
				
				/* 百度Logo */
				baidu_logo = (ImageView)view;
			} 
			
			if (view instanceof RelativeLayout) {
				
				/* Control */
				controls = (RelativeLayout)view;
			}
		}
	}
	
	public ImageView getBaidu_logo() {
		
		return baidu_logo;
		
	}
	
	public RelativeLayout getControls() {
		
		return controls;
		
	}
	
	/*
	 * ================================================================
	 * 地图标注
	 * ================================================================
	 * */
	public void drawManyMark(List<OverlayOptions> opts) {
		
		m_bm.addOverlays(opts);
		
	}
	
	/**
	 * Builds a marker without adding it; pass the result to drawManyMark or
	 * drawLine(OverlayOptions) to show it.
	 */
	public OverlayOptions getOverlayOptions(LatLng ll, Bitmap bm) {
		
		BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bm);
		
		OverlayOptions optionLocation = new MarkerOptions()
			.position(ll)               			// 坐标位置  
			.icon(bd)              					// 图标  
			.zIndex(9)             					// 设置marker所在层级  
			.draggable(true)       					// 设置mark可拖动  
	        .anchor(0.5f, 0.5f);      				// 图标锚点，居中  
        
		return optionLocation;
		
	}
	
	/**
	 * Same as getOverlayOptions except the vertical anchor: with flag false, the point 80% down
	 * the icon's height sits on the coordinate, so most of the icon is drawn above it.
	 */
	public OverlayOptions getOverlayOptionsAblove(LatLng ll, Bitmap bm, boolean flag) {
		
		BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bm);
		
		OverlayOptions optionLocation = new MarkerOptions()
			.position(ll)               			// 坐标位置  
			.icon(bd)              					// 图标  
			.zIndex(9)             					// 设置marker所在层级  
			.draggable(true)       					// 设置mark可拖动  
			//这个图标的锚点用于标识目标位置
	        .anchor(0.5f, (flag ? 0.5f : 0.8f));    // 图标锚点  
        
		return optionLocation;
		
	}
	
	/* 根据图标信息在目标位置之上填充文字标签 */
	public OverlayOptions getOverlayOptionsAbloveTextIcon(AssetManager ass, LatLng ll, String icon, int fsize, int fcolor) {

		// The typeface is loaded from the assets on every call, and the icon string is drawn in
		// that font at the given size and color.
		OverlayOptions textOption = new TextOptions()
				.typeface(	Typeface.createFromAsset(ass, // 自定义文字字体库
							"iconfont/iconfont.ttf"))
				.position(ll) // 坐标位置
				.text(icon) // 文字内容
				.fontSize(fsize) // 文字大小
				.fontColor(fcolor) // 文字颜色
				.zIndex(9);

		return textOption;
		
	}
	
	/* line */
	public Overlay drawLine(List<LatLng> lstLl) {
		
		// A null list draws nothing and returns null, so callers must check the result before
		// using the overlay.
		if (null == lstLl) {
			
			return null;
			
		}
		
		OverlayOptions lineOption = new PolylineOptions()  
			.width(10)                       			// 线宽  
			.color(0xAA0000FF)               			// 颜色  
			.points(lstLl);
		
		Overlay ol = m_bm.addOverlay(lineOption);
        
        return ol;
		
	}
	
	/**
	 * Adds any prepared options, not only polylines; for example, the markers and text built
	 * above.
	 */
	public Overlay drawLine(OverlayOptions ol) {
		
        return m_bm.addOverlay(ol);
		
	}
	
	/**
	 * The view goes into both the map view and the tracking list. The returned number is only a
	 * counter: the first call returns 1280 and the second 1281. It is not set as the view's id.
	 */
	public int addView(View v, MapViewLayoutParams param) {
		
		m_mv.addView(v, param);
		
		m_lstView.add(v);
		
		return m_idView++;
		
	}
	
	/*
	 * ================================================================
	 * 地图缩放
	 * ================================================================
	 * */
	// 取得地图状态
	public MapStatus getMapStatus() {
		
		return m_bm.getMapStatus();
		
	}
	
	// 取得两点间距离
	public static double getDistance(LatLng lla, LatLng llb) {
		
		return DistanceUtil.getDistance(lla, llb);
		
	}
	
	// 取得两点间距离
	public double getDistance(Point pa, Point pb) {
		
		// Both screen points are first converted through the current projection, so the distance
		// in meters depends on the current zoom and position.
		return DistanceUtil.getDistance(fromScreenLocation(pa), fromScreenLocation(pb));
		
	}
	
	// 当前缩放级别是否低于最大级别
	public boolean zoomInEnable() {
		
		MapStatus msto = getMapStatus();
		
		// True while the current zoom is below the map's maximum; zoomOutEnable is the mirror
		// check against the minimum.
		return msto.zoom < m_bm.getMaxZoomLevel();
		
	}
	
	// 当前缩放级别是否高于最小级别
	public boolean zoomOutEnable() {
		
		MapStatus msto = getMapStatus();
		
		return msto.zoom > m_bm.getMinZoomLevel();
		
	}
	
	// 放大地图
	public MapStatus zoomIn() {
		
		m_bm.animateMapStatus(MapStatusUpdateFactory.zoomIn());
		
		return getMapStatus();
		
	}
	
	// 缩小地图
	public MapStatus zoomOut() {
		
		m_bm.animateMapStatus(MapStatusUpdateFactory.zoomOut());
		
		return getMapStatus();
		
	}
	
	// 缩放设置到指定范围内
	public MapStatus zoom2Bounds(List<LatLng> lstLL) {
		
		// The bounds grow to enclose every given coordinate, and then the map animates to fit
		// them; the padded overload below passes paddingX and paddingY on to the SDK.
		LatLngBounds.Builder lbb = new LatLngBounds.Builder();
		
		for (LatLng ll : lstLL) {
			
			lbb.include(ll);
			
		}
		
		m_bm.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(lbb.build()));
		
		return getMapStatus();
		
	}
	
	// 缩放设置到指定范围内
	public MapStatus zoom2Bounds(LatLngBounds.Builder lbb) {
		
		m_bm.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(lbb.build()));
		
		return getMapStatus();
		
	}
	
	// 缩放设置到指定范围内，允许留有边距
	public MapStatus zoom2Bounds(List<LatLng> lstLL, int paddingX, int paddingY) {
		
		LatLngBounds.Builder lbb = new LatLngBounds.Builder();
		
		for (LatLng ll : lstLL) {
			
			lbb.include(ll);
			
		}
		
		m_bm.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(lbb.build(), paddingX, paddingY));
		
		return getMapStatus();
		
	}

	// 设置缩放级别
	public MapStatus setZoomLevel(float level) {
		
		m_bm.animateMapStatus(MapStatusUpdateFactory.zoomTo(level));
		
		return getMapStatus();
		
	}
	
	/* 切换地图类型(1: 普通地图, 2: 卫星地图) */
	public int switchMapType() {
		
		// Toggles between type 1 and type 2; any other current type switches to 1. The type read
		// back after setting it is returned.
		if (1 == m_bm.getMapType()) {
			
			m_bm.setMapType(2);
			
		}  else  {
			
			m_bm.setMapType(1);
			
		}
		
		return m_bm.getMapType();
		
	}
	
	/* 将地图类型恢复到普通地图 */
	public void resetMapType() {
		
		if (1 != m_bm.getMapType()) {
			
			m_bm.setMapType(1);
			
		}
		
	}
	
	/*
	 * ================================================================
	 * 地图平移
	 * ================================================================
	 * */
	public MapStatus pan2(LatLng ll) {
		
		// A null coordinate leaves the map where it is, but the current status is still returned;
		// pan2 with a level behaves the same way.
		if (null != ll) {
			
			m_bm.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll), 10);
			
		}
		
		return getMapStatus();
		
	}
	
	public MapStatus pan2(LatLng ll, float level) {
		
		if (null != ll) {
			
			m_bm.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, level));
			
		}
		
		return getMapStatus();
		
	}
	
	/*
	 * ================================================================
	 * 清除
	 * ================================================================
	 * */
	/* 去除地图上所有的位置标记 */
	public void clearOverlay() {
		
		m_bm.clear();
		
	}
	
	/* 去除地图上所有的附加子视图 */
	public void clearChildView() {
    	
    	// Only views recorded by addView are removed. The list is emptied afterwards, so a second
    	// call does nothing, but the addView counter keeps counting.
    	for(View child : m_lstView) {
    		
    		m_mv.removeView(child);
    		
    	}
    	
    	m_lstView.clear();
    	
    }
	
	/* 清除整个地图(包括标记及子视图) */
	public void clearMap() {
		
		// Overlays are removed first, then the tracked child views; map child views that were not
		// added through addView stay.
		clearOverlay();
		
		clearChildView();
		
	}

	/*
	 * ================================================================
	 * 坐标转换
	 * ================================================================
	 * */
	// 屏幕坐标到地图坐标
	public LatLng fromScreenLocation(Point pt) {
		
		return m_bm.getProjection().fromScreenLocation(pt);
		
	}
	
	// 地图坐标到屏幕坐标
	public Point toScreenLocation(LatLng ll) {
		
		return m_bm.getProjection().toScreenLocation(ll);
		
	}
	
	public double metersToEquatorPixels(double meters) {
		
		// The distance between screen points (0, 0) and (100, 0) gives meters per 100 pixels at
		// the current zoom. For example, if that is 50 m, then 25 m becomes 25 * 100 / 50 = 50
		// pixels.
		return meters * 100 / getDistance(new Point(0, 0), new Point(100, 0));
		
	}
	
	public double equatorPixelsToMeters(double pixels) {
		
		// Inverse of metersToEquatorPixels: with the same 50 m per 100 pixels, 50 pixels becomes
		// 50 * 50 / 100 = 25 m.
		return pixels * getDistance(new Point(0, 0), new Point(100, 0)) / 100;
		
	}
	
	/*
	 * ================================================================
	 * 辅助
	 * ================================================================
	 * */
	
	public LatLngBounds getMapViewBounds() {
		
		// Corners are the view's own top-left (0, 0) and bottom-right (width, height), converted
		// through the map projection.
		LatLng llLeftTop = fromScreenLocation(new Point(
				0, 0));
		
		LatLng llRightBottom = fromScreenLocation(new Point(
				m_mv.getWidth(), m_mv.getHeight()));
		
		LatLngBounds.Builder lbb = new LatLngBounds.Builder();
		lbb.include(llLeftTop).include(llRightBottom);
		
		LatLngBounds lb = lbb.build();
		
		return lb;
		
	}
	
	// 判断一个点是否在地图视图内
	public boolean isPointInMapView(LatLng ll) {
		
		// The bounds are recomputed from the current projection on each call, so the answer
		// follows the latest pan and zoom.
		LatLngBounds lb = getMapViewBounds();
		
		return lb.contains(ll);
		
	}
	
	/*
	 * ================================================================
	 * 事件监听
	 * ================================================================
	 * */
	public void setOnMapClickListener(BaiduMap.OnMapClickListener listener) {
		
		m_bm.setOnMapClickListener(listener);
		
	}
	
	public void setOnMapLoadedCallback(BaiduMap.OnMapLoadedCallback callback) {
		
		m_bm.setOnMapLoadedCallback(callback);
		
	}
	
	public void setOnMapStatusChangeListener(BaiduMap.OnMapStatusChangeListener listener) {
		
		m_bm.setOnMapStatusChangeListener(listener);
		
	}
	
	/*
	 * ================================================================
	 * ToString
	 * ================================================================
	 * */
	/* 获取各种类型对象的自定义格式 */
	public final static String toString(Object obj) {
		
		// Dispatches on the runtime type; null, or any other type, falls through to
		// "toString(Undefined)".
		if (obj instanceof LatLng) {
			
			return toStringLatLng((LatLng)obj);
			
		} else if (obj instanceof MapStatus) {
			
			return toStringMapStatus((MapStatus)obj);
			
		} else if (obj instanceof Point) {
			
			return toStringPoint((Point)obj);
			
		} else if (obj instanceof 					
				ReverseGeoCodeResult.AddressComponent) {
			
			return toStringAddressComponent(
					(ReverseGeoCodeResult.AddressComponent)obj);
			
		} else if (obj instanceof PoiInfo) {
			
			return toStringPoiInfo((PoiInfo)obj);
			
		} else if (obj instanceof 							
				ReverseGeoCodeResult) {
			
			return toStringReverseGeoCodeResult((ReverseGeoCodeResult)obj);
		}
		
		return "toString(Undefined)";
	}
	
	// LatLng
	private final static String toStringLatLng(LatLng ll) {
		
		// Latitude and longitude are printed with eleven decimal places, e.g.
		// {latitude:31.23000000000, longitude:121.47000000000}.
		String szLL = "{latitude:" + (new DecimalFormat(
				"0.00000000000")).format(ll.latitude) + ", ";
		
		szLL += "longitude:" + (new DecimalFormat(
				"0.00000000000")).format(ll.longitude);
		
		szLL += "}";
		
		return szLL;
		
	}
	
	// Point
	private final static String toStringPoint(Point point) {
		
		String szPoint = "{x:" + point.x + ", ";
		
		szPoint += "y:" + point.y;
		
		szPoint += "}";
		
		return szPoint;
		
	}

	// MapStatus
	private final static String toStringMapStatus(MapStatus ms) {

		// Overlook and zoom use six decimals and rotate uses eleven; target and targetScreen reuse
		// the LatLng and Point formatters.
		String szMapStatus = "{overlook:" + (new DecimalFormat("0.000000"))
				.format(ms.overlook) + ", ";
		szMapStatus += "rotate:" + (new DecimalFormat("0.00000000000"))
				.format(ms.rotate) + ", ";
		szMapStatus += "zoom:" + (new DecimalFormat("0.000000")).format(ms.zoom)
				+ ", ";
		szMapStatus += "target:" + toStringLatLng(ms.target) + ", ";
		szMapStatus += "targetScreen:" + toStringPoint(ms.targetScreen);

		szMapStatus += "}";

		return szMapStatus;

	}

	// ReverseGeoCodeResult.AddressComponent
	private final static String toStringAddressComponent(
			ReverseGeoCodeResult.AddressComponent addrComp) {
		
		String szAddr = "{province:" + addrComp.province + ", ";
		szAddr += "city:" + addrComp.city + ", ";
		szAddr += "district:" + addrComp.district + ", ";
		szAddr += "street:" + addrComp.street + ", ";
		szAddr += "streetNumber:" + addrComp.streetNumber + ", ";

		szAddr += "}";

		return szAddr;

	}
	
	// PoiInfo
	private final static String toStringPoiInfo(PoiInfo poi) {
		
		String szPoiInfo = "{address:" + poi.address + ", ";
		szPoiInfo += "city:" + poi.city + ", ";
		szPoiInfo += "hasCaterDetails:" + poi.hasCaterDetails + ", ";
		szPoiInfo += "isPano:" + poi.isPano + ", ";
		szPoiInfo += "location:" + toStringLatLng(poi.location) + ", ";
		szPoiInfo += "name:" + poi.name + ", ";
		szPoiInfo += "phoneNum:" + poi.phoneNum + ", ";
		szPoiInfo += "postCode:" + poi.postCode + ", ";
		szPoiInfo += "type:" + poi.type + ", ";
		szPoiInfo += "uid:" + poi.uid;

		szPoiInfo += "}";
		
		return szPoiInfo;

	}
	
	// ReverseGeoCodeResult
	private final static String toStringReverseGeoCodeResult(
			ReverseGeoCodeResult rgcr) {
		
		List<PoiInfo> lstPoi = rgcr.getPoiList();

		String szRGCR = "{getAddress:" + rgcr.getAddress() + ", ";
		szRGCR += "AddressComponent:" + toStringAddressComponent(rgcr.getAddressDetail()) + ", ";
		szRGCR += "getBusinessCircle:" + rgcr.getBusinessCircle() + ", ";
		szRGCR += "getLocation:" + toStringLatLng(rgcr.getLocation()) + ", ";
		szRGCR += "getPoiList:";
		
		szRGCR += "{";
		// A null or empty POI list prints the word null inside the braces.
		if (null == lstPoi || 0 == lstPoi.size()) {
			
			szRGCR += "null";
			
		} else {
			
			int idx = 0;
			// POIs are numbered from 1, with a comma after each one but the last. The loop stops
			// one item short and the final item is appended after it, which needs at least one
			// element; the check above ensures that.
			for (; idx < lstPoi.size() - 1; idx++) {
				
				szRGCR += (idx + 1) + ":" + toStringPoiInfo(lstPoi.get(idx)) + ",";
				
			}
			
			szRGCR += (idx + 1) + ":" + toStringPoiInfo(lstPoi.get(idx));
			
			szRGCR += "}";
			
		}
		szRGCR += "}";
		
		szRGCR += "}";
		
		return szRGCR;
		
	}
}

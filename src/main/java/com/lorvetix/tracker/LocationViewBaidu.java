/*
 * Shows one tracked device's last position on a Baidu map as a custom marker view with an info
 * popup. Device data comes from the launching Intent's extras, and in the user-power mode the
 * refresh button can fetch it again over HTTP through myCallback. Both sources fill the same
 * string fields, and addMarker2Bmap then rebuilds the marker from them. Each marker placement
 * starts a reverse geocode, whose listener writes an address and nearby place names into the
 * popup. onCreate must read the bundle before initWidget, because the title and the user-power
 * mode come from it.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lDirection;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Monitor;
import com.util.timeConversion;
import com.widget.IconTextView;

import java.text.DecimalFormat;
import java.util.List;

public class LocationViewBaidu extends AppBaseActivity {
	private final static String TAG = "LocationViewBaidu";
	private HttpWrap httpWrap;
	/**
	 * Receives the answer to the refresh request sent from procOnClick. On success it overwrites
	 * status, battery and coordinates with the fresh Monitor values and redraws the marker at the
	 * new position.
	 */
	private MyCallback myCallback=new MyCallback() {
		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(String json, Object obj) {
			refreshed();
			// The callback's object is cast straight to Monitor, so this listener is only meant
			// for httpWrap.monitor calls.
			Monitor monitor=(Monitor)obj;
			setLocation(monitor.getState());
			bat=monitor.getBat();
			m_szLat=monitor.getBlat();
			m_szLng=monitor.getBlng();
			addMarker2Bmap();
		}

		@Override
		public void onFailure(String reason, Object obj) {

		}
	};
	private TextView m_tvTitle = null;
	private BaiduApi m_baiduApi = null;
	private MapView m_BMapView = null;
	// 位置信息与大小信息布局传参Builder
	private MapViewLayoutParams.Builder m_lyParamBuilder = null;
	private LatLng m_latlng = null;
	// Baidu Search Assistant
	private GeoCoder m_baiduGeoCoder = null;
	// Time Conversion
	private timeConversion m_tC = null;
	// 布局定制化覆盖物控制
	private View m_vMarker = null;
	private LinearLayout m_vInfoWnd = null;
	private TextView m_tvName = null;
	private TextView m_tvTime = null;
	private TextView status = null;
	private TextView batText = null;
	private TextView m_tvContent = null;
	private IconTextView right_text = null;
	private String m_szName = "";
	private String m_szDid = "";
	private String m_szTime = "";
	private String m_szDatatime = "";
	private String m_szLat = "";
	private String bat = "";
	private String Status="";
	private String m_szLng = "";
	private String m_szTitle = "";
	/**
	 * Fallback zoom, but parserBundle replaces it even when the key is absent, because
	 * Bundle.getFloat then returns 0.0f.
	 */
	private float m_mapZoomLevel = 16.0f;
	/**
	 * Switches between the two marker layouts and decides whether the refresh button and the
	 * geocoded address are shown. It is read from the extras and defaults to false.
	 */
	private boolean userpower=false;
	private Button m_btnCenter = null;
	private View.OnClickListener m_OnClick = (View view) -> {
		procOnClick(view);
	};	// OnClick
	/**
	 * A tap anywhere on the map toggles the marker's popup between shown and gone. The popup is
	 * null until the first marker is built.
	 */
	private final BaiduMap.OnMapClickListener m_OnMapClick = new BaiduMap.OnMapClickListener()
	{
		@Override
		public void onMapPoiClick(MapPoi mappoi)
		{
		}
		@Override
		public void onMapClick(LatLng latlng)
		{
			if (null != m_vInfoWnd)
			{
				if (m_vInfoWnd.isShown()) {m_vInfoWnd.setVisibility(View.GONE);}
				else {m_vInfoWnd.setVisibility(View.VISIBLE);}
			}
		}
	};
	private OnGetGeoCoderResultListener m_OnBaiduGeoCoder = new OnGetGeoCoderResultListener()
	{
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result)
		{
		}

		// Builds the address text: the street address, then up to two nearby places. Each place
		// gets a direction from the queried point and a distance, in meters under 1000 and
		// otherwise in kilometres with two decimals.
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
		{
			// 百度地图反查结果处理
			double mx = 0.0f;
			String szAddress = "";
			LatLng latlngSet = null;
			LatLng latlngTemp = null;
			E2lDirection e2lDirection = new E2lDirection(LocationViewBaidu.this);
			DecimalFormat df = new DecimalFormat("0.00");
			
			if (SearchResult.ERRORNO.NO_ERROR != result.error)
			{
				szAddress = getString(R.string.str_mksearch_get_poi_error);
			}
			else
			{
				szAddress = result.getAddress();
				List<PoiInfo> listMapPoi = result.getPoiList();
				// With no nearby places the plain address is kept and the loop is skipped.
				if (null == listMapPoi || (0 == listMapPoi.size())) {}
				else
				{
					latlngSet = result.getLocation();
					for (int nIdx = 0; nIdx < 2 && nIdx < listMapPoi.size(); nIdx++)
					{
						szAddress += " ";
						szAddress += listMapPoi.get(nIdx).name;
						szAddress += e2lDirection.getDirection2(latlngSet, listMapPoi.get(nIdx).location);
						szAddress += getString(R.string.str_map_distance_about);
						szAddress += " ";

						latlngTemp = listMapPoi.get(nIdx).location;
						// Example: an mx of 850 appends "850 " and the meter string, while 2345.6
						// appends "2.35" and the kilometre string.
						mx = E2MxGeographic.mx_distance(latlngSet.longitude, latlngSet.latitude, latlngTemp.longitude, latlngTemp.latitude);
						if ((mx - 1000) < 0)		{szAddress += (int) mx; szAddress += " "; szAddress += getString(R.string.str_map_distance_meter);}
						else						{szAddress += df.format((double) (mx / 1000)); szAddress += getString(R.string.str_map_distance_kilometre);}
					}
				}
			}

			// In user-power mode the address is not shown, because initViewDealer never binds
			// m_tvContent from that layout.
			if (!userpower) {
				m_tvContent.setText(szAddress);
				m_tvContent.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_view_baidu);
		// initVal must come first, since it creates the time converter and the geocoder that
		// marker building uses. parserBundle must come before initWidget, which reads m_szTitle
		// and userpower.
		initVal();
		parserBundle();
		initWidget();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Draws the first marker only once the window has focus. After that m_vMarker stays
		// non-null, so later focus changes do not redraw it.
		if (hasFocus && null == m_vMarker)
			addMarker2Bmap();

		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onResume() {
		// Forwards the activity lifecycle to the map view, as the Baidu MapView requires.
		if (null != m_BMapView) m_BMapView.onResume();
		super.onResume();
		Log.i(TAG, "onResume");
	}
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onReStart");
	}
	@Override
	public void onPause() {
		if (null != m_BMapView) m_BMapView.onPause();
		super.onPause();
		Log.i(TAG, "onPause");
	}
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy->Entry");
		// Releases the map and the geocoder and clears both references, so later lifecycle calls
		// skip them through their null checks.
		if (null != m_BMapView){
			m_BMapView.onDestroy();
			m_BMapView = null;
		}
		if (null != m_baiduGeoCoder){
			m_baiduGeoCoder.destroy();
			m_baiduGeoCoder = null;
		}
		super.onDestroy();
		Log.i(TAG, "onDestroy->Exit");
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back is handled on key-up and only when not canceled, which routes it through the same
		// toExit call as the left title button.
		if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled())
		{
			toExit(0, null, true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * 解析来自外部bundle数据
	 ***************************************************************************/
	private void parserBundle() {
		Log.w(TAG, "parserBundle() -> Entry");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (null == bundle) {
			Log.w(TAG,"(null == bundle)");
		}
		else {
			// setLocation runs before userpower is read here, so it only stores the label and does
			// not touch the status view, which does not exist yet.
			setLocation(bundle.getString("devStatus"));
			bat=bundle.getString("devExt");
			userpower=bundle.getBoolean("user_power",false);
			m_szName = bundle.getString("devName");
			m_szDid = bundle.getString("devDid");
			m_szTime = bundle.getString("timeGps");
			m_szDatatime = bundle.getString("timePay");
			m_szLat = bundle.getString("devBmapLat");
			m_szLng = bundle.getString("devBmapLng");
			m_szTitle = bundle.getString("actTitle");
			m_mapZoomLevel = bundle.getFloat("mapZoomLevel");
		}
		Log.w(TAG, "parserBundle() -> Exit");
	}
	/**
	 * 变量初始化
	 ***************************************************************************/
	private void initVal() {
		m_tC = new timeConversion();
		// 宽高自适应，水平居中、底部对齐
		m_lyParamBuilder = new MapViewLayoutParams.Builder()
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
				.height(-2)
				.width(-2)
				.align(4, 16);
		m_baiduGeoCoder = GeoCoder.newInstance();
		m_baiduGeoCoder.setOnGetGeoCodeResultListener(m_OnBaiduGeoCoder);
	}
	/**
	 * 控件初始化
	 ***************************************************************************/
	private void initWidget() {
		httpWrap=HttpWrap.getInstance(35, AppContext.GetServiceAddress(),m_app.getLangVal());
		right_text= (IconTextView) findViewById(R.id.app_items_imageButton_right);
		m_tvTitle = (TextView) findViewById(R.id.app_items_textView_title);
		m_BMapView = (MapView) findViewById(R.id.location_baidu_maps_view);
		m_baiduApi = new BaiduApi(m_BMapView);
		m_baiduApi.setOnMapClickListener(m_OnMapClick);
		m_baiduApi.showZoomControls();
		
		m_btnCenter = (Button) findViewById(R.id.location_baidu_map_center);
		m_btnCenter.setOnClickListener(m_OnClick);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_OnClick);
		
		m_tvTitle.setText(m_szTitle);
		// The refresh button exists only in user-power mode. In the other mode the data comes
		// solely from the extras.
		if(userpower) {
			right_text.setVisibility(View.VISIBLE);
			right_text.setText(getString(R.string.actionbar_refresh));
			right_text.setOnClickListener(m_OnClick);
		}
	}
	/**
	 * 地图坐标覆盖物绘制处理
	 ***************************************************************************/
	private void addMarker2Bmap() {
		Log.w(TAG, "addMarker2Bmap() -> Entry");
		// Removes the previous marker view before inflating a new one, so each refresh replaces
		// the marker instead of stacking another.
		if (null != m_vMarker && null != m_BMapView) m_BMapView.removeView(m_vMarker);
		// The user-power layout shows status, speed and battery. The other layout shows name, time
		// and address.
		m_vMarker = View.inflate(this, userpower ? R.layout.location_marker_view : R.layout.push_marker_view, null);
		if (null != m_vMarker) {
			// 加载定制化覆盖物视图
			if(userpower){
				initViewDealer();
			}else{
				initView();
			}
		}
		Log.w(TAG, "addMarker2Bmap() -> Exit");
	}
	private void initViewDealer(){
		m_vInfoWnd = (LinearLayout) m_vMarker.findViewById(R.id.push_marker_popup_layout);
		m_tvTime = (TextView) m_vMarker.findViewById(R.id.map_location_time_txt_val);
		status = (TextView) m_vMarker.findViewById(R.id.map_location_status_txt_val);
		status.setText(Status);
		m_vMarker.findViewById(R.id.map_overlay_popup_speed_layout).setVisibility(View.VISIBLE);
		batText = (TextView) m_vMarker.findViewById(R.id.map_loacation_bat_txt_value);
		batText.setText(bat+"%");
		// The GPS time is preferred. When it is an empty string, the payment time is formatted
		// instead.
		m_tvTime.setText(m_tC.parseSvrTime2Locale
				(m_szTime.equals("") ? m_szDatatime : m_szTime));
		// Requires the latitude and longitude strings to be numeric. The empty-string defaults
		// make parseDouble throw a NumberFormatException.
		m_latlng = new LatLng(Double.parseDouble(m_szLat), Double.parseDouble(m_szLng));
		m_lyParamBuilder.position(m_latlng);
		m_baiduApi.setZoomLevel(m_mapZoomLevel);
		// The marker is attached at m_latlng through the builder, and the map is then panned so
		// that point is in view.
		m_baiduApi.addView(m_vMarker, m_lyParamBuilder.build());
		m_baiduApi.pan2(m_latlng);
		// The result comes back asynchronously in m_OnBaiduGeoCoder, which in this mode skips
		// showing the address.
		m_baiduGeoCoder
				.reverseGeoCode(new ReverseGeoCodeOption().location(m_latlng));
	}
	private void initView(){
		m_vInfoWnd = (LinearLayout) m_vMarker.findViewById(R.id.push_marker_popup_layout);
		m_tvName = (TextView) m_vMarker.findViewById(R.id.push_marker_popup_name_txt_val);
		m_tvTime = (TextView) m_vMarker.findViewById(R.id.push_marker_popup_time_txt_val);
		m_tvContent = (TextView) m_vMarker.findViewById(R.id.push_marker_popup_content_txt_val);
		m_tvName.setText(m_szName);
		m_tvTime.setText(m_tC.parseSvrTime2Locale(m_szTime.equals("") ? m_szDatatime : m_szTime));
		m_latlng = new LatLng(Double.parseDouble(m_szLat), Double.parseDouble(m_szLng));

		// Kept hidden until the reverse-geocode listener fills in the address and makes it
		// visible.
		m_tvContent.setVisibility(View.GONE);		// 关闭地址显示直接进行反查
		m_lyParamBuilder.position(m_latlng);
		m_baiduApi.setZoomLevel(m_mapZoomLevel);
		m_baiduApi.addView(m_vMarker, m_lyParamBuilder.build());
		m_baiduApi.pan2(m_latlng);
		m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(m_latlng));
		if(userpower){
			m_vInfoWnd.setVisibility(View.GONE);
		}
	}
	private void refreshed(){
		Toast.makeText(this, R.string.str_app_fragment_info_tab_opt_refresh_succeed, Toast.LENGTH_SHORT).show();
	}
	private void procOnClick(View view){
		// Dispatches the click by view id. The left title button exits, the right one requests a
		// refresh, and the center button recenters the map.
		switch (view.getId()){
			case R.id.app_items_imageButton_left:
				toExit(0, null, true);
				break;
			case R.id.app_items_imageButton_right:
				// Sends the device id to httpWrap.monitor, and the response reaches myCallback.
				httpWrap.monitor(m_szDid, myCallback);
				break;
			case R.id.location_baidu_map_center:
				// Before the first marker has been placed there is no position to pan to, so the
				// click does nothing.
				if (null != m_latlng) m_baiduApi.pan2(m_latlng);
				break;
		}
	}
	/**
	 * Maps a location-type code to a label. "B" and "L" map to the based-service string, as does
	 * any unknown code. "A" and "G" map to GPS, and "W" maps to WiFi.
	 */
	private void setLocation(String type){
		if(type.equals("B")||type.equals("L")){
			Status = getString(R.string.str_global_location_based_service);
		}else if(type.equals("A")||type.equals("G")) {
			Status = getString(R.string.str_global_location_GPS_service);
		}else if(type.equals("W")){
			Status = getString(R.string.str_global_location_WIFI_service);
		}else{
			Status = getString(R.string.str_global_location_based_service);
		}
		// The status view belongs only to the user-power marker, so it is updated only in that
		// mode.
		if(userpower) status.setText(Status);
	}
}

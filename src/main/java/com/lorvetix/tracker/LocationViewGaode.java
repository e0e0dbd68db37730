/*
 * Shows one device's position on an AMap map with a marker and a pop-up info window. The window
 * gives the device's name, its time and a reverse-geocoded address. onCreate runs initVal,
 * parserBundle and initWidget in that order, because initWidget reads the coordinates and zoom
 * level that parserBundle fills in. initWidget starts an asynchronous reverse geocode, and its
 * result builds szAddrInfo and then calls addMarker2GaodeMap, which places the marker and opens
 * the window. When the user_power extra is set, a refresh button fetches fresh coordinates through
 * httpWrap.monitor and repeats the geocode-then-marker path.
 */
package com.lorvetix.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welveTo.AppBaseActivity;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lDirection;
import com.jalroLix.GaodeApi;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Monitor;
import com.util.timeConversion;
import com.widget.IconTextView;

import java.text.DecimalFormat;
import java.util.List;

public class LocationViewGaode extends AppBaseActivity {
	private static final String TAG = LocationViewGaode.class.getSimpleName();

	/**
	 * Handles the reply to the refresh request. The toast comes first, then the new coordinates
	 * replace m_latlng and latLonPoint, and a new reverse geocode is queued. The marker moves only
	 * when onRegeocodeSearched runs, and a failed refresh changes nothing.
	 */
	private MyCallback myCallback = new MyCallback() {
		@Override
		public void onSuccess(String msg, Object o) {
			refreshed();
			Monitor monitor = (Monitor) o;

			m_szLat = monitor.getGlat();
			m_szLng = monitor.getGlng();
			// Double.parseDouble throws if the server sends a null or non-numeric coordinate.
			m_latlng = new LatLng(Double.parseDouble(m_szLat), Double.parseDouble(m_szLng));
			latLonPoint = new LatLonPoint(Double.parseDouble(m_szLat), Double.parseDouble(m_szLng));

			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
			main_gaodeGeoCoder.getFromLocationAsyn(query);
		}

		@Override
		public void onFailure(String msg, Object o) {

		}

		@Override
		public void onStart() {

		}
	};

	private boolean userpower = false;

	private TextView m_tvTitle = null;
	private GaodeApi m_gaodeApi = null;
	private com.amap.api.maps.MapView m_GaodeMapView = null;
	private LatLng m_latlng = null;
	private LatLonPoint latLonPoint = null;
	private Marker m_gMapMarker = null;
	private timeConversion m_tC = null;
	private GeocodeSearch main_gaodeGeoCoder = null;
	private LinearLayout m_vInfoWnd = null;
	private IconTextView right_text = null;
	private String szAddrInfo = "";
	private String m_szName = "";
	private String m_szDid = "";
	private String m_szTime = "";
	private String m_szLat = "";
	private String m_szLng = "";
	private String m_szTitle = "";
	private float	m_mapZoomLevel = 16;

	private Button m_btnCenter = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_view_gaode);

		initVal();

		parserBundle();

		initWidget();
	}

	private View.OnClickListener m_OnClick = v -> procOnClick(v);

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The marker is added the first time the window gains focus. A geocode result that arrives
		// later adds it again through addMarker2GaodeMap, which first removes the old one.
		if ((hasFocus) && (null == m_gMapMarker))
			addMarker2GaodeMap();

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The AMap MapView must be forwarded the activity's resume, pause and destroy events, or
		// it keeps rendering and holding resources.
		m_GaodeMapView.onResume();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onReStart");
	}

	@Override
	public void onPause() {
		m_GaodeMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		m_GaodeMapView.onDestroy();
		super.onDestroy();
	}

	private void addMarker2GaodeMap() {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.mipmap.icon_position);
		// The camera is moved before the marker is rebuilt. The old marker is removed so that
		// repeated calls from focus and geocode results leave only one marker on the map.
		m_gaodeApi.pan2(m_latlng);
		if (null != m_gMapMarker)
			m_gMapMarker.remove();
		m_gMapMarker = m_gaodeApi
				.addMarker(new MarkerOptions().position(m_latlng).icon(bitmapDescriptor).draggable(false));
		showGaodePopInfoWnd();
	}

	/**
	 * Toggles m_vInfoWnd between visible and gone on each map tap, and does nothing while that
	 * view is null.
	 */
	private AMap.OnMapClickListener gaodeMapClickListener = new AMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latLng) {
			if (null != m_vInfoWnd) {
				if (m_vInfoWnd.isShown())
					m_vInfoWnd.setVisibility(View.GONE);
				else
					m_vInfoWnd.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up and only when not cancelled. Returning true stops the default
		// finish, so the exit goes through toExit with RESULT_CANCELED.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && !event.isCanceled()) {
			toExit(RESULT_CANCELED, null, true);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	private GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
		@Override
		public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
			E2lDirection e2lDirection = new E2lDirection(LocationViewGaode.this);

			if (rCode == 1000)
			{
				szAddrInfo = regeocodeResult.getRegeocodeAddress().getFormatAddress();
				List<PoiItem> pois = regeocodeResult.getRegeocodeAddress().getPois();
				if ((null != pois) && (pois.size() != 0)) {
					LatLonPoint target = regeocodeResult.getRegeocodeQuery().getPoint();
					int maxCount = 1;
					for (int idx = 0; idx < maxCount && idx < pois.size(); idx++) {
						szAddrInfo += " ";
						szAddrInfo += pois.get(idx).getAdName();
						szAddrInfo += e2lDirection.getDirection(pois.get(idx).getLatLonPoint(), target);
						szAddrInfo += getString(R.string.str_map_distance_about) + " ";
						// The distance is treated as metres. For example, 742.6 becomes "742 "
						// plus the metre string, because the int cast truncates. A distance of
						// 1534.2 becomes "1.53" plus the kilometre string, with no space.
						double dResult = E2MxGeographic.mx_distance(target.getLongitude(), target.getLatitude(),
								pois.get(idx).getLatLonPoint().getLongitude(),
								pois.get(idx).getLatLonPoint().getLatitude());
						if (dResult - (double)1000 < 0)
						{
							szAddrInfo += String.valueOf((int) dResult);
							szAddrInfo += " ";
							szAddrInfo += getString(R.string.str_map_distance_meter);
						}
						else
						{
							DecimalFormat decimalFormat = new DecimalFormat("0.00");
							szAddrInfo += decimalFormat.format(dResult / (double)1000);
							szAddrInfo += getString(R.string.str_map_distance_kilometre);
						}
					}
				}
			} else {
				szAddrInfo = getString(R.string.str_mksearch_get_poi_error);
			}

			addMarker2GaodeMap();
		}

		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

		}
	};

	/**
	 * Without extras every field keeps its default and m_latlng stays null. Bundle.getFloat
	 * returns 0 for a missing mapZoomLevel key, which replaces the default of 16.
	 */
	private void parserBundle() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			userpower = bundle.getBoolean("user_power", false);
			m_szName = bundle.getString("devName");
			m_szDid = bundle.getString("devDid");
			m_szTime = bundle.getString("timeGps");
			m_szLat = bundle.getString("devGmapLat");
			m_szLng = bundle.getString("devGmapLng");
			m_szTitle = bundle.getString("actTitle");
			m_mapZoomLevel = bundle.getFloat("mapZoomLevel");

			m_latlng = new LatLng(Double.parseDouble(m_szLat), Double.parseDouble(m_szLng));
			latLonPoint = new LatLonPoint(Double.parseDouble(m_szLat), Double.parseDouble(m_szLng));
		}
	}

	private HttpWrap httpWrap;
	private void initVal() {
		m_tC = new timeConversion();
		httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
	}

	private void initWidget() {
		// The listener is registered before the first query is sent, so that result is not lost.
		main_gaodeGeoCoder = new GeocodeSearch(this);
		main_gaodeGeoCoder.setOnGeocodeSearchListener(onGeocodeSearchListener);

		right_text = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		m_tvTitle = (TextView) findViewById(R.id.app_items_textView_title);
		m_GaodeMapView = (com.amap.api.maps.MapView) findViewById(R.id.location_gaode_maps_view);
		m_gaodeApi = new GaodeApi(m_GaodeMapView);
		m_gaodeApi.setOnMapClickListener(gaodeMapClickListener);
		m_gaodeApi.setZoomControlsEnabled(false);
		m_gaodeApi.setZoomLevel(m_mapZoomLevel);

		m_btnCenter = (Button) findViewById(R.id.location_gaode_map_center);
		m_btnCenter.setOnClickListener(m_OnClick);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_OnClick);

		m_tvTitle.setText(m_szTitle);

		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		main_gaodeGeoCoder.getFromLocationAsyn(query);

		// The refresh button is shown and wired only for user_power. Otherwise procOnClick never
		// sees its id.
		if (userpower) {
			right_text.setVisibility(View.VISIBLE);
			right_text.setText(getString(R.string.actionbar_refresh));
			right_text.setOnClickListener(m_OnClick);
		}
	}

	private void refreshed() {
		Toast.makeText(this, R.string.str_app_fragment_info_tab_opt_refresh_succeed, Toast.LENGTH_SHORT).show();
	}

	private void procOnClick(View v) {
		switch (v.getId()) {
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, null, true);
				break;
			case R.id.app_items_imageButton_right:
				httpWrap.monitor(m_szDid, myCallback);
				break;
			case R.id.location_gaode_map_center:
				if (null != m_latlng) {
					m_gaodeApi.pan2(m_latlng);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the whole pop-up view, since getInfoContents returns null. If no address is known
	 * yet, it sends another reverse geocode and hides the address line. The geocode listener then
	 * rebuilds the marker and window with the text filled in.
	 */
	private class GaodeInfoWindowAdapter implements AMap.InfoWindowAdapter {
		@Override
		public View getInfoWindow(Marker marker) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View infoWindow = layoutInflater.inflate(R.layout.push_marker_info_window, null);
			if (null != infoWindow) {
				TextView tvName = (TextView) infoWindow.findViewById(R.id.push_marker_popup_name_txt_val);
				TextView tvTime = (TextView) infoWindow.findViewById(R.id.push_marker_popup_time_txt_val);
				TextView tvContent = (TextView) infoWindow.findViewById(R.id.push_marker_popup_content_txt_val);

				tvName.setText(m_szName);
				tvTime.setText(m_tC.parseSvrTime2Locale((m_szTime == null) ? "" : m_szTime));
				if (szAddrInfo.equals("")) {
					RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
					main_gaodeGeoCoder.getFromLocationAsyn(query);
					tvContent.setVisibility(View.GONE);
				} else {
					tvContent.setText(szAddrInfo);
					tvContent.setVisibility(View.VISIBLE);
				}
			}

			// With user_power the view is still returned but hidden, so no pop-up is seen.
			if (userpower)
				infoWindow.setVisibility(View.GONE);

			return infoWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	/**
	 * Toggles the pop-up: a shown window is hidden, otherwise the adapter is set again and the
	 * window is opened.
	 */
	private void showGaodePopInfoWnd() {
		if (null == m_gMapMarker)
			return;

		if (m_gMapMarker.isInfoWindowShown()) {
			m_gMapMarker.hideInfoWindow();
		} else {
			m_gaodeApi.setInfoWindowAdapter(new GaodeInfoWindowAdapter());
			m_gMapMarker.showInfoWindow();
		}
	}
}

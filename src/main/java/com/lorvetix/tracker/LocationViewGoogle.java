/*
 * Shows one device's position on a Google map, taking its name, id, time, coordinates, title and
 * zoom level from the launching intent. onCreate reads those extras and requests the map
 * asynchronously; the marker is placed once the map has arrived and the window has focus,
 * whichever happens last. When user_power is false, map taps toggle an info window whose address
 * is reverse-geocoded on first display. When it is true, the info window stays hidden and a
 * refresh button fetches new coordinates and adds the marker again.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalroLix.googleMapInvoke;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Monitor;
import com.util.Tools;
import com.util.timeConversion;
import com.widget.IconTextView;

public class LocationViewGoogle extends AppBaseFragmentActivity implements OnMapReadyCallback {
	private static final String TAG = LocationViewGoogle.class.getSimpleName();

	/**
	 * Used only by the refresh button. On success it replaces the stored coordinates with the
	 * Monitor's values, parsing them with Double.parseDouble so a non-numeric value throws, then
	 * pans and adds a marker; start and failure do nothing.
	 */
	private MyCallback myCallback = new MyCallback() {
		@Override
		public void onSuccess(String msg, Object o) {
			refreshed();
			Monitor monitor = (Monitor) o;
			m_szLat = monitor.getGlat();
			m_szLng = monitor.getGlng();
			m_latlng = new LatLng(Double.parseDouble(m_szLat), Double.parseDouble(m_szLng));

			addMarker2GoogleMap();
		}

		@Override
		public void onFailure(String msg, Object o) {

		}

		@Override
		public void onStart() {

		}
	};

	/**
	 * Read from the user_power extra. When true, it shows the refresh button, makes map taps do
	 * nothing and keeps info windows hidden.
	 */
	private boolean userpower = false;

	private SupportMapFragment m_gSmfm = null;
	private GoogleMap m_gMapView = null;
	private UiSettings m_gMus = null;
	private googleMapInvoke m_gMapInvoke = null;
	private Marker m_gMapMarker = null;
	private LatLng m_latlng = null;
	/**
	 * Holds the latest reverse-geocode reply text. It is preset to "OPT_HTTP_ON_FAILURE" when a
	 * request starts and is parsed by procOnHttpFinish.
	 */
	private String m_szResponse = "";
	private timeConversion m_tC = null;
	/**
	 * An empty address means none has been resolved yet, so each info window build starts a new
	 * lookup.
	 */
	private String m_szAdr = "";
	private TextView m_tvTitle = null;
	private IconTextView right_text = null;
	private String m_szName = "";
	private String m_szTime = "";
	private String m_szLat = "";
	private String m_szLng = "";
	private String m_szTitle = "";
	private String m_szDid = "";
	/**
	 * Stays 18 only when the intent has no extras; with extras but no mapZoomLevel key,
	 * Bundle.getFloat yields 0.0f.
	 */
	private float	m_mapZoomLevel = 18.0f;

	private Button m_btnCenter = null;
	private ImageButton m_btLeft = null;


	/**
	 * The order matters: initVal creates httpWrap and m_tC, and parserBundle must fill userpower
	 * and m_szTitle before initWidget reads them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_view_google);

		initVal();

		parserBundle();

		initWidget();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The marker is added once the window has focus, the map has arrived and none exists yet;
		// a map that arrives later adds it in onMapReady.
		if ((hasFocus) && (null == m_gMapMarker) && (null != m_gMapInvoke))
			addMarker2GoogleMap();

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume() {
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
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy->Entry");
		super.onDestroy();
		Log.i(TAG, "onDestroy->Exit");
	}

	/**
	 * A back key release that was not cancelled is consumed and routed to toExit with
	 * RESULT_CANCELED, the same as the left title button.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((KeyEvent.KEYCODE_BACK == keyCode) && !event.isCanceled()) {
			toExit(RESULT_CANCELED, null, true);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Without extras, every field keeps its default and m_latlng stays null. With extras, a
	 * missing coordinate makes Double.parseDouble throw a NullPointerException.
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
		}
	}

	private HttpWrap httpWrap = null;
	/**
	 * httpWrap serves both the refresh click and the reverse-geocode request in the info window.
	 */
	private void initVal() {
		m_tC = new timeConversion();
		httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
	}

	/**
	 * getMapAsync reports back through onMapReady. The refresh button is wired only when userpower
	 * is true.
	 */
	private void initWidget() {
		m_gSmfm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_google_maps_view);
		m_gSmfm.getMapAsync(this);

		m_tvTitle = (TextView) findViewById(R.id.app_items_textView_title);
		right_text = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		m_btnCenter = (Button) findViewById(R.id.location_google_map_center);
		m_btnCenter.setOnClickListener(m_OnClick);

		m_tvTitle.setText(m_szTitle);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_OnClick);

		if (userpower) {
			if (true == userpower) {
				right_text.setVisibility(View.VISIBLE);
				right_text.setText(getString(R.string.actionbar_refresh));
				right_text.setOnClickListener(m_OnClick);
			}
		}
	}

	/**
	 * All three clickable views share this listener, and procOnClick dispatches on the view id.
	 */
	private View.OnClickListener m_OnClick = v -> procOnClick(v);

	private GoogleMap.OnMapClickListener m_OnMapClick = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latLng) {
			if (false == userpower) {
				showGooglePopInfoWnd();
			}
		}
	};

	private void refreshed() {
		Toast.makeText(this, R.string.str_app_fragment_info_tab_opt_refresh_succeed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The center button pans without animation, and only once both the position and the map exist.
	 */
	private void procOnClick(View v) {
		switch (v.getId()) {
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, null, true);
				break;
			case R.id.app_items_imageButton_right:
				httpWrap.monitor(m_szDid, myCallback);
				break;
			case R.id.location_google_map_center:
				if (m_latlng != null && null != m_gMapInvoke) m_gMapInvoke.noAnimatePanTo(m_latlng);
				break;
		}
	}

	/**
	 * Follows the same pattern as the geocode callback. It presets the failure text, stores the
	 * body on success, and onFinish, which runs after success or failure, passes the result to
	 * procOnHttpFinish.
	 */
	private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onSuccess(String content) {
			m_szResponse = content;
		}

		@Override
		public void onFinish() {
			procOnHttpFinish();
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}
	};

	/**
	 * getInfoWindow always returns a full custom view, so the map never consults getInfoContents.
	 * On the first build the address is empty: a lookup starts and the address row is hidden. When
	 * the reply arrives, procOnHttpFinish reopens the window, which then shows the address.
	 */
	private class GoogleMapInfoWnd implements GoogleMap.InfoWindowAdapter {
		@Override
		public View getInfoWindow(Marker marker) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View infoWindow = layoutInflater.inflate(R.layout.push_marker_info_window, null);
			if (null != infoWindow) {
				TextView tvName = (TextView) infoWindow.findViewById(R.id.push_marker_popup_name_txt_val);
				TextView tvTime = (TextView) infoWindow.findViewById(R.id.push_marker_popup_time_txt_val);
				TextView tvContent = (TextView) infoWindow.findViewById(R.id.push_marker_popup_content_txt_val);

				tvName.setText(m_szName);
				// A null time is turned into an empty string before conversion.
				tvTime.setText(m_tC.parseSvrTime2Locale((m_szTime == null) ? "" : m_szTime));
				if (m_szAdr.equals("")) {
					httpWrap.ahcToGoogleReverseGeocode(m_szLat, m_szLng, "json", new MyCallback() {
						@Override
						public void onSuccess(String msg, Object o) {
							// The reply is parsed into the address by procOnHttpFinish. onStart
							// first presets "OPT_HTTP_ON_FAILURE", so a request that never succeeds
							// leaves that text in place.
							m_szResponse = o.toString();
							Log.i(TAG, "onSuccess: " + o);
							procOnHttpFinish();
						}

						@Override
						public void onFailure(String msg, Object o) {

						}

						@Override
						public void onStart() {
							m_szResponse = "OPT_HTTP_ON_FAILURE";
						}
					});
					tvContent.setVisibility(View.GONE);
				} else {
					tvContent.setText(m_szAdr);
					tvContent.setVisibility(View.VISIBLE);
				}
			}

			// When userpower is true, the view is still returned but made invisible.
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
	 * Toggles the info window and does nothing without a marker. The adapter is installed again
	 * before each show, so the window is rebuilt from the current fields.
	 */
	private void showGooglePopInfoWnd() {
		Log.i(TAG, "showGooglePopInfoWnd() -> Entry");
		if (null != m_gMapMarker) {
			if (m_gMapMarker.isInfoWindowShown()) {
				m_gMapMarker.hideInfoWindow();
			} else {
				m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd());
				m_gMapMarker.showInfoWindow();
			}
		}
		Log.i(TAG, "showGooglePopInfoWnd() -> Exit");
	}

	/**
	 * Needs m_gMapInvoke and m_latlng to be set. It centers the map first, then adds a
	 * non-draggable marker. When userpower is false, the info window opens right away, which
	 * starts the address lookup.
	 */
	private void addMarker2GoogleMap() {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.mipmap.icon_position);
		m_gMapInvoke.noAnimatePanTo(m_latlng);
		m_gMapMarker = m_gMapInvoke
				.addMarker(new MarkerOptions().position(m_latlng).icon(bitmapDescriptor).draggable(false));
		if (!userpower) showGooglePopInfoWnd();
	}

	/**
	 * Writes the raw reply to LocationViewGoogle.json under the log path before extracting the
	 * address from it.
	 */
	private void procOnHttpFinish() {
		String mapJson = Tools.getLogPath(LocationViewGoogle.this) + "LocationViewGoogle.json";
		Tools.saveFile(mapJson, m_szResponse);
		m_szAdr = Tools.googleReverseGeocodeJson(LocationViewGoogle.this, m_szResponse);
		if (false == userpower) {
			// showGooglePopInfoWnd toggles, so the open window is closed first to be built again.
			m_gMapMarker.hideInfoWindow();
			showGooglePopInfoWnd();
		}
	}

	/**
	 * Sets a normal map type, turns off the zoom buttons, applies the zoom level from the intent
	 * and installs the tap listener.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (null == googleMap)
			return;

		m_gMapView = googleMap;

		m_gMapInvoke = new googleMapInvoke(m_gMapView);
		m_gMus = m_gMapView.getUiSettings();
		m_gMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		m_gMus.setZoomControlsEnabled(false);
		m_gMapInvoke.setZoomLevel(m_mapZoomLevel);

		m_gMapInvoke.setListener(m_OnMapClick);
		// If the map arrives before focus, this check fails and onWindowFocusChanged adds the
		// marker later. If focus came first, the marker is added here. The null-marker checks keep
		// the marker from being added twice.
		if (hasWindowFocus() && (null == m_gMapMarker))
			addMarker2GoogleMap();
	}

}

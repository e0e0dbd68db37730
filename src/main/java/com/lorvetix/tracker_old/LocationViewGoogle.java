/*
 * Shows one device's position on a Google map as a marker whose custom info window shows name,
 * time and an address fetched over HTTP. onCreate creates the time converter and request object,
 * parses the extras into m_latlng, and sets up the map and buttons. The first window focus adds
 * the marker, pans to it and opens the info window; the adapter's getInfoWindow sends a
 * reverse-geocode request while the address is still empty. When the request finishes, the
 * response handler parses the address into m_szAdr and re-shows the window if it is open, which
 * rebuilds it with the address. Map taps toggle the info window.
 */
package com.lorvetix.tracker_old;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveTo.AppBaseFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evraRex.SvrRequestParams;
import com.jalroLix.googleMapInvoke;
import com.util.Tools;
import com.util.timeConversion;

public class LocationViewGoogle extends AppBaseFragmentActivity
{
	private static final String TAG = LocationViewGoogle.class.getSimpleName();
	
    private View.OnClickListener 	m_OnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			procOnClick(v);
			}
		};

	/**
	 * Supplies the entire window through getInfoWindow (getInfoContents returns null) and inflates
	 * a fresh view each time the window is shown, reading the activity's current fields.
	 */
	private class GoogleMapInfoWnd implements GoogleMap.InfoWindowAdapter
	{
		public GoogleMapInfoWnd(){}
		public View getInfoContents(Marker arg0){return null;}

		public View getInfoWindow(Marker arg0)
		{
	           LayoutInflater 		inflater = (LayoutInflater)LocationViewGoogle.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           
	           View 				vInfoWnd = inflater.inflate(R.layout.push_marker_info_window,null);
	           if(null != vInfoWnd)
	           {
	        	   TextView tvName = (TextView)vInfoWnd.findViewById(R.id.push_marker_popup_name_txt_val);
	        	   TextView tvTime = (TextView)vInfoWnd.findViewById(R.id.push_marker_popup_time_txt_val);
	        	   TextView tvContent = (TextView)vInfoWnd.findViewById(R.id.push_marker_popup_content_txt_val);
	        	   
	        	   tvName.setText(m_szName);
	        	   tvTime.setText(m_tC.parseSvrTime2Locale(m_szTime));
	        	   // An empty address means none has been resolved yet: older requests are
	        	   // cancelled, a new one is sent, and the content line stays hidden until
	        	   // procOnHttpFinish re-shows the window.
	        	   if(m_szAdr.equals(""))
	        	   {
	        		   	// address not known yet: request it, the window is refreshed when the reply arrives
		   				m_httpRequest.cancelRequests();
		       			m_httpRequest.setTimeOut(35);
		       			m_httpRequest.ahcToGoogleReverseGeocode(m_szLat, m_szLng, "json", m_rspHdlr);
	        			tvContent.setVisibility(View.GONE);
	        	   }
	        	   else
	        	   {
	        		   tvContent.setText(m_szAdr);
	        		   tvContent.setVisibility(View.VISIBLE);
	        	   }
	           }
	           return vInfoWnd;
		}
	}

    /**
     * onStart presets m_szResponse to a marker string, so after a failure it still holds that
     * text; onSuccess replaces it with the body, and onFinish runs in both cases, handing
     * whichever text is present to procOnHttpFinish.
     */
    private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler() {
		public void onStart() {
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}
		public void onFailure(Throwable error, String content) {}
		public void onSuccess(String content) {m_szResponse = content;}
		public void onFinish() {procOnHttpFinish();}
	};

    private GoogleMap.OnMapClickListener m_OnMapClick = new GoogleMap.OnMapClickListener()
    {
    	// Any tap on the map, not only on the marker, toggles the info window.
    	public void onMapClick(LatLng arg0){showGooglePopInfoWnd();}
    };
	
    private SupportMapFragment 				m_gSmfm = null;
    private GoogleMap 						m_gMapView = null;
    private UiSettings 						m_gMus = null;
    private googleMapInvoke					m_gMapInvoke = null;
    private Marker							m_gMapMarker = null;
    private LatLng							m_latlng = null;

	private SvrRequestParams				m_httpRequest = null;
	private String							m_szResponse = "";
    private timeConversion					m_tC = null;
    /**
     * Empty until a reverse-geocode reply parses to an address; while empty, each info-window
     * build sends a new request.
     */
    private String							m_szAdr = "";
	private TextView						m_tvTitle = null;

    private String 							m_szName = "";
    private String							m_szTime = "";
    private String							m_szLat = "";
    private String							m_szLng = "";
    private String							m_szTitle = "";
    /**
     * parserBundle overwrites this default whenever extras exist, and Bundle.getFloat returns 0.0f
     * for a missing key.
     */
    private float   						m_mapZoomLevel = 18.0f;
    private Button							m_btnCenter = null;
    private ImageButton						m_btLeft = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_view_google);

        initVal();
        parserBundle();
        initWidget();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// m_gMapMarker stays null until addMarker2GoogleMap runs, so the marker is added on the
		// first focus gain only.
		if(hasFocus && (null == m_gMapMarker)) addMarker2GoogleMap();
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG,"onResume");
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		Log.i(TAG,"onReStart");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.i(TAG,"onPause");
	}

	@Override
	public void onDestroy()
	{
		Log.i(TAG,"onDestroy->Entry");
		// Cancels requests still outstanding from the info-window adapter before the activity is
		// torn down.
		m_httpRequest.cancelRequests();
		super.onDestroy();
		Log.i(TAG,"onDestroy->Exit");
	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
		if((KeyEvent.KEYCODE_BACK == keyCode) && (!event.isCanceled()))
		{
			toExit(Activity.RESULT_CANCELED, null,true);
		}
		else
		{
			return super.onKeyUp(keyCode,event);
		}
		
		return true;
	}

    private void parserBundle()
    {
    	Bundle bundle = this.getIntent().getExtras();
    	if(null != bundle)
    	{
    		m_szName = bundle.getString("devName");
			m_szTime = bundle.getString("timeGps");
    		m_szLat = bundle.getString("devGmapLat");
			m_szLng = bundle.getString("devGmapLng");
			m_szTitle = bundle.getString("actTitle");
			m_mapZoomLevel = bundle.getFloat("mapZoomLevel");
			
			// Unlike the Baidu screen, the position is parsed here; both strings must be numeric,
			// and without extras m_latlng stays null.
			m_latlng =  new LatLng(Double.parseDouble(m_szLat),Double.parseDouble(m_szLng));
    	}
    }

    private void initVal()
    {
		m_tC = new timeConversion();
		m_httpRequest = new SvrRequestParams(this);
    }

    private void initWidget()
    {
       	m_gSmfm = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.location_google_maps_view);
    	m_gMapView = m_gSmfm.getMap();
		m_gMapInvoke = new googleMapInvoke(m_gMapView);
    	m_gMus = m_gMapView.getUiSettings();
    	
    	m_gMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    	// The map's built-in zoom buttons are hidden; the zoom level comes from m_mapZoomLevel.
    	m_gMus.setZoomControlsEnabled(false);
    	m_gMapInvoke.setZoomLevel(m_mapZoomLevel);
    	m_gMapInvoke.setListener(m_OnMapClick);
    	
		
		m_tvTitle = (TextView)findViewById(R.id.app_items_textView_title);
		
		m_btnCenter = (Button)findViewById(R.id.location_google_map_center);
		m_btnCenter.setOnClickListener(m_OnClick);
		m_tvTitle.setText(m_szTitle);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_OnClick);
    }
    
    private void procOnClick(View v)
    {
    	switch(v.getId())
    	{
    	case R.id.app_items_imageButton_left:
    		toExit(Activity.RESULT_CANCELED, null,true);
			break;
    	case R.id.location_google_map_center:
    		if(null != m_latlng)
    		{
    			m_gMapInvoke.panTo(m_latlng);
    		}
    		break;
    	}
    }
    
    private void showGooglePopInfoWnd()
    {
    	Log.i(TAG,"showGooglePopInfoWnd() -> Entry");
    	if(null != m_gMapMarker)
    	{
    		// A new adapter is installed before each show, so the window is always built by
    		// GoogleMapInfoWnd.
    		if(m_gMapMarker.isInfoWindowShown())
				m_gMapMarker.hideInfoWindow();
    		else
    		{
    			m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd());
    			m_gMapMarker.showInfoWindow();
    		}
    	}
    	Log.i(TAG,"showGooglePopInfoWnd() -> Exit");
    }
    
    private void addMarker2GoogleMap()
    {
		BitmapDescriptor		icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_position);
		// The marker uses the position icon and cannot be dragged.
		MarkerOptions			googleMaker = new MarkerOptions().position(m_latlng).icon(icon).draggable(false);
		
    	m_gMapInvoke.panTo(m_latlng);
    	m_gMapMarker = m_gMapInvoke.addMarker(googleMaker);
		// Opening the window at once triggers getInfoWindow and so the first address request.
		showGooglePopInfoWnd();
    }
    
	private void procOnHttpFinish()
	{
		// The raw response, or the failure marker string, is written to a log file on every
		// finished request.
		Tools.saveFile(Tools.getLogPath()+"LocationViewGoogle.json", m_szResponse);
		m_szAdr = Tools.googleReverseGeocodeJson(this,m_szResponse);
		// Re-showing an open window makes the map call getInfoWindow again, which now finds
		// m_szAdr set and shows it; an empty parse result leaves the window as it is.
		if(m_gMapMarker.isInfoWindowShown() && !m_szAdr.equals(""))
			m_gMapMarker.showInfoWindow();
	}
}

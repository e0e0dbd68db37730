/*
 * Shows one device's position on a Baidu map as an inflated marker view with a popup, then fills
 * the popup with a reverse-geocoded address and up to two nearby points of interest, each with
 * direction and distance. onCreate builds the geocoder and layout builder, reads the intent extras
 * and wires the widgets. The marker is added only when the window gains focus while no marker view
 * exists; that step also pans the map and starts the reverse-geocode request, whose listener
 * writes into the popup's content text. Map taps toggle the popup, the center button re-pans, and
 * back exits cancelled, while the MapView and geocoder follow the activity lifecycle.
 */
package com.lorvetix.tracker_old;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.lorvetix.tracker.R;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lDirection;
import com.util.timeConversion;

import java.text.DecimalFormat;
import java.util.List;

public class LocationViewBaidu extends AppBaseActivity
{
	private static final String TAG = LocationViewBaidu.class.getSimpleName();
	
    private View.OnClickListener 	m_OnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			procOnClick(v);
		}
	};
	
	/**
	 * Taps anywhere on the map toggle the popup; before the marker view is inflated m_vInfoWnd is
	 * null, so early taps do nothing.
	 */
	private final BaiduMap.OnMapClickListener m_OnMapClick = new BaiduMap.OnMapClickListener()
    {
        public void onMapClick(LatLng point)
        {
        	if(null != m_vInfoWnd)
        	{
        		if(m_vInfoWnd.isShown()) m_vInfoWnd.setVisibility(View.GONE);
        		else m_vInfoWnd.setVisibility(View.VISIBLE);
        	}
        }

        public boolean onMapPoiClick(MapPoi poi)
        {
            // Returns false, so the POI tap is reported as not handled here.
            return false;
        }
    };
    
	/**
	 * Only the reverse-geocode callback does work; forward geocode results are ignored.
	 */
	private OnGetGeoCoderResultListener m_OnBaiduGeoCoder = new OnGetGeoCoderResultListener()
	{
       	public void onGetGeoCodeResult(GeoCodeResult result){}
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
    	{    
			E2lDirection	e2Dirc = new E2lDirection(LocationViewBaidu.this);
			String			szAddrInfo;
			
    		// On any error the popup shows a fixed error string instead of an address.
    		if(result.error != SearchResult.ERRORNO.NO_ERROR)
			{
    			szAddrInfo = getString(R.string.str_mksearch_get_poi_error);
    		}
			else
			{
				szAddrInfo = result.getAddress();
	    		List<PoiInfo>lstPoiInfo = result.getPoiList();
				// A null or empty POI list leaves the text as the bare address.
				if((null != lstPoiInfo)&&(0 != lstPoiInfo.size()))
				{
					LatLng		tgtLatlng = null;
					LatLng		myLocation = result.getLocation();
					// The initial 16.0 is never read: each loop pass overwrites it before use.
					double		myDistance = 16.0;
					String		szTemp;
					
					// append up to two nearby POIs with direction and distance
					for(int cnt = 0;(cnt < 2)&&(cnt < lstPoiInfo.size());cnt ++)
					{
						tgtLatlng = lstPoiInfo.get(cnt).location;
						szAddrInfo += " ";
						szAddrInfo += lstPoiInfo.get(cnt).name;
						// The direction text is appended straight after the POI name, with no
						// separator added here.
						szAddrInfo += e2Dirc.getDirection2(myLocation,tgtLatlng);
						szAddrInfo += getString(R.string.str_map_distance_about)+ " ";
						// mx_distance takes longitude before latitude for both points; the
						// branches below treat its result as metres.
						myDistance = E2MxGeographic.mx_distance(myLocation.longitude,myLocation.latitude,tgtLatlng.longitude,tgtLatlng.latitude);
						
						// Under 1000 the distance is shown as truncated whole metres, e.g. 999.7
						// gives "999" plus the metre unit; otherwise as kilometres with two
						// decimals, e.g. 2500.0 gives "2.50" with the kilometre unit and no space
						// before it.
						if((myDistance - 1000.0) < 0)
						{
							szAddrInfo += (int)myDistance;
							szAddrInfo += " " + getString(R.string.str_map_distance_meter);
						}
						else
						{
							szTemp = new DecimalFormat("0.00").format(myDistance / 1000.0);
							szAddrInfo += szTemp;
							szAddrInfo += getString(R.string.str_map_distance_kilometre);
						}
					}
				}
    		}
    		
			// m_tvContent is set in addMarker2Bmap before the reverse-geocode request is sent, so
			// it exists when this callback runs.
			m_tvContent.setText(szAddrInfo);
			m_tvContent.setVisibility(View.VISIBLE);
    	}
    };
    
    private TextView					m_tvTitle = null;

    private BaiduApi					m_baiduApi = null;
    private MapView						m_BMapView = null;
    /**
     * Configured in initVal and given its position in addMarker2Bmap just before build.
     */
    private MapViewLayoutParams.Builder m_lyParamBuilder = null;
    private LatLng						m_latlng = null;
    private GeoCoder					m_baiduGeoCoder = null;
    private timeConversion				m_tC = null;
    /**
     * Non-null once addMarker2Bmap has inflated the marker; onWindowFocusChanged uses it to add
     * the marker only once.
     */
    private View						m_vMarker = null;
    /**
     * The popup inside the marker view; map clicks toggle its visibility.
     */
    private LinearLayout				m_vInfoWnd = null;
    
    private TextView					m_tvName = null;
    private TextView					m_tvTime = null;
    private TextView					m_tvContent = null;
    
    private String						m_szName = "";
    private String						m_szTime = "";
    /**
     * Latitude and longitude arrive as strings and are parsed with Double.parseDouble in
     * addMarker2Bmap, so they must hold numeric text by then.
     */
    private String						m_szLat = "";
    private String						m_szLng = "";
    private String						m_szTitle = "";
    private float						m_mapZoomLevel = 16.0f;
    private Button						m_btnCenter = null;
 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_view_baidu);

		// initVal runs first so the geocoder exists, and parserBundle runs before initWidget
		// because initWidget writes m_szTitle into the title view.
		initVal();
		parserBundle();
		initWidget();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// The marker is placed only after focus, with the map laid out; a marker that already
		// exists is not added again.
		if(hasFocus && (null == m_vMarker))
		{
			addMarker2Bmap();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume() 
	{
		// Forwards resume and pause to the MapView, which needs these calls to manage its
		// rendering.
		if(null != m_BMapView) m_BMapView.onResume();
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
		if(null != m_BMapView) m_BMapView.onPause();
		super.onPause();
		Log.i(TAG,"onPause");
	}
	
	@Override
	public void onDestroy() 
	{
		Log.i(TAG,"onDestroy->Entry");
		if(null != m_BMapView)
		{
			m_BMapView.onDestroy();
			m_BMapView = null;
		}

		// The geocoder is released here, after the MapView, and the field cleared.
		if(null != m_baiduGeoCoder)
		{
			m_baiduGeoCoder.destroy();
			m_baiduGeoCoder = null;
		}
		super.onDestroy();
		Log.i(TAG,"onDestroy->Exit");
	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
		// A released, non-cancelled back key exits with RESULT_CANCELED and consumes the event;
		// every other key goes to the superclass.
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
		Log.w(TAG,"parserBundle() -> Entry");
		Bundle bundle = this.getIntent().getExtras();
		// Without extras every string stays empty; with extras a missing key makes getString
		// return null.
		if(null == bundle)
		{
			Log.w(TAG,"(null == bundle)");
		}
		else
		{
			m_szName = bundle.getString("devName");
			m_szTime = bundle.getString("timeGps");
			
			m_szLat = bundle.getString("devBmapLat");
			m_szLng = bundle.getString("devBmapLng");
			m_szTitle = bundle.getString("actTitle");
			// A missing key keeps the default of 16.
			m_mapZoomLevel = bundle.getFloat("mapZoomLevel", m_mapZoomLevel);
		}
		Log.w(TAG,"parserBundle() -> Exit");
	}

	private void initVal()
	{
		m_tC = new timeConversion();
		// The marker is positioned by a geographic point (mapMode), and -2 for height and width is
		// the Android wrap-content value.
		m_lyParamBuilder = new MapViewLayoutParams.Builder()
							.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
							.height(-2)
							.width(-2)
							.align(4,16);
		
		// The listener is registered once here, before any reverse-geocode request can be sent.
		m_baiduGeoCoder = GeoCoder.newInstance();
		m_baiduGeoCoder.setOnGetGeoCodeResultListener(m_OnBaiduGeoCoder);
	}
	
	private void initWidget()
	{
		m_tvTitle = (TextView)findViewById(R.id.app_items_textView_title);
		
		m_BMapView = (MapView)findViewById(R.id.location_baidu_maps_view);
		m_baiduApi = new BaiduApi(m_BMapView);
		m_baiduApi.setOnMapClickListener(m_OnMapClick);
		m_baiduApi.showZoomControls();
        
		m_btnCenter = (Button)findViewById(R.id.location_baidu_map_center);
        m_btnCenter.setOnClickListener(m_OnClick);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_OnClick);
        
        m_tvTitle.setText(m_szTitle);
	}
	
	private void addMarker2Bmap()
	{
		Log.w(TAG,"addMarker2Bmap() -> Entry");
		// m_vMarker is assigned before its null check, so a successful inflate stops later focus
		// events from adding another marker.
		m_vMarker = View.inflate(this,R.layout.push_marker_view,null);
		if(null == m_vMarker)
		{
			Log.w(TAG,"(null == m_vMarker)");
		}
		else
		{
			m_vInfoWnd = (LinearLayout)m_vMarker.findViewById(R.id.push_marker_popup_layout);
			
			m_tvName = (TextView)m_vMarker.findViewById(R.id.push_marker_popup_name_txt_val);
			m_tvTime = (TextView)m_vMarker.findViewById(R.id.push_marker_popup_time_txt_val);
			m_tvContent = (TextView)m_vMarker.findViewById(R.id.push_marker_popup_content_txt_val);
			
			m_tvName.setText(m_szName);
			m_tvTime.setText(m_tC.parseSvrTime2Locale(m_szTime));
			
			// Throws if either coordinate string is null or not a number.
			m_latlng =  new LatLng(Double.parseDouble(m_szLat),Double.parseDouble(m_szLng));
			// The content line stays hidden until the reverse-geocode result fills it.
			m_tvContent.setVisibility(View.GONE);
			
			// The builder needs the position before build; then zoom, add the view and pan, and
			// finally request the address for the same point.
			m_lyParamBuilder.position(m_latlng);
			m_baiduApi.setZoomLevel(m_mapZoomLevel);
			m_baiduApi.addView(m_vMarker,m_lyParamBuilder.build());
			m_baiduApi.pan2(m_latlng);
			m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(m_latlng));
		}
		Log.w(TAG,"addMarker2Bmap() -> Exit");
	}
	
	private void procOnClick(View v)
	{
		switch(v.getId())
		{
		case R.id.app_items_imageButton_left:
			toExit(Activity.RESULT_CANCELED, null,true);
			break;
		case R.id.location_baidu_map_center:
			// m_latlng is null until the marker has been added, so the center button does nothing
			// before that.
			if(null != m_latlng) m_baiduApi.pan2(m_latlng);
			break;
		}
	}
}

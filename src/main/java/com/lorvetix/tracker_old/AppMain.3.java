package com.lorvetix.tracker_old;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.BaiduSdkReceiver;
import com.taltarex.contxt;
import com.tencent.tauth.Tencent;
import com.util.AppUpdateTool;
import com.util.AppVerInfo_old;
import com.util.QqConnectJson;
import com.util.appcfg;
import com.util.loginUtil;
import com.util.timeConversion;
import com.util.tracker;
import com.util.trackerMonitor_old;
import com.util.trackerUsrGroup;
import com.widget.IconTextView;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AppMain extends AppBaseFragmentActivity{
	public enum Scene{
		none, launch, login_input, login_verify, qurey_all_dev, monitor, playback, first_bind, Scene, setting_bind
	}	
	
	private DrawerLayout drawer;
	private ImageView showSplit;
	
    /*****************************************
     * m_btn_listener 
     * 主窗口布局按钮回调
     *****************************************/
	private View.OnClickListener m_OnClickListener= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			procOnClickListener(v);
		}
	};	
	
	private final BaiduMap.OnMapClickListener m_OnMapClick = new BaiduMap.OnMapClickListener(){
		@Override
		public void onMapClick(LatLng arg0) {
			showBmapInfo();
		}
		@Override
		public boolean onMapPoiClick(MapPoi arg0) {
			// POI taps are not handled here and return false.
			return false;
		}		
	};

	/************************************************
	 * OfflineMap
	 * 监听器，主要用于解析百度离线地图的信息
	 * 
	 ************************************************/	
	private final MKOfflineMapListener m_mKOfflineMapListener = new MKOfflineMapListener() {
		@Override
		public void onGetOfflineMapState(int type, int state) 
		{
			Log.w("AppMain", "onGetOfflineMapState(" + type + ", " + state + ")");
		}
	};
	
	private Fragment splitList;
	private AppDevListFragment deviceList;
	private Scene m_scene;
	private boolean m_bActivityFirstLaunch;
	private boolean m_bActivityFirstLogin;
	private loginUtil m_loginUtil;
	private appcfg m_cfg;
	private timeConversion m_tCov;
	private ImageView m_tutorial;
	private IconTextView m_btn_title_left;
	private IconTextView m_btn_title_right;
	private TextView m_tv_title;
	private BaiduMap m_baiduMap;
	private BaiduApi m_baiduApi;
	private MapView m_BMapView;
	private BaiduSdkReceiver m_bSdkReceiver;
	private MKOfflineMap m_BMapOffline;
	private Button m_btn_map_switch_monitor;
	private Button m_btn_map_zoom_up;
	private Button m_btn_map_zoom_down;
	private SeekBar m_map_playback_seekBar;
	private int SEEKBAR_MAX;
	private TextView playbackInfo;
	private GeoCoder main_baiduGeoCoder;
	private Geocoder main_googleGeoCoder;
	private SvrRequestParams m_httpRequest;
	private AppVerInfo_old m_appVerInfo;
	private List<trackerUsrGroup> m_aryUsrData;
	private tracker m_curTracker;
	private int m_iCurMonitorGroupId;
	private int m_iCurMonitorChildId;
	private Button position;
	private Button navi;
	private Button map_type;
	private int m_iCurPlayBackGroupId;
	private int m_iCurPlayBackChildId;
	private String m_szDurationFrom;
	private String m_szDurationTo;
	public List<trackerMonitor_old> m_lstRecordPlayback;
	private boolean m_bAppVerNew;
	private Tencent m_tencent;
	private QqConnectIUiListener m_qqIUiListener;
	private QqUsrInfoIUiListener m_qqUsrInfoListener;
	private QqConnectJson m_QqLoginJson;
	private int m_iLoginType;


    /*------------------------------------------------*
     * 
     * 启动其他Activity的回调
     * 
     *------------------------------------------------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {  
        Log.w("AppMain", "onActivityResult(" + requestCode + ", " + resultCode + ") --> Entry");
        switch(requestCode) {
        case 1284:
        	// These are cleared before the login result is handled, so code that checks deviceList
        	// for null, such as procOnActivityResultReqManage, does not reach the fragments of the
        	// earlier session.
        	splitList = null;
        	deviceList = null;
        	procOnActivityResultReqLogin(resultCode, data);
        	break;
        	
        case 1281:
        	procOnActivityResultReqSetDurtion(resultCode, data);
        	break;
        	
        case 1304:
        	procOnActivityResultReqSetting(resultCode, data);
        	break;
      	
        case 1320:
        	procOnActivityResultReqManage(data);
        	break;
        	
        // Both account-input requests share one handler, which uses requestCode to skip the
        // device-list query for 1326.
        case 1325:
        case 1326:
        	procOnActivityResultReqInputAccount(requestCode, resultCode, data);
        	break;
        	
        case 1297:
        case 1324:
        	closeMenu(Gravity.START);
        	break;
        	
      	case 1303:
      		if(resultCode == RESULT_OK) {
      			pan2MapCenter();
      		}
      		break;

      	case 1349:
      		toAppLogin();  
      		break;
      		
      	// The downloaded APK is installed only when the previous screen returned RESULT_OK.
      	case 1363:
      		if(RESULT_OK == resultCode) {
      			AppUpdateTool.installAPK(AppUpdateTool.APK_PATH, this);
      		} 
    		break;
      		
		default:
			break;
        }
    	Log.w("AppMain", "onActivityResult() --> Exit");
    }
 
    /*---------------------------------------------*
     * 处理回调 -- procOnActivityResultReqLogin
     *---------------------------------------------*/
    private void procOnActivityResultReqLogin(int resultCode, Intent data) {
       	Log.i("AppMain", "procOnActivityResultReqLogin --> entry");
    	if(resultCode != RESULT_CANCELED && data != null) 
    	{   		
    		Bundle bundle = data.getExtras();
    		if (bundle != null)
    		{
    			// The login type defaults to 0 when the key is absent. Type 0 acts only when a
    			// server response is present. Types 2 and 3 do nothing.
    			m_iLoginType = 0;
    			if(bundle.containsKey("loginType"))
    			{
        			m_iLoginType = bundle.getInt("loginType");  
    			}
    			if(m_iLoginType == 0)
    			{
        			if(bundle.containsKey("m_szResponse"))
        			{
        				m_appVerInfo = bundle.getParcelable("m_szResponse");
        				m_loginUtil  = new loginUtil();
        				if(bundle.containsKey("m_szUsr"))
        				{
                			m_loginUtil.setUsr(bundle.getString("m_szUsr")); 
        				}
        				if(bundle.containsKey("m_szPassw"))
        				{
                			m_loginUtil.setPassW(bundle.getString("m_szPassw"));  				
        				}
        				rspHdlrOnLoginFinish(false);
        			}    			
    			}
    			else if(1 == m_iLoginType)
    			{
    				// The old QQ result is cleared so it is not reused. The new result arrives
    				// through m_qqIUiListener.
    				m_QqLoginJson = null;
    				m_loginUtil  = new loginUtil();
    		    	m_tencent.login(this, "all", m_qqIUiListener);   				
    			}
    			else if(3 == m_iLoginType)
    			{
    				
    			}
    			else if(2 == m_iLoginType)
    			{
    				
    			}
    		}
    	}
    	Log.i("AppMain", "procOnActivityResultReqLogin --> exit");
    }
    
    /*---------------------------------------------*
     * 处理回调 -- procOnActivityResultReqSetDurtion
     *---------------------------------------------*/
    private void procOnActivityResultReqSetDurtion(int resultCode, Intent data) {
    	Log.w("AppMain", "ResultReqSetDurtion() -> Entry");
    	
    	boolean bPlayBackResult = false;
    	// This is a do/while(false) block so each check can break out. bPlayBackResult becomes
    	// true as soon as resultCode is RESULT_OK, so the title is restored only for a non-OK
    	// result. Missing data or a missing year after OK leaves the title unchanged.
    	do {
    		if(RESULT_OK != resultCode) {
    			break;
    		}
    		
    		bPlayBackResult = true;
    		
    		if(data == null) {
    			break;
    		}
    		
    		Bundle bundle = data.getExtras();
    		if(bundle == null) {
    			break;
    		}
    		
    		int iYearFrom   = bundle.getInt("durYear", -1);
    		int iMonthFrom  = bundle.getInt("durMonth", -1);
    		int iDayFrom    = bundle.getInt("durDay", -1);
    		int iHourFrom   = bundle.getInt("durHourStart", -1);
    		int iMinutesFrom = bundle.getInt("durMinutesStart", -1);
    		
    		int iYearTo    = bundle.getInt("durYearEnd", -1);
    		int iMonthTo   = bundle.getInt("durMonthEnd", -1);
    		int iDayTo     = bundle.getInt("durDayEnd", -1);
    		int iHourTo    = bundle.getInt("durHourEnd", -1);
    		int iMinutesTo = bundle.getInt("durMinutesEnd", -1);
    		// Only the years are checked. The other fields may still be -1 when passed to
    		// date2String.
    		if(-1 == iYearFrom || -1 == iYearTo) {
    			break;
    		}
    		
			startPlayback();
			
    		m_szDurationFrom = timeConversion.date2String(iYearFrom, iMonthFrom, iDayFrom, iHourFrom, iMinutesFrom);
    		m_szDurationTo   = timeConversion.date2String(iYearTo, iMonthTo, iDayTo, iHourTo, iMinutesTo);
    		Log.w("AppMain", "Locale: " + m_szDurationFrom + " -> " + m_szDurationTo);  
			// The local form is logged first, then both ends are converted to UTC in place, so
			// they must not be converted again.
			m_szDurationTo   = m_tCov.parseLocaleTime2Uct(m_szDurationTo);
			m_szDurationFrom = m_tCov.parseLocaleTime2Uct(m_szDurationFrom);
			
			// The previous range's records are dropped before the new query.
			m_lstRecordPlayback = null;
			toPlayBackQuery();
			Log.w("AppMain", "Uct: " + m_szDurationFrom + " -> " + m_szDurationTo);
    	} while(false);
    	
    	if(!bPlayBackResult) {
    		updateTitleCenter(m_curTracker.name());
    	}
    	Log.w("AppMain", "ResultReqSetDurtion() -> Exit");  	
    }
    
    private void procOnActivityResultReqSetting(int resultCode, Intent data) {
    	Log.w("AppMain", "procOnActivityResultReqSetting(" + resultCode + ") -> Entry");
    	// The menu is closed and the offline-map listener re-initialised for every result code,
    	// before the code is examined.
    	closeMenu(Gravity.START);
    	
    	initMKOfflineMapListener();
      
    	// For 8192, data and its extras must be non-null because there is no check here.
    	if(8192 == resultCode) 
    	{
    		Bundle bundle = data.getExtras();
    		if(bundle.containsKey("loginPassW")) {
    			m_cfg.login_szPassw = bundle.getString("loginPassW");
    		}
    		toNewUsrLogin();
    	} 
    	else if(8193 == resultCode) 
    	{
        	// This reopens account input under request 1325, so its result is handled like other
        	// account-input results.
        	launchItem(1325, 6, AppInputAccount.class);    		
    	} 
    	else if(resultCode == RESULT_OK && data != null) 
    	{
    		Bundle bundle = data.getExtras();
    		// get() is tested rather than getInt(), because getInt() returns 0 for a missing key
    		// and that could not be told apart from map type 0.
    		if(bundle.get("mapType") != null) 
    		{
    			int m_eMapType = bundle.getInt("mapType");
    			if(m_cfg.m_mapType != m_eMapType)
    			{
    				setElectricity();
    				
    				// The new type is saved to the user config before the map is switched.
    				m_cfg.m_mapType = m_eMapType;
    	    		m_app.writeUsrCfg(m_cfg);
	    		
    	    		switchMapType(m_eMapType, true);
    	    		if(Scene.monitor == m_scene) 
    				{
    					// The playback ids are copied from the monitor ids before the bar is
    					// switched back to monitor.
    					m_iCurPlayBackGroupId = m_iCurMonitorGroupId;
    					m_iCurPlayBackChildId = m_iCurMonitorChildId;        					
    					btnPlaybackBar2Monitor();
    				} 
    				else if(Scene.playback == m_scene) 
    				{
    					btnMonitorBar2Playback();
    				}
        		}
    		}
    	}
    	
    	Log.w("AppMain", "procOnActivityResultReqSetting() -> Exit");
    }
    
    private void procOnActivityResultReqManage(Intent data) {
    	if(data != null) 
		{
			Bundle bundle = data.getExtras();
			if(bundle != null && bundle.containsKey("devList")) 
			{
				String szDevList = bundle.getString("devList");
				// An empty list string is ignored. If the parser returns no groups, m_aryUsrData
				// is kept and only setUsrListData is told there are none.
				if(szDevList != null && !szDevList.equals("")) 
				{
				    List<trackerUsrGroup> aryData = trackerUsrGroup.parser(szDevList, null);
					if(aryData.size() > 0) 
					{
						m_aryUsrData = aryData;
						if(deviceList != null) {
							deviceList.dataChanged();
						}
						
						reset4Monitor();
						
						// The current tracker is monitored again by did. If it is gone or no
						// tracker was set, monitoring falls back to the first valid one.
						if(m_curTracker == null) {
							toMonitorFristVaild();
						} 
						else if(!toMonitorDid(m_curTracker.did())) 
						{
							toMonitorFristVaild();
						}
						
						setUsrListData(aryData, 1, "");
					} 
					else 
					{
						setUsrListData(aryData, 0, "");
					}
				}
			}
		}
    }
        
    private void procOnActivityResultReqInputAccount(int requestCode, int resultCode, Intent data) {
		// 8192 logs in again. Any other code except 8194 refreshes the device list, unless the
		// request was 1326. 8194 binds the account given in the extras, and missing extras throw.
		if(resultCode == 8192) 
		{
			toNewUsrLogin();
		} 
		else if(8194 != resultCode) 
		{
	    	if(1326 != requestCode) {
				 toQureyDevList();
	    	}
		} 
		else 
		{
			if(data == null) 
			{
				 toQureyDevList();
			} 
			else 
			{
				Bundle bundle = data.getExtras();
				if(bundle == null) {
					throw new IllegalStateException("AppMain bundle no null when procOnActivityResultReqInputAccount()");
				}

				String szUsr = bundle.getString("loginUsr");
				String szPassw = bundle.getString("loginPassW");
				toOpenLoginBindAccount(true, szUsr, szPassw);
			}
		}
    }

    private void procOnActivityResultConfirm(int which) {
    	// -1 equals DialogInterface.BUTTON_POSITIVE. Any other button opens wireless settings, and
    	// their return (1349) leads back to login.
    	if(-1 == which) 
    	{
    		toQureyDevList();
    	} 
    	else 
    	{
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);   
			startActivityForResult(intent, 1349);  
    	}
    }
       
    private void characteristicResultConfirm(int which) {
    	if(-1 == which) 
    	{
    		procOnClickTitleRight();
    	} 
    }
    
    /******************************************
     * 
     * initialize Push Tag 
     * 
     ******************************************/
    private void initPushTag()
    {
    	if(m_cfg.pushSetting.m_bEnable)
		{				
			JPushInterface.resumePush(getApplicationContext());
			Set<Integer> days = new HashSet<Integer>();
        	// m_iWeekBit holds one hex digit per weekday, and only the lowest bit of each digit is
        	// tested: 0x1000000 gives day 0 and 1 gives day 6. For example, 0x0111110 yields days
        	// {1, 2, 3, 4, 5}.
        	if((0x1000000 & m_cfg.pushSetting.m_iWeekBit) != 0)
        	{
        		days.add(0);
        	}
        	if((0x100000 & m_cfg.pushSetting.m_iWeekBit) != 0)
        	{
        		days.add(1);
        	}
        	if((0x10000 & m_cfg.pushSetting.m_iWeekBit) != 0)
        	{
        		days.add(2);
        	}        	
            if((m_cfg.pushSetting.m_iWeekBit & 0x1000) != 0)
            {
                days.add(3); 
            }              	
            if((m_cfg.pushSetting.m_iWeekBit & 0x100) != 0)
            {
                days.add(4); 
            }           	
            if((m_cfg.pushSetting.m_iWeekBit & 0x10) != 0)
            {
                days.add(5); 
            }           	
            if((m_cfg.pushSetting.m_iWeekBit & 1) != 0)
            {
                days.add(6); 
            }           	
        	
			JPushInterface.setPushTime(getApplicationContext(), 
					days, 
					m_cfg.pushSetting.m_iHourStart, 
					m_cfg.pushSetting.m_iHourEnd);
			
			String szUsrMd5 = m_cfg.login_szUsr;
    		// The user name is lowercased with Locale.ENGLISH before hashing, so the alias does
    		// not depend on letter case or on the device locale.
    		szUsrMd5 = contxt.MD5(szUsrMd5.toLowerCase(Locale.ENGLISH));
			JPushInterface.setAliasAndTags(getApplicationContext(),
					szUsrMd5,
					null,
					m_jpushTagAliasCallback);										
		} 
		else 
		{
			// When push is disabled, the alias is replaced with a fixed value and no callback is
			// passed. resumePush and setPushTime run only in the enabled branch.
			JPushInterface.setAliasAndTags(getApplicationContext(),
					"EXAMPLE_ALIAS",
					null,
					null);	 			 			 			
		}
		Log.w("AppMain", "initPushTag()");    	
    }

	private void initVal() {
		Log.w("AppMain", "initVal() -> Entry");
		m_bActivityFirstLaunch = m_app.getBoolVal4Key("SPKEY_FIRST_LAUNCH_MAIN", true);
		m_bActivityFirstLogin = m_app.getBoolVal4Key("SPKEY_FIRST_LOGIN_MAIN", true);
		m_scene = Scene.launch;
		m_tCov = new timeConversion();
		m_httpRequest = new SvrRequestParams(this);
		m_loginUtil = m_app.readLastLoginUtil();
		Log.w("AppMain", "LastLoginUtil = " + m_loginUtil);
		// m_cfg is read only for an active last login. Otherwise it stays null here.
		if(m_loginUtil != null && m_loginUtil.activity()) {
			m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
		}
		m_appVerInfo = new AppVerInfo_old("", "", null);
		
		// QQ SDK
		m_tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		
		// Baidu
		main_baiduGeoCoder = GeoCoder.newInstance();
		main_baiduGeoCoder.setOnGetGeoCodeResultListener(main_OnBaiduGeoCoder);
		
		// Google
		main_googleGeoCoder = new Geocoder(this);
		
		m_qqIUiListener = new QqConnectIUiListener();
		m_qqUsrInfoListener = new QqUsrInfoIUiListener();
		Log.w("AppMain", "initVal() -> Exit");
	}

	private void initWidget() {		
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer starts locked closed, so it cannot be swiped open.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawer.setDrawerListener(drawerListener);
		
		m_tutorial = (ImageView) findViewById(R.id.app_main_tutorial_image_view);
		
		m_btn_title_left = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		m_btn_title_left.setText(R.string.actionbar_menu);
		
		m_btn_title_right = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		m_btn_title_right.setText(R.string.actionbar_edit);
		
		m_tv_title = (TextView) findViewById(R.id.app_items_textView_title);
		m_tv_title.setText(R.string.app_name);

		m_tutorial.setOnClickListener(m_OnClickListener);
		m_btn_title_left.setOnClickListener(m_OnClickListener);
		m_btn_title_right.setOnClickListener(m_OnClickListener);
		m_tv_title.setOnClickListener(m_OnClickListener);
		
		initWidgetBaidu();
		initWidgetGoogle();
				
		// The map tools must exist before displayMapTool4Func, which uses those views.
		initMapTools();
		displayMapTool4Func(0, "");

		initViewFlipper();
		showTutorial(m_bActivityFirstLaunch, R.drawable.tutorial_app_navi);
	}
	
	/************************************************
	 * 
	 * parseBundle
	 * 
	 * @return void
	 *
	 ************************************************/
	private void parseBundle() {
		// The launch intent must carry extras. When it has loginType, it is processed as if it
		// were a login result.
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("loginType")) {
        	m_scene = Scene.qurey_all_dev;
			procOnActivityResultReqLogin(RESULT_OK, getIntent());
		}
	}
	
	/************************************************
	 * 
	 * displayMapTool4Func
	 * 
	 * @param iFun
	 * @return void
	 *
	 ************************************************/
	private void displayMapTool4Func(int iFun, String szProtocol) 
	{
		// 1 shows the monitor layout and 2 the playback layout. Any other value leaves the views
		// as they are.
		switch (iFun) 
		{
			case 1:
				m_map_playback_seekBar.setVisibility(View.GONE);
				navi.setVisibility(View.VISIBLE);
				m_btn_map_switch_monitor.setBackgroundResource(R.drawable.map_btn_monitor);
				position.setBackgroundResource(R.drawable.btn_map_my_location);
				m_btn_title_right.setVisibility(View.VISIBLE);
				m_btn_title_left.setText(R.string.actionbar_menu);
				if(m_bAppVerNew) 
				{
	        		m_btn_title_left.setCircle(true);
				} 
				else 
				{
	        		m_btn_title_left.setCircle(false);
				}
				
				showSplit.setVisibility(View.GONE);
				playbackInfo.setVisibility(View.GONE);
				break;
				
			case 2:
				// The seek bar is positioned before it is shown.
				initSeekBar();
				m_map_playback_seekBar.setVisibility(View.VISIBLE);

				navi.setVisibility(View.GONE);
				m_btn_map_switch_monitor.setBackgroundResource(R.drawable.btn_map_playback_speed);
				position.setBackgroundResource(R.drawable.btn_map_playback_bar_play);
				m_btn_title_right.setVisibility(View.INVISIBLE);
				m_btn_title_left.setText(R.string.actionbar_back);
				m_btn_title_left.setCircle(false);
				showSplit.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/*
	 * 调整位置，放在MapTools初始化完毕之后
	 */
	private void initSeekBar() 
	{
    	// Bottom margin is half the button height minus half the seek bar height, which puts both
    	// on the same centre line. For example, 120 px and 40 px give 60 - 20 = 40 px. The
    	// position button must already be measured, because getMeasuredHeight returns 0 before the
    	// first layout.
    	int height = (int) (position.getMeasuredHeight()/2);
    	int offset = (int) this.getResources().getDimensionPixelSize(R.dimen.playback_seekbar_height);
		height -= offset/2;
		
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) m_map_playback_seekBar.getLayoutParams();
		p.setMargins(0, 0, 0, height);
		m_map_playback_seekBar.requestLayout();
    }
	
	/************************************************
	 * 
	 * initMapTools
	 * 
	 ************************************************/
	private void initMapTools() 
	{
		m_btn_map_zoom_up = (Button) findViewById(R.id.app_map_view_bt_zoom_up);
		m_btn_map_zoom_down = (Button) findViewById(R.id.app_map_view_bt_zoom_down);
		position = (Button) findViewById(R.id.app_map_view_btn_my_location);
		navi = (Button) findViewById(R.id.app_map_view_btn_navi);
		map_type = (Button) findViewById(R.id.app_map_view_btn_maptype);
		m_btn_map_switch_monitor = (Button) findViewById(R.id.app_map_btn_status_monitor);
		m_map_playback_seekBar = (SeekBar) findViewById(R.id.app_map_func_control_sub_playback_seekBar);
		playbackInfo = (TextView)findViewById(R.id.playback_info_show);
		showSplit = (ImageView)findViewById(R.id.show_playback_split);

		m_btn_map_zoom_up.setOnClickListener(m_OnClickListener);
		m_btn_map_zoom_down.setOnClickListener(m_OnClickListener);
		position.setOnClickListener(m_OnClickListener);
		navi.setOnClickListener(m_OnClickListener);
		map_type.setOnClickListener(m_OnClickListener);
		m_btn_map_switch_monitor.setOnClickListener(m_OnClickListener);
		
		m_map_playback_seekBar.setMax(SEEKBAR_MAX);
		// The seek bar starts disabled at progress 0.
		m_map_playback_seekBar.setEnabled(false);
		m_map_playback_seekBar.setOnSeekBarChangeListener(m_onSeekBarChange);
		m_map_playback_seekBar.setProgress(0);
		
		showSplit.setOnClickListener(m_OnClickListener);
	}
	
	/************************************************
	 * 
	 * initWidgetBaidu
	 * 
	 ************************************************/
	private void initWidgetBaidu() 
	{
		m_BMapView = (MapView) findViewById(R.id.app_main_baidu_maps_view);
		
		// BaiduApi wraps this view, and the listeners below are set through it.
		m_baiduApi = new BaiduApi(m_BMapView);
		m_baiduMap = m_BMapView.getMap();
		
		m_baiduMap.setCompassPosition(new Point(70, 180));
		m_baiduApi.showZoomControls();
		m_baiduApi.setOnMapClickListener(m_OnMapClick);
		m_baiduApi.setOnMapLoadedCallback(m_OnBaiduLoaded);
		m_baiduApi.setOnMapStatusChangeListener(m_OnMapStatusChange);
		m_BMapView.setLongClickable(true);
		
		m_bSdkReceiver = new BaiduSdkReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		iFilter.addAction("error_code");
		registerReceiver(m_bSdkReceiver, iFilter);
		
		m_BMapOffline = new MKOfflineMap();
		// The listener is attached before offline info is refreshed.
		resetMKOfflineMapListener(m_mKOfflineMapListener);
		refreshBmapOfflineInfo();
	}
}

package com.lorvetix.tracker_old;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.BaiduLocationManager;
import com.jalroLix.BaiduSdkReceiver;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lDirection;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.util.AppVerInfo_old;
import com.util.DevFunSet_old;
import com.util.PlaybackPoint_old;
import com.util.QqConnectJson;
import com.util.RecordMonitor;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.loginUtil;
import com.util.timeConversion;
import com.util.tracker;
import com.util.trackerMonitor_old;
import com.util.trackerUsrGroup;
import com.widget.BatteryView;
import com.widget.IconTextView;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppMain extends AppBaseFragmentActivity
{
	private final int check_netword = 801; // 检查网络
	private final int resolution_pl = 802; // 分析回放轨迹
	private final int characteristic_tips = 803;
	private final int login_fail = 804; // 登录失败

	public static AppMain m_instance = null;

	public enum Scene
	{
		none,              //未定义
		launch,            // 启动页
		login_input,       // 输入账号密码
		login_verify,      // 登录中
		qurey_all_dev,     // 已登录,查询设备列表
		monitor,           // 监控列表
		playback,          // 分段回放
		first_bind,        // 初绑
		Scene,             // 结束
		setting_bind
	};

	interface OnDevListListener
	{
		void toDevList(String szDid, boolean bFlag);
	}

	private OnDevListListener playbackListener = null;
	private Scene m_scene = Scene.none;
	private DrawerLayout drawer;
	private Fragment splitList = null;
	private AppDevListFragment deviceList = null;
	private Timer m_Timer = null;
	private TimerTask m_tTask = null;
	private int m_iMessage = 0;
	private boolean m_bBackPressed2Exit = false;
	private boolean m_bActivityFirstLaunch = false;
	private boolean m_bActivityFirstLogin = false;
	private boolean m_bVerify = false;
	private loginUtil m_loginUtil = null;
	private appcfg m_cfg = null;
	private timeConversion m_tCov = null;
	private double m_dMileage = 0.0;
	private float m_fZoomDefault = 16f;
	private ImageView m_tutorial = null;
	private ViewFlipper m_viewFlipper = null;
	private IconTextView m_btn_title_left = null;
	private IconTextView m_btn_title_right = null;
	private TextView m_tv_title = null;
	private BaiduMap m_baiduMap = null;
	private BaiduApi m_baiduApi = null;
	private MapView m_BMapView = null;
	private BaiduSdkReceiver m_bSdkReceiver = null;
	private MKOfflineMap m_BMapOffline = null;
	private Button m_btn_map_switch_monitor = null;
	private Button m_btn_map_zoom_up = null;
	private Button m_btn_map_zoom_down = null;
	private boolean m_bZoomOut = false;
	private boolean m_bZoomIn = false;
	private SeekBar m_map_playback_seekBar = null;
	private List<MKOLSearchRecord> m_Bmap_OfflineCityList = null;
	private List<MKOLSearchRecord> m_Bmap_HotCityList = null;
	private List<MKOLUpdateElement> m_Bmap_AllUpdateInfo = null;
	private int SEEKBAR_MAX = 100;
	private View m_bMapMarker = null;
	private MapViewLayoutParams.Builder m_lyParamBuilder = null;
	private LinearLayout m_bMapInfoWnd = null;
	private LinearLayout m_ll_devName = null;
	private TextView m_tv_time = null;
	private LinearLayout m_ly_mileage = null;
	private Button m_btn_detail = null;
	private LinearLayout m_ly_speed = null;
	private TextView m_tv_speed = null;
	private TextView m_tv_direction = null;
	private LinearLayout m_ly_address = null;
	private TextView m_tv_address = null;
	private BatteryView bat_info = null;
	private LinearLayout m_ly_pbAddrFrom = null;
	private TextView m_tv_pbAddrFrom = null;
	private LinearLayout m_ly_pbAddrTo = null;
	private TextView m_tv_pbAddrTo = null;
	private RelativeLayout model_status = null;
	private TextView m_ly_saving = null;
	private TextView toSettingModel = null;
	private LinearLayout m_ll_acc = null;
	private TextView m_tv_acc = null;
	private TextView playbackInfo = null;
	private SupportMapFragment m_gSmfm = null;
	private GoogleMap m_gMapView = null;
	private MapFragment mapFragment = null;
	private UiSettings m_gMus = null;
	private Marker m_gMapMarker = null;
	private googleMapInvoke m_gMapInvoke = null;
	private googleConvertData m_gMapCov = null;
	private GeoCoder main_baiduGeoCoder = null;
	private Geocoder main_googleGeoCoder = null;
	LatLng b_LatLng = null;
	private String m_sInfoTime = "";
	private String m_sInfoSpeed = "";
	private String m_sInfoDirection = "";
	private boolean isShimmerStart = true;
	private SvrRequestParams m_httpRequest = null;
	private AppVerInfo_old m_appVerInfo = null;
	private String m_szResponse = "";
	private float monitor_zoom = -1f; // -1 表示未设置
	private List<trackerUsrGroup> m_aryUsrData = null;
	// **********************************************************
	private tracker m_curTracker = null;
	private DevFunSet_old m_curDevFunSet = null;
	private int m_iCurMonitorGroupId = 0;
	private int m_iCurMonitorChildId = 0;
	private RecordMonitor m_rcMonitor = null;
	private int tracks = 0;
	private Button position = null;
	private Button navi = null;
	private Button map_type = null;
	private boolean k30Frist = true;
	private String countdown = "";
	// **********************************************************
	private final int PB_SPEED_INTERVAL_SLOW = 1000;
	private final int PB_SPEED_INTERVAL_NORMAL = 400;
	private final int PB_SPEED_INTERVAL_FAST = 200;
	private final int PB_DURATION_TODAY = 0;
	private final int PB_DURATION_USR_DEFINE = 3;
	private int m_iCurPlayBackGroupId = 0;
	private int m_iCurPlayBackChildId = 0;
	private int m_iPlayBackBlockId = -1;
	private int m_ePlayBackStatus = 0;
	/**
	 * Starts at the normal playback interval, 400 ms.
	 */
	private int m_eSpeedLevel = 400;
	private TextView m_tv_sensor = null;
	private String m_szDurationFrom = "";
	private String m_szDurationTo = "";
	public List<trackerMonitor_old> m_lstRecordPlayback = null;
	private List<TrackerRange> m_lstSplitPbRange = null;
	private List<PlaybackPoint_old> m_lstRecordSplit = null;
	private List<String> m_aryAddr = null;
	private int m_iIndexPos = 0;
	private trackerMonitor_old m_lastTm = null;
	private DrawBdListener drawBListener = null;

	public int m_pbmode = 0;

	private boolean m_bAppVerNew = false;

	private Tencent m_tencent = null;
	private QqConnectIUiListener m_qqIUiListener = null;
	private UserInfo m_qqUsrInfo = null;
	private QqUsrInfoIUiListener m_qqUsrInfoListener = null;
	private QqConnectJson m_QqLoginJson = null;
	private QqConnectJson m_QqUsrInfoJson = null;
	private int m_iLoginType = 0;
	private RelativeLayout m_rl_sensor = null;

	private final String TAG = "AppMain";
	private BaiduLocationManager locationManager = null;
	private Locationlistener Ltlistener = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_main);
		initVal();
		initWidget();
		parseBundle();
		appBroadcast();
		// Published only after layout, widgets and broadcasts are set up; onDestroy clears it
		// again.
		m_instance = this;
	}

	private LocalBroadcastManager localBroadcastManager;

	private void appBroadcast()
	{
		// 获取LocalBroadcastManager实例
		if (localBroadcastManager == null)
		{
			localBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
		// 创建IntentFilter并进行接收的广播声明
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ExpireRecord");
		myIntentFilter.addAction("AppDevRegister");
		myIntentFilter.addAction("AppDevTrace");
		myIntentFilter.addAction("AppMoreInfoTab");
		localBroadcastManager.registerReceiver(receiverInfo, myIntentFilter);	//关联接收器
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.w(TAG, "onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.w(TAG, "onStop");
	}

	@Override
	public void onResume()
	{
		// The Baidu map view is resumed before super and paused before super in onPause; it is
		// null after onDestroy, so both calls are skipped then.
		if (m_BMapView != null)
		{
			m_BMapView.onResume();
		}
		super.onResume();

		if (Ltlistener == null)
		{
			Ltlistener = new Locationlistener();
		}
		if (locationManager == null)
		{
			// The listener is handed to the constructor on first resume; on later resumes it must
			// be registered again because onPause unregisters it.
			locationManager = new BaiduLocationManager(Ltlistener, AppMain.this);
		}
		else
		{
			locationManager.registerLocation(Ltlistener);
		}
		position();
		resumeData();
		JPushInterface.onResume(this);
		Log.w(TAG, "onResume");
	}

	private void resumeData()
	{
		// Refocusing needs the monitor scene and a loaded config; enterCode() must also agree.
		if (m_scene == Scene.monitor && m_app.m_cfg != null)
		{
			if (m_appVerInfo.enterCode())
			{
				toMonitorReFocus();
			}
		}
	}

	private void fromExpire(Intent intent)
	{
		String imei = intent.getStringExtra("devImei");
		// Only an IMEI longer than 10 characters is treated as a device to monitor; a null or
		// short value is ignored.
		if (imei != null && imei.length() > 10)
		{
			toMonitorDid(imei);
		}
	}

	private void formDevReg(Intent intent)
	{
		closeMenu(Gravity.START);
		showConfirmDlg(characteristic_tips,
									 getString(R.string.characteristic_tips), dialogClick);
		// 加入mointor 库
		m_rcMonitor = new RecordMonitor();
		// Stores the user/device pair in the local monitor table before the device list is queried
		// again.
		m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
		m_rcMonitor.m_szDid = intent.getStringExtra("devImei");
		m_app.m_db.addRecordMonitor(m_rcMonitor);
		toQureyDevList();
	}

	private void formDevTra(Intent intent)
	{
		Log.i(TAG, "remaining = formDevTra");
		int type = intent.getIntExtra("state", -2);
		// -2 is the default when the "state" extra is absent, so a trace is analysed only when a
		// state was sent.
		if (type != -2)
		{
			analyticTrace();
		}
	}

	private void formInfoTab(Intent intent)
	{
		boolean b = intent.getBooleanExtra("open_monitor", false);
		if (b)
		{
			startMonitor();
		}
		else
		{
			stopTimer();
		}
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		Log.w(TAG, "onReStart");
	}

	@Override
	public void onPause()
	{
		if (m_BMapView != null)
		{
			m_BMapView.onPause();
		}
		super.onPause();

		if (locationManager != null)
		{
			locationManager.unregisterLocation(Ltlistener);
		}
		if (m_scene == Scene.monitor)
		{
			// Only the monitor timer is stopped here; in playback, the timer is stopped by the
			// focus change instead.
			stopTimer();
		}
		JPushInterface.onPause(this);
		Log.w(TAG, "onPause");
	}

	@Override
	public void onDestroy()
	{
		Log.w(TAG, "onDestroy->Entry");
		if (m_BMapView != null)
		{
			m_BMapView.onDestroy();
			// Cleared so that any lifecycle callback arriving after destroy skips the released map
			// view.
			m_BMapView = null;
		}
		if (localBroadcastManager != null)
		{
			// Pairs with the registration in appBroadcast(); the local manager is only created
			// there, hence the null check.
			localBroadcastManager.unregisterReceiver(receiverInfo);
		}
		unregisterReceiver(m_bSdkReceiver);
		stopTimer();
		m_instance = null;
		super.onDestroy();
		Log.w(TAG, "onDestroy->Exit");
	}

	@Override
	public void onBackPressed()
	{
		Log.w(TAG, "m_bBackPressed2Exit = " + m_bBackPressed2Exit);
		// An open drawer takes priority: back only closes both drawers and never exits or leaves
		// playback.
		if (drawer.isDrawerOpen(Gravity.START) || drawer.isDrawerOpen(Gravity.END))
		{
			closeMenu(Gravity.START);
			closeMenu(Gravity.END);
		}
		else if (Scene.playback == m_scene)
		{
			// In playback, back acts like the title's left button instead of counting toward exit.
			titleLeftPress();
		}
		else
		{
			if (m_bBackPressed2Exit)
			{
				exitApp();
			}
			else
			{
				Toast.makeText(this, R.string.str_app_main_pressed_next_to_exit, Toast.LENGTH_SHORT).show();
				// 3秒内再次按返回键退出
				new Thread()
				{
					// Arms the exit for 3 seconds, so a second back press inside that window calls
					// exitApp(); after the sleep, the next press shows the toast again.
					public void run()
					{
						m_bBackPressed2Exit = true;
						try
						{
							Thread.sleep(3000);
							m_bBackPressed2Exit = false;
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.w(TAG, "onWindowFocusChanged(" + hasFocus + ", " + m_scene
				+ ") -> Entry");
		boolean bDefault = false;
		if (hasFocus)
		{
			if (Scene.launch == m_scene)
			{
				// On the very first launch, the flag is cleared instead of verifying; only later
				// focus gains in the launch scene start toVerify().
				if (m_bActivityFirstLaunch)
				{
					m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_MAIN", bDefault);
				}
				else
				{
					toVerify();
				}
			}
			else if (Scene.playback == m_scene)
			{
				// Status 1 is the only state that restarts the playback timer when focus returns;
				// focus loss below always stops it in playback.
				if (1 == m_ePlayBackStatus)
				{
					playBackStartTimer();

				}
			}
		}
		else
		{
			if (Scene.playback == m_scene)
			{
				stopTimer();
			}
		}
		super.onWindowFocusChanged(hasFocus);
		Log.w(TAG, "onWindowFocusChanged(" + hasFocus + ") -> Exit");
	}

	private OnGetGeoCoderResultListener main_OnBaiduGeoCoder = new OnGetGeoCoderResultListener()
	{
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result)
		{
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
		{
			String szAddrInfo = "";
			E2lDirection e2Dirc = new E2lDirection(AppMain.this);
			if (SearchResult.ERRORNO.NO_ERROR != result.error)
			{
				// On any search error, the error text replaces the address; it is still shown in
				// playbackInfo below.
				szAddrInfo = getString(R.string.str_mksearch_get_poi_error);
			}
			else
			{
				szAddrInfo = result.getAddress();
				List<PoiInfo> lstPoiInfo = result.getPoiList();
				if (lstPoiInfo != null && lstPoiInfo.size() != 0)
				{
					final LatLng myLocation = result.getLocation();
					// 显示多个提示坐标内容
					Log.i(TAG, "ReverseGeoCodeResult = " + BaiduApi.toString(result));
					// Appends at most the first two POIs, each as name, direction, and distance
					// from the result location.
					for (int iCnt = 0; iCnt < 2 && iCnt < lstPoiInfo.size(); iCnt++)
					{
						szAddrInfo += " ";
						szAddrInfo += lstPoiInfo.get(iCnt).name;
						szAddrInfo += e2Dirc.getDirection2(myLocation, lstPoiInfo.get(iCnt).location
						);
						szAddrInfo += getString(R.string.str_map_distance_about) + " ";
						double distance = E2MxGeographic.mx_distance(myLocation.longitude, myLocation
																																								.latitude,
																												 lstPoiInfo.get(iCnt).location.longitude,
																												 lstPoiInfo.get(iCnt).location.latitude
						);
						// Under 1000 m, the distance is shown as whole metres, truncated (999.9
						// gives 999); otherwise it is shown in kilometres with two decimals (2500
						// gives 2.50).
						if ((distance - 1000) < 0)
						{
							szAddrInfo += (int) distance;
							szAddrInfo += " " + getString(R.string.str_map_distance_meter);
						}
						else
						{
							String format = "0.00";
							DecimalFormat formatter = new DecimalFormat(format);
							szAddrInfo += formatter.format(distance / 1000);
							szAddrInfo += getString(R.string.str_map_distance_kilometre);
						}
					}
				}
			}
			playbackInfo.setVisibility(View.VISIBLE);
			playbackInfo.setText(szAddrInfo);
		}
	};

	private GoogleMap.OnMapClickListener googleMapClickListener = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
			Log.i(TAG,"GOOGLE MAP CLICK");
			// Map clicks are ignored during playback.
			if (Scene.playback == m_scene) {

			} else {
				// Each click toggles between hiding the info window (stopShimmer) and showing it
				// again with the battery level.
				if (isShimmerStart) {
					Log.i(TAG,"GOOGLE MAP CLICK --> hideInfoWindow()");
					stopShimmer();
					isShimmerStart = false;
				} else {
					Log.i(TAG,"GOOGLE MAP CLICK --> setElectricity()");
					// The position button's tag picks the marker: the device marker when it equals
					// the device string, otherwise the location listener's own marker.
					if (getString(R.string.device).equals(position.getTag().toString())) {
						if (m_gMapMarker != null) {
							m_gMapMarker.showInfoWindow();
						}
					} else {
						Ltlistener.google_marker.showInfoWindow();
					}
					setElectricity();
					isShimmerStart = true;
				}
			}
		}
	};
}

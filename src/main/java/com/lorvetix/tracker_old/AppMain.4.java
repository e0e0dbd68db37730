package com.lorvetix.tracker_old;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;
import com.welveTo.AppBaseFragmentActivity;
import com.lorvetix.tracker.AppLogin;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.util.AppVerInfo_old;
import com.util.OpenInfo;
import com.util.PlaybackPoint_old;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.loginUtil;
import com.util.tracker;
import com.util.trackerMonitor_old;
import com.util.trackerUsrGroup;
import com.widget.DialogButton;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppMain extends AppBaseFragmentActivity {

	private SupportMapFragment m_gSmfm = null;
	private GoogleMap m_gMapView = null;
	private UiSettings m_gMus = null;
	private googleMapInvoke m_gMapInvoke = null;
	private googleConvertData m_gMapCov = null;

	private GoogleMap.OnMarkerDragListener m_gOnMarkerDrag = new GoogleMap.OnMarkerDragListener() {

		@Override
		public void onMarkerDrag(Marker arg0) {
		}

		@Override
		public void onMarkerDragEnd(Marker arg0) {
		}

		@Override
		public void onMarkerDragStart(Marker arg0) {
		}
	};

	private int m_iMessage;
	private Timer m_Timer = null;
	private TimerTask m_tTask = null;

	private Scene m_scene;
	private loginUtil m_loginUtil;
	private appcfg m_cfg = null;

	private ImageView m_tutorial;
	private ViewFlipper m_viewFlipper;
	private TextView m_tv_title;
	private BaiduApi m_baiduApi;
	private SvrRequestParams m_httpRequest;
	private AppVerInfo_old m_appVerInfo;
	private List<trackerUsrGroup> m_aryUsrData;
	private tracker m_curTracker;
	private Button position;
	private Button map_type;
	private int m_ePlayBackStatus;

	private int m_eSpeedLevel;
	private List<TrackerRange> m_lstSplitPbRange;
	private List<PlaybackPoint_old> m_lstRecordSplit;
	private trackerMonitor_old m_lastTm;

	private int m_iLoginType;

	public enum Scene {
		none, launch, login_input, login_verify, qurey_all_dev, monitor, playback, first_bind, Scene, setting_bind,
	};

	private boolean m_bVerify;

	interface OnDevListListener {
		void toDevList(String who, boolean b);
	}

	/* for left SlidingMenu */
	private AppDevListFragment deviceList;
	private OnDevListListener playbackListener;
	/* for right SlidingRightMenu */
	private Fragment splitList;

	private void initWidgetGoogle() {
		if (m_app.m_isGmsAct) {
			m_gSmfm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.app_main_google_maps_view);
			m_gMapView = m_gSmfm.getMap();
			onMapReady(m_gMapView);
			m_gMapInvoke = new googleMapInvoke(m_gMapView);
			m_gMus = m_gMapView.getUiSettings();
			m_gMapCov = new googleConvertData(this);
			m_gMapView.setMapType(1);
			m_gMus.setZoomControlsEnabled(false);
			m_gMapInvoke.setOnMapClickListener(googleMapClickListener);
			resetGmapListener();
		}
	}

	public void onMapReady(GoogleMap map) {
		try {
			// move the compass away from the screen edge, next to the my-location button
			final ViewGroup parent = (ViewGroup) m_gSmfm.getView().findViewWithTag("GoogleMapMyLocationButton")
					.getParent();
			// Posted so it runs after layout; before that the compass height read below would
			// still be 0.
			parent.post(new Runnable() {
				@Override
				public void run() {
					try {
						int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F,
								AppMain.this.getResources().getDisplayMetrics());
						// Relies on the compass being child 4 of the my-location button's parent.
						// Any layout mismatch lands in the catch and only prints a trace.
						View mapCompass = parent.getChildAt(4);
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mapCompass.getHeight(),
								mapCompass.getHeight());
						// 20 dp becomes pixels for this screen: at density 2.0 that is 40 px on
						// the sides and bottom, and 80 px on top.
						rlp.setMargins(marginPixels, marginPixels * 2, marginPixels, marginPixels);
						mapCompass.setLayoutParams(rlp);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cleared first so repeated calls do not stack duplicate listeners.
	 */
	private void resetGmapListener() {
		m_gMapInvoke.clearListener();
		m_gMapInvoke.setListener(m_gOnCameraChange);
		m_gMapInvoke.setListener(m_gOnMarkerClick);
		m_gMapInvoke.setListener(m_gOnInfoWindowClick);
		m_gMapInvoke.setListener(m_gOnMarkerDrag);
	}

	private void initViewFlipper() {
		m_viewFlipper = (ViewFlipper) findViewById(R.id.app_main_view_flipper);
		if (m_cfg != null) {
			// Without Google Play services the map type is forced to 1.
			if (!m_app.m_isGmsAct) {
				m_cfg.m_mapType = 1;
			}
			switchMapType(m_cfg.m_mapType, false);
		}
	}

	private void updateTitleCenter(String szName) {
		if ("invalid".equals(szName)) {
			m_tv_title.setText(R.string.str_app_main_invalid_dev_name);
		} else {
			m_tv_title.setText(szName);
		}
	}

	public void toNewUsrLogin() {
		// Pending HTTP requests are cancelled only in monitor. The timer is stopped in both
		// monitor and playback.
		if (Scene.monitor == m_scene) {
			m_httpRequest.cancelRequests();
			stopTimer();
		} else if (Scene.playback == m_scene) {
			stopTimer();
		}
		// A fresh info object drops any open-login data from the previous user.
		m_appVerInfo = new AppVerInfo_old("", "", null);
		m_scene = Scene.launch;
		updateTitleCenter(getString(R.string.app_name));
		closeMenu(Gravity.START);
		JPushInterface.init(getApplicationContext());
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 3);
		JPushInterface.setAliasAndTags(getApplicationContext(), "TRACKER_ALIAS", null, null);
		reset4Monitor();
		reset4PlayBack();
		displayMapTool4Func(0, "");
		if (m_loginUtil != null) {
			// Marks the session inactive and persists it. That way toVerifyLoginUtil(true) skips
			// the config reload and opens the login screen.
			m_loginUtil.activity(false);
			m_app.updateLoginUtil(m_loginUtil);
		}
		toVerifyLoginUtil(true);
	}

	public void toAppLogin() {
		Intent intent = new Intent(this, AppLogin.class);
		Bundle bundle = new Bundle();
		String szUsr = "";
		String szPassW = "";
		if (m_loginUtil != null) {
			szUsr = m_loginUtil.getUsr();
			if (szUsr != null) {
				// the demo account is not offered for input; fall back to the last real login
				if (szUsr.equals(m_app.getStringVal4Key("demoAccount1", "demo@demo.example"))) {
					// The last stored login replaces m_loginUtil itself, not just the name shown.
					m_loginUtil = m_app.readLastLoginUtil();
					szUsr = m_loginUtil.getUsr();
				}
				if (m_cfg != null) {
					Log.w("AppMain", "cfg = " + m_cfg);
					// The saved password is prefilled only when the name matches the user stored
					// in the config.
					if (szUsr.equals(m_cfg.login_szUsr)) {
						szPassW = m_cfg.login_szPassw;
					}
				}
			}
		}
		bundle.putInt("from", 6);
		bundle.putString("loginUsr", szUsr);
		bundle.putString("loginPassW", szPassW);
		intent.putExtras(bundle);
		toIntent(intent, false, 1284, false);
		m_scene = Scene.login_input;
	}

	private void toVerifyLoginSvr(String m_szUsr, String m_szPassw, boolean bShowDlg) {
		// Without a network the scene and loginUtil stay unchanged.
		if (!m_net.isNetworkAvailable()) {
			showErrDlg(getString(R.string.str_msgdlg_network_disconnected));
		} else {
			m_scene = Scene.login_verify;
			m_loginUtil = new loginUtil();
			m_loginUtil.setUsr(m_szUsr);
			m_loginUtil.setPassW(m_szPassw);
			m_loginUtil.setVer(m_app.m_szVersion);
			m_httpRequest.setTimeOut(35);
			m_httpRequest.ahcToLogin(m_szUsr, m_szPassw, "apk", "", "", m_httpRspHdlr);
		}
	}

	/**
	 * With focusInput true this always ends in the login screen. A stored config triggers an
	 * automatic login only when focusInput is false.
	 */
	private void toVerifyLoginUtil(boolean focusInput) {
		try {
			// The config is reloaded only for an active loginUtil; otherwise the previous m_cfg is
			// kept.
			if (m_loginUtil != null && m_loginUtil.activity()) {
				m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
			}
			if (m_cfg != null && !focusInput) {
				// Login type 1 logs in through the open-login path with type "Q". Every other type
				// uses the saved user and password.
				if (1 == m_cfg.m_iLoginType) {
					m_iLoginType = 1;
					m_appVerInfo.m_openInfo = new OpenInfo();
					m_appVerInfo.m_openInfo.m_szId = m_cfg.m_szOpenId;
					m_appVerInfo.m_openInfo.m_szNickName = m_cfg.m_szNickName;
					m_appVerInfo.m_openInfo.m_szPicUrl = m_cfg.m_szPicUrl;
					toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
				} else {
					toVerifyLoginSvr(m_cfg.login_szUsr, m_cfg.login_szPassw, true);
				}
			} else {
				toAppLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Automatic verification happens at most once. Later calls only keep m_bVerify true.
	 */
	private void toVerify() {
		if (!m_bVerify) {
			toVerifyLoginUtil(false);
		}
		m_bVerify = true;
	}

	private void toOpenConnectLogin(String szOpenType, String szExtrasInfo, boolean bShowDlg) {
		m_scene = Scene.login_verify;
		m_httpRequest.setTimeOut(35);
		m_httpRequest.ahcToLogin("", "", "apk", szOpenType, szExtrasInfo, m_httpRspHdlr);
	}

	private void toOpenLoginBindAccount(boolean bShowDlg, String szUsr, String szPassw) {
		m_scene = Scene.first_bind;
		String szType = "Q";
		// Type 3 maps to "M", 2 to "S", and anything else to "Q".
		if (3 == m_iLoginType) {
			szType = "M";
		}
		if (2 == m_iLoginType) {
			szType = "S";
		}
		// m_scene is already first_bind when either check throws, and no request is sent.
		if (m_appVerInfo == null) {
			throw new IllegalArgumentException("toOpenLoginBindAccount-> (null == m_appVerInfo)");
		}
		if (m_appVerInfo.m_openInfo == null) {
			throw new IllegalArgumentException("toOpenLoginBindAccount-> (null == m_appVerInfo.m_openInfo)");
		}
		m_httpRequest.ahcToOpenBindAccount(m_appVerInfo.m_openInfo.toString(), szType, szUsr, szPassw, m_httpRspHdlr);
	}

	private void toQureyDevList() {
		// A query needs the logged-in user's config and fails fast without it.
		if (m_cfg == null) {
			throw new IllegalArgumentException("toQureyDevList() -> m_cfg no null!");
		}
		Log.w("AppMain", "m_cfg = " + m_cfg);
		m_scene = Scene.qurey_all_dev;
		m_httpRequest.setTimeOut(35);
		m_httpRequest.ahcToGetAllDev(m_cfg.login_szUsr, m_httpRspHdlr);
		// Map type 1 is the Baidu map; zoom is restored on whichever map the config selects.
		if (1 == m_cfg.m_mapType) {
			m_baiduApi.setZoomLevel(m_cfg.m_fZoomBaidu);
		} else {
			m_gMapInvoke.setZoomLevel(m_cfg.m_fZoomGoogle);
		}
	}

	/**
	 * Does nothing when no tracker is selected.
	 */
	private void toQureyCurUsrTracker() {
		if (m_curTracker != null) {
			m_scene = Scene.monitor;
			m_httpRequest.setTimeOut(30);
			m_httpRequest.ahcToQueryTrack(m_curTracker.did(), m_httpRspHdlr);
		}
	}

	private void showTutorial(boolean bShow, int backgroundResId) {
		if (bShow) {
			m_tutorial.setKeepScreenOn(true);
			m_tutorial.setVisibility(View.VISIBLE);
			// The tag records the current tutorial page so a click can advance it.
			m_tutorial.setTag(Integer.valueOf(backgroundResId));
			m_tutorial.setBackgroundResource(backgroundResId);
		} else {
			m_tutorial.setKeepScreenOn(false);
			m_tutorial.setVisibility(View.GONE);
		}
	}

	/**
	 * Safe to call when nothing is scheduled. It also clears m_iMessage to 0 so no message id
	 * survives a stop.
	 */
	private void stopTimer() {
		if (m_tTask != null) {
			m_tTask.cancel();
			m_tTask = null;
		}
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
		m_iMessage = 0;
	}

	private void startMonitor() {
		// The period is computed in long milliseconds. With the default refreshRate of 30, the
		// first tick comes after 500 ms and then every 30000 ms.
		startTimer(772, 500L, m_app.getIntVal4Key("refreshRate", 30) * 1000L);
	}

	/**
	 * Restarts from scratch: stopTimer runs first, so at most one Timer and task are live. The
	 * task runs on the Timer's own thread and only posts a message, leaving the work to the UI
	 * handler.
	 */
	private void startTimer(int iMsg, long delay, long period) {
		stopTimer();
		m_iMessage = iMsg;
		Log.i("testMonitor", "stratTimer() --> delay = " + delay + " , period = " + period);
		// each tick posts m_iMessage to the UI handler
		m_tTask = new TimerTask() {
			@Override
			public void run() {
				Log.i("testMonitor", "m_tTask.run() --> "
						+ (AppMain.this.m_handler == null ? "m_handler = null" : "m_handler != null"));
				Message message = AppMain.this.m_handler.obtainMessage();
				// The message id is read from m_iMessage at each tick, not fixed when the task is
				// built.
				message.what = AppMain.this.m_iMessage;
				AppMain.this.m_handler.sendMessage(message);
			}
		};
		m_Timer = new Timer("AppMain");
		m_Timer.schedule(m_tTask, delay, period);
	}

	/* for left SlidingMenu */

	private void setDevlistForSlidingMenuLeft() {

		FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
		deviceList = AppDevListFragment.newInstance(null);
		fT.replace(R.id.id_lv_left_menu, deviceList);
		// This commit does not throw if state was already saved, but the change may then be lost
		// on restore.
		fT.commitAllowingStateLoss();
	}

	public void setDevListener(OnDevListListener listener, String tag) {
		// Only the playback split list registers a listener; other tags are ignored.
		if (AppFragmentPlaybackSplitList.TAG.equals(tag)) {
			playbackListener = listener;
		}
	}

	private void setSecondarySlidingMenu(Fragment fragment) {
		Log.w("AppMain", "setSecondarySlidingMenu() -> Entry");
		FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
		fT.replace(R.id.id_lv_right_menu, fragment);
		fT.commitAllowingStateLoss();
		Log.w("AppMain", "setSecondarySlidingMenu() -> Exit");
	}

	/*
	 * for right SlidingMenu
	 */
	private void showPlaySplitList(boolean isquery) {
		Log.i("AppMain", "Entry --> showPlaySplitList and value = " + isquery);
		// Status 2 is set whenever the split list opens, and the bar button shows the play icon.
		m_ePlayBackStatus = 2;
		position.setBackgroundResource(R.drawable.btn_map_playback_bar_play);
		// The split-list fragment is created and attached once, then reused on later openings.
		if (splitList == null) {
			Log.i("AppMain", "new --> AppFragmentPlaybackSplitList");
			splitList = new AppFragmentPlaybackSplitList();
			setSecondarySlidingMenu(splitList);
		}

		openMenu(Gravity.END);

		if (playbackListener != null) {
			Log.i("AppMain", "invoking --> AppMain To AppFragmentPlaybackSplitList");
			playbackListener.toDevList(AppFragmentPlaybackSplitList.TAG, isquery);
		}
		Log.i("AppMain", "exit --> showPlaySplitList");
	}

	private void procOnClickTitleRight() {

		// Nothing happens until the device list has been loaded.
		if (null != m_aryUsrData) {
			if (m_appVerInfo.enterCode() && m_cfg != null) {
				// For an empty device list, an unbound open-login account is sent to account
				// input; otherwise it goes to device management.
				if (0 == m_aryUsrData.size()) {
					if (!m_appVerInfo.bind() && 0 != m_iLoginType) {
						launchItem(1326, 6, AppInputAccount.class);
					} else {
						launchItem(1320, 6, AppDevManage.class);
					}
				} else {
					launchItem(1303, 6, AppMoreInfoTab.class);
				}
			} else {
				toVerifyLoginUtil(true);
			}
		}
	}

	private void titleLeftPress() {
		if (m_appVerInfo.enterCode() && (null != m_aryUsrData)) {
			// While a playback is loaded, the left title button returns to monitor instead of
			// opening the menu.
			if ((m_lstRecordSplit != null) && (m_lstRecordSplit.size() > 0)) {
				btnPlaybackBar2Monitor();
			} else {
				if (!m_appVerInfo.bind() && 0 != m_iLoginType) {
					launchItem(1326, 6, AppInputAccount.class);
				} else {
					openMenu(Gravity.START);
				}
			}
		} else {
			toVerifyLoginUtil(true);
		}
	}

	private void setPlaybackSpeedLevel() {

		List<String> speedList = new ArrayList<String>();

		speedList.add(getString(R.string.playback_speed_slow));
		speedList.add(getString(R.string.playback_speed_normal));
		speedList.add(getString(R.string.playback_speed_fast));
		int curSpeed = 1;

		// Maps the stored level to a dialog index: 1000 to 0, 400 to 1, 200 to 2. Any other value
		// preselects index 1.
		switch (m_eSpeedLevel) {
		case 1000: {
			curSpeed = 0;
		}
			break;
		case 400: {
			curSpeed = 1;
		}
			break;
		case 200: {
			curSpeed = 2;
		}
			break;
		}

		DialogButton speedSet = new DialogButton(this, speedList, curSpeed);

		speedSet.setTitle(getString(R.string.playback_select_speed_title));
		speedSet.setId(3);
		speedSet.setItemClickListener(itemClickListener);

		speedSet.show();
	}

	/**
	 * This is the inverse of the mapping in setPlaybackSpeedLevel. An id of -1 means nothing was
	 * picked and changes nothing.
	 */
	private void setSpeed(int speedId) {
		if (speedId != -1) {
			switch (speedId) {
			case 2: {
				m_eSpeedLevel = 200;
			}
				break;
			case 1: {
				m_eSpeedLevel = 400;
			}
				break;
			case 0: {
				m_eSpeedLevel = 1000;
			}
				break;
			default:
				break;
			}

			// The timer is restarted only while status is 1, so a new speed takes effect at once.
			// In other states it is just stored for the next start.
			if (1 == m_ePlayBackStatus) {
				playBackStartTimer();
			}
		}
	}

	private void bottomRightPress() {
		// While a playback is loaded, this button opens the speed picker instead of a new
		// playback.
		if ((m_lstRecordSplit != null) && (m_lstRecordSplit.size() > 0)) {
			setPlaybackSpeedLevel();
		} else {
			if (m_curTracker != null) {
				if (m_curTracker.isExpire()) {
					showErrDlg(getString(R.string.str_msg_dlg_expire));
				} else {
					stopShimmer();
					launchPlaybackDurationPickerDialog();
				}
			}
		}
	}

	private void bottomLeftPress() {
		if (Scene.playback == m_scene) {
			btnPlaybackBarPlayPause();
		} else {
			switchPhoneOrDevice();
		}
	}

	private void procOnClickListener(View v) {
		switch (v.getId()) {
		case R.id.app_main_tutorial_image_view:
			// Pages advance navi, then toggle, then playback. A click on the last page hides the
			// tutorial and starts verification.
			if (R.drawable.tutorial_app_navi == (Integer) m_tutorial.getTag())
				showTutorial(true, R.drawable.tutorial_app_toggle);
			else if (R.drawable.tutorial_app_toggle == (Integer) m_tutorial.getTag())
				showTutorial(true, R.drawable.tutorial_app_playback);
			else {
				showTutorial(false, 0);
				toVerify();
			}
			break;
		case R.id.app_items_imageButton_left:
			titleLeftPress();
			break;
		case R.id.app_items_imageButton_right:
			procOnClickTitleRight();
			break;
		case R.id.app_map_view_btn_navi: {

			if ((m_lastTm != null) && (m_curTracker != null)) {
				if (m_curTracker.isExpire()) {
					showErrDlg(getString(R.string.str_msg_dlg_expire));
				} else {
					ArrayList<String> appsList = getNaviApps();

					// With no navigation app found, a single download entry is offered for the
					// current map.
					if (appsList.size() == 0) {
						if (1 == getCurMapViewType()) {
							appsList.add("百度地图（需下载）");
						} else {
							appsList.add("Google Map(Download)");
						}
					}

					DialogButton button = new DialogButton(AppMain.this, appsList);

					button.setItemClickListener(itemClickListener);
					button.setTitle(getString(R.string.choose_app_navi));
					button.setId(1);
					button.show();
				}
			}
		}
			break;
		case R.id.map_overlay_popup_title_btn_detail:
			if (m_scene != Scene.playback) {
				launchItem(1303, 6, AppMoreInfoTab.class);
			}

			break;
		case R.id.app_map_btn_status_monitor:
			bottomRightPress();
			break;
		case R.id.show_playback_split:
			if (m_lstSplitPbRange != null && m_lstSplitPbRange.size() != 0) {
				showPlaySplitList(false);
			} else {
				showErrDlg(getString(R.string.str_msgdlg_playback_data_null));
			}
			break;
		case R.id.map_marker_view_layout:
			showBmapInfo();
			break;
		case R.id.app_map_view_bt_zoom_up:
			btnZoomIn();
			break;
		case R.id.app_map_view_bt_zoom_down:
			btnZoomOut();
			break;
		case R.id.app_map_view_btn_maptype: {
			int type;
			if (getCurMapViewType() == 1)
				type = m_baiduApi.switchMapType();
			else
				type = m_gMapInvoke.switchMapType();

			// The icon follows the type returned by the switch, not the one before it.
			map_type.setBackgroundResource(
					type == 1 ? R.drawable.planimetric_map : R.drawable.satellite_map);
		}

			break;
		case R.id.app_map_view_btn_my_location: {
			bottomLeftPress();
		}
			break;
		case R.id.to_setting_model:
			// The device counts as online only when isOnline is exactly "1".
			if (m_lastTm != null && "1".equals(m_lastTm.isOnline())) {
				launchItem(1348, 6, AppDevTrace.class);
			} else {
				showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
			}
			break;
		}
	}
}

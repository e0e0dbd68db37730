/*
 * Shows and drives offline map downloads in two pages held by a ViewFlipper: a download list of
 * cities already fetched or in progress, and a city list of hot cities and all cities. onCreate
 * binds the widgets, takes the offline map object from AppMain and swaps AppMain's offline map
 * listener for this activity's own, then loads the download page. Each load runs in an AsyncTask:
 * the background step reads lists from AppMain into fields, and the post-execute step pushes them
 * into adapters and sets visibility. The listener and the radio tabs start new loads, the action
 * bar buttons act on the status lists kept from the last download load, and onDestroy hands the
 * listener back to AppMain.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adapter.HotCityAdapter;
import com.adapter.OfflineExAdapter;
import com.adapter.OfflineUpdateAdapter_old;
import com.welveTo.AppBaseActivity;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.lorvetix.tracker.R;
import com.widget.IconTextView;

import java.util.List;

public class AppSettingOfflineMap extends AppBaseActivity {
	/** 监听View点击*/
	private View.OnClickListener m_OnViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			procOnClick(v);
		}
	};

	/** 监听RadioGroup的Check事件*/
	private RadioGroup.OnCheckedChangeListener m_OnRadioGroupCheckedChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			procOnCheckedChanged(group, checkedId);
		}
	};

	/** 离线地图的监听*/
	private final MKOfflineMapListener m_mKOfflineMapListener = new MKOfflineMapListener() {

		/**
		 * 离线地图相关的回调，下载更新时刷新当前显示页的数据
		 * @param type  回调类型
		 * @param state 状态参数
		 */
		@Override
		public void onGetOfflineMapState(int type, int state) {
			// A download update callback reloads whichever page the tabs show, the download page
			// or the city page. The null check skips callbacks while the tab button is not yet
			// bound, and callback types other than TYPE_DOWNLOAD_UPDATE are ignored.
			if(m_rbDowns != null) {
				Log.i(TAG, "onGetOfflineMapState("+type+", "+state+")  m_rbDowns.isChecked() = " + m_rbDowns.isChecked());
				switch (type) {
				case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
					if(m_rbDowns.isChecked()) {
						new UpdateAsyncTask4Down().execute();
					} else {
						new UpdateAsyncTask4City().execute();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	private final String TAG = "AppSettingOfflineMap";

	/** 界面控件 */
	private IconTextView m_btnLeft                              = null;
	private IconTextView m_btnRight                             = null;
	private RadioGroup   m_rgTitle                              = null;
	private RadioButton  m_rbDowns                              = null;
	private RadioButton  m_rbCitys                              = null;
	private ViewFlipper  m_vf                                   = null;

	// Download控件
	private LinearLayout m_dw_ll                                = null;
	private FrameLayout  m_dw_update_hint                       = null;
	private ImageButton  m_dw_updateBtnClose                    = null;
	private FrameLayout  m_dw_fl_empty                          = null;
	private FrameLayout  m_dw_fl_lst                            = null;
	private LinearLayout m_dw_fl_lst_ll                         = null;
	private ListView     m_dw_fl_lst_ll_list_view               = null;
	private LinearLayout m_dw_ll_bar                            = null;
	private RelativeLayout m_dw_ll_bar_update_all = null;
	private TextView       m_dw_ll_bar_update_cnt =   null;
	private FrameLayout  m_dw_ll_bar_down_all                   = null;
	private FrameLayout  m_dw_ll_bar_pause_all                  = null;
    
	// City控件
	private LinearLayout m_cy_ll                                = null;
	private LinearLayout m_cy_ll_sub_search_ll                  = null;
	private EditText     m_cy_ll_sub_search_ll_ed               = null;
	private LinearLayout m_cy_ll_sub_list_ll                    = null;
	private LinearLayout m_cy_ll_sub_list_ll_top                = null;
	private ListView     m_cy_ll_sub_list_ll_top_list           = null;
	private LinearLayout m_cy_ll_sub_list_ll_entire_country     = null;
	private ExpandableListView m_cy_ll_sub_list_ll_entire_country_expand_list = null;

	/** Adapter 变量 * /
	/** 下载 * /
	/** 当前下载更新 */
	private OfflineUpdateAdapter_old m_OfflineUpdateAdapter          = null;

	/** 城市 * /
	/** 热点城市 */
	private HotCityAdapter m_HotCityAdapter                    = null;

	/** 全国城市 */
	private OfflineExAdapter m_OfflineExAdapter                    = null;

	/** App 变量*/
	private AppSettingOfflineMap m_instance = null;
	/**
	 * Taken from AppMain's static instance in initVal; when that instance is null, onCreate ends
	 * with an IllegalStateException.
	 */
	private AppMain              m_appMain  = null;
	/**
	 * Offline map object owned by AppMain; the adapters and the action bar bulk actions call
	 * pause, start and remove on it by city id.
	 */
	private MKOfflineMap    m_MKOfflineMap                       = null;
	private List<MKOLSearchRecord> m_HotCityList                 = null;             // 热点城市列表
	private List<MKOLSearchRecord> m_AllCityList                 = null;             // 全国城市列表
	private List<MKOLUpdateElement> m_AllUpdateInfo              = null;             // 获取所有更新信息
	/**
	 * These three lists are filled from the adapter by updateAdapter4Down and read by the action
	 * bar clicks in procOnClick. They stay null until the first load with a non-empty list, which
	 * is why those clicks check for null.
	 */
	private List<MKOLUpdateElement> m_updateEnable               = null;    // 可更新
	private List<MKOLUpdateElement> m_updateDowning              = null;    // 下载中
	private List<MKOLUpdateElement> m_updateSuspended            = null;    // 已暂停

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initVal needs the widgets bound by initWidget before it registers the
		// listener, and the first download load needs m_appMain and the offline map object set by
		// initVal.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_items_offline_map);

		// 接收参数
		parserBundle();

		// 初始化界面控件
		initWidget();

		// 初始化数据
		initVal();

		// 当显示列表时就显示Download页
		new UpdateAsyncTask4Down().execute();
	}

	/** 当界面获取Focus*/
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// Each time the window regains focus, for instance after returning from the settings
		// screen opened by the right button, the button text is refreshed from the base class's
		// Wi-Fi state.
		if(hasFocus) {
			if(m_net.isWifiConnected()) {
				m_btnRight.setText(R.string.actionbar_wifi_connected);
			} else {
				m_btnRight.setText(R.string.actionbar_wifi_disconnected);
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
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
		Log.i(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		m_instance = null;

		// 重定向回接收返回的监听
		m_appMain.initMKOfflineMapListener();

		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp("+keyCode+")");
		// A back key release that was not canceled leaves through toExit, as the left button does,
		// and is consumed so the default back handling does not also run.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && !event.isCanceled()) {
			toExit(0, null, true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** 获取返回值*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** 初始化数据*/
	private void initVal() {
		// Stores this activity, fetches AppMain and its offline map object, then redirects
		// AppMain's offline map callbacks to this activity's listener.
		m_instance = this;
		m_appMain = AppMain.m_instance;
		if(m_appMain == null)
			throw new IllegalStateException("AppSettingOfflineMap Can't get parent AppMain Activity from initVal()!");

		// 得到离线地图的对象
		m_MKOfflineMap = m_appMain.getMKOfflineMapObj();

		m_appMain.resetMKOfflineMapListener(m_mKOfflineMapListener);
	}

	/** Update Adapter */
	/** 获取ALL数据*/
	private void updateOfflineData4City() {
		// Runs on the AsyncTask background thread. It refreshes the update info too, because both
		// city adapters are given it alongside the city lists.
		m_HotCityList = m_appMain.getBmapHotCityList(true);
		m_AllCityList = m_appMain.getBmapOfflineCityList(false);
		m_AllUpdateInfo = m_appMain.getBmapAllUpdateInfo(false);
	}

	/** 获取下载数据*/
	private void updateOfflineData4Down() {
		// Runs on the background thread; the download page only needs the update info, which
		// updateAdapter4Down then splits by status.
		m_AllUpdateInfo = m_appMain.getBmapAllUpdateInfo(true);
	}

	/** 更新下载的Adapter*/
	public void updateAdapter4Down() {
		// With no update info the list and action bar are hidden and the empty frame shown; the
		// early return leaves the three status lists as the last non-empty load set them.
		if (null == m_AllUpdateInfo || m_AllUpdateInfo.size() == 0) {
			m_dw_fl_lst_ll.setVisibility(View.GONE);
			m_dw_ll_bar.setVisibility(View.GONE);
			m_dw_fl_empty.setVisibility(View.VISIBLE);
			return;
		}

		// The adapter is created once and bound to the list view; later loads only hand it the new
		// list.
		if(null == m_OfflineUpdateAdapter) {
			m_OfflineUpdateAdapter = new OfflineUpdateAdapter_old(this, m_AllUpdateInfo, m_MKOfflineMap);
			m_dw_fl_lst_ll_list_view.setAdapter(m_OfflineUpdateAdapter);
		} else {
			m_OfflineUpdateAdapter.updateData(m_AllUpdateInfo);
		}

		m_dw_fl_lst_ll.setVisibility(View.VISIBLE);
		m_dw_ll_bar.setVisibility(View.VISIBLE);
		m_dw_fl_empty.setVisibility(View.GONE);

		// 获取状态列表：1 下载中，3 已暂停，2 等待中
		m_updateEnable = m_OfflineUpdateAdapter.getUpdateEnable();
		m_updateDowning = m_OfflineUpdateAdapter.getStatusList(1);
		m_updateSuspended = m_OfflineUpdateAdapter.getStatusList(3);
		List<MKOLUpdateElement> waiting = m_OfflineUpdateAdapter.getStatusList(2);

		// 等待中的也算作下载中
		for (int i = 0; i < waiting.size(); i++) {
			m_updateDowning.add(waiting.get(i));
		}

		// Buttons with nothing to act on get the pressed background as a disabled look. With, say,
		// 4 updatable cities, the count label shows 4 and the normal background is used.
		if (m_updateEnable.size() == 0) {
			m_dw_ll_bar_update_all.setBackgroundResource(R.drawable.local_map_action_bar_background_pressed);
			m_dw_ll_bar_update_cnt.setVisibility(View.GONE);
		} else {
			m_dw_ll_bar_update_all.setBackgroundResource(R.drawable.local_map_action_bar_background);
			m_dw_ll_bar_update_cnt.setText(""+m_updateEnable.size());
			m_dw_ll_bar_update_cnt.setVisibility(View.VISIBLE);
		}

		if (m_updateDowning.size() == 0) {
			m_dw_ll_bar_pause_all.setBackgroundResource(R.drawable.local_map_action_bar_background_pressed);
		} else {
			m_dw_ll_bar_pause_all.setBackgroundResource(R.drawable.local_map_action_bar_background);
		}

		if (m_updateSuspended.size() == 0) {
			m_dw_ll_bar_down_all.setBackgroundResource(R.drawable.local_map_action_bar_background_pressed);
		} else {
			m_dw_ll_bar_down_all.setBackgroundResource(R.drawable.local_map_action_bar_background);
		}
	}

	/** 更新城市的Adapter*/
	private void updateAdapter4City() {
		// The hot city and whole-country sections are shown or hidden independently, each by
		// whether its own list is empty; each adapter is created once and then updated.
		if (null == m_HotCityList || m_HotCityList.size() == 0) {
			m_cy_ll_sub_list_ll_top.setVisibility(View.GONE);
		} else {
			if (null == m_HotCityAdapter) {
				m_HotCityAdapter = new HotCityAdapter(this, m_HotCityList, m_AllUpdateInfo, m_MKOfflineMap);
				m_cy_ll_sub_list_ll_top_list.setAdapter(m_HotCityAdapter);
			} else {
				m_HotCityAdapter.updateDate(m_HotCityList, m_AllUpdateInfo);
			}
			m_cy_ll_sub_list_ll_top.setVisibility(View.VISIBLE);
		}

		if (null == m_AllCityList || m_AllCityList.size() == 0) {
			m_cy_ll_sub_list_ll_entire_country.setVisibility(View.GONE);
		} else {
			if (null == m_OfflineExAdapter) {
				m_OfflineExAdapter = new OfflineExAdapter(this, m_AllCityList, m_AllUpdateInfo, m_MKOfflineMap);
				m_cy_ll_sub_list_ll_entire_country_expand_list.setAdapter(m_OfflineExAdapter);
				// Removes the ExpandableListView's default group expand indicator.
				m_cy_ll_sub_list_ll_entire_country_expand_list.setGroupIndicator(null);
			} else {
				m_OfflineExAdapter.updateData(m_AllCityList, m_AllUpdateInfo);
			}
			m_cy_ll_sub_list_ll_entire_country.setVisibility(View.VISIBLE);
		}
	}

	/** procXXXX() 业务处理函数*/
	/** 解析 Bundle 数据*/
	private void parserBundle() {
		getIntent().getExtras();
	}

	/** 初始化界面*/
	private void initWidget() {
		m_btnLeft = (IconTextView)findViewById(R.id.app_setting_items_offline_imageButton_left);
		m_btnRight = (IconTextView)findViewById(R.id.app_setting_items_offline_imageButton_right);
		m_rgTitle = (RadioGroup)findViewById(R.id.app_setting_items_offline_local_map_tab);
		m_rbDowns = (RadioButton)findViewById(R.id.app_setting_items_offline_rb_local_map_tab_download_list);
		m_rbCitys = (RadioButton)findViewById(R.id.app_setting_items_offline_rb_local_map_tab_city_list);
		m_vf = (ViewFlipper)findViewById(R.id.app_setting_items_offline_local_map_view_flipper);

		m_btnLeft.setOnClickListener(m_OnViewClick);
		m_btnRight.setOnClickListener(m_OnViewClick);

		m_rgTitle.setOnCheckedChangeListener(m_OnRadioGroupCheckedChange);

		initDownView();
		initCityView();
	}

	/** 初始化DOWNLOAD界面*/
	private void initDownView() {
		m_dw_ll = (LinearLayout)findViewById(R.id.local_map_download_list_ll);
		m_dw_update_hint = (FrameLayout)findViewById(R.id.local_map_download_list_update_hint);
		m_dw_updateBtnClose = (ImageButton)findViewById(R.id.local_map_download_list_update_hint_close);
		m_dw_fl_lst = (FrameLayout)findViewById(R.id.local_map_download_list_fl);
		m_dw_fl_lst_ll = (LinearLayout)findViewById(R.id.local_map_download_list_fl_ll);
		m_dw_fl_lst_ll_list_view = (ListView)findViewById(R.id.local_map_download_list_view);
		m_dw_fl_empty = (FrameLayout)findViewById(R.id.local_map_download_list_empty);
		m_dw_ll_bar = (LinearLayout)findViewById(R.id.local_map_download_list_action_bar);
		m_dw_ll_bar_update_all = (RelativeLayout)findViewById(R.id.local_map_download_list_update_all);
		m_dw_ll_bar_update_cnt = (TextView)findViewById(R.id.local_map_can_update_count);
		m_dw_ll_bar_down_all = (FrameLayout)findViewById(R.id.local_map_download_list_start_all);
		m_dw_ll_bar_pause_all = (FrameLayout)findViewById(R.id.local_map_download_list_pause_all);

		/*设置监听*/
		m_dw_update_hint.setOnClickListener(m_OnViewClick);
		m_dw_updateBtnClose.setOnClickListener(m_OnViewClick);
		m_dw_ll_bar_update_all.setOnClickListener(m_OnViewClick);
		m_dw_ll_bar_down_all.setOnClickListener(m_OnViewClick);
		m_dw_ll_bar_pause_all.setOnClickListener(m_OnViewClick);

		/*初始化数据*/
		m_dw_update_hint.setVisibility(View.GONE);
	}

	/** 初始化CITY界面*/
	private void initCityView() {
		m_cy_ll = (LinearLayout)findViewById(R.id.local_map_city_ll);
		m_cy_ll_sub_search_ll = (LinearLayout)findViewById(R.id.local_map_city_ll_sub_search_ll);
		m_cy_ll_sub_search_ll_ed = (EditText)findViewById(R.id.local_map_city_ll_sub_search_ll_search_ed_text);
		m_cy_ll_sub_list_ll = (LinearLayout)findViewById(R.id.local_map_city_ll_sub_list_ll);
		m_cy_ll_sub_list_ll_top = (LinearLayout)findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_top);
		m_cy_ll_sub_list_ll_top_list = (ListView)findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_top_listView);
		m_cy_ll_sub_list_ll_entire_country = (LinearLayout)findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_entire_country);
		m_cy_ll_sub_list_ll_entire_country_expand_list = (ExpandableListView)findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_entire_country_expand_list);

		m_cy_ll_sub_search_ll.setVisibility(View.GONE);
	}

	/** procXXXX() 业务处理函数*/
	/** 监听View点击*/
	private void procOnClick(View v) {
		// Routes clicks by view id. The left button and the back key share the exit path; the
		// right button opens system settings; the three action bar buttons apply one offline map
		// call per city in the matching status list.
		switch(v.getId()) {
		case R.id.app_setting_items_offline_imageButton_left:
				toExit(0, null, true);
			break;
		case R.id.app_setting_items_offline_imageButton_right:
			// Below API level 10 the general settings screen opens; otherwise the Wi-Fi settings
			// screen opens.
			if(Build.VERSION.SDK_INT < 10) {
				toIntent(new Intent(android.provider.Settings.ACTION_SETTINGS), false, 0, true);
			} else {
				toIntent(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), false, 0, true);
			}
			break;
		/** Down */
		case R.id.local_map_download_list_pause_all:
			// Pauses every city that was downloading or waiting at the last download load.
			if(m_updateDowning != null) {
				for (int nIndex = 0; nIndex < m_updateDowning.size(); nIndex++) {
					m_MKOfflineMap.pause(m_updateDowning.get(nIndex).cityID);
				}
			}
			break;
		case R.id.local_map_download_list_start_all:
			// Restarts every city that was paused at the last download load.
			if(m_updateSuspended != null) {
				for (int nIndex = 0; nIndex < m_updateSuspended.size(); nIndex++) {
					m_MKOfflineMap.start(m_updateSuspended.get(nIndex).cityID);
				}
			}
			break;
		case R.id.local_map_download_list_update_all:
			if(m_updateEnable != null) {
				// For each updatable city the stored package is removed first and the download
				// then started again, so the city is fetched anew.
				for (int nIndex = 0; nIndex < m_updateEnable.size(); nIndex++) {
					m_MKOfflineMap.remove(m_updateEnable.get(nIndex).cityID);
					m_MKOfflineMap.start(m_updateEnable.get(nIndex).cityID);
				}
			}
			break;
		case R.id.local_map_download_list_update_hint_close:
			m_dw_update_hint.setVisibility(View.GONE);
			break;
		default: break;
		}
	}

	/** 监听RadioGroup的Check事件*/
	private void procOnCheckedChanged(RadioGroup group, int checkedId) {
		Log.i(TAG, "procOnCheckedChanged("+checkedId+")");
		// Page 0 of the flipper is the download page and page 1 the city page. A load starts only
		// when the shown page actually changes, so checking the tab that is already shown does not
		// reload it.
		if(m_rbDowns.getId() == checkedId) {
			if(m_vf.getCurrentView().getId() != m_dw_ll.getId()) {
				m_vf.setDisplayedChild(0);
				new UpdateAsyncTask4Down().execute();
			}
		} else if(m_rbCitys.getId() == checkedId) {
			if(m_vf.getCurrentView().getId() != m_cy_ll.getId()) {
				m_vf.setDisplayedChild(1);
				new UpdateAsyncTask4City().execute();
			}
		}
	}

	/** City异步数据请求*/
	private class UpdateAsyncTask4City extends AsyncTask<Void, Void, String>{
		/**
		 * Reads the city data off the main thread; onPostExecute then runs on the main thread,
		 * where the adapters and views may be touched.
		 */
		@Override
		protected String doInBackground(Void... params) {
			updateOfflineData4City();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			updateAdapter4City();
		}
	}

	/** Download异步数据请求*/
	private class UpdateAsyncTask4Down extends AsyncTask<Void, Void, String>{
		/**
		 * Same split as the city task: the update info is read in the background and the download
		 * page is refreshed on the main thread. The String result is always null and unused.
		 */
		@Override
		protected String doInBackground(Void... params) {
			updateOfflineData4Down();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			updateAdapter4Down();
		}
	}
}

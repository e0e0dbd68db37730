/*
 * Shows one device's detail screen as swipeable pages, with a title bar and a four-tab bottom bar.
 * The pages are message info or an expiry notice, operations, an optional OBD chart and push
 * messages. onCreate reads the intent extras into device fields, then builds the views, the page
 * list, the adapter and the page listener, and starts an unread-message check. Pages call back
 * into the public methods to read push messages, open message details, launch operation screens
 * and register local broadcast receivers. onResume and onPause broadcast a start or stop of
 * monitoring to those receivers. Sharing runs through a popup whose result picks the target app,
 * then reverse-geocodes the device and sends text with a map link.
 */
package com.lorvetix.tracker_old;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.brivelio.ChartData4ObdLine;
import com.lorvetix.tracker.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evraRex.SvrRequestParams;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.LatLngToPosition;
import com.melvirex.PushViewBaidu;
import com.melvirex.PushViewGoogle;
import com.melvirex.pushMsgDetails;
import com.util.AppInfo;
import com.util.DevFunSet_old;
import com.util.Tools;
import com.util.pushMsg;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class AppMoreInfoTab extends AppBaseFragmentActivity{
	static final String TAG = "AppMoreInfoTab";

	private TextView title_tv = null;//设置标题
	private PageChangeListener pageListener = null;
	private LocalBroadcastManager localBroadcastManager = null;//本地广播
	/**
	 * Reverse-geocoder created anew for each accepted share request in procShareMenuResult.
	 */
	private LatLngToPosition getPosition = null;

	/**
	 * One handler serves the title bar buttons and all four bottom tabs.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.app_items_imageButton_left: {
					toExit(RESULT_CANCELED, true);
				}
				break;
				case R.id.app_items_imageButton_right: {
					if (v.getVisibility() == View.VISIBLE) {
						// The right button's text is set in onPageSelected. On the push page it
						// reads edit_push_record and toggles edit mode of the push fragment, which
						// initPager always adds last. Otherwise it opens the share menu.
						if (m_topRight.getText().equals(getString(R.string.edit_push_record))) {
							if (!((AppMoreInfoTabPush)fragments.get(fragments.size() - 1)).isEmpty()) {
								((AppMoreInfoTabPush)fragments.get(fragments.size() - 1)).switchStatus();
							}else{
								showTipDlg(getString(R.string.push_record_empty));
							}
						} else {
							toShareMenu();
						}
					}
				}
				break;
				// The chart tab's pager index follows m_permission: 2 when set, otherwise 1.
				case R.id.chart_layout: {
					if (m_permission) {
						m_ViewPager.setCurrentItem(2);
					}else{
						m_ViewPager.setCurrentItem(1);
					}
				}
				break;

				case R.id.info_layout: {
					m_ViewPager.setCurrentItem(0);
				}
				break;

				// The push page is always the last fragment, so its index is size - 1 whether the
				// list holds 2, 3 or 4 pages.
				case R.id.notify_layout: {
					m_ViewPager.setCurrentItem(fragments.size() - 1);
				}
				break;

				case R.id.operate_layout: {
					m_ViewPager.setCurrentItem(1);
				}
				break;
			}
		}
	};

	/**
	 * The four bottom tabs in fixed order: info, operate, chart, notify. Indices match the id and
	 * drawable arrays in PageChangeListener and the logical page numbers 0 to 3.
	 */
	private ArrayList<View> navis = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreateView()->Entry:香港");

		setContentView(R.layout.app_more_info_tab);

		// Must run before initVal, because initPager reads m_isExpire, m_devFunSet and m_bundle.
		parserBundle();
		initVal();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetched here so it is set before onResume sends the first switchMonitor broadcast and
		// before fragments register receivers.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);//获取广播实例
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

		switchMonitor(true);//开启局部监控任务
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

		switchMonitor(false);//关闭局部监控任务
	}

	@Override
	public void onDestroy() {
		// Pending server requests are cancelled before teardown, and the field is cleared so
		// nothing reuses them.
		if (m_httpReq != null){
			m_httpReq.cancelRequests();
			m_httpReq = null;
		}
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	/**
	 * 在部分或全局停止监控任务
	 *
	 * @param open 是否开启任务
	 */
	private void switchMonitor(boolean open) {
		// The broadcast action is the TAG string. Receivers registered through setBroadReceiver
		// with a matching filter get open_monitor true on resume and false on pause.
		Intent intent = new Intent(TAG );
		intent.putExtra("open_monitor", open);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 按键消息侦听
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		boolean result = true;
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK: {
				// A cancelled key-up goes to default handling; a completed back press leaves with
				// RESULT_CANCELED.
				if(!event.isCanceled()) {
					toExit(RESULT_CANCELED, true);
				} else {
					result = super.onKeyUp(keyCode, event);
				}
			}
			break;

			default:{
				result = super.onKeyUp(keyCode, event);
			}
			break;
		}

		return (result);
	}

	/**
	 * 返回处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode+ ") --> Entry");
		switch(requestCode){
			// Only the share popup's result is handled; every request code still reaches super.
			case TO_POPUP_SHARE:
				procShareMenuResult(resultCode);
			break;
		}
		Log.i(TAG, "onActivityResult() --> Exit");
		super.onActivityResult(requestCode, resultCode, data);
	}
	// ---------------------------------------------------------------------------------------------
	private String m_szDevDid = "";
	private String m_szDevProtocol = "";
	private String m_szModelId = "";
	private String m_szDevStatus = "";
	private String m_szDevName = "";
	private boolean m_cmdVersion = false;
	private boolean m_isNewCmd = false;
	private boolean m_permission = false;
	private boolean m_isExpire = false;//设备是否过期

	/**
	 * 1 selects Baidu coordinates and Baidu share URLs; any other value, including the default 0,
	 * selects the Google flow.
	 */
	private int m_iMapType = 0;

	// ---------------------------------------------------------------------------------------------
	public String m_szMsgBaseAdr = "";//消息地址
	public String m_szMsgDiagnosis = "";//消息诊断集
	public ChartData4ObdLine m_dataObdLine = null;//OBD动态显示列表数据集

	private SvrRequestParams m_httpReq = null;
	private IconTextView m_topRight = null;
	private ViewPager m_ViewPager = null;

	private final static int TO_POPUP_SHARE = 1286;
	private final static int TO_SOCIAL_APP = 1287;
	private final static int TO_PUSH_MSG_DETAILS = 1288;
	// ---------------------------------------------------------------------------------------------

	private ArrayList<Fragment> fragments;

	private Bundle m_bundle = null;
	private DevFunSet_old m_devFunSet = null;

	/**
	 * Checks off the UI thread whether the logged-in user has unread messages, giving false when
	 * no config exists. onPostExecute updates the notify icon through pageListener, so this task
	 * may only start after initVal has created that listener.
	 */
	private class HasNotRead extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return (m_app.m_cfg != null)?m_app.m_db.hasNotReadMsg(m_app.m_cfg.login_szUsr):false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pageListener.readRemind(result);
		}
	}
	public void refreshNotify(){
		new HasNotRead().execute();
	}

	/**
	 * Page order: expiry notice or message info first. Then, only when not expired, operations,
	 * plus the chart when the OBD flag is set. Push messages always come last. The list therefore
	 * holds 2, 3 or 4 pages, and the operate and chart tabs become visible only when their page
	 * exists.
	 */
	private void initPager(){
		fragments = new ArrayList<Fragment>();

		if(m_isExpire) {
			fragments.add(AppMoreInfoExpire.newInstance(m_bundle));
		}else {
			fragments.add(AppMoreInfoTabMsg.newInstance(m_bundle));
		}

		if(!m_isExpire) {

			fragments.add(AppMoreInfoTabOpt.newInstance(m_bundle));
			navis.get(1).setVisibility(View.VISIBLE);

			if(m_devFunSet!=null && m_devFunSet.m_bObd){
				fragments.add(AppMoreInfoTabChart.newInstance(m_bundle));
				navis.get(2).setVisibility(View.VISIBLE);
			}
		}
		fragments.add(AppMoreInfoTabPush.newInstance(m_bundle));

		// A limit equal to the page count keeps every page alive while the user swipes.
		m_ViewPager.setOffscreenPageLimit(fragments.size());
	}

	/**
	 * Returns an empty list when config, database or user name is missing.
	 */
	public List<pushMsg> getPushMsgList(){
		List<pushMsg> lstPushMsg = new ArrayList<pushMsg>();
		if(m_app.m_cfg != null && m_app.m_db != null && m_app.m_cfg.login_szUsr != null) {
			lstPushMsg = m_app.m_db.queryMsg(m_app.m_cfg.login_szUsr);
		}

		return(lstPushMsg);
	}

	public void toPushMsgDetails(int position, pushMsg pm){
		Bundle bundle = new Bundle();
		bundle.putInt("from", 2);
		bundle.putParcelable("pushMsg",pm);
		Intent intent = null;
		// An empty longitude means the message has no position. It opens the expiry record when
		// the type is also empty, otherwise the plain details screen.
		if(pm.m_szLng.equals("")){
			if("".equals(pm.m_szType)){
				intent = new Intent(this, ExpireRecord.class);
			}else{
				intent = new Intent(this, pushMsgDetails.class);
			}
		}else{
			// 国内经纬度
			if (E2MxGeographic.mx_inChina(Double.parseDouble(pm.m_szLat), Double.parseDouble(pm.m_szLng), m_iMapType)){
				intent = new Intent(this, PushViewBaidu.class);
			}else{
				// 谷歌地图
				if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){
					intent = new Intent(this, PushViewGoogle.class);
				}else{
					intent = new Intent(this, pushMsgDetails.class);
				}
			}
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		toIntent(intent, true, TO_PUSH_MSG_DETAILS, true);
	}

	public void launchTabOpt(int requestCode, Class<?> cls, Bundle bundle, boolean bRequestOnLine){
		// Screens that need the device online are refused with an error dialog when the status is
		// "0".
		if(bRequestOnLine && m_szDevStatus.equals("0")) {
			showErrDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
		}else{
			Intent intent = new Intent(this, cls);

			// A bundle given by the caller is filled in place; null gets a fresh one.
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.putInt("from", 2);
			bundle.putString("devDid", m_szDevDid);
			bundle.putString("devProtocol", m_szDevProtocol);
			bundle.putString("modelId", m_szModelId);
			bundle.putBoolean("cmdVersion", m_cmdVersion);
			bundle.putBoolean("isNewCmd", m_isNewCmd);
			bundle.putString("devName", m_szDevName);
			// Coordinates and the function set are copied only when the activity received extras.
			if (m_bundle != null) {
				bundle.putString("devBmapLat", m_bundle.getString("devBmapLat"));
				bundle.putString("devBmapLng", m_bundle.getString("devBmapLng"));
				bundle.putString("devGmapLat", m_bundle.getString("devGmapLat"));
				bundle.putString("devGmapLng", m_bundle.getString("devGmapLng"));
				if (m_bundle.containsKey("modelFun")) {
					bundle.putString("modelFun", m_bundle.getString("modelFun"));
				}
			}
			intent.putExtras(bundle);
			toIntent(intent, true, requestCode, true);
		}
	}
	public void launchTabOpt(int requestCode, Class<?> cls, boolean bRequestOnLine){
		launchTabOpt(requestCode, cls, null, bRequestOnLine);
	}

	public void toShareMenu(){
		Intent intent = new Intent(this, SharePopupList.class);
		Bundle bundle = new Bundle();
		// The list is kept, because the popup's result code is later used as an index into it.
		m_lstShareAppInfo = Tools.getShareAppList(this);
		if(m_lstShareAppInfo.size() == 0){
			showErrDlg(getString(R.string.str_msgdlg_share_none_interface_app));
		}else{
			bundle.putInt("from", 2);
			bundle.putInt("to", 267);
			intent.putExtras(bundle);
			startActivityForResult(intent, TO_POPUP_SHARE);
		}
	}

	/**
	 * Builds the text as greeting plus address, a newline, and a Google Maps query link. For
	 * example, lat 22.3 and lng 114.1 give ...maps?q=22.3,114.1&t=m.
	 */
	private void googleShare(int resultCode, String mAddInfo){
		StringBuffer szTxt = new StringBuffer();
		szTxt.append(getString(R.string.str_monitor_share_i_am_here) + mAddInfo);
		szTxt.append("\n");
		szTxt.append("http://maps.google.com/maps?q=");
		szTxt.append(m_bundle.getString("devGmapLat"));
		szTxt.append(",");
		szTxt.append(m_bundle.getString("devGmapLng"));
		szTxt.append("&t=m");

		toLauncherShareApp(resultCode, szTxt.toString());
	}
	/**
	 * Requests a Baidu location share URL asynchronously. The listener carries the app index and
	 * address, so the share happens only once the URL arrives.
	 */
	private void baiduShare(int resultCode, String mAddInfo){
		LatLng mPoint = new LatLng(Double.parseDouble(m_bundle.getString("devBmapLat")), Double.parseDouble(m_bundle.getString("devBmapLng")));
		mShareUrlSearch = ShareUrlSearch.newInstance();
		mShareUrlSearch.setOnGetShareUrlResultListener(new shareListener(resultCode, mAddInfo));
		mShareUrlSearch.requestLocationShareUrl(new LocationShareURLOption().location(mPoint).snippet(mAddInfo).name(getString(R.string.str_monitor_share_i_am_here)));
	}
	/**
	 * Builds the share text from greeting, address, returned URL and app name, then launches the
	 * chosen app. POI and location results share one format.
	 */
	class shareListener implements OnGetShareUrlResultListener{
		private int code=0;
		private String mAddInfo = "";

		public shareListener(int code, String mAddInfo){
			this.code = code;
			this.mAddInfo = mAddInfo;
		}
		@Override
		public void onGetPoiDetailShareUrlResult(ShareUrlResult result) {
			String szTxt = getString(R.string.str_monitor_share_i_am_here) + mAddInfo + "\n";
			szTxt += result.getUrl();
			szTxt += getString(R.string.str_monitor_share_app_name);
			toLauncherShareApp(code, szTxt);
		}
		@Override
		public void onGetLocationShareUrlResult(ShareUrlResult result) {
			String szTxt = getString(R.string.str_monitor_share_i_am_here) + mAddInfo + "\n";
			szTxt += result.getUrl();
			szTxt += getString(R.string.str_monitor_share_app_name);
			toLauncherShareApp(code, szTxt);
		}
		/**
		 * Route share results are not used.
		 */
		@Override
		public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {
		}
	}
	private List<AppInfo> m_lstShareAppInfo = null;
	private ShareUrlSearch mShareUrlSearch = null;

	/**
	 * iAppId indexes m_lstShareAppInfo from the last toShareMenu call; the explicit component
	 * sends the text straight to that app.
	 */
	private void toLauncherShareApp(int iAppId, String szExtraText){
		Intent shareIntent=new Intent(Intent.ACTION_SEND);

		AppInfo appInfo = m_lstShareAppInfo.get(iAppId);
		shareIntent.setComponent(new ComponentName(appInfo.pkgName(), appInfo.launcherClassName()));
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, szExtraText);//要发送的数据
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toIntent(shareIntent, true, TO_SOCIAL_APP, true);
	}

	private void procShareMenuResult(final int resultCode){
		// A canceled popup (-1 from its back key, cancel button and outside area), or no extras,
		// shares nothing. Any other result code is passed on as the share app index.
		if(-1!=resultCode && m_bundle != null){
			// Sharing waits for the address: the position callback picks the Baidu or Google flow
			// with the same map type test as the start call below.
			getPosition = new LatLngToPosition(this);
			getPosition.setMapType(m_iMapType);
			getPosition.setPosition(new LatLngToPosition.GetPositionListener() {
				@Override
				public void position(String szAddrInfo) {
					if(1 == m_iMapType){
						baiduShare(resultCode, szAddrInfo);
					}else{
						googleShare(resultCode, szAddrInfo);
					}
				}
			});
			// The coordinate pair must match the map type: devBmap values for Baidu, devGmap
			// values for Google.
			if(1 == m_iMapType){
				getPosition.startPosition(new LatLng(Double.parseDouble(m_bundle.getString("devBmapLat")), Double.parseDouble(m_bundle.getString("devBmapLng"))));
			}else{
				getPosition.startPosition(new com.google.android.gms.maps.model.LatLng(Double.parseDouble(m_bundle.getString("devGmapLat")), Double.parseDouble(m_bundle.getString("devGmapLng"))));
			}
		}
	}
	
	/**
	 * Serves pages straight from the fragments list, so its count and order are those built in
	 * initPager.
	 */
	class TabAdaper extends FragmentPagerAdapter {
		public TabAdaper(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int pos) {
			// New pages use the instances built in initPager.
			return fragments.get(pos);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// The base class can hand back a fragment already held by the FragmentManager, for
			// example after recreation, instead of the getItem instance. Writing it back keeps
			// fragments pointing at the live page that clickListener casts and calls.
			Fragment f = (Fragment) super.instantiateItem(container, pos);
			fragments.set(pos, f);
			return f;
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	private void initVal(){
		m_httpReq = new SvrRequestParams(this);

		m_ViewPager = (ViewPager) findViewById(R.id.app_more_info_tab_pager);
		title_tv = (TextView)findViewById(R.id.app_items_textView_title);//设置标题
		title_tv.setText(R.string.str_app_fragment_info_tab_msg);

		View item_left = findViewById(R.id.app_items_imageButton_left);//返回设备界面
		item_left.setOnClickListener(clickListener);
		m_topRight = (IconTextView)findViewById(R.id.app_items_imageButton_right);//显示文本
		m_topRight.setText(R.string.actionbar_share);
		m_topRight.setOnClickListener(clickListener);
		m_topRight.showText(R.dimen.font_icon_size, R.string.actionbar_share);

		navis.add(findViewById(R.id.info_layout));
		navis.add(findViewById(R.id.operate_layout));
		navis.add(findViewById(R.id.chart_layout));
		navis.add(findViewById(R.id.notify_layout));


		initPager();

		m_ViewPager.setAdapter(new TabAdaper(getSupportFragmentManager()));
		pageListener = new PageChangeListener();
		m_ViewPager.setOnPageChangeListener(pageListener);

		for(View v : navis){
			v.setOnClickListener(clickListener);
		}

		refreshNotify();
	}


	/**
	 * Keeps the bottom tabs, title text and right button in step with the current page. It also
	 * holds the notify icon pair that readRemind swaps.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int[] ids_icon = {R.id.info, R.id.operate, R.id.chart ,R.id.notify};
		private int[] ids_text = {R.id.text_info, R.id.text_operate, R.id.text_chart ,R.id.text_notify};
		private int[] res_press = {R.drawable.moreinfotab_information_press, R.drawable.moreinfotab_operate_press, R.drawable.moreinfotab_chart_press ,R.drawable.moreinfotab_notify_press};
		private int[] res = {R.drawable.moreinfotab_information, R.drawable.moreinfotab_operate, R.drawable.moreinfotab_chart,R.drawable.moreinfotab_notify};

		/**
		 * Logical page 0 to 3, not the raw pager position.
		 */
		private int curPage = 0;

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
		public void onPageScrollStateChanged(int state){}

		// 是否有未读消息
		private void readRemind(boolean has) {

			// The array entries are replaced rather than only the view, so later onPageSelected
			// calls keep the unread icon. The pressed variant is applied while the notify page is
			// current.
			if (has){
			 	res[3] = R.drawable.new_moreinfotab_notify;
			 	res_press[3] = R.drawable.new_moreinfotab_notify_press;
			} else {
				res[3] = R.drawable.moreinfotab_notify;
				res_press[3] = R.drawable.moreinfotab_notify_press;
			}
			if (curPage != 3) {
				navis.get(3).findViewById(ids_icon[3]).setBackgroundResource(res[3]);
			} else {
				navis.get(3).findViewById(ids_icon[3]).setBackgroundResource(res_press[3]);
			}
		}
		public void onPageSelected(int position) {
			int[] strings = {
				R.string.str_app_fragment_info_tab_msg,
				R.string.str_app_fragment_info_tab_operate,
				R.string.str_app_fragment_info_tab_chart,
				R.string.str_app_fragment_info_tab_push};
			// Maps the pager position to a logical page. With fewer than four pages only the last
			// one, the push page, needs remapping to 3. Expired: [Expire, Push], position 1
			// becomes 1 + (4 - 2) = 3. No OBD: size 3, position 2 becomes 3.
			if(fragments.size()<4 && position==fragments.size()-1){
				position +=  (4-fragments.size());
			}
			// Page 0 offers sharing and page 3 offers editing the push record; every other page
			// hides the button but keeps its space.
			if (position == 0 || position == 3){
				m_topRight.setVisibility(View.VISIBLE);
				if(position == 0) {
					m_topRight.showText(R.dimen.font_icon_size, R.string.actionbar_share);
				} else if (position == 3) {
					m_topRight.showText(R.dimen.font_size_small, R.string.edit_push_record);
				}
			}else{
				m_topRight.setVisibility(View.INVISIBLE);
			}
			curPage = position;
			title_tv.setText(strings[position]);
			// Every tab is reset to its normal icon and gray text before the current tab is
			// highlighted.
			for(int j=0;j<navis.size();j++){
				navis.get(j).findViewById(ids_icon[j]).setBackgroundResource(res[j]);
				((TextView)navis.get(j).findViewById(ids_text[j])).setTextColor(getResources().getColor(R.color.gray));
			}
			navis.get(position).findViewById(ids_icon[position]).setBackgroundResource(res_press[position]);
			((TextView)navis.get(position).findViewById(ids_text[position])).setTextColor(getResources().getColor(R.color.actionbar_color));
		}
	}

	/**
	 * 注册广播接收器
	 *
	 * @param receiver
	 * @param filter
	 */
	public void setBroadReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Does nothing before onStart has fetched the manager.
		if (localBroadcastManager != null) {
			localBroadcastManager.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 注销广播接收器
	 *
	 * @param receiver
	 */
	public void removeBroadReceiver(BroadcastReceiver receiver) {
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(receiver);
		}
	}

	/**
	 * Without extras, all device fields keep their empty or false defaults and m_bundle stays
	 * null.
	 */
	private void parserBundle(){
		m_bundle = getIntent().getExtras();

		if(m_bundle != null) {
			m_szDevDid = m_bundle.getString("devDid");
			m_szDevProtocol = m_bundle.getString("devProtocol");
			m_szModelId = m_bundle.getString("modelId");
			m_szDevStatus = m_bundle.getString("devStatus");
			// A missing mapType reads as 0, which selects the Google flow.
			m_iMapType = m_bundle.getInt("mapType");
			m_szDevName = m_bundle.getString("devName");
			m_cmdVersion = m_bundle.getBoolean("cmdVersion");
			m_isNewCmd = m_bundle.getBoolean("isNewCmd");
			m_permission = m_bundle.getBoolean("permission");
			m_isExpire = m_bundle.getBoolean("isExpire");
			// An expired device gets a tip dialog here, and initPager then shows the expiry page
			// instead of operations.
			if (m_isExpire) {
				showTipDlg(getString(R.string.str_msg_dlg_expire));
			}

			if(m_bundle.containsKey("modelFun")){
				//模态功能集
				try {
					String szFun = m_bundle.getString("modelFun");
					// If parsing fails, the exception is logged and m_devFunSet stays null, so no
					// chart page is built.
					m_devFunSet = new DevFunSet_old(JSON.parseObject(szFun));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}

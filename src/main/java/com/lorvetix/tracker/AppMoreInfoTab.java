/*
 * Hosts the detail screens for one device as swipeable ViewPager pages with a row of four tab
 * buttons: info (or an expiry notice), operate, an optional chart page and push records. Device
 * fields come from the launching intent, and initPager picks which pages exist from expiry, the
 * stored user power and OBD support, so a pager position does not always equal a tab index. Child
 * pages call the public methods to start other screens, read push messages and register local
 * broadcast receivers. Results from started screens come back through onActivityResult and are
 * mostly passed on to the page that is showing. localBroadcastManager is set in onStart, so it
 * must not be used before then.
 */
package com.lorvetix.tracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONException;
import com.welveTo.AppBaseFragmentActivity;
import com.brivelio.ChartData4ObdLine;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalroLix.E2MxGeographic;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.melvirex.PushViewBaidu;
import com.melvirex.PushViewGaode;
import com.melvirex.PushViewGoogle;
import com.melvirex.pushMsgDetails;
import com.util.DevCnf;
import com.util.DevFunSet;
import com.util.pushMsg;
import com.widget.IconTextView;
import com.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class AppMoreInfoTab extends AppBaseFragmentActivity 
{	
	static final String TAG = "AppMoreInfoTab";
	
	private HttpWrap httpWrap;
	private TextView title_tv;
	private LocalBroadcastManager localBroadcastManager;
	private String szName;
	public static final String UPDATEDEVICENAMETITLE = "update_device_name_title";
	
	/**
	 * Only "updateName" is handled. On success it packs the new name, held in szName by
	 * httpActionEditName, into an intent, broadcasts the title refresh and hands the intent to the
	 * visible page with request code 1541 and RESULT_OK.
	 */
	private MyCallback httpCallback = new MyCallback() 
	{

		@Override
		public void onSuccess(String strCallKey, Object httpResult) {
			loadingDialogDismiss();
			
			switch(strCallKey){
	            case "updateName" :
		            Intent intent = new Intent();
					Bundle bundle = new Bundle();
	            	bundle.putString("devName", szName);
	            	intent.putExtras(bundle);

	            	updateTitleName();
					fragments.get(m_ViewPager.getCurrentItem()).onActivityResult(1541 , Activity.RESULT_OK, intent);
		            break;
			}
		}
		
		@Override
		public void onFailure(String strCallKey, Object httpResult) {
			loadingDialogDismiss();
			// A null tip means no message exists for this call key, so no dialog is shown.
			String szTips = m_app.getErrorTips(strCallKey);
			if(null != szTips) showTipDlg(m_app.getErrorTips(strCallKey));
		}

		@Override
		public void onStart() {
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.app_dev_manage_tab_tutorial_image_view:
					spKey_guide(false);
					break;
				case R.id.app_items_imageButton_left:
					back2Pre();
					break;
				case R.id.app_items_imageButton_right:
					// The right button is made visible only while the push tab is selected, so
					// this check stops taps on the hidden button from reaching the push page.
					if(v.getVisibility() == View.VISIBLE){
						// initPager always adds the push page last, so the last list entry can be
						// cast to AppMoreInfoTabPush.
						AppMoreInfoTabPush push = (AppMoreInfoTabPush)fragments.get(fragments.size()-1);
						if(!push.isEmpty()){
							push.switchStatus();
						}else{
							showTipDlg(getString(R.string.push_record_empty));
						}
					}
					break;
				case R.id.chart_layout:
					// The chart page, when added, always follows the operate page.
					m_ViewPager.setCurrentItem(2);
					break;
				case R.id.info_layout:
					m_ViewPager.setCurrentItem(0);
					break;
				case R.id.notify_layout:
					// The push page's position is 1, 2 or 3 depending on how many pages were
					// built, so it is found as the last index.
					m_ViewPager.setCurrentItem(fragments.size()-1);
					break;
				case R.id.operate_layout:
					m_ViewPager.setCurrentItem(1);
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.app_more_info_tab);		
		parserBundle();
		initVal();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs before onResume, so the manager exists by the time switchMonitor sends its
		// first broadcast.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		switchMonitor(true);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		switchMonitor(false);
	}
	
	/**
	 * Sends a local broadcast with action TAG. Any receiver registered for it learns whether
	 * monitoring should run: true while the activity is resumed, false once it pauses.
	 */
	private void switchMonitor(boolean isMonitor){
		Intent intent = new Intent(TAG);
		intent.putExtra("open_monitor", isMonitor);
		localBroadcastManager.sendBroadcast(intent);
	}
		
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Acts on the key release and skips canceled presses. It consumes the event so the default
		// finish does not run.
		if(KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()){
			back2Pre();
			return true;
		}
		else return super.onKeyUp(keyCode, event);
	}
	
	private void parserBundle(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The same Bundle is kept and later handed to every page, so the devCnf added below is
		// visible to the pages too.
		m_bundle = bundle;
		if (bundle != null){
			m_szDevDid = bundle.getString("devDid");
			m_szDevProtocol = bundle.getString("devProtocol");
			m_szModelId = bundle.getString("modelId");
			m_szDevStatus = bundle.getString("devStatus");
			m_iMapType = bundle.getInt("mapType");
			m_szDevName = bundle.getString("devName");
			m_cmdVersion = bundle.getBoolean("cmdVersion");
			m_isNewCmd = bundle.getBoolean("isNewCmd");
			// Missing permission or expiry flags default to false, which means a normal,
			// non-expired device.
			m_permission = bundle.getBoolean("permission", false);
			m_isExpire = bundle.getBoolean("isExpire", false);
			devCnf = m_app.DevCnfIndex(m_szModelId);
			bundle.putParcelable("devCnf", devCnf);
			
			if(m_isExpire) showTipDlg(getString(R.string.str_msg_dlg_expire));
			
			if (bundle.containsKey("modelFun")) {
				try {
					m_devFunSet = bundle.getParcelable("modelFun");
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initVal(){
		// Order matters here: navis must be filled before initPager shows tabs 1 and 2.
		// pageListener must exist before refreshNotify's task finishes and calls readRemind.
		httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
		m_ViewPager = (MyViewPager)findViewById(R.id.app_more_info_tab_pager);
		
		title_tv = (TextView)findViewById(R.id.app_items_textView_title);
		title_tv.setText(R.string.str_app_fragment_info_tab_msg);
		
		info_tab_image = (ImageView)findViewById(R.id.app_dev_manage_tab_tutorial_image_view);
		info_tab_image.setOnClickListener(clickListener);
		info_tab_image.setBackgroundResource(R.mipmap.tutorial_app_operation);
		
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(clickListener);
		m_topRight = (IconTextView)findViewById(R.id.app_items_imageButton_right);
		m_topRight.setOnClickListener(clickListener);
		
		navis.add(findViewById(R.id.info_layout));
		navis.add(findViewById(R.id.operate_layout));
		navis.add(findViewById(R.id.chart_layout));
		navis.add(findViewById(R.id.notify_layout));
		initPager();
		m_ViewPager.setAdapter(new TabAdaper(getSupportFragmentManager()));
		pageListener = new PageChangeListener();
		m_ViewPager.setOnPageChangeListener(pageListener);
		for(final View v : navis){
			v.setOnClickListener(clickListener);
		}

		refreshNotify();

		// The tutorial overlay appears only on the first visit, because the stored flag defaults
		// to true and is then cleared.
		if(m_app.getBoolVal4Key("SPKEY_APP_MORE_INFO_TABPUSH", true)){
			spKey_guide(true);
			m_app.setBoolVal4Key("SPKEY_APP_MORE_INFO_TABPUSH", false);
		}
	}

	/**
	 * Keeps the screen awake while the overlay is shown and removes the overlay from layout when
	 * it is closed.
	 */
	private void spKey_guide(boolean isOpen){
		if(isOpen){
			info_tab_image.setKeepScreenOn(true);
			info_tab_image.setVisibility(View.VISIBLE);
		}else{
			info_tab_image.setKeepScreenOn(false);
			info_tab_image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each call starts a new background check for unread messages, and its result sets the notify
	 * tab icon.
	 */
	public void refreshNotify() {new HasNotRead().execute();}

	/**
	 * Possible page lists are [Expire, Push] when expired, [Msg, Push] when user_power is 7, [Msg,
	 * Opt, Push], or [Msg, Opt, Chart, Push] when the function set reports OBD.
	 */
	private void initPager(){
		fragments = new ArrayList<Fragment>();
		if(this.m_isExpire) fragments.add(AppMoreInfoExpire.newInstance(m_bundle));
		else fragments.add(AppMoreInfoTabMsg.newInstance(m_bundle));
		if(!m_isExpire && m_app.getIntVal4Key("user_power", 1) != 7){
			
			m_bundle.putParcelable("devCnf", devCnf);
			fragments.add(AppMoreInfoTabOpt.newInstance(m_bundle));
			navis.get(1).setVisibility(View.VISIBLE);
			
			if(m_devFunSet != null && m_devFunSet.m_bObd()){
				fragments.add(AppMoreInfoTabChart.newInstance(m_bundle));
				navis.get(2).setVisibility(View.VISIBLE);
			}
		}
		fragments.add(AppMoreInfoTabPush.newInstance(m_bundle));
		// Setting the off-screen limit to the page count keeps every page alive while swiping, so
		// list entries stay attached.
		m_ViewPager.setOffscreenPageLimit(fragments.size());
	}
	
	/**
	 * Serves pages straight from the fragments list.
	 */
	class TabAdaper extends FragmentPagerAdapter
	{
	    public TabAdaper(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int statePosition) {
	        return fragments.get(statePosition);
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        // FragmentManager may hand back an existing fragment instead of calling getItem.
	        // Storing it keeps the list pointing at the live instance that the casts and result
	        // forwarding use.
	        Fragment f = (Fragment) super.instantiateItem(container, position);
	        fragments.set(position, f);
	        return f;
	    }

	    @Override
	    public int getCount() {
	        return fragments.size();
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1281 and 1539 go straight to the visible page. Code 1322 is a name edit handled
		// here. Code 12291 is acted on only with result 8196: it refreshes the title and then
		// forwards.
		switch(requestCode){
            case 1281 : {
                fragments.get(m_ViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
                break;
            }
            case 1539 : {
                fragments.get(m_ViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
				break;
			}
			case 1322 : {
                procEditOneLineResult(resultCode, data);
				break;
			}
			case 12291 : {
                if(8196 == resultCode){
					updateTitleName();
					fragments.get(m_ViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}


	/**
	 * Acts only on result 259 with data. A missing or empty "editOneDlgDetails" value shows an
	 * error dialog, and a non-empty one starts the rename request.
	 */
	private void procEditOneLineResult(int resultCode, Intent data){
    	if(259 == resultCode){
        	String szName = "";
    		if(null != data){
    			Bundle bundle = data.getExtras();
        		if(bundle.containsKey("editOneDlgDetails")){
                	szName = bundle.getString("editOneDlgDetails");
                }
    			if(null != szName && !szName.equals("")){
        			httpActionEditName(szName);
        		}else {
        			showErrDlg(getString(R.string.str_app_manage_edit_dev_name_tip));
        		}
        	}
    	}
	}
	
	/**
	 * The name is kept in a field so the HTTP success callback can pass it on. The loading dialog
	 * is closed in both callback branches.
	 */
	private void httpActionEditName(String szName){
		String tips = getString(R.string.str_app_manage_edit_dev_name_ind_tip);
		loadingDialogShow(tips, false);
		this.szName = szName;
		httpWrap.updateName(m_szDevDid, szName, httpCallback);
	}
	
	private void back2Pre(){
		// While the push page is in edit mode and the right button shows the edit label, back only
		// leaves edit mode. Otherwise the activity exits with RESULT_OK.
		if(m_topRight.getText().equals(getString(R.string.edit_push_record)) && ((AppMoreInfoTabPush)fragments.get(fragments.size()-1)).getEditStatus()){
			((AppMoreInfoTabPush)fragments.get(fragments.size()-1)).switchStatus();
		}else {
			toExit(Activity.RESULT_OK, true);
		}
		
	}
	
	/**
	 * Every array here is indexed by tab: 0 info, 1 operate, 2 chart, 3 notify, in the same order
	 * as navis.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener{
		
		private int[ ] ids_icon = {R.id.info, R.id.operate, R.id.chart,	R.id.notify};
		private int[ ] ids_text = {R.id.text_info, R.id.text_operate, R.id.text_chart,	R.id.text_notify};
		private int[] res_press = {
				R.mipmap.moreinfotab_information_press,
				R.mipmap.moreinfotab_operate_press,
				R.mipmap.moreinfotab_chart_press,
				R.mipmap.moreinfotab_notify_press};
		private int[] res = {
				R.mipmap.moreinfotab_information,
				R.mipmap.moreinfotab_operate,
				R.mipmap.moreinfotab_chart,
				R.mipmap.moreinfotab_notify};
		/**
		 * Tab index of the selected page. It starts at 0, which matches the first page, and tells
		 * readRemind which notify drawable to show.
		 */
		private int curPage = 0;
		
		
		/**
		 * Swaps the notify drawables in both arrays, so later redraws in onPageSelected keep the
		 * unread marker. It then redraws the notify icon at once in the pressed or normal state.
		 */
		private void readRemind(boolean flag){
			if(flag){
				res[3] = R.mipmap.new_moreinfotab_notify;
				res_press[3] = R.mipmap.new_moreinfotab_notify_press;
			}else{
				res[3] = R.mipmap.moreinfotab_notify;
				res_press[3] = R.mipmap.moreinfotab_notify_press;
			}
			if(curPage != 3){
				navis.get(3).findViewById(ids_icon[3]).setBackgroundResource(res[3]);
			}else {
				navis.get(3).findViewById(ids_icon[3]).setBackgroundResource(res_press[3]);
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			int[] id_title = {R.string.str_app_fragment_info_tab_msg,
										R.string.str_app_fragment_info_tab_operate,
										R.string.str_app_fragment_info_tab_chart,
										R.string.str_app_fragment_info_tab_push};
			// Maps the last pager position onto the push tab when pages are missing. With [Msg,
			// Opt, Push], position 2 becomes 2+1=3. With two pages, position 1 becomes 1+2=3,
			// while position 0 stays 0.
			if(fragments.size()<4 && arg0 == (fragments.size()-1)) arg0 += (4-fragments.size());
			if(arg0 == 3){
				m_topRight.setVisibility(View.VISIBLE);
				m_topRight.showText(R.dimen.font_size_small, R.string.edit_push_record);
			}else{
				m_topRight.setVisibility(View.INVISIBLE);
			}
			
			curPage = arg0;
			title_tv.setText(id_title[arg0]);
			// Resets all four tabs to their normal icon and gray text, then highlights only the
			// selected one.
			for(int i=0; i<navis.size(); i++){
				navis.get(i).findViewById(ids_icon[i]).setBackgroundResource(res[i]);
				((TextView)navis.get(i).findViewById(ids_text[i])).setTextColor(getResources().getColor(R.color.gray));
			}
			navis.get(arg0).findViewById(ids_icon[arg0]).setBackgroundResource(res_press[arg0]);
			((TextView)navis.get(arg0).findViewById(ids_text[arg0])).setTextColor(getResources().getColor(R.color.actionbar_color));
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
	}
	
	public List<pushMsg> getPushMsgList(){
		List<pushMsg> lstMsg = new ArrayList<pushMsg>();
		// Returns an empty list when config, database or login user is missing. Otherwise it
		// returns the messages stored for the logged-in user.
		if(null==m_app.m_cfg || null==m_app.m_db || null==m_app.m_cfg.login_szUsr) return lstMsg;
		lstMsg = m_app.m_db.queryMsg(m_app.m_cfg.login_szUsr);
		return lstMsg;
	}
	public void toPushMsgDetails(int reqCode, pushMsg msg){
		Class<?> cls;
		Intent intent; 
		Bundle bundle = new Bundle();
		bundle.putInt("from", 2);
		bundle.putParcelable("pushMsg", msg);
		// With an empty longitude there is no map view. An empty type opens ExpireRecord and any
		// other type opens the text details screen.
		if(msg.m_szLng.equals("")){
			intent = "".equals(msg.getM_szType()) ? new Intent(this, ExpireRecord.class) : new Intent(this, pushMsgDetails.class);
		}else{
			// Latitude and longitude must parse as doubles. Inside the region checked by
			// mx_inChina, map type 1 opens the Baidu view, 3 opens Gaode and any other value opens
			// Google. Outside it, Google is used only if Play Services reports SUCCESS, else the
			// text details screen.
			if(E2MxGeographic.mx_inChina(Double.parseDouble(msg.m_szLat), Double.parseDouble(msg.m_szLng), m_iMapType)){
				if(m_iMapType == 1){
					cls = PushViewBaidu.class;
				}else if(m_iMapType == 3){
					cls = PushViewGaode.class;
				}else{
					cls = PushViewGoogle.class;
				}
				intent = new Intent(this, cls);
			}else{
				boolean googleApiIsOk = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
				if(googleApiIsOk){
					cls = PushViewGoogle.class;
					intent = new Intent(this, cls);
				}else{
					cls = pushMsgDetails.class;
					intent = new Intent(this, cls);
				}
			}
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		// Every push detail screen is started with request code 1288, whatever reqCode was passed
		// in.
		toIntent(intent, true, 1288 , true);
	}
	
	public void launchTabOpt(int reqCode, Class<?> cls, Bundle data, boolean isCheckOnline){
		// An online check with device status "0" shows the offline tip and starts nothing.
		if(isCheckOnline && m_szDevStatus.equals("0")){
			showErrDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
		}else{
			Intent intent = new Intent(AppMoreInfoTab.this, cls);
			// The caller's Bundle is filled in place with device fields, plus map coordinates, SIM
			// number and function set from the original extras when present.
			if(null == data) data = new Bundle();
			data.putInt("from", 2);
			data.putString("devStatus", m_szDevStatus);
			data.putString("devDid", m_szDevDid);
			data.putString("devProtocol", m_szDevProtocol);
			data.putString("modelId", m_szModelId);
			data.putBoolean("cmdVersion", m_cmdVersion);
			data.putBoolean("isNewCmd", m_isNewCmd);
			data.putString("devName", m_szDevName);
			data.putParcelable("devCnf", devCnf);
			if(null != m_bundle){
				data.putString("devBmapLat", m_bundle.getString("devBmapLat"));
				data.putString("devBmapLng", m_bundle.getString("devBmapLng"));
				data.putString("devGmapLat", m_bundle.getString("devGmapLat"));
				data.putString("devGmapLng", m_bundle.getString("devGmapLng"));
				data.putString("SIMNUM",     m_bundle.getString("SIMNUM"));
				if (m_bundle.containsKey("modelFun")) {
					data.putParcelable("modelFun", m_bundle.getParcelable("modelFun"));
				}
			}
			intent.putExtras(data);
			toIntent(intent, true, reqCode, true);
		}
	}
	
	/**
	 * Same as the four-argument form, but with no extra data, so a new Bundle is made.
	 */
	public void launchTabOpt(int reqCode, Class<?> cls, boolean isCheckOnline){
		launchTabOpt(reqCode, cls, null, isCheckOnline);
	}
	
	public void setBroadReceiver(BroadcastReceiver receiver, IntentFilter filter){
		// Before onStart the manager is null, and registration is skipped without error.
		if(null != localBroadcastManager)
			localBroadcastManager.registerReceiver(receiver, filter);
	}
	
	public void removeBroadReceiver(BroadcastReceiver receiver){
		if(null != localBroadcastManager)
			localBroadcastManager.unregisterReceiver(receiver);
	}
	
	public void updateTitleName(){
		// Uses the manager with no null check, so it is only valid after onStart.
		localBroadcastManager.sendBroadcast(new Intent(AppMoreInfoTab.UPDATEDEVICENAMETITLE));
	}
	
	/**
	 * Tab views in tab order, always four, even when a page is hidden. Their indices match
	 * PageChangeListener's arrays, not pager positions.
	 */
	private ArrayList<View> navis = new ArrayList<View>();
	/**
	 * Pages in pager order. Entries are replaced with live instances by TabAdaper.instantiateItem.
	 */
	private ArrayList<Fragment> fragments;
	private boolean m_isExpire = false;
	public String m_szMsgBaseAdr = "";
	public String m_szMsgDiagnosis = "";
	public ChartData4ObdLine m_dataObdLine = null;
	private IconTextView m_topRight = null;
	private MyViewPager m_ViewPager = null;
	private PageChangeListener pageListener = null;
	private String m_szDevDid = "";
	private String m_szDevProtocol = "";
	private String m_szModelId = "";
	private String m_szDevStatus = "";
	private String m_szDevName = "";
	private boolean m_cmdVersion = false;
	private boolean m_isNewCmd = false;
	private boolean m_permission = false;
	private int m_iMapType = 0;
	private ImageView info_tab_image = null;
	private Bundle m_bundle = null;
	
	private DevFunSet m_devFunSet = null;
	private DevCnf devCnf;

	private class HasNotRead extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			// Reports false when no config is loaded. Otherwise it asks the database whether the
			// logged-in user has unread messages.
			return m_app.m_cfg != null ? m_app.m_db.hasNotReadMsg(m_app.m_cfg.login_szUsr) : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so it can update the notify icon directly.
			pageListener.readRemind(result);
		}
	}

	/**
	 * The permission flag from the launching intent, false when absent.
	 */
	public boolean isM_permission(){
		return this.m_permission;
	}
}

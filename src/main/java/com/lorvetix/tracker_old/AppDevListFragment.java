/*
 * Shows the user's devices, grouped in an expandable list, inside the AppMain activity, which owns
 * the data and handles navigation. The fragment reads groups from getUsrListData_old and passes
 * clicks to AppMain methods. A pull-down or the refresh button runs a background GPS query, parses
 * the reply into groups, stores them in AppMain and reloads the adapter through dataChanged.
 * Widgets are bound in onCreateView, but the adapter is only built in onActivityCreated because it
 * needs the parent activity. A first-launch flag in the app settings shows a tutorial overlay
 * once.
 */
package com.lorvetix.tracker_old;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ExDevListAdapter_old;
import com.welveTo.AppBaseFragment;
import com.lorvetix.tracker.R;
import com.http.QyjHttp;
import com.util.trackerUsrGroup;
import com.widget.IconTextView;

import java.util.List;

public class AppDevListFragment extends AppBaseFragment 
{
	static final String TAG = AppDevListFragment.class.getSimpleName();
	public static AppDevListFragment newInstance(Bundle bundle)
	{	  
		Log.i(TAG, "newInstance("+bundle+")->Entry");
		AppDevListFragment f = new AppDevListFragment();
		// Arguments set this way stay with the fragment when the system recreates it.
		f.setArguments(bundle);  
		Log.i(TAG, "newInstance("+bundle+")->Exit");
		return f;  
	}  
	
	/********************************************************************
	 * Fragment
	 ********************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		Log.i(TAG, "onCreateView()->Entry");
		View layoutView = null;  
		// With no container there is nothing to attach to, so no view is built and initWidget does
		// not run.
		if (container == null) 
		{  
			Log.i(TAG, "(container == null)->Exit");
			layoutView = null;
		}
		else
		{
			layoutView = inflater.inflate(R.layout.app_fragment_dev_list_old, container, false); 
			initWidget(layoutView); 
			Log.i(TAG, "onCreateView()->Exit");
		}
		return layoutView;  
	} 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{  
		Log.i(TAG, "onActivityCreated("+savedInstanceState+")->Entry");
		super.onActivityCreated(savedInstanceState);  
		// The cast throws ClassCastException under any other host activity, and a null parent
		// throws because everything below depends on it.
		m_actParent = (AppMain) getActivity();  
		if(m_actParent == null) 
		{  
			throw new IllegalStateException(TAG+" Can't get parent Activity!");  
		}  
		Log.i(TAG, "parentActivity = "+getActivity().getClass().getName());
		initExpandableList(); 
		// The default true means a fresh install sees the tutorial; the flag is cleared before it
		// is shown, so it appears only once.
		if (m_actParent.m_app.getBoolVal4Key( "SPKEY_FIRST_LAUNCH_DEV_LIST", true)) 
		{
			m_actParent.m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_DEV_LIST", false);
			showTutorial(true);
		}
		expandableListExpand();
		Log.i(TAG, "onActivityCreated("+savedInstanceState+")->Exit");
	}  
	
	/********************************************************************
	 * Variables Declare
	 ********************************************************************/
	private AppMain m_actParent = null;
	
	private ExpandableListView m_exPullRefreshList = null;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	private ExDevListAdapter_old exDevListAdapter = null;
	
	private ImageView m_tutorial = null;
	private IconTextView m_search = null;
	private IconTextView m_refresh = null;
	private LinearLayout m_ll_below_setting = null; // 設定
	private IconTextView m_iv_below_setting = null; // 設定Icon
	private LinearLayout m_ll_below_edit = null; // 編輯
	private LinearLayout m_ll_below_exit = null; // 離開
	
	/********************************************************************
	 * Event
	 ********************************************************************/
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			procOnClickListener(v);
		}
	};

	private ExpandableListView.OnGroupClickListener m_exListGroupListener = new ExpandableListView.OnGroupClickListener() 
	{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
		{
			// The listener toggles the group itself and returns true, so the list's default
			// handling does not toggle it a second time.
			if(parent.isGroupExpanded(groupPosition)) 
			{
				parent.collapseGroup(groupPosition);
			} 
			else 
			{
				parent.expandGroup(groupPosition);  
			}
			return true;
		}
	};

	private ExpandableListView.OnChildClickListener m_exListChildListener = new ExpandableListView.OnChildClickListener() 
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
		{
			// An invalid child only shows an error dialog. In the playback scene a valid child
			// opens the playback query without its positions; otherwise it opens the monitor with
			// group and child positions.
			if(exDevListAdapter.isChildInvalid(groupPosition,childPosition))
			{
				m_actParent.showErrDlg(m_actParent.getString(R.string.str_msg_dlg_dev_list_child_invalid));				
			}
			else
			{
				if(AppMain.Scene.playback==m_actParent.getMainScene())
				{// to PlayBack
					m_actParent.toPlayBackQuery();
				}
				else
				{// to monitor
					m_actParent.toMonitor(groupPosition, childPosition, true);
				}
			}
			return true;
		}
	};

	/********************************************************************
	 * Widget Reaction
	 ********************************************************************/
	private void initWidget(View v) 
	{
		// 取本元件
		m_exPullRefreshList = (ExpandableListView) v.findViewById(R.id.app_dev_list_pull_to_refresh_expandable_list_view);
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.app_dev_list_linear_layout_middle);
		m_tutorial = (ImageView) v.findViewById(R.id.app_dev_list_fragment_tutorial_image_view);
		// 取按鈕 - 設定
		m_ll_below_setting = (LinearLayout) v.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting);
		m_iv_below_setting = (IconTextView) v.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting_icon);
		// 取按鈕 - 編輯裝置
		m_ll_below_edit = (LinearLayout) v.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit);
		// 取按鈕 - 離開
		m_ll_below_exit = (LinearLayout) v.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit);
		// 取按鈕 - 搜尋
		m_search = (IconTextView) v.findViewById(R.id.app_items_imageButton_left);
		m_search.setText(R.string.actionbar_search);
		// 取按鈕 - 更新
		m_refresh = (IconTextView) v.findViewById(R.id.app_items_imageButton_right);
		m_refresh.setText(R.string.actionbar_refresh);
		// 取標題 - 設備列表
		((TextView) v.findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_main_device_list);
		// 設定按鈕監聽器
		m_tutorial.setOnClickListener(m_OnClickListener);
		m_search.setOnClickListener(m_OnClickListener);
		m_refresh.setOnClickListener(m_OnClickListener);
		m_ll_below_setting.setOnClickListener(m_OnClickListener);
		m_ll_below_edit.setOnClickListener(m_OnClickListener);
		m_ll_below_exit.setOnClickListener(m_OnClickListener);
		// 刷新列表畫面下拉監聽器
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
					new GetDataTask().execute();
			}
		});
	}
	// 初始物件
	private void initExpandableList() 
	{
		// 產生設備界面 Adapter
		exDevListAdapter = new ExDevListAdapter_old(m_actParent);
		exDevListAdapter.setGroupData(m_actParent.getUsrListData_old());
		// 初始 ExpandableListView
		m_exPullRefreshList.setDrawSelectorOnTop(true);
		m_exPullRefreshList.setSelector(R.drawable.listview_ripple_bg);
		m_exPullRefreshList.setDivider(null);
		m_exPullRefreshList.setGroupIndicator(null);
		m_exPullRefreshList.setAdapter(exDevListAdapter);
		m_exPullRefreshList.setOnChildClickListener(m_exListChildListener);
		m_exPullRefreshList.setOnGroupClickListener(m_exListGroupListener);
	}

	// 開啟 Device imgList View
	private void expandableListExpand() 
	{
		// 展開 ExpandableListView
		if(exDevListAdapter.getGroupCount()==0) return;// 無資料可設定
		int nGId= m_actParent.getCurMonitorGroupId();
		int nCId= m_actParent.getCurMonitorChildId();
		// In the playback scene the saved playback position replaces the monitor position.
		if(AppMain.Scene.playback==m_actParent.getMainScene())
		{// 回放界面
			nGId= m_actParent.getCurPlayBackGroupId();
			nCId= m_actParent.getCurPlayBackChildId();
		}
		// The modulo keeps a saved id inside the current list: with 3 groups, a saved group 4
		// becomes 1, and child 5 among 2 children becomes 1.
		nGId= nGId%exDevListAdapter.getGroupCount();
		m_exPullRefreshList.expandGroup(nGId);
		// The group is still expanded when it has no children, but no child gets selected.
		if(exDevListAdapter.getChildrenCount(nGId)==0) return;// 該節點無子資料
		nCId= nCId%exDevListAdapter.getChildrenCount(nGId);
		m_exPullRefreshList.setSelectedChild(nGId, nCId, true);
	}

	// 顯示操作教學
	private void showTutorial(boolean bShow) 
	{
		int iVisible = View.GONE;
		// The screen is kept on only while the tutorial is visible.
		if(bShow) 
		{
			m_tutorial.setKeepScreenOn(true);
			iVisible = View.VISIBLE;
		} 
		else 
		{
			m_tutorial.setKeepScreenOn(false);
		}
		m_tutorial.setVisibility(iVisible);
	}

	public void newVersion()
	{
	}

	/********************************************************************
	 * OnClickListener 事件分發器
	 ********************************************************************/
	private void procOnClickListener(View v) 
	{
		switch(v.getId() )
		{
		case R.id.app_items_imageButton_left: // 搜尋裝置
			FragmentTransaction fT = m_actParent.getSupportFragmentManager().beginTransaction();
			fT.setCustomAnimations(R.anim.slide_in_bottom, R.anim.stay_limo);
			// The search fragment is made once and reused. The first click adds it to the left
			// menu container, and later clicks show it again; the device fragment is hidden both
			// times.
			if(null == searchDevice ){
				searchDevice = AppDeviceSearchFragment.newInstance(null);
			}
			if (!searchDevice.isAdded()) {
				fT.hide(m_actParent.getDeviceFragment()).add(R.id.id_lv_left_menu, searchDevice);		
			}else{
				fT.hide(m_actParent.getDeviceFragment()).show(searchDevice);			
			}
			fT.commit(); //一定要記得commit		
			// The listener is optional and is called after the transaction is committed.
			if(listener !=null){
				listener.listener();
			}
			break;
		case R.id.app_items_imageButton_right: // 更新裝置
			devRefresh();
			break;
		case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting: // 系統設定
			m_actParent.launchItem( 1304, 19, AppSettingItems.class);
			break;
		case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit: // 編輯裝置
			procOnClickBtnBarEdit();	
			break;
		case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit: // 登出 跳回 Login 頁面
			m_actParent.toAppLogin();
			break;
		case R.id.app_dev_list_fragment_tutorial_image_view: // Tutorial 點按關閉
			showTutorial(false);
			break;
		default:
			break;
		}
	}
	
	private void devRefresh(){
		// The guard stops a second task from starting while one is running, because the spinner is
		// already showing then.
		if(!swipeRefreshLayout.isRefreshing()){
			swipeRefreshLayout.setRefreshing(true);
			new GetDataTask().execute();
		}
	}
	private OnSearchListener listener = null ;
	private Fragment searchDevice = null;
	public void setOnSearchListener( OnSearchListener listener ){
		this.listener = listener;
	}
	
	// 設備編輯
	private void procOnClickBtnBarEdit()
	{//跳轉設備管理界面
		m_actParent.launchItem( 1320, 6, AppDevManage.class);					
	}
	// 有變動
	public void dataChanged()
	{
		// The adapter stays null until onActivityCreated builds it, so calls made before then do
		// nothing.
		if (exDevListAdapter!=null)
		{
			Log.i(TAG, "dataChanged..");
			exDevListAdapter.setGroupData(m_actParent.getUsrListData_old());	
		}
	}
	public Fragment getSearchFragment(){
		return searchDevice;
	}
	interface OnSearchListener{
		void listener();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			QyjHttp eeHttp = new QyjHttp();
			String rs;
			try {
				// The one-second pause comes before the query; an interrupt is ignored and the
				// query still runs.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			boolean isOk = eeHttp.QyjQueryGps(m_actParent.getAppcfg().login_szUsr);
			if(isOk) {
				rs = eeHttp.GetQueryString();
			}else{
				// A failure marker string that onPostExecute compares against, in place of a
				// parsed reply.
				rs = "OPT_HTTP_ON_FAILURE";
			}
			return rs;
		}
		@Override
		protected void onPostExecute(String result) {
			// A failure only shows a toast; the stored list and the adapter stay as they were.
			if(result.equals("OPT_HTTP_ON_FAILURE")) {
				Toast.makeText(m_actParent, R.string.str_app_main_device_list_refresh_fail,
						Toast.LENGTH_SHORT).show();
			}else{
				// On success the reply is parsed, stored in AppMain and pushed into the adapter
				// through dataChanged before the success toast.
				List<trackerUsrGroup> aryData = trackerUsrGroup.parser(result,null);
				m_actParent.updateUsrListData(aryData);
				dataChanged();
				Toast.makeText(m_actParent, R.string.str_app_main_device_list_refresh_succeed,
						Toast.LENGTH_SHORT).show();
			}
			// The spinner is stopped on both paths, which lets devRefresh start a new task.
			swipeRefreshLayout.setRefreshing(false);
			super.onPostExecute(result);
		}
	}
}

/*
 * A Fragment that shows a device's command options as a grid or a list, built from the arguments
 * bundle it was created with. newInstance stores the bundle. The first time the fragment becomes
 * visible, setUserVisibleHint reads it and binds the host AppMoreInfoTab activity. initWidget then
 * fills cmdItems from the model id, devCnf flags and m_devFunSet, and initVal attaches the adapter
 * and the click listener. A tap on a dealer-flagged item opens AppMoreInfoDealerCmd through
 * launchTabOpt, and any other item goes through procOnClick, which maps the item id to a screen.
 * The static getOptCode and getOptTipMsgResId turn a reply string into an error code and then into
 * a tip string resource.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.adapter.OptListAdapter;
import com.welveTo.AppBaseFragment;
import com.util.DevCnf;
import com.util.DevFunSet;
import com.util.TabOptItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppMoreInfoTabOpt extends AppBaseFragment {
	
	/**
	 * Marker that follows an error code in a reply; getOptCode searches for code + "&" + "!", so
	 * "4&!" yields "4".
	 */
	public static final String OPT_SPLIT_FLAG = "&";

	public static final String OPT_HTTP_ON_FAILURE = "OPT_HTTP_ON_FAILURE";

	public static final String OPT_ERR_CODE_SUCCESS = "0";		//下发指令成功

	public static final String OPT_ERR_CODE_TIMEOUT = "1";		//下发指令超时

	public static final String OPT_ERR_CODE_BLOCK = "2";		//下发指令阻塞

	public static final String OPT_ERR_CODE_DB = "3";			//数据库异常

	public static final String OPT_ERR_CODE_PARA = "4";			//参数异常

	public static final String OPT_ERR_CODE_PERMISSION = "5";	//权限错误

	/**
	 * getOptCode returns this for a null or zero-length message.
	 */
	public static final String OPT_ERR_CODE_DATA_NULL = "6";	//传全数据空

	/**
	 * getOptCode returns this when the message has none of the patterns for codes 0 to 5.
	 */
	public static final String OPT_ERR_CODE_UNDEFINE = "7";		//未定义异常

	public static final int HTTP_EL_TERM_NUM_SET = 0x221;
	public static final int HTTP_EL_TERM_NUM_GET = 0x222;

    /**
     * Item ids: each TabOptItem carries one and procOnClick switches on it, so the values used as
     * case labels must stay distinct, since duplicate labels do not compile.
     */
    private static final int K20MODEL  = 0x330;
	private static final int dealer_cmd = 4;
	private static final int sos_num = 0x301;
	private static final int terminal_number = 0x302;
	private static final int alarm = 0x300;
	private static final int master_num = 0x310;
	private static final int cut_link = 0x311;
	private static final int timer_swith = 0x308;
	private static final int listen = 0x309;
	private static final int shutdown = 0x316;
	private static final int push = 0x317;
	private static final int examination = 0x315;
	private static final int car_type = 0x314;
	private static final int pedometer = 0x313;
	private static final int device_trace = 0x305;
	private static final int standby_mode = 0x304;
	private static final int power_save = 0x303;
	private static final int bluetooth = 0x319;
	private static final int sms  = 0x306;
	private static final int clock  = 0x307;
	private static final int power_saving_mode = 0x327;
	private static final int power_saving_m8_mode = 0x328;
	private static final int ble_switch = 0x326;
	private static final int white_list = 0x324;
	private static final int ibutton = 0x329;

	private static final String TAG = AppMoreInfoTabOpt.class.getSimpleName();

	public static final int sensor_c = 0x320;

	public static final int sensor_h = 0x321;

	public static final int sensor_l = 0x322;

	public static final int sensor_t = 0x323;

	public static final int temp = 0x325;

	/** DATA **/
	private List<TabOptItem> cmdItems;
	
	/** WIDGET **/
	private AbsListView optList;
	
	/**
	 * Per-device command flags; in layoutItemByProtocolAndType a getCmd() getter returning 1
	 * enables the matching item. Set only if the arguments hold "devCnf".
	 */
	private DevCnf devCnf;
	
	private String script;
	
	/** VAR **/
	private AppMoreInfoTab m_actParent = null;
	
	/** ADAPTER **/
	private OptListAdapter listAdapter;
	
	/** CONTROL FLAG **/
	private int m_szPower = 1;
	/**
	 * These fields keep their defaults until the first visible hint copies them from the
	 * arguments.
	 */
	private String m_szDevDid = "";
	private String m_szDevProtocol  = "";
	/**
	 * The click listener treats "0" as offline and then blocks dealer items.
	 */
	private String m_szDevStatus = "";
	/**
	 * Model "61" gets a fixed item set, and model "7" gets a different power-save id in
	 * layoutItemByProtocolAndType.
	 */
	private String m_szModelId = "";
	private boolean m_isNewCmd = false;
	private boolean m_cmdVersion = false;
	private String m_szDevName = "";
	/**
	 * Gates whether the list is built (together with m_szPower) and whether non-dealer items can
	 * be opened.
	 */
	private boolean m_permission = false;
	
	/**
	 * Makes the lazy setup in setUserVisibleHint run once, on the first time the fragment is
	 * shown.
	 */
	private boolean firstHint = true;
	
	private DevFunSet m_devFunSet = null;


	/**
	 * The bundle becomes the fragment arguments; setUserVisibleHint throws IllegalStateException
	 * if they are missing.
	 */
	public static AppMoreInfoTabOpt newInstance(Bundle bundle) {
		AppMoreInfoTabOpt f = new AppMoreInfoTabOpt();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Without a container, no view is inflated and null is returned.
		if(null == container) {
			return null;
		}
		
		String currentLanguage = getResources().getConfiguration().locale.getLanguage();
		
		// Any language code ending in "zh" picks the Chinese layout. Either layout may hold a
		// GridView or a ListView under opt_item_list, and initWidget accepts both.
		if(currentLanguage.endsWith("zh")) {
			return inflater.inflate(R.layout.app_more_info_tab_opt_ch, container, false);
		}
		return inflater.inflate(R.layout.app_more_info_tab_opt, container, false);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		
		// Setup is deferred to the first visible hint, so getView() must already return the
		// inflated layout by then.
		if(firstHint && isVisibleToUser) {
			
			firstHint = false;
			
			Bundle data = getArguments();
			if(null == data) {
				throw new IllegalStateException("bundle null in ["+TAG+"]");
			}
			
			// A missing "user_power" key gives 1. initWidget skips building items only when the
			// value is 3 and m_permission is false.
			m_szPower = data.getInt("user_power", 1);
			
			//TERMINAL DEVICE DATA
			m_szDevDid = data.getString("devDid");
			m_szDevProtocol = data.getString("devProtocol"); 	//DEV PROTOCOL
			m_cmdVersion = data.getBoolean("cmdVersion");
			m_isNewCmd = data.getBoolean("isNewCmd");
			m_szDevName = data.getString("devName");
			 
			/**
			 * Device status: on/off
			 */
			
			m_szDevStatus = data.getString("devStatus");
			m_szModelId = data.getString("modelId");
			m_permission = data.getBoolean("permission");
			
			// Without these keys the fields stay null, and layoutItemByProtocolAndType then adds
			// nothing unless the model is "61".
			if(data.containsKey("modelFun"))
				m_devFunSet = data.getParcelable("modelFun");
			
			if(data.containsKey("devCnf"))
				devCnf = data.getParcelable("devCnf");
			
			// The host must be an AppMoreInfoTab, or this cast throws ClassCastException.
			m_actParent = (AppMoreInfoTab)getActivity();
			if(null == m_actParent) {
				throw new IllegalStateException("Parent's Activity null in ["+TAG+"]");
			}
 
			// initWidget must run first, because initVal uses the optList and cmdItems it creates.
			initWidget(getView());
			
			initVal();
		}
	}
	
	private void initVal() {
		
		// The adapter is given the same cmdItems list the click listener indexes, and the flag
		// tells it whether it is feeding a grid.
		listAdapter = OptListAdapter.getInstance(m_actParent, cmdItems, 
				optList instanceof GridView);	//TRUE FOR GRID
		
		
		optList.setOnItemClickListener(onItemClickListener);
		
		/**
		 * ONLY LIST: WITH HEADER/FOOTER
		 */
		if(optList instanceof ListView) {
			((ListView)optList).addHeaderView(getDiviView(33,R.color.white));
			((ListView)optList).addHeaderView(getDiviView(1,R.color.z_gray));
			((ListView)optList).addFooterView(getDiviView(1,R.color.z_gray));
			((ListView)optList).addFooterView(getDiviView(33,R.color.white));
		}
		
		// The adapter is set after the headers and footers, the order older ListView versions
		// require.
		optList.setAdapter(listAdapter);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
	
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			
			/**
			 * ONLY LIST: WITH HEADER/FOOTER
			 */
			
			if ((optList instanceof GridView) || (position >= 2 && position-2 < cmdItems.size())) {
				if (optList instanceof ListView)
					position -= 2;
			} else {
				return;
			}
			
			// Dealer items open the dealer command screen, but not when the device status is "0".
			if(cmdItems.get(position).isDealer()) {
				if(m_szDevStatus.equals("0")) {
					m_actParent.showErrDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
				} else {
					String alert = cmdItems.get(position).getAlert();
					if(null != alert && !"".equals(alert)) {
						// A final copy is needed because the anonymous dialog listener captures
						// the index. The screen opens only on the positive button.
						final int tempPos = position;
						m_actParent.showConfirmDlg(0, alert, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(DialogInterface.BUTTON_POSITIVE == which) {
									launchTabOpt(tempPos);
								} 
							}
						} );
					} else {
						launchTabOpt(position);
					}
				}
			} else {
				// Non-dealer items need m_permission, and AppContext.power must not be 2.
				if(!m_permission || AppContext.power == 2) {
					m_actParent.showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_tip_permission));
					return;
				}
				procOnClick(cmdItems.get(position));
			}
		}
	};
	
	
	/**
	 * Packs the device fields, script and the tapped item (under TabOptItem.TAG) into the extras
	 * for AppMoreInfoDealerCmd, then starts it through the parent's toIntent.
	 */
	private void launchTabOpt(int pos) {
		
		if(null == script && "".equals(script)) {
			m_actParent.showErrDlg(getString(R.string.throw_exception));
			return;
		} 
		
		TabOptItem item = cmdItems.get(pos);
		
		Bundle data = new Bundle();
		data.putString("devDid", m_szDevDid);
		data.putString("devProtocol", m_szDevProtocol);
		data.putString("script", script);
		data.putBoolean("cmdVersion", m_cmdVersion);
		data.putString("devName", m_szDevName);
		data.putParcelable(TabOptItem.TAG, item);
		
		Intent intent = new Intent(m_actParent, AppMoreInfoDealerCmd.class);
		
		intent.putExtras(data);
		
		m_actParent.toIntent(intent, true, 1, true);
	}
	
	/**
	 * Builds a spacer row for a list: width -1 (match parent), height converted from dp to pixels
	 * by the parent, background from the given resource.
	 */
	private View getDiviView(int dp, int resid) {
		View view = new View(m_actParent);
		view.setLayoutParams(new AbsListView.LayoutParams(-1, m_actParent.dp2px(dp)));
		view.setBackgroundResource(resid);
		return view;
	}
 
	private void initWidget(View view) {
		
		// Tries the grid cast first; when the view is a ListView, the ClassCastException falls
		// back to the list cast.
		try {
			optList = (GridView)view.findViewById(R.id.opt_item_list);
		} catch(ClassCastException e) {
			optList = (ListView)view.findViewById(R.id.opt_item_list);
		}
		
		// When the permission test below fails, the list stays empty and the adapter shows no
		// items.
		cmdItems = new ArrayList<TabOptItem>();
		
		if(m_permission || m_szPower != 3 )
			layoutItemByProtocolAndType();
		
	}

	private void layoutItemByProtocolAndType() {
		
		// Model "61" returns early with two fixed items and does not depend on devCnf or
		// m_devFunSet, so it works even when both are null.
		if(m_szModelId.equals("61")) {
			cmdItems.add(new TabOptItem(power_saving_m8_mode,R.string.operate_powersave,getString(R.string.str_app_fragment_info_tab_opt_power_save)));
			cmdItems.add(new TabOptItem(alarm,R.string.operate_alarm,getString(R.string.str_app_fragment_info_tab_opt_alarm)));
			Collections.sort(cmdItems);
			return ;
		}
		
		// Every step below dereferences both objects, so without either one the list stays empty.
		if(null == m_devFunSet || null == devCnf)
			return;
		
		cmdItems.add(new TabOptItem(alarm,R.string.operate_alarm,getString(R.string.str_app_fragment_info_tab_opt_alarm)));
		
		/** 闹钟 **/
		if(devCnf.getCmd().getClock() == 1) {
			cmdItems.add(new TabOptItem(clock,R.string.operate_clock,getString(R.string.clock_title)));			
		}
		
		if(devCnf.getCmd().getRl() == 1) {
			cmdItems.add(new TabOptItem(cut_link,R.string.operate_cutlink,getString(R.string.str_app_fragment_info_tab_opt_cut_link)));
		}
		
		/** 最新协议去掉绑定管理号码 **/
		if(!m_isNewCmd && devCnf.getCmd().getCt() == 1) {
			cmdItems.add(new TabOptItem(master_num,R.string.operate_master_num,getString(R.string.str_app_fragment_info_tab_opt_master_num)));
		}
		
		/** 白名单 **/
		if(m_devFunSet.m_wlist()) {
			cmdItems.add(new TabOptItem(white_list,R.string.white_list, getString(R.string.white_list_title)));
		}
		
		/** 蓝牙 **/
		if (devCnf.getCmd().getBle() == 1){
			cmdItems.add(new TabOptItem(ble_switch,R.string.ble_switch,
					getString(R.string.BleSwitchTitle)));
		}

		if(devCnf.getCmd().getGpio() == 1) {
			cmdItems.add(new TabOptItem(standby_mode,R.string.operate_powersave,getString(R.string.str_app_fragment_info_tab_opt_standby_mode)));
		}

		// This power-save entry appears only when gps and gpio are both 0 and sv is 1. Model "7"
		// gets the K20MODEL id, which procOnClick routes to its own screen.
		if(devCnf.getCmd().getGps() == 0 && devCnf.getCmd().getGpio() == 0 && devCnf.getCmd().getSv() == 1) {
			
			if(m_szModelId.equals("7")) {
				cmdItems.add(new TabOptItem(K20MODEL,R.string.operate_powersave,getString(R.string.str_app_fragment_info_tab_opt_power_save)));
			} else {
				cmdItems.add(new TabOptItem(power_save,R.string.operate_powersave,getString(R.string.str_app_fragment_info_tab_opt_power_save)));
			}

		}

		if(m_devFunSet.m_bObd()) {
			cmdItems.add(new TabOptItem(examination,R.string.operate_examination,getString(R.string.str_app_fragment_info_tab_opt_examination)));
			cmdItems.add(new TabOptItem(car_type,R.string.operate_cartype,getString(R.string.car_type_title)));
			cmdItems.add(new TabOptItem(push,R.string.operate_push,getString(R.string.str_app_fragment_info_tab_opt_push)));
		}

		if(m_devFunSet.m_bListen()) {
			cmdItems.add(new TabOptItem(listen,R.string.operate_listen,getString(R.string.str_app_fragment_info_tab_opt_listen)));
		}
		
		// Protocol "1" skips this whole block: SOS, shutdown, gps power-save, timer switch and
		// pedometer.
		if(!"1".equals(m_szDevProtocol)) {
			// sos1 takes precedence; the sos flag is consulted only when sos1 is 0, and it adds
			// the same id with a different label.
			if(devCnf.getCmd().getSos1() == 1) {
				cmdItems.add(new TabOptItem(sos_num,R.string.operate_guardianship_number,getString(R.string.str_app_fragment_info_tab_opt_sos_num)));
			} else {
				if(devCnf.getCmd().getSos1() == 0 && devCnf.getCmd().getSos() == 1) {
					cmdItems.add(new TabOptItem(sos_num,R.string.operate_guardianship_number,getString(R.string.str_app_fragment_info_tab_opt_sos_manage_num)));
				}
			}

			if(devCnf.getCmd().getStd() == 1) {
				cmdItems.add(new TabOptItem(shutdown,R.string.operate_shutdown,getString(R.string.str_app_fragment_info_tab_opt_shutdown)));
			}

			if(devCnf.getCmd().getGps() == 1) {
				cmdItems.add(new TabOptItem(device_trace,R.string.operate_powersave,getString(R.string.str_app_fragment_info_tab_opt_power_save)));
			}
			
			if(devCnf.getCmd().getGps1() == 1) {
				cmdItems.add(new TabOptItem(power_saving_mode, R.string.operate_powersave, getString(R.string.str_app_fragment_info_tab_opt_power_save)));
			}

			if(devCnf.getCmd().getAlm() == 1) {
				cmdItems.add(new TabOptItem(timer_swith,R.string.operate_switch,getString(R.string.str_app_fragment_info_tab_opt_timer_swith)));
			}

			if(devCnf.getCmd().getPdm() == 1) {
				cmdItems.add(new TabOptItem(pedometer,R.string.operate_ped,getString(R.string.str_app_fragment_info_tab_opt_pedometer)));
			}
		}
		
		// Added for every device that passes the null check above.
		cmdItems.add(new TabOptItem(terminal_number,R.string.operate_terminal,getString(R.string.str_app_fragment_info_tab_opt_terminal_number_opt)));

		/**
		 * 传感器
		 */
		if(m_devFunSet.m_bluetooth()) {
			cmdItems.add(new TabOptItem(bluetooth,R.string.operate_bluetooth,getString(R.string.str_app_fragment_info_tab_opt_bluetooth)));
		}

		if(m_devFunSet.m_sensor_c()) {
			cmdItems.add(new TabOptItem(sensor_c,R.string.sensor_c,getString(R.string.str_app_fragment_info_tab_opt_sensor_c)));
		}

		if(devCnf.getCmd().getIbtn() == 1) {
			cmdItems.add(new TabOptItem(ibutton,R.string.ibutton_icon,getString(R.string.app_ibutton_icon_title)));
		}

		// Sorting puts the items in TabOptItem's natural order, so display order does not depend
		// on the order in which they were added.
		Collections.sort(cmdItems);
	}

	private void procOnClick(TabOptItem it) {

		// Each id that layoutItemByProtocolAndType can add has a case here. The integer passed
		// first to launchTabOpt varies per screen, and the final boolean is per screen as well.
		switch (it.getId()) {
		
		case sensor_c: {
			// Only this case sends extras: the model id, the item label as "tiny_title" and the
			// item id as "index".
			Bundle bundle = new Bundle();
			bundle.putString("modelId", m_szModelId);
			bundle.putString("tiny_title", it.getName());
			bundle.putInt("index", it.getId());
			m_actParent.launchTabOpt(1350, AppAlarmCHLT.class, bundle, true);
		}
			break;
		case bluetooth: {
			m_actParent.launchTabOpt(1350, AppBluetooth.class, true);
		}
			break;
		
		case examination: {
			m_actParent.launchTabOpt(1327, AppMoreInfoTabOptExamination.class, false);
		}
			break;

		case car_type: {
			m_actParent.launchTabOpt(1330,
					AppMoreInfoTabOptCarType.class, true);
		}
			break;

		case push: {
			m_actParent.launchTabOpt(1297,
					AppMoreInfoTabOptPush.class, false);
		}
			break;

		case alarm: {
			/** 全部告警设置 **/
			m_actParent.launchTabOpt(1328,
					AppMoreInfoTabOptAlarmAll.class, true);
		}
			break;

		case power_save: {
			m_actParent.launchTabOpt(1332,
					AppMoreInfoTabOptPowerSave.class, true);
		}
			break;

		case device_trace: {
			m_actParent.launchTabOpt(1348,
					AppDevTrace.class, true);
		}
			break;

		case timer_swith: {
			m_actParent.launchTabOpt(1337,
					AppMoreInfoTabOptTimerSwitch.class, true);
		}
			break;
			
		case clock: {
			m_actParent.launchTabOpt(1350,
					AppAlarmClock.class, true);
		}
			break;

		case pedometer: {

			m_actParent.launchTabOpt(1346,
					Pedometer4k30.class, true);
		}
			break;

		case cut_link: {
			m_actParent.launchTabOpt(1313,
					AppMoreInfoTabOptCutLink.class, true);
		}
			break;

		case power_saving_mode: {
			m_actParent.launchTabOpt(1298,
					AppMoreInfoTabOptPowerSavingMode.class, true);
		}
			break;
		case power_saving_m8_mode: {
			m_actParent.launchTabOpt(1298,
					AppMoreInfoTabOptPowerSavingM8Mode.class, true);
		}
			break;

			case K20MODEL: {
				m_actParent.launchTabOpt(1543,
						AppMoreInfoTabOptPowerSavingK20Mode.class, true);
			}
				break;

			case ble_switch: {
			m_actParent.launchTabOpt(1350, AppDevBluetoothSwitch.class, true);
		}
			break;

		case white_list: {
			m_actParent.launchTabOpt(1364, AppDevCallWhiteList.class, true);
		}
			break;

		case ibutton:{
			m_actParent.launchTabOpt(1542, AppiButtonActivity.class, true);
		}
			break;

		case master_num: {
			m_actParent.launchTabOpt(1308,
					AppMoreInfoTabOptMasterNum.class, true);
		}
			break;

		case terminal_number: {
			m_actParent.launchTabOpt(1345,
					AppMoreInfoTabOptTerminalNumber.class, false);
		}
			break;

		case sos_num: {
			// The new command set opens AppGurdianshipNum, with the last argument false when gpio
			// is 1. Otherwise AppMoreInfoTabOptSosNum opens with true.
			if(m_isNewCmd)
				m_actParent.launchTabOpt(1309,
						AppGurdianshipNum.class, devCnf.getCmd().getGpio() != 1);
			else
				m_actParent.launchTabOpt(1309,
					AppMoreInfoTabOptSosNum.class, true);
		}
			break;

		case shutdown: {
			m_actParent.launchTabOpt(1336,
					AppMoreInfoTabOptShutdown.class, true);
		}
			break;
			
		case listen: {
			m_actParent.launchTabOpt(1329,
					AppMoreInfoTabOptListen.class, true);
		}
			break;

		case standby_mode: {
			m_actParent.launchTabOpt(1334,
					AppMoreInfoTabOptStandbyMode.class, false);
		}
			break;
		}
	}

	/**
	 * Checks the patterns for codes 0 to 5 in that order and returns the first that matches. For
	 * example, "x2&!y" gives "2", "abc" gives "7", and null or "" gives "6". The result is never
	 * null.
	 */
	public static String getOptCode(String msg) {
		if(null != msg && msg.length()!=0) {
			return msg.contains(OPT_ERR_CODE_SUCCESS + OPT_SPLIT_FLAG + "!") ? OPT_ERR_CODE_SUCCESS :
				msg .contains(OPT_ERR_CODE_TIMEOUT + OPT_SPLIT_FLAG + "!") ? OPT_ERR_CODE_TIMEOUT :
					msg .contains(OPT_ERR_CODE_BLOCK + OPT_SPLIT_FLAG + "!") ? OPT_ERR_CODE_BLOCK :
						msg .contains(OPT_ERR_CODE_DB + OPT_SPLIT_FLAG + "!") ? OPT_ERR_CODE_DB :
							msg .contains(OPT_ERR_CODE_PARA + OPT_SPLIT_FLAG + "!") ? OPT_ERR_CODE_PARA :
								msg.contains(OPT_ERR_CODE_PERMISSION + OPT_SPLIT_FLAG + "!") ? OPT_ERR_CODE_PERMISSION : OPT_ERR_CODE_UNDEFINE;
		}
		
		return OPT_ERR_CODE_DATA_NULL;
	}
	
	/**
	 * err must be non-null, since equals is called on it. Every value getOptCode returns has a
	 * resource here, and any other string gets the undefined tip.
	 */
	public static int getOptTipMsgResId(String err) {
		if(err.equals(OPT_ERR_CODE_SUCCESS)) {
			return R.string.str_app_fragment_info_tab_opt_tip_success;
		}
		
		if(err.equals(OPT_ERR_CODE_TIMEOUT)) {
			return R.string.str_app_fragment_info_tab_opt_tip_timeout;
		}
		

		if(err.equals(OPT_ERR_CODE_BLOCK)) {
			return R.string.str_app_fragment_info_tab_opt_tip_block;
		}

		if(err.equals(OPT_ERR_CODE_DB)) {
			return R.string.str_app_fragment_info_tab_opt_tip_db;
		}

		if(err.equals(OPT_ERR_CODE_PARA)) {
			return R.string.str_app_fragment_info_tab_opt_tip_para;
		}

		if(err.equals(OPT_ERR_CODE_PERMISSION)) {
			return R.string.str_app_fragment_info_tab_opt_tip_permission;
		}
		
		if(err.equals(OPT_ERR_CODE_DATA_NULL)) {
			return R.string.str_app_fragment_info_tab_opt_tip_data_null;
		}
		
		return R.string.str_app_fragment_info_tab_opt_tip_undefine;
	}


}

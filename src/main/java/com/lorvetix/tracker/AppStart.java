/*
 * Splash screen that runs the app's startup sequence. The first window focus fetches the map
 * configuration, which registers map SDK keys and then calls StartTest. StartTest shows a one-time
 * beta tip, checks the phone-state permission and checks for a second installed package. It then
 * calls startBootTimer, which either asks the server for a startup message and a session id over
 * HttpWrap, or, when the "serverbase" preference is false, uses a one-second timer that posts to
 * the main-thread handler. Every successful path ends in lunchSwitch, which opens the guide or the
 * main screen and finishes this activity. Dialogs are told apart by their CustomDialog id, and one
 * callback routes every HTTP reply by its tag.
 */
package com.lorvetix.tracker;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.MapsInitializer;
import com.welveTo.AppBaseActivity;
import com.baidu.mapapi.SDKInitializer;
import com.lanvovia.MsgInfoDlg;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.AESUtils;
import com.util.MapCnf;
import com.util.Tools;
import com.widget.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStart extends AppBaseActivity {

	private HttpWrap httpWrap;

	/**
	 * Handles all three dialogs shown here: id 0 asks for permissions, id 1 retries the network
	 * step or exits, and id 2 offers to uninstall the other package or carry on.
	 */
	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int id = ((CustomDialog)dialog).getId();
			switch (id) {
				case 0:
					// Request code 0 is the one onRequestPermissionsResult checks, and only its
					// first result (phone state) decides the next step.
					requestPermissions(new String[] {
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION
					}, 0);
					break;

				case 1:
					if (DialogInterface.BUTTON_POSITIVE == which) startBootTimer();
					else {
						HttpWrap.clearHttp();
						toExit( 0, false);
					}

					break;
				case 2:
					if (DialogInterface.BUTTON_POSITIVE == which) {
						// Clearing the flag means the map config is fetched again when focus
						// returns from the uninstall screen, and StartTest runs again from there.
						m_bMapCnfRequested = false;
						uninstall("com.eelink.tracker");
					}
					else {
						// Declining keeps package_name from prompting again and goes straight on
						// to the boot step.
						m_bool = false;
						startBootTimer();
					}
					break;
			}
		}
	};

	/**
	 * True only on the first launch of a version whose name contains "BETA"; StartTest clears it
	 * after showing the tip once.
	 */
	private boolean m_bBetaTips;

	/**
	 * Stays true until the user declines the uninstall prompt.
	 */
	private boolean m_bool = true;

	private MyCallback callback = new MyCallback() {
		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(String tag, Object object) {
			// A session reply counts as good only when errorcode is 0 and a sid is present;
			// anything else, including unparsable JSON, ends in onFailure.
			if("source".equals(tag)){
				try {
					JSONObject jsonObject = new JSONObject((String)object);
					if(jsonObject.has("errorcode") && jsonObject.getInt("errorcode") == 0 && jsonObject.has("sid")){
						AppContext.sid = jsonObject.getString("sid");
						lunchSwitch();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Passing a null object leaves the failure handler's request key null, so only the
				// error-tip retry dialog can follow.
				onFailure("unknown_data", null);
			} else if("msg_http".equals(tag)){
				List list = (List)object;

				if(list != null && list.size() > 0){
					Intent intent = new Intent(AppStart.this, MsgInfoDlg.class);
					Bundle bundle = new Bundle();
					// Only the last message in the list is shown.
					bundle.putParcelable("msg_det", (Parcelable) list.get(list.size() - 1));
					intent.putExtras(bundle);
					// When MsgInfoDlg closes, the next focus gain fetches the map config again and
					// reruns StartTest. By then m_bFirst is false, so startBootTimer skips the
					// message request and asks for the session instead.
					m_bMapCnfRequested = false;
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.slide_in_top, R.anim.stay_limo);
				} else getHttpSource();
			} else if("mapCnf_http".equals(tag)){
				if(object != null){
					try {
						// If the config fails to apply, the startup checks still run, so a bad map
						// config never blocks startup.
						setMapInfoValue((MapCnf) object);
					}catch (Exception e){
						StartTest();
					}
				} else StartTest();
			}
		}

		@Override
		public void onFailure(String tag, Object object) {
			// object is null when called for data that could not be parsed
			String key = object instanceof Call ? (String)((Call)object).request().tag() : null;
			if("msg_http".equals(key)) getHttpSource();
			else if("mapCnf_http".equals(key)) StartTest();
			else if(m_app.getErrorTips(tag) != null) showConfirmDlg( 1, m_app.getErrorTips(tag), onClickListener, getString(R.string.network_retry), getString(R.string.str_global_exit));
		}
	};

	private final Handler m_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each tick of the boot timer posts this code. lunchSwitch stops the timer on the
			// first tick.
			if (msg.what == 0x302) {
				lunchSwitch();
			}
		}
	};

	private Timer m_Timer = null;
	private TimerTask m_tTask = null;
	private TextView m_tv_up = null;
	private TextView m_tv_down = null;

	/**
	 * Stays true until StartTest first gets past the permission check. Because startBootTimer runs
	 * inside package_name before this is cleared, the first boot asks for the startup message, and
	 * later retries go straight to the session request.
	 */
	private boolean m_bFirst = true;

	/**
	 * Keeps the map config request to one per focus gain. Steps that open another screen clear it
	 * so the config request runs again when focus comes back.
	 */
	private boolean m_bMapCnfRequested = false;

	private final String TAG = "AppStart";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		initVal();
 		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
 		super.onPause();
 		JPushInterface.onPause(this);
	}

	@Override
	public void onDestroy() {
 		stopTimer();
 		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The map config is fetched on the first focus gain and on the next one after a step that
		// clears the flag (beta tip, message screen, uninstall); other dialogs resume the flow in
		// their handlers.
		if(hasFocus && !m_bMapCnfRequested) {
			m_bMapCnfRequested = true;
			httpWrap.getMapCnf( callback);
		}
	}

	public void StartTest() {

		// The tip marks the first launch as done and clears the focus flag. After the tip closes,
		// the refocus fetches the config again and StartTest comes back here with the tip flag
		// off.
		if (m_bBetaTips) {
			m_bBetaTips = false;
			m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_APP", false);
			m_bMapCnfRequested = false;

			showTipDlg( getString(R.string.str_app_start_beta_tip_details));
			return;
		}

		// Runtime permissions exist only from API 23. On older devices this check is skipped.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasReadPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {
				showDlg(0, getString(R.string.str_app_start_request_permission), onClickListener, null);
				return;
			}
		}

		package_name();

		// Only reached once the permission is granted, so the first full pass asks for the startup
		// message.
		m_bFirst = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 0:
				// A denial, or an empty result from a cancelled request, shows the explanation
				// dialog again.
				if(grantResults != null &&
						grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED)
					startBootTimer();
				else showDlg(0, getString(R.string.str_app_start_request_permission), onClickListener, null);
				break;
			default:
				break;
		}
	}

	private void initVal() {
		m_bBetaTips = isBetaTips();

		// Clears the shared HTTP state before getInstance, so this screen gets a client built with
		// the current server address and language.
		HttpWrap.clearHttp();
		httpWrap = HttpWrap.getInstance(35,  AppContext.GetServiceAddress(), m_app.getLangVal());
	}

	private void initWidget() {
		m_tv_up = (TextView) findViewById(R.id.textView_splash_from);
		m_tv_down = (TextView) findViewById(R.id.textView_splash_act);
		m_tv_up.setText(R.string.str_app_start_title);
		m_tv_down.setText(R.string.str_app_start_act_data_loading);
		// The power level defaults to 1 when no value is stored.
		AppContext.power = m_app.getIntVal4Key("user_power", 1);
	}

	@Override
	public void toIntent(Intent intent, boolean tip, int what, boolean close) {
		// With close true the next screen slides in and this splash finishes. Otherwise the base
		// class handles the intent, but with close forced to true.
		if (close) {
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			this.finish();
		}
		else super.toIntent( intent, tip, what, true);
	}

	private void gotoActivity( Class<?> cls, boolean bTransition) {
 		Intent it = new Intent( this, cls);
 		Bundle bundle = new Bundle();
 		bundle.putInt("from", 1);

 		it.putExtras( bundle);
 		// The flag value works out to 256 | 1024 = 1280, and the "from" extra is 1.
 		toIntent(it, false, 1<<8|1<<10, bTransition);
	}

	private void lunchSwitch() {
 		stopTimer();

 		// The guide opens without the slide animation. The base class still closes this activity,
 		// because toIntent forces close to true.
 		if( m_app.getBoolVal4Key( "SPKEY_FIRST_LAUNCH_APP", true) ) gotoActivity( AppGuide.class, false);
 		else {
 			// The new-API mode matches the "serverbase" preference, which also picked the boot
 			// path in startBootTimer.
 			if(m_app.getBoolVal4Key("serverbase", true)) {
				m_app.setNewApi(true);
			} else {
				m_app.setNewApi(false);
			}
 			gotoActivity( AppMain.class, true);
 		}
	}

	@SuppressWarnings("deprecation")
	private boolean isBetaTips() {
		// Starts true, so if the package lookup fails the method returns true and the tip is
		// shown.
		boolean ret = true;
		String packageName = getPackageName();
		PackageManager pm = getPackageManager();

		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			String ps = pi.versionName;
			ps = ps.toUpperCase(Locale.SIMPLIFIED_CHINESE);
			// For example, a version name of "2.1beta" upper-cases to "2.1BETA" and matches, while
			// "2.1" does not.
			ret = ret & (-1 != ps.indexOf("BETA"));
			ret = m_app.getBoolVal4Key( "SPKEY_FIRST_LAUNCH_APP", true) & ret;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return ret;
	}

	private void stopTimer() {
		if (null != m_tTask) {
			m_tTask.cancel();
			m_tTask = null;
		}

		if(null != m_Timer) {
			m_Timer.cancel();
			m_Timer = null;
		}
	}

	private String getAppVer() {
		PackageManager  manager = getPackageManager();
		String  version = "0";
		try {
			// The versionCode is sent as a string with the startup message request. It is "0" if
			// the lookup fails.
			version = "" + ( manager.getPackageInfo( getPackageName(), 0 ).versionCode );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	protected void startBootTimer() {
		// The "serverbase" preference defaults to true, which means the server path is taken
		// unless it has been stored as false.
		if(m_app.getBoolVal4Key("serverbase", true)) {
			if (m_bFirst) {
				httpWrap.msg(callback, getAppVer(), "all");
			} else {
				getHttpSource();
			}
		} else {
			// The old timer is cancelled first, so calling this again never leaves two timers
			// posting.
			stopTimer();

			m_tTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 0x302;
					m_handler.sendMessage(message);
				}
			};

			// Waits 1000 ms before the first tick, then ticks every 1000 ms until lunchSwitch
			// calls stopTimer.
			m_Timer = new Timer( "AppStart");
			if ((null != m_Timer) && (null != m_tTask))
				m_Timer.schedule(m_tTask, 1000, 1000);
		}
	}

	/**
	 * Compares exact package names taken from the full installed-package list. It returns false
	 * when the list is null.
	 */
	public static boolean isAvilible(Context context, String packageName){
		final PackageManager packageManager = context.getPackageManager();//获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
		//从pinfo中将包名字逐一取出，压入pName list中
		if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	public void uninstall(String packagename){
		// The "package:" URI scheme tells ACTION_DELETE which app to offer for removal.
		Uri uri = Uri.parse("package:" + packagename);
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(uri);
		startActivity(intent);

	}
	public void package_name(){

		// With the package installed, the prompt shows only while m_bool is true. Without it, boot
		// goes on at once.
		boolean boolName = isAvilible(this,"com.eelink.tracker");

		if(boolName){
			if(m_bool){
				showConfirmDlg( 2, getString(R.string.str_msgdlg_start), onClickListener, getString(R.string.yes), getString(R.string.no));
			}
		}else{
			startBootTimer();
		}

	}

	private void getHttpSource(){
		// The device id is sent with the session request; the reply comes back under the "source"
		// tag.
		httpWrap.source(callback, Tools.getDeviceId(this));
	}

	private void setMapInfoValue(MapCnf CoorKeyCnf)	throws RemoteException {

		if(CoorKeyCnf != null){
			LinkedHashMap<Integer, String> map = new LinkedHashMap<>();

			setMapValue(map, CoorKeyCnf);
			// The default map type comes from getIn, not from the order of the map list.
			AppContext.setDefaultMapType(getDefaultMapType(CoorKeyCnf.getIn()));
			m_app.setMapCnf(map);
		}

		StartTest();
	}

	private int getDefaultMapType(String in){
		// Only "gaode" gives 3. A null, empty, "baidu" or unknown value gives 1.
		if(in == null || in.equals("")) return 1;
		else if(in.equals("baidu"))return 1;
		else if(in.equals("gaode"))return 3;

		return 1;
	}

	private void setMapValue(LinkedHashMap<Integer, String> map, MapCnf CoorKeyCnf)
			throws RemoteException {
		for(String mapName:CoorKeyCnf.getMap()){
			// Any name other than "bd", "gd" or "gg" is stored under type 3.
			int type = 3;
			if(mapName.equals("bd")){
				type = 1;
				SDKInitializer.setApiKey(AESUtils.aesDecrypt(CoorKeyCnf.getBd(), "AES_KEY_PLACEHOLDER"));
			}else if(mapName.equals("gd")){
				type = 3;
				String gdKey = AESUtils.aesDecrypt(CoorKeyCnf.getGd(),"AES_KEY_PLACEHOLDER");
				MapsInitializer.initialize(getApplicationContext());
				MapsInitializer.setApiKey(gdKey);
			}else if(mapName.equals("gg")){
				type = 2;
			}
			// The key is the type, so two names with the same type overwrite each other: the later
			// name wins, but the key keeps the position it first had in the LinkedHashMap.
			map.put(type,mapName);
		}

		// The Baidu SDK is started after the loop, whether or not "bd" was in the list.
		SDKInitializer.initialize(getApplicationContext());
		SDKInitializer.setHttpsEnable(true);
	}
}

/*
 * Runs the screen that connects a tracker device over Bluetooth through AppBluetoothService. The
 * start-up chain is onCreate → checkPermission → checkGpsSwitch → init → parserBundle → initVal →
 * initBroadcast → comfirmService. It broadcasts ACTION_COMFIRM_ALIVE and, unless a reply stops the
 * timer within 2 seconds, starts the service or first asks for Bluetooth to be enabled. Service
 * status arrives as local broadcasts and becomes handler messages on the main looper, which update
 * the progress bar, status text and button. The flags stopable, isStopable, isconnectting and
 * Statetype gate the clicks, and one shared Timer/TimerTask pair holds the single pending delayed
 * message.
 */
package com.lorvetix.tracker;

import android.Manifest.permission;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveTo.AppBaseActivity;
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple;
import com.rodolfonavalon.shaperipplelibrary.model.Circle;
import com.util.LogUtil;
import com.widget.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class AppBluetooth extends AppBaseActivity{

	public static final String TAG = AppBluetooth.class.getSimpleName();
	/**
	 * Sent outward to request a connection; incoming success is reported with the different value
	 * "action.bluetooth.connect" inside the service broadcast.
	 */
	public static final String ACTION_BLUETOOTH_CONNECT = "action.bluetooth.connect1";

	public static final String ACTION_CONNECT_TIMEOUT = "action.connect.timeout";

	public static final String ACTION_COMFIRM_ALIVE = "action.comfirm.alive";

	public static final String ACTION_CLOSE_ACTIVITY = "action.close";

	public static final String ACTION_STOPSELF = "action.stopself";
	public static final String ACTION_EXIT_STOPSELF = "action.exit_stopself";

	public static final String ACTION_STATETYPE = "STATETYPE";
	public static final String ACTION_DISCONNECT = "action.disconnect";

	/**
	 * Delay before timerMsg posts CONNECT_TIMEOUT after a connect request: 30 * 1000 = 30000 ms.
	 */
	public static final long BLUETOOTH_CONNECT_TIMEOUT = 30 * 1000;

	/**
	 * Shares the value 1 with PERMISSION_REQUEST_COARSE_LOCATION without clashing, because one is
	 * read in onActivityResult and the other in onRequestPermissionsResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Handler message codes; they only need to differ from each other, since handleMessage
	 * compares msg.what against each one.
	 */
	private static final int VALIDATE_SUCCESS = 4;
	private static final int CONNECT_TIMEOUT = 6;
	//蓝牙关闭
	private static final int CONNECT_MISSTAKE = 5;
	private static final int CONNECT_SUCCESS = 7;
	private static final int DISCONNECT_MISSTAKE = 8;
	private static final int BLUETOOTH_BUSY = 9;
	private static final int START_SERVICE = 3;
	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
	/**
	 * Request code for the location settings screen; onActivityResult re-runs checkGpsSwitch for
	 * it whatever the result code.
	 */
	private static final int GPS_PERMISSION_REQUESTCODE=2;
	private RelativeLayout deviceInfo;
	private TextView devName_tv;
	private ProgressBar progressBar;
	private TextView devStatus_tv;
	private TextView stopTracking;
	private ShapeRipple ripple;
	private String m_szDevDid;
	private String m_szDevName;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * True only between CONNECT_SUCCESS and a failure or reset; while true, the commit button
	 * performs a disconnect instead of a connect.
	 */
	private boolean stopable = false;
	/**
	 * Becomes true after the first validate or connect success and is never reset here; the commit
	 * button can start a connect only once it is set.
	 */
	private boolean isStopable = false;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Starts true so that connect clicks are ignored until the first status message from the
	 * service arrives.
	 */
	private boolean isconnectting = true;
	/**
	 * Set by the service's TRUE/FALSE broadcasts and read when the 5-second disconnect check
	 * fires.
	 */
	private boolean Statetype = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_bluetooth_layout);
		initWidget();
		// Permission and GPS checks must pass before init runs, so the receiver and service start
		// only after location access is available.
		checkPermission();
	}

	@Override
	protected void onDestroy() {
		// The manager is still null if init never ran, for example when permission was refused, so
		// nothing was registered to undo.
		if(localBroadcastManager!=null){
			localBroadcastManager.sendBroadcast(new Intent(ACTION_CLOSE_ACTIVITY));
			localBroadcastManager.unregisterReceiver(receiverInfo);
		}
		stopTimer();
		// stopTimer cancels pending timers, but a message already queued could still touch views
		// after destruction, so the handler queue is cleared as well.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * 检查是否有操作GPS权限
	 */
	private void  checkPermission(){
		// Below Android M, permissions are granted at install time, so the runtime request is
		// skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
			}else{
				checkGpsSwitch();
			}
		}else {
			checkGpsSwitch();
		}
	}

	/**
	 * 检查手机的GPS开关是否打开
	 */
	private void checkGpsSwitch() {
		// The GPS switch is checked only on M and later; older versions go straight to init.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean isOPen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (!isOPen) {
				openGpsDialog();
			}else {
				init();
			}
		}else {
			init();
		}
	}
	/**
	 * 打开GPS定位连接
	 */
	private void openGpsDialog(){
		// The positive button opens location settings and returns through onActivityResult with
		// GPS_PERMISSION_REQUESTCODE; any other button leaves the screen.
		showConfirmDlg(0, getString(R.string.gps_open_tips), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, GPS_PERMISSION_REQUESTCODE);
				}else {
					toExit(0,true);
				}
			}
		}, getString(R.string.goto_open_gps),getString(R.string.button_cancel));
	}
	/**
	 * parserBundle must run first because initVal shows m_szDevName and startService later sends
	 * both parsed fields.
	 */
	private void init(){
		parserBundle();
		initVal();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty grantResults array, as happens when the request is interrupted, is ignored and
		// the screen is not initialised.
		if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkGpsSwitch();
			}else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				//获取失败，再次提示用户需要他打开权限
				boolean shouldshow = shouldShowRequestPermissionRationale(permissions[0]);
				// The request is repeated only while a rationale can be shown; otherwise the
				// screen stays without init.
				if (shouldshow) {
					checkPermission();
				}
			}
		}
	}
	private void initVal(){
		devName_tv.setText(m_szDevName);
		devStatus_tv.setText(R.string.bluetooth_disconnection);
		// The adapter can be null on a device without Bluetooth; startService checks for this
		// before use.
		final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		bluetoothAdapter = mBluetoothManager.getAdapter();
		// initBroadcast must come before comfirmService, which sends through
		// localBroadcastManager.
		initBroadcast();
		comfirmService();
	}
	/**
	 * 注册广播接收
	 */
	private void initBroadcast(){
		localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		IntentFilter intentFilter=new IntentFilter();
		// The receiver accepts these two actions, but onReceive handles only the service action
		// and reads the state from its "bluetooth_action" extra.
		intentFilter.addAction("com.lorvetix.tracker.AppBluetoothService:broadcast");
		intentFilter.addAction("Scan_timeout");
		localBroadcastManager.registerReceiver(receiverInfo, intentFilter);
	}

	private void comfirmService() {
		Intent intent = new Intent(ACTION_COMFIRM_ALIVE);
		localBroadcastManager.sendBroadcast(intent);
		// If the service answers with "action.reply.alive" within 2000 ms, the receiver's
		// stopTimer cancels this task; otherwise START_SERVICE is posted to the main-thread
		// handler.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(START_SERVICE);
			}
		};
		timer.schedule(timerTask, 2000);
	}


	private BroadcastReceiver receiverInfo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if("com.lorvetix.tracker.AppBluetoothService:broadcast".equals(intent.getAction())){
				if(intent.hasExtra("bluetooth_action")){
					String state=intent.getStringExtra("bluetooth_action");
					switch (state) {
						case "action.bluetooth.validate":
							handler.sendEmptyMessage(VALIDATE_SUCCESS);
							break;
						case "action.bluetooth.connect":
							handler.sendEmptyMessage(CONNECT_SUCCESS);
							break;
						// An error or a service shutdown takes the same path: it blocks disconnect
						// and resets the UI through CONNECT_MISSTAKE.
						case "action.bluetooth.misstake":
						case "action.service.sutdown":
							stopTracking.setText(R.string.bluetooth_connection_no);
							stopable=false;
							handler.sendEmptyMessage(CONNECT_MISSTAKE);
							break;
						case "action.bluetooth.TRUE":
							Statetype=true;
							break;
						case "action.bluetooth.FALSE":
							Statetype=false;
							break;
						case "action.bluetooth.shutdown":
							// wholedialogClick sends ACTION_EXIT_STOPSELF and closes the screen.
							showDlg(0, getString(R.string.bluetooth_exit_button),wholedialogClick,null);
							break;
					case "Scan_timeout":
						progressBar.setVisibility(View.GONE);
						showTipDlg(getString(R.string.bluetooth_Scan_timeout));
						break;
						case "action.reply.alive":
						// A reply proves the service is alive, so the pending START_SERVICE timer
						// is cancelled.
						stopTimer();
						// The result starts as CONNECT_SUCCESS, becomes VALIDATE_SUCCESS when the
						// "state" extra is false, and becomes BLUETOOTH_BUSY when devDid differs.
						// For example, state=false with another devDid gives BLUETOOTH_BUSY,
						// because the devDid check runs last.
						Message message = handler.obtainMessage();
						message.what = CONNECT_SUCCESS;
						if (intent.hasExtra("state")){
							if (!intent.getBooleanExtra("state", false)){
								message.what = VALIDATE_SUCCESS;
							}
						}
						if (intent.hasExtra("devDid")){
							if (!intent.getStringExtra("devDid").equals(m_szDevDid)){
								message.what = BLUETOOTH_BUSY;
							}
						}
						message.sendToTarget();
						break;
					case "toBluetooth":
						toBluetooth();
						break;
				}
				}

			}

		}
	};
	/**
	 * 解析传递过来的参数.
	 */
	private void parserBundle() {
		// A missing bundle or key leaves m_szDevDid or m_szDevName null, and null is then
		// displayed and passed to the service.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("devDid"))
				m_szDevDid = bundle.getString("devDid");
			if (bundle.containsKey("devName"))
				m_szDevName = bundle.getString("devName");
		}
	}
	/**
	 * 初始化控件.
	 */
	private void initWidget() {
		((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_fragment_info_tab_opt_bluetooth);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(clickListener);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		deviceInfo = (RelativeLayout) findViewById(R.id.bluetooth_connect_info);
		devName_tv=(TextView) findViewById(R.id.opt_list_item_txt);
		devStatus_tv=(TextView) findViewById(R.id.opt_list_next_img);
		devStatus_tv.setTextSize(18);
		stopTracking = (TextView) findViewById(R.id.button_commit);
		stopTracking.setText(R.string.bluetooth_disconnection);
		devStatus_tv.setOnClickListener(clickListener);
		stopTracking.setOnClickListener(clickListener);
		// Grey until a validate or connect success switches the button to the action bar selector.
		stopTracking.setBackgroundResource(R.color.gray);
		deviceInfo.setOnClickListener(clickListener);
		ripple = findViewById(R.id.ripple);
		// A circular ripple of four rings over a 2000 ms cycle.
		ripple.setRippleShape(new Circle());
		ripple.setRippleColor(getResources().getColor(R.color.actionbar_color));
		ripple.setRippleDuration(2000);
		ripple.setRippleCount(4);
	}


	// 展示对话框
	@Override
	public void showDlg(int id, String content, DialogInterface.OnClickListener listener,String name) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(content);
		builder.setTitle(R.string.tips_title);
		// The default OK label is replaced only when name is non-null and non-empty.
		builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, listener);
		if(name != null && !"".equals(name) ) {
			builder.setPositiveButton(name, listener);
		}
		CustomDialog dlg = builder.create();
		dlg.setId(id);
		// The dialog can be closed only by its button, so its listener always decides what happens
		// next.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
	}

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * One Timer/TimerTask pair serves every delayed message. The fields are not cleared, so
	 * repeated calls only cancel objects that are already cancelled.
	 */
	private void stopTimer() {
		if(timer != null) {
			timer.cancel();
		}
		if(timerTask != null) {
			timerTask.cancel();
		}
	}
	/**
	 * Bound to the main looper so that posts from Timer threads can update views safely.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The device is reachable but not connected, so the commit button now offers a
			// connect.
			if (msg.what == VALIDATE_SUCCESS) {
				isStopable = true;
				isconnectting = false;
				progressBar.setVisibility(View.GONE);
				deviceInfo.setVisibility(View.VISIBLE);
				devStatus_tv.setText(R.string.bluetooth_disconnection);
				stopTracking.setText(R.string.bluetooth_connection_no);
				stopTracking.setBackgroundResource(R.drawable.color_with_actionbar_button_selector);
			} else if (msg.what == CONNECT_MISSTAKE || msg.what == CONNECT_TIMEOUT) {
				stopTimer();
				stopable = false;
				isconnectting = false;
				progressBar.setVisibility(View.GONE);
				loadingDialogDismiss();
				devStatus_tv.setText(R.string.bluetooth_disconnection);
				stopTracking.setText(R.string.bluetooth_connection_no);
				if (msg.what == CONNECT_TIMEOUT && localBroadcastManager != null) {
					localBroadcastManager.sendBroadcast(new Intent(ACTION_CONNECT_TIMEOUT));
				}
			} else if (msg.what == CONNECT_SUCCESS) {
				stopTimer();
				isconnectting = false;
				stopable = true;
				loadingDialogDismiss();
				stopTracking.setText(R.string.bluetooth_connection_cut_off);
				progressBar.setVisibility(View.GONE);
				deviceInfo.setVisibility(View.VISIBLE);
				devStatus_tv.setText(R.string.bluetooth_connection);
				isStopable = true;
				stopTracking.setBackgroundResource(R.drawable.color_with_actionbar_button_selector);
			} else if (msg.what == START_SERVICE) {
				startService();
			} else if (msg.what == DISCONNECT_MISSTAKE ) {
				LogUtil.i(TAG, "连接状态Statetype=====: "+Statetype);
				if(!Statetype) {
					stopTimer();
					stopable = false;
					isconnectting = false;
					progressBar.setVisibility(View.GONE);
					loadingDialogDismiss();
					devStatus_tv.setText(R.string.bluetooth_disconnection);
					stopTracking.setText(R.string.bluetooth_connection_no);
					if (msg.what == CONNECT_TIMEOUT && localBroadcastManager != null) {
					localBroadcastManager.sendBroadcast(new Intent(ACTION_CONNECT_TIMEOUT));}
					}
					else{
						LogUtil.i(TAG, "断开失败连接状态Statetype=====: "+Statetype);
						showTipDlg(getString(R.string.bluetooth_disconnecting_misstake));
						loadingDialogDismiss();
					}
					} else if (msg.what == BLUETOOTH_BUSY) {
				// The busy dialog's only button closes the screen.
				showDlg(0, getString(R.string.notification_tracking), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toExit(0, true);
					}
				}, null);
			}
		}
	};
	private boolean isUsrCutOff = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A refused Bluetooth enable request sends ACTION_EXIT_STOPSELF and exits. initBroadcast
		// is called first in case the manager was never created.
		if (resultCode == RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
			startService();
		}
		if(resultCode == RESULT_CANCELED && requestCode == REQUEST_ENABLE_BT){
			if (localBroadcastManager == null) {
				initBroadcast();
			}
			LogUtil.i("发送广播 action.exit_stopself");
			localBroadcastManager.sendBroadcast(new Intent(ACTION_EXIT_STOPSELF));
			toExit(0, true);
		}
		if(requestCode==GPS_PERMISSION_REQUESTCODE){//从打开GPS界面返回过来
			checkGpsSwitch();
		}
	}

	private void startService() {
		// With Bluetooth off or absent, the enable request's result comes back through
		// onActivityResult with REQUEST_ENABLE_BT. When the request succeeds, startService is
		// called again.
		if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			Intent intent = new Intent(getApplicationContext(), AppBluetoothService.class);
			intent.setAction("com.lorvetix.tracker.AppBluetoothService");
			intent.putExtra("devImei", m_szDevDid);
			intent.putExtra("devName", m_szDevName);
			// The user id comes from the app config when it exists, otherwise from
			// AppContext.logUser.
			if (m_app != null && m_app.m_cfg != null) {
				intent.putExtra("usrId", m_app.m_cfg.login_szUsr);
			}else {
				intent.putExtra("usrId", AppContext.logUser);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(intent);
			LogUtil.i(TAG, "bluetooth_Service: 启动服务" );
		}else {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}
	public void toBluetooth() {
		toExit(0, true);
	}

	/**
	 * No null check is needed here: this listener is only attached from the receiver, which runs
	 * after initBroadcast has set the manager.
	 */
	private DialogInterface.OnClickListener wholedialogClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LogUtil.i("发送广播 action.exit_stopself");
			localBroadcastManager.sendBroadcast(new Intent(ACTION_EXIT_STOPSELF));
			toExit(0, true);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			procOnClickListener(v.getId());
		}
	};
	/**
	 * Click handling is shared by the views and by onBackPressed.
	 */
	private void procOnClickListener(final int resId) {
		switch (resId) {
			case R.id.app_items_imageButton_left: {
				if (localBroadcastManager != null) {
					LogUtil.i("发送广播 action.exit_stopself");
					localBroadcastManager.sendBroadcast(new Intent(ACTION_EXIT_STOPSELF));
				}
				toBluetooth();
			}
			break;
			case R.id.bluetooth_connect_info:
			case R.id.opt_list_next_img:
				// A connect request is ignored while connected or connecting. Otherwise it arms
				// the 30 s timeout, which a success message cancels through stopTimer.
				if(stopable || isconnectting) {
					return;
				}
				timerMsg(CONNECT_TIMEOUT,BLUETOOTH_CONNECT_TIMEOUT);
				isconnectting = true;
				loadingDialogShow(getString(R.string.bluetooth_disconnecting_no),false);
				if(localBroadcastManager != null) {
					localBroadcastManager.sendBroadcast(new Intent(ACTION_BLUETOOTH_CONNECT));
				}
				break;
			case R.id.button_commit:
				// This branch and the stopable branch below never both run, because this one
				// requires stopable to be false and the handler cannot change it during this call.
				if(isStopable && !stopable && !isconnectting) {
					timerMsg(CONNECT_TIMEOUT,BLUETOOTH_CONNECT_TIMEOUT);
					isconnectting = true;
					loadingDialogShow(getString(R.string.bluetooth_disconnecting_no),false);
					if(localBroadcastManager != null) {
						localBroadcastManager.sendBroadcast(new Intent(ACTION_BLUETOOTH_CONNECT));
					}
				}
				// Disconnect: ACTION_STATETYPE asks for the state, a 5 s DISCONNECT_MISSTAKE check
				// is armed, and then ACTION_DISCONNECT is sent.
				if(stopable) {
					localBroadcastManager.sendBroadcast(new Intent(ACTION_STATETYPE));
					if(bluetoothAdapter.getBondedDevices()==null){
						showTipDlg(getString(R.string.bluetooth_disconnecting_off));
					}
						isUsrCutOff = true;
						timerMsg(DISCONNECT_MISSTAKE,5000);
						loadingDialogShow(getString(R.string.bluetooth_disconnecting),false);
					if(localBroadcastManager != null) {
						localBroadcastManager.sendBroadcast(new Intent(ACTION_DISCONNECT));
					}
				}
				break;
		}
	}

	/**
	 * Arming a message cancels any pending one, so a disconnect issued during a connect replaces
	 * the 30 s timeout with the 5 s check.
	 */
	private void timerMsg(final int what, long mSecond) {
		stopTimer();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(what);
			}
		};
		timer.schedule(timerTask, mSecond);
	}

	@Override
	public void onBackPressed() {
		// The back key behaves like the title-bar back button, sending ACTION_EXIT_STOPSELF before
		// exiting.
		procOnClickListener(R.id.app_items_imageButton_left);;
	}

}

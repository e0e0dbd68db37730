/*
 * A dialog activity that shows a title, a message and one or two buttons taken from the launching
 * intent's extras, and finishes with a result code that depends on the button pressed. onCreate
 * first reads the extras, which picks the button mode and inflates the layout. It then registers a
 * local broadcast receiver. When that receiver gets the bluetooth "connect" action, it posts to a
 * main-looper handler, which runs the left-button action as if it had been tapped. m_instance
 * points at the dialog from onCreate until onDestroy, and onDestroy also stops the notification
 * ring and unregisters the receiver.
 */
package com.lanvovia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.AppBluetoothService;
import com.lorvetix.tracker.R;

public class msgDlg extends AppBaseActivity {
	/**
	 * Assigned at the end of onCreate and reset to null in onDestroy, so other code can reach the
	 * dialog while it is open.
	 */
	public static msgDlg m_instance = null;
	//*************************************	系统变量定义	********************************//
	////////////////////////	Debug TAG
	public static final String TAG = "msgDlg";
	public static boolean ISRINGING = false;
	/**
	 * 蓝牙广播
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver only sees intents sent with the service broadcast action registered in
			// initBroadcast, and only the connect action string leads to anything; other action
			// values fall through the switch.
			if (intent.hasExtra("bluetooth_action")) {
				String action = intent.getStringExtra("bluetooth_action");
				switch (action) {
					case "action.bluetooth.connect":
						// Sending a message to the main-looper handler means the button action
						// always runs on the UI thread, whichever thread delivered the broadcast.
						m_handler.sendEmptyMessage(1);
						break;
				}
			}
		}
	};
	//*************************************	消息事件定义	****************************//
	//////////////////////////		HandlerApp
	private Handler m_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 任何消息都按左键处理
			OnClickBtLeftDefault.onClick(new View(msgDlg.this));
		}
	};
	//////////////////////>	所有Button回调事件处理函数 	<///////////////////////////
	private final View.OnClickListener OnClickBtLeftDefault = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A one-button dialog (type 256) reports 256 and a two-button dialog reports 258; for
			// example, DlgType 257 gives result 258.
			msgDlg.this.setResult((256 == MSGDlgType) ? 256 : 258);
			msgDlg.this.finish();
		}
	};
	private final View.OnClickListener OnClickBtRightDefault = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The right button exists only in two-button mode and always reports 259.
			msgDlg.this.setResult(259);
			msgDlg.this.finish();
		}
	};
	private TextView m_title = null;
	private TextView m_context = null;
	private Button m_bt_left = null;
	private Button m_bt_right = null;
	private String m_szTitle = "";
	private String m_szContext = "";
	private String m_szButtonLeft = "";
	private String m_szButtonRight = "";
	/**
	 * parserBundle overwrites the default 256 with the "DlgType" extra; Bundle.getInt returns 0
	 * when that key is absent, which selects the two-button path.
	 */
	private int MSGDlgType = 256;
	private LocalBroadcastManager localBroadcastManager;
	///*********************************	生命周期函数	*****************************///
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//	parserBundle Data
		parserBundle();
		initBroadcast();

		m_instance = this;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true without calling super consumes touches that no view handled, and this
		// skips the base Activity handling that can finish an activity on a touch outside its
		// window.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back-key release that was not canceled is consumed and never reaches super, so back
		// does not close the dialog; all other keys keep the default behaviour.
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onDestroy() {
		AppBluetoothService.stopNotificationRing();
		m_instance = null;
		// The null check covers the case where initBroadcast never ran, so unregisterReceiver is
		// only called on a manager that exists.
		if (localBroadcastManager != null) localBroadcastManager.unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	private void parserBundle() {
		// The extras supply the type, the title and the message, plus "DlgBtnOneTxt" for type 256
		// or "DlgBtnLeftTxt"/"DlgBtnRightTxt" for any other type.
		Bundle bundle = getIntent().getExtras();
		MSGDlgType = bundle.getInt("DlgType");
		m_szTitle = bundle.getString("DlgTitleTxt");
		m_szContext = bundle.getString("DlgContxtTxt");
		if (256 == MSGDlgType) {
			m_szButtonLeft = bundle.getString("DlgBtnOneTxt");
			initTypeButtonOne();
		} else {
			m_szButtonLeft = bundle.getString("DlgBtnLeftTxt");
			m_szButtonRight = bundle.getString("DlgBtnRightTxt");
			initTypeButtonTwo();
		}
	}

	private void initBroadcast() {
		// The application context ties the broadcast manager to the process rather than to this
		// activity instance.
		localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		IntentFilter intentFilterConnect = new IntentFilter();
		intentFilterConnect.addAction("com.lorvetix.tracker.AppBluetoothService:broadcast");
		localBroadcastManager.registerReceiver(myReceiver, intentFilterConnect);
	}

	private void initTypeButtonOne() {
		setContentView(com.lorvetix.tracker.R.layout.dialog_normal_layout);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window fills the screen width and
		// wraps its content height.
		getWindow().setLayout(-1, -2);
		widgetBangdingIdOne();
		widgetBangdingListenerOne();
	}

	private void initTypeButtonTwo() {
		// Both modes inflate the same layout; they differ only in what the widget binding does
		// afterward.
		setContentView(com.lorvetix.tracker.R.layout.dialog_normal_layout);
		getWindow().setLayout(-1, -2);
		widgetBangdingIdTwo();
		widgetBangdingListenerTwo();
	}

	private void widgetBangdingIdOne() {
		m_title = (TextView) findViewById(butterknife.R.id.title);
		m_context = (TextView) findViewById(com.lorvetix.tracker.R.id.message);
		m_bt_left = (Button) findViewById(com.lorvetix.tracker.R.id.positiveButton);
		m_bt_right = (Button) findViewById(com.lorvetix.tracker.R.id.negativeButton);
		m_title.setText(m_szTitle);
		m_context.setText(m_szContext);
		m_bt_left.setText(m_szButtonLeft);
		// In one-button mode the positive button gets the single-button background and the
		// negative button is removed from the layout with GONE.
		m_bt_left.setBackgroundResource(com.lorvetix.tracker.R.drawable.customdialog_onebtn_selector);
		m_bt_right.setVisibility(View.GONE);
	}

	private void widgetBangdingIdTwo() {
		m_title = (TextView) findViewById(butterknife.R.id.title);
		m_context = (TextView) findViewById(com.lorvetix.tracker.R.id.message);
		m_bt_left = (Button) findViewById(com.lorvetix.tracker.R.id.positiveButton);
		m_bt_right = (Button) findViewById(com.lorvetix.tracker.R.id.negativeButton);
		m_title.setText(m_szTitle);
		m_context.setText(m_szContext);
		m_bt_left.setText(m_szButtonLeft);
		// In two-button mode both buttons keep the layout's own backgrounds and stay visible.
		m_bt_right.setText(m_szButtonRight);
	}

	//*************************************	内部常规函数	********************************//
	private void widgetBangdingListenerOne() {
		m_bt_left.setOnClickListener(OnClickBtLeftDefault);
	}

	private void widgetBangdingListenerTwo() {
		// Left maps to the positive button and right to the negative button, which gives results
		// 258 and 259 respectively.
		m_bt_left.setOnClickListener(OnClickBtLeftDefault);
		m_bt_right.setOnClickListener(OnClickBtRightDefault);
	}

}

/*
 * Invisible dialog activity that shows a message passed in by another component and reports the
 * user's answer back by local broadcast. onCreate reads the extras, and setSwitch picks the dialog
 * from "activityName". One case is a standby-mode confirmation that runs a one-second countdown
 * timer; the timer's ticks reach handleMsg through a main-thread handler. If the count reaches
 * zero before an answer, it acts as a cancel. Each path ends in toExit.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveTo.AppBaseActivity;
import com.widget.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class AppUserShowDlg extends AppBaseActivity {

	private String errorRes;
	private String activityname;
	private String type;
	private String devicename = "";
	private CustomDialog dialog;
	/**
	 * Dispatches by the id the dialog was shown with, one of the three constants below.
	 */
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			int id = ((CustomDialog) dialog).getId();
			switch (id) {
				case relogin_exception:
					// There is no break here, so the logout broadcast falls through into the title
					// case and then exits.
					localBroadcastManager.sendBroadcast(new Intent("Linha_da_conta_desligada"));
				case title_exception:
					toExit(1296, null, true);
					break;
				case downService_exception:
					if (DialogInterface.BUTTON_POSITIVE == which) {
						// The positive button broadcasts "confirm" and any other button broadcasts
						// "cancel". The dialog closes in both cases.
						localBroadcastManager.sendBroadcast(new Intent("confirm"));
					}else{
						localBroadcastManager.sendBroadcast(new Intent("cancel"));
					}
					toExit(1296, null, true);
					break;

			}
		}
	};
	public LocalBroadcastManager localBroadcastManager;
	private final int relogin_exception = 100;
	private final int downService_exception = 200;
	private final int title_exception = 300;
	private final Handler m_handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			handleMsg( msg);
		}

	};
	private Timer m_Timer = null;
	private TimerTask m_tTask = null;
	private int m_iMessage = 0x0;
	private int During = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_user_showdlg);
		parseBundle();
		initWidget();
	}

	private void initWidget() {
		initBroadcast();
	}

	private void initBroadcast(){
		localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
	}

	private void showDlg(int id, String tips){
		super.showDlg(id,  tips, dialogClick, getString(R.string.str_edit_one_line_btn_right_ok));
	}
	private void parseBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) return;
		if (bundle.containsKey("errorRes")) {
			errorRes = bundle.getString("errorRes");
		}//登录异常
		if (bundle.containsKey("activityName")) {
			activityname = bundle.getString("activityName");
		}
		if (bundle.containsKey("editOneDlgTitle")) {
			type = bundle.getString("editOneDlgTitle");
		}
		if (bundle.containsKey("devName")) {
			devicename = bundle.getString("devName");
		}
		// Runs even when "activityName" is missing; setSwitch then returns without showing
		// anything.
		setSwitch(activityname);
	}

	private void setSwitch(String activtyName) {
		if(activtyName == null){
			return;
		}
 		switch (activtyName) {
			case "AppContext":
				// Error code "50039" gets the re-login text. Any other or missing code gets the
				// expiry text.
				String er = "50039".equals(errorRes) ? getString(R.string.relogin_tip) : getString(R.string.expire_login_tip);
				showDlg(relogin_exception, er);
				break;
			case "AppStandbyModeCountDownService":
				if (type != null && type.equals("answer")) {
					showDlg(title_exception, getString(R.string.str_msgdlg_set_ok));
				} else {
					// From 240, each one-second tick counts down. Ticks carry 239, 238, and so on,
					// reaching 0 about 240 s after the dialog opens.
					startTimer(240, 0x28, 1000, 1000);
					dialog = showConfirmDlg(downService_exception, devicename + "\t" + getString(R.string.str_app_fragment_info_tab_title_mode), dialogClick, getString(R.string.str_global_okey), getString(R.string.str_global_cancel));
				}
				break;
				default:

				break;
		}

	}

	private void startTimer(int t, int iMessage, long delay, long period) {
		stopTimer();

		m_iMessage = iMessage;
		During = t;

		m_tTask = new TimerTask() {
			// The task takes its own copy of During when it is built, so a later startTimer call
			// starts a new count and does not touch this one.
			int time = During;

			@Override
			public void run() {
				Message message = m_handler.obtainMessage();
				message.arg1 = --time;
				message.what = m_iMessage;
				m_handler.sendMessage(message);
			}
		};

		m_Timer = new Timer();
		if ((null != m_Timer) && (null != m_tTask))
			m_Timer.schedule(m_tTask, delay, period);
	}

	private void stopTimer() {
		if (null != m_tTask) {
			m_tTask.cancel();
			m_tTask = null;
		}

		if (null != m_Timer) {
			m_Timer.cancel();
			m_Timer = null;
		}

		// Resets the message code so a task still running after cancel sends code 0, which
		// handleMsg ignores.
		m_iMessage = 0x0;
	}

	private void handleMsg(Message msg) {
		if (msg.what == 0x28) {
			Log.i("AppUserShowDlg", "倒计时" + msg.arg1);
			// Only the exact zero tick times out. Later ticks carry negative values and do
			// nothing.
			if (msg.arg1 == 0x00) {
				Log.i("AppUserShowDlg", "倒计时结束发送广播到service" + msg.obj);
				dialog.cancel();
				localBroadcastManager.sendBroadcast(new Intent("cancel"));
				toExit(1296, null, true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown is stopped here too, because the timer goes on after a button press.
		stopTimer();
		Log.i("AppUserShowDlg", "关闭计时器，Activity销毁");
	}
}

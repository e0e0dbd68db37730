/*
 * Splash screen that sets the server base, may show a one-time beta notice, then after a
 * one-second timer opens either the guide (first launch) or the main screen. The first-launch flag
 * is read once in initVal, before the beta notice clears it, so the guide still opens on that
 * launch. The timer thread only posts a message; the switch itself runs in m_handler.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.AppGuide;
import com.lorvetix.tracker.AppMain;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AppStart extends AppBaseActivity {
	/**
	 * Runs on the thread that created the activity, so lunchSwitch can start activities from here;
	 * only C_MSG_LUNCH_SWITCH is acted on.
	 */
	private final Handler m_handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			Log.i(TAG, "handleMessage(" + msg.what + ")-->Entry");
			switch(msg.what) {
			case C_MSG_LUNCH_SWITCH: lunchSwitch(); break;
			}
			Log.i( TAG , "handleMessage()-->Exit" );
		}
	};

	// 一些状态进度的定时器
	private Timer m_Timer = null;
	private TimerTask m_tTask = null;

	// 界面控件
	private TextView m_tv_up = null;
	private TextView m_tv_down = null;

	private boolean 		m_bFirst				= false;
	private boolean 		m_bBetaTips				= false;
	
	private final String 	TAG						= "AppStart";

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.splash );
		
		initVal();
		initWidget();
	}
	
	/**
	 * On focus gain, a due beta notice is shown once and its flag cleared; a later focus gain,
	 * such as after the notice closes, starts the boot timer. Without the notice, the timer starts
	 * on the first focus gain.
	 */
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		if ( hasFocus ) {
			if ( m_bBetaTips ) {
				m_bBetaTips = false;
				m_app.setBoolVal4Key( "SPKEY_FIRST_LAUNCH_APP", false );
				showTipDlg(getString( R.string.str_app_start_beta_tip_details ));
			} else {
				startBootTimer();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i( TAG, "onStart" );
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i( TAG, "onStop" );
	}
	
	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume( this );
		Log.i( TAG, "onResume" );
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i( TAG, "onReStart" );
	}
	
	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause( this );
		Log.i( TAG, "onPause" );
	}
	
	@Override
	public void onDestroy() {
		// Stopping the timer first keeps its thread from posting more launch messages once the
		// activity goes away.
		stopTimer();
		super.onDestroy();
		Log.i( TAG, "onDestroy" );
	}
	
	private void initVal() {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true when the preference was never stored.
		boolean isChina = pre.getBoolean("isChina", true);
		if ( isChina ) {
			// 中国地区的服务器
			SvrRequestParams.setSvrBase( "http://api.tracker.example" );
		} else {
			// 国际地区同样使用中国地区的服务器
			SvrRequestParams.setSvrBase( "http://api.tracker.example" );
		}
		
		m_bFirst = m_app.getBoolVal4Key( "SPKEY_FIRST_LAUNCH_APP", true );
		m_bBetaTips = isBetaTips();
	}

	private void initWidget() {
		m_tv_up = (TextView) findViewById( R.id.textView_splash_from );
		m_tv_down = (TextView) findViewById( R.id.textView_splash_act );
		
		m_tv_up.setText( R.string.str_app_start_title );
		m_tv_down.setText( R.string.str_app_start_act_data_loading );
	}
	
	private void gotoActivity( Class<?> cls, boolean bExit ) {
		Intent intent = new Intent(this, cls);
		Bundle bundle = new Bundle();
		bundle.putInt( "from", 1 );
		intent.putExtras(bundle);
		// Every target gets from=1 and request code 1280.
		toIntent( intent, false, 1280, bExit );
	}
	
	@Override
	public void toIntent( Intent it, boolean forResault, int reqCode, boolean bExit ) {
		if ( !bExit ) {
			super.toIntent(it, forResault, reqCode, true);
		} else {
			startActivity( it );
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}
	
	/**
	 * The repeating timer is cancelled before navigating, so later ticks do not start the target
	 * again.
	 */
	private void lunchSwitch() {
		stopTimer();
		if ( m_bFirst ) {
			gotoActivity( AppGuide.class , false  );
		} else {
			gotoActivity( AppMain.class , true  );
		}
	}
	
	private final static int C_MSG_LUNCH_SWITCH = 0x0302;
	/**
	 * True only when the version name contains BETA in any letter case and the first-launch flag
	 * is still true. If the package lookup throws, the trace is printed and the initial true is
	 * returned.
	 */
	private boolean isBetaTips() {
		boolean bRet = true;
        try {  
        	// 当前应用包名
        	String szApkName = getPackageName();
            //得到版本信息  
        	String szVerName =  getPackageManager().getPackageInfo(szApkName, 0).versionName;
        	szVerName = szVerName.toUpperCase(Locale.SIMPLIFIED_CHINESE);
        	bRet &= (-1 != szVerName.indexOf( "BETA" ));
        	bRet &= m_app.getBoolVal4Key( "SPKEY_FIRST_LAUNCH_APP" , true );
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();  
        }
	    
		return bRet;
	}
	
	private void stopTimer() {
		if ( null != m_tTask ) { m_tTask.cancel(); m_tTask = null; }
		if ( null != m_Timer )  { m_Timer.cancel();	m_Timer = null;	 }
	}
	
	protected void startBootTimer() {
    	stopTimer();
    	m_tTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = C_MSG_LUNCH_SWITCH;
				m_handler.sendMessage(message);
			}
		};
		m_Timer = new Timer(TAG);
		// First tick after one second, then every second until stopTimer cancels it; each tick
		// posts C_MSG_LUNCH_SWITCH to m_handler.
		m_Timer.schedule( m_tTask, 1000, 1000 );
	}
}

/*
 * Lets the user ask for a fare query or a data query on a device and shows the outcome, both from
 * the HTTP reply and from pushed broadcasts. parserBundle picks the forward strings by operator
 * code from the "apn" extra. A click sets m_ihttpStatus to SEND_FARE or SEND_DATA and shows a
 * sending dialog, and netFinish reads the response and m_ihttpStatus to label the result. A
 * private receiver, registered in initVal and removed in onDestroy, replaces the result text when
 * a broadcast with action TAG arrives.
 */
package com.lorvetix.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.util.pushMsg;

public class AppMoreInfoTabOptSms extends BaseCmdCacheActivity {
	public final static String TAG = "AppMoreInfoTabOptSms";
	
	/**
	 * Values stored in m_ihttpStatus, so netFinish can tell which query a response belongs to.
	 */
	private static final int SEND_FARE = 0;
	private static final int SEND_DATA = 1;
	
	private String fare_str;
	private String data_str;
	private TextView result_show;
	private TextView cmd_content;
	private PushRefreshReceiver m_Rece;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sms);
		
		// initWidget runs before initVal, so result_show and cmd_content exist before the receiver
		// can fire.
		initWidget();
		parserBundle();
		initVal();
	}
	
	private void initVal() {
		m_httpRspHdlr = new ResponseHandler();
		m_cmdVersion = true;
		IntentFilter filter = new IntentFilter();
		// The action is this class's TAG, so only broadcasts sent with that action reach the
		// receiver.
		filter.addAction(TAG);
		m_Rece = new PushRefreshReceiver();
		// From API 33 a receiver registered at runtime must state whether it is exported; here it
		// is registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_Rece, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_Rece, filter);
		}
	}
	
	private class PushRefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			pushMsg cmd = (pushMsg) intent.getParcelableExtra("cmd");
			// The pushed content replaces the result and clears the command label that netFinish
			// may have set.
			cmd_content.setText("");
			result_show.setText(cmd.m_szContxt);
		}
		
	}
	
	@Override
	protected void parserBundle() {
		super.parserBundle();
		if (m_bundle.containsKey("apn")) {
			int apn = m_bundle.getInt("apn");
			// An apn of 0 selects the 10086 strings and any other value the 10010 strings; without
			// an "apn" key both strings stay null.
			if (0 == apn) {
				fare_str = "FWD,10086,CXYE#";
				data_str = "FWD,10086,CXLL#";
			}else {
				fare_str = "FWD,10010,CXYE#";
				data_str = "FWD,10010,CXLL#";
			}
		}
	}

	private void initWidget() {
		TextView tv = (TextView) findViewById(R.id.app_items_textView_title);
		tv.setText(R.string.opt_sms_title);
		
		result_show = (TextView) findViewById(R.id.result_show);
		cmd_content = (TextView) findViewById(R.id.cmd_content);
		
		View fare_query = findViewById(R.id.fare_query);
		View data_query = findViewById(R.id.data_query);
		
		setClick(fare_query, data_query);
	}

	@Override
	protected void netStart() {

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(m_Rece);
		super.onDestroy();
	}
	
	@Override
	protected void sure2Exit() {
		toExit(RESULT_OK, true);
	}

	@Override
	protected void netFinish() {
		// Any response containing "OK" counts as success; otherwise both texts are left as they
		// were.
		if (m_szResponse.contains("OK")) {
			result_show.setText(R.string.cmd_success);
			
			// Anything other than SEND_FARE, including SEND_DATA, is labelled as a data query.
			if (SEND_FARE == m_ihttpStatus) {
				cmd_content.setText(R.string.query_fare);
			} else {
				cmd_content.setText(R.string.query_data);
			}
		}
	}

	@Override
	protected void hadCache() {

	}

	@Override
	protected void noCache() {

	}

	@Override
	protected void netRetry() {

	}

	@Override
	protected void procOnClick(View v) {
		switch (v.getId()) {
		
		case R.id.fare_query:
			loadingDialogShow(getString(R.string.str_usr_forgot_password_sending), true);
			m_ihttpStatus = SEND_FARE;
			break;
			
		case R.id.data_query:
			loadingDialogShow(getString(R.string.str_usr_forgot_password_sending), true);
			m_ihttpStatus = SEND_DATA;
			break;

		default:
			break;
		}
	}
}

/*
 * Shows a screen with two query buttons that each send a forwarding command to the device and then
 * show the result. parserBundle picks the command strings from the "apn" bundle value, and
 * procOnClick records which query was sent in m_ihttpStatus before sending it. netFinish reads
 * that status to label the result when the reply contains "OK". Pushed messages arrive through a
 * receiver that listens for the TAG action. It is registered in initVal and unregistered in
 * onDestroy, and each message overwrites the result text.
 */
package com.lorvetix.tracker_old;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.util.pushMsg;

public class AppMoreInfoTabOptSms extends BaseCmdCacheActivity_old
{	
	
	public static final String TAG = AppMoreInfoTabOptSms.class.getSimpleName();
	private TextView cmd_content;
	private TextView result_show;
	private SvrRequestParams httpRequest;
	/**
	 * Registered once in initVal, so onDestroy must unregister the same instance.
	 */
	private PushRefreshReceiver m_Rece;
	private String fare_str;
	private String data_str;
	/**
	 * Values stored in m_ihttpStatus so that netFinish knows which query the reply belongs to.
	 */
	private static final int SEND_FARE = 0;
	private static final int SEND_DATA = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sms);
        initWidget();
        parserBundle();
        initVal();
    }
    
    private void initVal(){
    	
    	httpRequest = new SvrRequestParams(getApplicationContext());
    	m_httpRspHdlr = new BaseCmdCacheActivity_old.ResponseHandler();
    	// Sets the command-version flag that both queries pass to ahcToSendCmd.
    	m_cmdVersion = true;
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(TAG);
		m_Rece = new PushRefreshReceiver();
		// From Android 13 the receiver is registered as not exported, so only broadcasts sent from
		// within this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_Rece, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_Rece, intentFilter);
		}
    }
    
    @Override
    protected void parserBundle()
    {
    	super.parserBundle();
    	
    	// Without an "apn" entry the two command strings are left unset.
    	if(!m_bundle.containsKey("apn")){
    		return;
    	}
    	// An apn of 0 selects the 10086 pair, and any other value selects the 10010 pair; each
    	// pair has one string for the fare query (CXYE) and one for the data query (CXLL).
    	if(m_bundle.getInt("apn")==0){
    		fare_str = "FWD,10086,CXYE#";
    		data_str = "FWD,10086,CXLL#";
    	}else{
    		fare_str = "FWD,10010,CXYE#";
    		data_str = "FWD,10010,CXLL#";
    	}
    }
    
   
    
    private void initWidget()
    {
    	((TextView)findViewById(R.id.app_items_textView_title)).setText(R.string.opt_sms_title);
    	result_show = (TextView) findViewById(R.id.result_show);
    	cmd_content = (TextView) findViewById(R.id.cmd_content);
    	setClick(findViewById(R.id.fare_query),findViewById(R.id.data_query));
    }
    
   @Override
	protected void onDestroy()
	{
		// Unregistered before the superclass teardown, matching the registration in initVal.
		unregisterReceiver(m_Rece);
		super.onDestroy();
	}
    
    @Override
	protected void sure2Exit()
	{
    	toExit(-1, true);
	}
    
    @Override
    protected void noCache()
    {
    	
    }
    
    @Override
    protected void hadCache()
    {
    	
    }
    
    @Override
    protected void netRetry()
    {
    	
    }

    @Override
    protected void netStart()
    {
    	
    }
    
    @Override
    protected void netFinish()
    {
    	// Replies that do not contain "OK" leave both text views unchanged.
    	if(m_szResponse.contains("OK")){
    		result_show.setText(R.string.cmd_success);
    		// SEND_FARE is 0, so a status still holding 0 from any other source would also be
    		// labelled as a fare query.
    		if(m_ihttpStatus == SEND_FARE){
    			cmd_content.setText(R.string.query_fare);
    		}else{
    			cmd_content.setText(R.string.query_data);
    		}
    	}
    }
    
    @Override
    protected void procOnClick(View view)
    {
    	switch (view.getId())
    	{
	    	case R.id.data_query:
	    		loadingDialogShow(getString(R.string.str_usr_forgot_password_sending), true);
				// The status is set before the send so that it is already in place when netFinish
				// runs.
				m_ihttpStatus = SEND_DATA;
				httpRequest.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,m_szDevProtocol, data_str, "9", m_cmdVersion, m_szDevName, "28", m_httpRspHdlr);
	    		break;
	    	case R.id.fare_query:
	    		loadingDialogShow(getString(R.string.str_usr_forgot_password_sending), true);
				m_ihttpStatus = SEND_FARE;
				httpRequest.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,m_szDevProtocol, fare_str, "9", m_cmdVersion, m_szDevName, "28", m_httpRspHdlr);
	            
				break;
			default:
				break;
    	}
    }
    
    /**
     * Handles broadcasts carrying a pushMsg under the "cmd" extra.
     */
    private class PushRefreshReceiver extends BroadcastReceiver
    {
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		pushMsg pushMsg = (pushMsg)intent.getParcelableExtra("cmd");
    		// Clears the command label and replaces the result text with the pushed content.
    		cmd_content.setText("");
    		result_show.setText(pushMsg.m_szContxt);
    	}
    }
}

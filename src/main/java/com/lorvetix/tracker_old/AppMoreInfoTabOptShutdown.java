/*
 * Shows a screen that sends a shutdown command to the current device only after the user confirms
 * it. onCreate reads the model id from the bundle, builds the widgets, and then creates the
 * request object and response handler that doShutdown uses. Tapping the shutdown row opens a
 * confirmation dialog, and only its positive button sends the command. When the request completes,
 * netFinish calls onHttpFinish, which shows a tip only if the response contains "OK". The back
 * button and the back key both leave through toExit(0, true), while the lifecycle overrides only
 * log.
 */
package com.lorvetix.tracker_old;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.widget.CustomDialog;

public class AppMoreInfoTabOptShutdown extends BaseCmdCacheActivity_old
{	
	/**
	 * Routes dialog button presses by the CustomDialog id, so the same listener could serve
	 * several dialogs; any id other than shutdown_confirm is ignored.
	 */
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() 
    {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		
			switch (((CustomDialog)dialog).getId()) {
			case shutdown_confirm:
				shutdownConfirm(which);
				break;
			default:
				break;
			}
		}  	
    };
	/**
	 * Created in initVal, so it stays null until onCreate has finished.
	 */
	private SvrRequestParams m_httpReq = null;

	/**
	 * Filled from the "modelId" bundle entry, and decides which boot-up hint lines initWidget adds
	 * to the note.
	 */
	private String m_szModelId = "";
	
	private RelativeLayout m_rl_off = null;
	private Button m_btn_back = null;

	/**
	 * Dialog id that showConfirmDlg passes in and dialogClick matches on.
	 */
	private static final int shutdown_confirm = 801;
	private final String TAG = "AppMoreInfoShutdown";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.app_more_info_tab_opt_sub_shutdown);
        
        parserBundle();
        initWidget();
        initVal();
    }
	    
    @Override
    public void onStart() 
    {
        super.onStart();
        
        Log.i(TAG, "onStart");
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
        
        Log.i(TAG, "onStop");
    }

    @Override
    public void onResume()
    {
    	super.onResume();
        
        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart()
    {	
    	super.onRestart();
        
        Log.i(TAG, "onReStart");
    }
    
    @Override
	public void onPause()
	{
		super.onPause();
        
		Log.i(TAG, "onPause");
	}
    
    @Override
    public void onDestroy()
    {	
        super.onDestroy();
        
        Log.i(TAG, "onDestroy");
    }
    
    /**
     * Consumes a back key that was not cancelled by exiting the screen and returning true; every
     * other key goes to the superclass, and its result is returned.
     */
    public boolean onKeyUp(int iKeyCode, KeyEvent keyEvent)
    {
    	boolean bRet = true;
    	
    	Log.i(TAG, "onKeyUp("+iKeyCode+")");
    	
    	if(KeyEvent.KEYCODE_BACK == iKeyCode && !keyEvent.isCanceled())
    	{    	
    		toExit(0, true);
    	}
    	else
    	{
    		bRet = super.onKeyUp(iKeyCode, keyEvent);
    	}
    	
    	return bRet;
    }
    
    /**
     * Cancelling or dismissing the dialog sends nothing.
     */
    private void shutdownConfirm(int iChoose)
    {
        if (DialogInterface.BUTTON_POSITIVE == iChoose) 
        {
        	doShutdown();
        }
    }

    @Override
	protected void sure2Exit()
	{
    	toExit(0, true);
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
    
    /**
     * Called by the base class when a request completes, with the reply already in m_szResponse.
     */
    @Override
    protected void netFinish()
    {
    	onHttpFinish();
    }

    private void initVal()
    {
    	m_httpReq = new SvrRequestParams(this);
    	m_httpRspHdlr = new ResponseHandler();
    }
    
    
    @Override
    protected void parserBundle()
    {
    	super.parserBundle();
    	
    	// getString returns null if the key is absent, and the "21".equals check in initWidget
    	// still works then.
    	m_szModelId = m_bundle.getString("modelId");
    }
    
    private void initWidget()
    {
    	((TextView)findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_fragment_info_tab_opt_shutdown);
   
    	m_rl_off = (RelativeLayout)findViewById(R.id.app_fragment_info_tab_opt_shutdown_sv_ll_rl);
    	m_btn_back = (Button)findViewById(R.id.button_commit);
    	
    	m_btn_back.setText(R.string.str_global_back);
    	
    	setClick(m_rl_off, m_btn_back);
    	TextView note = (TextView)findViewById(R.id.shut_down_note);
    	String textNote = getString(R.string.shutdown_note);
    	// For model "21" the note is shutdown_note plus boot_up_device_two; for any other id,
    	// including null, boot_up_device_one is inserted between them.
    	if(!"21".equals(m_szModelId)){
    		textNote += getString(R.string.boot_up_device_one); 
    	}
    	textNote += getString(R.string.boot_up_device_two);
    	note.setText(textNote);
    }
    
    @Override
    protected void procOnClick(View v)
    {
    	switch (v.getId())
    	{
	    	case R.id.app_fragment_info_tab_opt_shutdown_sv_ll_rl:
	    		// Sends nothing by itself; the command goes out only through dialogClick and
	    		// shutdownConfirm.
	    		showConfirmDlg(  shutdown_confirm
						       , getString(R.string.shutdown_confirm)
						       , dialogClick
						       , getString(R.string.str_app_fragment_info_tab_opt_shut_down));
				break;
	    		
	    	case R.id.button_commit:  //back
	    		toExit(0, true);
	    		break;
				
	    	default:
				break;
    	}
    }
    
    private void doShutdown()
    {
    	// Sets a 45-second timeout and calls cancelRequests before the new command is sent.
    	m_httpReq.setTimeOut(45);
    	m_httpReq.cancelRequests();
    	
		// Status code set before the send, so whatever handles the reply can tell which request it
		// belongs to.
		m_ihttpStatus = 0x203;
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "SHUTDOWN#", "9", m_cmdVersion, m_szDevName, "21", m_httpRspHdlr);
					
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
    }
    
    private void onHttpFinish()
    {
    	// A reply without "OK" shows nothing here.
    	if(m_szResponse.contains("OK")){
    		String szMsg = getString(R.string.str_msgdlg_set_ok);
    		showTipDlg(szMsg);
    	}
    }
}

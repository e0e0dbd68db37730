/*
 * Presents a screen from which the user can send a shutdown command to a device after confirming
 * it. Tapping the shutdown row opens a confirmation dialog tagged with shutdown_confirm.
 * dialogClick routes the answer by dialog id to shutdownConfirm, and only the positive button
 * reaches doShutdown, which sends command "21" and shows a busy dialog. A successful network reply
 * shows a feedback tip. parserBundle must run before initWidget, because the note text depends on
 * the model id it reads.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.widget.CustomDialog;

public class AppMoreInfoTabOptShutdown extends BaseCmdCacheActivity 
{
	/**
	 * Dialog id passed to showConfirmDlg and matched again in dialogClick, so the one listener can
	 * tell which dialog was answered.
	 */
	private static final int shutdown_confirm = 801;	
	private final String TAG = "AppMoreInfoShutdown";
    
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			CustomDialog customDialog = (CustomDialog) dialog;
			// A dialog with any other id is ignored.
			switch(customDialog.getId()){
			case shutdown_confirm:
				shutdownConfirm(which);
				break;
			}
		}
	};
	private String m_szModelId=""; 
	private RelativeLayout m_rl_off = null;
	private Button m_btn_back = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_shutdown);
		
		parserBundle();
		initWidget();
	}	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void netStart() {

	}

	@Override
	protected void netFinish() {

	}

	@Override
	protected void netSuccess(Object result) {
		showTipDlg(getString(R.string.str_app_setting_feedback_success));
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		// Only an uncanceled back key release exits the screen; other keys fall through to the
		// default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			toExit(0, true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void shutdownConfirm(int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			doShutdown();
			break;
		default:
			break;
		}
	}

	@Override
	protected void sure2Exit() {
		toExit(0, true);
	}

	@Override
	protected void parserBundle() {
		super.parserBundle();
		// getString can give null when the key is absent; the "21".equals check in initWidget then
		// falls to the else branch.
		m_szModelId= m_bundle.getString("modelId");
	}
	
	private void initWidget()
	{ 
		TextView tv = (TextView) findViewById(R.id.app_items_textView_title);
		tv.setText(R.string.str_app_fragment_info_tab_opt_shutdown);
		
		m_rl_off = (RelativeLayout) findViewById(R.id.app_fragment_info_tab_opt_shutdown_sv_ll_rl);
		
		m_btn_back = (Button) findViewById(R.id.button_commit);
		m_btn_back.setText(R.string.str_global_back);
		setClick(m_rl_off, m_btn_back);
		TextView sNoted = (TextView) findViewById(R.id.shut_down_note);
		String content = getString(R.string.shutdown_note);
		// Model "21" gets only the second boot-up note appended. Every other model, including a
		// missing id, gets the first and then the second note.
		if("21".equals(m_szModelId)){
			content = content+getString(R.string.boot_up_device_two);
		}else{
			content = content+getString(R.string.boot_up_device_one)+ getString(R.string.boot_up_device_two) ;
		}
		sNoted.setText(content);
		
	}
	@Override
	protected void procOnClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.app_fragment_info_tab_opt_shutdown_sv_ll_rl:
			showConfirmDlg(shutdown_confirm,
					getString(R.string.shutdown_confirm), dialogClick,
					getString(R.string.str_app_fragment_info_tab_opt_shut_down));
			break;

		case R.id.button_commit:
			toExit(0, true);
			break;
		}
	}

	/**
	 * Sends command "21" as a POST with no parameters; netSuccess shows the feedback tip when the
	 * reply succeeds.
	 */
	private void doShutdown() {
		cmdSend("21", null, "POST", 1);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}

}

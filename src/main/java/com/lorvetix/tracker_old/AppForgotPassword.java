/*
 * Lets a user ask for a password reset for an email account. The account is prefilled from the
 * "loginUsr" extra and checked against an email pattern when the submit button or the keyboard's
 * Go action fires, then sent through SvrRequestParams with one shared response handler. That
 * handler's onStart puts a failure marker in m_szResponse and onSuccess replaces it with the body.
 * onFinish then hides the loading dialog and calls proconFinish, which picks a tip dialog from the
 * marker or the parsed error code. Back exits with RESULT_CANCELED, while a result for request
 * code 1298 exits with RESULT_OK and an AppLogin intent carrying the account.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.AppLogin;
import com.lorvetix.tracker.R;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.taltarex.contxt;
import com.util.Tools;
import com.widget.ClearEditText;

public class AppForgotPassword extends AppBaseActivity {

	private final String TAG = "AppForgotPassword";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_forgot_password);
		
		// initVal must run before any click can send a request, and parserBundle must run before
		// initWidget, which copies m_szAccount into the edit field.
		initVal();
		parserBundle();
		initWidget();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = true;
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		// A canceled back key is not treated as an exit and goes to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			toExit(RESULT_CANCELED, null, true);
		} else {
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet;
	}

	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// Only request code 1298 is handled; any other result is dropped without calling super.
		if (1298 == requestCode)
		{
			Intent intent = new Intent(this, AppLogin.class);
			Bundle bundle = new Bundle();
			bundle.putString("loginUsr", m_szAccount);
			intent.putExtras(bundle);
			
			toExit(RESULT_OK, intent, true);
		}
	};
	
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			procOnClickListener(v);
		}
	};
	private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return procOnEditorAction(v, actionId, event);
		}
	}; 
	private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			// The marker is preset because onFailure only logs, so a failed request reaches
			// proconFinish with this value still in place.
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onSuccess(String content) {
			m_szResponse = content;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Log.i(TAG, "onFailure(" + error.getMessage() + ", rsp = " + content + ")");
		}

		@Override
		public void onFinish() {
			// onFinish runs after either success or failure, so the dialog is always dismissed
			// before the result is shown.
			loadingDialogDismiss();
			proconFinish();
		}
	};
	
	private SvrRequestParams m_httpRequest	= null;
	private String m_szResponse				= "";
	private String m_szAccount				= "";
	private ClearEditText m_edAccount 		= null;
	private Button m_btnSubmit 				= null;

	
	private void initVal() {
		m_httpRequest = new SvrRequestParams(this);
	}
	
	
	private void parserBundle() {
    	Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
    	if (null != bundle) {
        	if (bundle.containsKey("loginUsr")) {
        		m_szAccount = bundle.getString("loginUsr");
    		}
    	}
	}
	
	private void initWidget() {
		TextView tvTitle = (TextView)findViewById(R.id.app_items_textView_title);
		tvTitle.setText(R.string.str_usr_forgot_password_title);
		
      	m_edAccount = (ClearEditText) findViewById(R.id.app_forgot_password_sub_ed_account);
      	m_btnSubmit = (Button) findViewById(R.id.app_forgot_password_button_submit);
		m_btnSubmit.setOnClickListener(m_OnClickListener);
       	
		m_edAccount.setText(m_szAccount);
		// getString can yield null when the extra holds null, so the cursor is moved to the end of
		// the text only for a non-null account.
		if (m_szAccount != null) {
			m_edAccount.setSelection(m_szAccount.length());
		}
		
		m_edAccount.setOnEditorActionListener(m_onEdit);
	}
	
	private boolean isAccountVaild() {
		boolean bRet = false;
		
		// m_szAccount is refreshed from the field on every check, so the value later handed to
		// AppLogin is the last text the user typed.
		m_szAccount = m_edAccount.getText().toString();
		if (!contxt.isPatternMatch(m_szAccount,
				"[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?")) {
			showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
			m_edAccount.requestFocus();
			m_edAccount.setSelection(m_szAccount.length());
		} else {
			bRet = true;
		}
		
		return bRet;
	}
	
	
	private void doHttpReq() {
		if (isAccountVaild()) {
			loadingDialogShow(getString(R.string.str_usr_forgot_password_sending), false);
			// The same account string is passed as both arguments.
			m_httpRequest.ahcToGetResetPassWordUrl(m_szAccount, m_szAccount, m_httpRspHdlr);
		}
	}
	
	private void procOnClickListener(View v) {
		switch (v.getId()) {
		case R.id.app_forgot_password_button_submit:{
			doHttpReq();
			break;}
		default:
			break;
		}
	}

	private boolean procOnEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean bRet = false;
		switch (v.getId()) {
		case R.id.app_forgot_password_sub_ed_account:{
			// Only the Go action sends the request and consumes the event; other actions return
			// false so default handling continues.
			if (EditorInfo.IME_ACTION_GO == actionId) {
				doHttpReq();
				bRet = true;
			}
			break;}
		default:
			break;
		}
		
		return bRet;
	}
	
	
	private void proconFinish() {
		// The response is written on every finish, including the failure marker.
		String szFile = Tools.getLogPath() + "ForgetPaaswsFinish.json";
		Tools.saveFile(szFile, m_szResponse);
		if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));
		} else {
			ResponseParser rp = new ResponseParser(m_szResponse);
			// An error code of 0 is treated as success; any other code shows the generic failure
			// text.
			if (0 == rp.err()) {
				showTipDlg(getString(R.string.str_usr_forgot_password_success) + 
						"\n" + 
						getString(R.string.str_usr_forgot_password_success_msg));
			} else {
				showTipDlg(getString(R.string.str_usr_forgot_password_failure));
			}
		}
	}
}

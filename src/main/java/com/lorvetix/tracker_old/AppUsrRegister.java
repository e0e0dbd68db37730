/*
 * Runs the new-user registration screen: it collects an email-style account, a password and its
 * confirmation, the device IMEI and key, a nickname and an optional phone, checks them locally and
 * posts them to the server. Leaving the account field starts an availability check, and focusing
 * the IMEI field offers either scanning a code through CaptureActivity (after a camera permission
 * request on Android M and later) or typing by hand. Both server calls share one response handler,
 * and the SvrUrl field, set just before each request, decides when the call finishes whether the
 * reply is read as an email check or as a registration result. A successful registration returns
 * RESULT_OK with an Intent for AppLogin that carries the account and password under the same extra
 * keys this screen reads at start.
 */
package com.lorvetix.tracker_old;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.AppLogin;
import com.lorvetix.tracker.R;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.taltarex.contxt;
import com.util.Regex;
import com.widget.ClearEditText;
import com.widget.DialogButton;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AppUsrRegister extends AppBaseActivity {
	/**
	 * The pw, uname and tel names match the literal keys that toJsonExtras writes into the
	 * registration extras.
	 */
	public static final String REG_INFO_PW				= "pw";
	public static final String REG_INFO_NICK_NAME		= "uname";
	public static final String REG_INFO_PHONE			= "tel";
	public static final String REG_INFO_IMEI			= "imei";
	public static final String REG_INFO_KEY				= "key";
	public static final String REG_INFO_BIRTHDAY		= "bir";
	
	private final String TAG = "AppUsrRegister";
	/**
	 * Attached to the success dialog, so confirming it closes this screen and hands the
	 * credentials back through procOnActivityTips.
	 */
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			procOnActivityTips();
		}
	};
	
	private DialogButton.OnItemClickListener clickListener =  new DialogButton.OnItemClickListener() {
		@Override
		public void itemClick(int id, int position, Object object) {
			// Compares the tapped item's text with the scan option label; any other item is
			// treated as manual entry and only raises the keyboard on the IMEI field.
			if(getString(R.string.str_imei_input_code).equals(object.toString())){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						// Request code 1 is the one onRequestPermissionsResult waits for before it
						// opens the scanner.
						requestPermissions(new String []{Manifest.permission.CAMERA},1);
					}else{
						launchBarCodeCarmer();
					}

				}else {
					launchBarCodeCarmer();
				}
			}else{
				showSoftInput(m_edImei);
			}
		}
	};
	
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			procOnClickListener(v);
		}
	};
	
	private View.OnFocusChangeListener m_onFocus = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch(v.getId()){
				case R.id.app_new_usr_register_sub_ed_account:
					procOnCheckAccount(v, hasFocus);
					break;
				case R.id.app_new_usr_register_sub_ed_imei:
					procOnImeiInput(hasFocus);
					break;
				default:
					break;
			}
		}
	};
	
	private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler(){
        @Override  
        public void onStart() {
        	// Sets the failure marker before each request; onFailure leaves it in place, so
        	// procOnHttpFinishResponse sees the marker and reports a server error, while onSuccess
        	// overwrites it with the body.
        	m_szResponse = "OPT_HTTP_ON_FAILURE";
        }  
          
        @Override  
        public void onSuccess(String response) {
        	m_szResponse = response;
        	Log.i(TAG, "onSuccess("+response+")");  
        } 
        @Override  
        public void onFailure(Throwable error, String content) {
        	Log.i(TAG, "onFailure("+error.getMessage()+", rsp = " +content+")");
        }  
          
        @Override  
        public void onFinish() {
        	Log.i(TAG, "onFinish(m_szResponse) = "+m_szResponse);
        	// Routing depends on SvrUrl at finish time, so every request must set SvrUrl before it
        	// is sent.
        	if(SvrRequestParams.URL_CHECK_EMAIL.equals(SvrUrl)){
        		OnCheckEmailFinish();
        	}else{
        		procOnHttpFinishResponse();
        	}
        }  
	};
	private String SvrUrl = null;
	private SvrRequestParams m_httpRequest = null;
	private String m_szResponse = "";
	private ClearEditText m_edAccount = null;
	private ClearEditText m_edPassw = null;
	private ClearEditText m_edPasswCnf = null;
	private ClearEditText m_edNickName = null;
	private ClearEditText m_edPhone = null;
	private ClearEditText m_edImei = null;
	private ClearEditText m_edKey = null;
	
	private TextView m_tvAccount = null;
	private TextView m_tvPassw = null;
	private TextView m_tvPasswCnf = null;
	private TextView m_tvImei = null;
	private TextView m_tvKey = null;
	private TextView m_tvNickName = null;
	private Button m_btnSubmit = null;
	
	/**
	 * These cached strings are filled by getVal from the edit fields just before validation;
	 * account and password may first be preset from the launching Intent.
	 */
	private String m_szAccount = "";
	private String m_szPassw = "";
	private String m_szPasswCnf = "";
	private String m_szNickName = "";
	private String m_szPhone = "";
	private String m_szImei = "";
	private String m_szKey = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_new_usr_register);
		// initVal must run before initWidget so that m_httpRequest exists once the focus listeners
		// can fire, and parserBundle must run before initWidget because initWidget copies the
		// preset account and password into the fields.
		initVal();
        parserBundle();
		initWidget();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp("+keyCode+")");
		// A canceled key-up, for example after a gesture that was aborted, falls through to the
		// default handling rather than closing the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()){
			toExit(RESULT_CANCELED, null, true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			// 1323 is the request code launchBarCodeCarmer passes when it opens CaptureActivity.
			case 1323:
				procOnResult(resultCode, data);
				break;
			default:
				break;
		}
	}
	
	private void procOnResult(int resultCode, Intent data){
		if (resultCode == RESULT_OK) {
			// The base-class parser returns an array whose first entry fills the IMEI field and
			// whose second fills the key field; a null result leaves both fields unchanged.
			String[] strs = procOnResultBarCode(resultCode, data);
			if (strs != null) {
				m_edImei.setText(strs[0]);
				m_edKey.setText(strs[1]);
				showSoftInput(m_edNickName);
			}
		}else{
			showSoftInput(m_edImei);
		}
	}

	private void showSoftInput(ClearEditText ct){
		ct.setFocusable(true);
		ct.setFocusableInTouchMode(true);
		ct.requestFocus();
		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The TimerTask runs on the timer's own thread after 400 ms, and cancelling inside run
		// lets that one-shot timer thread end.
		final Timer timer = new Timer();
		// delay so the view has focus before the keyboard is requested
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm.showSoftInput(ct,0);
				timer.cancel();
			}
		}, 400);
	}
	
	private void initWidget(){
		TextView tvTitle = (TextView)findViewById(R.id.app_items_textView_title);
		tvTitle.setText(R.string.str_usr_register_title);
		findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
		
		m_edAccount = (ClearEditText)findViewById(R.id.app_new_usr_register_sub_ed_account);
		m_edPassw = (ClearEditText)findViewById(R.id.app_new_usr_register_sub_ed_password);
		m_edPasswCnf = (ClearEditText)findViewById(R.id.app_new_usr_register_sub_ed_verify_password);
		m_edNickName = (ClearEditText)findViewById(R.id.app_new_usr_register_sub_ed_name);
		m_edPhone = (ClearEditText)findViewById(R.id.app_new_usr_register_sub_ed_phone);
		m_edImei = (ClearEditText)findViewById(R.id.app_new_usr_register_sub_ed_imei);
		m_edKey = (ClearEditText)findViewById(R.id.app_new_usr_register_sub_ed_key);
		m_btnSubmit = (Button)findViewById(R.id.button_commit);

		m_tvAccount = (TextView)findViewById(R.id.app_new_usr_register_sub_tv_account);
		m_tvPassw = (TextView)findViewById(R.id.app_new_usr_register_sub_tv_password);
		m_tvPasswCnf = (TextView)findViewById(R.id.app_new_usr_register_sub_tv_verify_password);
		m_tvImei = (TextView)findViewById(R.id.app_new_usr_register_sub_tv_imei);
		m_tvKey = (TextView)findViewById(R.id.app_new_usr_register_sub_tv_key);
		m_tvNickName = (TextView)findViewById(R.id.app_new_usr_register_sub_tv_name);

		m_btnSubmit.setOnClickListener(m_OnClickListener);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_OnClickListener);

		m_edAccount.setText(m_szAccount);
		m_edAccount.setOnFocusChangeListener(m_onFocus);
		// Places the cursor after any preset account text so typing continues at the end.
		if(m_szAccount!=null)
			m_edAccount.setSelection(m_szAccount.length());
		m_edPassw.setText(m_szPassw);
		// Each label is prefixed with a red asterisk marking the field as required.
		String szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_login_usr_account)+"</font>";
		m_tvAccount.setText(Html.fromHtml(szVal));
		szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_password)+"</font>";
		m_tvPassw.setText(Html.fromHtml(szVal));
		szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_verify_password)+"</font>";
		m_tvPasswCnf.setText(Html.fromHtml(szVal));
		szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_imei)+"</font>";
		m_tvImei.setText(Html.fromHtml(szVal));
		szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_key)+"</font>";
		m_tvKey.setText(Html.fromHtml(szVal));
		szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_nick_name)+"</font>";
		m_tvNickName.setText(Html.fromHtml(szVal));
		m_edImei.setOnFocusChangeListener(m_onFocus);
	}
	
	private void initVal(){
		m_httpRequest = new SvrRequestParams(AppUsrRegister.this);
	}
	
	private void getVal(){
		m_szAccount = m_edAccount.getText().toString();
		m_szPassw = m_edPassw.getText().toString();
		m_szPasswCnf = m_edPasswCnf.getText().toString();
		m_szNickName = m_edNickName.getText().toString();
		m_szPhone = m_edPhone.getText().toString();
		m_szImei = m_edImei.getText().toString();
		m_szKey = m_edKey.getText().toString();
	}
	
    private void parserBundle(){
    	Bundle bundle = getIntent().getExtras();
    	if(bundle!=null){
    		if(bundle.containsKey("loginUsr")){
    			m_szAccount = bundle.getString("loginUsr");
    		}
    		if(bundle.containsKey("loginPassW")){
    			m_szPassw = bundle.getString("loginPassW");
    		}
    	}
    }
    
	private boolean isUsrRegisterVaild(){
		boolean bRet = false;
		// Checks run in a fixed order and stop at the first failure, which shows a tip and moves
		// the cursor to the end of the failing field. For example, a 5- or 23-character password
		// fails, 6 and 22 pass, then Regex.checkDigit, confirmation equality, a 15-character IMEI,
		// a 6-character key and a non-empty nickname are checked.
		if(!contxt.isPatternMatch(m_szAccount, "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?")){
			showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
			m_edAccount.requestFocus();
			m_edAccount.setSelection(m_edAccount.getText().toString().length());
		}else if(6 > m_szPassw.length()){
			showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			m_edPassw.requestFocus();
			m_edPassw.setSelection(m_edPassw.getText().toString().length());
		}else if(22 < m_szPassw.length()){
			showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			m_edPassw.requestFocus();
			m_edPassw.setSelection(m_edPassw.getText().toString().length());
		}else if(Regex.checkDigit(m_szPassw)){
			showTipDlg(getString(R.string.str_usr_register_both_password_all_number));
			m_edPassw.requestFocus();
			m_edPassw.setSelection(m_edPassw.getText().toString().length());
		}else if(!m_szPasswCnf.equals(m_szPassw)){
			showTipDlg(getString(R.string.str_usr_register_both_password_no_same));
			m_edPasswCnf.requestFocus();
			m_edPasswCnf.setSelection(m_edPasswCnf.getText().toString().length());
		}else if(15 != m_szImei.length()){
			showTipDlg(getString(R.string.str_usr_register_imei_exception));
			m_edImei.requestFocus();
			m_edImei.setSelection(m_edImei.getText().toString().length());
		}else if(6 != m_szKey.length()){
			showTipDlg(getString(R.string.str_usr_register_key_exception));
			m_edKey.requestFocus();
			m_edKey.setSelection(m_edKey.getText().toString().length());
		}else if(0 == m_szNickName.length()){
			showTipDlg(getString(R.string.str_usr_register_nick_name_no_null));
			m_edNickName.requestFocus();
			// The nickname is empty at this point, so the cursor is placed at 0.
			m_edNickName.setSelection(0);
		}else{
			bRet = true;
		}
		
		return bRet;
	}

	/**
	 * Builds the extras JSON by hand, with JSONObject.quote adding the quotes and escapes. For
	 * password abc123, nickname Ann and an empty phone the result is
	 * {"pw":"abc123","uname":"Ann"}, and the tel entry is added only when a phone was typed.
	 */
	private String toJsonExtras(){
		String szJson = "";
		szJson+="{";
		szJson+="\"pw\":"+ JSONObject.quote(m_szPassw) +",";
		szJson+="\"uname\":"+ JSONObject.quote(m_szNickName);
		if(m_szPhone.length()>0){
			szJson+=",\"tel\":"+JSONObject.quote(m_szPhone);
		}
		szJson+="}";
		return szJson;
	}
	
	private void doHttpUsrRegister(){
		if(!m_net.isNetworkAvailable()){
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected));
		}else{
			// Reads the fields only after the network check passes, and validation works on these
			// fresh values.
			getVal();
			if(isUsrRegisterVaild()){
				// The loading dialog stays open until procOnHttpFinishResponse dismisses it on
				// success, on an error, or on failure; during the host-switch retry it stays open.
				loadingDialogShow(getString(R.string.str_usr_register_registering), false);
				SvrUrl = SvrRequestParams.URL_USR_REGISTER_PHP;
				m_httpRequest.ahcToUsrRegister(m_szKey, m_szImei, m_szAccount, toJsonExtras(), m_httpRspHdlr);	
			}
		}
	}
	
	private void procOnActivityTips(){
		Intent intent = new Intent(this, AppLogin.class);
        Bundle bundle = new Bundle();
    	// Uses the same extra keys that parserBundle reads, so the login screen can prefill the
    	// just-registered credentials.
    	bundle.putString("loginUsr", m_szAccount);
    	bundle.putString("loginPassW", m_szPassw);
        intent.putExtras(bundle);
        toExit(RESULT_OK, intent, true);
	}
	
	private void procOnClickListener(View v){
    	switch(v.getId()){
    	case R.id.app_items_imageButton_left:
    		toExit(RESULT_CANCELED, null, true);
    		break;
    	case R.id.button_commit:
    		doHttpUsrRegister();
    		break;
    	default:
    		break;
    	}
	}
	
	private void procOnHttpFinishResponse(){
		if(m_szResponse.equals("OPT_HTTP_ON_FAILURE")){
			loadingDialogDismiss();
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));
		}else{
			ResponseParser rp = new ResponseParser(m_szResponse);
			if(rp.err() == 0){
				loadingDialogDismiss();
				showDlg(0, getString(R.string.str_usr_register_from_email_success), dialogClick, null);
			}else if(52000 == rp.err()){
				// server redirects to another host: retry the registration there
				m_httpRequest.setLoginBase(rp.host());
				SvrUrl = SvrRequestParams.URL_USR_REGISTER_PHP;
				// The retry goes through the same handler, so its result comes back into this
				// method, and the loading dialog stays open.
				m_httpRequest.ahcToUsrRegister(m_szKey, m_szImei, m_szAccount, toJsonExtras(), m_httpRspHdlr);  
			}else{
				loadingDialogDismiss();
				// Maps a server error code to a string resource named error_ plus the code, for
				// example code 1001 looks up error_1001; getIdentifier returns 0 when no such
				// resource exists, which selects the generic message.
				int stringId = getResources().getIdentifier("error_" + rp.err(), "string", getPackageName());
				if(stringId != 0){
					showErrDlg(getResources().getString(stringId));
				}else{
					showErrDlg(getResources().getString(R.string.error_unknown));
				}
			}
		}
	}
	
	private void OnCheckEmailFinish(){
		// Any body other than 0, including the failure marker left by onStart, is shown as the
		// email being unavailable.
		if(!"0".equals(m_szResponse)){
			showTipDlg(getString(R.string.str_emal_unavailable));
		}
	}
	
	private void procOnCheckAccount(View v, boolean hasFocus){
		// Runs only when the account field loses focus, first checking the text locally with the
		// same pattern used by isUsrRegisterVaild and then asking the server only for well-formed
		// input.
		if (!hasFocus){
			String email = ((ClearEditText)v).getText().toString();
			if(!contxt.isPatternMatch(email, "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?")){
				showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
			}else{
				if(m_httpRequest != null && m_httpRspHdlr != null){
					SvrUrl = SvrRequestParams.URL_CHECK_EMAIL;
					m_httpRequest.ahcToCheckEmail(email, m_httpRspHdlr);
				}
			}
		}
	}

	private void procOnImeiInput(boolean hasFocus){
		// The chooser opens on every focus gain of the IMEI field, and touching outside it does
		// not dismiss it, so the user must pick an input method.
		if(hasFocus){
			final ArrayList<String> list = new ArrayList<String>();
			list.add(getString(R.string.str_imei_input_code));
			list.add(getString(R.string.str_imei_input_hand));
			DialogButton mDialog = new DialogButton(this, list);
			mDialog.setTitle(getString(R.string.str_imei_input_way));
			mDialog.setItemClickListener(clickListener);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Only a grant opens the scanner; on a denial nothing happens and the IMEI field
				// keeps its current state.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchBarCodeCarmer();
				}
				break;
			default:
				break;
		}
	}

	private void launchBarCodeCarmer(){
		Intent intent = new Intent(AppUsrRegister.this, CaptureActivity.class);
		// Started with request code 1323 so that onActivityResult sends the scan result to
		// procOnResult.
		toIntent(intent, true, 1323, true);
	}
}

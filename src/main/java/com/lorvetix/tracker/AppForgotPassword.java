/*
 * Activity that resets a password in one of two modes, chosen by the "from" extra. In mode 0 it
 * sends a lost-password request for an email-style account. In mode 1 it runs a phone flow in four
 * steps: an image code, an SMS code request, an SMS code check, and then the new password. Every
 * request goes through one HttpWrap instance and returns to httpCallback, which branches on the
 * method name. A "source" call that succeeds sets AppContext.sid and reloads the code image. Work
 * done off the main thread (image bytes and countdown ticks) reaches the views through handler
 * messages with what 1 and 0.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.ResponseParser;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.taltarex.contxt;
import com.util.Tools;
import com.widget.ClearEditText;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppForgotPassword extends AppBaseActivity{

	private final String TAG = "AppForgotPassword";
	/**
	 * Filled from the "from" extra: 1 selects the phone layout and SMS flow, and 0 (the default)
	 * selects the email flow.
	 */
	private int m_szAccountType = 0;//account
	/**
	 * Set to true only in toResetPwd after pw_post succeeds; from then on the commit button
	 * submits the new password instead of checking the SMS code.
	 */
	private boolean resetAble = false;
	private String m_szResponse = "";
	private String m_szAccount = "";
	private String m_szCode = "";
	private String m_szSmsCode = "";
	private String m_szPwdNew = "";
	private ClearEditText m_edAccount = null;
	private Button m_btnSubmit = null;

	private LinearLayout m_validateView;
	private LinearLayout m_resetPwdView;
	private EditText m_etImgCode;
	private EditText m_etSmsCode;
	private EditText m_resetPwd;
	private ImageView m_ivMsmvc;
	private TextView m_tvSms;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Picks which server address onFailure switches to; it is flipped on each 51000 failure, so
	 * repeated failures alternate between two addresses.
	 */
	private boolean httptype = false;
	/**
	 * Stays false until the first "source" response has been handled, so the initial source call
	 * never sends a lost-password request and only later ones (the retry path) do.
	 */
	private boolean isHttptype = false;
	private HttpWrap httpWrap;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		parserBundle();
		// parserBundle must run first because this reads m_szAccountType, and initWidget must come
		// after setContentView because it looks up views in the chosen layout.
		setContentView(m_szAccountType == 1 ? R.layout.app_forgot_password_phone : R.layout.app_forgot_password);
		initWidget();
		initVal();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
		{
			// Back exits with RESULT_CANCELED, the same as the title bar's left button.
			toExit(RESULT_CANCELED, null, true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void initVal(){

		// Also run when the code image is clicked: it resets both flags and requests a new source,
		// which on success sets sid and reloads the image.
		httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
		httpWrap.setSvrBase("https://api.server.example/");
		isHttptype = false;
		httptype  = false;
		httpWrap.source(httpCallback,getDeviceId_2());

	}
	private MyCallback httpCallback = new MyCallback()
	{

		@Override
		public void onStart() {

		}
		@Override
		public void onSuccess(String method, Object obj) {
			loadingDialogDismiss();
			// Tools.validateErr yields an error code as a string, and "0" means success; any other
			// code is passed to onFailure as its method argument, so tips are looked up by code.
			String err = Tools.validateErr(String.valueOf(obj));

			if("0".equals(err))
			{
				switch(method){
					case "lostPw":
						showTipDlg(getString(R.string.str_usr_forgot_password_success_msg));
						break;
					case "pw_get":
						showTipDlg(getString(R.string.str_receive_sms));
						startTimer();
						break;
					case "pw_post":
						toResetPwd();
						break ;

					case "source":
						try {
							JSONObject json = new JSONObject((String)obj);
							// Only a response with errorcode 0 and a sid updates AppContext.sid;
							// on a JSON error or missing fields sid stays as it was, but
							// isHttptype still becomes true below.
							if (json.has("errorcode") && json.getInt("errorcode") == 0 && json.has("sid") ) {
								AppContext.sid = json.getString("sid");
								imgLoader();
								// Example: the user submits, lostPw fails with 51000, and
								// onFailure switches server and calls source; that source succeeds
								// with isHttptype already true, so doHttpReq sends lostPw again.
								if (m_szAccountType == 0 && isHttptype) {
									doHttpReq();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						isHttptype = true;
						break;
					case "pw_put":
						resetSuccess();
						break;

					default:
				}
			}else{
				// obj is null here, so onFailure takes its tip branch for codes that the server
				// reports.
				onFailure(err, null);
			}


		}
		@Override
		public void onFailure(String method, Object obj) {
			// a failed "lostPw" request with 51000 switches to the other server and retries
			if(obj instanceof Call && "lostPw".equals((String) ((Call) obj).request().tag()) && "51000".equals(method)){
				httptype = !httptype;
				httpWrap.setSvrBase(m_app.GetServiceAddress(httptype));
				httpWrap.source(httpCallback, getDeviceId_2());
			}else{
			loadingDialogDismiss();
			// A tip is shown only when the code has a message; otherwise the dialog just closes.
			if(m_app.getErrorTips(method) != null )
			showTipDlg(m_app.getErrorTips(method));
			}

		}
	};

	private void imgLoader() {
		// Only the phone layout has the code ImageView, so mode 0 skips the load.
		if(m_szAccountType == 1) {
			httpWrap.imgLoader( new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// This runs on OkHttp's background thread, so the bytes are posted to the
					// handler with what 1 instead of touching the ImageView here; a failed load
					// leaves the previous image in place.
					byte[] data = response.body().bytes();
					new String(data);
					Message toMain = handler.obtainMessage();
					toMain.what = 1;
					toMain.obj = data;
					toMain.sendToTarget();
				}
			});
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries image bytes, and what 0 carries a countdown tick whose arg1 is the
			// seconds left; at 0 the SMS text is restored and becomes clickable again.
			if (msg.what == 1){
				byte[] obj =(byte[]) msg.obj;
				Bitmap bitmap = BitmapFactory.decodeByteArray(obj, 0, obj.length);
				m_ivMsmvc.setImageBitmap(bitmap);
			}
			if(msg.what == 0){
				m_tvSms.setClickable(false);
				if(msg.arg1 != 0){
					m_tvSms.setText(getString(R.string.str_global_residue)+ msg.arg1 + "s");
				}else{
					m_tvSms.setClickable(true);
					m_tvSms.setText(getString(R.string.str_request_sms));
				}
			}
		}
	};
	private void parserBundle()
	{
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the defaults remain: an empty account and mode 0.
		if(bundle != null)
		{
			if (bundle.containsKey("loginUsr"))
				m_szAccount = bundle.getString("loginUsr");

			if (bundle.containsKey("from"))
				m_szAccountType = bundle.getInt("from");
		}
	}

	private void initWidget()
	{	
		TextView title = (TextView) this.findViewById(R.id.app_items_textView_title);
		title.setText(R.string.str_usr_forgot_password_title);
		View btn_left = this.findViewById(R.id.app_items_imageButton_left);
		btn_left.setOnClickListener(m_OnClickListener);
		m_edAccount = (ClearEditText) this.findViewById(R.id.app_forgot_password_sub_ed_account);
		// In phone mode the passed login name is not prefilled.
		if (null != m_szAccount && m_szAccountType != 1)
		{
			m_edAccount.setText(m_szAccount);
			m_edAccount.setSelection(m_szAccount.length());
		}
		m_edAccount.setOnEditorActionListener(m_onEdit);
		// The phone-only views stay null in mode 0; their listeners, and the button_commit path
		// that reaches pw_post and pw_put, are attached only here.
		if(m_szAccountType == 1){
			m_validateView = (LinearLayout)this.findViewById(R.id.app_forgot_password_LinearLayout);
			m_resetPwdView = (LinearLayout)this.findViewById(R.id.reset_pwd_view);
			m_resetPwd = (EditText)this.findViewById(R.id.edit_new_password);
			m_ivMsmvc = (ImageView)this.findViewById(R.id.app_new_usr_register_sub_iv_msmvc);
			m_ivMsmvc.setOnClickListener(m_OnClickListener);
			m_btnSubmit = (Button) this.findViewById(R.id.button_commit);
			m_btnSubmit.setText(R.string.str_usr_forgot_password_next);
			m_tvSms = (TextView)this.findViewById(R.id.app_new_usr_register_get_smscode);
			m_tvSms.setOnClickListener(m_OnClickListener);
			m_etImgCode = (EditText)this.findViewById(R.id.app_new_usr_register_sub_ed_img_code);
			m_etSmsCode = (EditText)this.findViewById(R.id.app_new_usr_register_sub_ed_phone);
		}else{
			m_btnSubmit = (Button) this.findViewById(R.id.app_forgot_password_button_submit);
		}
		m_btnSubmit.setOnClickListener(m_OnClickListener);
	}

	private boolean isAccountVaild() {
		// Spaces are stripped and the result is stored back in m_szAccount, which every later
		// request sends.
		m_szAccount = m_edAccount.getText().toString().replaceAll(" ", "");

		if (m_szAccountType == 1){
			m_szCode = m_etImgCode.getText().toString();
			if(!contxt.isPatternMatch(m_szAccount, contxt.regex.mobileNumber)){
				showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
				m_edAccount.requestFocus();
				m_edAccount.setSelection(m_szAccount.length());
			}else if(m_szCode.length() == 4){
				return true;
			}else{
				showTipDlg(getString(R.string.str_velidate_code_error));
				m_etImgCode.requestFocus();
				m_etImgCode.setSelection(m_szCode.length());
			}
			return false;
		}else{
		if (!contxt.isPatternMatch(m_szAccount, "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"))
		{
			showTipDlg(getString(R.string.str_msgdlg_login_usr_email1));
			m_edAccount.requestFocus();
			m_edAccount.setSelection(m_szAccount.length());
		}else{
			return true;
		}
		return false;
		}
	}

	private void doHttpReq() {

		if(isAccountVaild()){
			loadingDialogShow(getString(R.string.str_usr_forgot_password_sending), true);
			httpWrap.lostPw(m_szAccount,httpCallback);
		}
	}

	private void getSMSCode(){

		if(isAccountVaild()){
			loadingDialogShow(getString(R.string.str_usr_forgot_password_getsms), true);
			// Sends the account with the image code; on success startTimer begins the resend
			// countdown.
			httpWrap.pw_get(m_szAccount, m_szCode, httpCallback);
		}
	}

	private void checkSMSCode(){


		m_szSmsCode = m_etSmsCode.getText().toString();
		// Reached only after isAccountVaild passed, so m_szCode holds the current 4-character
		// image code that pw_post sends along.
		if(m_szSmsCode.length() != 4){
			showTipDlg(getString(R.string.str_velidate_sms_code));
			m_etSmsCode.requestFocus();
			m_etSmsCode.setSelection(m_szSmsCode.length());
		}else{
			loadingDialogShow(getString(R.string.str_usr_forgot_password_sending), true);
			httpWrap.pw_post(m_szAccount, m_szSmsCode, m_szCode, httpCallback);
		}
	}
	private void commitPwd(){
			m_szPwdNew = m_resetPwd.getText().toString();
		// The allowed length is 6 to 16 inclusive; pw_put reuses the account, SMS code and image
		// code stored during verification, which stay as they were because the validation view is
		// hidden.
		if(m_szPwdNew.length() < 6){
			showTipDlg(getString(R.string.str_usr_register_both_password_less_six));
		}else if(m_szPwdNew.length() > 16){
			showTipDlg(getString(R.string.str_login_password_hint));
		}else{
			loadingDialogShow(getString(R.string.str_usr_forgot_password_sending), true);
			httpWrap.pw_put(m_szAccount, m_szSmsCode, m_szCode, m_szPwdNew, httpCallback);
		}

	}
	private View.OnClickListener m_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			procOnClickListener(v);
		}
	};
	
	private void procOnClickListener(View v)
	{
		switch(v.getId())
		{
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, null, true);
				break;
			case R.id.app_forgot_password_button_submit:
				doHttpReq();
				break;
			case R.id.button_commit:
				// The same button does two steps: it verifies the SMS code until pw_post succeeds,
				// then commits the password.
				if(resetAble){
					commitPwd();
				}else{
				if(isAccountVaild()){
					checkSMSCode();
				}
				}
				break;
			case R.id.app_new_usr_register_get_smscode:
				getSMSCode();
				break;
			case R.id.app_new_usr_register_sub_iv_msmvc:
				// Clicking the code image gets a new source and with it a new image.
				initVal();
				break;

		}
	}
	
	private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener()
	{		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		{
			return procOnEditorAction(v, actionId);
		}
	};
	private boolean procOnEditorAction(TextView v, int actionId)
	{
		switch (v.getId()) 
		{
			case R.id.app_forgot_password_sub_ed_account:
				// Only the GO action on the account field sends the lost-password request,
				// whatever the mode.
				if (EditorInfo.IME_ACTION_GO == actionId)
				{
					doHttpReq();
					return true;
				}
				break;
	
			default:
				break;
		} 
		return false;
	}

	private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler()
	{
		@Override
		public void onStart()
		{
			// A failure marker is set before each request, so if onSuccess never replaces it,
			// proconFinish reports a network failure.
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onSuccess(String response)
		{
			m_szResponse = response;
		}

		@Override
		public void onFinish()
		{
			loadingDialogDismiss();
			proconFinish();
		}

		@Override
		public void onFailure(Throwable error, String content)
		{

	    }
	};

	private void proconFinish()
	{
		// The raw response is saved to the log folder before it is checked; a nonzero
		// ResponseParser err shows the failure tip.
		Tools.saveFile(Tools.getLogPath(this)+"ForgetPaaswsFinish.json", m_szResponse);
		if (m_szResponse.equals("OPT_HTTP_ON_FAILURE"))
		{
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));
			return ;
		}
		ResponseParser body = new ResponseParser(m_szResponse);
		if (body.err() != 0)
			showTipDlg(getString( R.string.str_usr_forgot_password_failure));
		else
		{
			showTipDlg(getString(R.string.str_usr_forgot_password_success) + "\n" + getString(R.string.str_usr_forgot_password_success_msg));
		}
	}

	private String getDeviceId_2() {
		return Tools.getDeviceId(this);
	}
	private void resetSuccess(){
		// Confirming returns the account and the new password to the caller with RESULT_OK.
		showDlg(0, getString(R.string.str_usr_forgot_password_reset_success),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("loginUsr", m_szAccount);
						bundle.putString("loginPassW",m_szPwdNew);
						intent.putExtras(bundle);
						toExit(RESULT_OK, intent, true);
					}
				}, "");
	}
	private void toResetPwd(){
		resetAble = true;
		// Hides the validation block and shows the password block, so the commit button now drives
		// commitPwd.
		m_validateView.setVisibility(View.GONE);
		m_resetPwdView.setVisibility(View.VISIBLE);
		m_btnSubmit.setText(R.string.str_usr_forgot_password_commit);

	}

	/**
	 * Starts the countdown until another SMS code can be requested.
	 */
	private void startTimer(){
		// The existing timer and task are reused when they are not null. Example: during starts at
		// 300, the first tick after 1 s sends 299, and 0 arrives after 300 s.
		m_tvSms.setClickable(false);
		if(timer == null){
			timer = new Timer();
		}
		if (timerTask == null){
			timerTask = new TimerTask(){
				private int during = 300;
				@Override
				public void run() {
					Message toMain = handler.obtainMessage();
					toMain.what = 0;
					// The pre-decrement makes the first message show 299, not 300.
					toMain.arg1 = --during;
					Log.i(TAG,"\u77ed\u4fe1\u5269\u4f59\u65f6\u95f4: "+toMain.arg1);
					if(toMain.arg1 == 0){
						// The timer is stopped from its own thread before the final 0 is sent; the
						// message still arrives because it goes through the handler.
						stopTimer();
					}
					toMain.sendToTarget();
				}

			};
		}
		timer.schedule(timerTask,1000,1000);
	}

	/**
	 * Stops the SMS countdown.
	 */
	private void stopTimer(){
		// Nulling both lets startTimer build new ones, since a cancelled Timer or TimerTask cannot
		// be scheduled again.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if (timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}
}

/*
 * Screen that lets the user either log in with an existing account or register a new one, switched
 * by a radio group between two panels. Login checks the email and password locally and hands them
 * to AppMain through toExit. Registration copies every field with getVal, validates them, then
 * posts through SvrRequestParams; m_httpRspHdlr collects the reply and its onFinish drives
 * procOnHttpFinishResponse, which may resend to a new host. The IMEI field offers a barcode scan,
 * which asks for camera permission and returns through request code 1323, or manual entry. Leaving
 * the registration account field asks the server whether the email is free, through a separate
 * handler.
 */
package com.lorvetix.tracker_old;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.taltarex.contxt;
import com.util.Regex;
import com.widget.ClearEditText;
import com.widget.CustomDialog;
import com.widget.DialogButton;
import com.widget.IconTextView;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AppInputAccount extends AppBaseActivity {
	private static final String TAG = AppInputAccount.class.getName();
	
	// exit program
	private static final int keycode_back = 801;	
	/**
	 * Routes confirm-dialog answers by the CustomDialog's id; the clicked button value is
	 * forwarded as the result code, and procOnActivityResultConfirm leaves the screen only when it
	 * equals RESULT_OK, with 8192 as the exit code handed to toExit.
	 */
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			int id = ((CustomDialog)dialog).getId();
			switch (id) {
			case keycode_back:
				procOnActivityResultConfirm(which, 8192);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Shared by the login password field and the birthday field; procOnEditorAction acts only on
	 * the login password id, so editor actions from the birthday field return false and fall
	 * through to default handling.
	 */
	private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return AppInputAccount.this.procOnEditorAction(v, actionId, event);
		}
	};
	private View.OnClickListener m_onClick=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			AppInputAccount.this.procOnClick(v);
		}
	};
	
	/**
	 * Swaps the login panel and the registration panel. The focus listener on m_edAccount is
	 * attached only in registration mode, so leaving the account field while logging in never
	 * fires an email availability check.
	 */
	private RadioGroup.OnCheckedChangeListener changeListener=new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.app_bind_account_exit:
			
				m_new_register.setVisibility(View.GONE);
				m_exit.setVisibility(View.VISIBLE);
				m_edAccount.setOnFocusChangeListener(null);
				
				break;
			case R.id.app_bind_account_new:
				m_new_register.setVisibility(View.VISIBLE);
				m_exit.setVisibility(View.GONE);
				// requestFocus has no effect on a view that is not focusable, so both focusable
				// flags are set first.
				m_edAccount.setFocusable(true);
				m_edAccount.setFocusableInTouchMode(true);
				m_edAccount.requestFocus();
				
				m_edAccount.setOnFocusChangeListener(m_onFocus);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Compares the chosen item's text with the scan-option string; a match starts the barcode
	 * scanner, any other item opens the keyboard on the IMEI field. On Android 6.0 and above the
	 * camera permission is requested first with request code 1, which onRequestPermissionsResult
	 * picks up.
	 */
	private DialogButton.OnItemClickListener clickListener=new DialogButton.OnItemClickListener(){

		@Override
		public void itemClick(int id, int position, Object item) {
			if(getString(R.string.str_imei_input_code).equals(item.toString()))
			{
				if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M)
				{
					if(checkSelfPermission(Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED)
						requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
					else
						launchBarCodeCarmer();
				}
				else
					launchBarCodeCarmer();
			}
			else
			{
				showSoftInput(m_edImei);
			}
				
		}
		
	};
	
	/**
	 * One focus listener for three fields, dispatched by view id: leaving the account field checks
	 * the email, gaining focus on birthday opens the date picker, gaining focus on IMEI offers
	 * scan or manual entry.
	 */
	private View.OnFocusChangeListener m_onFocus=new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			 case R.id.app_new_usr_register_sub_ed_account:
				 procOnCheckAccount(v, hasFocus);
				 break;
			 case R.id.app_new_usr_register_sub_ed_birthday:
				 procOnFocusChange(v, hasFocus);
				 break;
			 case R.id.app_new_usr_register_sub_ed_imei:
				 procOnImeiInput(hasFocus);
				 break;
			default:
				break;
			}
		}
		
	};
	
	private DatePickerDialog.OnDateSetListener m_dateListener=new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker arg0, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months count from 0, so 1 is added before formatting; picking March gives
			// monthOfYear 2, which is formatted as month 3.
			String szDate=formatDate(year, monthOfYear+1, dayOfMonth);
			m_edBirthday.setText(szDate);
			m_edBirthday.setSelection(szDate.length());
			// Dismissing and clearing the field lets launchDatePickerDialog build a fresh dialog
			// next time instead of dismissing one already closed.
			m_dpDlg.dismiss();
			m_dpDlg=null;
		}		
	};
	
	/**
	 * Registration request handler. onStart preloads the failure sentinel and only onSuccess
	 * overwrites it, so by onFinish m_szResponse holds either the server body or, after a failed
	 * request, still the sentinel.
	 */
	private AsyncHttpResponseHandler m_httpRspHdlr=new AsyncHttpResponseHandler(){
		@Override
		public void onStart(){
			m_szResponse="OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onSuccess(String content){
			m_szResponse=content;
			Log.i(TAG, "onSuccess("+content+")");
		}
		@Override
		public void onFailure(Throwable error, String content)
		{
			// Only logs; the sentinel stored in onStart already marks this request as failed for
			// procOnHttpFinishResponse.
			Log.i(TAG, "onFailure("+error.getMessage()+", rsp = "+content+")");
		}
		@Override
		public void onFinish()
		{
			Log.i(TAG, "onFinish(m_szResponse) = " +m_szResponse);
			// Email checks use m_emailRspHdlr, so only registration replies arrive here.
			procOnHttpFinishResponse();
		}
			
	};
	
	/**
	 * Last email-check reply, or the failure sentinel while a check is running or after it failed;
	 * read by OnCheckEmailFinish.
	 */
	private String m_szEmailResponse="";
	/**
	 * Same sentinel scheme as m_httpRspHdlr, but kept apart so an email-check reply never lands in
	 * the registration reply field.
	 */
	private AsyncHttpResponseHandler m_emailRspHdlr=new AsyncHttpResponseHandler(){
		@Override
		public void onStart(){
			m_szEmailResponse="OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onSuccess(String content){
			m_szEmailResponse=content;
		}
		@Override
		public void onFinish()
		{
			OnCheckEmailFinish();
		}
	};
	
	/**用户登录控件*/
	//账号
	private ClearEditText m_edUsr=null;
	//密码
	private ClearEditText m_edPasW=null;
	
	private TextView m_tv_title = null;
	
	private IconTextView m_btn_left=null;
	
	private Button m_btn_submit=null;
	
	private RadioGroup m_group=null;
	
	private RelativeLayout m_new_register=null;
	private RelativeLayout m_exit = null;
	
	/**新用户注册*/
	private TextView m_tvAccount = null;
	private	TextView m_tvPassw = null;
	private TextView  m_tvPasswCnf = null;
	private TextView m_tvImei = null;
	private TextView m_tvKey = null;
	private TextView m_tvNickName = null;
	
	/**
	 * Date picker currently shown for the birthday field, or null; kept so a second open request
	 * can dismiss the earlier dialog.
	 */
	private DatePickerDialog m_dpDlg=null;
	
	private ClearEditText m_edAccount=null;
	private ClearEditText m_edPassw=null;
	private ClearEditText m_edPasswCnf=null;
	
	private ClearEditText m_edNickName=null;
	private ClearEditText m_edPhone=null;
	private ClearEditText m_edBirthday=null;
	private ClearEditText m_edImei=null;
	private ClearEditText m_edKey=null;
	
	/**
	 * Snapshot of the registration fields taken by getVal before validation; the request, the
	 * server-directed resend and the final Exit all use these values, not the live text.
	 */
	private String m_szAccount="";
	private String m_szPassw="";
	private String m_szPasswCnf="";
	private String m_szNickName="";
	private String m_szPhone="";
	private String m_szBirthday="";
	private String m_szImei="";
	private String m_szKey="";
	/**
	 * Set to the registration endpoint before each registration request, including the resend.
	 */
	private String SvrUrl = null;
	private SvrRequestParams m_httpRequest = null;
	/**
	 * Body of the last registration reply or the failure sentinel; written by m_httpRspHdlr and
	 * read by procOnHttpFinishResponse.
	 */
	private String m_szResponse="";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_bind_account);
		// The request helper is built first so it exists before any listener can fire;
		// parserBundle runs last because it writes into the nickname field that initWidget looks
		// up.
		initVal();
		initWidget();
		parserBundle();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override 
	public void onResume(){
		super.onResume();
	}
	@Override 
	public void onRestart(){
		super.onRestart();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	boolean bRet=false;
    	switch(keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
    		// A canceled back-key release gets default handling; otherwise the exit confirmation
    		// is shown and the event is consumed.
    		if(!event.isCanceled()) 
    		{
    			showConfirmDlg(keycode_back, getString(R.string.str_exit_cur_account), dialogClick);
    			bRet = true;
    		}
    		else
    		{
    			bRet=super.onKeyUp(keyCode, event);
    		}
    		break;
    		
    	default:
    		bRet=super.onKeyUp(keyCode, event);
    		break;
    	}
    	
    	return bRet;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
		// 1323 is the request code launchBarCodeCarmer passes to toIntent, so only scanner results
		// are handled here.
		case 1323:
			procOnResult(resultCode, data);
			break;
		default:
			break;
		}
	}
	
	/**app startActivityForResult 处理*/
	private void procOnResult(int resultCode, Intent data)
	{
		if(resultCode==RESULT_OK)
		{
			// procOnResultBarCode yields two parts: index 0 fills the IMEI field and index 1 the
			// key field, then the keyboard moves to the nickname. A null result leaves the fields
			// unchanged.
			String[] strs=procOnResultBarCode(resultCode, data);
			if(strs != null)
			{
				this.m_edImei.setText(strs[0]);
				this.m_edKey.setText(strs[1]);
				showSoftInput(this.m_edNickName);
			}
		}
		else
		{
			showSoftInput(this.m_edImei);
		}
	}
	
	/**退出返回大厅,用户点返回键时询问是否退出程序,如果选择退出，那么通知大厅退出*/
	private void procOnActivityResultConfirm(int resultCode, int exitCoude)
	{
		if(RESULT_OK==resultCode){
			Log.i(TAG, "procOnActivityResultConfirm --> entry");
			Intent mainAty=new Intent(AppInputAccount.this, com.lorvetix.tracker.AppMain.class);
			
			Bundle bundle=new Bundle();
			// The same "from" value 18 is what parserBundle reads from its own launching intent.
			bundle.putInt("from", 18);
			mainAty.putExtras(bundle);
			
			toExit(exitCoude, mainAty, true);
		}
	}
	
	/**新用户注册*/
	private void onBindNew()
	{
		Log.i(TAG, "onBindNew() --> entry");
		// With no network only a tip is shown and nothing is sent; the loading dialog opens only
		// after validation passes, and procOnHttpFinishResponse closes it.
		if(!m_net.isNetworkAvailable())
		{
			// msgDlg
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected));	
		}
		else
		{
			getVal();
			if(isUsrRegisterVaild())
			{
				loadingDialogShow(getString(R.string.str_usr_register_registering), false);
				
				SvrUrl = SvrRequestParams.URL_USR_REGISTER_PHP;
				
				Log.i(TAG, "start http connent");
				// Key, IMEI and account go as separate parameters, while password, nickname, phone
				// and birthday travel inside the JSON string from toJsonExtras; the reply goes to
				// m_httpRspHdlr.
				m_httpRequest.ahcToUsrRegister(m_szKey, m_szImei, m_szAccount, toJsonExtras(), m_httpRspHdlr);
			}
		}
		Log.i(TAG, "onBindNew() --> exit");
	}
	
	/** 转义 JSON 字符串值中的特殊字符 */
	private static String escapeJson(String s)
	{
		// JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
		// in double quotes; the substring strips those outer quotes so the value can sit inside
		// the quotes toJsonExtras writes. For a"b, quote gives "a\"b" and this returns a\"b.
		String quoted = JSONObject.quote(s);
		return quoted.substring(1, quoted.length() - 1);
	}
	
	/**
	 * Builds the extras object by hand: pw and uname are always present, tel and bir only when
	 * non-empty. With a phone, its closing quote is appended in the inner branch whether or not a
	 * birthday follows. Password secret1, nickname Tom, phone 123, no birthday gives
	 * {"pw":"secret1","uname":"Tom","tel":"123"}; no phone and birthday 1990-01-02 gives
	 * {"pw":"secret1","uname":"Tom","bir":"1990-01-02"}.
	 */
	private String toJsonExtras()
	{
    	String szJson = "";
    	szJson +="{";
    	szJson+="\"pw\":\""+escapeJson(this.m_szPassw)+"\",";
    	szJson+="\"uname\":\""+escapeJson(this.m_szNickName)+"\"";
    	if(m_szPhone.length()>0)
    	{
    		szJson+=",";
    		szJson+="\"tel\":\""+escapeJson(this.m_szPhone);
    		if(m_szBirthday.length()>0)
    		{
    			szJson+="\"";
    			szJson+=",\"bir\":\""+escapeJson(this.m_szBirthday)+"\"";
    		}
    		else
    			szJson+="\"";
    	}
    	else
    	{
    		if(m_szBirthday.length()>0)
    		{
    			szJson+=",";
    			szJson+="\"bir\":\""+escapeJson(this.m_szBirthday)+"\"";
    		}
    	}
    	szJson +="}";
    	return szJson;
    }
	/**
	 * 用户注册信息验证
	 * @return true 通过,else 否
	 */
	private boolean isUsrRegisterVaild()
	{
		// Checks run in order and stop at the first failure, which shows its tip and puts the
		// cursor at the end of that field: the account must match the email pattern, the password
		// must be 6 to 22 characters and not accepted by Regex.checkDigit, the confirmation must
		// match exactly, the IMEI must be 15 characters, the key exactly 6, and the nickname
		// non-empty. The birthday is optional but must pass Regex.checkBirthday when given. Phone
		// is not checked.
		boolean bRet=false;
		if(!contxt.isPatternMatch(m_szAccount, "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"))	//  用户名
		{
			// msgDlg
			showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
			m_edAccount.requestFocus();
			m_edAccount.setSelection(m_edAccount.getText().toString().length());
		}
		else if(6>m_szPassw.length())		// 密码
		{
			// msgDlg
			showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			m_edPassw.requestFocus();
			m_edPassw.setSelection(m_edPassw.getText().toString().length());
		}
		else if(22<m_szPassw.length())	// 密码太长
		{
			// msgDlg
			showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			m_edPassw.requestFocus();
			m_edPassw.setSelection(m_edPassw.getText().toString().length());
		}
		else if(Regex.checkDigit(m_szPassw))
		{
			showTipDlg(getString(R.string.str_usr_register_both_password_all_number));
			m_edPassw.requestFocus();
			m_edPassw.setSelection(m_edPassw.getText().toString().length());
		}
		else if(!m_szPasswCnf.equals(m_szPassw))		// 两次输入的密码不一致
		{
			// msgDlg
			showTipDlg(getString(R.string.str_usr_register_both_password_no_same));
			m_edPasswCnf.requestFocus();
			m_edPasswCnf.setSelection(m_edPasswCnf.getText().toString().length());
		}
		else if(m_szImei.length() != 15)				// IMEI 长度
		{
			// msgDlg
			showTipDlg(getString(R.string.str_usr_register_imei_exception));
			m_edImei.requestFocus();
			m_edImei.setSelection(m_edImei.getText().toString().length());
		}
		else if(6!=m_szKey.length())				// 密钥 6位
		{
			// msgDlg
			showTipDlg(getString(R.string.str_usr_register_key_exception));
			m_edKey.requestFocus();
			m_edKey.setSelection(m_edKey.getText().toString().length());
		}
		else if(m_szNickName.length()==0)				// 昵称
		{
			// msgDlg
			showTipDlg(getString(R.string.str_usr_register_nick_name_no_null));
			m_edNickName.requestFocus();
			// The nickname is empty in this branch, so position 0 is its end.
			m_edNickName.setSelection(0);
		}
		else if(m_szBirthday.length()>0 && !Regex.checkBirthday(m_szBirthday))		// 生日
		{
			// msgDlg
			showTipDlg(getString(R.string.str_usr_register_birthday_invaild));
			m_edBirthday.requestFocus();
			m_edBirthday.setSelection(m_edBirthday.getText().toString().length());
		}
		else
		{
			bRet=true;
		}
		
		return bRet;
	}
	
	/**
	 * Must run before isUsrRegisterVaild and toJsonExtras, which read only these copied values.
	 */
	private void getVal()
	{
		m_szAccount=m_edAccount.getText().toString();
		m_szPassw=m_edPassw.getText().toString();
		m_szPasswCnf=m_edPasswCnf.getText().toString();
		m_szNickName=m_edNickName.getText().toString();
		m_szPhone=m_edPhone.getText().toString();
		m_szBirthday=m_edBirthday.getText().toString();
		m_szImei=m_edImei.getText().toString();
		m_szKey=m_edKey.getText().toString();
	}
	
	/**用户登陆*/
	private void onBindExit()
	{
	
		// These locals shadow the fields of the same names, so logging in leaves the registration
		// snapshot untouched.
		String m_szAccount=m_edUsr.getText().toString();
		String m_szPassw=m_edPasW.getText().toString();
		
		// Same email pattern and password rules as registration, without the confirmation or
		// device fields; on success the credentials go straight to AppMain with no request sent
		// from here.
		if(!contxt.isPatternMatch(m_szAccount, "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"))	//  用户名
		{
			// msgDlg
			showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
			m_edUsr.requestFocus();
			m_edUsr.setSelection(m_szAccount.length());
		}
		else if(6>m_szPassw.length())		// 密码
		{
			// msgDlg
			showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			m_edPasW.requestFocus();
			m_edPasW.setSelection(m_szPassw.length());
		}
		else if(22<m_szPassw.length())	// 密码太长
		{
			// msgDlg
			showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			m_edPasW.requestFocus();
			m_edPasW.setSelection(m_szPassw.length());
		}
		else if(Regex.checkDigit(m_szPassw))
		{
			showTipDlg(getString(R.string.str_usr_register_both_password_all_number));
			m_edPasW.requestFocus();
			m_edPasW.setSelection(m_szPassw.length());
		}
		else
		{
			Exit(m_szAccount, m_szPassw);
		}
	}
	/**
	 * Starts AppMain with the credentials under loginUsr and loginPassW and leaves this screen
	 * through toExit with code 8194; used both by login and after a successful registration.
	 */
	private void Exit(String account, String passw)
	{
		Intent aty=new Intent(AppInputAccount.this, com.lorvetix.tracker.AppMain.class);
		Bundle bundle = new Bundle();
		bundle.putString("loginUsr", account);
		bundle.putString("loginPassW", passw);
		aty.putExtras(bundle);
		toExit(8194, aty, true);
	}
	
	private boolean procOnEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean bRet=false;
		switch(v.getId())
		{
		case R.id.app_bind_account_sub_ed_password:
			// Only the Go action submits, and, as with the submit button, the visible panel
			// decides whether it logs in or registers.
			if(EditorInfo.IME_ACTION_GO==actionId)
			{
				if(m_exit.getVisibility()== View.VISIBLE)
				{
					onBindExit();
				}
				else
				{
					onBindNew();	
				}
					
				bRet=true;
			}
			break;
		}
		return bRet;
	}
	
	private void procOnClick(View v)
	{
		switch(v.getId())
		{
		case R.id.app_bind_account_button_submit:
			if(m_exit.getVisibility() == View.VISIBLE)
			{
				onBindExit();
			}
			else
			{
				onBindNew();
			}
			break;
		 case R.id.app_items_imageButton_left:
			 //隐藏键盘
			 InputMethodManager imm = (InputMethodManager)AppInputAccount.this.getSystemService(
					 INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			 showConfirmDlg(keycode_back, getString(R.string.str_exit_cur_account), dialogClick);
			 break;
		 // The birthday field opens the picker both on click and on gaining focus;
		 // launchDatePickerDialog dismisses any earlier dialog so the two paths don't stack
		 // pickers.
		 case R.id.app_new_usr_register_sub_ed_birthday:
			 launchDatePickerDialog();
			 break;
		}
	}
	
	
	private void initWidget()
	{
		//用户登录
		m_edUsr = (ClearEditText) findViewById(R.id.app_bind_account_sub_ed_account);
		m_edPasW = (ClearEditText) findViewById(R.id.app_bind_account_sub_ed_password);
		 //新用户注册
		 m_edAccount = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_account);
		 m_edPassw = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_password);
		 m_edPasswCnf = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_verify_password);
		 m_edNickName = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_name);
		 m_edPhone = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_phone);
		 m_edBirthday = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_birthday);
		 m_edImei = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_imei);
		 m_edKey = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_key);
		
		m_tvAccount = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_account);
		m_tvPassw = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_password);
		m_tvPasswCnf= (TextView) findViewById(R.id.app_new_usr_register_sub_tv_verify_password);
		m_tvImei = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_imei);
		m_tvKey = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_key);
		m_tvNickName = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_name);
			
		//submit
		m_btn_submit = (Button) findViewById(R.id.app_bind_account_button_submit);
		//titlebar
		m_tv_title = (TextView) findViewById(R.id.app_items_textView_title);
		m_btn_left = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		//初始化group radioButton
		m_group=(RadioGroup)findViewById(R.id.app_bind_account_choose_button);
		m_new_register = (RelativeLayout)findViewById(R.id.app_new_usr_register_sub_RelativeLayout);
		m_exit=(RelativeLayout)findViewById(R.id.app_bind_account_sub_RelativeLayout);	
		
		// The listener is attached before check so the initial selection runs it, hiding the
		// registration panel and starting in login mode.
		m_group.setOnCheckedChangeListener(changeListener);
		m_group.check(R.id.app_bind_account_exit);
		m_tv_title.setText(R.string.str_input_account_for_bind);
		
		m_edPasW.setOnEditorActionListener(m_onEdit);
		//submit
		m_btn_submit.setOnClickListener(m_onClick);
		//titleBar
		m_btn_left.setOnClickListener(m_onClick);
		m_edBirthday.setOnClickListener(m_onClick);
		
		m_edImei.setOnFocusChangeListener(m_onFocus);
		
		
		 // Each required-field label gets a red asterisk before its text through Html.fromHtml;
		 // the phone and birthday labels get none.
		 String szVal="<font color='red'>*</font><font color='balck'>"+getString(R.string.str_login_usr_account)+"</font>";
		 m_tvAccount.setText(Html.fromHtml(szVal));
		 szVal="<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_password)+"</font>";
		 m_tvPassw.setText(Html.fromHtml(szVal));
		 szVal="<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_verify_password)+"</font>";
		 m_tvPasswCnf.setText(Html.fromHtml(szVal));
		 szVal="<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_imei)+"</font>";
		 m_tvImei.setText(Html.fromHtml(szVal));
		 szVal="<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_key)+"</font>";
		 m_tvKey.setText(Html.fromHtml(szVal));
		 szVal="<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_nick_name)+"</font>";
		 m_tvNickName.setText(Html.fromHtml(szVal));
		
		m_edBirthday.setOnEditorActionListener(m_onEdit);
		m_edBirthday.setOnFocusChangeListener(m_onFocus);
	}
	
	
	private void parserBundle()
    {
		// Reads the launching intent's extras; a nickname under openNickName prefills the
		// registration nickname field.
		Bundle bundle=getIntent().getExtras();
    	m_edNickName.setText(bundle.getString("openNickName", ""));
		
    	int iReq=bundle.getInt("from", 0);
    	if(iReq!=18)
    	{

    	}
    }
	
	private void initVal()
	{
		m_httpRequest = new SvrRequestParams(AppInputAccount.this);
	}
	
	private void launchDatePickerDialog()
	{
		// Any earlier picker is dismissed first so only one is shown.
		if(m_dpDlg!=null)
			m_dpDlg.dismiss();
		
		// The picker opens on the current date.
		m_dpDlg=new DatePickerDialog(this, m_dateListener, Calendar.getInstance(Locale.ENGLISH).get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance(Locale.ENGLISH).get(Calendar.DATE));
		m_dpDlg.show();
	}
	
	private void procOnFocusChange(View v, boolean hasFocus)
	{
		switch (v.getId()) {
		
		case R.id.app_new_usr_register_sub_ed_birthday:
			if(hasFocus)
			{
				launchDatePickerDialog();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 检查账号是否已经被注册
	 */
	private void procOnCheckAccount(View v, boolean hasFocus)
	{
		// Runs only when the account field loses focus in registration mode; an invalid address
		// shows a tip, while a valid one asks the server whether the email is available, with the
		// reply going to m_emailRspHdlr.
		if((!hasFocus) && (R.id.app_bind_account_new == m_group.getCheckedRadioButtonId()))
		{
			String email = ((ClearEditText) v).getText().toString();	// 用户输入的email
			if(!contxt.isPatternMatch(email, "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"))
			{
				showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
			}
			else if(m_httpRequest!=null && m_httpRspHdlr!=null)
			{
				m_httpRequest.ahcToCheckEmail(email,  m_emailRspHdlr);
			}
		}
	}
	
	/**
	 * IMEI 输入方式
	 * @param hasFocus
	 */
	private void procOnImeiInput(boolean hasFocus)
	{
		// Only gaining focus opens the choice dialog; touching outside it does not close it.
		if(hasFocus)
		{
			ArrayList<String> list = new ArrayList<String>();
			list.add(getString(R.string.str_imei_input_code));
			list.add(getString(R.string.str_imei_input_hand));
			DialogButton imeiDialog=new DialogButton(this, list);
			imeiDialog.setTitle(getString(R.string.str_imei_input_way));
			imeiDialog.setItemClickListener(clickListener);
			imeiDialog.setCanceledOnTouchOutside(false);
			imeiDialog.show();
		}
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
		// Request code 1 matches the camera request made in clickListener; the scanner starts only
		// if the permission was granted, otherwise nothing happens.
		case 1:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				launchBarCodeCarmer();
			}
			break;
		}
	}
	
	/**
	 * 显示软件盘
	 */
	private void showSoftInput(final ClearEditText ct)
	{
		ct.setFocusable(true);
		ct.setFocusableInTouchMode(true);
		ct.requestFocus();
		final InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is shown after a 400 ms delay from a one-shot Timer, which cancels itself
        // after running so its thread ends.
        final Timer timer = new Timer();  
        timer.schedule(new TimerTask() {  
            public void run() {  
            	manager.showSoftInput(ct, 0);  
            	timer.cancel();
            }  
        }, 400);
	}
	/**
	 * 启动扫码
	 */
	private void launchBarCodeCarmer()
	{
		Intent intent=new Intent(AppInputAccount.this, CaptureActivity.class);
		// Request code 1323 brings the scan result back through onActivityResult to procOnResult.
		toIntent(intent, true, 1323, true);
	}
	
	/**
	 * 处理网络事件回调
	 */
	private void procOnHttpFinishResponse()
	{
		// The sentinel means the request failed; the loading dialog is closed and a
		// server-connection tip is shown.
		if(m_szResponse.equals("OPT_HTTP_ON_FAILURE"))
		{
			loadingDialogDismiss();
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));	// 网络连接故障
			return;
		}

		ResponseParser rp = new ResponseParser(m_szResponse);
		// Error 0 means registered: a toast is shown and Exit logs in with the account and
		// password snapshot that was sent.
		if(rp.err()==0)
		{
			loadingDialogDismiss();
			Toast.makeText(AppInputAccount.this, getString(R.string.str_usr_register_from_email_success), Toast.LENGTH_SHORT).show();
			Exit(m_szAccount, m_szPassw);
			return;
		}
		
		// On 52000 the loading dialog stays open while the base address is switched to rp.host()
		// and the same registration is resent; its reply comes back here through m_httpRspHdlr.
		if(52000 == rp.err())	// 切换到服务器返回的地址后重新注册
		{
			m_httpRequest.setLoginBase(rp.host());
			SvrUrl = SvrRequestParams.URL_USR_REGISTER_PHP;
			m_httpRequest.ahcToUsrRegister(m_szKey, m_szImei, m_szAccount, toJsonExtras(), m_httpRspHdlr);
		}
		else
		{
			loadingDialogDismiss();
			// Other codes map to a string resource named error_ plus the code, so 10001 looks up
			// error_10001; getIdentifier returns 0 when no such resource exists, which falls back
			// to error_unknown.
			int id = getResources().getIdentifier("error_"+rp.err(), "string", getPackageName());
			if(0!=id)
			{
				showTipDlg(getResources().getString(id));
			}
			else
			{
				showTipDlg(getResources().getString(R.string.error_unknown));
			}
			return;
		}
	}
	
	/**
	 * 处理检查EMAIL是否合法回调
	 */
	private void OnCheckEmailFinish()
	{
		// Any reply other than "0", including the failure sentinel, reports the email as
		// unavailable; "0" shows nothing.
		if (!"0".equals(m_szEmailResponse))
		{
			showTipDlg(getString(R.string.str_emal_unavailable));
		}
	}
}

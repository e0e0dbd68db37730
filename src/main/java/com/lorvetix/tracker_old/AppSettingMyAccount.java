/*
 * Shows the signed-in user's account details and lets the user change the nickname and contact
 * number. onCreate builds the widgets and then queries the server for the current user. One shared
 * response handler collects each reply into m_response, and its onFinish picks refreshWidget or
 * commitFinish according to m_ihttpStatus. docommit sends only the fields that differ from the
 * loaded account, and the password button opens another screen whose OK result also closes this
 * one.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.util.AccountAuth;
import com.util.appAccount;
import com.widget.ClearEditText;
import com.widget.IconTextView;

public class AppSettingMyAccount extends AppBaseActivity {

	/**
	 * Records which request is in flight. It is set before each send and read in onFinish to
	 * decide how the reply in m_response is handled.
	 */
	private int m_ihttpStatus;

	private static final int GET_ACCOUNT_INFO = 1;
	private static final int UPDATE_ACCOUNT_INFO = 2;
	/**
	 * Forwards the event to ClearEditText's own focus handling first. It then colours the label of
	 * the focused field with actionbar_color and resets the other label to black. The switch
	 * matches the editable value fields, but it recolours their label views.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			((ClearEditText)v).onFocusChange(v,hasFocus);
			if (hasFocus) {
				switch (v.getId()) {
					case R.id.app_setting_items_my_account_sub_account_nickname_val_textView:
						m_tv_contack.setTextColor(Color.BLACK);
						m_tv_nickname.setTextColor(getResources().getColor(
								R.color.actionbar_color));
						break;
					case R.id.app_setting_items_my_account_sub_account_contact_val_textView:
						m_tv_nickname.setTextColor(Color.BLACK);
						m_tv_contack.setTextColor(getResources().getColor(
								R.color.actionbar_color));
						break;

				}
			}
		}
	};
	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.app_items_imageButton_left:
					toExit(RESULT_CANCELED, true);
					break;
				// Request code 1295 must match the case in onActivityResult for the password
				// screen's result to close this activity.
				case R.id.app_items_imageButton_right:
					toIntent(new Intent(AppSettingMyAccount.this,
							ModifyPassword.class), true, 1295, true);
					break;
			}
		}
	};

	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			// Clears the previous reply so onFinish can tell whether one arrived. onFailure never
			// sets m_response, so a failed request leaves it empty.
			m_response = "";
		}

		@Override
		public void onSuccess(String content) {
			Log.i("AppSettingMyAccount", "onSuccess(" + content + ")");
			m_response = content;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Log.i("AppSettingMyAccount",  "onFailure(" + error.getMessage() + ", " + content + ")");
		}

		@Override
		public void onFinish() {
			loadingDialogDismiss();
			// An empty reply shows the failure tip, but the branch below still runs with the empty
			// string.
			if ("".equals(m_response)) {
				showTipDlg(getString(R.string.str_app_main_in_send_fail));
			}
			if(GET_ACCOUNT_INFO == m_ihttpStatus){
				/**获取用户信息后，刷新界面*/
				refreshWidget();
			}else{
				/*修改完成*/
				commitFinish();
			}
		}
	};
	
	/**
	 * 用户帐户信息
	 * */
	private appAccount m_account = null;
	/**外网获取用户信息*/
	private SvrRequestParams m_svrRequest = null;
	/**数据返回*/
	private String m_response = "";
	/**修改密码按钮*/
	private IconTextView m_btRight = null;
	/**用户名称*/
	private TextView m_tv_name = null;
	/**昵称名称*/
	private TextView m_tv_nickname = null;
	
	/**
	 * Holds the editable nickname. docommit compares its text with the name in the loaded account.
	 */
	private ClearEditText m_et_nickname = null;
	/**用户权限*/
	private TextView m_tv_authority = null;
	/**注册时间*/
	private TextView m_tv_time = null;
	/**联系电话名称*/
	private TextView m_tv_contack = null;
	/**提交按钮*/
	private TextView m_btv_commit = null;
	/**联系电话**/
	private ClearEditText m_et_contact = null;
	
	private final String TAG = "AppSettingMyAccount";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_items_my_account);
		initWidget();
		// The query must come after initWidget because it uses m_svrRequest, which initWidget
		// creates.
		refreshFromSvr();
	}
	/**
	 * 初始化窗体
	 * */
	private void initWidget() {
		TextView tv_title = (TextView)findViewById(R.id.app_items_textView_title);
		tv_title.setText(R.string.str_app_setting_my_account);
		
		m_btRight = (IconTextView)findViewById(R.id.app_items_imageButton_right);
		m_btRight.setText(R.string.actionbar_password);
		

		m_btv_commit = (TextView)findViewById(R.id.button_commit);
		m_btv_commit.setText(R.string.str_app_setting_feedback_commit);
		
		m_tv_name = (TextView)findViewById(R.id.app_setting_items_my_account_sub_account_name_val_textView);
		
		m_tv_nickname = (TextView)findViewById(R.id.app_setting_items_my_account_sub_account_nickname_name_textView);
		
		m_et_nickname = (ClearEditText)findViewById(R.id.app_setting_items_my_account_sub_account_nickname_val_textView);
		m_et_nickname.setOnFocusChangeListener(focusChangeListener);
		m_et_nickname.setOnClickListener(clickListener);

		
		m_tv_authority = (TextView)findViewById(R.id.app_setting_items_my_account_sub_account_authority_val_textView);
		
		m_tv_time =(TextView)findViewById(R.id.app_setting_items_my_account_sub_account_time_val_textView);
		
		m_tv_contack = (TextView)findViewById(R.id.app_setting_items_my_account_sub_account_contact_name_textView);
		
		m_et_contact= (ClearEditText)findViewById(R.id.app_setting_items_my_account_sub_account_contact_val_textView);
		m_et_contact.setOnFocusChangeListener(focusChangeListener);
		m_tv_contack.setOnClickListener(clickListener);
		
		m_svrRequest = new SvrRequestParams(this);
		m_svrRequest.setTimeOut(35);
		
		
		m_btRight.setOnClickListener(clickListener);
		
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(clickListener);
		
	}
	@Override
	public void onBackPressed() {
		toExit(RESULT_CANCELED,true);
	};
	
	/**
	 * Activity采取新建返回值
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the password screen closes this screen, and it passes that
		// screen's data back. A cancel leaves the user here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1295:
				toExit(RESULT_OK, data, false);
				break;
			}
		}
	}
	
	/**
	 * 提交返回
	 * */
	private void commitFinish(){
		ResponseParser parser = new ResponseParser(m_response);
		// An error code of 0 means the update succeeded. Only then does the cached account take
		// the edited values, so the next docommit compares against what was saved.
		if(0 == parser.err()){
			m_account.UsrName(m_et_nickname.getText().toString());
			m_account.Contact(m_et_contact.getText().toString());
			Toast.makeText(this, R.string.str_app_setting_feedback_success, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, R.string.str_app_setting_feedback_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 刷新界面
	 * */
	private void refreshWidget(){
		// Parses the account from the raw reply. A non-zero Err shows the invalid-account dialog,
		// and the fields stay unfilled.
		m_account = new appAccount(m_response);
		if(null == m_account || m_account.Err()!=0){
			showErrDlg(getString(R.string.str_msgdlg_account_invalid));
		}else{
			/*昵称*/
			m_et_nickname.setText(m_account.UsrName());
			// Puts the cursor after the last character of the nickname.
			m_et_nickname.setSelection(m_account.UsrName().length());
			/*用户名称*/
			m_tv_name.setText(m_app.m_cfg.login_szUsr);
			/*权限*/
			m_tv_authority.setText(AccountAuth.getNameId(m_account.Power()));
			/*注册时间*/
			m_tv_time.setText(m_account.RegTime());
			/*联系方式*/
			m_et_contact.setText(m_account.Contact());
		}
	}
	
	/**
	 * 通过外网获取用户信息
	 * */
	private void refreshFromSvr(){
		m_ihttpStatus = GET_ACCOUNT_INFO;
		m_svrRequest.ahcToQueryUser(m_app.m_cfg.login_szUsr, m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
	}
	
	/**
	 * 转义JSON字符串中的特殊字符
	 * */
	private static String escapeJson(String szValue){
		// Backslashes are doubled before quotes are escaped. The reverse order would double the
		// backslash added in front of each quote. Example: a"b becomes a\"b.
		return szValue.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * 修改用户信息
	 * */
	public void docommit(View v){
		String szNickname = m_et_nickname.getText().toString();
		String szContact = m_et_contact.getText().toString();
		// Builds the JSON by hand. A new nickname Tom gives {"uname":"Tom"}, and also changing the
		// contact to 123 gives {"uname":"Tom","tel":"123"}.
		String szPlaces = "{";
		/*对比昵称*/
		if(!m_account.UsrName().equals(szNickname)){
			szPlaces += "\"uname\":\"";
			szPlaces += escapeJson(szNickname);
		}
		/*对比联系方式*/
		if(!m_account.Contact().equals(szContact)){
			// A comma is needed only when uname was already written, and the quote added here also
			// closes that value.
			if(szPlaces.length() > 1){
				szPlaces += "\",";
			}
			szPlaces += "\"tel\":\"";
			szPlaces += escapeJson(szContact);
		}
		// Closes the last string value and the object. With no changes, the result is just {"} of
		// length 3.
		szPlaces += "\"}";
		
		Log.i(TAG, szPlaces);
		
		// A length above 3 means at least one field was added. The no-change string {"} has
		// exactly 3 characters.
		if(szPlaces.length() > 3){
			m_ihttpStatus = UPDATE_ACCOUNT_INFO;
			// Marks the request as an update, so onFinish passes the reply to commitFinish. The
			// request is keyed by the user id from the loaded account.
			m_svrRequest.ahcToModifyUserInfo(m_account.UsrId(), szPlaces, m_responseHandler);
		}else{
			showTipDlg(getString(R.string.str_app_setting_no_change));
		}
		
		
	}
}

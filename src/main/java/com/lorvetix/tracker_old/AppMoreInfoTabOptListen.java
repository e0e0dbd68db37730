/*
 * Lets the user set a listen number for a device and send it to the server as a LISTEN command.
 * The device id, protocol, command version, name and current number come from the launching
 * intent's extras. The number can be typed, or picked from contacts, where the contact's numbers
 * are offered in a single-choice dialog. Commit runs one of two flows chosen by protocol: protocol
 * "1" first sends a MYSELF query, parses the reply and then sends LISTEN with the password taken
 * from it, while any other protocol sends LISTEN directly. All requests share m_responseHandler,
 * and m_ihttpStatus records the pending step so onHttpFinish knows how to read m_szResponse.
 */
package com.lorvetix.tracker_old;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairListHongyuan;
import com.widget.ClearEditText;

public class AppMoreInfoTabOptListen extends AppBaseActivity {
	// 请求响应信息
	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onStart(){
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}
		@Override
		public void onSuccess(String response){
			m_szResponse = response;
		}
		@Override
		public void onFailure(Throwable e, String response){
		}
		@Override
		public void onFinish(){
			onHttpFinish();
		};
	};
	
	// OnClick事件
	private View.OnClickListener m_onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			procOnClick(v);			
		}
	};

	// http请求
	private SvrRequestParams m_httpReq = null;
	private String m_szResponse = null;
	/**
	 * Pending step: 0 for the MYSELF query, 1 for LISTEN under protocol "1", and 515 for LISTEN
	 * under other protocols.
	 */
	private int m_ihttpStatus = 0;
	/**
	 * Parsed MYSELF reply. It is set only in onHttpFinish and read by doSend for the password, so
	 * under protocol "1" doSend must follow a successful query.
	 */
	private DevPairListHongyuan m_DplHyMySelf = null;
	
	private Button m_btnAdd=null;
	private Button m_btnCommit=null;
	private ClearEditText m_edNum=null;
	
	// 设备详细信息
	private String m_szDevDid = "";
	private String m_szDevProtocol = "";
	
	// 监听号码
	private String m_szOptNum = "";	

	// 指令版本标志
	protected boolean m_cmdVersion = false;
	
	// 设备名称信息
	protected String m_szDevName = "";
	/**
	 * Position picked in the contact-number dialog. It is reset to 0 before each dialog to match
	 * the dialog's preselected first item.
	 */
	private int index = 0;
	/**********************************************
	 *				init								
	 ***********************************************/
	private final String TAG=AppMoreInfoTabOptListen.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_listen);
		// initWidget must run first, because parserBundle writes the received number into m_edNum.
		initWidget();
		parserBundle();
		initVal();
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
	    switch(requestCode){ 
	        // 1316 matches the request code passed by launchContact.
	        case 1316: 
	        	if(android.app.Activity.RESULT_OK == resultCode){
	        		if(null == data){Log.i(TAG, "(null == data)");return;}
		            ContentResolver reContentResolverol = getContentResolver(); 
		            String number="";
		            Uri contactData = data.getData(); 
		            Cursor cursor = managedQuery(contactData, null, null, null, null); 
		            if(null!=cursor&&cursor.moveToFirst()){ 
		                // The _ID of the picked contact row is used to query every phone row whose
		                // CONTACT_ID equals it.
		                String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)); 
		                Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ContactId}, null);
		                if(null==phone){
		                	Log.i(TAG, "(null == phone)");
		                	return;
		                }
		                // Numbers are joined with a trailing comma, the last comma is cut off and
		                // the string is split: phones 123 and 456 give "123,456," then "123,456"
		                // then {"123","456"}.
		                while (phone .moveToNext()) { 
		                	String Number = phone .getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		                	number+=Number + ",";
		                } 
		                phone.close();
		                // A contact with no phone rows leaves the string empty, so no dialog is
		                // shown.
		                if(number.length()==0){
		                	Log.i(TAG, "(string.length() == 0)");
		                	return;
		                }
		                number=number.substring(0, number.length()-1);
		                final String[] Number = number.split(",");
		                Log.i(TAG, "(string == " + number + ")");
		                index = 0;
		                new AlertDialog.Builder(this).setTitle(R.string.str_global_select_number)
		                .setIcon(android.R.drawable.ic_dialog_info)
		                .setSingleChoiceItems(Number, 0, new DialogInterface.OnClickListener() {
		                
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	Log.i(AppMoreInfoTabOptListen.this.TAG, "(ChoiceItems - number == " + Number[which] + ")");
		                    	index=which;
		                    }
		                }).setPositiveButton(R.string.str_msg_dlg_btn_ok, new DialogInterface.OnClickListener() {
		                    
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// OK copies the chosen number into the field and m_szOptNum;
		                    	// Cancel clears both.
		                    	m_szOptNum=Number[index];
		                    	m_edNum.setText(m_szOptNum);
		                    	dialog.dismiss();
		                    	Log.i(AppMoreInfoTabOptListen.this.TAG, "(PositiveButton - which == "+ which +")");
		                    }
		                }).setNegativeButton(R.string.str_msg_dlg_btn_cancel, new DialogInterface.OnClickListener() {
		                    
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	m_szOptNum="";
		                    	m_edNum.setText(m_szOptNum);
		                    	dialog.dismiss();
		                    	Log.i(AppMoreInfoTabOptListen.this.TAG, "(NegativeButton - which == "+ which +")");
		                    }
		                }).show();
		            }else{
		            	Log.i(TAG, "(null == cursor)");
		            }
	        	}else{
	        		Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
	        	}
	            break;
	        default: 
	            break; 
	    } 
	}
	/**********************************************
	 *				init							
	 ***********************************************/
	private void parserBundle() {
		//取出bundle
		Bundle bundle = getIntent().getExtras();
		
		// Without extras, the fields keep their empty-string defaults and the input field is left
		// unchanged.
		if(null != bundle){
			m_szDevDid = bundle.getString("devDid");
			m_szDevProtocol = bundle.getString("devProtocol");
			m_cmdVersion = bundle.getBoolean("cmdVersion");
			m_szDevName = bundle.getString("devName");		
			m_szOptNum = bundle.getString("devListenNum");
			
			m_edNum.setText(m_szOptNum);
		}
	}

	private void initVal() {
		m_httpReq = new SvrRequestParams(this);
	}

	private void initWidget() {
		((TextView)findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_fragment_info_tab_opt_listen);
		
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_onClick);

		m_btnCommit = (Button) findViewById(R.id.app_more_info_tab_opt_sub_listen_button_commit);
		m_btnAdd = (Button) findViewById(R.id.app_more_info_tab_opt_sub_listen_add_contact);
		m_edNum = (ClearEditText)findViewById(R.id.app_more_info_tab_opt_sub_listen_sv_ll_rl_et);
		
		m_btnCommit.setOnClickListener(m_onClick);
		m_btnAdd.setOnClickListener(m_onClick);
	}

	/**********************************************
	 *				logic							
	 ***********************************************/
	private void launchContact(){
		Intent intent = new Intent(); 
        intent.setAction("android.intent.action.PICK");
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1316);
	}
	/**
	 * Accepts only input longer than six characters, so "1234567" passes and "123456" does not; no
	 * other format check is made.
	 */
	private boolean isNumberVaild(){	
		if(m_edNum.getText().toString().length()>6)
			return true;
		else
			return false;
	}
	/**
	 * Step 0 of protocol "1": cancels any pending request, sets a timeout of 45 on the request
	 * object and sends the MYSELF query with id "5". The reply is parsed in onHttpFinish.
	 */
	private void doHyMySelf(){
		m_ihttpStatus = 0;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(
				m_app.m_cfg.login_szUsr,
				m_szDevDid,
				m_szDevProtocol,
				"MYSELF",
				"5",
				m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}
	
	/**
	 * The LISTEN format depends on protocol. Protocol "1" sends LISTEN,password,number as id "5"
	 * and sets status 1. Others send LISTEN,number# as id "9", with the command version, device
	 * name and "10", and set status 515.
	 */
	private void doSend(){
		m_httpReq.cancelRequests();
		String szCmdId;
		String szCmd;
		
		if(m_szDevProtocol.equals("1")){
			m_ihttpStatus = 1;
			szCmdId = "5";
			szCmd = "LISTEN," + m_DplHyMySelf.val4key("PASSWORD") + "," + m_edNum.getText().toString();
			m_httpReq.ahcToSendCmd(
					m_app.m_cfg.login_szUsr,
					m_szDevDid,
					m_szDevProtocol,
					szCmd,
					szCmdId,
					m_responseHandler);
		}else{
			m_ihttpStatus = 515;
			szCmdId = "9";
			szCmd = "LISTEN," + m_edNum.getText().toString() + "#";
			m_httpReq.ahcToSendCmd(
					m_app.m_cfg.login_szUsr,
					m_szDevDid,
					m_szDevProtocol,
					szCmd,
					szCmdId,
					m_cmdVersion,
					m_szDevName
					,"10",
					m_responseHandler);
		}
		loadingDialogShow(getString(R.string.str_app_main_in_sending), false); 
	}

	private void procOnClick(View v) {
		switch (v.getId()) {
		case R.id.app_items_imageButton_left:
			toExit(RESULT_CANCELED, true);
			break;
		case R.id.app_more_info_tab_opt_sub_listen_add_contact:
			launchContact();
			break;
		case R.id.app_more_info_tab_opt_sub_listen_button_commit:			
			// An invalid number is ignored without a message, and no request is sent.
			if(!isNumberVaild())
				break;
			
			if(m_szDevProtocol.equals("1")){
				m_ihttpStatus = 0;
				doHyMySelf();
			}else{
				doSend();
			}
			break;
		}
	}
	
	private void onHttpFinish(){
		Log.i(TAG, "m_szResponse = " + m_szResponse);
		
		loadingDialogDismiss();
		// The failure marker is checked first, so a failed request at any step shows the error
		// dialog and ends the flow.
		if(m_szResponse.equals("OPT_HTTP_ON_FAILURE")){
			showErrDlg(getString(R.string.str_msgdlg_set_fail));
		}else if(0 == m_ihttpStatus){
			// A parsable MYSELF reply continues into doSend, which moves the status to 1; an
			// unparsable reply stops the flow with an error.
			m_DplHyMySelf = new DevPairListHongyuan(m_szResponse);
			if(!m_DplHyMySelf.isValidParser()){
				showErrDlg(getString(R.string.str_msgdlg_set_fail));
			}else{
				doSend();
			}
		}else if(1 == m_ihttpStatus){
			// Success is judged only by the reply containing "OK"; only then is the number in the
			// field stored in m_szOptNum.
			if(m_szResponse.contains("OK")){
				m_szOptNum = m_edNum.getText().toString();
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
			}else{
				showErrDlg(getString(R.string.str_msgdlg_set_fail));
			}
		}else if(515 == m_ihttpStatus){
			if(m_szResponse.contains("OK")){
				m_szOptNum = m_edNum.getText().toString();
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
			}else{
				showErrDlg(getString(R.string.str_msgdlg_set_fail));
			}
		}
	}
	
}

/*
 * Shows the phone number stored for one tracked device, lets the user edit it, fill it from a
 * contact, or call it, and sends the new number to the server. onCreate builds the widgets, reads
 * the device id from the intent extras and creates the request helper; the first window focus then
 * sends the query request. Every click goes through procOnClick, which starts a refresh (546), a
 * commit (545), the contact picker or a confirmed call. Both requests share one response handler,
 * and m_ihttpStatus records which request is in flight so onHttpFinish reads the JSON reply the
 * right way.
 */
package com.lorvetix.tracker_old;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.widget.ClearEditText;
import com.widget.DialogListView;
import com.widget.IconTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMoreInfoTabOptTerminalNumber extends AppBaseActivity
{

	//VFItem-----------------------------------------------------------------------------------
	

	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler() 
	{
		@Override
		public void onStart() 
		{
			// The marker is not a JSON object, so if no success reply overwrites it, onHttpFinish
			// hits a JSONException and shows the failure dialog.
			m_szResponse = "OPT_HTTP_ON_FAILURE"; 
		}
		
		@Override
		public void onSuccess(String content) 
        { 
            m_szResponse = content;
        }
		
		// The failure body is ignored because loopj calls onFinish after a failure as well, and
		// onHttpFinish then reports the failure from the marker left by onStart.
		@Override
		public void onFailure(Throwable error, String content) 
		{
			
		}
		
		@Override
		public void onFinish()
		{
			onHttpFinish();
		}
	};
	private View.OnClickListener m_onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) 
		{
			procOnClick(v);
		}
	};

	//valDefine-----------------------------------------------------------------------------------
	private SvrRequestParams m_httpReq = null;
	/**
	 * Raw reply body of the latest request, read only by onHttpFinish.
	 */
	private String m_szResponse = null;
	/**
	 * 546 for the query, 545 for the set request; it selects how the reply is read and which
	 * failure message appears.
	 */
	private int m_ihttpStatus = 0;
	/**
	 * Limits the automatic query to the first time the window gains focus.
	 */
	private boolean m_bFirst = true;
	private IconTextView m_btRight = null;
	private ImageButton m_btnCall = null;
	private Button m_btnAdd = null;
	private Button m_btnCommit = null;
	private ClearEditText m_edNum = null;
	/**
	 * Device id sent with both requests; it stays empty when the intent carries no extras.
	 */
	private String m_szDevDid = "";
	private String m_szOptNum = "";
	private final String TAG = AppMoreInfoTabOptTerminalNumber.class.getSimpleName();

	//implement-----------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_terminal_number);
		// setContentView must run first so that initWidget and parserBundle can find their views.
		initWidget();
		parserBundle();
		// The request helper is created here, before any focus change can call doSend.
		initVal();
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Later focus changes, such as returning from a dialog or the contact picker, do not
		// re-query because m_bFirst is cleared.
		if(hasFocus && m_bFirst)
		{
			// send http: query terminal number
			doSend(546);
			m_bFirst = false;
		}
        super.onWindowFocusChanged(hasFocus); 
	}

	/**
	 * Request code passed to startActivityForResult by launchContact and matched in
	 * onActivityResult.
	 */
	final private int CONTACT_PICKER_RESULT = 1316;
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			case CONTACT_PICKER_RESULT:
				if(RESULT_OK != resultCode)
				{
					Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
					break;
				}
				if(null == data)
				{
					Log.i(TAG, "(null == data)");
					break;
				}
	    		
	    		String phoneNumber = "";
	    		ContentResolver contentResolver = getContentResolver();  	    		
				Uri result = data.getData();
				// Reads the picked contact's row; its _ID column then selects that contact's phone
				// rows.
				Cursor cursor = managedQuery(result, null, null, null, null);
				
				if(null == cursor)
				{
					Log.i(TAG, "(null == cursor)");
					break;
				}
				if(!cursor.moveToFirst())
				{
					Log.i(TAG, "(null == cursor)");
					break;
				}


				String phoneContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
				// Fetches every phone row whose CONTACT_ID equals the picked contact's id.
				Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="+phoneContactId, null, null);  
                if (null == phone)
                {
    				Log.i(TAG, "(null == phone)");
                	break;
                }

                while(phone.moveToNext())
                {
					String phoneItem = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// remove whitespace
					phoneItem = phoneItem.replaceAll("\\s*", "");
					// Numbers are joined with a trailing comma, e.g. "123" and "456" give
					// "123,456,".
					phoneNumber += phoneItem + ",";
                }
                phone.close();
                // A contact with no phone rows leaves the string empty, and nothing is filled in.
                if(0 == phoneNumber.length())
                {
    				Log.i(TAG, "(string.length() == 0)");
                	break;
                }
                // divide
                phoneNumber = phoneNumber.substring(0,phoneNumber.length()-1);
                // With the example above, the trailing comma is cut to give "123,456", which
                // splits into two entries and opens the selection dialog.
                final String[] number = phoneNumber.split(",");
                Log.i(TAG, "(string == " + phoneNumber + ")");
                // A single number fills the field directly after hyphens are stripped; it is not
                // sent until the user commits.
                if(1 == number.length)
                {
                	// single number do not need select
                	m_szOptNum = number[0].replace(" ", "");
                	m_szOptNum = m_szOptNum.replace("-", "");
    				m_edNum.setText(m_szOptNum);
                }
                else // number.length > 1
                {
                	// need select number                	
                	DialogListView.Builder builder = new DialogListView.Builder(this);
                	// The click handler reads the final array, so the chosen position maps
                	// straight to its cleaned number.
                	DialogListView dialog = builder.setTitle(getString(R.string.str_global_select_number)).setContent(number).setListener(
                			new DialogListView.Builder.OnItemClick(){
                        		@Override
                        		public void click(int position)
                        		{
                        			m_szOptNum = number[position].replace(" ", "");
                        			m_szOptNum = m_szOptNum.replace("-", "");
                        			m_edNum.setText(m_szOptNum);
                        			Log.i(TAG, "(position = " + position + ")");
                        		}
                		}).create();
                	dialog.show();
                	
                }
				break;
				
			default:
				break;
		}
	 
	}
	
	//private
	private void parserBundle()
	{		
		Bundle bundle = getIntent().getExtras();
		if(null != bundle)
		{
			m_szDevDid = bundle.getString("devDid");
			String modelId = bundle.getString("modelId");
			// For model "16" the note view is hidden; other models, or no model, keep it.
			if ("16".equals(modelId)) {
				View gpt26 = findViewById(R.id.un_gpt26_note);
				gpt26.setVisibility(View.GONE);
			}
		}
	}
	
	
	private void initVal()
	{
		m_httpReq = new SvrRequestParams(this);
	}
	private void initWidget()
	{
		m_btRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		// The right action bar button works as the refresh button and sends the query again.
		m_btRight.setText(R.string.actionbar_refresh);
		TextView tage = (TextView)findViewById(R.id.app_items_textView_title);
		tage.setText(R.string.str_app_fragment_info_tab_opt_terminal_number);
		m_btnCall = (ImageButton)findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_call);
		m_btnCommit = (Button)findViewById(R.id.button_commit);
		m_btnAdd = (Button)findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_add_contact);
		m_edNum = (ClearEditText)findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_sv_ll_rl_et);
		
		// All five buttons share m_onClick, which forwards to procOnClick by view id.
		m_btRight.setOnClickListener(m_onClick);
		m_btnCommit.setOnClickListener(m_onClick);
		m_btnAdd.setOnClickListener(m_onClick);
		m_btnCall.setOnClickListener(m_onClick);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_onClick);
	}

	private void callTerminal() {
		if(isNumberVaild()) {
			String num = m_edNum.getText().toString();
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:"+num));
			// On API 23 and higher, CALL_PHONE must be granted at run time; without it, a request
			// with code 1 is made and onRequestPermissionsResult retries the call after a grant.
			if (Build.VERSION.SDK_INT >= 23/*Build.VERSION_CODES.M*/) {
				if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					startActivity(intent);
				}else {
					requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 1);
				}
			} else {
				startActivity(intent);
			}
		} else {
			showTipDlg(getString(R.string.input_error_tips));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked; code 1 retries the call, code 2 retries the
		// contact picker, and a denial does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 1) {
				callTerminal();
			} else if (requestCode == 2) {
				launchContact();
			}
        }
	}

	/**
	 * Uses the same run-time permission pattern as callTerminal, with READ_CONTACTS and request
	 * code 2.
	 */
	private void launchContact() {
		if (Build.VERSION.SDK_INT >= 23/*Build.VERSION_CODES.M*/) {
			if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				Intent contactPickerIntent = new Intent();
				contactPickerIntent.setAction(Intent.ACTION_PICK);
				contactPickerIntent.setData(ContactsContract.Contacts.CONTENT_URI);			
				startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
			} else {
				requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 2);
			}
		} else {
			Intent contactPickerIntent = new Intent();
			contactPickerIntent.setAction(Intent.ACTION_PICK);
			contactPickerIntent.setData(ContactsContract.Contacts.CONTENT_URI);			
			startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
		}
	}
	
	private boolean isNumberVaild()
	{
		// Checks length only, not digits: "123456" fails and "1234567" passes.
		return m_edNum.getText().toString().length() > 6 ? true : false;
	}
	private void doSend(int iHttpStatus)
	{
		// Cancelling first keeps one request in flight, since the shared handler and m_ihttpStatus
		// serve only one at a time.
		m_httpReq.cancelRequests();
		m_ihttpStatus = iHttpStatus;
		int str_param = R.string.str_app_main_in_sending;
		// The loading text defaults to "sending" and is changed to "querying" only for 546.
		if(546 == iHttpStatus)
		{
			// query
			str_param = R.string.str_app_main_in_qureying;
			m_httpReq.ahcToGetDevNum(m_szDevDid, m_responseHandler);
		}
		else if(545 == iHttpStatus)
		{
			// An invalid number returns before any request or loading dialog, though any earlier
			// request has already been cancelled and m_ihttpStatus has changed.
			if(!isNumberVaild())
			{
				showTipDlg(getString(R.string.input_device_phone_hint));
				return;
			}
			// set
			String szCmd = m_edNum.getText().toString();
			// The set request carries the logged-in user, the device id and the typed number.
			m_httpReq.ahcToSetDevNum(m_app.m_cfg.login_szUsr, m_szDevDid, szCmd, m_responseHandler);
		}
		// This dialog is dismissed in onHttpFinish when the handler finishes.
		loadingDialogShow(getString(str_param), false);
	}
	
	private void procOnClick(View v)
	{
		switch (v.getId()){
			case R.id.app_items_imageButton_left:
			{
				toExit(0, true);
				break;
			}
			case R.id.app_items_imageButton_right:
			{
				doSend(546);
				break;
			}
			case R.id.button_commit:
			{
				doSend(545);
				break;
			}
			case R.id.app_more_info_tab_opt_sub_terminal_number_add_contact:
			{
				launchContact();
				break;
			}
			case R.id.app_more_info_tab_opt_sub_terminal_number_call:
			{
				// A short number is ignored here with no tip; a valid one needs confirmation, and
				// callTerminal checks it again.
				if (!isNumberVaild()) break;
				String mess = getResources().getString(R.string.str_terminal_number_note);
				mess += m_edNum.getText().toString() + " ?";
				showConfirmDlg(0, mess, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button places the call.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							callTerminal();
						}
					}
				});
				
				break;
			}
			default:
                break;
		}
		Log.i(TAG, "procOnClick" + "(" + v.getId() + ")");
	}

	private void onHttpFinish() 
	{	
		Log.i(TAG, "m_szResponse = " + m_szResponse);
		loadingDialogDismiss();
		JSONObject jsObject;
		try {

			jsObject = new JSONObject(m_szResponse);
			// When err_code is missing it stays empty, matches neither success code, and the reply
			// counts as a failure.
			String err_code = "";
			// response should check err code
			if(jsObject.has("err_code"))
			{
				err_code = jsObject.getString("err_code");
			}

			if(546 == m_ihttpStatus)
			{
				
				if(err_code.equals("0"))
				{
					// A missing "tel" key throws JSONException, which the catch block turns into a
					// query failure message.
					m_szOptNum = jsObject.getString("tel");
					m_edNum.setText(m_szOptNum);
					m_edNum.setSelection(m_szOptNum.length());
					Log.i(TAG, "m_szOptNum = " + m_szOptNum);
					// A returned number shorter than 6 characters is treated as no number set, and
					// a tip is shown after the field is filled.
					if(m_szOptNum.length() < 6)
					{
						showTipDlg(getString(R.string.str_msgdlg_none_set));
					}
				}
				else
				{
					showErrDlg(getString(R.string.str_msgdlg_query_fail));
				}
				
			}
			else if(545 == m_ihttpStatus)
			{
				// Both "0" and "10234" count as a successful set.
				if(err_code.equals("0") || err_code.equals("10234"))
				{
					showTipDlg(getString(R.string.str_msgdlg_set_ok));
				}
				else
				{
					showErrDlg(getString(R.string.str_msgdlg_set_fail));
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			// Any non-JSON reply, including the onStart marker, lands here; every status other
			// than 546 shows the set failure message.
			showErrDlg(getString(546 == m_ihttpStatus ? R.string.str_msgdlg_query_fail : R.string.str_msgdlg_set_fail));
		}
	}

	
	

}

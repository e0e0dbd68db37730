/*
 * Screen for viewing and editing up to three SOS or manager phone numbers of a device. It loads
 * them by sending "SOS?" or "MANAGER?" (chosen by m_isNewCmd), or from the cache, and parses the
 * reply with DevParam into three edit fields. A contact-picker dialog can fill any of the fields.
 * Committing in the older form deletes all SOS numbers and then adds all three at once. In the
 * newer form it sets each manager slot with its own request. m_ihttpStatus records which step is
 * in flight, so onHttpSuccess, onHttpFinish and netRetry know what to check or resend next.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevParam;
import com.widget.ClearEditText;
import com.widget.IconTextView;

import java.util.List;

public class AppMoreInfoTabOptSosNum extends BaseCmdCacheActivity_old {

	private SvrRequestParams m_httpReq		= null;
	
	
	/**
	 * Set true on each response in onHttpSuccess and cleared when a delete or add reply lacks its
	 * confirmation text; only the SOS (non-new) path in onHttpFinish reads it.
	 */
	private boolean		m_bHttpSuccess			= false;
	/**
	 * Which edit field (1 to 3) the picked contact number goes into; 0 means none, so
	 * displayPhoneNumber changes nothing.
	 */
	private int			m_indexContact			= 0;
	/**
	 * Item checked in the number-choice dialog, read when its OK button is pressed.
	 */
	private int			index					= 0;
	
	private String 		m_szModelId 			= null;
	private String      m_szFrom                = null;
	public String		m_szNum01				= "";
	public String		m_szNum02				= "";
	public String		m_szNum03				= "";	
	private String		m_szOptNum				= "";
	
	private IconTextView m_btn_right = null;
	private Button 		m_btn_commit 			= null;
	private ClearEditText m_et_num01 			= null;
	private ClearEditText m_et_num02 			= null;
	private ClearEditText m_et_num03 			= null;
	private Button 		m_btn_num01 			= null;
	private Button 		m_btn_num02 			= null;
	private Button 		m_btn_num03 			= null;
	
	// commit steps for the MANAGER command, one number per request
	private final int COMMIT_WATCH_NUM_1		= 4;
	private final int COMMIT_WATCH_NUM_2		= 5;
	private final int COMMIT_WATCH_NUM_3		= 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_more_info_tab_opt_sub_sos_num);

		parserBundle();
		initWidget();
		initVal();
	}

	/**
	 * Status 0 marks the cached data as a query result, so querySuccess(false) fills the fields
	 * from it without saving again.
	 */
	@Override
	protected void hadCache() {
		m_ihttpStatus = 0;
		querySuccess(false);
	}

	/**
	 * Resends the step matching m_ihttpStatus: -1 repeats the delete, 0 the query, 1 the add.
	 */
	@Override
	protected void netRetry() {
		switch(m_ihttpStatus) 
		{
			case -1:
				doCommit(false);
				break;
			case 0:
				doQuery();
				break;
			case 1:
				doCommit(true);
				break;
			default:
				break;
		}
	}

	@Override
	protected void netStart() {
		Log.i(TAG, "netStart...");			
	}

	/**
	 * The parent runs first, then the reply is checked against the current step; netFinish later
	 * decides whether to chain the next request.
	 */
	@Override
	protected void netSuccess(String szContxt) {
		Log.i(TAG, "netSuccess...");
		super.netSuccess(szContxt);
		onHttpSuccess(szContxt);
	}

	@Override
	protected void netFinish() {
		Log.i(TAG, "netFinish...");
		onHttpFinish();
	}

	@Override
	protected void sure2Exit() {
		toExit(0, true);
	}

	@Override
	protected void noCache() {
		Log.i(TAG, "noCache...doQuery");	
		doQuery();
	}

	@Override 
	public void onStart() {
		super.onStart();		
		Log.i(TAG,"onStart");
	}

	@Override 
	public void onStop() {
		super.onStop();
		Log.i(TAG,"onStop");
	}

	@Override
	public void onResume() {  
		super.onResume();  
		Log.i(TAG,"onResume"); 
	}

	@Override
	public void onRestart() {  
		super.onRestart();
		Log.i(TAG,"onReStart"); 
	}  

	@Override
	public void onPause() {  
		super.onPause();
		Log.i(TAG,"onPause"); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		Log.i(TAG,"onDestroy");
	}
	
	/**
	 * A back key release that was not cancelled leaves the screen through sure2Exit and is
	 * consumed; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		if(android.view.KeyEvent.KEYCODE_BACK == keyCode)
		{
			if(!event.isCanceled())
			{
				sure2Exit();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Handles the result of launchContact (request code 1316): looks up every phone number of the
	 * picked contact and lets the user pick one for field m_indexContact.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) 
	{
		  switch (reqCode) 
		  {
			case 1316:
			{ 
				if(android.app.Activity.RESULT_OK != resCode)
				{
					// contact picking was cancelled
					Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
					break;
				}
				if(null == data)
				{
					Log.i(TAG, "(null == data)");
					break;
				}
				ContentResolver reContentResolverol = getContentResolver();
				String string ="";
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				String contactId = "";
				// The picked contact's _ID selects its rows in the phone data table.
				if(null != cursor && cursor.moveToFirst())
				{
					contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
										null,
										null);
					if(null == phone)
					{
						Log.i(TAG, "(null == phone)");
						break;
					}                    
                   // Joins every number with a trailing comma, e.g. "123" and "456" give
                   // "123,456,".
                   while (phone.moveToNext())
                    { 
                           String phoneNumber = phone.getString(phone.getColumnIndex("data1")); 
                           string += phoneNumber + ",";
                    } 
                    phone.close();
                    if(0 == string.length())
                    {
                    	Log.i(TAG, "(string.length() == 0)");
                    	break;
                    }
                    // Drops the trailing comma before splitting, so "123,456," becomes ["123",
                    // "456"] with no empty last item.
                    string = string.substring(0, string.length()-1);
                    final String[] numbers = string.split(",");
                    // Reset to 0 to match the item checked when the dialog opens, so pressing OK
                    // without tapping picks the first number.
                    index = 0;
                	Log.i(TAG, "(string == " + string + ")");

                	AlertDialog.Builder alert = new AlertDialog.Builder(this);
                  alert.setTitle(R.string.str_global_select_number);                        
                  alert.setIcon(android.R.drawable.ic_dialog_info);
                  alert.setSingleChoiceItems(numbers,0,new DialogInterface.OnClickListener() 
                  {
                  	public void onClick(DialogInterface dialog, int which) 
                  	{    
                        Log.i(TAG, "(ChoiceItems - number == " + numbers[which] + ")");
                      index = which;
                  	}
                  }).setPositiveButton(R.string.str_msg_dlg_btn_ok, new DialogInterface.OnClickListener() 
                  {
                      @Override
                      public void onClick(DialogInterface dialog, int which)
                      {
            	    	    // The number is written into the field chosen when the picker was
            	    	    // opened, and the cursor is moved to its end.
            	    	    m_szOptNum = numbers[index];
            	    	    displayPhoneNumber();
	                        	
                          dialog.dismiss();
                          Log.i(TAG, "(PositiveButton - which == " + which + ")");
                      }
                  }).setNegativeButton(R.string.str_msg_dlg_btn_cancel, new DialogInterface.OnClickListener() 
                  {
                      @Override
                      public void onClick(DialogInterface dialog, int which)
                      {
            	    	    // Cancel clears the target field instead of keeping its old text.
            	    	    m_szOptNum = "";
            	    	    displayPhoneNumber();
            	    	    	
                          dialog.dismiss();
                          Log.i(TAG, "(NegativeButton - which == " + which + ")");
                      }
                  }).show();
	                    
				}
				else
				{
					Log.i(TAG, "(null == cursor)");
				}
				break; 
			} 
		}
	}
		
	/**
	 * Reads the model id, the three current numbers and the entry source; Bundle.getString gives
	 * null for any key that is missing.
	 */
	@Override
	protected void parserBundle() 
	{	
		super.parserBundle();
		
		if(null != m_bundle)
		{
			m_szModelId = m_bundle.getString("modelId");
			m_szNum01 = m_bundle.getString("devSosNum01");
			m_szNum02 = m_bundle.getString("devSosNum02");
			m_szNum03 = m_bundle.getString("devSosNum03");
			m_szFrom = m_bundle.getString("fromAlarm");
		}
	}

	/**
	 * Writes m_szOptNum into field 1, 2 or 3 by m_indexContact, focuses it and puts the cursor
	 * after the last character.
	 */
	private void displayPhoneNumber()
	{
		switch(m_indexContact)
		{
			case 1:
				m_et_num01.setText(m_szOptNum);
				m_et_num01.requestFocus();
				m_et_num01.setSelection(m_szOptNum.length());
			break;
			case 2:
				m_et_num02.setText(m_szOptNum);
				m_et_num02.requestFocus();
				m_et_num02.setSelection(m_szOptNum.length());
			break;
			case 3:
				m_et_num03.setText(m_szOptNum);
				m_et_num03.requestFocus();
				m_et_num03.setSelection(m_szOptNum.length());
				break;
			default:
			break;
		}
	}
	
	/**
	 * Sets up the request helper and response handler that doQuery and doCommit use, then sets the
	 * title and notes by model.
	 */
	private void initVal()
	{		
		m_app = (AppContext) this.getApplicationContext();
		m_httpReq = new SvrRequestParams(this);
		m_httpRspHdlr = new ResponseHandler();

		TextView ts = (TextView) findViewById(R.id.app_items_textView_title);
		// note text views
		int[] array = new int[3];
		array[0] = R.id.app_more_info_tab_opt_sub_sos_num_notes_details1;
		array[1] = R.id.app_more_info_tab_opt_sub_sos_num_notes_details2;
		array[2] = R.id.app_more_info_tab_opt_sub_sos_num_notes_details3;
		// Models "14", "7" and "21" keep the SOS title; every other model gets the manager layout
		// from initUnK30.
		if("14".equals(m_szModelId) || "7".equals(m_szModelId) || "21".equals(m_szModelId))
		{
			ts.setText( getString(R.string.str_app_fragment_info_tab_opt_sos_num));
			// Model "7" hides the third point and uses other note texts for the first two.
			if("7".equals(m_szModelId))
			{
				findViewById(R.id.point_three).setVisibility(View.GONE);
				TextView tx3 = (TextView) findViewById(array[0]);
				tx3.setText(R.string.str_app_fragment_opt_note_sos_num_3);
				TextView tx1 = (TextView) findViewById(array[1]);
				tx1.setText(R.string.str_app_fragment_opt_note_sos_num_2);
			}
		}
		else
		{
			initUnK30(ts, array);
		}

		// Opening from alarms overrides whichever title was set above.
		if (m_szFrom != null && m_szFrom.equals("alarms")){
			ts.setText(R.string.opt_alarm_all_type_sos);
		}
	}

	/**
	 * Shows the manager-number title and a single note by hiding the second and third points.
	 */
	private void initUnK30(TextView ts, int[] array){
		ts.setText( R.string.str_app_fragment_info_tab_opt_sos_manage_num);
		TextView tx = (TextView) findViewById(array[0]);
		tx.setText(R.string.str_app_fragment_opt_note_manager_num);
		findViewById(R.id.point_two).setVisibility(View.GONE);
		findViewById(R.id.point_three).setVisibility(View.GONE);
	}
	
	private void initWidget()
	{
		m_btn_right = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		m_btn_right.setText(R.string.actionbar_refresh);
		m_btn_commit = (Button) findViewById(R.id.button_commit);
		m_et_num01 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01);
		m_et_num02 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02);
		m_et_num03 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_03);
		m_btn_num01 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_sos_num_add_contact_01);
		m_btn_num02 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_sos_num_add_contact_02);
		m_btn_num03 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_sos_num_add_contact_03);
		
		// Every listed view's click is routed to procOnClick.
		setClick(m_btn_right, m_btn_commit, m_btn_num01, m_btn_num02, m_btn_num03);
	}
	
	/**
	 * Queries the SOS / manager numbers from the device.
	 */
	private void doQuery() 
	{
		m_ihttpStatus = 0;
		m_httpReq.setTimeOut(45);
		// Drops any request still pending so a late reply is not handled under the new status 0.
		m_httpReq.cancelRequests();
		
		String szCmd = "SOS?";
		String cmdNumber = "6";
		// The older device command is "SOS?" with number 6; the newer one is "MANAGER?" with
		// number 27.
		if (m_isNewCmd) {
			szCmd = "MANAGER?";
			cmdNumber = "27";
		}
		
		// send the command
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
				szCmd, "9", m_cmdVersion, m_szDevName, cmdNumber, m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
	}

	
	/**
	 * Sends the entered numbers to the device.
	 */
	private void doCommit(boolean bAdd)
	{
		// The fields are read again here, so typed or picked numbers are what gets sent, not the
		// values loaded earlier.
		m_szNum01 = m_et_num01.getText().toString();
		m_szNum02 = m_et_num02.getText().toString();
		m_szNum03 = m_et_num03.getText().toString();
		
		m_httpReq.cancelRequests();
		
		m_httpReq.setTimeOut(45);
		
		String szCmd 			= "";
		String cmdNumber		= "";
		if(m_isNewCmd) {
			szCmd = "MANAGER,";
			cmdNumber = "27";
			// Statuses 5 and 6 pick slots 2 and 3; any other status (the commit button or a retry)
			// restarts at slot 1 and sets status 4. E.g. fields "111", "222", "" send
			// "MANAGER,1,111#", then "MANAGER,2,222#", then "MANAGER,3,#".
			switch (m_ihttpStatus) {
				case COMMIT_WATCH_NUM_2:
					szCmd += "2," + m_szNum02;
					break;
				case COMMIT_WATCH_NUM_3:
					szCmd += "3," + m_szNum03;
					break;
				default:
					m_ihttpStatus = COMMIT_WATCH_NUM_1;
					szCmd += "1," + m_szNum01;
					break;
			}
		} else {
			szCmd = "SOS,";
			cmdNumber = "6";
			// Adding sends all three numbers at once, e.g. "SOS,A,111,222,#" when the last field
			// is empty, and sets status 1.
			if(bAdd)
			{
				szCmd = szCmd + "A,";
				szCmd = szCmd + m_szNum01 + ",";
				szCmd = szCmd + m_szNum02 + ",";
				szCmd = szCmd + m_szNum03;
				m_ihttpStatus = 1;
			}
			else
			{
				// Deleting always clears slots 1 to 3 and sets status -1; onHttpFinish then sends
				// the add.
				szCmd += "D,1,2,3";
				m_ihttpStatus = -1;
			}
		}
		// Every command ends with "#".
		szCmd = szCmd + "#";
		// send the command
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
				szCmd, "9", m_cmdVersion, m_szDevName, cmdNumber, m_httpRspHdlr);

		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
		
		Log.i(TAG, "doCommit(" + szCmd + ")");
	}

	/**
	 * Clears the fields and cached numbers first, so values from an earlier load never stay.
	 */
	private void displayDevParam(DevParam dp){

		m_et_num01.setText("");
		m_et_num02.setText("");
		m_et_num03.setText("");
		m_szNum01 = ""; m_szNum02 = ""; m_szNum03 = "";
		if(m_isNewCmd) {
			// The manager branch reads items 0 to 2 with no size check, so the parsed list must
			// hold at least three entries.
			List<String> mgrVal = dp.mgrVal();
			m_et_num01.setText(mgrVal.get(0));
			m_et_num02.setText(mgrVal.get(1));
			m_et_num03.setText(mgrVal.get(2));
		} else {
			List<String> lstSos = dp.sos();
			// The SOS list may be shorter than three; only the slots it has are filled, each with
			// the cursor at its end.
			if(null == lstSos || 0==lstSos.size())
				return;
			if (lstSos.size() > 0) {
				m_et_num01.setText(lstSos.get(0));
				m_szNum01 = lstSos.get(0);
				m_et_num01.setSelection(m_szNum01.length());
			}
			if (lstSos.size() > 1) {
				m_et_num02.setText(lstSos.get(1));
				m_szNum02 = lstSos.get(1);
				m_et_num02.setSelection(m_szNum02.length());
			}

			if (lstSos.size() > 2) {
				m_et_num03.setText(lstSos.get(2));
				m_szNum03 = lstSos.get(2);
				m_et_num03.setSelection(m_szNum03.length());
			}
		}
	}
	
	/**
	 * Opens the contact picker for the given number field.
	 *
	 * @param index number field (1 to 3)
	 */
	private void launchContact(int index)
	{
		m_indexContact = index;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI); 		
        // Request code 1316 is the case onActivityResult handles.
        startActivityForResult(intent, 1316);
	}
	
	/**
	 * The left button exits, the right button queries again, each add-contact button opens the
	 * picker for its field and commit starts doCommit.
	 */
	@Override
	protected void procOnClick(View v) {
		switch (v.getId()) {
		case R.id.app_items_imageButton_left:// return
			sure2Exit();
			break;
		case R.id.app_items_imageButton_right:// refresh
			doQuery();
			break;
		case R.id.app_more_info_tab_opt_sub_sos_num_add_contact_01:
			launchContact(1);
			break;
		case R.id.app_more_info_tab_opt_sub_sos_num_add_contact_02:
			launchContact(2);
			break;
		case R.id.app_more_info_tab_opt_sub_sos_num_add_contact_03:
			launchContact(3);
			break;
		// Passing false starts the SOS path with the delete step; the manager path ignores the
		// flag.
		case R.id.button_commit:// default button for commit
			doCommit(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * For a query, parses and shows the reply. For delete or add, the reply must contain "DEL SOS
	 * OK" or "SET SOS OK": replaceAll leaves the text unchanged only when that phrase is absent,
	 * which marks failure.
	 */
	private void onHttpSuccess(String response)
	{
		m_bHttpSuccess = true;
		if(m_ihttpStatus == 0)
		{
			querySuccess(true);
		}
		else if(-1 == m_ihttpStatus)
		{
			String szDelVal = response.replaceAll("DEL SOS OK", "");
			if(szDelVal.equals(response))
			{
				m_bHttpSuccess = false;
			}
		}
		else if(1 == m_ihttpStatus)
		{
			String szAddVal = response.replaceAll("SET SOS OK", "");
			if(szAddVal.equals(response))
			{
				m_bHttpSuccess = false;
			}
		}
	}
	
	/**
	 * Drives the next step once a request ends, reading the reply from m_szResponse.
	 */
	private void onHttpFinish() {
		if(m_isNewCmd) {
			// Manager chain: each reply containing "OK" moves 4 to 5 to 6, sending the next slot;
			// any other reply stops the chain.
			if(COMMIT_WATCH_NUM_1 == m_ihttpStatus)
			{
				if (m_szResponse.contains("OK")) {
					m_ihttpStatus = COMMIT_WATCH_NUM_2;
					doCommit(false);
				} else {
					m_bHttpSuccess = false;
				}
			}
			else if(COMMIT_WATCH_NUM_2 == m_ihttpStatus)
			{
				if (m_szResponse.contains("OK")) {
					m_ihttpStatus = COMMIT_WATCH_NUM_3;
					doCommit(false);
				} else {
					// After a failure at slot 2 or 3 the status goes back to 4, so the next commit
					// starts again at slot 1.
					m_ihttpStatus = COMMIT_WATCH_NUM_1;
					m_bHttpSuccess = false;
				}
			}
			else if(COMMIT_WATCH_NUM_3 == m_ihttpStatus)
			{
				if (m_szResponse.contains("OK")) {
					// All three slots are set, so the saved state is removed, isAltered is cleared
					// and the status is ready for a new round.
					deleteStutes();
					loadingDialogDismiss();
					showTipDlg(getString(R.string.str_msgdlg_set_ok));
					isAltered = false;
					m_ihttpStatus = COMMIT_WATCH_NUM_1;
				} else {
					m_ihttpStatus = COMMIT_WATCH_NUM_1;
					m_bHttpSuccess = false;
				}
			}
		} else {
			// SOS path: a confirmed delete (-1) goes on to the add, and a confirmed add (1) ends
			// with the success tip; a failure only closes the loading dialog.
			if(m_bHttpSuccess)
			{
				if(-1 == m_ihttpStatus)
				{
					doCommit(true);
				}
				else if(1 == m_ihttpStatus)
				{
					deleteStutes();
					loadingDialogDismiss();
					showTipDlg(getString(R.string.str_msgdlg_set_ok));
					isAltered = false;
				}
			}
			else
			{
				loadingDialogDismiss();
			}
		}
	}
	
	/**
	 * Parses whatever m_szResponse holds into a DevParam and shows it; isHttp separates a fresh
	 * reply from cached data.
	 */
	private void querySuccess(boolean isHttp)
	{
		if(isHttp)
		{
			// Only a fresh reply whose handler code is 1 is stored through saveStutes.
			if(m_httpRspHdlr.getHttpCode() == 1)
				saveStutes();
		}
		
		DevParam dp = new DevParam(m_szResponse);		
		displayDevParam(dp);
		Log.i(TAG, "DevParam = " + dp);
	}
}

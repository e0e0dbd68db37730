/*
 * Edits the three SOS numbers of a device. parserBundle reads the device config, the model id and
 * the current numbers from the bundle, and initVal picks the title and notes from the config and
 * the model. Data comes either from the cache (hadCache) or from a GET of command "6" (noCache and
 * the refresh button). analysisResponse fills the three fields from a JSON array and then arms a
 * TextWatcher that sets isAltered on edits. Each contact button opens the contacts picker with
 * request code 1316, and the chosen number lands in the field recorded in m_indexContact. The
 * commit button sends a DELETE, and a null result in supplySuccess then posts the three field
 * values.
 */
package com.lorvetix.tracker;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.util.DevCnf;
import com.widget.ClearEditText;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppMoreInfoTabOptSosNum extends BaseCmdCacheActivity{
	
	static final String TAG = "AppMoreInfoTabOptSosNum";
	/**
	 * One watcher is shared by all three fields, and any text change marks the page as altered. It
	 * is attached only in startListener, after the fields have been filled.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			isAltered = true;
		}
	};

	/**
	 * m_indexContact is the field (1 to 3) that a picked contact fills; index is the row last
	 * checked in the number chooser.
	 */
	private int m_indexContact = 0, index = 0;
	private String m_szModelId = null;
	private String m_szFrom =null;
	/**
	 * The numbers are first loaded from the bundle, then cleared and refilled by analysisResponse,
	 * and overwritten from the fields just before a POST.
	 */
	public String m_szNum01 = "", m_szNum02 = "", m_szNum03 = "";
	private String m_szOptNum = "";
	private IconTextView m_btn_right = null;
	private Button m_btn_commit = null;
	private ClearEditText m_et_num01 = null;
	private ClearEditText m_et_num02 = null;
	private ClearEditText m_et_num03 = null;
	private DevCnf devCnf = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_sos_num);
		
		parserBundle();
		initWidget();
		initVal();
	}
	
	@Override
	protected void netStart() {
		Log.i(TAG, "netStart...");
		
	}
	private Button m_btn_num01 = null;
	private Button m_btn_num02 = null;
	private Button m_btn_num03 = null;
	@Override
	protected void noCache() {
		Log.i(TAG, "noCache...doQuery");
		doQuery();
	}
	@Override
	protected void hadCache() {
		// Cached data is shown without a network query.
		super.hadCache();
		m_ihttpStatus = 0;
		analysisResponse();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		// A back key release goes through sure2Exit, the same exit used by the left title button.
		if ( KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled() )
		{
			sure2Exit();
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}	
	
	@Override
	protected void sure2Exit() {
		toExit(0, true);
	}

	@Override
	protected void netRetry() {
		
	}
	@Override
	protected void netFinish() {

	}

	@Override
	protected void supplySuccess(Object result) {
		// A null result starts the second step of a commit, in which the field values are posted;
		// a non-null result does nothing here.
		if (null == result) {
			doCommit(true);
		} 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// 1316 is the request code that launchContact uses for the contacts picker.
		case 1316:
			if (android.app.Activity.RESULT_OK != resultCode) {
				Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
				break;
			}

			if (null == data) {
				Log.i(TAG, "(null == data)");
				break;
			}

			ContentResolver cResolver = getContentResolver();

			// The picked contact's URI is queried for its _ID, which is then used to look up all
			// of that contact's phone numbers.
			Cursor mCursor = managedQuery(data.getData(), null, null, null,
					null);

			if (null != mCursor && mCursor.moveToFirst()) { // 是否已经选中指定项
				String recordId = mCursor.getString(mCursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phone = cResolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ "=" + recordId, null, null);

				if (null == phone) {
					Log.i(TAG, "(null == phone)");
					break;
				}

				final String[] Number;
				String string = "";
				// Numbers are joined with trailing commas, so "138 0000" and "010-1234" give "138
				// 0000,010-1234,". The last comma is then cut and the string is split back into
				// the list shown in the chooser.
				while (phone.moveToNext()) {
					String strPhoneNumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					string += (strPhoneNumber + ",");
				}
				phone.close();
				// A contact with no numbers ends here without a dialog.
				if (0 == string.length()) {
					Log.i(TAG, "(string.length() == 0)");
					break;
				}
				string = string.substring(0, string.length() - 1);
				Number = string.split(",");
				Log.i(TAG, "(string == " + string + ")");

				// the dialog starts with the first number checked
				index = 0;
				new AlertDialog.Builder(this)
						.setTitle(R.string.str_global_select_number)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(Number, 0,
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								Log.i(TAG, "(ChoiceItems - number == " + Number[which] + ")");
								index = which;
							}
						})
						.setPositiveButton(R.string.str_msg_dlg_btn_ok,
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The checked number is stripped of spaces and hyphens before it
								// is written to the target field, so "010-1234 5" becomes
								// "01012345".
								m_szOptNum = Number[index];
								m_szOptNum = m_szOptNum.replace(" ", "");
								m_szOptNum = m_szOptNum.replace("-", "");
								displayPhoneNumber();
								dialog.dismiss();
								Log.i(TAG, "(PositiveButton - which == " + which + ")");
							}
						})
						.setNegativeButton(R.string.str_msg_dlg_btn_cancel,
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Cancel empties the target field.
								m_szOptNum = "";
								displayPhoneNumber();
								dialog.dismiss();
								Log.i(TAG, "(NegativeButton - which == " + which + ")");
							}
						}).show();

			} else {
				Log.i(TAG, "(null == cursor)");
			}
			break;

		}
	}

	@Override
	protected void parserBundle()
	{
		super.parserBundle();
		// Without a bundle every field keeps its initial value.
		if (null == m_bundle)
		{
			return;
		}
		
		devCnf = m_bundle.getParcelable("devCnf");
		m_szModelId = m_bundle.getString("modelId");
		m_szNum01 = m_bundle.getString("devSosNum01");
		m_szNum02 = m_bundle.getString("devSosNum02");
		m_szNum03 = m_bundle.getString("devSosNum03");
		m_szFrom=m_bundle.getString("fromAlarm");
	}

	/**
	 * Shows m_szOptNum in the number field selected by m_indexContact.
	 */
	private void displayPhoneNumber() {
		// A value outside 1 to 3 leaves all three fields unchanged.
		switch (m_indexContact) {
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

	private void initVal()
	{
		// cmdCode is set to "6", the same command that doQuery and doCommit send.
		cmdCode = "6";
		m_app = (AppContext)getApplicationContext();
		TextView tvTiele=(TextView)findViewById(R.id.app_items_textView_title);
		int[] ids={R.id.app_more_info_tab_opt_sub_sos_num_notes_details1,R.id.app_more_info_tab_opt_sub_sos_num_notes_details2,R.id.app_more_info_tab_opt_sub_sos_num_notes_details3};
		// When the config has getSos1() other than 1 and getSos() equal to 1, the manage-number
		// title and note are used. Otherwise the SOS title and notes are used, and model "7" hides
		// point_three and swaps in the alternate notes.
		if(devCnf.getCmd().getSos1()!=1&&devCnf.getCmd().getSos()==1){
			initUnK30(tvTiele,ids);
		}else{
			tvTiele.setText(getString(R.string.str_app_fragment_info_tab_opt_sos_num));
			TextView tvTemp3=(TextView)findViewById(ids[1]);
			tvTemp3.setText(R.string.str_app_fragment_opt_note_sos_num_3);
			TextView tvTemp2=(TextView)findViewById(ids[0]);
			tvTemp2.setText(R.string.str_app_fragment_opt_note_sos_num_2);
			if("7".equals(m_szModelId)){
				findViewById(R.id.point_three).setVisibility(View.GONE);
				tvTemp3.setText(R.string.str_app_fragment_opt_note_sos_num_1);
				tvTemp2.setText(R.string.str_app_fragment_opt_note_sos_num_0);
			}
		}
	}

	/**
	 * set title and notes
	 * @param tvTiele
	 * @param ids
	 */
	private void initUnK30(TextView tvTiele,int[] ids) {
		tvTiele.setText(R.string.str_app_fragment_info_tab_opt_sos_manage_num);
		
		// Only the first note is replaced on this path; the other note views keep their layout
		// text.
		TextView tv=(TextView)findViewById(ids[0]);
		tv.setText(R.string.str_app_fragment_opt_note_num_3);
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
		
		setClick(m_btn_right, m_btn_commit, m_btn_num01, m_btn_num02, m_btn_num03);
		
	}

	private void startListener() {
		// isAltered is reset after the fields have been filled, so values loaded from a reply
		// don't count as user edits.
		isAltered = false;
		m_et_num01.addTextChangedListener(watcher);
		m_et_num02.addTextChangedListener(watcher);
		m_et_num03.addTextChangedListener(watcher);
	}

	private void doQuery() {
		cmdSend("6", null, "GET", 0);
		loadingDialogShow(this.getString(R.string.str_app_main_in_qureying), false);
	}
	
	/**
	 * With isAdd true, the three fields are copied into m_szNum01 to m_szNum03 and sent by POST.
	 * With false, a DELETE is sent with the values "1", "2" and "3". Both paths show the setting
	 * dialog.
	 */
	private void doCommit(boolean isAdd) {
		if(isAdd){
			m_szNum01 = m_et_num01.getText().toString();
			m_szNum02 = m_et_num02.getText().toString();
			m_szNum03 = m_et_num03.getText().toString();
			cmdSend("6", new String[]{m_szNum01,m_szNum02,m_szNum03}, "POST", 1);
		} else {
			cmdSend("6", new String[]{"1","2","3"}, "DELETE", -1);
		}
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}

	@Override
	protected void analysisResponse() {
		loadingDialogDismiss();
		// Fields and stored numbers are cleared first, so any entry missing from the reply ends up
		// empty.
		m_et_num01.setText("");
		m_et_num02.setText("");
		m_et_num03.setText("");
		m_szNum01 = "";
		m_szNum02 = "";
		m_szNum03 = "";
		List<String> list = new ArrayList<String>();

		// Malformed content is only logged; the list stays empty and all three fields stay blank.
		try {
   			JSONArray jsonArray = new JSONArray(cmd.getContent());
   			for (int i = 0; i < jsonArray.length(); i++) {
   				list.add(jsonArray.getString(i));
   			}
   		} catch (JSONException e) {
   			e.printStackTrace();
   		}
		
		// At most three entries are used, and any beyond the third are ignored. Each field's
		// cursor is moved to the end of its number.
		if (0 != list.size()) {
			if (list.size() > 0) {
				m_et_num01.setText(list.get(0));
				m_szNum01 = list.get(0);
				m_et_num01.setSelection(m_szNum01.length());
			}
			
			if (list.size() > 1) {
				m_et_num02.setText(list.get(1));
				m_szNum02 = list.get(1);
				m_et_num02.setSelection(m_szNum02.length());
			}
			
			if (list.size() > 2) {
				m_et_num03.setText(list.get(2));
				m_szNum03 = list.get(2);
				m_et_num03.setSelection(m_szNum03.length());
			}
		}
		startListener();
	}

	private void launchContact(int position)
	{
		// Stored so that onActivityResult knows which field the chosen number goes to.
		m_indexContact = position;

		int requestCode = 1316;
		Intent intentContact = new Intent();
		intentContact.setAction(Intent.ACTION_PICK);
		intentContact.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intentContact, requestCode);
	}
	
	@Override
	protected void procOnClick(View v)
	{
		switch(v.getId())
		{ 
		case R.id.app_items_imageButton_left:
			sure2Exit();
			break;
			
		case R.id.app_items_imageButton_right:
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

		// A commit starts with the DELETE; the POST of the field values follows from
		// supplySuccess.
		case R.id.button_commit:
			doCommit(false);
			break;
		}
	}

}

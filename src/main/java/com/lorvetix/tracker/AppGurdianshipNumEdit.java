/*
 * Screen for editing one guardian or SOS number slot of a device, identified by the index passed
 * in. parserBundle reads the slot's index, current number, nickname and device configuration, and
 * initWidget and initVal then build the form from them. The number can be typed or picked from the
 * phone's contacts. The nickname comes from a relation spinner under a Chinese locale, otherwise
 * from a text field. Save and delete both send command "27" through cmdSend. On success,
 * commitSuccess returns the slot data to the caller.
 */
package com.lorvetix.tracker;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adapter.SinpleSpinnerAdapter;
import com.welveTo.BaseCmdCacheActivity;
import com.util.DevCnf;
import com.widget.ClearEditText;
import com.widget.CustomSinnper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/***************************************************
 * 文件描述：监护号码编辑界面
 **************************************************/
public class AppGurdianshipNumEdit extends BaseCmdCacheActivity{
	private boolean isCN = false;		//判断当前语言是否为中文，如果是为true，否则为false
	private int number_index = -1; //号码索引值，-1为无效索引值
	private ClearEditText m_et_num;//输入编辑框
	private int index = 0;//pickup picker 联系人选中的角标
	private String m_szOptNum = "";//从手机联系人中选择的联系方式字符串，多个联系方式需选一个
	
	private Button m_btn_num01 = null;
	private String nickname;
	private String number;
	private String delete_title;
	/**
	 * Cleared by parserBundle when the bundle holds a number, and by commitSuccess after a
	 * non-empty save; while true, delete only shows a tip.
	 */
	private boolean isnew=true;//设置新的号码
	private CustomSinnper numSinnper;
	private EditText numEdit;
	private DevCnf devCnf;
	private String m_szModelId;
	/**
	 * Dialog type passed to showConfirmDlg and matched again in onDialogClick to recognise the
	 * delete confirmation.
	 */
	private final int delete_comfirm = 1;
	
	@Override
	protected void noCache() {
	}

	@Override
	protected void hadCache() {
	}
	
	@Override
	protected void netStart() {
	}

	@Override
	protected void netRetry() {
	}

	@Override
	protected void netFinish() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_gurdianship_num_edit);
		// Must run before initWidget, which reads devCnf, nickname and number.
		parserBundle();
		
		initWidget();//初始化控件
		
		initVal();//初始化变量
	}
	
	@Override
	protected void sure2Exit() {
		// Leaving without saving returns RESULT_CANCELED, so the caller gets no slot data.
		toExit(RESULT_CANCELED,true);
	}
	
	/****************************************************
	 *Function: initWidget 初始化控件
	 *****************************************************/
	private void initWidget(){
		TextView tv = (TextView)findViewById(R.id.app_items_textView_title);
		tv.setText(R.string.str_app_fragment_info_tab_opt_sos_manage_num);
		delete_title = getString(R.string.str_app_fragment_guardian_num_delete_admin);
		int[]note_details_id = new int[]{R.id.app_more_info_tab_opt_sub_sos_num_notes_details1,R.id.app_more_info_tab_opt_sub_sos_num_notes_details2,R.id.app_more_info_tab_opt_sub_sos_num_notes_details3};
		// A sos1 value of 1 selects SOS mode, with SOS titles and notes; any other value shows the
		// administrator layout and hides family_view1.
		if(devCnf.getCmd().getSos1()==1){
			tv.setText(R.string.str_app_fragment_info_tab_opt_sos_num);
			delete_title = getString(R.string.str_app_fragment_guardian_num_delete);
			((TextView)findViewById(note_details_id[1])).setText(R.string.str_app_fragment_opt_note_sos_num_3);
			((TextView)findViewById(note_details_id[0])).setText(R.string.str_app_fragment_opt_note_sos_num_2);
		}else{
			((View)findViewById(R.id.family_view1)).setVisibility(View.GONE);
			// Overwrites the title and the first note with the administrator texts.
			initUnK30(tv, note_details_id);
			delete_title = getString(R.string.str_app_fragment_guardian_num_delete_admin);
		}
		
		numSinnper = (CustomSinnper) findViewById(R.id.sos_num_sinnper_01);
		m_et_num = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01);
		findViewById(R.id.app_more_info_tab_opt_sub_sos_num_add_contact_01).setOnClickListener(clickListener);
		findViewById(R.id.commit_button).setOnClickListener(clickListener);
		findViewById(R.id.delete_button).setOnClickListener(clickListener);
		
		numEdit = (EditText) findViewById(R.id.sos_num_text_01);
		// Both nickname widgets are filled here, but initVal makes only one of them visible,
		// depending on the locale.
		numSinnper.setText(nickname);
		numEdit.setText(nickname);
		m_et_num.setText(number);
		m_et_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Also fires when displayPhoneNumber sets a picked contact number, so the form
				// then counts as changed.
				isAltered = true;
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		numSinnper.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
				isAltered = true;
			}
		});
	}

	/****************************************************
	 *Function: onActivityResult
	 *@param : requestCode 为指定启动成功后的返回值
	 *@param : resultCode 为Activity的启动状态值，正常为android.app.Activity.RESULT_OK（对应值：-1）
	 *@param : data 返回数据
	 *****************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// Request code used by launchContact for the contact picker.
		case 1316:
			if (android.app.Activity.RESULT_OK != resultCode) {
				Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
				break;
			}
			if(null == data){
				Log.i(TAG, "(null == data)");
				break;
			}
			
			//通过数据提供者ContentResolver，对联系人数据作获取工作，获取联系人的数据
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			if(null == cursor){
				Log.i(TAG, "(null == cursor)");
				break;
			}
			if(!cursor.moveToFirst()){
				Log.i(TAG, "(null == cursor)");
				break;
			}
			
			// The _ID of the picked contact row, used to find all of that contact's phone rows.
			String contactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
			// Each matching Phone row holds one number of the contact; zero rows leaves the string
			// empty and ends the handling.
			Cursor phoneCursor = reContentResolverol.query(Phone.CONTENT_URI,null, Phone.CONTACT_ID+ "=" + contactId, null, null);
			if(null == phoneCursor){
				Log.i(TAG, "(null == phone)");
				break;
			}
			
			String string = "";
			// Joins the numbers with a trailing comma, e.g. "12 34" and "56-78" give "12
			// 34,56-78,".
			while (phoneCursor.moveToNext()){
				String number = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
				string = string + number + ",";
			}
			phoneCursor.close();
			if(0 == string.length()){
				Log.i(TAG, "(string.length() == 0)");
				break;
			}
			// Drops the final comma, so splitting "12 34,56-78" yields two entries.
			string = string.substring(0, string.length() - 1);		
			final String[] phoneNumbers = string.split(","); 
			Log.i(TAG, "(string == "+string+")");
			//对话框默认选中第一项
			index = 0;
			// index was reset to 0 just before, so pressing OK without tapping an item takes the
			// preselected first number.
			new AlertDialog.Builder(this)
			.setTitle(R.string.str_global_select_number)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(
					phoneNumbers,
					0, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "(ChoiceItems - number == "+phoneNumbers[which]+")");
							index = which;
						}				
					}
				)
			.setPositiveButton(
					R.string.str_msg_dlg_btn_ok, 
					new DialogInterface.OnClickListener() {				
						public void onClick(DialogInterface dialog, int which) {
							// Removes spaces and dashes, so "56-78" becomes "5678".
							m_szOptNum = phoneNumbers[index].replace(" ", "").replace("-", "");
							displayPhoneNumber();
							dialog.dismiss();
							Log.i(TAG, "(PositiveButton - which == "+which+")");
						}				
					}
				)
			.setNegativeButton(
					R.string.str_msg_dlg_btn_cancel, 
					new DialogInterface.OnClickListener(){						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel empties the number field rather than keeping its earlier
							// text.
							m_szOptNum = "";
							displayPhoneNumber();
							dialog.dismiss();
							Log.i(TAG, "(NegativeButton - which == "+which+")");
						}
					}
				).show();
			break;
		default:
			break;
		}
	}
	
	private void displayPhoneNumber(){
		// Setting the text then moving the cursor to its end relies on m_szOptNum never being
		// null; it is either a cleaned number or "".
		m_et_num.setText(m_szOptNum);
		m_et_num.requestFocus();	//请求获得焦点
		m_et_num.setSelection(m_szOptNum.length());//设置光标位置在文本末端
	}
	
	/****************************************************
	 *Function: initUnK30 管理员号码界面的标题和说明
	 *****************************************************/
	private void initUnK30(TextView tv, int[]note_details_id) {
		tv.setText(R.string.str_app_fragment_info_tab_opt_sos_manage_num);
		((TextView)findViewById(note_details_id[0])).setText(R.string.str_app_fragment_opt_note_manager_num);
	}
	
	@Override
	protected void onDialogClick(int dialogType, int Yes0No1) {
		super.onDialogClick(dialogType, Yes0No1);
		// Only a positive answer on the delete confirmation sends the delete; the base class
		// handles the dialog first.
		if(dialogType==delete_comfirm&&Yes0No1==DialogInterface.BUTTON_POSITIVE){
			doCommit(R.id.delete_button);
		}
	}
	
	/****************************************************
	 *Function: doCommit 提交
	 *****************************************************/
	private void doCommit(int viewId){
		// Reads the current field even for a delete, but the delete branch below clears number
		// again.
		number = m_et_num.getText().toString();
		// Outside SOS mode, the nickname is always the fixed string resource, whatever the
		// nickname widgets show.
		if(devCnf.getCmd().getSos1()!=1){
			nickname = getString(R.string.str_number);;
		}else{
			nickname = isCN ? getCNRelation():numEdit.getText().toString();
		}
		
		//显示设置中的等待框
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
		
		String[] values = null;
		// Slot layout sent with command 27: index, number, nickname. A delete keeps both text
		// fields empty, e.g. index 2 gives {"2","",""}.
		values = new String[]{String.valueOf(number_index),"",""};
		if(R.id.commit_button==viewId){
			m_ihttpStatus = 1;
			values[1] = number;
			values[2] = nickname;
		}else{
			// An empty number makes commitSuccess return only the index, which marks the slot as
			// cleared.
			number = "";
		}
		// A device status of "0" uses the overload with the extra "0" argument and sets
		// m_cmdVersion first.
		if(m_szDevStatus.equals("0")){
			m_cmdVersion = true;
			cmdSend("27", values, "0", "POST", 1);
		}else{
			cmdSend("27", values, "POST", 1);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch(viewId){
			case R.id.app_more_info_tab_opt_sub_sos_num_add_contact_01:
				launchContact();
				break;
			case R.id.commit_button:
				doCommit(v.getId());
				break;
			case R.id.delete_button:
				// Deleting a slot that was never set only shows a notice; otherwise the user must
				// confirm before onDialogClick sends the delete.
				if(isnew){
					showTipDlg(getString(R.string.str_msgdlg_none_set));
				}else{
					showConfirmDlg(delete_comfirm, delete_title, dialogClick);
				}
				break;
			}
		}
	};
	
	private void launchContact(){
		Intent it = new Intent();
		it.setAction(Intent.ACTION_PICK);
		it.setData(ContactsContract.Contacts.CONTENT_URI);
		// The reply arrives in onActivityResult under the same request code.
		startActivityForResult(it, 1316);
	}
	
	/**
	 * Accepts the spinner text only if it exactly matches a relation; any other text falls back to
	 * the last relation. This is only reached under a Chinese locale, where initSpinner has filled
	 * the list.
	 */
	private String getCNRelation(){
		String text = numSinnper.getText().toString();
		for(String item:relations){
			if(item.equals(text)){
				return text;
			}
		}
		return relations.get(relations.size()-1);
	}
	
	@Override
	protected void commitSuccess(Object object) {
		// Clearing isAltered here, before toExit, means the saved form counts as unchanged.
		this.isAltered=false;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("index", number_index);
		// A save puts number and nickname in the result. A delete, whose number is "", sends the
		// index alone.
		if(!"".equals(number)){
			isnew = false;
			bundle.putString("number", number);
			bundle.putString("nickname", nickname);
		}
		intent.putExtras(bundle);
		toExit(RESULT_OK,intent,true);
	}
	
	@Override
	protected void parserBundle() {
		super.parserBundle();
		if(null!=m_bundle){
			if(m_bundle.containsKey("index")){
				number_index =  m_bundle.getInt("index");
			}
			if(m_bundle.containsKey("nickname")){
				nickname =  m_bundle.getString("nickname");
			}else{
				nickname = getString(R.string.sos_num_family);
			}
			if(m_bundle.containsKey("number")){
				number = m_bundle.getString("number");
				isnew = false;
			}
			devCnf = (DevCnf) m_bundle.getParcelable("devCnf");
			m_szModelId = m_bundle.getString("modelId");
		}
	}

	/****************************************************
	 * Function: setIsCN 判断是否为中文
	****************************************************/
	private void setIsCN(){
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// The language code "zh" ends with "zh", so any Chinese locale sets the flag. The flag is
		// never reset to false.
		if(language.endsWith("zh")){
			isCN = true;
		}
	}
	
	/****************************************************
	 * Function: initVal 初始化变量
	****************************************************/
	private void initVal(){
		// Command code shared with the base class; it matches the "27" passed to cmdSend.
		cmdCode = "27";
		setIsCN();
		if(isCN){
			numSinnper = (CustomSinnper) findViewById(R.id.sos_num_sinnper_01);
			numSinnper.setVisibility(View.VISIBLE);
			initSpinner();
		}else{
			numEdit = (EditText) findViewById(R.id.sos_num_text_01);
			numEdit.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts empty and is filled only by initSpinner, so it stays empty outside a Chinese locale.
	 */
	private List<String> relations = new ArrayList<String>();
	
	private void initSpinner(){
		relations.add("爸爸");
		relations.add("妈妈");
		relations.add("爷爷");
		relations.add("奶奶");
		relations.add("外公");
		relations.add("外婆");
		relations.add("儿子");
		relations.add("女儿");
		relations.add("孙子");
		relations.add("孙女");
		relations.add("亲人");
		// Rows are 36dp high and the dropdown is 150dp high, converted with dp2px.
		numSinnper.setAdapter(new SinpleSpinnerAdapter(AppGurdianshipNumEdit.this, relations, dp2px(36)));
		numSinnper.setHeight(dp2px(150));
	}
}

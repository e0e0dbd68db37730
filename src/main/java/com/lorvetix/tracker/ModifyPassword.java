/*
 * Lets the user change their password: the old, new and confirm fields are checked locally, then
 * sent through httpWrap, and a reply whose errorcode is "0" closes the activity with RESULT_OK and
 * the new password in the "loginPassW" extra. Any other reply goes to onFailure, which shows a
 * mapped error tip. The icon beside each field switches that field between masked and visible
 * input. onCreate must bind the widgets and create httpWrap before modify() can run.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.widget.IconTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassword extends AppBaseActivity{
	public final static String TAG = ModifyPassword.class.getSimpleName();
	
	private EditText old_pw, new_pw, com_pw;
	private IconTextView old_ic, new_ic, com_ic;
	
	private HttpWrap httpWrap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pw_layout);
		
		initWidget();
		initVal();
	}
	
	private void initVal(){
		// Created on each onCreate from the app's service address and current language; modify()
		// sends the password request through it.
		httpWrap = HttpWrap.getInstance(35,
				AppContext.GetServiceAddress(),
				m_app.getLangVal());
	}


	private void initWidget() {
		((TextView)findViewById(R.id.app_items_textView_title)).setText(R.string.modify_password);
		
		old_pw = (EditText)findViewById(R.id.edit_old_password);
		new_pw = (EditText)findViewById(R.id.edit_new_password);
		com_pw = (EditText)findViewById(R.id.edit_comfirm_password);
		
		old_ic = (IconTextView)findViewById(R.id.old_icon);
		new_ic = (IconTextView)findViewById(R.id.new_icon);
		com_ic = (IconTextView)findViewById(R.id.comfirm_icon);
				
		old_ic.setOnClickListener(clickListener);
		new_ic.setOnClickListener(clickListener);
		com_ic.setOnClickListener(clickListener);
		
		findViewById(R.id.button_commit).setOnClickListener(clickListener);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(clickListener);
	}
	
	@Override
	public void onBackPressed() {
		toExit(0, true);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.app_items_imageButton_left:
				toExit(0, true);
				break;
			case R.id.button_commit:
				modify();
				
				break;
			case R.id.old_icon:
			case R.id.new_icon:
			case R.id.comfirm_icon:
				try {
					// the password field is the first child of the icon's parent
					ViewGroup vg = (ViewGroup)v.getParent();
					EditText et = (EditText)vg.getChildAt(0);
					
					// A field whose type is exactly the bare password variation gets the
					// class-text-plus-password type and the hide label; any other type goes back
					// to the bare variation with the show label.
					if(et.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD){
						et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						((IconTextView)v).setText(R.string.hide_password);
					}else{
						et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						((IconTextView)v).setText(R.string.show_password);
					}
					
					
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void modify() {
		String old_str = old_pw.getText().toString();
		String new_str = new_pw.getText().toString();
		String com_str = com_pw.getText().toString();
		
		// All three entries must have at least 6 characters, so "abc12" (5) is rejected before the
		// equality checks.
		if(old_str.length() < 6 || new_str.length() < 6 || com_str.length() < 6){
			showTipDlg(getString(R.string.str_usr_register_both_password_less_six));
			return;
		}
		
		if(!new_str.equals(com_str)){
			showTipDlg(getString(R.string.str_usr_register_both_password_no_same));
			return;
		}
		

		// Stops a request that would only set the password to the value it already has.
		if(old_str.equals(new_str)){
			showTipDlg(getString(R.string.str_app_setting_no_change));
			return;
		}
		
		// The new password is passed before the old one; new_str is also captured so it can be
		// returned to the caller on success.
		httpWrap.password(new_str, old_str, new MyCallback() {
			
			@Override
			public void onSuccess(String tag, Object rsp) {
				loadingDialogDismiss();
				// Stays "unknown" when the reply has no errorcode key or fails to parse, and that
				// value is then handed to onFailure.
				String errorcode = "unknown";
				try {
					JSONObject jsonObject = new JSONObject(rsp.toString());
					
					if(jsonObject.has("errorcode")){
						errorcode = jsonObject.getString("errorcode");
					}
					
					if("0".equals(errorcode)){
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putString("loginPassW", new_str);
						i.putExtras(b);
						toExit(RESULT_OK, i, true);
					}else{
						// Server rejections reuse the network-failure path, so the tip lookup
						// happens in one place.
						onFailure(errorcode, null);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(errorcode, null);
				}
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(String tag, Object rsp) {
				loadingDialogDismiss();
				// Codes with no mapped tip only close the loading dialog and show nothing; code
				// "50019" shows the password_default text in place of its mapped tip.
				if(m_app.getErrorTips(tag) != null){
					if(!tag.equals("50019"))
					showTipDlg(m_app.getErrorTips(tag));
					else
						showTipDlg(getString(R.string.password_default));	
				}
			}
		});
	}
}

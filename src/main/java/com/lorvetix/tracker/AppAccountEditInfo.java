/*
 * An activity that edits a sub-user's customer name, phone, address and remark and saves them
 * through an HTTP request. parseBundle takes the sub-user from the intent extras, and initWidget
 * then fills each edit field that has a non-empty stored value. The save button gathers the four
 * fields into a Bundle, and Submit sends a request only if some field differs from the stored
 * copy. The typed values wait in pendingEdit until the success callback copies them into
 * subuserMessage and sets isUpdate. On back, the activity exits with 8197 if any save succeeded
 * and 8198 otherwise, and the listing screen reloads only on 8197.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.SubuserMessage;

public class AppAccountEditInfo extends AppBaseActivity implements View.OnClickListener {
	private HttpWrap httpWrap;

	private MyCallback myCallback = new MyCallback() {
		@Override
		public void onSuccess(String tag, Object message) {
			// This callback only acts on the edit request's tag; success callbacks with any other
			// tag are ignored.
			switch (tag) {
				case "subuser_edit_http":
					// Once set, isUpdate stays true for the life of the activity, so back reports
					// 8197 even if a later save fails.
					isUpdate=true;
					if (pendingEdit != null) {
						subuserMessage.setCustomer(pendingEdit[0]);
						subuserMessage.setPhone(pendingEdit[1]);
						subuserMessage.setAddress(pendingEdit[2]);
						subuserMessage.setRemark(pendingEdit[3]);
						pendingEdit = null;
					}
					Toast.makeText(AppAccountEditInfo.this, R.string.str_app_fragment_info_tab_opt_tip_success,
							Toast.LENGTH_SHORT).show();
					break;
			}
		}

		@Override
		public void onFailure(String code, Object t) {
			// An error dialog appears only when a tip text exists for the code and the code is not
			// "0"; otherwise a failure is silent.
			if (m_app.getErrorTips(code) != null && !code.equals("0")) {
				showTipDlg(m_app.getErrorTips(code));
			}
		}

		@Override
		public void onStart() {

		}
	};

	private boolean isUpdate = false;
	/**
	 * The four values are stored in the order customer, phone, address, remark, and onSuccess
	 * reads them back in that order.
	 */
	private String[] pendingEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_account_edit_info);
		// parseBundle info
		parseBundle();
		
		// initWidget
		initWidget();
	}
	/**
	 * *******************************	外部输入参数	********************************
	 */
	private static final String USER_PARCELABLE = "USER_PARCELABLE";
	/**
	 * These four keys are written by getBundleIntent and read only by Submit.
	 */
	private static final String CSNAME = "CSNAME";
	private static final String CSPHONE = "CSPHONE";
	private static final String CSADDRESS = "CSADDRESS";
	private static final String CSREMAK = "CSREMAK";
	SubuserMessage subuserMessage = null;
	private void parseBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without this key, subuserMessage stays null and setWidgetText leaves every field at
			// its layout default.
			if (bundle.containsKey(USER_PARCELABLE))	this.subuserMessage = bundle.getParcelable(USER_PARCELABLE);
		}
	}
	
	/**
	 * *******************************	内部变量定义	********************************
	 */
	EditText customer_name_edit = null, phone_edit = null, address_edit = null, remak_edit = null;

	private void initWidget() {
		httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());

		TextView TitleText = (TextView) findViewById(R.id.app_items_textView_title);
		TitleText.setText(getString(R.string.customer_edit_data_title));
		((TextView) findViewById(R.id.app_items_imageButton_right))
				.setText(getString(R.string.app_item_soon_save));
		((TextView) findViewById(R.id.app_items_imageButton_right)).setTextSize(16);

		findViewById(R.id.app_items_imageButton_left).setOnClickListener(this);
		findViewById(R.id.app_items_imageButton_right).setOnClickListener(this);
		customer_name_edit=findViewById(R.id.customer_name_edit);
		phone_edit =findViewById(R.id.phone_edit);
		address_edit =findViewById(R.id.address_edit);
		remak_edit =findViewById(R.id.remak_edit);
		setWidgetText();
	}

	public void  setWidgetText()
	{
		if (subuserMessage!=null){
			// Null or empty stored values are skipped, so the field keeps whatever text or hint
			// the layout gives it.
			if (subuserMessage.getCustomer()!=null&&!subuserMessage.getCustomer().equals("")){
				customer_name_edit.setText(subuserMessage.getCustomer());
			}
			if (subuserMessage.getPhone()!=null&&!subuserMessage.getPhone().equals("")){
				phone_edit .setText(subuserMessage.getPhone());
			}
			if (subuserMessage.getAddress()!=null&&!subuserMessage.getAddress().equals("")){
				address_edit.setText(subuserMessage.getAddress());
			}
			if (subuserMessage.getRemark()!=null&&!subuserMessage.getRemark().equals("")){
				remak_edit.setText(subuserMessage.getRemark());
			}
		}

	}

	private Bundle getBundleIntent(){
		Bundle bundle=new Bundle();
		// All four keys are always put, so the containsKey checks in Submit are true whenever the
		// bundle comes from here.
		bundle.putString(CSNAME,customer_name_edit.getText().toString());
		bundle.putString(CSPHONE,phone_edit.getText().toString());
		bundle.putString(CSADDRESS,address_edit.getText().toString());
		bundle.putString(CSREMAK,remak_edit.getText().toString());
		return bundle;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_items_imageButton_left: // back home
			// 8197 tells the caller that at least one save succeeded, and 8198 tells it that
			// nothing changed on the server.
			toExit(isUpdate?8197:8198, null, true);
			break;
		case R.id.app_items_imageButton_right: // update info data
			Submit(getBundleIntent());
			break;
		}
	}

	private void Submit(Bundle bundle) {
		String customers=subuserMessage.getCustomer();
		String phone=subuserMessage.getPhone();
		String address=subuserMessage.getAddress();
		String remark=subuserMessage.getRemark();
		if (bundle.containsKey(CSNAME)) customers=bundle.getString(CSNAME);
		if (bundle.containsKey(CSPHONE)) phone=bundle.getString(CSPHONE);
		if (bundle.containsKey(CSADDRESS)) address=bundle.getString(CSADDRESS);
		if (bundle.containsKey(CSREMAK)) remark=bundle.getString(CSREMAK);
		// The comparison is exact and per field, so a stored "123" against a typed "1234" sends a
		// request; a stored null against any field text counts as a change, because equals(null)
		// is false.
		if (customers.equals(subuserMessage.getCustomer()) && phone.equals(subuserMessage.getPhone())
				&& address.equals(subuserMessage.getAddress())&& remark.equals(subuserMessage.getRemark()) ) {
			Toast.makeText(this,R.string.str_app_setting_no_change,Toast.LENGTH_SHORT).show();
		} else {
			// The local copy is updated only when the request succeeds, so later comparisons are
			// made against the last saved values.
			pendingEdit = new String[]{customers, phone, address, remark};
			// The sub-user's uid identifies the record, and all four current values are sent
			// together, not only the ones that changed.
			httpWrap.subuserSetEdit(myCallback,subuserMessage.getUid(), customers,phone,address,remark);
		}
	}
}

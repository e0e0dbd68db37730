/*
 * Lets the user view, edit, dial and submit the phone number of a tracked device. On first window
 * focus it queries device info through `httpWrap`, then fills the edit box with the returned
 * number, or with the `SIMNUM` extra when the server has none. The commit button sends the typed
 * number. A single `callback` handles both replies and tells them apart by their tag string. The
 * number can also be picked from contacts or dialled after a confirmation dialog; both actions may
 * first ask for a runtime permission and are re-run from `onRequestPermissionsResult` once it is
 * granted.
 */
package com.lorvetix.tracker;

import android.Manifest;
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
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.DevCnf;
import com.util.DeviceInfo;
import com.util.Tools;
import com.widget.ClearEditText;
import com.widget.DialogListView;
import com.widget.IconTextView;

/**
 * 终端号码设置界面
 */
public class AppMoreInfoTabOptTerminalNumber extends AppBaseActivity {
	/**
	 * Created in `initVal`, which `onCreate` runs before the window first gains focus, so it
	 * exists when the first query is sent.
	 */
	private HttpWrap httpWrap;
	/**
	 * Shared by the query and the commit. The first string argument is a tag ("deviceInfo" or
	 * "sim") for success, or an error key for failure.
	 */
	private final MyCallback callback = new MyCallback() {
		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(String sucessMsg, Object obj) {
			loadingDialogDismiss();
			// An error key with no mapped tip only closes the loading dialog, with no message
			// shown.
			if (m_app.getErrorTips(sucessMsg) != null) {
				showTipDlg(m_app.getErrorTips(sucessMsg));
			}
		}

		@Override
		public void onSuccess(String successMsg, Object obj) {
			loadingDialogDismiss();
			// A "deviceInfo" reply carries a `DeviceInfo`; a "sim" reply carries the raw response,
			// turned into a string for `commitSuccess`.
			if ("deviceInfo".equals(successMsg)) {
				requestSuccess((DeviceInfo) obj);

			} else if ("sim".equals(successMsg)) {
				commitSuccess(String.valueOf(obj));
			}
		}
	};
	private final View.OnClickListener m_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			procOnClick(v);
		}
	};

	/**
	 * Cleared after the first focus, so later focus changes, such as returning from the contact
	 * picker, do not re-query.
	 */
	private boolean m_bFirst = true;
	private TextView m_gpt26_note = null;
	private IconTextView m_btRight = null;
	private ImageButton m_btnCall = null;
	private Button m_btnAdd = null;
	private Button m_btnCommit = null;

	private ClearEditText m_edNum = null;

	private String modelId = null;
	private DevCnf devCnf = null;

	/**
	 * Device id from the intent extras, used in both HTTP requests; `sim` is the fallback number
	 * shown when the server has none.
	 */
	private String m_szDevDid = "";
	private String sim = "";
	/**
	 * Last number taken from the server or from a contact pick.
	 */
	private String m_szOptNum = "";
	private final String TAG = AppMoreInfoTabOptTerminalNumber.class.getSimpleName();

	///////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_more_info_tab_opt_sub_terminal_number);

		initWidget();
		parserBundle();
		initVal();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && m_bFirst) {
			// 第一次获焦刷新本地资料
			doSend(546);
			m_bFirst = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 1316 is the request code `launchContact` uses for the contact picker.
		case 1316:
			if (android.app.Activity.RESULT_OK != resultCode) {
				Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
				break;
			}
			if (null == data) {
				Log.i(TAG, "(null == data)");
				break;
			}

			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			// A `managedQuery` cursor is handled by the activity lifecycle, so only the `phone`
			// cursor below is closed by hand.
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);

			final String[] string;

			if (null == cursor || !cursor.moveToFirst()) {
				Log.i(TAG, "(null == cursor)");
				break;
			}

			// The picked contact's `_ID` is used to fetch every phone row belonging to that
			// contact.
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)},
					null);
			if (null == phone) {
				Log.i(TAG, "(null == phone)");
				break;
			}

			String string_tmp = "";
			// Each number has its whitespace removed and a comma appended, e.g. "138 0000" and
			// "139-1111" give "1380000,139-1111,".
			while (phone.moveToNext()) {
				string_tmp += phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
						.replaceAll("\\s*", "") + ",";
			}
			phone.close();

			// A contact with no phone rows leaves the string empty and stops here.
			if (string_tmp.length() == 0) {
				Log.i(TAG, "(string.length() == 0)");
				break;
			}

			// Drops the trailing comma so that split yields exactly one entry per number.
			string_tmp = string_tmp.substring(0, string_tmp.length() - 1);
			string = string_tmp.split(",");

			Log.i(TAG, "(string == " + string_tmp + ")");

			// With one number, it goes straight into the field. With several, a list dialog lets
			// the user choose, and dashes are stripped only from the chosen entry.
			if (1 == string.length) {
				m_szOptNum = string[0].replace(" ", "").replace("-", "");
				m_edNum.setText(m_szOptNum);
			} else {
				new DialogListView.Builder(this).setTitle(getString(R.string.str_global_select_number)).setContent(string)
						.setListener(new DialogListView.OnclickCallBackListener() {
							@Override
							public void onClickCallBack(int position) {
								m_szOptNum = string[position].replace(" ", "").replace("-", "");
								m_edNum.setText(m_szOptNum);

								Log.i(TAG, "(position = " + position + ")");
							}
						}).create().show();
			}

			break;
			default:
				/*nothing*/
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked because each request asks for one permission. Code 1
		// comes from `callTerminal` (`CALL_PHONE`) and 2 from `launchContact` (`READ_CONTACTS`);
		// the action is re-run after the grant.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 1:
					callTerminal();
					break;
				case 2:
					launchContact();
					break;
				default:
					break;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////

	// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
	// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ 支持函数 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
	// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓

	///////////////////////////////////////////////////////////////////////////////
	private void parserBundle() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			m_szDevDid = bundle.getString("devDid");
			if(bundle.containsKey("SIMNUM")){
				sim = bundle.getString("SIMNUM");
			}
			modelId = bundle.getString("modelId");
			devCnf =
					bundle.getParcelable("devCnf");
			// Uses `m_gpt26_note` and `m_btnCall`, so `initWidget` must run before this method, as
			// it does in `onCreate`. When `sos1` is not 1, the call button and its note are
			// hidden.
			if (devCnf.getCmd().getSos1() == 1){
				m_gpt26_note.setText(getString(R.string.terminal_number_note_G));
			}else {
				m_btnCall.setVisibility(View.GONE);
				m_gpt26_note.setVisibility(View.GONE);
			}
		}
	}

	private void initVal() {
		httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(),
				m_app.getLangVal());
	}

	///////////////////////////////////////////////////////////////////////////////

	private void initWidget() {
		m_gpt26_note = (TextView) findViewById(R.id.un_gpt26_note);
		m_btRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		m_btRight.setText(R.string.actionbar_refresh);

		TextView text = (TextView) findViewById(R.id.app_items_textView_title);
		text.setText(R.string.str_app_fragment_info_tab_opt_terminal_number);

		m_btnCall = (ImageButton) findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_call);
		m_btnCommit = (Button) findViewById(R.id.button_commit);
		m_btnAdd = (Button) findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_add_contact);
		m_edNum = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_sv_ll_rl_et);

		m_btRight.setOnClickListener(m_onClick);
		m_btnCommit.setOnClickListener(m_onClick);
		m_btnAdd.setOnClickListener(m_onClick);
		m_btnCall.setOnClickListener(m_onClick);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_onClick);
	}

	private void callTerminal() {
		// Uses the same three-character rule as the commit check.
		if (!isNumberVaild()) {
			showTipDlg(getString(R.string.input_error_tips));
		} else {
			String s = m_edNum.getText().toString();
			// 直接拨打终端号码
			Intent call_intent = new Intent(Intent.ACTION_CALL);
			Uri uri = Uri.parse("tel:" + s);
			call_intent.setData(uri);

			// On API 23+ without `CALL_PHONE`, the intent built above is dropped; the call is
			// placed only when `onRequestPermissionsResult` calls this method again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
			} else {
				startActivity(call_intent);
			}
		}
	}

	private void launchContact() {
		// Without `READ_CONTACTS`, the picker opens only after the grant, through request code 2.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 2);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(android.provider.ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 1316);
		}
	}

	private boolean isNumberVaild() {
		String s = m_edNum.getText().toString();
		// Length is the only check, e.g. "112" passes and "12" fails.
		return  s.length() >= 3;
	}

	// HTTP COMMAND ......................................................
	// 546: 查询, 545: 提交
	private void doSend(int nSel) {
		// 546 queries the device info and 545 submits the typed number. The loading dialog is
		// shown after the request is issued; an invalid number on commit returns before any
		// dialog.
		int resId = 0;

		if (546 == nSel) {
			resId = R.string.str_app_main_in_qureying;
			Log.i("login\uff1f\uff1f", "doSend: ");
			httpWrap.deviceInfo(m_szDevDid, callback);
		} else if (545 == nSel) {
			resId = R.string.str_app_main_in_sending;
			if (!isNumberVaild()) {
				showTipDlg(getString(R.string.input_device_phone_hint));
				return;
			}
			String s = m_edNum.getText().toString();
			httpWrap.sim(m_szDevDid, s, callback);
		}else{
			resId = R.string.str_app_main_in_sending;
		}
		loadingDialogShow(getString(resId), true);
	}

	private void commitSuccess(String json) {

		// Per the comparison below, "0" means success. Any other value goes to `onFailure` as the
		// key for `getErrorTips`.
		String error = Tools.validateErr(json);
		if ("0".equals(error)) {
			showTipDlg(getString(R.string.str_msgdlg_set_ok));
		} else {
			callback.onFailure(error, null);
		}
	}

	private void requestSuccess(DeviceInfo json) {
		m_szOptNum = json.getMpn();
		// A null or empty number from the server falls back to the `SIMNUM` extra, and only when
		// that is also empty does it show the "none set" tip.
		if (m_szOptNum == null || "".equals(m_szOptNum)) {
            if (sim != null && !sim.equals("")){
				m_edNum.setText(sim);
            }else {
				showTipDlg(getString(R.string.str_msgdlg_none_set));
			}
		} else {
			m_edNum.setText(m_szOptNum);
			// Puts the cursor after the last digit.
			m_edNum.setSelection(m_szOptNum.length());
		}
	}

	private void procOnClick(View v) {
		switch (v.getId()) {

		case R.id.app_items_imageButton_left:
			toExit(0,true);
			break;

		case R.id.app_items_imageButton_right:
			doSend(546);
			break;

		case R.id.button_commit:
			doSend(545);
			break;

		case R.id.app_more_info_tab_opt_sub_terminal_number_add_contact:
			launchContact();
			break;

		case R.id.app_more_info_tab_opt_sub_terminal_number_call:
			// A call tap with fewer than three characters is ignored with no message; otherwise
			// the confirm dialog appends the number and " ?".
			if (!isNumberVaild()) {
				break;
			}
			showConfirmDlg(0,
					getResources().getString(R.string.str_terminal_number_note) + m_edNum.getText().toString() + " ?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// -1 is `DialogInterface.BUTTON_POSITIVE`, so only the confirm button
							// dials.
							if (-1 == i) {
								callTerminal();
							}
						}
					});
			break;

		}

		Log.i(TAG, "procOnClick(" + v.getId() + ")");
	}

	@Override
	public void onBackPressed() {
		// The back key behaves the same as the title-bar left button.
		toExit(0, true);
	}

}

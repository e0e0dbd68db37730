/*
 * Collects a device IMEI and activation code, either typed or filled from a barcode scan, and
 * sends a device registration request for the user id passed in the launching intent. The submit
 * button and the keyboard Go action on the code field both lead to doHttpDevRegister, which
 * validates the input and hands m_httpRspHdlr to the request. The handler's onFinish closes the
 * loading dialog and passes control to procOnHttpFinishResponse. On success the IMEI is broadcast
 * locally and the app returns to its main screen; otherwise an error dialog is shown.
 */
package com.lorvetix.tracker_old;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.util.Regex;
import com.widget.ClearEditText;
import com.widget.IconTextView;
import com.zxing.activity.CaptureActivity;

public class AppDevRegister extends AppBaseActivity {
	// LOG TAG
	public static final String TAG = "AppDevRegister";

	private ClearEditText m_edImei, m_edCode;
	private IconTextView m_btnLeft, m_btnRight;	

	private Button m_btnSubmit;

	/**
	 * isEnterValid fills m_szImei and m_szCode from the fields, and those are the values the
	 * request sends and toAppMain broadcasts; m_szUsr stays null when the intent has no extras.
	 */
	private String m_szUsr, m_szImei, m_szCode;

	private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return procOnEditorAction(v, actionId, event);
		}

	};

	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			procOnClickListener(v);

		}
	};

	/**
	 * The reply travels through m_szResponse. onStart resets it to a marker and only onSuccess
	 * overwrites it, so a failed request reaches procOnHttpFinishResponse still carrying the
	 * marker.
	 */
	private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			// stays as failure marker unless onSuccess replaces it
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onSuccess(String response) {
			m_szResponse = response;
			Log.i(TAG, "onSuccess(" + response + ")");
		}

		@Override
		public void onFailure(Throwable e, String response) {
			Log.i(TAG, "onFailure(" + e.getMessage() + ", rsp = " + response + ")");

		}

		@Override
		public void onFinish() {
			// onFinish runs after both success and failure, so the dialog opened in
			// doHttpDevRegister is always closed here.
			loadingDialogDismiss();
			Log.i(TAG, "onFinish(m_szResponse) = " + m_szResponse);
			procOnHttpFinishResponse();
		}

	};

	private SvrRequestParams m_httpRequest = null;
	private String m_szResponse = "";
	private boolean m_hasRegOK = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_new_dev_register);

		initVal();
		parserBundle();
		initWidget();

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp(" + keyCode + ")");

		boolean bret = false;
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			// Back yields RESULT_OK only when m_hasRegOK is set; returning true stops the default
			// back handling.
			toExit(m_hasRegOK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null, true);
			bret = true;
		} else {
			bret = super.onKeyUp(keyCode, event);
		}

		return bret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 1323 is the request code launchBarCodeCarmer passes to toIntent, so only the scanner's
		// result reaches procOnResult.
		case 1323:
			procOnResult(resultCode, data);

			break;

		default:
			break;
		}
	}

	private void procOnResult(int resultCode, Intent data) {
		String szRet[] = procOnResultBarCode(resultCode, data);
		// A null array leaves both fields unchanged; otherwise the cursor is placed at the end of
		// the filled code.
		if (szRet != null) {

			// imei
			m_edImei.setText(szRet[0]);

			// activation code
			m_edCode.setText(szRet[1]);
			m_edCode.setSelection(szRet[1].length());
		}

	}

	private void initWidget() {
		m_edImei = (ClearEditText) findViewById(R.id.app_new_dev_register_sub_ed_imei);
		m_edCode = (ClearEditText) findViewById(R.id.app_new_dev_register_sub_ed_code);

		m_btnLeft = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		m_btnRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		m_btnSubmit = (Button) findViewById(R.id.app_dev_register_button_submit);

		// title name
		TextView myTextView = (TextView) findViewById(R.id.app_items_textView_title);
		myTextView.setText(R.string.str_dev_register_title);

		m_btnRight.setText(R.string.actionbar_2dimension_code);

		m_edImei.setOnEditorActionListener(m_onEdit);
		m_edCode.setOnEditorActionListener(m_onEdit);
		m_btnLeft.setOnClickListener(m_OnClickListener);
		m_btnRight.setOnClickListener(m_OnClickListener);
		m_btnSubmit.setOnClickListener(m_OnClickListener);
	}

	private void initVal() {
		m_httpRequest = new SvrRequestParams(this);
	}

	private void parserBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_szUsr = bundle.getString("usrId");
		}
	}

	private void doHttpDevRegister() {
		// isEnterValid must run first because it copies the field text into m_szImei and m_szCode,
		// which the request then sends.
		if (isEnterValid()) {
			loadingDialogShow(getString(R.string.str_usr_register_registering), false);
			m_httpRequest.ahcToDevRegister(m_szUsr, m_szImei, m_szCode, m_httpRspHdlr);
		}

	}

	/**
	 * The IMEI is checked before the code, so at most one error dialog appears and focus goes to
	 * the first bad field with the cursor at its end.
	 */
	private boolean isEnterValid() {
		boolean bRet = false;

		m_szImei = m_edImei.getText().toString();
		m_szCode = m_edCode.getText().toString();

		if (!Regex.checkImei(m_szImei)) {
			showErrDlg(getString(R.string.str_dev_register_err_imei));
			m_edImei.requestFocus();
			m_edImei.setSelection(m_szImei.length());
		} else if (!Regex.checkActivateCode(m_szCode)) {
			showErrDlg(getString(R.string.str_dev_register_err_activate_code));
			m_edCode.requestFocus();
			m_edCode.setSelection(m_szCode.length());
		} else {
			bRet = true;
		}

		return bRet;
	}

	private boolean procOnEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean bRet = false;

		switch (v.getId()) {

		case R.id.app_new_dev_register_sub_ed_imei:
			break;

		case R.id.app_new_dev_register_sub_ed_code:
			// Only the Go action on the code field submits and is consumed; any other case returns
			// false so default editor handling continues.
			if (actionId == EditorInfo.IME_ACTION_GO) {

				doHttpDevRegister();
				bRet = true;
			}
			break;

		default:
			break;
		}

		return bRet;
	}

	private void procOnClickListener(View v) {
		switch (v.getId()) {
		case R.id.app_dev_register_button_submit:
			doHttpDevRegister();
			break;
		case R.id.app_items_imageButton_left:
			toExit(m_hasRegOK ? Activity.RESULT_OK : RESULT_CANCELED, null, true);
			break;

		case R.id.app_items_imageButton_right:
            //enter barcode
			if(Build.VERSION.SDK_INT >=23)
			{

				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

					requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
				}
				else
				{
					launchBarCodeCarmer();
				}
			}
			else
			{
				launchBarCodeCarmer();
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchBarCodeCarmer();
				}
				break;
			default:
				break;
		}
	}
	private void launchBarCodeCarmer() {
		Intent intent = new Intent(this, CaptureActivity.class);
		toIntent(intent, true, 1323, true);
	}

	private void procOnHttpFinishResponse() {
		// The marker from onStart means onSuccess never ran, so this is reported as the server
		// being unreachable.
		if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
			// service not reachable
			showErrDlg(getString(R.string.str_msgdlg_network_disconnected_server));
		} else {
			ResponseParser rp = new ResponseParser(m_szResponse);
			// Error code 0 means success. Any other code is looked up as a string resource named
			// error_ plus the code, so code 5 looks for error_5; getIdentifier returns 0 when no
			// such resource exists, and that selects the generic message.
			if (rp.err() == 0) {
				Toast.makeText(this, R.string.str_dev_register_success, Toast.LENGTH_SHORT).show();
				toAppMain();
			} else {
				int resId = getResources().getIdentifier("error_" + rp.err(), "string", this.getPackageName());
				if (resId != 0) {
					String errMsg = getResources().getString(resId);
					showErrDlg(errMsg);
				} else {
					showErrDlg(getResources().getString(R.string.str_app_manage_group_name_add_failure));
				}
			}
		}
	}

	private void toAppMain() {
		LocalBroadcastManager mlocalBroadcastManager = 
				LocalBroadcastManager.getInstance(this);
		Intent mIntent = new Intent();
		// The action is this activity's TAG, and the registered IMEI goes under devImei for
		// receivers inside the app.
		mIntent.setAction(TAG);
		mIntent.putExtra("devImei", m_szImei);
		mlocalBroadcastManager.sendBroadcast(mIntent);

		m_app.toAppMain();
	}

}

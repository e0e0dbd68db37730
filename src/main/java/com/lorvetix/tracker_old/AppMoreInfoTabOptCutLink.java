/*
 * Lets the user choose between cutting and restoring a device relay, then sends the matching RELAY
 * command through the server. The two check marks in m_clstatus exclude each other, and commit
 * needs exactly one of them. For protocol "1" a set is a chain of two requests. First a MYSELF
 * reply must parse and supply a PASSWORD, and then onHttpFinish starts a RELAY command that
 * carries it. Other protocols send the command directly and query the state with "RELAY?" on open.
 * m_ihttpStatus records the step in flight, and the shared callbacks use it to decide what happens
 * next.
 */
package com.lorvetix.tracker_old;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairListHongyuan;

@SuppressLint("LongLogTag")
public class AppMoreInfoTabOptCutLink extends AppBaseActivity {
	/**
	 * onStart clears the parsed MYSELF reply only when a MYSELF request starts. It resets the
	 * response every time so that onHttpFinish sees only the current request's text.
	 */
	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			Log.i(TAG, "onStart(" + m_ihttpStatus + ")");
			if (m_ihttpStatus == 0)
				m_dplHyMySelf = null;
			m_szResponse = null;
		}

		@Override
		public void onSuccess(String response) {
			Log.i(TAG, "response: " + response);
			onHttpSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, String response) {
			Log.i(TAG, "onFailure(" + m_ihttpStatus + ")");
			Log.i(TAG, "Throwable = " + e.getMessage() + ", response = " + response);
			// onHttpFinish shows the error dialog only when this sentinel is present.
			m_bHttpSuccess = false;
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onFinish() {
			Log.i(TAG, "onFinish(" + m_ihttpStatus + ", " + m_bHttpSuccess + ")");
			onHttpFinish();
		}
	};

	private View.OnClickListener m_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			procOnClick(v);
		}
	};

	private SvrRequestParams m_httpReq = null;
	private DevPairListHongyuan m_dplHyMySelf = null;
	private boolean m_bHttpSuccess = false;
	/**
	 * Set when a reply reports the relay state. onHttpFinish then closes the loading dialog
	 * without the "set ok" tip and clears the flag.
	 */
	private boolean m_b_select = false;
	private String m_szResponse = null;
	/**
	 * True only for "RELAY,1#", the cut command; doHyRelay turns it into the trailing "1" or "0".
	 */
	private boolean m_bCut = false;

	/**
	 * Holds 0 for MYSELF, 8 for the password RELAY, or 515 for a direct command.
	 */
	private int m_ihttpStatus = 0;

	private RelativeLayout m_rl_cut = null;
	private RelativeLayout m_rl_link = null;
	private Button m_btn_back = null;
	private ImageView m_img_cut = null;
	private ImageView m_img_link = null;

	private String m_szDevDid = null;
	private String m_szDevProtocol = null;
	private String m_szModelId = null;

	/**
	 * Index 0 is cut and index 1 is link, and 1 means the check mark is shown; initWidget starts
	 * both at 0.
	 */
	private int[] m_clstatus = {1, 1};

	private final String TAG = AppMoreInfoTabOptCutLink.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_cut_link_old);

		parserBundle();
		initWidget();
		initVal();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	@Override
	public void onResume() {
		
		super.onResume();
		Log.i(TAG, "onResume");
	}
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onReStart");
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG,  "onPause");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		default:
			break;
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		boolean bRet = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!event.isCanceled()) {
				this.toExit(0, true);
			} else {
				bRet = super.onKeyUp(keyCode, event);
			}
			break;
		default:
			bRet = super.onKeyUp(keyCode, event);
			break;
		}
		return bRet;
	}
	private void parserBundle() {
		Bundle bd = getIntent().getExtras();
		if (null != bd) {
			m_szDevDid = bd.getString("devDid");
			m_szDevProtocol = bd.getString("devProtocol");
			m_szModelId = bd.getString("modelId");
			Log.i(TAG, "Did = " + m_szDevDid + ", Protocol = " + m_szDevProtocol
					+ ", Type = " + m_szModelId);
		}
	}

	private void initVal() {
		m_httpReq = new SvrRequestParams(this);
		// For protocol "1" this query is skipped, so both marks stay cleared until the user picks
		// one.
		this.doRelay("RELAY?", R.string.str_map_address_value_querying);
	}

	private void initWidget() {
		((TextView) findViewById(R.id.app_items_textView_title))
				.setText(R.string.str_app_fragment_info_tab_opt_cut_link);
		m_rl_cut = (RelativeLayout) findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_cut);
		m_rl_link = (RelativeLayout) findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_link);
		m_btn_back = (Button) findViewById(R.id.opt_sub_alarm_button_confirm_commit_cut_link);
		m_img_cut = (ImageView) findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_cut);
		m_img_link = (ImageView) findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_link);

		m_img_cut.setVisibility(View.GONE);
		// 0 unchecked, 1 checked
		m_clstatus[0] = 0;
		m_img_link.setVisibility(View.GONE);
		m_clstatus[1] = 0;

		m_rl_cut.setOnClickListener(m_onClick);
		m_rl_link.setOnClickListener(m_onClick);
		m_btn_back.setOnClickListener(m_onClick);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(
				m_onClick);
	}

	private void procOnClick(View v) {
		switch (v.getId()) {
		case R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_cut:
			// Checking one option clears the other, so at most one entry is 1. Tapping an option
			// that is already checked does nothing.
			if (m_clstatus[0] == 0) {
				m_img_cut.setVisibility(View.VISIBLE);
				m_clstatus[0] = 1;
				if (m_clstatus[1] == 1) {
					m_img_link.setVisibility(View.GONE);
					m_clstatus[1] = 0;
				}
			}
			break;
		case R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_link:
			if (m_clstatus[1] == 0) {
				m_img_link.setVisibility(View.VISIBLE);
				m_clstatus[1] = 1;
				if (m_clstatus[0] == 1) {
					m_img_cut.setVisibility(View.GONE);
					m_clstatus[0] = 0;
				}
			}
			break;

		case R.id.app_items_imageButton_left:
			this.toExit(0, true);
			break;

		case R.id.opt_sub_alarm_button_confirm_commit_cut_link:
			// Because the marks exclude each other, the error branch is reached only when neither
			// is checked.
			if (m_clstatus[0] == 1 && m_clstatus[1] != 1) {
				this.doRelay("RELAY,1#",
						R.string.str_usr_forgot_password_sending);
			} else if (m_clstatus[1] == 1 && m_clstatus[0] != 1) {
				this.doRelay("RELAY,0#",
						R.string.str_usr_forgot_password_sending);
			} else {
				this.showTipDlg(getString(R.string.str_msgdlg_set_fail_param_error));
				break;
			}
			break;

		default:
			break;
		}
		Log.i(TAG, "procOnClick = " + v.getId());
	}

	private void doHyMySelf() {
		m_ihttpStatus = 0;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, "MYSELF", "5", m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}

	private void doHyRelay() {
		m_ihttpStatus = 8;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		// m_dplHyMySelf is set here, because onHttpFinish calls this only after a MYSELF reply
		// that parsed and held a PASSWORD. For example, a cut with password p sends "RELAY,p,1".
		String szCmd = "RELAY," + m_dplHyMySelf.val4key("PASSWORD") + "," + (m_bCut ? "1" : "0");
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, szCmd, "5", m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
		Log.i(TAG, "cmd = RELAY," + (m_bCut ? "1" : "0"));
	}

	private void doRelay(String stil, int i) {
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		// m_bCut is set before the MYSELF step so that the later doHyRelay builds the state the
		// user chose.
		m_bCut = stil.equals("RELAY,1#");
		// Protocol "1" goes through MYSELF then RELAY for set commands and skips the "RELAY?"
		// query. Other protocols send stil directly.
		if (m_szDevProtocol.equals("1")) {
			if (!stil.equals("RELAY?"))
				this.doHyMySelf();
		} else {
			m_ihttpStatus = 515;
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
					m_szDevProtocol, stil, "9", m_responseHandler);
			loadingDialogShow(getString(i), false);
		}
		Log.i(TAG, "cmd = RELAY," + (m_bCut ? "1" : "0"));
	}

	private void onHttpSuccess(String response) {
		m_bHttpSuccess = true;
		m_szResponse = response;
		// Only the MYSELF step parses into pairs here. A reply that fails to parse or lacks
		// PASSWORD marks the step failed, which stops the chain in onHttpFinish.
		if (515 != m_ihttpStatus
				&& 8 != m_ihttpStatus) {
			if (m_ihttpStatus == 0) {
				m_dplHyMySelf = new DevPairListHongyuan(response);
				Log.i(TAG, "m_dplHyMySelf = " + m_dplHyMySelf);
				if (!m_dplHyMySelf.isValidParser()
						|| m_dplHyMySelf.val4key("PASSWORD") == null)
					m_bHttpSuccess = false;
			}
		} else {
			// "OFF" marks link and "ON" marks cut, matching the commit mapping of cut to
			// "RELAY,1#". The flag set here stops the later success tip from appearing.
			String sal = subStringall(response);
			sal.trim();
			Log.i(TAG, "sal=: " + sal);
			if (sal.equals("OFF")) {

				m_img_link.setVisibility(View.VISIBLE);
				m_clstatus[1] = 1;
				m_img_cut.setVisibility(View.GONE);
				m_clstatus[0] = 0;
				m_b_select = true;
			} else if (sal.equals("ON")) {

				m_img_link.setVisibility(View.GONE);
				m_clstatus[0] = 1;
				m_img_cut.setVisibility(View.VISIBLE);
				m_clstatus[1] = 0;
				m_b_select = true;
			} else if (sal.equals("OK")) {

				m_bHttpSuccess = true;
			} else
				m_bHttpSuccess = false;
		}
	}

	/**
	 * Returns the first of "OFF", "ON" or "OK" found anywhere in the text, in that priority, or ""
	 * when none occurs. For example, "RELAY ON OK" gives "ON".
	 */
	private String subStringall(String str) {
		String sub;
		if (str.indexOf("OFF") != -1) {
			sub = "OFF";
		} else if (str.indexOf("ON") != -1) {
			sub = "ON";
		} else if (str.indexOf("OK") != -1) {
			sub = "OK";
		} else
			sub = "";

		return sub;

	}

	private void onHttpFinish() {
		if (m_bHttpSuccess) {
			// A successful relay step ends the flow, and the tip is skipped when the reply was
			// only a state report.
			if (515 == m_ihttpStatus
					|| 8 == m_ihttpStatus) {
				String szMsg = getString(R.string.str_msgdlg_set_ok);
				if (!m_b_select) {
					this.loadingDialogDismiss();
					this.showTipDlg(szMsg);

				} else {
					this.loadingDialogDismiss();
					m_b_select = false;
				}
			} else if (m_ihttpStatus == 0) {
				// A good MYSELF reply moves on to the password RELAY step and keeps the loading
				// dialog open.
				this.doHyRelay();
			} else {

				this.loadingDialogDismiss();
			}
		} else {
			this.loadingDialogDismiss();
			// Only transport failures show an error. A reply that arrived but was rejected just
			// closes the loading dialog.
			if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
				String szMsg = getString(R.string.str_msgdlg_set_fail);
				this.showErrDlg(szMsg);
			}
		}
	}

}

/*
 * Password-change screen with fields for the old, new and confirmation password, each with an icon
 * that toggles whether its text is masked. Commit checks the input locally, sends the old and new
 * passwords as JSON for the logged-in user, and on a zero error code returns the new password to
 * the caller in the result intent; server errors and send failures show a tip dialog instead.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.widget.IconTextView;

import org.json.JSONObject;

public class ModifyPassword extends AppBaseActivity {
	public static final String TAG = ModifyPassword.class.getSimpleName();
	private EditText old_pw, new_pw, com_pw;
	private IconTextView old_ic, new_ic, com_ic;
	private SvrRequestParams request;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, true);
				break;

			case R.id.button_commit:
				modify();
				break;
			case R.id.old_icon:
			case R.id.new_icon:
			case R.id.comfirm_icon:
				// toggle between visible and masked password input
				try {
					// The tapped icon's parent must hold the EditText as its first child; any
					// other layout ends in a caught ClassCastException and nothing changes.
					final EditText et = (EditText) ((ViewGroup) v.getParent())
							.getChildAt(0);
					// An input type of exactly 128 switches to 129; any other value, including an
					// initial one that differs from both, switches to 128, and the icon text is
					// swapped to match.
					if (et.getInputType() == 128) {
						et.setInputType(129);
						((IconTextView) v).setText(R.string.hide_password);
					} else {
						et.setInputType(128);
						((IconTextView) v).setText(R.string.show_password);
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}

				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pw_layout);
		// The request object is created after the widgets; it is only needed once commit is
		// tapped.
		initWidget();
		initVal();
	}

	private void initVal() {
		request = new SvrRequestParams(this);

	}

	private void initWidget() {
		((TextView) findViewById(R.id.app_items_textView_title))
				.setText(R.string.modify_password);
		old_pw = (EditText) findViewById(R.id.edit_old_password);
		new_pw = (EditText) findViewById(R.id.edit_new_password);
		com_pw = (EditText) findViewById(R.id.edit_comfirm_password);
		old_ic = (IconTextView) findViewById(R.id.old_icon);
		new_ic = (IconTextView) findViewById(R.id.new_icon);
		com_ic = (IconTextView) findViewById(R.id.comfirm_icon);
		
		old_ic.setOnClickListener(clickListener);
		new_ic.setOnClickListener(clickListener);
		com_ic.setOnClickListener(clickListener);
		
		findViewById(R.id.button_commit).setOnClickListener(clickListener);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(
				clickListener);
	}

	@Override
	public void onBackPressed() {
		toExit(RESULT_CANCELED, true);
	}

	private void modify() {

		final String op = old_pw.getText().toString();
		final String np = new_pw.getText().toString();
		final String cp = com_pw.getText().toString();
		// Checks run in this order and only the first failing one shows a tip: each field needs at
		// least 6 characters, new and confirmation must match, and the new password must differ
		// from the old.
		if (op.length() < 6 || np.length() < 6 || cp.length() < 6) {
			showTipDlg(getString(R.string.str_usr_register_both_password_less_six));
		} else if (!np.equals(cp)) {
			showTipDlg(getString(R.string.str_usr_register_both_password_no_same));
		} else if (op.equals(np)) {
			showTipDlg(getString(R.string.str_app_setting_no_change));
		} else {
			// Each password is escaped by JSONObject.quote, e.g. old abc123 and new xyz789 give
			// {"pw":{"old":"abc123","new":"xyz789"}}.
			String pwj ="{\"pw\":{\"old\":";
			pwj+=JSONObject.quote(op);
			pwj+=",\"new\":";
			pwj+=JSONObject.quote(np);
			pwj+="}}";
			request.ahcToModifyUserInfo(m_app.m_cfg.login_szUsr, pwj,
					new AsyncHttpResponseHandler() {
				
						@Override
						public void onSuccess(String content) {
							Log.i(TAG, content);
							ResponseParser parser = new ResponseParser(content);
							// An error code of 0 counts as success; the new password goes back
							// under the key "loginPassW" with RESULT_OK, and any other code shows
							// the generic failure tip.
							if (parser.err() == 0) {
								final Intent intent = new Intent();
								final Bundle bundle = new Bundle();
								bundle.putString("loginPassW", np);
								intent.putExtras(bundle);
								toExit(RESULT_OK, intent,true);
								
							} else {
								showTipDlg(getString(R.string.modify_password_default));
								
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							showTipDlg(getString(R.string.str_app_main_in_send_fail));
							Log.i(TAG, String.valueOf(content));
						}

					});
		}
	}

}

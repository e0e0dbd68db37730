/*
 * Edits or deletes one numbered guardian phone entry on a device and sends the change as a text
 * command. The launch bundle supplies the slot index, number and nickname. The screen then shows
 * the number field plus either a nickname spinner or a free-text box, depending on whether the UI
 * language is Chinese. Commit and confirmed delete both pass through doCommit, which builds a
 * MANAGER command and sends it. netFinish returns the outcome to the caller only when the reply
 * contains "OK".
 */
package com.lorvetix.tracker_old;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.adapter.SinpleSpinnerAdapter;
import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.widget.ClearEditText;
import com.widget.CustomSinnper;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppGurdianshipNumEdit extends BaseCmdCacheActivity_old {
	private IconTextView at_right;
	private CustomSinnper numSinnper;
	private ClearEditText m_et_num;
	private EditText numEdit;
	/**
	 * Chooses the nickname input: the spinner when true, the EditText when false. Both doCommit
	 * and initVal read it.
	 */
	private boolean isCN = false;
	private String m_szModelId;
	private SvrRequestParams m_httpReq;

	/**
	 * Slot being edited, taken from the "index" extra. It stays -1 when the extra is absent, and
	 * then -1 goes into the command and the result.
	 */
	private int number_index = -1;
	private String number, nickname;
	/**
	 * False once the entry is known to exist, either because the bundle carried "number" or
	 * because a commit succeeded. While true, delete only shows a tip.
	 */
	private boolean isnew = true;

	/**
	 * Dialog tag that lets onDialogClick recognise the delete confirmation.
	 */
	private final int delete_comfirm = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_gurdianship_num_edit);
		// Must run first: initWidget fills the views from nickname, number and m_szModelId.
		// initVal must run before any commit, because it creates m_httpReq.
		parserBundle();
		initWidget();
		initVal();
	}

	@Override
	protected void sure2Exit() {
		// Leaving without saving reports RESULT_CANCELED to the caller.
		toExit(Activity.RESULT_CANCELED, true);
	}

	@Override
	protected void noCache() {
	}

	@Override
	protected void hadCache() {
	}

	@Override
	protected void netRetry() {
	}

	@Override
	protected void netStart() {
	}

	@Override
	protected void netFinish() {
		// Any reply containing "OK" counts as success. Other replies leave the screen open with
		// the pending edit still flagged.
		if (m_szResponse.contains("OK")) {
			isAltered = false;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("index", number_index);
			// After a delete, doCommit has set number to "", so the result carries only the index.
			// After a commit it also carries the new number and nickname.
			if (!"".equals(number)) {
				isnew = false;
				bundle.putString("number", number);
				bundle.putString("nickname", nickname);
			}
			intent.putExtras(bundle);
			toExit(Activity.RESULT_OK, intent, true);
		}
	}

	private void initWidget() {
		TextView title = (TextView) findViewById(R.id.app_items_textView_title);
		title.setText(R.string.str_app_fragment_info_tab_opt_sos_manage_num);
		// Device models "14", "7" and "21" use the SOS-number title instead of the manage-number
		// title.
		if ("14".equals(m_szModelId) || "7".equals(m_szModelId)
				|| "21".equals(m_szModelId)) {
			title.setText(R.string.str_app_fragment_info_tab_opt_sos_num);
		}
		at_right = (IconTextView) findViewById(R.id.app_items_imageButton_right);

		numSinnper = (CustomSinnper) findViewById(R.id.sos_num_sinnper_01);
		m_et_num = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01);

		findViewById(R.id.commit_button).setOnClickListener(clickListener);
		findViewById(R.id.delete_button).setOnClickListener(clickListener);
		numEdit = (EditText) findViewById(R.id.sos_num_text_01);
		numSinnper.setText(nickname);
		numEdit.setText(nickname);
		// The text is filled before the watcher is attached, so this initial value does not mark
		// the screen as altered.
		m_et_num.setText(number);
		m_et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isAltered = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		numSinnper
				.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {

					@Override
					public void onItemSeleted(AdapterView<?> parent, View view,
							int position, long id) {
						isAltered = true;
					}
				});
	}

	@Override
	protected void onDialogClick(int dialogTAG, int which) {
		super.onDialogClick(dialogTAG, which);
		// Only the positive button of the delete confirmation sends the delete.
		if (dialogTAG == this.delete_comfirm
				&& DialogInterface.BUTTON_POSITIVE == which) {
			doCommit(R.id.delete_button);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commit_button:
				doCommit(v.getId());
				break;
			case R.id.delete_button:
				// A slot that was never saved has nothing to delete, so a tip is shown instead of
				// the confirmation.
				if (isnew) {
					String info = getString(R.string.str_msgdlg_none_set);
					showTipDlg(info);
				} else {
					showConfirmDlg(delete_comfirm, getString(
							R.string.str_app_fragment_guardian_num_delete),
							dialogClick);
				}
				break;
			}
		}
	};

	private void doCommit(int dowhat) {
		number = m_et_num.getText().toString();
		// Reads from whichever nickname view initVal made visible.
		nickname =isCN? numSinnper.getText().toString():numEdit.getText().toString();
		// Drops any request still in flight, so only this command's reply reaches the handler.
		m_httpReq.cancelRequests();
		m_httpReq.setTimeOut(45);
		// With index 2, number "555" and nickname "Dad", commit builds "MANAGER,2,555,Dad#", while
		// delete builds "MANAGER,2#" and clears number so netFinish can tell the two apart.
		String szCmd = "MANAGER," + number_index;
		if (R.id.commit_button == dowhat) {
			szCmd += "," + number + "," + nickname;
		} else {
			number = "";
		}
		szCmd += "#";

		// Sent through the shared response handler, whose completion ends in netFinish.
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, szCmd, "9", m_cmdVersion, m_szDevName, "27",
				m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
		Log.i(TAG, "doCommit(" + szCmd + ")");

	}

	@Override
	protected void parserBundle() {
		super.parserBundle();
		if (m_bundle != null) {
			if (m_bundle.containsKey("index")) {
				number_index = m_bundle.getInt("index");
			}
			// 昵称
			if (m_bundle.containsKey("nickname")) {
				nickname = m_bundle.getString("nickname");
			} else {
				// A missing nickname falls back to the default family label. A missing number
				// leaves the field null and the entry treated as new.
				nickname = getString(R.string.sos_num_family);
			}
			// 号码
			if (m_bundle.containsKey("number")) {
				number = m_bundle.getString("number");
				isnew = false;
			}

			m_szModelId = m_bundle.getString("modelId");
		}
	}

	private void setIsCN() {
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = configuration.locale;
		String languge = locale.getLanguage();
		// Matches on the language code only, so any "zh" locale, whatever its region, gets the
		// spinner.
		if (languge.endsWith("zh")) {
			isCN = true;
		}
	}

	private void initVal() {
		m_httpReq = new SvrRequestParams(getApplicationContext());
		m_httpRspHdlr = new ResponseHandler();
		setIsCN();
		// Both input views are already found in initWidget. Only the one matching the language is
		// made visible here.
		if (isCN) {
			numSinnper = (CustomSinnper) findViewById(R.id.sos_num_sinnper_01);
			numSinnper.setVisibility(View.VISIBLE);
			initSpinner();
		} else {
			numEdit = (EditText) findViewById(R.id.sos_num_text_01);
			numEdit.setVisibility(View.VISIBLE);
		}
	}

	private void initSpinner() {
		List<String> relations = new ArrayList<String>();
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
        
		// Fills the spinner with a fixed list of eleven relation names, with rows 36dp tall and
		// the dropdown 150dp high.
		SinpleSpinnerAdapter adapter = new SinpleSpinnerAdapter(this, relations,
				dp2px(36));

		numSinnper.setAdapter(adapter);
		numSinnper.setHeight(dp2px(150));
	}

}

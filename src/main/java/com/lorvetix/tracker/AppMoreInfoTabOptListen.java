/*
 * Screen for entering a phone number, either typed or picked from the contacts, and submitting it
 * as command "10". onCreate inflates the layout, binds the widgets and then calls parserBundle.
 * That order is required because parserBundle writes into m_edNum. Picking a contact goes through
 * launchContact, which uses request code 1316. onActivityResult then collects all of that
 * contact's numbers and offers them in a single-choice dialog, and the chosen number is copied
 * into the field without spaces. Commit sends the field only when it is longer than six
 * characters. queryHySuccess then issues a "LISTEN" query, and the commit callbacks show a
 * confirmation.
 */
package com.lorvetix.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.widget.ClearEditText;

public class AppMoreInfoTabOptListen extends BaseCmdCacheActivity {
	// private - widget
	private Button m_btnAdd = null;
	private Button m_btnCommit = null;
	private ClearEditText m_edNum = null;

	// private - global
	private String m_szOptNum = "";
	protected boolean m_cmdVersion = false;
	protected String m_szDevName = "";
	/**
	 * Row selected in the number dialog, shared by its single-choice listener and its OK listener.
	 */
	private int index = 0;
	private final String TAG = AppMoreInfoTabOptListen.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_more_info_tab_opt_sub_listen);
		initWidget();

		parserBundle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request code of the contact picker started in launchContact()
		if (1316 == requestCode) {
			if (Activity.RESULT_OK != resultCode) {
				Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
				return;
			}

			if (null == data) {
				Log.i(TAG, "(null == data)");
				return;
			}

			ContentResolver cResolver = getContentResolver();
			// The picked contact's URI is queried only to read its _ID. The numbers come from a
			// second query.
			Cursor cursor = cResolver.query(data.getData(), null, null, null, null);

			// A null cursor and an empty cursor both end here. Only a non-null cursor is closed.
			if (null == cursor || false == cursor.moveToFirst()) {
				Log.i(TAG, "(null == cursor)");
				if (null != cursor)
					cursor.close();
				return;
			}

			String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			cursor.close();
			// Selects every phone row whose CONTACT_ID equals the picked id, so one contact can
			// yield several numbers.
			Cursor phone = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
			if (null == phone) {
				Log.i(TAG, "(null == phone)");
				return;
			}

			String szStr = "";
			// Every number is followed by a comma, e.g. "555 0100,555 0199,".
			while (phone.moveToNext()) {
				szStr += phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + ",";
			}
			phone.close();

			if (0 == szStr.length()) {
				Log.i(TAG, "(string.length() == 0)");
				return;
			}

			// Drops the trailing comma before splitting, e.g. "555 0100,555 0199," becomes "555
			// 0100,555 0199" and then {"555 0100", "555 0199"}.
			final String string = szStr.substring(0, szStr.length() - 1);
			final String[] numbers = string.split(",");

			String strMsg = "(string == " + string + ")";
			Log.i(TAG, strMsg);

			// Reset to 0 so that it matches the item the dialog preselects. If the user presses OK
			// without tapping a row, the first number is used.
			index = 0;
			new AlertDialog.Builder(this).setTitle(R.string.str_global_select_number)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(numbers, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String strMsg = "(ChoiceItems - number == " + numbers[which] + ")";
							Log.i(TAG, strMsg);

							index = which;
						}
					}).setPositiveButton(R.string.str_msg_dlg_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only space characters are removed, e.g. "555 0100" becomes
							// "5550100". Other separators are kept.
							char[] chars = numbers[index].toCharArray();
							m_szOptNum = "";
							for (char c : chars) {
								if (c != ' ')
									m_szOptNum = m_szOptNum + c;
							}

							m_edNum.setText(m_szOptNum);

							dialog.dismiss();

							String strMsg = "(PositiveButton - which == " + which + ")";
							Log.i(TAG, strMsg);
						}
					}).setNegativeButton(R.string.str_msg_dlg_btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel clears the field, so a previously entered number is lost as
							// well.
							m_szOptNum = "";
							m_edNum.setText(m_szOptNum);

							dialog.dismiss();

							String strMsg = "(NegativeButton - which == " + which + ")";
							Log.i(TAG, strMsg);
						}
					}).show();
		}
	}

	@Override
	protected void parserBundle() {
		super.parserBundle();

		// Prefills the field with the number passed under "devListenNum". Bundle.getString returns
		// null when the key is absent.
		m_szOptNum = m_bundle.getString("devListenNum");

		m_edNum.setText(m_szOptNum);

		// The same code "10" is the one doSend passes to cmdSend.
		cmdCode = "10";
	}

	@Override
	protected void netStart() {
	}

	@Override
	protected void netFinish() {
	}

	@Override
	protected void netRetry() {
	}

	@Override
	protected void sure2Exit() {
		toExit(0, null, true);
	}

	private void initWidget() {
		TextView tvTitle = (TextView) findViewById(R.id.app_items_textView_title);
		tvTitle.setText(R.string.str_app_fragment_info_tab_opt_listen);

		m_btnCommit = (Button) findViewById(R.id.app_more_info_tab_opt_sub_listen_button_commit);
		m_btnAdd = (Button) findViewById(R.id.app_more_info_tab_opt_sub_listen_add_contact);
		m_edNum = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_listen_sv_ll_rl_et);

		setClick(m_btnCommit, m_btnAdd);
	}

	private void launchContact() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);

		startActivityForResult(intent, 1316);
	}

	/**
	 * Only the length is checked, and it must be at least 7 characters: "5550100" passes and
	 * "555010" fails.
	 */
	private boolean isNumberVaild() {
		int nLen = m_edNum.getText().toString().length();

		if (nLen > 6)
			return true;

		return false;
	}

	private void doSend() {
		// Sends the field's current text rather than m_szOptNum, so edits made after picking a
		// contact are included.
		String[] params = { m_edNum.getText().toString() };

		cmdSend("10", params, "POST", 1);

		loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
	}

	@Override
	protected void noCache() {
	}

	@Override
	protected void hadCache() {
	}

	@Override
	protected void queryHySuccess(Object result) {
		// Builds the follow-up query from the first reply and the field. For example, result "abc"
		// and field "5550100" give "LISTEN,abc,5550100".
		m_ihttpStatus = 3;
		cmdQuerySdzl("LISTEN," + result + "," + m_edNum.getText().toString());
	}

	@Override
	protected void commitHySuccess(Object result) {
		showTipDlg(getString(R.string.str_msgdlg_set_ok));
	}

	@Override
	protected void commitSuccess(Object result) {
		showTipDlg(getString(R.string.str_msgdlg_set_ok));
	}

	@Override
	protected void procOnClick(View view) {
		switch (view.getId()) {

		case R.id.app_more_info_tab_opt_sub_listen_button_commit:
			// An input that is too short is ignored silently: nothing is sent and no message is
			// shown.
			if (isNumberVaild())
				doSend();
			break;

		case R.id.app_more_info_tab_opt_sub_listen_add_contact:
			launchContact();
			break;

		default:
			break;
		}
	}
}

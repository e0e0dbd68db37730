/*
 * Lets the user view and set a device's master phone numbers, typed in or picked from contacts,
 * using one of two command paths chosen by m_szDevProtocol. For protocol "1", four number fields
 * are prepared (row three stays hidden), and commit sends one slot per request with command "12".
 * Each "OK" reply in commitHySuccess moves m_ihttpStatus to the next slot. For any other protocol
 * only the first row shows: it is read with a GET of command "5" and written with a POST or DELETE
 * of it, and the reply is shown by displayElDevParam. A contact button records its slot in
 * m_indexContact before the picker opens, and onActivityResult later writes the chosen number into
 * that slot's field.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.widget.ClearEditText;
import com.widget.IconTextView;

import org.json.JSONArray;
import org.json.JSONException;

public class AppMoreInfoTabOptMasterNum extends BaseCmdCacheActivity {

    /**
     * Consecutive m_ihttpStatus states, one per slot 1 to 4. commitHySuccess moves to the next
     * slot with ++, so these must stay consecutive and in slot order.
     */
    private final static int CMD_COMMIT_HY_NUM1 = 4;
    private final static int CMD_COMMIT_HY_NUM2 = 5;
    private final static int CMD_COMMIT_HY_NUM3 = 6;
    private final static int CMD_COMMIT_HY_NUM4 = 7;

    /**
     * Reset to "0000" by onHttpStart when m_ihttpStatus is 2; nothing else in this class reads it.
     */
    private String hyPassword = "0000";

    private boolean m_bHttpSuccess = false;
    /**
     * Slot 1 to 4 whose contact button was pressed last; while it is 0, displayPhoneNumber writes
     * nowhere.
     */
    private int m_indexContact = 0;
    /**
     * Item chosen in the number dialog; it is reset to 0 before each dialog so it matches the item
     * that is preselected.
     */
    private int index = 0;
    /**
     * Taken from the "fromAlarm" bundle key; the value "alarms" switches the screen title.
     */
    private String m_szFrom = null;

    /**
     * Last known value per slot: displayElDevParam sets slot 1 from the device reply and blanks
     * the other three, and initWidget copies these into the fields.
     */
    private String m_szNum01 = "";
    private String m_szNum02 = "";
    private String m_szNum03 = "";
    private String m_szNum04 = "";
    /**
     * Number taken from the contact dialog, or "" on cancel; displayPhoneNumber writes it into the
     * field for m_indexContact.
     */
    private String m_szOptNum = "";

    private IconTextView m_btn_right = null;
    private Button m_btn_commit = null;

    private ClearEditText m_et_num01 = null;
    private ClearEditText m_et_num02 = null;
    private ClearEditText m_et_num03 = null;
    private ClearEditText m_et_num04 = null;

    private RelativeLayout m_rl_num01 = null;
    private RelativeLayout m_rl_num02 = null;
    private RelativeLayout m_rl_num03 = null;
    private RelativeLayout m_rl_num04 = null;

    private Button m_btn_num01 = null;
    private Button m_btn_num02 = null;
    private Button m_btn_num03 = null;
    private Button m_btn_num04 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_master_num);

        // parserBundle must run first because initWidget reads m_szFrom to pick the title.
        parserBundle();
        initWidget();
    }

    @Override
    protected void noCache() {
        // With nothing cached, the single number is fetched from the device.
        doElQuery();
    }

    @Override
    protected void hadCache() {
        super.hadCache();
        // Clears any commit-chain state (4 to 7) before the cached reply is shown through
        // displayElDevParam.
        m_ihttpStatus = 0;
        onHttpSuccess();
    }

    @Override
    protected void netStart() {
        onHttpStart();
    }

    @Override
    protected void netSuccess(Object result) {
        httpSuccess(result);
    }

    @Override
    protected void netFinish() {
    }

    @Override
    protected void netRetry() {

    }

    @Override
    protected void sure2Exit() {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp("+keyCode+")");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // A cancelled back release falls through to the default handling; an uncancelled
                // one exits here.
                if (!event.isCanceled()) {
                    toExit(0, true);
                    return true;
                }
                break;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles the contact picked by the user and lets them choose one of its numbers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1316 is the request code that launchContact passes to the contact picker.
        if (requestCode == 1316){
            if (android.app.Activity.RESULT_OK != resultCode) {
                Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
            } else {
                // retrieve the URI from the intent result
                if (null == data) {
                    Log.i(TAG, "(null == data)");
                } else {
                    String Phone = "";
                    String Number[];
                    ContentResolver reContentResolverol = getContentResolver();
                    Uri contactData = data.getData();
                    // The picked contact's URI gives one row, whose _ID is then used to look up
                    // that contact's phone rows.
                    Cursor cursor = reContentResolverol.query(contactData, null, null, null, null);
                    if (null == cursor || !cursor.moveToFirst()) {
                        Log.i(TAG, "(null == cursor)");
                        if (null != cursor) {
                            cursor.close();
                        }
                    } else {
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                        // The contact cursor is closed once its _ID is read and the phone query
                        // has been issued.
                        cursor.close();
                        if (null == phone) {
                            Log.i(TAG, "(null == phone)");
                        } else {
                            // Every number is appended with a trailing comma; for example, numbers
                            // "12 34" and "5-6" build "12 34,5-6,".
                            while (phone.moveToNext())
                            {
                                Phone +=phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))+",";
                            }
                            phone.close();
                            if (Phone.length() == 0) {
                                Log.i(TAG, "(string.length() == 0)");
                            } else {
                                // Dropping the final comma and splitting gives back one entry per
                                // number: "12 34,5-6," becomes ["12 34", "5-6"].
                                String string = Phone.substring(0, Phone.length() - 1);
                                Number = string.split(",");
                                Log.i(TAG, "(string == "+string+")");
                                // The dialog preselects item 0, so index starts at 0; pressing OK
                                // without touching the list then takes the first number.
                                index = 0;
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(R.string.str_global_select_number)
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setSingleChoiceItems(Number, 0, new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, final int which) {
                                                Log.i(TAG, "(ChoiceItems - number == "+Number[which]+")");
                                                index = which;
                                            }
                                        })
                                        .setPositiveButton(R.string.str_msg_dlg_btn_ok, new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, final int which) {
                                                // Spaces and hyphens are removed before the number
                                                // is stored, so "12 34-56" becomes "123456".
                                                m_szOptNum = Number[index].replace(" ", "").replace("-", "");
                                                displayPhoneNumber();
                                                dialog.dismiss();
                                                Log.i(TAG, "(PositiveButton - which == "+which+")");
                                            }
                                        })
                                        .setNegativeButton(R.string.str_msg_dlg_btn_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel stores "", so the target field is emptied
                                                // rather than left as it was.
                                                m_szOptNum = "";
                                                displayPhoneNumber();
                                                dialog.dismiss();
                                                Log.i(TAG, "(NegativeButton - which == "+which+")");
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void parserBundle() {
        super.parserBundle();

        if (m_bundle.containsKey("fromAlarm"))
            m_szFrom = (String)m_bundle.getString("fromAlarm");

        // Command "5" is the one that doElQuery and doElCommit send for the non-"1" protocol.
        this.cmdCode = "5";
    }

    private void initWidget() {
        m_btn_right = (IconTextView)findViewById(R.id.app_items_imageButton_right);
        m_btn_commit = (Button)findViewById(R.id.button_commit);

        TextView textView = (TextView)findViewById(R.id.app_items_textView_title);
        // The null check comes first, so a bundle without "fromAlarm" gets the default title.
        if (null != m_szFrom && m_szFrom.equals("alarms"))
            textView.setText(R.string.opt_alarm_all_type_sos);
        else
            textView.setText(R.string.str_app_fragment_info_tab_opt_master_num);

        m_et_num01 = (ClearEditText)findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_01);
        m_et_num02 = (ClearEditText)findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_02);
        m_et_num03 = (ClearEditText)findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_03);
        m_et_num04 = (ClearEditText)findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_04);

        m_rl_num01 = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_01);
        m_rl_num02 = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_02);
        m_rl_num03 = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_03);
        m_rl_num04 = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_04);

        // Row three is hidden under both protocols, even though protocol "1" still commits slot 3
        // from its field.
        m_rl_num03.setVisibility(View.GONE);

        m_btn_num01 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_01);
        m_btn_num02 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_02);
        m_btn_num03 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_03);
        m_btn_num04 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_04);

        setClick(m_btn_right,
                m_btn_commit,
                m_btn_num01,
                m_btn_num02,
                m_btn_num03,
                m_btn_num04);

        // Protocol "1" has no query, so the right button is hidden; IME "next" moves through the
        // fields and "done" closes on the fourth.
        if (m_szDevProtocol.equals("1")) {
            m_btn_right.setVisibility(View.GONE);
            m_et_num01.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            m_et_num02.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            m_et_num03.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            m_et_num04.setImeOptions(EditorInfo.IME_ACTION_DONE);
            m_et_num01.setText(m_szNum01);
            m_et_num02.setText(m_szNum02);
            m_et_num03.setText(m_szNum03);
            m_et_num04.setText(m_szNum04);
        } else {
            ((TextView) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_tv_01)).setText("");
            m_et_num01.setImeOptions(EditorInfo.IME_ACTION_DONE);
            m_et_num01.setText(m_szNum01);
            m_rl_num01.setBackgroundResource(R.drawable.item_preference_single);
            m_rl_num02.setVisibility(View.GONE);
            m_rl_num03.setVisibility(View.GONE);
            m_rl_num04.setVisibility(View.GONE);
        }
    }

    /**
     * The slot must be stored before the picker starts, because onActivityResult has only
     * m_indexContact to tell it which field to fill.
     */
    private void launchContact(final int _index) {
        m_indexContact = _index;
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.PICK");
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1316);
    }

    private void displayPhoneNumber() {
        // The number goes into the matching field, and focus and the cursor move to the end of
        // that field; any other m_indexContact value does nothing.
        switch (m_indexContact) {
            case 1:
                m_et_num01.setText(m_szOptNum);
                m_et_num01.requestFocus();
                m_et_num01.setSelection(m_szOptNum.length());
                return;
            case 2:
                m_et_num02.setText(m_szOptNum);
                m_et_num02.requestFocus();
                m_et_num02.setSelection(m_szOptNum.length());
                return;
            case 3:
                m_et_num03.setText(m_szOptNum);
                m_et_num03.requestFocus();
                m_et_num03.setSelection(m_szOptNum.length());
                return;
            case 4:
                m_et_num04.setText(m_szOptNum);
                m_et_num04.requestFocus();
                m_et_num04.setSelection(m_szOptNum.length());
                return;
            default: return;
        }
    }

    @Override
    protected void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left: {
                toExit(0, true);
                break;
            }

            case R.id.app_items_imageButton_right: {
                if (m_szDevProtocol.equals("1")) {
                    // Under protocol "1", initWidget hides this button, so this branch runs only
                    // if the button is somehow clicked anyway.
                    throw new IllegalStateException("No way to query master num for hongyuan's Protocol");
                } else {
                    doElQuery();
                }
                break;
            }

            case R.id.button_commit: {
                if (m_szDevProtocol.equals("1")) {
                    doHyMySelf();
                } else {
                    doElCommit();
                }
                break;
            }

            // Each contact button passes its row number as the slot for launchContact.
            case R.id.app_more_info_tab_opt_sub_master_num_add_contact_01:
                launchContact(1);
                break;

            case R.id.app_more_info_tab_opt_sub_master_num_add_contact_02:
                launchContact(2);
                break;

            case R.id.app_more_info_tab_opt_sub_master_num_add_contact_03:
                launchContact(3);
                break;

            case R.id.app_more_info_tab_opt_sub_master_num_add_contact_04:
                launchContact(4);
                break;

            default:
                break;
        }
    }

    private void doElQuery() {

        // A query sends command "5" with no parameters.
        cmdSend("5", null, "GET", 0);
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
    }

    private void doElCommit() {
        String number = m_et_num01.getText().toString();
        // An empty field sends DELETE with the single parameter "1"; otherwise the typed text is
        // POSTed as-is.
        if (number == null || "".equals(number)) {
            // 清空
            cmdSend("5", new String[]{"1"}, "DELETE", 1);
        } else {
            cmdSend("5", new String[]{number}, "POST", 1);
        }
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
    }

    private void doHyMySelf() {
        // The commit chain always begins at slot 1.
        m_ihttpStatus = CMD_COMMIT_HY_NUM1;
        doHyCommit();
    }

    /**
     * Sends the slot for the current state and passes that same state, so commitHySuccess knows
     * which slot was sent. Slots 1 to 4 each have a branch here.
     */
    private void doHyCommit() {
        // The loading dialog is shown again before each slot's request; the branch chosen by
        // m_ihttpStatus decides which field and slot number go out.
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
        if (CMD_COMMIT_HY_NUM1 == m_ihttpStatus) {
            commit("1", m_et_num01, CMD_COMMIT_HY_NUM1);
        } else if (CMD_COMMIT_HY_NUM2 == m_ihttpStatus) {
            commit("2", m_et_num02, CMD_COMMIT_HY_NUM2);
        } else if (CMD_COMMIT_HY_NUM3 == m_ihttpStatus) {
            commit("3", m_et_num03, CMD_COMMIT_HY_NUM3);
        } else if (CMD_COMMIT_HY_NUM4 == m_ihttpStatus) {
            commit("4", m_et_num04, CMD_COMMIT_HY_NUM4);
        }
    }

    private void commit(String index, ClearEditText edit, int cmdCode) {
        // The parameters are [slot, number]; an empty field still sends its slot with "".
        String number = edit.getText().toString();
        number = number == null ? "" : number;
        cmdSend("12", new String[]{index, number}, "POST", cmdCode);
    }

    @Override
    protected void commitHySuccess(Object result) {
        // Without "OK" in the reply, the chain stops at the current slot and the later slots are
        // not sent. With four OK replies, the state runs 4 → 5 → 6 → 7, and then the success tip
        // is shown.
        if (null == result || !result.toString().contains("OK")) {
            return;
        }

        // The chain is done when the state is CMD_COMMIT_HY_NUM4; any other state moves to the
        // next state and sends the next slot.
        switch (m_ihttpStatus) {
            case CMD_COMMIT_HY_NUM4:
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
                break;
            default:
                m_ihttpStatus++;
                doHyCommit();
                break;
        }
    }

    private void onHttpStart() {
        // Clearing m_szResponse before each request keeps an earlier reply from being read as this
        // one's.
        if (2 == m_ihttpStatus) {
            hyPassword = "0000";
        }
        m_szResponse = null;
    }

    @Override
    protected void analysisResponse() {
        // Device replies are shown through the same path that hadCache uses.
        onHttpSuccess();
    }

    private void displayElDevParam() {
        if (cmd == null)
            return;

        String result = "";
        try {
            // The content is read as a JSON array whose first element is the number, e.g. ["123"]
            // gives "123"; on a JSONException result stays "", so the field is emptied.
            result = (String)new JSONArray(cmd.getContent()).get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_et_num01.setText(result);
        m_et_num01.setSelection(result.length());
        // Only slot 1 comes from the device here; slots 2 to 4 are reset to "".
        m_szNum01 = result;
        m_szNum02 = "";
        m_szNum03 = "";
        m_szNum04 = "";
    }

    private void onHttpSuccess() {
        displayElDevParam();
    }
}

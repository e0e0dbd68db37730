/*
 * Lets the user view and set the phone numbers a tracking device uses, in one of two command
 * dialects picked by m_szDevProtocol. For protocol "1" four number fields are shown. Commit first
 * sends MYSELF to read the device's PASSWORD, then sends one MANAGER command per slot, and each
 * successful reply starts the next. Any other protocol shows one field, read with CENTER? and set
 * or cleared with a CENTER command. The shared m_ihttpStatus marks which request is in flight;
 * onHttpSuccess, onHttpFinish and netRetry all branch on it, so each send sets it first. Each
 * contact button opens the system contact picker and puts the chosen number into that slot's
 * field.
 */
package com.lorvetix.tracker_old;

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

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairListHongyuan;
import com.taltarex.DevParam;
import com.widget.ClearEditText;
import com.widget.IconTextView;

public class AppMoreInfoTabOptMasterNum extends BaseCmdCacheActivity_old{
    /**
     * Status codes for the four MANAGER slot commits, kept above the 0 (query), 1 (CENTER commit)
     * and 2 (MYSELF) codes so they never collide and so netRetry can step back from one to the one
     * before it.
     */
    final private static int CMD_COMMIT_HY_NUM1 = 4;
    final private static int CMD_COMMIT_HY_NUM2 = 5;
    final private static int CMD_COMMIT_HY_NUM3 = 6;
    final private static int CMD_COMMIT_HY_NUM4 = 7;
    
    private SvrRequestParams m_httpReq = null;
    private DevPairListHongyuan m_dplHyMySelf = null;
    
    /**
     * Set true when a reply arrives and cleared by onHttpSuccess when the reply lacks the expected
     * confirmation; onHttpFinish acts only when it is still true.
     */
    private boolean m_bHttpSuccess = false;
    /**
     * Slot (1 to 4) whose contact button was pressed; displayPhoneNumber writes into that slot's
     * field. It starts at 0, which writes nothing.
     */
    private int m_indexContact = 0;
    /**
     * Item currently checked in the number-choice dialog, read when OK is pressed.
     */
    private int index = 0;
    /**
     * Value of the "fromAlarm" bundle entry, or null when absent; it only changes the title.
     */
    private String m_szFrom = null;
    
    /**
     * Last values loaded from the device or confirmed by a slot commit, one per slot.
     */
    private String m_szNum01 = "";
    private String m_szNum02 = "";
    private String m_szNum03 = "";
    private String m_szNum04 = "";
    /**
     * Number picked from a contact, or empty when the choice dialog is cancelled.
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
        // parserBundle must run before initWidget, which reads m_szFrom. initVal creates the
        // request object, so no request can be sent before it runs.
        parserBundle();
        initWidget();
        initVal();
    }
    
    @Override
    protected void sure2Exit() {
    }
    
    @Override
    protected void noCache() {
        // Without a cached reply, the current number is read from the device.
        doElQuery();
    }
    
    @Override
    protected void hadCache() {
        // A cached reply is replayed as a query result; passing false keeps it from being saved to
        // the cache again.
        m_ihttpStatus = 0;
        onHttpSuccess(m_szResponse, false);
    }
    
    @Override
    protected void netRetry() {
        // 0: query, 1: commit, 2: hongyuan MYSELF query, otherwise: hongyuan number commit
        switch (m_ihttpStatus) {
            case 0:
                doElQuery();
                break;
                
            case 1:
                doElCommit();
                break;
                
            case 2:
                doHyMySelf();
                break;
                
            default:
                // doHyCommit moves the status one slot forward before sending, so stepping back
                // one here resends the failed slot. For example, status 6 (slot 3 failed) becomes
                // 5, and doHyCommit resends slot 3 and sets 6 again; status 4 becomes 2, which
                // resends slot 1.
                m_ihttpStatus = (CMD_COMMIT_HY_NUM1 == m_ihttpStatus) ? 2 : m_ihttpStatus - 1;
                doHyCommit();
                break;
        }
    }
    
    @Override
    protected void netStart() {
        onHttpStart();
    }
    
    @Override
    protected void netSuccess(String szContxt) {
        super.netSuccess(szContxt);
        onHttpSuccess(szContxt, true);
    }
    
    @Override
    protected void netFinish() {
        onHttpFinish();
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
        Log.i(TAG, "onPause");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
    
    @Override
    public boolean onKeyUp(int iCode, KeyEvent kv) {
        boolean Res = true;
        Log.i(TAG, "onKeyUp(" + iCode + ")");
        switch (iCode) {
            case KeyEvent.KEYCODE_BACK:
                // A back press that was not cancelled leaves the screen and the event counts as
                // handled; a cancelled one goes to the default handling.
                if (!kv.isCanceled()) {
                    toExit(0, true);
                } else {
                    Res = super.onKeyUp(iCode, kv);
                }
                break;
                
            default:
                Res = super.onKeyUp(iCode, kv);
                break;
        }
        
        return Res;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1316 is the request code launchContact uses for the contact picker.
            case 1316:
                if (RESULT_OK != resultCode) {
                    Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
                    break;
                }
                
                if (null == data) {
                    Log.i(TAG, "(null == data)");
                    break;
                }
                
                ContentResolver reContentResolverol = getContentResolver();
                Uri contactData = data.getData();
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                // The cursor is moved to the first row so the contact's _ID can be read; an empty
                // result ends the handling here.
                if (null == cursor || !cursor.moveToFirst()) {
                    Log.i(TAG, "(null == cursor)");
                    break;
                }
                
                String string = "";
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                        null, null);
                
                if (null == phone) {
                    Log.i(TAG, "(null == phone)");
                    break;
                }
                
                // Every phone number of the contact is joined into one string with a comma after
                // each, so two numbers "111" and "222" give "111,222,".
                while (phone.moveToNext()) {
                    String usernumber = phone.getString(phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    string += usernumber + ",";
                }
                phone.close();
                final String numbers[];
                
                // A contact with no phone numbers gives an empty string, and no dialog is shown.
                if (0 == string.length()) {
                    Log.i(TAG, "(string.length() == 0)");
                    break;
                }
                
                // Drops the trailing comma before splitting, so "111,222," becomes the array
                // {"111", "222"}.
                string = string.substring(0, string.length() - 1);
                numbers = string.split(",");
                Log.i(TAG, "(string == " + string + ")");
                
                // Reset to 0 to match the item the dialog checks first, so pressing OK without
                // touching the list picks the first number.
                index = 0;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.str_global_select_number)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(numbers, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i(TAG,
                                                "(ChoiceItems - number == "
                                                        + numbers[which] + ")");
                                        index = which;
                                    }
                                })
                        .setPositiveButton(R.string.str_msg_dlg_btn_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Uses the last checked item, not the button's which,
                                        // since the positive button reports its own constant
                                        // there.
                                        m_szOptNum = numbers[index];
                                        displayPhoneNumber();
                                        dialog.dismiss();
                                        Log.i(TAG, "(PositiveButton - which == " + which + ")");
                                    }
                                })
                        .setNegativeButton(R.string.str_msg_dlg_btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling writes an empty string, which clears the
                                        // target slot's field rather than leaving it as it was.
                                        m_szOptNum = "";
                                        displayPhoneNumber();
                                        dialog.dismiss();
                                        Log.i(TAG, "(NegativeButton - which == " + which + ")");
                                    }
                                })
                        .show();
                break;
                
            default:
                break;
        }
    }
    
    @Override
    protected void parserBundle() {
        super.parserBundle();
        // Null when the starting Intent's bundle has no "fromAlarm" entry.
        m_szFrom = m_bundle.getString("fromAlarm");
    }
    
    private void initVal() {
        // The same request object and response handler serve every command on this screen.
        m_httpReq = new SvrRequestParams(this);
        m_httpRspHdlr = new BaseCmdCacheActivity_old.ResponseHandler();
    }
    
    private void initWidget() {
        TextView tmp = null;
        
        tmp = (TextView) findViewById(R.id.app_items_textView_title);
        tmp.setText(R.string.str_app_fragment_info_tab_opt_master_num);
        
        m_btn_right = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        m_btn_commit = (Button) findViewById(R.id.button_commit);
        
        m_et_num01 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_01);
        m_et_num02 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_02);
        m_et_num03 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_03);
        m_et_num04 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_04);
        
        m_rl_num01 = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_01);
        m_rl_num02 = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_02);
        m_rl_num03 = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_03);
        m_rl_num04 = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_04);
        
        m_btn_num01 =(Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_01);
        m_btn_num02 =(Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_02);
        m_btn_num03 =(Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_03);
        m_btn_num04 =(Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_04);
        
        setClick(m_btn_right, m_btn_commit, m_btn_num01, m_btn_num02, m_btn_num03,m_btn_num04);
        
        tmp = (TextView) findViewById(R.id.app_items_textView_title);

        // The "alarms" caller gets the alarm SOS title. Protocol "1" with no caller gets the SOS
        // title. Every other case keeps the master-number title set above.
        if(null != m_szFrom && m_szFrom.equals("alarms")){
            tmp.setText(R.string.opt_alarm_all_type_sos);
        }else if (m_szDevProtocol.equals("1") && null == m_szFrom) {
            tmp.setText(R.string.str_app_fragment_info_tab_opt_sos_num);
        }
        
        // Protocol "1" has no query command, so the refresh button is hidden and all four fields
        // chain with Next and end with Done.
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
            // Other protocols hold only one number: the row-1 label is cleared, rows 2 to 4 are
            // hidden, and row 1 takes the single-item background.
            TextView title = (TextView) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_tv_01);
            title.setText("");
            m_et_num01.setImeOptions(EditorInfo.IME_ACTION_DONE);
            m_et_num01.setText(m_szNum01);
            m_rl_num01.setBackgroundResource(R.drawable.item_preference_single);
            m_rl_num02.setVisibility(View.GONE);
            m_rl_num03.setVisibility(View.GONE);
            m_rl_num04.setVisibility(View.GONE);
        }
    }
    
    private void launchContact(int index) {
        // Stored before the picker opens, because onActivityResult only gets the chosen contact,
        // not which slot asked for it.
        m_indexContact = index;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1316);
    }
    
    private void displayPhoneNumber() {
    	 // Fills the chosen slot's field, focuses it and puts the caret after the last character;
    	 // any other slot value does nothing.
    	 switch (m_indexContact) {
         case 1:
             m_et_num01.setText(m_szOptNum);
             m_et_num01.requestFocus();
             m_et_num01.setSelection(m_szOptNum.length());
             break;
             
         case 2:
             m_et_num02.setText(m_szOptNum);
             m_et_num02.requestFocus();
             m_et_num02.setSelection(m_szOptNum.length());
             break;
             
         case 3:
             m_et_num03.setText(m_szOptNum);
             m_et_num03.requestFocus();
             m_et_num03.setSelection(m_szOptNum.length());
             break;
             
         case 4:
             m_et_num04.setText(m_szOptNum);
             m_et_num04.requestFocus();
             m_et_num04.setSelection(m_szOptNum.length());
             break;
             
         default:
             break;
     }
    }
    
    @Override
    protected void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(0, true);
                break;
                
            case R.id.app_items_imageButton_right:
                if (m_szDevProtocol.equals("1")) {
                    // This button is hidden for protocol "1" in initWidget; if it is clicked
                    // anyway, this throws.
                    throw new IllegalStateException("No way to query master num for hongyuan's Protocol");
                } else {
                    doElQuery();
                }
                break;
                
            case R.id.button_commit:
                // Protocol "1" commits start by reading MYSELF for the password; the slot commits
                // follow from onHttpFinish.
                if (m_szDevProtocol.equals("1")) {
                    doHyMySelf();
                } else {
                    doElCommit();
                }
                break;
                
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
        m_httpReq.setTimeOut(45);
        // cancelRequests is called before each send, and m_ihttpStatus is set before sending so
        // the reply is routed to the query branch.
        m_httpReq.cancelRequests();
        m_ihttpStatus = 0;
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
                m_szDevProtocol, "CENTER?", "9",
                m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
    }
    
    private void doElCommit() {
        String szNum = m_et_num01.getText().toString();
        String szCmd = "CENTER,";
        // An empty field sends "CENTER,D"; otherwise "12345" sends "CENTER,A,12345".
        if (szNum.length() == 0) {
            szCmd += "D";
        } else {
            szCmd += "A," + szNum;
        }
        m_ihttpStatus = 1;
        m_httpReq.setTimeOut(45);
        m_httpReq.cancelRequests();
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
                m_szDevProtocol, szCmd, "4",
                m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
        Log.i(TAG, "doElCommit(" + szCmd + ")");
    }
    
    private void doHyMySelf() {
        // Status 2 makes onHttpStart drop any earlier MYSELF result, so a stale password is never
        // reused.
        m_ihttpStatus = 2;
        m_httpReq.setTimeOut(45);
        m_httpReq.cancelRequests();
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
                m_szDevProtocol, "MYSELF", "5",
                m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
    }
    
    private void doHyCommit() {
        String szCmd = "MANAGER,";
        // Needs m_dplHyMySelf from a successful MYSELF reply; the password is placed in every slot
        // command, e.g. "MANAGER,<password>,1,<field 1 text>".
        szCmd += m_dplHyMySelf.val4key("PASSWORD") + ",";
        
        // Picks the next slot from the current status and moves the status to it: 2 to slot 1,
        // then 4 to 5, 5 to 6, and any other status to slot 4. Unlike the other senders it shows
        // no new loading dialog, since onHttpFinish shows the progress text.
        if (2 == m_ihttpStatus) {
            szCmd += "1," + m_et_num01.getText().toString();
            m_ihttpStatus = CMD_COMMIT_HY_NUM1;
        } else if (CMD_COMMIT_HY_NUM1 == m_ihttpStatus) {
            szCmd += "2," + m_et_num02.getText().toString();
            m_ihttpStatus = CMD_COMMIT_HY_NUM2;
        } else if (CMD_COMMIT_HY_NUM2 == m_ihttpStatus) {
            szCmd += "3," + m_et_num03.getText().toString();
            m_ihttpStatus = CMD_COMMIT_HY_NUM3;
        } else {
            szCmd += "4," + m_et_num04.getText().toString();
            m_ihttpStatus = CMD_COMMIT_HY_NUM4;
        }
        
        m_httpReq.setTimeOut(45);
        m_httpReq.cancelRequests();
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
                m_szDevProtocol, szCmd, "5",
                m_httpRspHdlr);
    }
    
    /**
     * Shows the device's CENTER value in field 1 with the caret at its end. It records that value
     * as slot 1's value and empties the other three slots, which this protocol does not use.
     */
    private void displayElDevParam(DevParam dp) {
        m_et_num01.setText(dp.center());
        m_et_num01.setSelection(dp.center().length());
        m_szNum01 = dp.center();
        m_szNum02 = "";
        m_szNum03 = "";
        m_szNum04 = "";
    }
    
    private void onHttpStart() {
        // Clears the previous password only when a new MYSELF request starts, so slot commits keep
        // it.
        if (2 == m_ihttpStatus) {
            m_dplHyMySelf = null;
        }
        // Starts each request as failed with no reply until netSuccess reports one.
        m_bHttpSuccess = false;
        m_szResponse = null;
    }
    
    private void onHttpSuccess(String response, boolean isHttp) {
        m_bHttpSuccess = true;
        m_szResponse = response;
        
        // The status set before sending decides how the reply is parsed.
        if (m_ihttpStatus == 0) {
            if (isHttp) {
                // Only live replies are cached; a reply replayed by hadCache is not saved again.
                saveStutes();
            }
            DevParam dp = new DevParam(response);
            displayElDevParam(dp);
            Log.i(TAG, "DevParam = " + dp);
        } else if (1 == m_ihttpStatus) {
            String szSetVal = "";
            String szDelVal = "";
            // replaceAll returns an equal string only when the text is absent, so the commit
            // counts as successful if either "SET CENTER OK" or "DEL CENTER OK" appears.
            szSetVal = response.replaceAll("SET CENTER OK", "");
            szDelVal = response.replaceAll("DEL CENTER OK", "");
            szSetVal = response.replaceAll("SET CENTER OK", "");
            szDelVal = response.replaceAll("DEL CENTER OK", "");
            // fails when neither confirmation appears in the response
            if (szSetVal.equals(response) && szDelVal.equals(response)) {
                m_bHttpSuccess = false;
            }
        } else if (2 == m_ihttpStatus) {
            // A MYSELF reply that cannot be parsed, or has no PASSWORD entry, counts as a failure,
            // so onHttpFinish does not start the slot commits.
            m_dplHyMySelf = new DevPairListHongyuan(response);
            Log.i(TAG, "m_dplHyMySelf = " + m_dplHyMySelf);
            if (!m_dplHyMySelf.isValidParser()
                    || null == m_dplHyMySelf.val4key("PASSWORD")) {
                m_bHttpSuccess = false;
            }
        } else if (CMD_COMMIT_HY_NUM1 == m_ihttpStatus
                || CMD_COMMIT_HY_NUM2 == m_ihttpStatus
                || CMD_COMMIT_HY_NUM3 == m_ihttpStatus
                || CMD_COMMIT_HY_NUM4 == m_ihttpStatus) {
            String szSetVal = "";
            // The slot commit succeeds only if the reply contains "Set Manager OK" with exactly
            // this case.
            szSetVal = response.replaceAll("Set Manager OK", "");
            szSetVal = response.replaceAll("Set Manager OK", "");
            if (szSetVal.equals(response)) {
                m_bHttpSuccess = false;
            }
        }
    }
    
    private void onHttpFinish() {
        // A failed or rejected reply does nothing here, so the MYSELF and slot chain stops at the
        // first failure. A successful query needs no step here, because onHttpSuccess already
        // showed the result.
        if (m_bHttpSuccess) {
            if (1 == m_ihttpStatus) {
                loadingDialogDismiss();
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
                deleteStutes();
            } else if (2 == m_ihttpStatus) {
                // The password is now known, so the slot 1 commit begins.
                doHyCommit();
            } else if (CMD_COMMIT_HY_NUM1 == m_ihttpStatus) {
                // Each confirmed slot stores its field text as that slot's value, shows a progress
                // message for it and sends the next slot.
                m_szNum01 = m_et_num01.getText().toString();
                loadingDialogShow(getString(R.string.str_app_fragment_info_tab_opt_num1_set_success),false);
                doHyCommit();
            } else if (CMD_COMMIT_HY_NUM2 == m_ihttpStatus) {
                m_szNum02 = m_et_num02.getText().toString();
                loadingDialogShow(getString(R.string.str_app_fragment_info_tab_opt_num2_set_success),false);
                doHyCommit();
            } else if (CMD_COMMIT_HY_NUM3 == m_ihttpStatus) {
                m_szNum03 = m_et_num03.getText().toString();
                loadingDialogShow(getString(R.string.str_app_fragment_info_tab_opt_num3_set_success),false);
                doHyCommit();
            } else if (CMD_COMMIT_HY_NUM4 == m_ihttpStatus) {
                m_szNum04 = m_et_num04.getText().toString();
                // Slot 4 is the last in the chain, so it shows the success tip instead of sending
                // another command.
                String szMsg = (String) getString(R.string.str_msgdlg_set_ok);
                showTipDlg(szMsg);
            }
        }
    }
    
}

/*
 * Activity screen that either signs in with an existing account or registers a new one, then
 * passes the entered details to AppMain in an Intent. A radio group switches between two panels,
 * and both the submit button and the GO key on the sign-in password field send control to
 * onBindExit or onBindNew depending on which panel is visible. Registration text is copied into
 * the m_sz fields by getVal, checked field by field by isUsrRegisterVaild, and packed into a
 * Bundle. The IMEI field offers a choice between scanning with CaptureActivity, after the camera
 * permission on API 23 and above, and typing; a scan result returns through onActivityResult with
 * request code 1323. The back key and the title-bar left button both ask for confirmation before
 * leaving.
 */
package com.lorvetix.tracker;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.taltarex.contxt;
import com.util.Regex;
import com.widget.ClearEditText;
import com.widget.CustomDialog;
import com.widget.DialogButton;
import com.widget.IconTextView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AppInputAccount extends AppBaseActivity {
    private final static String TAG = AppInputAccount.class.getName();

    /**
     * Dialog id given to showConfirmDlg, so dialogClick acts only on the exit-confirmation dialog
     * and ignores any other CustomDialog.
     */
    private static final int keycode_back = 801;
    private HttpWrap httpWrap;
    /**
     * Passes the pressed button index and result code 8192 on; procOnActivityResultConfirm acts
     * only on -1, which is DialogInterface.BUTTON_POSITIVE.
     */
    private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (((CustomDialog) dialogInterface).getId() == keycode_back) {
                procOnActivityResultConfirm(i, 8192);
            }
        }
    };

    /**
     * Thin adapters to the proc methods, so one listener instance can be shared by several views
     * and the switch on view id does the dispatch.
     */
    private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            return procOnEditorAction(textView, i, keyEvent);
        }
    };
    private View.OnClickListener m_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            procOnClick(view);
        }
    };
    /**
     * Switches between the sign-in panel and the registration panel; the visibility of m_exit set
     * here is what procOnClick and procOnEditorAction read to choose between onBindExit and
     * onBindNew.
     */
    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            switch (id) {
                case R.id.app_bind_account_exit:
                    //bind exists
                    m_new_register.setVisibility(View.GONE);
                    m_exit.setVisibility(View.VISIBLE);
                    // Removes the focus listener so that leaving the e-mail field in sign-in mode
                    // no longer starts the server check in procOnCheckAccount.
                    m_edAccount.setOnFocusChangeListener(null);
                    break;
                case R.id.app_bind_account_new:
                    //bind new register
                    m_new_register.setVisibility(View.VISIBLE);
                    m_exit.setVisibility(View.GONE);
                    m_edAccount.setFocusable(true);
                    m_edAccount.setFocusableInTouchMode(true);
                    m_edAccount.requestFocus();
                    // Attached only in registration mode; initWidget does not put m_onFocus on the
                    // account field, so the existence check runs only after this branch has run.
                    m_edAccount.setOnFocusChangeListener(m_onFocus);
                    break;
            }
        }
    };
    /**
     * Chooses by comparing the item text with the scan label, not by position, so changing the
     * order of the list in procOnImeiInput does not change the behaviour; any other item means
     * typing by hand.
     */
    private DialogButton.OnItemClickListener clickListener = new DialogButton.OnItemClickListener() {
        @Override
        public void itemClick(int pos, int size, Object item) {
            if (getString(R.string.str_imei_input_code).equals(item.toString())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 1 must match the check in onRequestPermissionsResult, which
                    // starts the scanner once the permission is granted.
                    if (checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        //permission not enabled. try go request
                        requestPermissions(new String[]{Manifest.permission.CAMERA}
                                , 1);
                    } else {
                        launchBarCodeCarmer();
                    }
                } else {
                    // Below API 23 the permission is granted at install, so the scanner starts
                    // without asking.
                    launchBarCodeCarmer();
                }
            } else {
                showSoftInput(m_edImei);
            }
        }
    };
    /**
     * Sends focus changes to a handler by view id; initWidget attaches it to the IMEI and birthday
     * fields, and changeListener adds the account field in registration mode.
     */
    private View.OnFocusChangeListener m_onFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.app_new_usr_register_sub_ed_account:
                    procOnCheckAccount(v, hasFocus);
                    break;
                case R.id.app_new_usr_register_sub_ed_birthday:
                    procOnFocusChange(v, hasFocus);
                    break;
                case R.id.app_new_usr_register_sub_ed_imei:
                    procOnImeiInput(hasFocus);
                    break;
            }
        }
    };
    /**
     * The picker's month is zero-based, so picking 5 March 2001 arrives as (2001, 2, 5) and
     * formatDate gets (2001, 3, 5). Clearing m_dpDlg afterwards tells launchDatePickerDialog that
     * no picker is open.
     */
    private DatePickerDialog.OnDateSetListener m_dateListener = new DatePickerDialog.OnDateSetListener() {
        // Format a date value.
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            final String result = formatDate(year, monthOfYear + 1, dayOfMonth);
            m_edBirthday.setText(result);
            m_edBirthday.setSelection(result.length());
            m_dpDlg.dismiss();
            m_dpDlg = null;
        }
    };
    /**
     * Sign-in panel fields; the m_edAccount and m_edPassw group further down belongs to the
     * registration panel, and the two groups are never mixed.
     */
    private ClearEditText m_edUsr = null;
    private ClearEditText m_edPasW = null;
    private TextView m_tv_title = null;
    private IconTextView m_btn_left = null;
    private Button m_btn_submit = null;
    private RadioGroup m_group = null;
    private RelativeLayout m_new_register = null;
    private RelativeLayout m_exit = null;
    //a:e-mail;w:password;wc:verify password
    private TextView m_tvAccount = null;
    private TextView m_tvPassw = null;
    private TextView m_tvPasswCnf = null;
    //i:imei;key
    private TextView m_tvImei = null;
    private TextView m_tvKey = null;
    //n:nick name
    private TextView m_tvNickName = null;
    //b:birthday
    private DatePickerDialog m_dpDlg = null;
    //e-mail;w:password;wc:verify password
    private ClearEditText m_edAccount = null;
    private ClearEditText m_edPassw = null;
    private ClearEditText m_edPasswCnf = null;
    //n:nick name
    private ClearEditText m_edNickName = null;
    //p:phone
    private ClearEditText m_edPhone = null;
    //b:birthday
    private ClearEditText m_edBirthday = null;
    //i:imei;key
    private ClearEditText m_edImei = null;
    private ClearEditText m_edKey = null;
    //e-mail;w:password;wc:verify password
    private String m_szAccount = "";
    private String m_szPassw = "";
    private String m_szPasswCnf = "";
    //n:nick name
    private String m_szNickName = "";
    //p:phone
    private String m_szPhone = "";
    //b:birthday
    private String m_szBirthday = "";
    //i:imei;key
    private String m_szImei = "";
    private String m_szKey = "";

    /**
     * initVal creates httpWrap before any focus check can need it, and initWidget must run before
     * parserBundle, which writes into m_edNickName.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bind_account);
        initVal();
        initWidget();
        parserBundle();
    }

    /**
     * Returning true consumes the back key so the activity is not closed at once; leaving happens
     * only through the positive button of the confirmation dialog. A key-up that was canceled goes
     * to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            showConfirmDlg(keycode_back, getString(R.string.str_exit_cur_account), dialogClick);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only 1323, the code used by launchBarCodeCarmer, is handled; other request codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1323:
                procOnResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * On success the inherited procOnResultBarCode gives an array whose element 0 goes into IMEI
     * and element 1 into key, and focus moves on to the nickname. A null array leaves both fields
     * unchanged. Any other result code, such as leaving the scanner, puts the keyboard back on
     * IMEI for typing.
     */
    private void procOnResult(int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            String rets[] = procOnResultBarCode(resultCode, data);
            if (null == rets) {
                return;
            }
            m_edImei.setText(rets[0]);
            m_edKey.setText(rets[1]);
            showSoftInput(m_edNickName);
            return;
        } else {
            showSoftInput(m_edImei);
        }
    }

    /**
     * Any button other than -1 does nothing more than close the dialog. AppMain receives from = 18
     * together with the result code passed to toExit.
     */
    private void procOnActivityResultConfirm(int btn, int resultCode) {
        if (-1 == btn) {
            Log.i(TAG, "procOnActivityResultConfirm --> entry");
            Intent intent = new Intent(this, AppMain.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from", 18);
            intent.putExtras(bundle);
            toExit(resultCode, intent, true);
        }
    }

    /**
     * The network check comes first, so nothing is read or validated while offline. getVal must
     * run before isUsrRegisterVaild, which checks only the m_sz copies.
     */
    private void onBindNew() {
        Log.i(TAG, "onBindNew() --> entry");
        if (!m_net.isNetworkAvailable()) {
            showTipDlg(getString(R.string.str_msgdlg_network_disconnected));
        } else {
            getVal();
            if (isUsrRegisterVaild()) {
                loadingDialogShow(getString(R.string.str_usr_register_registering), false);
                // Empty user and password with a non-null bundle make Exit send the registration
                // bundle unchanged instead of building login keys.
                Exit("", "", toBundleExtras());
            }
        }
        Log.i(TAG, "onBindNew() --> exit");
    }

    /**
     * Every field is put in, including an empty phone or birthday, so the receiver always finds
     * all seven keys.
     */
    private Bundle toBundleExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("uid", m_szAccount);
        bundle.putString("pw", m_szPassw);
        bundle.putString("uname", m_szNickName);
        bundle.putString("tel", m_szPhone);
        bundle.putString("bir", m_szBirthday);
        bundle.putString("imei", m_szImei);
        bundle.putString("key", m_szKey);
        return bundle;
    }

    /**
     * Always writes pw and uname, and adds tel and bir only when they are non-empty. For example,
     * phone "555" with no birthday gives {"pw":"…","uname":"…","tel":"555"}, and no phone with
     * birthday "1990-01-02" gives {"pw":"…","uname":"…","bir":"1990-01-02"}.
     */
    private String toJsonExtras() {
        String szInfo = "{\"pw\":\"";
        szInfo += m_szPassw;
        szInfo += "\",";
        szInfo += "\"uname\":\"";
        szInfo += m_szNickName;
        szInfo += "\"";
        if (0 < m_szPhone.length()) {
            szInfo += ",\"tel\":\"";
            szInfo += m_szPhone;
            // The closing quote of tel is written in both branches so that bir, if present,
            // follows a complete pair.
            if (0 < m_szBirthday.length()) {
                szInfo += "\"";
                szInfo += ",\"bir\":\"";
                szInfo += m_szBirthday;
                szInfo += "\"";
            } else {
                szInfo += "\"";
            }
        } else {
            if (0 < m_szBirthday.length()) {
                szInfo += ",\"bir\":\"";
                szInfo += m_szBirthday;
                szInfo += "\"";
            }
        }
        szInfo += "}";
        return szInfo;
    }

    /**
     * Checks run in a fixed order and stop at the first failure; each failure shows one tip,
     * focuses the bad field and puts the cursor at the end, so the user sees only the first error.
     * The phone is never checked.
     */
    private boolean isUsrRegisterVaild() {
        boolean boRet = true;
        //check e-mail
        if (!contxt.isPatternMatch(m_szAccount,
                "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?")) {
            boRet = false;
            showTipDlg(getString(R.string.str_msgdlg_login_usr_email1));
            m_edAccount.requestFocus();
            m_edAccount.setSelection(m_edAccount.getText().toString().length());
            return boRet;
        }
        // The allowed length is 6 to 22 inclusive: "abc12" with 5 characters fails here, 22
        // characters pass, 23 fail in the next check.
        if (6 > m_szPassw.length()) {
            //"密码长度不能小于6位"
            boRet = false;
            showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
            m_edPassw.requestFocus();
            m_edPassw.setSelection(m_edPassw.getText().toString().length());
            return boRet;
        }
        if (22 < m_szPassw.length()) {
            //"密码长度不能大于22位"
            boRet = false;
            showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
            m_edPassw.requestFocus();
            m_edPassw.setSelection(m_edPassw.getText().toString().length());
            return boRet;
        }
        // Rejected when Regex.checkDigit returns true; the tip shown is the all-numbers message.
        if (Regex.checkDigit(m_szPassw)) {
            boRet = false;
            showTipDlg(getString(R.string.str_usr_register_both_password_all_number));
            m_edPassw.requestFocus();
            m_edPassw.setSelection(m_edPassw.getText().toString().length());
            return boRet;
        }
        // An exact, case-sensitive comparison with the copy taken by getVal.
        if (!m_szPasswCnf.equals(m_szPassw)) {
            //两次输入的密码不一致
            boRet = false;
            showTipDlg(getString(R.string.str_usr_register_both_password_no_same));
            m_edPasswCnf.requestFocus();
            m_edPasswCnf.setSelection(m_edPasswCnf.getText().toString().length());
            return boRet;
        }
        // Only the length is checked: exactly 15 characters for IMEI and exactly 6 for key,
        // whatever they contain.
        if (15 != m_szImei.length()) {
            boRet = false;
            showTipDlg(getString(R.string.str_usr_register_imei_exception));
            m_edImei.requestFocus();
            m_edImei.setSelection(m_edImei.getText().toString().length());
            return boRet;
        }
        if (6 != m_szKey.length()) {
            boRet = false;
            showTipDlg(getString(R.string.str_usr_register_key_exception));
            m_edKey.requestFocus();
            m_edKey.setSelection(m_edKey.getText().toString().length());
            return boRet;
        }
        // Length zero means empty text, so the cursor goes to 0; a nickname of only spaces passes.
        if (0 == m_szNickName.length()) {
            boRet = false;
            showTipDlg(getString(R.string.str_usr_register_nick_name_no_null));
            m_edNickName.requestFocus();
            m_edNickName.setSelection(0);
            return boRet;
        }
        // Birthday is optional and is checked with Regex.checkBirthday only when something was
        // entered.
        if (0 < m_szBirthday.length() && !Regex.checkBirthday(m_szBirthday)) {
            boRet = false;
            showTipDlg(getString(R.string.str_usr_register_birthday_invaild));
            m_edBirthday.requestFocus();
            m_edBirthday.setSelection(m_edBirthday.getText().toString().length());
            return boRet;
        }
        return boRet;
    }

    /**
     * Copies the text without trimming, so spaces count toward the length rules; an IMEI of 15
     * digits plus a trailing space has length 16 and is rejected.
     */
    private void getVal() {
        m_szAccount = m_edAccount.getText().toString();
        m_szPassw = m_edPassw.getText().toString();
        m_szPasswCnf = m_edPasswCnf.getText().toString();
        m_szNickName = m_edNickName.getText().toString();
        m_szPhone = m_edPhone.getText().toString();
        m_szBirthday = m_edBirthday.getText().toString();
        m_szImei = m_edImei.getText().toString();
        m_szKey = m_edKey.getText().toString();
    }

    /**
     * The account may match either the e-mail pattern or contxt.regex.mobileNumber. The password
     * follows the same 6 to 22 length and checkDigit rules as registration, with no confirmation
     * field. boRet skips the digit check after a length failure, so only one tip appears.
     */
    private void onBindExit() {
        boolean boRet = true;
        String szUsr = m_edUsr.getText().toString();
        String szPassw = m_edPasW.getText().toString();
        // the account is either an e-mail address or a mobile phone number
        if (contxt.isPatternMatch(szUsr,
                "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?")
                || contxt.isPatternMatch(szUsr, contxt.regex.mobileNumber)) {
            if (6 > szPassw.length() || 22 < szPassw.length()) {
                //密码长度至少6位,最多22位
                boRet = false;
                showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
                m_edPasW.requestFocus();
                m_edPasW.setSelection(szPassw.length());
            }
            if (boRet && Regex.checkDigit(szPassw)) {
                //密码为纯数字
                boRet = false;
                showTipDlg(getString(R.string.str_usr_register_both_password_all_number));
                m_edPasW.requestFocus();
                m_edPasW.setSelection(szPassw.length());
            }
            if (boRet) {
                // A null bundle tells Exit to build the login extras from these two strings.
                Exit(szUsr, szPassw, null);
            }
        } else {
            showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
            m_edUsr.requestFocus();
            m_edUsr.setSelection(szUsr.length());
        }
    }

    /**
     * Login and registration share this exit: only when the bundle is null are loginUsr and
     * loginPassW set, so the two sets of extras never appear together. Both paths use result code
     * 8194.
     */
    private void Exit(String szUsr, String szPassw, Bundle bundle) {
        Intent intent = new Intent(this, AppMain.class);
        if (null == bundle) {
            bundle = new Bundle();
            bundle.putString("loginUsr", szUsr);
            bundle.putString("loginPassW", szPassw);
        }
        intent.putExtras(bundle);
        toExit(8194, intent, true);
    }

    /**
     * Only the GO action on the sign-in password field is handled and consumed. The birthday field
     * has the same listener, but its id is not in the switch, so it always gets false and the
     * default handling.
     */
    private boolean procOnEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (textView.getId()) {
            case R.id.app_bind_account_sub_ed_password:
                if (EditorInfo.IME_ACTION_GO == i) {
                    if (m_exit.getVisibility() == View.VISIBLE) {
                        //bind exists
                        onBindExit();
                    } else {
                        //bind new user
                        onBindNew();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * The submit button takes the same visibility-based branch as the GO key, so both give the
     * same result.
     */
    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_bind_account_button_submit:
                if (m_exit.getVisibility() == View.VISIBLE) {
                    //bind exists
                    onBindExit();
                } else {
                    //bind new user
                    onBindNew();
                }
                break;
            case R.id.app_items_imageButton_left:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                showConfirmDlg(keycode_back, getString(R.string.str_exit_cur_account), dialogClick);
                break;
            // Together with the focus listener, both a tap and a focus gain on the birthday field
            // open the picker.
            case R.id.app_new_usr_register_sub_ed_birthday:
                launchDatePickerDialog();
                break;
        }
    }

    /**
     * Looks up both panels, then wires the listeners. The radio listener is set before check() so
     * that the change to the sign-in option reaches changeListener.
     */
    private void initWidget() {
        m_edUsr = (ClearEditText) findViewById(R.id.app_bind_account_sub_ed_account);
        m_edPasW = (ClearEditText) findViewById(R.id.app_bind_account_sub_ed_password);
        //new user
        m_edAccount = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_account);
        m_edPassw = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_password);
        m_edPasswCnf = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_verify_password);
        m_edNickName = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_name);
        m_edPhone = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_phone);
        m_edBirthday = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_birthday);
        m_edImei = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_imei);
        m_edKey = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_key);
        //tip
        m_tvAccount = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_account);
        m_tvPassw = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_password);
        m_tvPasswCnf = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_verify_password);
        m_tvImei = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_imei);
        m_tvKey = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_key);
        m_tvNickName = (TextView) findViewById(R.id.app_new_usr_register_sub_tv_name);
        m_btn_submit = (Button) findViewById(R.id.app_bind_account_button_submit);
        m_tv_title = (TextView) findViewById(R.id.app_items_textView_title);
        m_btn_left = (IconTextView) findViewById(R.id.app_items_imageButton_left);
        m_group = (RadioGroup) findViewById(R.id.app_bind_account_choose_button);
        m_new_register = (RelativeLayout) findViewById(R.id.app_new_usr_register_sub_RelativeLayout);
        m_exit = (RelativeLayout) findViewById(R.id.app_bind_account_sub_RelativeLayout);

        m_group.setOnCheckedChangeListener(changeListener);
        m_group.check(R.id.app_bind_account_exit);

        m_tv_title.setText(R.string.str_input_account_for_bind);
        m_edPasW.setOnEditorActionListener(m_onEdit);
        m_btn_submit.setOnClickListener(m_onClick);
        m_btn_left.setOnClickListener(m_onClick);
        m_edBirthday.setOnClickListener(m_onClick);
        // When IMEI gains focus, procOnImeiInput asks whether to scan or type.
        m_edImei.setOnFocusChangeListener(m_onFocus);
        //new user
        String szHtml = "<font color='red'>*</font><font color='balck'>" +
                getString(R.string.str_login_usr_account) +
                "</font>";
        // A red asterisk is put in front of the account, password, confirmation, IMEI and key
        // labels; the nickname label gets none.
        m_tvAccount.setText(Html.fromHtml(szHtml));
        szHtml = "<font color='red'>*</font><font color='balck'>" +
                getString(R.string.str_usr_register_sub_password) +
                "</font>";
        m_tvPassw.setText(Html.fromHtml(szHtml));
        szHtml = "<font color='red'>*</font><font color='balck'>" +
                getString(R.string.str_usr_register_sub_verify_password) +
                "</font>";
        m_tvPasswCnf.setText(Html.fromHtml(szHtml));
        szHtml = "<font color='red'>*</font><font color='balck'>" +
                getString(R.string.str_usr_register_sub_imei) +
                "</font>";
        m_tvImei.setText(Html.fromHtml(szHtml));
        szHtml = "<font color='red'>*</font><font color='balck'>" +
                getString(R.string.str_usr_register_sub_key) +
                "</font>";
        m_tvKey.setText(Html.fromHtml(szHtml));
        szHtml = "<font color='red'></font><font color='balck'>" +
                getString(R.string.str_usr_register_sub_nick_name) +
                "</font>";
        m_tvNickName.setText(Html.fromHtml(szHtml));
        m_edBirthday.setOnEditorActionListener(m_onEdit);
        m_edBirthday.setOnFocusChangeListener(m_onFocus);
    }

    /**
     * Pre-fills the nickname from the "openNickName" extra, or with "" when the key is absent.
     */
    private void parserBundle() {
        Bundle bundle = getIntent().getExtras();
        //new user
        m_edNickName.setText(bundle.getString("openNickName", ""));
        bundle.getInt("from", 0);
    }

    /**
     * The HttpWrap instance is used in this screen only by the e-mail existence check in
     * procOnCheckAccount.
     */
    private void initVal() {
        httpWrap = HttpWrap.getInstance(35,
                AppContext.GetServiceAddress(), m_app.getLangVal());
    }

    /**
     * Closes any picker still open before making a new one, so only one exists at a time. The
     * initial date comes from the current calendar.
     */
    private void launchDatePickerDialog() {
        final Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        if (null != m_dpDlg) {
            m_dpDlg.dismiss();
        }
        m_dpDlg = new DatePickerDialog(AppInputAccount.this, m_dateListener, cal.get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance(Locale.ENGLISH).get(Calendar.DATE));
        m_dpDlg.show();
    }

    /**
     * Opens the picker only when focus arrives, not when it leaves.
     */
    private void procOnFocusChange(View v, boolean hasFocus) {
        if (R.id.app_new_usr_register_sub_ed_birthday == v.getId()) {
            if (hasFocus) {
                launchDatePickerDialog();
            }
        }
    }

    /**
     * Runs only when focus leaves the field, and only while the registration option is checked. An
     * invalid address shows a tip at once; a valid one is sent to checkUserExists with 1. Only
     * onFailure does anything visible, showing m_app.getErrorTips(url) when that is not null.
     */
    private void procOnCheckAccount(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (R.id.app_bind_account_new == m_group.getCheckedRadioButtonId()) {
                final String account = ((ClearEditText) view).getText().toString();
                if (!contxt.isPatternMatch(account,
                        "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?")) {
                    showTipDlg(getString(R.string.str_msgdlg_login_usr_email1));
                } else {
                    if (null != httpWrap) {
                        httpWrap.checkUserExists(account, 1, new MyCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String url, Object o) {

                            }

                            @Override
                            public void onFailure(String url, Object msg) {
                                if (null != m_app.getErrorTips(url)) {
                                    showTipDlg(m_app.getErrorTips(url));
                                }
                            }
                        });
                    }

                }
            }
        }
    }

    /**
     * Asks only when focus arrives. Touching outside cannot dismiss the choice, so the user must
     * pick an item, which clickListener then handles.
     */
    private void procOnImeiInput(boolean hasFocus) {
        if (hasFocus) {
            ArrayList<String> lists = new ArrayList<>();
            lists.add(getString(R.string.str_imei_input_code));
            lists.add(getString(R.string.str_imei_input_hand));
            DialogButton dialogButton = new DialogButton(AppInputAccount.this, lists);
            dialogButton.setTitle(getString(R.string.str_imei_input_way));
            dialogButton.setItemClickListener(clickListener);
            dialogButton.setCanceledOnTouchOutside(false);
            dialogButton.show();
        }
    }

    /**
     * Code 1 matches the request made in clickListener; a denial or an empty result leaves the
     * screen as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (1 == requestCode) {
            if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                launchBarCodeCarmer();
            }
        }
    }

    /**
     * Makes the view able to take focus, asks for focus, and then shows the keyboard after 400 ms
     * on a Timer thread. The task cancels its own Timer so that the thread ends after that one
     * run.
     */
    private void showSoftInput(final ClearEditText view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm.showSoftInput(view, 0);
                timer.cancel();
            }
        }, 400);
    }

    /**
     * Request code 1323 sends the scanner's result to onActivityResult and then to procOnResult.
     */
    private void launchBarCodeCarmer() {
        toIntent(new Intent(this, CaptureActivity.class), true,
                1323, true);
    }
}

/*
 * Runs the account sign-up screen in email mode (registerType 0) or phone mode (registerType 1),
 * chosen by the "from" extra. In email mode the submit button validates the form and sends one
 * register request. In phone mode the screen shows a server image code, the user requests an SMS
 * code, and then submits, with each server reply starting the next step. Except the image
 * download, every request reports to httpCallback, which routes successes by request tag and
 * failures by error code. A main-looper Handler applies background results to views, and a
 * finished sign-up returns to login carrying the entered account and password.
 */
package com.lorvetix.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.util.Tools;
import com.misarex.MyCallback;
import com.taltarex.contxt;
import com.widget.ClearEditText;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The m_sz fields hold a snapshot copied from the inputs by getVal or validateMsmvs just before
 * validation, so later network calls read values taken at click time rather than live field text.
 */
public class AppUsrRegister extends AppBaseActivity {

    private static final int REGISTER_SUCCESS = 0x00;
    private static final int REGISTER_ERROR = 0x01;

    // Activity Input variable    
    static public final String REG_INFO_UID = "uid";
    static public final String REG_INFO_PW = "pw";
    static public final String REG_INFO_OPEN = "open";
    static public final String REG_INFO_KEY = "key";
    static public final String REG_INFO_IMEI = "imei";
    static public final String REG_INFO_PHONE = "tel";
    static public final String REG_INFO_NICK_NAME = "uname";

    static public final String REG_INFO_BIRTHDAY = "bir";

    private final int check_email = 0x01;
    private final int register = 0x02;
    /**
     * One client serves every request here; initVal creates it and points it at the primary server
     * base, and httpCallback may switch that base later.
     */
    private HttpWrap httpWrap;
    private String SvrUrl = null;
    private String m_szResponse = "";

    private RelativeLayout m_rlCode = null;
    private RelativeLayout m_rlNickName = null;

    private ClearEditText m_edAccount = null;
    private ClearEditText m_edPassw = null;
    private ClearEditText m_edPasswCnf = null;
    private ClearEditText m_edNickName = null;
    private EditText m_edPhone = null;
    private EditText m_edCode = null;

    private TextView m_tvAccount = null;
    private TextView m_tvPassw = null;
    private TextView m_tvPasswCnf = null;
    private TextView m_tvNickName = null;
    private TextView m_tvCode = null;
    private TextView m_tvPhone = null;
    private ImageView m_ivMsmvc = null;
    private TextView m_tvSms = null;

    private Button m_btnSubmit = null;

    private String m_szAccount = "";
    private String m_szPassw = "";
    private String m_szPasswCnf = "";
    private String m_szNickName = "";
    private String m_szPhone = "";
    private String m_szImei = "";
    private String m_szKey = "";
    private String m_szCode = "";
    private String Registration_type = "";
    /**
     * Becomes true once a failure with code 52000 has switched the server base; after that, a
     * fresh session id resubmits the registration instead of rechecking the account. Nothing in
     * this class sets it back.
     */
    private boolean okhttp = false;

    /**
     * 0 selects email sign-up and 1 phone sign-up; it stays 0 when the "from" extra is absent, and
     * it decides the layout, the validation rules and which requests are sent.
     */
    private int registerType = 0;

    private final String TAG = "AppUsrRegister";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_new_usr_register);

        // The bundle is parsed first because initWidget reads registerType. initVal must come
        // before initWidget, whose phone mode at once requests the image code through httpWrap.
        parserBundle();
        initVal();
        initWidget();
    }

    @Override
    protected void onDestroy() {
        // Cancels the SMS countdown so its timer thread stops posting ticks to the handler once
        // the screen is gone.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");

        // Only an uncancelled back release leaves with RESULT_CANCELED; returning true keeps the
        // default back handling from also running.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!event.isCanceled()) {
                toExit(Activity.RESULT_CANCELED, null, true);

                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    private void showSoftInput(ClearEditText view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        final EditText editText = view;
        final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                manager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 400);
    }

    private void initWidget() {
       // Email mode hides the nickname and phone rows, leaving account, password and confirmation
       // visible.
       if (registerType == 0) {
            findViewById(R.id.app_new_usr_register_sub_rl_name).setVisibility(View.GONE);
            findViewById(R.id.app_new_usr_register_sub_rl_phone).setVisibility(View.GONE);

            TextView title = (TextView) findViewById(R.id.app_items_textView_title);
            title.setText(R.string.str_register_email_address);
        } else {
            TextView title = (TextView) findViewById(R.id.app_items_textView_title);
            title.setText(R.string.str_register_phone_number);
        }

        findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);

        m_rlNickName = (RelativeLayout) findViewById(R.id.app_new_usr_register_sub_rl_name);

        m_edAccount = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_account);
        m_edPassw = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_password);
        m_edPasswCnf = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_verify_password);
        m_edNickName = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_name);
        m_edPhone = (EditText) findViewById(R.id.app_new_usr_register_sub_ed_phone);
        m_edCode = (EditText) findViewById(R.id.app_new_usr_register_sub_ed_img_code);
        m_btnSubmit = (Button) findViewById(R.id.button_commit);

        m_tvAccount = findViewById(R.id.app_new_usr_register_sub_tv_account);
        m_tvPassw = findViewById(R.id.app_new_usr_register_sub_tv_password);
        m_tvPasswCnf = findViewById(R.id.app_new_usr_register_sub_tv_verify_password);
        m_tvNickName = findViewById(R.id.app_new_usr_register_sub_tv_name);
        m_tvCode = findViewById(R.id.app_new_usr_register_sub_tv_img_code);
        m_tvPhone = findViewById(R.id.app_new_usr_register_sub_tv_phone);

        m_ivMsmvc = findViewById(R.id.app_new_usr_register_sub_iv_msmvc);
        // Tapping the image code reloads it through msmvsLoader.
        m_ivMsmvc.setOnClickListener(m_OnClickListener);

        m_btnSubmit.setOnClickListener(m_OnClickListener);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_OnClickListener);
        // When the account field loses focus, m_onFocus starts the session-id request that leads
        // on to the account-exists check.
        m_edAccount.setOnFocusChangeListener(m_onFocus);

        // Each required label gets a leading asterisk rendered from HTML; the nickname label set
        // further down has an empty prefix, so it is not marked.
        String temp = "<font color=\'black\'>*</font><font color=\'balck\'>" + getString(R.string.str_login_usr_account) + "</font>";
        m_tvAccount.setText(Html.fromHtml(temp));

        //密码
        temp = "<font color=\'black\'>*</font><font color=\'balck\'>" + getString(R.string.str_usr_register_sub_password) + "</font>";
        m_tvPassw.setText(Html.fromHtml(temp));

        //确认密码
        temp = "<font color=\'black\'>*</font><font color=\'balck\'>" + getString(R.string.str_usr_register_sub_verify_password) + "</font>";
        m_tvPasswCnf.setText(Html.fromHtml(temp));

        // Phone mode reuses the layout. The account field takes a phone number, m_edPhone gets the
        // SMS-code label and hint, and m_edCode holds the image code shown in m_ivMsmvc.
        if (registerType == 1) {
            m_tvSms = findViewById(R.id.app_new_usr_register_get_smscode);
            m_tvSms.setTextSize(10);
            m_rlCode = findViewById(R.id.app_new_usr_register_sub_rl_img_code);
            m_tvSms.setOnClickListener(m_OnClickListener);

            m_tvSms.setVisibility(View.VISIBLE);
            m_rlCode.setVisibility(View.VISIBLE);

            m_rlNickName.setVisibility(View.GONE);

            m_edAccount.setHint(R.string.str_usr_register_sub_phone_hint);
            m_edAccount.setInputType(InputType.TYPE_CLASS_PHONE);

            String newStr = getString(R.string.str_usr_register_sub_message_hint);
            m_edPhone.setHint(newStr);

            newStr = "<font color=\'black\'>*</font><font color=\'balck\'>" + getString(R.string.str_usr_register_sub_img_code) + "</font>";
            m_tvCode.setText(Html.fromHtml(newStr));

            newStr = getString(R.string.str_usr_register_sub_image_hint);
            m_edCode.setHint(newStr);

            newStr = "<font color=\'black\'>*</font><font color=\'balck\'>" + getString(R.string.str_usr_register_sub_sms_code) + "</font>";
            m_tvPhone.setText(Html.fromHtml(newStr));

            m_edPhone.setInputType(InputType.TYPE_CLASS_TEXT);

            // Fetches the first image code right away, so the user can request an SMS without
            // tapping the image first.
            msmvsLoader();
        } else {
            //昵称
            String newStr = "<font color=\'black\'></font><font color=\'balck\'>" + getString(R.string.str_usr_register_sub_nick_name) + "</font>";
            m_tvNickName.setText(Html.fromHtml(newStr));

            m_edAccount.setHint(R.string.str_usr_register_sub_email_hint);
        }
    }

    private void initVal() {
        // Builds the client with the service address and the current language, then sets the
        // primary base that every request starts from.
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
        httpWrap.setSvrBase("https://api-a.example/");
    }

    private void getVal() {
        // Only the account is stripped of spaces, e.g. "123 456" becomes "123456". Passwords keep
        // their spaces, so the confirmation check compares exactly what was typed.
        m_szAccount = m_edAccount.getText().toString().replaceAll(" ", "");
        m_szPassw = m_edPassw.getText().toString();
        m_szPasswCnf = m_edPasswCnf.getText().toString();
        m_szNickName = m_edNickName.getText().toString();
        m_szPhone = m_edPhone.getText().toString();

        if (null != m_edCode) {
            m_szCode = m_edCode.getText().toString();
        }
    }

    private void parserBundle() {
        Bundle bundle = getIntent().getExtras();

        if (bundle == null)
            return;

        // Keys are read only when present, so a missing "from" leaves email mode and missing
        // credentials leave the fields as empty strings.
        if (bundle.containsKey("from"))
            registerType = bundle.getInt("from");

        if (bundle.containsKey("loginUsr"))
            m_szAccount = bundle.getString("loginUsr");

        if (bundle.containsKey("loginPassW"))
            m_szPassw = bundle.getString("loginPassW");

        // A device IMEI without a serial gets a dialog whose button leads to login through
        // dialogClick. Otherwise both values are read, and either may be null when its key is
        // absent.
        if (bundle.containsKey("devImei") && !bundle.containsKey("devSn")) {
            showDlg(1, getString(R.string.str_err_info_receive), dialogClick, null);
        } else {
            m_szImei = bundle.getString("devImei");
            m_szKey = bundle.getString("devSn");
        }
    }
    /**
     * Checks the getVal snapshot in order and stops at the first failure, showing a tip and
     * placing the cursor at the end of the offending field. The email pattern applies only in mode
     * 0 and the phone pattern only in mode 1. Passwords must be 6 to 22 characters inclusive: 5
     * fails, 6 and 22 pass, 23 fails.
     */
    private boolean isUsrRegisterVaild() {
        boolean isPaternMatch = contxt.isPatternMatch(m_szAccount, "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        if (!isPaternMatch && registerType == 0) {
            showTipDlg(getString(R.string.str_msgdlg_login_usr_email1));

            m_edAccount.requestFocus();
            m_edAccount.setSelection(m_edAccount.getText().toString().replaceAll(" ", "").length());
            return false;
        } else {
            isPaternMatch = contxt.isPatternMatch(m_szAccount, contxt.regex.mobileNumber);
            if (!isPaternMatch && registerType == 1) {
                showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));

                m_edAccount.requestFocus();
                m_edAccount.setSelection(m_edAccount.getText().toString().replaceAll(" ", "").length());
                return false;
            } else {
                if (6 > m_szPassw.length()) {
                    showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));

                    m_edPassw.requestFocus();
                    m_edPassw.setSelection(m_edPassw.getText().toString().length());
                    return false;
                } else if (22 < m_szPassw.length()) {
                    showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));

                    m_edPassw.requestFocus();
                    m_edPassw.setSelection(m_edPassw.getText().toString().length());
                    return false;
                } else if (!m_szPasswCnf.equals(m_szPassw)) {
                    showTipDlg(getString(R.string.str_usr_register_both_password_no_same));

                    m_edPasswCnf.requestFocus();
                    m_edPasswCnf.setSelection(m_edPasswCnf.getText().toString().length());
                    return false;
                }
                // Phone mode also needs an image code of exactly four characters and a non-empty
                // SMS code in m_edPhone. For example, "12a" fails with the code tip before the SMS
                // field is looked at.
                if(registerType == 1){
                    if (m_szCode != null && m_szCode.length() == 4){
                    }else {
                        showTipDlg(getString(R.string.str_velidate_code_error));
                        m_edCode.requestFocus();
                        m_edCode.setSelection(m_szCode == null ? 0: m_szCode.length());
                        return false;
                    }
                    if (null == m_szPhone || "".equals(m_szPhone)) {
                        showTipDlg(getString(R.string.str_velidate_sms_code));
                        m_edPhone.requestFocus();
                        m_edPhone.setSelection(m_szPhone == null ? 0: m_szPhone.length());
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private String toJsonExtras() {
        String jsonExtras = "{\"pw\":\"" + m_szPassw + "\",";
        jsonExtras += "\"uname\":\"" + m_szNickName + "\"";

        if (m_szPhone.length() > 0) {
            jsonExtras += ",\"tel\":\"" + m_szPhone + "\"";
        }

        jsonExtras += "}";

        return jsonExtras;
    }

    /**
     * Network state is checked before any field is read. Phone mode passes the SMS-code field, the
     * account and the image code to httpWrap.pvc without a loading dialog. Email mode shows a
     * loading dialog and registers at once. Both continue in httpCallback.
     */
    private void doHttpUsrRegister() {
        if (!m_net.isNetworkAvailable())
            showTipDlg(getString(R.string.str_msgdlg_network_disconnected));
        else {
            if (registerType == 1) {
                getVal();
                if (true == isUsrRegisterVaild()) {
                    String cellnum = m_edPhone.getText().toString();
                    String pvcCode = m_edCode.getText().toString();
                    String mail = m_edAccount.getText().toString().replaceAll(" ", "");
                    httpWrap.pvc(cellnum, mail, pvcCode,httpCallback);
                }
            } else {
                getVal();
                if (true == isUsrRegisterVaild()) {
                    loadingDialogShow(getString(R.string.str_usr_register_registering), false);
                    httpWrap.register(m_szAccount, m_szPassw, m_szNickName, m_szPhone, m_szImei, m_szKey,httpCallback, Registration_type);
                }
            }
        }
    }

    /**
     * Shared by the two success dialogs and the bad-device dialog; its button leads back to login.
     */
    private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            procOnActivityTips();
        }
    };

    /**
     * Returns RESULT_OK with an intent for the login screen holding the account and password under
     * the same keys parserBundle reads.
     */
    private void procOnActivityTips() {
        Intent intent = new Intent(this, AppLogin.class);

        Bundle bundle = new Bundle();
        bundle.putString("loginUsr", m_szAccount);
        bundle.putString("loginPassW", m_szPassw);
        intent.putExtras(bundle);

        toExit(Activity.RESULT_OK, intent, true);
    }

    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClickListener(v);
        }
    };

    /**
     * Routes four clickable views: back exits cancelled, submit runs doHttpUsrRegister, the image
     * reloads the code, and the SMS link runs validateMsmvs. The SMS link gets this listener only
     * in phone mode.
     */
    private void procOnClickListener(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(Activity.RESULT_CANCELED, null, true);

                break;
            case R.id.button_commit:
                doHttpUsrRegister();
                break;
            case R.id.app_new_usr_register_sub_iv_msmvc:
                msmvsLoader();
                break;
            case R.id.app_new_usr_register_get_smscode:
                validateMsmvs();
                break;
        }
    }

    /**
     * Runs on the main looper because Timer tasks and OkHttp callbacks post from background
     * threads, and views may only be touched on the main thread. What 0x00 carries a countdown
     * value, 0x01 image bytes, and 0x02 a delayed session-id retry.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0x00){
                int countdown = msg.arg1;
                // At zero the timer is torn down and the SMS link is re-enabled; otherwise the
                // remaining seconds are shown, e.g. arg1 299 after the first second.
                if(countdown == 0){
                    stopTimer();
                    m_tvSms.setClickable(true);
                    m_tvSms.setText(R.string.str_request_sms);
                }else {
                    m_tvSms.setText(getString(R.string.str_global_residue) + countdown+"s");
                }
            }else if(msg.what == 0x01){
                byte[] bytes = (byte[]) msg.obj;
                // decodeByteArray returns null for bytes that are not an image, and setting a null
                // bitmap clears the view.
                Bitmap bm = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                m_ivMsmvc.setImageBitmap(bm);
            }else if(msg.what == 0x02){
                Log.i(TAG,"source_SID: AppUsrRegister调用");
                // This retry is scheduled by httpCallback.onFailure after a failed "source"
                // request.
                httpWrap.source(httpCallback,getDeviceId_2());
            }
        }
    };

    private View.OnFocusChangeListener m_onFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // When the account field loses focus, the session id is refreshed. Its success
            // continues to procOnCheckAccount, or to doHttpUsrRegister after a server switch.
            if(!b && view.getId() == R.id.app_new_usr_register_sub_ed_account) {
                Log.i(TAG,"source_SID: AppUsrRegister调用");
                httpWrap.source(httpCallback,getDeviceId_2());
            }
        }
    };

    private String getDeviceId_2() {
        return Tools.getDeviceId(this);
    }


    /**
     * One callback for every httpWrap request. onSuccess reports nonzero server codes and parse
     * errors back through onFailure with a null call, which gives them no tag.
     */
    private MyCallback httpCallback = new MyCallback() {
        @Override
        public void onFailure(String errorcode, Object call) {
            // Code 52000 moves all later requests to the alternate server base, sets okhttp and
            // restarts with a new session id instead of showing an error.
            if ("52000".equals(errorcode)) {
                httpWrap.setSvrBase("https://api-b.example/");
                okhttp = true;
                httpWrap.source(httpCallback,getDeviceId_2());
            }else{
                // call is null when the failure comes from an error code in onSuccess
                String tag = call == null ? null : (String) ((Call) call).request().tag();
                // Each network failure of a "source" request schedules another attempt 5 s later
                // through handler message 0x02; the one-shot Timer cancels itself after firing.
                // Failures for other tags just close the loading dialog and show a tip.
                if("source".equals(tag)){
                    final Timer tExit = new Timer();
                    TimerTask   timerTask= new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(0x02);
                            tExit.cancel();
                        }
                    };
                    tExit.schedule(timerTask, 5000); //延时5s
                }
                loadingDialogDismiss();
                // Codes without a mapped tip close the dialog silently.
                if (null != m_app.getErrorTips(errorcode))
                    showTipDlg(m_app.getErrorTips(errorcode));
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String tag,Object response) {
            // errorcode starts at -1, so a reply without an "errorcode" field counts as a failure:
            // {"sid":"x"} becomes onFailure("-1", null).
            int errorcode = -1;
            try {
                JSONObject jsonObject = new JSONObject(response.toString());

                if (jsonObject.has("errorcode")) {
                    errorcode = jsonObject.getInt("errorcode");
                }
                if (errorcode != 0) {
                    onFailure(errorcode+"", null);
                    return;
                }else if ("source".equals(tag) && jsonObject.has("sid")) {
                    AppContext.sid = jsonObject.getString("sid");
                    Log.i(TAG,"AppUsrRegister 541 APPSID updated");
                    if (okhttp){
                       doHttpUsrRegister();
                    } else {
                        procOnCheckAccount();
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(errorcode + "", null);
                return;
            }

            // Reached with errorcode 0 when the reply is not a "source" reply carrying sid. An
            // account check reloads the image code, an image-code check sends the SMS request, an
            // SMS send starts the countdown, "pvc_velidate" commits, and either register tag shows
            // the success dialog leading to login.
            loadingDialogDismiss();
            switch (tag) {
                case "register":
                    showDlg(0, getString(R.string.str_usr_register_from_email_success), dialogClick, null);
                    break;
                case "checkPhoneExists":
                    msmvsLoader();
                    break;
                case "checkMsmvc":
                    sendPhoneVc();
                    break;
                case "pvc":
                    showTipDlg(getString(R.string.str_receive_sms));
                    startTimer();
                    break;
                case "pvc_velidate":
                    commit();
                    break;
                case "pvc_register":
                    showDlg(0, getString(R.string.str_usr_register_from_phone_success), dialogClick, null);
                    break;
            }
        }
    };

    private void OnCheckEmailFinish() {
        if (!"0".equals(m_szResponse))
            showTipDlg(getString(R.string.str_emal_unavailable));
    }


    /**
     * Checks the account format for the current mode before asking the server whether the account
     * is taken; a bad format shows a tip and nothing is sent. Other registerType values skip the
     * format check.
     */
    private void procOnCheckAccount() {
        String account = m_edAccount.getText().toString().replaceAll(" ", "");

        //验证手机或邮箱 是否被注册
        switch (registerType){
            case 1:
                boolean phoneFormat = contxt.isPatternMatch(account, contxt.regex.mobileNumber);
                if (!phoneFormat) {
                    showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
                    return;
                }
                break;
            case 0:
                boolean isEmail = contxt.isPatternMatch(account, "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
                if (!isEmail) {
                    showTipDlg(getString(R.string.str_msgdlg_login_usr_email1));
                    return;
                }
                break;
        }
        httpWrap.checkUserExists(account,registerType,httpCallback);
    }

    /**
     * Sends the SMS request after the image code was accepted, with the image code, the account
     * and the device identifiers.
     */
    private void sendPhoneVc() {
        String pvcCode = m_edCode.getText().toString();
        String mail = m_edAccount.getText().toString().replaceAll(" ", "");
        httpWrap.pvc(pvcCode, mail, m_szImei, m_szKey, httpCallback);
    }

    /**
     * Final phone registration, built from the snapshot getVal took during submit.
     */
    private void commit() {
        httpWrap.pvc(m_szAccount, m_szPassw, m_szImei, m_szKey, m_szCode, m_szPhone, httpCallback, Registration_type);
    }

    /**
     * Kept in fields so stopTimer can cancel them. Both are nulled after cancel because a
     * cancelled Timer or TimerTask cannot be scheduled again, which makes startTimer build new
     * ones.
     */
    private Timer timer;
    private TimerTask timerTask;
    private void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }
    /**
     * Disables the SMS link, then ticks once a second after a 1 s delay. The task pre-decrements
     * from 300, so the first tick shows 299 and the link comes back after 300 ticks, about five
     * minutes.
     */
    private void startTimer() {
        m_tvSms.setClickable(false);
        if(timer == null){
            timer = new Timer();
        }
        if(timerTask == null){
            timerTask = new TimerTask() {
                private int during = 300;
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    message.what = 0x00;
                    message.arg1 = --during;
                    message.sendToTarget();
                }
            };
        }
        timer.schedule(timerTask, 1000, 1000);
    }
    private boolean procOnEditorAction(TextView v, int actionId) {
        switch (v.getId()) {
            case R.id.app_new_usr_register_sub_ed_birthday:
                if (EditorInfo.IME_ACTION_GO == actionId) {
                    doHttpUsrRegister();

                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Downloads the image code. The bytes are read on the OkHttp thread and handed to the handler
     * as message 0x01, which decodes them on the main thread.
     */
    private void msmvsLoader() {
        httpWrap.imgLoader(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                Message message = handler.obtainMessage();
                message.what = 0x01;
                message.obj  = bytes;
                message.sendToTarget();
            }
        });
    }

    /**
     * Runs before an SMS is requested. It refreshes the account and password snapshots and accepts
     * either the email or the phone pattern regardless of mode. It then applies the same 6-to-22
     * length and confirmation rules and requires a non-empty image code before asking the server
     * to check it.
     */
    private void validateMsmvs() {
        m_szAccount = m_edAccount.getText().toString().replaceAll(" ", "");
        m_szPassw = m_edPassw.getText().toString();
        m_szPasswCnf = m_edPasswCnf.getText().toString();
        boolean isEmail = contxt.isPatternMatch(m_szAccount, "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        boolean isPhone = contxt.isPatternMatch(m_szAccount, contxt.regex.mobileNumber);

       if (!isEmail && !isPhone) {
            showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));

            m_edAccount.requestFocus();
            m_edAccount.setSelection(m_edAccount.getText().toString().replaceAll(" ", "").length());
        } else if (6 > m_szPassw.length()) {
            showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));

            m_edPassw.requestFocus();
            m_edPassw.setSelection(m_edPassw.getText().toString().length());
        } else if (22 < m_szPassw.length()) {
            showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));

            m_edPassw.requestFocus();
            m_edPassw.setSelection(m_edPassw.getText().toString().length());
        } else if (!m_szPasswCnf.equals(m_szPassw)) {
            showTipDlg(getString(R.string.str_usr_register_both_password_no_same));

            m_edPasswCnf.requestFocus();
            m_edPasswCnf.setSelection(m_edPasswCnf.getText().toString().length());
        } else {
            String code = m_edCode.getText().toString();
            if(code == null || "".equals(code)){
                showTipDlg(getString(R.string.str_velidate_code_error));
            } else{
                httpWrap.checkMsmvc(code, m_szImei,m_szKey,httpCallback);
            }
        }

    }
}

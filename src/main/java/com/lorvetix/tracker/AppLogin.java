/*
 * Runs the sign-in screen: it takes credentials from the form or the launching intent, checks
 * their format, and signs in through a shared HttpWrap. Sign-in is a chain of requests that all
 * report to one callback. A "source" request with the device id returns a session id, the account
 * login then returns a token and a power level, and for every power except 3 a device
 * configuration fetch follows before the main screen opens. The fields m_szUsr, m_szPassw and
 * power carry state between these asynchronous steps. The screen also opens the registration,
 * device check, password recovery and email verification screens and reads their results by
 * request code.
 */
package com.lorvetix.tracker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.util.Tools;
import com.misarex.MyCallback;
import com.taltarex.contxt;
import com.util.AppUpdateTool;
import com.util.DevCnf;
import com.util.loginUtil;
import com.widget.ClearEditText;
import com.widget.CustomDialog;
import com.widget.DialogButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogin extends AppBaseActivity
{
    /**
     * Public extra keys. The first two match the keys that loginSuccess uses to pass the
     * credentials on.
     */
    public static final String GET_SZUSR = "m_szUsr";
    public static final String GET_PASSW = "m_szPassw";
    public static final String GET_APPVERINFO = "m_szResponse";
    private HttpWrap httpWrap;
    private View.OnClickListener m_OnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            procOnClickListener(v);
        }
    };
    private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            return procOnEditorAction(v, actionId, event);
        }

    };
    /**
     * Only the positive button acts. Dialog id 1 comes from parserBundle when the login type is 4
     * and opens the device check. Every other id, in practice the 0 used for error 56200, opens
     * email verification for the current user.
     */
    private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                int id = ((CustomDialog) dialog).getId();
                if (id == 1) {
                    toCheckDevice();
                } else {
                    Intent intent = new Intent(AppLogin.this, AppVerifyEmail.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("loginUsr", m_szUsr);
                    intent.putExtras(bundle);
                    toIntent(intent, true, 1, true);
                }

            }
        }
    };

    /**
     * One callback serves all three sign-in requests and picks its branch by the flag string. It
     * shares the power field with HaxDevCnf, so the level stored on "login" is the one used once
     * the device configuration arrives.
     */
    private MyCallback callback = new MyCallback()
    {//handle returned stuff of data info


        @Override
        public void onSuccess(String flag, Object obj) {
            // Every success re-enables the sign-in button and dismisses the loading dialog,
            // including the intermediate "source" step that goes on to send the login request.
            loadingDialogDismiss();
            m_btnSignIn.setClickable(true);
            switch (flag) {

                case "source":
                    try {
                        JSONObject jsonObject = new JSONObject((String) obj);
                        // The login request is sent only when errorcode is 0 and a sid is present.
                        // Any other reply ends the chain silently.
                        if (jsonObject.has("errorcode") && jsonObject.getInt("errorcode") == 0) {
                            if (jsonObject.has("sid")) {
                                AppContext.sid = jsonObject.getString("sid");
                                Log.i("AppLogin", "Applogin 667 APPSID received");
                                toLoginAccountPassw(m_szUsr, m_szPassw);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "login":
                    try {
                        JSONObject jsonObject = new JSONObject((String) obj);
                        String errorcode = jsonObject.getString("errorcode");
                        // An error code of 56200 in a successful reply is handled the same way as
                        // in onFailure: it asks for confirmation and, on the positive button,
                        // opens email verification.
                        if ("56200".equals(errorcode)) {
                            if (m_app.getErrorTips(errorcode) != null) {
                                showConfirmDlg(0, m_app.getErrorTips(errorcode), dialogClick);
                            }

                        } else {
                            Log.i("AppLogin", "account_inactive" + errorcode);
                            httpWrap.setToken(jsonObject.getString("token"));
                            httpWrap.setCookieStore("token", jsonObject.getString("token"));
                            power = 1;// 用户1，分销商2，业务员3
                            if (jsonObject.has("power")) {
                                power = jsonObject.getInt("power");
                            }
                            if (jsonObject.has("u")) {
                                AppContext.uuid = jsonObject.getString("u");
                            }
                            // The "u" cookie is set even when the reply has no "u" field; in that
                            // case AppContext.uuid keeps whatever value it held before.
                            httpWrap.setCookieStore("u", AppContext.uuid);
                            httpWrap.setCookieStore("user", m_szUsr);
                            httpWrap.setCookieStore("bakurl", "https://backup.tracker.example");
                            // Power 3 skips the device configuration and goes straight to
                            // loginSuccess. Every other level waits for the "devFnfo_http" reply,
                            // whose handler HaxDevCnf calls loginSuccess.
                            if (power != 3) {
                                httpWrap.get_dev_cnf(callback);
                            } else {
                                loginSuccess(power);
                            }
                            if (power != 2) {
                                // For power 2 the stored serverbase flag is left unchanged.
                                m_app.setBoolVal4Key("serverbase", m_app.isNewApi());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case "devFnfo_http":
                    HaxDevCnf(obj);
                    break;
            }
        }

        @Override
        public void onFailure(String errorCode, Object obj) {
            m_btnSignIn.setClickable(true);
            loadingDialogDismiss();
            // For these two codes the API flag is flipped and the whole chain restarts from the
            // "source" request. Each further failure with either code flips the flag back and
            // retries again.
            if ("51000".equals(errorCode) || "49999".equals(errorCode)) {
                m_app.setNewApi(!m_app.isNewApi());
                toLogin();
            } else if ("56200".equals(errorCode)) {
                if (m_app.getErrorTips(errorCode) != null) {
                    showConfirmDlg(0, m_app.getErrorTips(errorCode), dialogClick);
                }
            } else if (m_app.getErrorTips(errorCode) != null) {
                showTipDlg(m_app.getErrorTips(errorCode));
            }
        }

        @Override
        public void onStart() {


        }


        // Reads numbered entries under "data" from key "1" upward and stops at the first key that
        // is missing. For example, data {"1":…, "2":…, "4":…} yields entries 1 and 2 only. A JSON
        // error shows a tip and returns before the map is stored or loginSuccess runs, so sign-in
        // stops there.
        private void HaxDevCnf(Object obj) {
            Log.i("AppContext", "HaxDevCnf: " + obj);
            Map<String, DevCnf> devCnfMap = new HashMap<String, DevCnf>();
            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                jsonObject = jsonObject.getJSONObject("data");
                for (int i = 1; jsonObject.has(i + ""); ++i) {
                    devCnfMap.put("" + i, new DevCnf(jsonObject.get("" + i).toString()));
                }
            } catch (JSONException e) {
                showTipDlg(getString(R.string.err_50147));
                return;
            }
            m_app.setMap(devCnfMap);
            loginSuccess(power);
        }

    };
    /**
     * Set by the first Back press and cleared three seconds later; while it is set, a second Back
     * press closes the app.
     */
    private boolean m_bBackPressed2Exit = false;
    private ClearEditText m_edUsr = null;
    private ClearEditText m_edPasW = null;
    private Button m_btnUe = null;
    private Button m_btnSignIn = null;
    private LinearLayout m_rlQqConnect = null;
    private TextView m_tvForgot = null;
    private TextView m_tvRegister = null;
    private LinearLayout m_llForgot = null;
    private LinearLayout m_llRegister = null;
    private String m_szUsr = null;
    private String m_szPassw = null;
    private int m_iLoginType = 0;
    private loginUtil m_loginUtil = null;
    private String m_szResponse = "";
    public int power = 1;// 用户1，分销商2，业务员3
    private final String TAG = "AppLogin";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initVal must run before parserBundle so the credentials start as empty strings.
        // parserBundle must run before initWidget so extras from the launching intent can prefill
        // the form.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_login);

        initVal();
        parserBundle();
        initWidget();
        checkNewVersion();
    }

    /**
     * From Android P on this is ANDROID_ID; before that it is the telephony device id, or
     * ANDROID_ID when reading it is not permitted.
     */
    private String getDeviceId_2() {
        return Tools.getDeviceId(this);
    }

    /**
     * Stores the user and power level, starts the info service, then opens AppMainSaler for power
     * 3 and AppMain for any other level. The credentials are passed on under the same keys as
     * GET_SZUSR and GET_PASSW.
     */
    private void loginSuccess(int power) {
        updateInfo(power);
        m_app.setStringVal4Key("loginUsr", m_szUsr);
        m_app.setIntVal4Key("user_power", power);
        Intent intent;
        if (power == 3) {
            intent = new Intent(AppLogin.this, AppMainSaler.class);
        } else {
            intent = new Intent(AppLogin.this, AppMain.class);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("loginType", 0);
        bundle.putString("m_szUsr", m_szUsr);
        bundle.putString("m_szPassw", m_szPassw);
        intent.putExtras(bundle);
        toIntent(intent, false, 1284, true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Log.i("AppLogin", "onKeyUp(" + keyCode + ")");
        // Each press shows the toast and starts a thread. The first press sets the flag and sleeps
        // for 3000 ms before clearing it, so only a second press inside that window calls
        // finishActivity.
        if(KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
        {
            Toast.makeText(this, R.string.str_app_main_pressed_next_to_exit, Toast.LENGTH_SHORT).show();
            new Thread() {
                public void run() {
                    if(m_bBackPressed2Exit)
                    {
                        m_app.finishActivity();
                    } else
                    {
                        m_bBackPressed2Exit = true;
                        try
                        {
                            Thread.sleep(3000);
                            m_bBackPressed2Exit = false;
                        } catch(InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            }.start();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void checkNewVersion()
    {
        // Below API 23 permissions are granted at install, so the version check runs at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // If any of the three checked permissions is missing, four are requested under code 2,
            // the extra one being READ_EXTERNAL_STORAGE. The version check then waits for
            // onRequestPermissionsResult.
            if(PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_SETTINGS)
                    || PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.READ_CONTACTS))
            {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_SETTINGS,
                        Manifest.permission.READ_CONTACTS}, 2);
            } else
            {
                checkVersion();
            }
        } else
        {
            checkVersion();
        }
    }

    private void checkVersion() {
        AppUpdateTool appUpdateTool = new AppUpdateTool(this);
        appUpdateTool.startUpdate(getAppVer());
    }

    /**
     * Returns the integer versionCode as text, or "0" if the package lookup fails.
     */
    private String getAppVer() {
        PackageManager packageManager = this.getPackageManager();
        String version = "0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == 2) {
                // Only the first result, WRITE_EXTERNAL_STORAGE, decides the outcome. If it is
                // denied, the version check is skipped for this launch.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkVersion();
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i("AppLogin", "onActivityResult(" + requestCode + ", " + resultCode + ")");
        switch(requestCode)
        {
            // Request codes match those passed to toIntent: 1318 for registration, 1362 for the
            // device check and 1319 for password recovery. For 1363, the package file at
            // AppUpdateTool.APK_PATH is installed only on RESULT_OK.
            case 1318:
                procOnActivityResultRegister(resultCode, data);
                break;
            case 1362:
                procOnActivityResultRegDev(resultCode, data);
                break;
            case 1319:
                procOnActivityResultForgot(resultCode, data);
                break;
            case 1363:
                if (RESULT_OK == resultCode) {
                    AppUpdateTool.installAPK(AppUpdateTool.APK_PATH, this);
                }
                break;
        }
    }

    private void initWidget()
    {
        m_edUsr = (ClearEditText)findViewById(R.id.login_usr_input_account);
        m_edPasW = (ClearEditText)findViewById(R.id.login_usr_password_input_val);
        m_btnUe = (Button)findViewById(R.id.login_button_act_trial);
        m_btnSignIn = (Button)findViewById(R.id.login_button_act_login);
        m_rlQqConnect = (LinearLayout)findViewById(R.id.relativelayout_usr_sub_act_btn_connect_qq);
        m_tvForgot = (TextView)findViewById(R.id.login_rl_ll_sub_tv_forget);
        m_tvRegister = (TextView)findViewById(R.id.login_rl_ll_sub_tv_register);
        m_llForgot = (LinearLayout)findViewById(R.id.login_rl_ll_sub_forget);
        m_llRegister = (LinearLayout)findViewById(R.id.login_rl_ll_sub_register);

        m_tvForgot.setText(Html.fromHtml("<u>" + getString(R.string.str_login_forget_password) + "</u>"));
        m_tvRegister.setText(Html.fromHtml("<u>" + getString(R.string.str_login_register) + "</u>"));

        m_btnUe.setOnClickListener(m_OnClickListener);
        m_btnSignIn.setOnClickListener(m_OnClickListener);
        m_rlQqConnect.setOnClickListener(m_OnClickListener);
        m_llForgot.setOnClickListener(m_OnClickListener);
        m_llRegister.setOnClickListener(m_OnClickListener);

        // The form is prefilled, and the user configuration loaded, only when the incoming user
        // matches the email pattern. A phone-number user or an empty one leaves the fields blank.
        if(null != m_szUsr && !"".equals(m_szUsr)
                && contxt.isPatternMatch(m_szUsr,
                "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"))
        {
            m_edUsr.setText(m_szUsr);
            m_edUsr.setSelection(m_szUsr.length());
            m_edPasW.setText(m_szPassw);
            m_app.readUsrCfg(m_szUsr);
            setMapType();
        }
        m_edPasW.setOnEditorActionListener(m_onEdit);
    }
    private void setMapType() {
        // If the saved map type is not a key of the map configuration, it is replaced by the first
        // key the map's iteration yields, and that choice is saved. Nothing changes when the
        // configuration or the user config is null.
        if (m_app.getMapCnf() != null && m_app.m_cfg != null && !m_app.getMapCnf().containsKey(m_app.m_cfg.m_mapType)) {
            // fall back to the first configured map type
            for (Integer mapType : m_app.getMapCnf().keySet()) {
                m_app.m_cfg.m_mapType = mapType;
                m_app.writeUsrCfg(m_app.m_cfg);
                break;
            }

        }
    }
    private void parserBundle()
    {
        Bundle bundle = getIntent().getExtras();
        if(null != bundle)
        {
            if(bundle.containsKey("loginUsr"))
            {
                m_szUsr = bundle.getString("loginUsr");
            }
            // The int extra "from" equal to 56200 asks for confirmation of the email error, the
            // same prompt used after a login reply.
            if (bundle.containsKey("from") && "56200".equals(String.valueOf(bundle.getInt("from")))) {
                if (m_app.getErrorTips("56200") != null) {
                    showConfirmDlg(0, m_app.getErrorTips("56200"), dialogClick);
                }

            }
            if(bundle.containsKey("loginPassW"))
            {
                m_szPassw = bundle.getString("loginPassW");
            }
            if(bundle.containsKey("loginType"))
            {
                m_iLoginType = bundle.getInt("loginType");
            }

            // Login type 4 shows dialog id 1, whose positive button opens the device check.
            if(4 == m_iLoginType)
            {
                showDlg(1,getString(R.string.str_qq_login_unregister), dialogClick, "");
            }
            Log.i("AppLogin", "Usr = " + m_szUsr);
        }
    }

    private void initVal()
    {
        m_szUsr = "";
        m_szPassw = "";
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
        httpWrap.setSvrBase("https://api.tracker.example/");
        // The file expire.push under the app files directory is removed each time this screen is
        // created.
        deleteExpire();
    }

    private void deleteExpire() {
        File expireFile = new File(getFilesDir().getAbsolutePath() + "/expire.push");
        if (expireFile.exists()) {
            expireFile.delete();
        }
    }

    private void toLoginAccountPassw(String szUsr, String szPassW)
    {
        m_szUsr = szUsr;
        m_szPassw = szPassW;
        m_iLoginType = 0;

        // 发送登陆请求并跳转到MainActivity
        procOnActivityResultReqLogin();
    }
    private void toLoginType(int iLoginType)
    {
        m_app.setBoolVal4Key("serverbase", true);
        Intent intent = new Intent(AppLogin.this, AppMain.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 4);
        bundle.putInt("loginType", iLoginType);
        intent.putExtras(bundle);
        toIntent(intent, false, 1284, true);
    }

    /**
     * Points the client at the service address before the "source" request, which starts the chain
     * handled by callback. The loading dialog is shown here only if it is not already visible.
     */
    private void toLogin() {
        if (!loadingDialogInShowing()) {
            loadingDialogShow(getString(R.string.str_app_main_in_linking), true);
        }
        httpWrap.setSvrBase(AppContext.GetServiceAddress());
        httpWrap.source(callback, getDeviceId_2());
    }

    /**
     * Rewrites m_szUsr with all spaces removed and m_szPassw exactly as typed, even when the check
     * fails. The user must match the email pattern or the mobile number pattern, and the password
     * must be 6 to 22 characters long inclusive. For example, 5 characters fail, 22 pass and 23
     * fail.
     */
    private boolean isUsrPasswordVaild(boolean bShowTip)
    {
        m_szUsr = m_edUsr.getText().toString().replaceAll(" ","");
        m_szPassw = m_edPasW.getText().toString();
        boolean isEmail = contxt.isPatternMatch(m_szUsr,
                "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        boolean isPhone = contxt.isPatternMatch(m_szUsr,
                contxt.regex.mobileNumber);
        if(!isEmail && !isPhone)
        {
            if(bShowTip)
                showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid_email1));
        } else if (6 > m_szPassw.length()) {
            if(bShowTip)
                showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
        } else if (22 < m_szPassw.length()) {
            if (bShowTip)
                showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
        } else
        {
            return true;
        }
        return false;
    }
    private void login()
    {
        // If the check fails, the button is made clickable again, since the GO path disabled it
        // before calling here.
        if(isUsrPasswordVaild(true))
        {
            if(!loadingDialogInShowing())
                loadingDialogShow(getString(R.string.str_app_main_in_linking), true);
            toLogin();
        } else
        {
            m_btnSignIn.setClickable(true);
        }
    }

    private void procOnClickListener(View v)
    {
        switch(v.getId())
        {
            case R.id.login_button_act_trial:
                // The trial button fills the form from the stored demo account, falling back to
                // defaults, then goes through the normal validation and sign-in.
                m_edUsr.setText(m_app.getStringVal4Key("demoAccount1", "demo@demo.example"));
                m_edPasW.setText(m_app.getStringVal4Key("demoPassword1", "<demo-password>"));
                login();
            break;
            case R.id.login_button_act_login:
                login();
            break;
            case R.id.login_rl_ll_sub_forget:
                switchAccountType();
            break;
            case R.id.login_rl_ll_sub_register:
                // Registration starts with the device check; its result under 1362 leads on to the
                // registration screen.
                toCheckDevice();
            break;
            case R.id.relativelayout_usr_sub_act_btn_connect_qq:
                showTipDlgPlus(getString(R.string.QQ_title));
            break;
            default:
            break;
        }
    }

    private void saveServer(boolean bBase) {
    }

    private boolean isQQClientInstall()
    {
        PackageManager packageManager = getPackageManager();
        final String QQ_PACKAGE_NAME = "com.tencent.mobileqq" ;
        List<PackageInfo> packInfos = packageManager.getInstalledPackages(0);
        if(null != packInfos)
        {
            for(int i = 0; i < packInfos.size(); ++i)
            {
                if (packInfos.get(i).packageName.equals(QQ_PACKAGE_NAME))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void toCheckDevice() {
        Intent intent = new Intent(AppLogin.this, AppDevRegister.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 4);
        intent.putExtras(bundle);
        toIntent(intent, true, 1362, true);
    }

    private void switchAccountType()
    {
        String[] szArray = new String[2];
        String szTitle = null;
        szArray[0] = getString(R.string.str_password_email);
        szArray[1] = getString(R.string.str_password_phone);
        szTitle = getString(R.string.str_password_forgot);
        List<String> itemList = new ArrayList<String>();
        for(String szItem : szArray)
        {
            itemList.add(szItem);
        }
        DialogButton dialogButton = new DialogButton(this, itemList, false);
        dialogButton.setTitle(szTitle);
        dialogButton.setItemClickListener(new DialogButton.OnItemClickListener()
        {
            @Override
            public void itemClick(int currentGroup, int currentItem, Object object)
            {
                // A currentItem of -1 is ignored. Otherwise the item index (0 for email, 1 for
                // phone) becomes the "from" extra of the recovery screen.
                int iAccountType = currentItem;
                if(-1 != iAccountType)
                {
                    toEditAccount(iAccountType, 1319, null);
                }
            }
        });
        dialogButton.show();
    }

    private void toEditAccount(int iType, int iReqCode, Bundle paramBundle)
    {
        // Request code 1318 opens registration; any other code opens password recovery.
        Class classObj = (1318 == iReqCode)
                ? AppUsrRegister.class : AppForgotPassword.class;
        Intent intent = new Intent(AppLogin.this, classObj);
        Bundle bundle = (null != paramBundle) ? paramBundle : new Bundle();
        bundle.putInt("from", iType);
        // loginUsr is written before isUsrPasswordVaild runs, because that call overwrites m_szUsr
        // from the form. This keeps a value set by the caller, such as the devImei from the device
        // check. The password is passed on only when the form as a whole is valid.
        bundle.putString("loginUsr", m_szUsr);
        if(isUsrPasswordVaild(false))
        {
            bundle.putString("loginPassW", m_szPassw);
        }
        intent.putExtras(bundle);
        toIntent(intent, true, iReqCode, true);
    }

    private void procOnActivityResultRegister(int iResultCode, Intent data)
    {
        // Any result code other than 0 (RESULT_CANCELED) is accepted here, RESULT_OK included.
        // Each credential present in the extras is copied into both its field and the form.
        if(0 != iResultCode && null != data)
        {
            Bundle bundle = data.getExtras();
            if(null != bundle)
            {
                if(bundle.containsKey("loginUsr"))
                {
                    m_szUsr = bundle.getString("loginUsr");
                    m_edUsr.setText(m_szUsr);
                }
                if(bundle.containsKey("loginPassW"))
                {
                    m_szPassw = bundle.getString("loginPassW");
                    m_edPasW.setText(m_szPassw);
                }
            }
        }
    }

    private void procOnActivityResultRegDev(int iResultCode, Intent data) {
        if (RESULT_OK == iResultCode && null != data) {
            Bundle bundle = data.getExtras();
            // The returned bundle is passed on unchanged to the registration screen, with its
            // extras plus "from" and "loginUsr". Error code "0" gives from=1, except when the
            // language is "en", where it is first turned into "1" and gives from=0. Any other code
            // also gives from=0.
            if (null != bundle && bundle.containsKey("errorcode")) {
                String errorcode = bundle.getString("errorcode");
                m_szUsr = bundle.getString("devImei");
                if("0".equals(errorcode) && "en".equals(m_app.getLangVal()))
                    errorcode="1";
                toEditAccount("0".equals(errorcode) ? 1 : 0,
                        1318, bundle);
            }
        }
    }

    private void procOnActivityResultForgot(int iResultCode, Intent data)
    {
        if(RESULT_OK == iResultCode && null != data)
        {
            Bundle bundle = data.getExtras();
            // The form is refilled only when both the user and the password come back.
            if(null != bundle && bundle.containsKey("loginUsr") && bundle.containsKey("loginPassW"))
            {
                m_szUsr = bundle.getString("loginUsr");
                m_szPassw = bundle.getString("loginPassW");
                m_edUsr.setText(m_szUsr);
                m_edPasW.setText(m_szPassw);
            }
        }
    }

    private boolean procOnEditorAction(TextView v, int iActionId, KeyEvent event)
    {
        // Only GO on the password field signs in. It disables the sign-in button first, which
        // is clicked back on when the sign-in stops.
        if(R.id.login_usr_password_input_val == v.getId() && EditorInfo.IME_ACTION_GO == iActionId)
        {
            m_btnSignIn.setClickable(false);
            login();
            return true;
        }
        return false;
    }

    private void procOnActivityResultReqLogin()
    {
        if(0 == m_iLoginType)
        {
            // Sends the login request only for login type 0, with a non-empty user and a password
            // of at least 6 characters. Any other case stops the chain without a message.
            if(0 < m_szUsr.length() && 6 <= m_szPassw.length())
            {
                toVerifyLoginSvr(true);
            }
        }
    }

    private void toVerifyLoginSvr(boolean bConnect)
    {
        // With no network the loading dialog is closed and a tip is shown, and no request is made.
        if(!m_net.isNetworkAvailable())
        {
            loadingDialogDismiss();
            showTipDlg(getString(R.string.str_msgdlg_network_disconnected));
            return;
        }

        // 发送验证请求等待接收验证结果
        m_loginUtil = new loginUtil();
        m_loginUtil.setUsr(m_szUsr);
        m_loginUtil.setPassW(m_szPassw);
        m_loginUtil.setVer(m_app.m_szVersion);
        // The reply arrives at callback under the "login" flag.
        httpWrap.login(m_szUsr, m_szPassw, "", callback);

    }

    private void updateInfo(int power) {
        // The service intent is limited to this app's own package, and it carries the power level
        // under "power".
        Intent mIntent = new Intent();
        mIntent.putExtra("power", power);
        mIntent.setAction("com.lorvetix.tracker.UpdateInfoService");
        mIntent.setPackage(getPackageName());
        startService(mIntent);
    }
}

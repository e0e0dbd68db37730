/*
 * Binds a tracker device to the account using an IMEI and an activation code, either typed in or
 * filled from a barcode scan. Submitting validates both fields, stores them in m_szImei and
 * m_szCode, and starts a chain of requests whose replies all return through httpCallback and are
 * routed by their tag. A check reply either closes the screen with a result bundle, or lists
 * groups, lets the user pick one in a dialog and then adds the device. A launch extra "from" equal
 * to 4 switches to another server base and first fetches a session id before the check.
 */
package com.lorvetix.tracker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.util.Tools;
import com.misarex.MyCallback;
import com.util.Group;
import com.util.Regex;
import com.widget.ClearEditText;
import com.widget.IconTextView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 设备绑定
 *
 */
public class AppDevRegister extends AppBaseActivity {
    public static final String TAG = "AppDevRegister";

    private ClearEditText m_edImei;
    private ClearEditText m_edCode;

    private IconTextView m_btnLeft;
    private IconTextView m_btnRight;
    private Button m_btnSubmit;

    private String m_szImei;
    private String m_szCode;

    /**
     * Holds the "from" launch extra. A value of 4 selects the alternate server and the session-id
     * flow. Any other value, including the default 0 when the extra is absent, selects the direct
     * check-and-add flow.
     */
    private int  m_iform;

    private HttpWrap httpWrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_new_dev_register);

        // parserBundle must run first because initVal and initWidget both branch on m_iform.
        parserBundle();
        initVal();
        initWidget();
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {

        Log.i(TAG, "onKeyUp("+keyCode+")");
        // A back release that was not cancelled closes the screen with RESULT_OK or
        // RESULT_CANCELED depending on m_hasRegOK. Returning true keeps the default back handling
        // from also running.
        if (android.view.KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(m_hasRegOK ? RESULT_OK : RESULT_CANCELED, (Intent)null, true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1323 is the request code launchBarCodeCarmer uses for the scanner, and 1368 is the
            // one startAddgroup uses for the group picker.
            case 1323:
                procOnResult(resultCode, data);
                break;
            case 1368:
                // The picker result is read through data.getExtras(), so a null intent is dropped
                // here.
                if(data!=null)
                    proAddGroupOnResult(resultCode , data);
                break;
        }
    }

    private  void   procOnResult(int resultCode, Intent data) {
        // A null result leaves both fields untouched. Element 0 goes to the IMEI field and element
        // 1 to the code field; a code without a key gives a null element 1 and an empty field.
        String[] result =  procOnResultBarCode(resultCode,data);
        if(result == null) {
            return;
        }
        m_edImei.setText(result[0]);
        m_edCode.setText(result[1]);
        m_edCode.setSelection(m_edCode.length());
    }


    private  void   proAddGroupOnResult(int resultCode, Intent data) {

        Bundle bundle = data.getExtras();
        // Only a result code of 1368 from the picker counts as a choice. Any other code, or
        // missing extras, abandons the add without sending a request.
        if(resultCode != 1368 || bundle == null){
            return ;
        }
        if(bundle.containsKey("gname")) {
            // The chosen name is kept in gname, and the add reuses the IMEI and code that
            // isEnterValid stored before the chain began.
            gname = bundle.getString("gname");
            httpWrap.addDevice(m_szImei, m_szCode,gname, httpCallback);
        }

    }

    private  void   initWidget() {
        m_edImei = findViewById(R.id.app_new_dev_register_sub_ed_imei);
        m_edCode = findViewById(R.id.app_new_dev_register_sub_ed_code);

        m_btnLeft = findViewById(R.id.app_items_imageButton_left);
        m_btnRight = findViewById(R.id.app_items_imageButton_right);
        m_btnSubmit = findViewById(R.id.app_dev_register_button_submit);
        // In the m_iform 4 flow the submit button reads "next" instead of its layout text.
        if(4 == m_iform) {
            m_btnSubmit.setText(R.string.str_usr_forgot_password_next);
        }
        ((TextView)findViewById(R.id.app_items_textView_title)).setText(R.string.str_dev_register_title);
        m_btnRight.setText(R.string.actionbar_2dimension_code);

        m_edImei.setOnEditorActionListener(m_onEdit);
        m_edCode.setOnEditorActionListener(m_onEdit);
        m_btnLeft.setOnClickListener(m_OnClickListener);
        m_btnRight.setOnClickListener(m_OnClickListener);
        m_btnSubmit.setOnClickListener(m_OnClickListener);

    }

    private void initVal() {

        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(),m_app.getLangVal());
        if(4 == m_iform) {
            // The base is changed right after getInstance, so every request this screen sends in
            // the m_iform 4 flow goes to the alternate server.
            httpWrap.setSvrBase("https://api.tracker.example/");
        }
    }

    private    void     parserBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle!=null){
            if(bundle.containsKey("from"))		//来自那个activity
                m_iform = bundle.getInt("from");

        }
    }

    /**
     * 获取设备id
     * API 28 及以上取 ANDROID_ID，否则取 TelephonyManager 的设备号
     * @return 设备id
     */
    private  String getDeviceId_2(){
        return Tools.getDeviceId(this);
    }

    private void doHttpDevRegister() {
        if(!isEnterValid()){
            return;
        }
        // The loading dialog shown here is dismissed at the start of both onSuccess and onFailure
        // in httpCallback.
        loadingDialogShow(getString(R.string.str_usr_register_registering), false);
       if(4 == m_iform) {
           Log.i(TAG, "source_SID: AppDevRegister调用");
           // In this flow the check is not sent yet; the "source" reply supplies the session id
           // and only then calls regck.
           httpWrap.source(httpCallback,getDeviceId_2());
       } else{
            // The "regch_http_add" tag passed here routes the reply to regchAdd.
            httpWrap.regck(m_szImei,m_szCode,httpCallback,"regch_http_add");
        }
    }

    /**
     * Copies both fields into m_szImei and m_szCode, which later requests and the result bundle
     * read. The IMEI is checked before the code, so when both are bad only the IMEI error shows.
     * The failing field gets focus with the caret at its end.
     */
    private boolean isEnterValid() {
        m_szImei = m_edImei.getText().toString();
        m_szCode = m_edCode.getText().toString();
        if(!Regex.checkImei(m_szImei)) {
            showErrDlg(getString(R.string.str_dev_register_err_imei));
            m_edImei.requestFocus();
            m_edImei.setSelection(m_szImei.length());
        } else if(!Regex.checkActivateCode(m_szCode)) {
            showErrDlg(getString(R.string.str_dev_register_err_activate_code));
            m_edCode.requestFocus();
            m_edCode.setSelection(m_szCode.length());
        } else
            return true;
        return false;
    }

    private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return procOnEditorAction(v, actionId);
        }
    };

    /**
     * Only the GO action on the activation code field submits. Any other field or action returns
     * false so the default editor behaviour continues.
     */
    private boolean    procOnEditorAction(TextView v, int actionId) {
        switch (v.getId()) {
            case R.id.app_new_dev_register_sub_ed_code:
                if (EditorInfo.IME_ACTION_GO == actionId) {
                    doHttpDevRegister();
                    return true;
                }
                break;
        }
        return false;
    }

    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            procOnClickListener(v);
        }
    };

    private    void     procOnClickListener(View view) {
        switch (view.getId()) {
            case R.id.app_dev_register_button_submit: {
                doHttpDevRegister();
                break;
            }
            case R.id.app_items_imageButton_left:{	//返回
                toExit(m_hasRegOK ? RESULT_OK : RESULT_CANCELED, (Intent)null, true);
                break;
            }
            case R.id.app_items_imageButton_right:

                // On Android 6.0 and later the camera permission is requested at run time with
                // request code 1, and the scanner then opens from onRequestPermissionsResult. On
                // older versions the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断权限是否需要申请
                    if (checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {//如果没有授权
                        //请求权限
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    }else{//已有权限
                        launchBarCodeCarmer();
                    }
                }else{//系统版本过低，不需要申请权限
                    launchBarCodeCarmer();
                }

                break;

        }
    }
    //权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1){
            // A denied or empty grant result leaves the screen as it is without opening the
            // scanner.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                launchBarCodeCarmer();
            }
        }
    }
    private void launchBarCodeCarmer() {
        Intent i = new Intent(AppDevRegister.this, CaptureActivity.class);
        // Request code 1323 brings the scan back to procOnResult through onActivityResult.
        toIntent(i, true, 1323, true);
    }


    private MyCallback httpCallback = new MyCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String f, Object data) {

            loadingDialogDismiss();
            // The "source" reply is parsed here rather than in onHttpSuccess because it only
            // supplies the session id for the next request.
            if("source".equals(f)){
                JSONObject jsonLogin;
                String  errcode;
                try {
                    jsonLogin = new JSONObject((String)data);
                    // A reply without "errorcode" is ignored: the loading dialog is already
                    // dismissed and no message is shown.
                    if(!jsonLogin.has("errorcode"))
                        return ;
                    // The integer code becomes a string for the switch, so 0 turns into "0". Only
                    // that case continues, and a "0" reply without "sid" also stops here.
                    errcode = jsonLogin.getInt("errorcode") + "";
                    switch (errcode) {
                        case "0": {
                            if(jsonLogin.has("sid")){
                                // The session id is stored in the shared AppContext.sid before
                                // regck is sent with the same callback.
                                AppContext.sid = jsonLogin.getString("sid");
                                Log.i(TAG, "AppDevRegister 273 APPSID: "+AppContext.sid+"");
                                httpWrap.regck(m_szImei,m_szCode,httpCallback);
                            }
                        }
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else {
                onHttpSuccess(f, data);
            }
        }

        @Override
        public void onFailure(String errno, Object call) {
                loadingDialogDismiss();
                // The failed step is identified by the tag string of the OkHttp request, cast from
                // the call object.
                String  f = (String) ((Call)call).request().tag();
                // Error 52000 on the check still finishes the screen with RESULT_OK, carrying
                // "52000" as errorcode and no share_p.
                if("regch_http".equals(f) && "52000".equals(errno)){
                    toExit(errno,"");
                }
                else if("addDevice".equals(f)&&("50038".equals(errno))) {
                    httpWrap.regckinfo(m_szImei,m_szCode,httpCallback);

                }else if(m_app.getErrorTips(errno) != null) {
                    showTipDlg(m_app.getErrorTips(errno));
                }
        }

    };


    /**
     * Sends a local broadcast whose action is TAG, with the IMEI in "devImei", so receivers in
     * this process registered for that action learn of the new device. Navigation is then handed
     * to m_app.toAppMain().
     */
    private     void    toAppMain() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppDevRegister.this);

        Intent intent = new Intent();

        intent.setAction(TAG);
        intent.putExtra("devImei",m_szImei);
        Log.i(TAG, "devImei=: "+m_szImei);
        localBroadcastManager.sendBroadcast(intent);

        m_app.toAppMain();
    }

    private boolean m_hasRegOK = false;
    /**
     * Returns to the caller with a RESULT_OK intent carrying devImei, devSn and errorcode. share_p
     * is added only when it is non-null and non-empty, so a caller sees that key only for a real
     * value.
     */
    private void        toExit(String mErrorcode,String mShare_p) {
        Bundle b = new Bundle();
        b.putString("devImei", m_szImei);
        b.putString("devSn", m_szCode);
        b.putString("errorcode", mErrorcode);
        if(mShare_p!=null&&!mShare_p.equals("")) {
            b.putString("share_p", mShare_p);
        }
        Intent intent = new Intent();
        intent.putExtras(b);
        toExit(RESULT_OK, intent, true);
    }

    /**
     * Dispatches a successful reply by its tag. Any tag not listed here, such as the reply to
     * addDevice, counts as a finished bind: it shows a success toast and leaves for the main
     * screen.
     */
    private   void   onHttpSuccess(String f, Object data) {
        if("regch_http".equals(f)){
           authorized_share(data);
        }else if("list".equals(f)){
            Group_addDevice(data);
        }else if("regch_http_info".equals(f)){
            ErrinfoTitleDlg(data);
        }else if("regch_http_add".equals(f)){
            regchAdd(data);
        }else {
            Toast.makeText(AppDevRegister.this, R.string.str_dev_register_success, Toast.LENGTH_SHORT).show();
            toAppMain();

        }
    }
    /**
     * A missing "p" or "own" is treated as an empty string. The checks run in order: p "0" lists
     * the groups to continue the add; otherwise an owner equal to the last logged-in user shows
     * the error_52301 text; otherwise p "-1" shows the add-failure text; anything else names the
     * owner in a tip. For example, p "2" with a different owner reaches the last branch.
     */
    private    void     regchAdd(Object data) {
        JSONObject  jsonLogin = null;
        try {
            jsonLogin = new JSONObject((String)data.toString());

            String mP = "";
            String mOwn = "";
            if(jsonLogin.has("p")){
                mP      = jsonLogin.getString("p");
            }
            if(jsonLogin.has("own")){
                mOwn      = jsonLogin.getString("own");
            }
            if(mP.equals("0")){
                httpWrap.list(httpCallback);
            }else if(mOwn.equals(m_app.readLastLoginUtil().getUsr())){
                showErrDlg(getString(R.string.error_52301));
            }else if(mP.equals("-1")){
                showErrDlg(getString(R.string.str_app_manage_group_name_add_failure));
            }else {
                showTipDlgPlus(getString(R.string.err_info_net) + mOwn + getString(R.string.err_info));
            }
        } catch (JSONException e) {
        }
    }
    /**
     * Shows the owner tip only when the reply names an owner; an empty or missing "own" shows
     * nothing.
     */
    private void ErrinfoTitleDlg(Object data) {
        JSONObject  jsonLogin = null;
        try {
            jsonLogin = new JSONObject((String)data.toString());
           String own = "";
           if(jsonLogin.has("own")){
               own = jsonLogin.getString("own");
           }

           if(!own.equals("")){
               showTipDlgPlus(getString(R.string.err_info_net) + own+getString(R.string.err_info));
           }

        } catch (JSONException e) {
        }
    }

    /**
     * Group chosen in the picker dialog, which proAddGroupOnResult passes to addDevice.
     */
    private String gname = "";

    /**
     * Expects the "list" reply as an ArrayList of Group. The names from getJname are offered in
     * the picker, and an empty list adds the device straight away with an empty group name.
     */
    private    void     Group_addDevice(Object data) {
        if(((ArrayList<?>)data).size()!=0){
            ArrayList<String> group=new ArrayList<>();
            for(Object groupMap: (ArrayList<?>) data){

                group.add(((Group)groupMap).getJname());

            }
            startAddgroup(group);//给的是group数组
        }else {
            httpWrap.addDevice(m_szImei, m_szCode,"", httpCallback);
        }
    }
    /**
     * Always ends the screen with errorcode "0". The reply's "p" becomes share_p; a reply without
     * "p", or one that fails to parse, finishes without it.
     */
    private    void     authorized_share(Object data) {
        JSONObject  jsonLogin = null;
        try {
            jsonLogin = new JSONObject((String)data.toString());
            if(jsonLogin.has("p")){
                String share_p      = jsonLogin.getString("p");
                toExit("0",share_p);
            }else {
                toExit("0","");
            }

        } catch (JSONException e) {
            toExit("0","");
        }
    }
    private void    startAddgroup(ArrayList<String> group) {
        //开启一个activity
        Intent i = new Intent(AppDevRegister.this, AppDevAddGroupDlg.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("group", group);
        bundle.putInt("Bundle_type", 0);//判断跳转到分组
        i.putExtras(bundle);
        // Request code 1368 routes the picker result to proAddGroupOnResult.
        toIntent(i, true, 1368, false);
    }
}

package com.lorvetix.tracker;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welveTo.AppBaseActivity;
import com.email.MultiMailsender;
import com.util.TelManager;
import com.util.netConnect;

import java.util.Timer;
import java.util.TimerTask;

public class AppSettingFeedback extends AppBaseActivity {

    // 回车事件
    private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            return false;
        }
    };

    // 单击事件
    private View.OnClickListener m_onClick = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.app_items_imageButton_left:
                    toExit(RESULT_CANCELED, true);
                    break;
                case R.id.app_setting_items_feedback_button_add_contact:
                    launchContact();
                    break;
                case R.id.app_setting_items_feedback_submit_button:
                    doSubmit();
                    break;
            }
        }
    };

    private final String STR_PHONE_WAIT = ";"; // 拨号等待字符

    private final int MSG_TIMER = 256;
    private final int MSG_SUCCESS = 257;
    private final int MSG_FAILURE = 258;

    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == m_this)
                return;

            switch (msg.what) {
                case MSG_SUCCESS:
                    m_et_content.setText("");
                    m_et_contact.setText("");
                    loadingDialogDismiss();
                    stopTimer();
                    Toast.makeText(AppSettingFeedback.this, R.string.str_app_main_in_send_success, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_FAILURE:
                    loadingDialogDismiss();
                    stopTimer();
                    Toast.makeText(AppSettingFeedback.this, R.string.str_app_main_in_send_fail, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_TIMER:
                    if ((EMAIL_TIMEOUT <= ++m_iTimerCnt)) {
                        stopTimer();
                        loadingDialogDismiss();
                        Toast.makeText(AppSettingFeedback.this, R.string.str_app_main_in_send_timeout, Toast.LENGTH_SHORT).show();
                    }
                default:
                    break;
            }
        }

    };

    private final int EMAIL_TIMEOUT = 2 * 60; // 发送超时时间(单位秒)
    private final String EMAIL_AUTH = "support@tracker-app.example"; // 验证用户
    private final String EMAIL_NAME = "feedback@tracker-app.example"; // 用户邮箱
    private final String EMAIL_PASSW = "YOUR_EMAIL_PASSWORD"; // 用户密码

    private Button m_btn_contact = null;
    private Button m_btn_submit = null;
    private EditText m_et_content = null;
    private EditText m_et_contact = null;
    private netConnect m_net = null;
    private Timer m_Timer = null;
    private TimerTask m_tTask = null;
    private int m_iTimerCnt = 0;

    private AppSettingFeedback m_this = null;

    private final String TAG = "AppSettingFeedback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_items_feedback);
        parserBundle();
        initWidget();

        m_net = new netConnect(this);
        m_this = this;
    }

    @Override
    public void onDestroy() {
        stopTimer();
        m_this = null;

        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.isCanceled()) {
                    return super.onKeyUp(keyCode, event);
                }
                toExit(RESULT_OK, true);
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1316: {
                if (android.app.Activity.RESULT_OK != resultCode) {
                    Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
                    break;
                }

                if (null == data) {
                    Log.i(TAG, "(null == data)");
                    break;
                }

                ContentResolver cr = getContentResolver();
                Cursor cursorContact = managedQuery(data.getData(), null, null, null, null);
                if (null != cursorContact && cursorContact.moveToFirst()) {
                    String contactId = cursorContact.getString(cursorContact
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                    Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                            null, null);
                    if (null == phoneCursor) {
                        Log.i(TAG, "(null == phoneCursor)");
                        break;
                    }

                    if (phoneCursor.moveToFirst()) {
                        String strCotact = "";
                        do {
                            int phoneIx = phoneCursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            strCotact += phoneCursor.getString(phoneIx);
                            strCotact += STR_PHONE_WAIT;
                        } while (phoneCursor.moveToNext());

                        m_et_contact.setText(strCotact);
                        m_et_contact.setSelection(strCotact.length());
                    } else {
                        Log.i(TAG, "(phoneCursor.moveToFirst())");
                    }
                    phoneCursor.close();
                } else {
                    Log.i(TAG, "(null == cursorContact)");
                }
            }
            break;
        }
    }

    private void parserBundle() {
        getIntent().getExtras();
    }

    private void initWidget() {
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_setting_feedback);
        m_btn_contact = (Button) findViewById(R.id.app_setting_items_feedback_button_add_contact);
        m_btn_submit = (Button) findViewById(R.id.app_setting_items_feedback_submit_button);
        m_et_content = (EditText) findViewById(R.id.app_setting_items_feedback_content_edit);
        m_et_contact = (EditText) findViewById(R.id.app_setting_items_feedback_contact_edit);

        m_btn_contact.setOnClickListener(m_onClick);
        m_btn_submit.setOnClickListener(m_onClick);

        findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_onClick);

        m_et_content.setOnEditorActionListener(m_onEdit);
        m_et_contact.setOnEditorActionListener(m_onEdit);
    }

    private void launchContact() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1316);
    }

    private void doSubmit() {

        if (m_et_content.getText().toString().equals("")) {
            showTipDlg(getString(R.string.str_msgdlg_more_item_feedback_request_content));
            return;
        } else if (!m_net.isNetworkAvailable()) {
            showErrDlg(getString(R.string.str_msgdlg_network_disconnected));
            return;
        }

        loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
        startTimer();
        new eMailThread().start();
    }

    private void stopTimer() {

        if (null != m_tTask) {
            m_tTask.cancel();
            m_tTask = null;
        }

        if (null != m_Timer) {
            m_Timer.cancel();
            m_Timer = null;
        }

        m_iTimerCnt = 0;
    }

    protected void startTimer() {
        stopTimer();

        m_tTask = new TimerTask() {
            public void run() {
                Message msgMSG = new Message();
                msgMSG.what = MSG_TIMER;
                m_handler.sendMessage(msgMSG);
            }
        };
        m_Timer = new Timer(TAG);
        m_Timer.schedule(m_tTask, 1000, 1000);
    }

    private String getAppVersion() {
        String strAppVersion = "";
        PackageManager packageManager = getPackageManager(); // 获取packagemanager
        PackageInfo packInfo;

        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);// getPackageName()是你当前类的包名，0代表是获取版本信息
            strAppVersion = "V" + packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return strAppVersion;
    }

    private String getEmailContext() {
        String strContent = m_et_content.getText().toString();
        String strContact = m_et_contact.getText().toString();
        String strOSVersion = "android-Api-" + android.os.Build.VERSION.SDK_INT;
        String strAppVersion = getAppVersion();

        String strBody = getString(R.string.str_app_setting_feedback_email_content) + strContent;

        strBody += "<br>" + getString(R.string.str_app_setting_feedback_email_contact) + strContact;
        strBody += "<br>Usr:" + m_app.m_cfg.login_szUsr;
        strBody += "<br>Os: " + strOSVersion + "<br>Version: " + strAppVersion;
        strBody += "<br>Build:" + "{model: " + android.os.Build.MODEL + ", release: " + android.os.Build.VERSION.RELEASE + "}";

        LocationManager myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = null;

            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                location = myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (null != location) {
                double cr_longitude = location.getLongitude();
                double cr_latitude = location.getLatitude();
                strBody += "<br>Gps: {Longitude:" + cr_longitude + ", Latitude:" + cr_latitude + "}";

                if (m_net.isWifiConnected()) {
                    Context context = getApplicationContext();
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi.getConnectionInfo();
                    strBody += "<br>Wifi: {" + info + "}";
                }

                String strNetworkInfo = new TelManager(this).getCellInfo();
                if (0 < strNetworkInfo.length()) {
                    strBody += "<br>NetWork:" + strNetworkInfo;
                }
            } else {
                Log.i(TAG, "(null == location)");
            }
        } else {
            Log.i(TAG, "(GpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER))");
        }

        return strBody;
    }

    private class eMailThread extends Thread {

        @Override
        public void run() {
            MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
            mailInfo.setMailServerHost("smtp.exmail.qq.com");
            mailInfo.setMailServerPort("25");
            if (AppContext.smtpHost != null) {
                mailInfo.setMailServerHost(AppContext.smtpHost.split(":")[0]);
                mailInfo.setMailServerPort(AppContext.smtpHost.split(":")[1]);
            }
            mailInfo.setValidate(true);
            mailInfo.setUserName(EMAIL_NAME); // 你的邮箱地址
            mailInfo.setPassword(EMAIL_PASSW); // 你的邮箱密码
            mailInfo.setFromAddress("feedback@tracker-app.example");
            mailInfo.setToAddress(EMAIL_NAME);
            mailInfo.setSubject("Freeback from android app[ " + getAppVersion() + " ]");
            mailInfo.setContent(getEmailContext());
            mailInfo.setCcs(new String[]{EMAIL_AUTH});

            boolean bOk = true;
            bOk &= MultiMailsender.sendMailtoMultiReceiver(mailInfo);
            bOk &= MultiMailsender.sendMailtoMultiCC(mailInfo);
            m_handler.obtainMessage(bOk ? MSG_SUCCESS : MSG_FAILURE).sendToTarget();
        }

    }

}

/*
 * Screen that lets a user turn each kind of device alert push on or off and saves the choices to
 * the server. onCreate reads the device id and an optional capability set from the intent, then
 * builds one switch row per alert type. The first window focus fetches the current settings, and
 * the commit button sends them back with a PUT. Each switch writes its state straight into the
 * shared m_devPush model, and Refresh copies that model back onto the switches. m_ihttpStatus
 * records whether the last request was a fetch or a save, so the callbacks and onHttpFinish can
 * pick the matching message.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.DevFunSet;
import com.util.DevPush;
import com.util.Tools;
import com.widget.IconTextView;
import com.widget.SwitchView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMoreInfoTabOptPush extends AppBaseActivity
{

    /**
     * Callback for both requests sent through httpWrap; each result path dismisses the loading
     * dialog before choosing what to show.
     */
    private MyCallback httpCallback = new MyCallback() {

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(String code, Object data) {
            loadingDialogDismiss();
            // Error code "60062" is reported as a successful save rather than a failure. Any other
            // code shows its mapped tip, and a code with no mapped tip shows nothing.
            if ("60062".equals(code)) {
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            } else if (m_app.getErrorTips(code) != null) {
                showTipDlg(m_app.getErrorTips(code));
            }
        }

        @Override
        public void onSuccess(String code, Object data) {
            loadingDialogDismiss();
            // A save is confirmed here without parsing the body; only a fetch passes its data on
            // to onHttpFinish, which parses it and rebuilds the switches.
            if (m_ihttpStatus == PUSH_SET) {
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            } else {
                m_szResponse = (String)data;
                onHttpFinish();
            }
        }
    };

    /**
     * Handler that routes a raw response into onHttpFinish. onStart marks the result as failed in
     * advance, and onSuccess overwrites that marker with the body. onFinish runs after either
     * outcome, so a failed request reaches onHttpFinish still carrying the marker.
     */
    private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler()
    {
        @Override
        public void onStart()
        {
            // Sentinel string that onHttpFinish tests for; it stays in place whenever onSuccess
            // does not run.
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }

        @Override
        public void onSuccess(String content)
        {
            m_szResponse = content;
        }

        @Override
        public void onFinish()
        {
            onHttpFinish();
        }

        @Override
        public void onFailure(Throwable error, String content)
        {
        }
    };

    private View.OnClickListener m_onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            procOnClick(v);
        }
    };

    private HttpWrap httpWrap = null;
    private String m_szResponse = null; // 服务器返回数据
    private int    m_ihttpStatus = 0; // 当前请求类型: PUSH_GET / PUSH_SET
    /**
     * Ensures the initial fetch happens once, at the first window focus, rather than on every
     * focus gain.
     */
    private boolean m_bFirst = true;

    /**
     * Values stored in m_ihttpStatus to tell the result handlers which request is pending.
     */
    private final int PUSH_GET = 0;
    private final int PUSH_SET = 1;
    private final String TAG = AppMoreInfoTabOptPush.class.getSimpleName();

    /**
     * Device id sent as "did" with every request; parserBundle replaces it from the intent extras.
     */
    private String  m_szDevDid = "";
    // widget
    private RelativeLayout m_rlSos = null;
    private RelativeLayout m_rlMotion = null;
    private RelativeLayout m_rlPowerShut = null;
    private RelativeLayout m_rlBatteryLow = null;
    private RelativeLayout m_rlCrash = null;
    private RelativeLayout m_rlFall = null;
    private RelativeLayout m_rlSpeed = null;
    private RelativeLayout m_rlFence = null;
    private RelativeLayout m_rlShift = null;
    private RelativeLayout m_rlTravel = null;
    private RelativeLayout m_rlAccOff = null;
    private RelativeLayout m_rlAccOn = null;
    private LinearLayout m_llSos = null;
    private LinearLayout m_llMotion = null;
    private LinearLayout m_llPowerShut = null;
    private LinearLayout m_llBatteryLow = null;
    private LinearLayout m_llCrash = null;
    private LinearLayout m_llFall = null;
    private LinearLayout m_llSpeed = null;
    private LinearLayout m_llFence = null;
    private LinearLayout m_llShift = null;
    private LinearLayout m_llTravel = null;
    private LinearLayout m_llAccOff = null;
    private LinearLayout m_llAccOn = null;
    private SwitchView m_svSos = null;
    private SwitchView m_svMotion = null;
    private SwitchView m_svPowerShut = null;
    private SwitchView m_svBatteryLow = null;
    private SwitchView m_svCrash = null;
    private SwitchView m_svFall = null;
    private SwitchView m_svSpeed = null;
    private SwitchView m_svFence = null;
    private SwitchView m_svShift = null;
    private SwitchView m_svTravel = null;
    private SwitchView m_svAccOff = null;
    private SwitchView m_svAccOn = null;
    private IconTextView m_btnLeft = null;
    private IconTextView m_btnRight = null;
    private Button m_btnCommit = null;

    /**
     * Current push settings; replaced wholesale after a successful fetch and serialized on save.
     */
    private DevPush m_devPush = null;
    /**
     * Device capability set from the intent, or null when none was passed. When it is null,
     * Refresh changes no row visibility and masks no setting.
     */
    private DevFunSet m_devFunSet = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_push);
        // Extras are read before initWidget because the Refresh call inside initWidget depends on
        // m_devFunSet.
        parserBundle();
        // Must run before any request, since getPush and setPush use httpWrap and m_devPush.
        initVal();
        initWidget();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Fetching here instead of in onCreate lets the screen appear first. m_bFirst is cleared
        // before the request, so later focus changes do not repeat it.
        if (hasFocus && m_bFirst)
        {
            m_bFirst = false;
            getPush();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        // A cancelled back press is passed on. An uncancelled one leaves the screen and returns
        // true, so the default back handling does not also run.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
        {
            toExit(0, null, true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void parserBundle()
    {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            // Bundle.getString returns null when "devDid" is absent, so a bundle without that key
            // replaces the default "" with null.
            m_szDevDid = bundle.getString("devDid");
            if (bundle.containsKey("modelFun"))
            {
                // Without "modelFun", m_devFunSet stays null and Refresh applies no capability
                // filtering.
                m_devFunSet = bundle.getParcelable("modelFun");
            }
        }
    }

    private void initVal()
    {
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
        // The switches reflect DevPush defaults until a fetch succeeds.
        m_devPush = new DevPush();
    }

    private void initWidget()
    {

        TextView title = (TextView) findViewById(R.id.app_items_textView_title);
        title.setText(R.string.str_app_fragment_info_tab_opt_push);
        m_btnLeft  = (IconTextView) findViewById(R.id.app_items_imageButton_left);
        m_btnRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        m_btnCommit = (Button) findViewById(R.id.opt_sub_push_button_commit);
        m_btnLeft.setOnClickListener(m_onClick);
        m_btnRight.setOnClickListener(m_onClick);
        m_btnCommit.setOnClickListener(m_onClick);
        // find relativeLayout
        m_rlSos = (RelativeLayout) findViewById(R.id.opt_sub_push_type_sos);
        m_rlMotion = (RelativeLayout) findViewById(R.id.opt_sub_push_type_motion);
        m_rlPowerShut = (RelativeLayout) findViewById(R.id.opt_sub_push_type_power_shut);
        m_rlBatteryLow = (RelativeLayout) findViewById(R.id.opt_sub_push_type_battery_low);
        m_rlCrash = (RelativeLayout) findViewById(R.id.opt_sub_push_type_crash);
        m_rlFall = (RelativeLayout) findViewById(R.id.opt_sub_push_type_fall);
        m_rlSpeed = (RelativeLayout) findViewById(R.id.opt_sub_push_type_speed);
        m_rlFence = (RelativeLayout) findViewById(R.id.opt_sub_push_type_fence);
        m_rlShift = (RelativeLayout) findViewById(R.id.opt_sub_push_type_shift);
        m_rlTravel = (RelativeLayout) findViewById(R.id.opt_sub_push_type_travel);
        m_rlAccOff = (RelativeLayout) findViewById(R.id.opt_sub_push_type_acc_off);
        m_rlAccOn = (RelativeLayout)  findViewById(R.id.opt_sub_push_type_acc_on);

        // find linearLayout
        m_llSos = (LinearLayout) findViewById(R.id.opt_sub_push_type_sos_ll);
        m_llMotion = (LinearLayout) findViewById(R.id.opt_sub_push_type_motion_ll);
        m_llPowerShut = (LinearLayout) findViewById(R.id.opt_sub_push_type_power_shut_ll);
        m_llBatteryLow = (LinearLayout) findViewById(R.id.opt_sub_push_type_battery_low_ll);
        m_llCrash = (LinearLayout) findViewById(R.id.opt_sub_push_type_crash_ll);
        m_llFall = (LinearLayout) findViewById(R.id.opt_sub_push_type_fall_ll);
        m_llSpeed = (LinearLayout) findViewById(R.id.opt_sub_push_type_speed_ll);
        m_llFence = (LinearLayout) findViewById(R.id.opt_sub_push_type_fence_ll);
        m_llShift = (LinearLayout) findViewById(R.id.opt_sub_push_type_shift_ll);
        m_llTravel = (LinearLayout) findViewById(R.id.opt_sub_push_type_travel_ll);
        m_llAccOff = (LinearLayout) findViewById(R.id.opt_sub_push_type_acc_off_ll);
        m_llAccOn = (LinearLayout) findViewById(R.id.opt_sub_push_type_acc_on_ll);

        // create SwitchView
        m_svSos = new SwitchView(this);
        m_svMotion = new SwitchView(this);
        m_svPowerShut = new SwitchView(this);
        m_svBatteryLow = new SwitchView(this);
        m_svCrash = new SwitchView(this);
        m_svFall = new SwitchView(this);
        m_svSpeed = new SwitchView(this);
        m_svFence = new SwitchView(this);
        m_svShift = new SwitchView(this);
        m_svTravel = new SwitchView(this);
        m_svAccOff = new SwitchView(this);
        m_svAccOn = new SwitchView(this);

        m_llSos.addView(m_svSos);
        m_llMotion.addView(m_svMotion);
        m_llPowerShut.addView(m_svPowerShut);
        m_llBatteryLow.addView(m_svBatteryLow);
        m_llCrash.addView(m_svCrash);
        m_llFall.addView(m_svFall);
        m_llSpeed.addView(m_svSpeed);
        m_llFence.addView(m_svFence);
        m_llShift.addView(m_svShift);
        m_llTravel.addView(m_svTravel);
        m_llAccOff.addView(m_svAccOff);
        m_llAccOn.addView(m_svAccOn);

        // Refresh runs before any listener is attached, so setting the initial checked states
        // cannot call back into m_devPush.
        Refresh();
        // Each listener copies the switch state into the matching DevPush flag. Nothing is sent
        // until the commit button calls setPush.
        m_svSos.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.Sos(newCheckState);
            }
        });
        m_svMotion.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.Motion(newCheckState);
            }
        });
        m_svPowerShut.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.PowerShut(newCheckState);
            }
        });
        m_svBatteryLow.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.BatteryLow(newCheckState);
            }
        });
        m_svCrash.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.Crash(newCheckState);
            }
        });
        m_svFall.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.Fall(newCheckState);
            }
        });
        m_svSpeed.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.Speed(newCheckState);
            }
        });
        m_svFence.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.Fence(newCheckState);
            }
        });
        m_svShift.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.Shift(newCheckState);
            }
        });
        m_svTravel.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.Travel(newCheckState);
            }
        });
        m_svAccOff.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckState, boolean isTouch) {
                m_devPush.AccOff(newCheckState);
            }
        });
        m_svAccOn.setOnCheckedChangeListener((newCheckState, isTouch) -> m_devPush.AccOn(newCheckState));
    }

    private void Refresh()
    {

        // With a capability set, the rows for the first nine alert types are hidden whatever the
        // device supports. The travel, AccOff and AccOn rows show only when m_bAcc() is true.
        if (m_devFunSet != null) {
            m_rlSos.setVisibility(View.GONE);
            m_rlMotion.setVisibility(View.GONE);
            m_rlPowerShut.setVisibility(View.GONE);
            m_rlBatteryLow.setVisibility(View.GONE);
            m_rlCrash.setVisibility(View.GONE);
            m_rlFall.setVisibility(View.GONE);
            m_rlSpeed.setVisibility(View.GONE);
            m_rlFence.setVisibility(View.GONE);
            m_rlShift.setVisibility(View.GONE);
            m_rlTravel.setVisibility(m_devFunSet.m_bAcc() ? View.VISIBLE : View.GONE);
            m_rlAccOff.setVisibility(
                    m_devFunSet.m_bAcc() ? View.VISIBLE : View.GONE);
            m_rlAccOn.setVisibility(
                    m_devFunSet.m_bAcc() ? View.VISIBLE : View.GONE);

            // Each flag is ANDed with its capability, so a setting the device cannot support is
            // forced off; for example, Sos true with m_bAlarmSos false becomes false. Shift has no
            // capability check and keeps its value.
            m_devPush.Sos(m_devPush.Sos() && m_devFunSet.m_bAlarmSos());
            m_devPush.Motion(m_devPush.Motion() && m_devFunSet.m_bAlarmVib());
            m_devPush.PowerShut(m_devPush.PowerShut() && m_devFunSet.m_bBrk());
            m_devPush.BatteryLow(m_devPush.BatteryLow() && m_devFunSet.m_bBattery());
            m_devPush.Crash(m_devPush.Crash() && m_devFunSet.m_bAlarmCollide());
            m_devPush.Fall(m_devPush.Fall() && m_devFunSet.m_bAlarmFall());
            m_devPush.Speed(m_devPush.Speed() && m_devFunSet.m_bAlarmSpeed());
            m_devPush.Fence(m_devPush.Fence() && m_devFunSet.m_bAlarmFence());
            m_devPush.Travel(m_devPush.Travel() && m_devFunSet.m_bAcc());
            m_devPush.AccOff(m_devPush.AccOff() && m_devFunSet.m_bAcc());
            m_devPush.AccOn(m_devPush.AccOn() && m_devFunSet.m_bAcc());
        }

        // The switches are set from the model with or without a capability set, so they mirror
        // m_devPush after every Refresh.
        m_svSos.setChecked(m_devPush.Sos());
        m_svMotion.setChecked(m_devPush.Motion());
        m_svPowerShut.setChecked(m_devPush.PowerShut());
        m_svBatteryLow.setChecked(m_devPush.BatteryLow());
        m_svCrash.setChecked(m_devPush.Crash());
        m_svFall.setChecked(m_devPush.Fall());
        m_svSpeed.setChecked(m_devPush.Speed());
        m_svFence.setChecked(m_devPush.Fence());
        m_svShift.setChecked(m_devPush.Shift());
        m_svTravel.setChecked(m_devPush.Travel());
        m_svAccOff.setChecked(m_devPush.AccOff());
        m_svAccOn.setChecked(m_devPush.AccOn());
    }


    private void getPush()
    {
        // The loading dialog shown here is dismissed by whichever result path runs.
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
        Map<String, Object> args = new HashMap<String, Object>();
        // Only the device id goes in the query arguments, and the payload slot carries a quoted
        // empty string for a fetch.
        args.put("did", m_szDevDid);
        httpWrap.appconf("push", "\"\"", httpCallback, args);
        // Marks the pending request as a fetch, so the handlers choose fetch messages and, on
        // success, parse the body.
        m_ihttpStatus = PUSH_GET;
    }

    private void setPush()
    {
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
        Log.i(TAG, "json = " + m_devPush.toJson());
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("did", m_szDevDid);
        // A save sends the serialized model with PUT and the extra "cn" argument, and its result
        // arrives in httpCallback.
        httpWrap.appconf("push", m_devPush.toJson(), httpCallback, args, "cn", "PUT");
        // Marks the pending request as a save, so httpCallback.onSuccess confirms it directly.
        m_ihttpStatus = PUSH_SET;
    }

    private void procOnClick(View v)
    {
        // The left button exits, the right button re-fetches the settings and the commit button
        // saves them; any other view id is ignored.
        switch (v.getId())
        {
            case R.id.app_items_imageButton_left:
                toExit(0, null, true);
                break;
            case R.id.app_items_imageButton_right:
                getPush();
                break;
            case R.id.opt_sub_push_button_commit:
                setPush();
                break;
        }
    }

    private void onHttpFinish()
    {
        // Dismissed here as well because m_rspHdlr.onFinish reaches this method without passing
        // through httpCallback.
        loadingDialogDismiss();
        // The raw body is written to a log file named after the request type before any checks
        // run, including empty or failed bodies.
        if (m_ihttpStatus == PUSH_GET)
        {
            Tools.saveFile(Tools.getLogPath(this) + "GetPush.json", m_szResponse);
        } else {
            Tools.saveFile(Tools.getLogPath(this) + "SetPush.json", m_szResponse);
        }

        // An empty body or the failure sentinel from m_rspHdlr.onStart means there is no usable
        // response. The message then depends on whether the request was a fetch or a save.
        if (0 == m_szResponse.length() || m_szResponse.equals("OPT_HTTP_ON_FAILURE"))
        {
            if (m_ihttpStatus == PUSH_GET) {
                showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
            } else {
                showTipDlg(getString(R.string.str_msgdlg_set_fail));
            }
        }
        else if (m_szResponse.contains("404.htm"))
        {
            // A body containing "404.htm" is treated as a missing server page and is not parsed as
            // JSON.
            showTipDlg(getString(R.string.str_msgdlg_php_not_exist));
        }
        else
        {
            JSONObject json = null;
            try
            {
                json = new JSONObject(m_szResponse);
                // err defaults to 1, so a reply with no "err" field counts as an error; for
                // example, {"push":"..."} alone gives the refresh-failed dialog.
                int err = 1;
                if (json.has("err"))
                {
                    err = json.getInt("err");
                }
                if (m_ihttpStatus == PUSH_GET)
                {
                    if (err == 0)
                    {
                        // For example, {"err":0,"push":"..."} builds a new DevPush from the "push"
                        // string, reapplies capability masking through Refresh and shows a short
                        // toast.
                        if (json.has("push")) {
                            m_devPush = new DevPush(json.getString("push"));
                            Refresh();
                            Toast.makeText(this,
                                    R.string.str_app_fragment_info_tab_opt_refresh_succeed,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            showTipDlg(getString(R.string.str_app_main_device_list_refresh_fail));
                        }
                    } else {
                        showTipDlg(getString(R.string.str_app_main_device_list_refresh_fail));
                    }
                } else {
                    // A save reply with err 0 shows the confirmation. Any other value, including
                    // the default 1, shows the error dialog.
                    if (err == 0) {
                        showTipDlg(getString(R.string.str_msgdlg_set_ok));
                    } else {
                        showErrDlg(getString(R.string.str_msgdlg_set_fail));
                    }
                }
            }
            catch (JSONException e)
            {
                // A malformed body shows the failure dialog for the request type; the loading
                // dialog was already dismissed at the top.
                e.printStackTrace();
                if (m_ihttpStatus == PUSH_GET) {
                    showTipDlg(getString(R.string.str_app_main_device_list_refresh_fail));
                } else {
                    showErrDlg(getString(R.string.str_msgdlg_set_fail));
                }
            }
        }
    }

}

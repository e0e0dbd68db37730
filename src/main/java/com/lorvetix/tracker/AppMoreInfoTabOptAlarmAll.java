/*
 * Shows a device's alarm settings as one row per supported alarm type, each with an on/off switch,
 * push and SMS checkboxes and, for some rows, a link to a detail screen. onCreate reads the
 * bundle, then builds the rows from the function set and device config. When cached command data
 * exists or a command response has been analysed, getPush fetches the push config, and
 * pushOnFinish with refreshElRsp sets the rows from two decimal bit masks where a set bit means
 * disabled. Committing runs GetValues to pack the rows into hex masks sent as command "22", and
 * commitSuccess then writes the per-row push flags with a PUT. m_ihttpStatus records which request
 * is pending so defaultSuccess can tell the push-config reply from a command reply.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.welveTo.BaseCmdCacheActivity;
import com.taltarex.DevCmdPush;
import com.util.DevCnf;
import com.util.DevFunSet;
import com.util.DevPush;
import com.widget.IconTextView;
import com.widget.SwitchView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppMoreInfoTabOptAlarmAll extends BaseCmdCacheActivity {
    /**
     * Values stored in m_ihttpStatus so defaultSuccess can route the push-config reply (GET_PUSH)
     * apart from command replies; doSend uses 0 and 1 for the query and the commit.
     */
    private static final int GET_PUSH = 101;
    private static final int SET_PUSH = 102;

    /**
     * Shared by every row's push and SMS checkbox; the row index comes from the tag set in
     * initItem. It is attached only in refreshElRsp, so checkbox changes before the first load do
     * not reach it.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int tag = -1;
            // A missing tag makes the unboxing throw and a non-integer tag makes the cast throw;
            // both leave tag at -1 and the change is ignored.
            try{
                tag = (int) buttonView.getTag();
            }catch (Exception ignored){}
            if (tag == -1)
                return;

            int color = R.color.gray;
            if (isChecked)
                color = R.color.pale_blue;
            if (buttonView.getId() == R.id.check_push){
                    push_check_txt[tag].setTextColor(getResources().getColor(color));
            } else {
                sms_check_txt[tag].setTextColor(getResources().getColor(color));
                // The SMS tip appears only for a user change after a load: isRefresh is true while
                // refreshElRsp sets the boxes and is set true again here, so the tip shows at most
                // once per load.
                if (isChecked && !isRefresh){
                    // The wording of the tip depends on the device config's sos1 flag.
                    int pt = devCnf.getCmd().getSos1() == 1?R.string.str_app_fragment_info_tab_opt_sos_num:R.string.str_app_fragment_info_tab_opt_sos_manage_num;
                    String warning = getString(pt) + getString(R.string.open_sms_tips);
                    showTipDlg(warning);
                    isRefresh = true;
                }
            }
            // A row with neither channel selected is switched off, which through the switch
            // listener also collapses its push/SMS panel.
            if (!push_check[tag].isChecked() && !sms_check[tag].isChecked())
                m_sv_alls[tag].setChecked(false);
            isAltered = true;
        }
    };
    /**
     * Cleared by hideSms when the device reply carries no SMS mask; doSend then sends the plain
     * alarm mask instead of the "0,<sms>" form.
     */
    private boolean hasSms = true;
    /**
     * True while values are set programmatically; it starts true so no SMS tip can appear before
     * the first load finishes.
     */
    private boolean isRefresh = Boolean.TRUE;

    /**
     * Hex strings built by GetValues and read by doSend right after.
     */
    private String str_warn = null;
    private String str_sms = null;

    private DevFunSet m_devFunSet = null;
    private DevPush devPush = null;
    private String m_szModelId = null;


    private LinearLayout alarmLayout = null;

    private TextView textview = null;
    private TextView text_light = null;
    private SwitchView[] m_sv_alls = null;
    private CheckBox[] push_check = null;
    private TextView[] push_check_txt = null;
    private CheckBox[] sms_check = null;
    private TextView[] sms_check_txt = null;
    private LinearLayout[] setPushSms = null;
    private ImageView[] toggle_set = null;
    private ImageView[] detail_set = null;
    private TextView[] textViews = null;
    private DevCnf devCnf = null;


    private Button m_submit = null;
    // alarm mask bit for each item index
    private int[] m_visible = new int[]{1, 4, 8, 64, 128, 256, 512, 4096, 3072, 8192, 131072, 16384, 32768, 65536};
    /**
     * Holds 1 for each row index created by initItem; GetValues skips rows left at 0. It has one
     * slot more than the 14 rows.
     */
    private int[] m_show = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Row titles by index; the order must match m_visible and the index checks in Refresh,
     * initItem and detailSet.
     */
    private final int[] m_strings = {R.string.opt_alarm_all_type_sos,R.string.opt_alarm_all_type_power_shut,
            R.string.opt_alarm_all_type_battery_low,R.string.opt_alarm_all_type_motion,
            R.string.opt_alarm_all_type_crash,R.string.opt_alarm_all_type_fall,
            R.string.opt_alarm_all_type_speed,R.string.opt_alarm_all_type_shift,R.string.opt_alarm_all_type_fence,
            R.string.str_app_fragment_info_tab_opt_sensor_at, R.string.str_app_fragment_info_tab_opt_sensor_ex,
            R.string.opt_alarm_all_type_humidity ,R.string.str_app_fragment_info_tab_opt_sensor_l ,R.string.str_app_fragment_info_tab_opt_sensor_c};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_alarm_all);

        // parserBundle must run first because initWidget reads devCnf and Refresh reads
        // m_devFunSet; initVal then creates an empty DevPush and sets the command code.
        parserBundle();
        initWidget();
        initVal();
    }

    @Override
    protected void onActivityResultOne(int requestCode, int resultCode, Intent data) {
        // Only the two sensor screens opened from rows 9 and 10 are checked for this result code.
        if ((requestCode == 1350 || requestCode == 1554) && resultCode == 1540) {
            showTipDlg(getString(R.string.dev_not_support));
        }
    }

    @Override
    protected void hadCache() {
        super.hadCache();
        m_ihttpStatus = 0;
        // With cached command data available, the push configuration is fetched next; getPush sets
        // m_ihttpStatus to GET_PUSH itself.
        getDataCmd();
    }

    @Override
    protected void noCache() {
        // Without cache, the current alarm masks are first queried from the device with command
        // "22".
        doSend(0);
    }

    @Override
    protected void netRetry() {
        // Repeats the request kind last recorded in m_ihttpStatus; doSend handles only 0 and 1 and
        // shows a toast for any other value.
        doSend(m_ihttpStatus);
    }

    @Override
    protected void netStart() {
        Log.i(TAG, "netStart...");
    }

    @Override
    protected void netFinish() {
        Log.i(TAG, "netFinish...");
    }

    @Override
    protected void sure2Exit() {
            toExit(0, null, true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        // A canceled back press falls through to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            sure2Exit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void parserBundle() {
        super.parserBundle();
        if (m_bundle != null){
            m_szModelId = m_bundle.getString("modelId");
            devCnf = m_bundle.getParcelable("devCnf");
            // If modelFun is absent or reading it throws, m_devFunSet stays null and Refresh
            // creates no rows.
            if (m_bundle.containsKey("modelFun"))
                try {
                    m_devFunSet = m_bundle.getParcelable("modelFun");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    private void initVal() {
        devPush = new DevPush();
        // Command code for both the alarm mask query and the set.
        cmdCode = "22";
    }

    private void initWidget() {
        textview = (TextView) findViewById(R.id.opt_sub_alarm_all_note_2);
        text_light = (TextView) findViewById(R.id.opt_sub_alarm_all_note_3);

        // Device config flags pick the note text and reveal the extra note.
        if (devCnf.getCmd().getSos1() == 1){
            textview.setText(getString(R.string.opt_push_note_3));
        }

        if (devCnf.getCmd().getS_l() == 1){
            text_light.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_fragment_info_tab_opt_alarm);


        IconTextView refresh = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        refresh.setText(R.string.actionbar_refresh);
        m_submit = (Button) findViewById(R.id.button_commit);
        setClick(m_submit,refresh);

        alarmLayout = (LinearLayout) findViewById(R.id.alarm_linearlayout);
        Alarm_set = true;
        // Every per-row array has 14 slots, one per entry of m_strings and m_visible; slots for
        // unsupported alarms stay null.
        m_sv_alls = new SwitchView[14];
        push_check = new CheckBox[14];
        push_check_txt = new TextView[14];
        sms_check = new CheckBox[14];
        sms_check_txt = new TextView[14];
        setPushSms = new LinearLayout[14];
        toggle_set = new ImageView[14];
        detail_set = new ImageView[14];
        textViews = new TextView[14];


        // Rows are inflated here, in index order, after the arrays exist.
        Refresh();
    }

    private void launchTabOpt(int requestCode, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        Bundle bundle = new Bundle();

        // Only these four sensor request codes get a title, a screen index and the device status;
        // every target gets the shared device fields below.
        if (requestCode == 1350 || requestCode == 1369 ||
                requestCode == 1536 || requestCode == 1554){
            if (requestCode == 1350) {
                bundle.putString("tiny_title", getString(R.string.str_app_fragment_info_tab_opt_sensor_at));
                bundle.putInt("index", 803);
            }

            if (requestCode == 1554) {
                bundle.putString("tiny_title", getString(R.string.str_app_fragment_info_tab_opt_sensor_ex));
                bundle.putInt("index", 805);
            }

            if (requestCode == 1369) {
                bundle.putString("tiny_title", getString(R.string.str_app_fragment_info_tab_opt_sensor_l));
                bundle.putInt("index", 802);
            }

            if (requestCode == 1536) {
                bundle.putString("tiny_title", getString(R.string.str_app_fragment_info_tab_opt_sensor_h));
                bundle.putInt("index", 801);
            }
            bundle.putString("devStatus", m_szDevStatus);
        }
        bundle.putInt("from", 2);
        bundle.putString("devDid", m_szDevDid);
        bundle.putString("devProtocol", m_szDevProtocol);
        bundle.putString("modelId", m_szModelId);
        bundle.putBoolean("isNewCmd", m_isNewCmd);
        bundle.putString("fromAlarm", "alarms");
        bundle.putBoolean("cmdVersion",m_cmdVersion);
        bundle.putParcelable("devCnf",devCnf);

        bundle.putInt("mapType", m_app.m_cfg.m_mapType);
        bundle.putString("devName", m_szDevName);
        if (m_bundle != null) {
            bundle.putString("devBmapLat", m_bundle.getString("devBmapLat"));
            bundle.putString("devBmapLng", m_bundle.getString("devBmapLng"));
            bundle.putString("devGmapLat", m_bundle.getString("devGmapLat"));
            bundle.putString("devGmapLng", m_bundle.getString("devGmapLng"));
            if (m_bundle.containsKey("modelFun"))
                bundle.putParcelable("modelFun", m_bundle.getParcelable("modelFun"));
        }
        intent.putExtras(bundle);
        // The requestCode passed here comes back in onActivityResultOne.
        toIntent(intent, true, requestCode, true);
    }

    @Override
    protected void procOnClick(View v) {
        // The refresh icon and the commit button both go through doSend: 0 queries the masks, 1
        // packs the rows and sends them.
        switch (v.getId()){
            case R.id.app_items_imageButton_right:
                doSend(0);
                break;
            case R.id.button_commit:
                doSend(1);
                break;
            case R.id.toggle_push_sms:
                toggleSet(v);
                break;
            case R.id.setting_detail:
            case R.id.opt_sub_alarm_all_type_txt:
                detailSet(v);
                break;
            case R.id.check_push_txt:
            case R.id.check_sms_txt:
                setCheck(v);
                break;
            default:
                break;
        }
        Log.i(TAG, "procOnClick(" + v.getId() + ")");
    }

    private void toggleSet(View v){
        // Finds the row whose toggle icon was tapped, then flips that row's push/SMS panel and
        // icon.
        for (int i=0;i<toggle_set.length;i++){
            ImageView image = toggle_set[i];
            if (v == image){
                if (setPushSms[i].getVisibility() == View.VISIBLE){
                    setPushSms[i].setVisibility(View.GONE);
                    ((ImageView)v).setImageResource(R.mipmap.alarm_hide_push_sms);
                } else {
                    setPushSms[i].setVisibility(View.VISIBLE);
                    ((ImageView)v).setImageResource(R.mipmap.alarm_show_push_sms);
                }
                break;
            }
        }
    }

    private void detailSet(View v){
        int i=0;
        // The row is found by matching its detail icon or its title; with no match i ends at
        // detail_set.length and the switch below does nothing. Null slots of absent rows never
        // equal the clicked view.
        for (i=0;i<detail_set.length;i++){
            ImageView image = detail_set[i];
            if (v == image){
                break;
            }

            TextView textView = textViews[i];

            if (v ==textView)
            {
                break;
            }
        }

        switch (i){
            case 0:
                // Row 0 opens a number screen chosen by protocol: "3" or "4" pick a class by
                // m_isNewCmd, "1" opens the master number screen, and any other shows a parameter
                // error.
                if (m_szDevProtocol.equals("3") || m_szDevProtocol.equals("4")){
                    if (m_isNewCmd)
                        launchTabOpt(1309,AppGurdianshipNum.class);
                    else
                        launchTabOpt(1309,AppMoreInfoTabOptSosNum.class);
                }
                else if (m_szDevProtocol.equals("1"))
                    launchTabOpt(1308,AppMoreInfoTabOptMasterNum.class);
                else {
                    showErrDlg(getString(R.string.str_msgdlg_set_fail_param_error));
                }
                break;
            case 3:
                // Rows 3 and 6 share request code 1328 but open different screens.
                launchTabOpt(1328, AppMoreInfoTabOptAlarmMotion.class);
                break;
            case 6:
                launchTabOpt(1328,AppMoreInfoTabOptAlarmSpeed.class);
                break;
            case 7:
                launchTabOpt(1360,AppMoreInfoTabOptShift.class);
                break;
            case 8:
                launchTabOpt(1331,SafetyZone.class);
                break;
            case 9:
                // Rows 9 to 12 open the same sensor screen; the request code tells launchTabOpt
                // which title and index to pass.
                launchTabOpt(1350,AppAlarmCHLT.class);
                break;
            case 10:
                launchTabOpt(1554,AppAlarmCHLT.class);
                break;
            case 11:
                launchTabOpt(1536,AppAlarmCHLT.class);
                break;
            case 12:
                launchTabOpt(1369,AppAlarmCHLT.class);
                break;
            default:
                break;
        }
    }

    private void Show(boolean show,int flag){
        // Records whether a row exists so GetValues includes it.
        if (m_show.length < flag) {
            Log.i(TAG, "m_show.length"+flag);
            showErrDlg(getString(R.string.str_msgdlg_set_fail_param_error));
            return;
        }
        if (show)
            m_show[flag] = 1;
        else
            m_show[flag] = 0;
    }

    private void initItem(LayoutInflater inflater,final int index){
        // Builds one row and stores its views under index in the per-row arrays.
        View view = inflater.inflate(R.layout.alarm_all_item,null);
        textViews[index] = view.findViewById(R.id.opt_sub_alarm_all_type_txt);
        textViews[index].setText(m_strings[index]);
        m_sv_alls[index] = new SwitchView(this);
        m_sv_alls[index].setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, boolean nouse) {
                    // Turning a row on selects push when neither channel is selected, so an
                    // enabled row starts with at least one channel; turning it off collapses its
                    // panel.
                    if (isChecked) {
                        toggle_set[index].setImageResource(R.mipmap.alarm_hide_push_sms);
                        if (!push_check[index].isChecked() && !sms_check[index].isChecked()){
                            push_check[index].setChecked(true);
                        }
                    }
                    else {
                        setPushSms[index].setVisibility(View.GONE);
                    }
                    int visible = isChecked?View.VISIBLE : View.GONE;
                    toggle_set[index].setVisibility(visible);
                    // When off, the detail icon is INVISIBLE rather than GONE, so it still takes
                    // its space in the row.
                    detail_set[index].setVisibility(visible == View.VISIBLE?visible:View.INVISIBLE);
                    isAltered = true;
            }
        });
        LinearLayout myswitch = (LinearLayout)view.findViewById(R.id.my_switch);
        myswitch.addView(m_sv_alls[index]);
        push_check[index] = view.findViewById(R.id.check_push);
        // The tag is the row index read back by checkListener.
        push_check[index].setTag(index);
        push_check_txt[index] = view.findViewById(R.id.check_push_txt);
        sms_check[index] = view.findViewById(R.id.check_sms);
        sms_check[index].setTag(index);
        sms_check_txt[index] = view.findViewById(R.id.check_sms_txt);
        setPushSms[index] = view.findViewById(R.id.set_push_sms);
        toggle_set[index] = view.findViewById(R.id.toggle_push_sms);
        detail_set[index] = view.findViewById(R.id.setting_detail);
        // Only these rows get click handlers for a detail screen; the others lose the icon but
        // keep a fixed 56 by 56 pixel slot.
        if (index == 0 || index == 3 || index == 6 || index == 7 || index == 8
                || index == 9 || index == 10)
            setClick(textViews[index], detail_set[index]);
        else{
            detail_set[index].setImageDrawable(null);
            ViewGroup.LayoutParams params = detail_set[index].getLayoutParams();
            params.width = 56;
            params.height = 56;
        }
        // Tapping a label goes through procOnClick to setCheck, which flips the matching checkbox.
        setClick(toggle_set[index], push_check_txt[index], sms_check_txt[index]);
        alarmLayout.addView(view);
        Show(true, index);
    }

    private void setCheck(View v){
        CheckBox checkBox = null;
        int i=0;
        // Looks up the tapped label among the push and SMS labels; flipping the checkbox then runs
        // checkListener like a direct tap.
        for (i=0;i<push_check_txt.length;i++){
            if (v == push_check_txt[i]){
                checkBox = push_check[i];
                break;
            } else if (v == sms_check_txt[i]){
                checkBox = sms_check[i];
                break;
            }
        }
        if (checkBox != null)
            checkBox.setChecked(!checkBox.isChecked());
    }

    // add an item for each alarm the device supports
    private void Refresh()
    {
        // Without a function set no rows are created, so GetValues and refreshElRsp have no rows
        // to process.
        if (m_devFunSet == null) {
            Log.i(TAG, "Refresh = ERROR");
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
            if (m_devFunSet.m_bAlarmSos())
                initItem(inflater,0);
            if (m_devFunSet.m_bAlarmEpd())
                initItem(inflater,1);
            if (m_devFunSet.m_bAlarmLow())
                initItem(inflater,2);
            if (m_devFunSet.m_bAlarmVib())
                initItem(inflater,3);
            if (m_devFunSet.m_bAlarmCollide())
                initItem(inflater,4);
            if (m_devFunSet.m_bAlarmFall())
                initItem(inflater,5);
            if (m_devFunSet.m_bAlarmSpeed())
                initItem(inflater,6);
            if (m_devFunSet.m_bAlarmShift()) {
                initItem(inflater,7);
            }
            // The fence row is left out for protocol "1".
            if (m_devFunSet.m_bAlarmFence() && !"1".equals(m_szDevProtocol)) {

                initItem(inflater,8);
            }
        // Rows 9 to 12 depend on the device config's pop flags and row 13 on the function set.
        if (devCnf.getPop().getT()){
            initItem(inflater,9);
        }
        if (devCnf.getPop().getT1()){
            initItem(inflater,10);
        }
        if (devCnf.getPop().getH()){
            initItem(inflater,11);
        }
        if (devCnf.getPop().getL()){
            initItem(inflater,12);
        }
        if (m_devFunSet.m_sensor_c()){
            initItem(inflater,13);
        }
    }

    private void GetValues() {
        // A set bit means disabled: warnData collects rows switched off, smsData rows switched off
        // or with SMS unchecked. Example: rows 0 and 2 exist, row 0 on with SMS unchecked, row 2
        // off; warnData = 4 and smsData = 1|4 = 5, giving "4" and "5".
        long warnData = 0;
        long smsData = 0;
        for (int i = 0; i < m_sv_alls.length; i++) {
            if (m_show[i] == 0)
                continue;
            if (m_sv_alls[i].isChecked()){
                // Push choices go into devPush, which setPush sends separately after the mask
                // command succeeds.
                devPush.setValByIndex(push_check[i].isChecked(),i);
                if (!sms_check[i].isChecked())
                    smsData |= m_visible[i];
            } else {
                devPush.setValByIndex(false,i);
                warnData |= m_visible[i];
                smsData |= m_visible[i];
            }
        }
        str_warn = Long.toHexString(warnData);
        str_sms = Long.toHexString(smsData);
        Log.i(TAG, "str_warn = " + str_warn + ", str_sms = " + str_sms);
    }

    private void doSend(int status) {
        // The status stays in m_ihttpStatus so netRetry can repeat the same request.
        m_ihttpStatus = status;
        int text = 0;
        if (1 == status) {
            GetValues();
            text = R.string.str_app_main_in_sending;
            // With SMS support and a protocol other than "1" the SMS mask is sent after a leading
            // "0,", e.g. "0,5"; otherwise only the alarm mask, e.g. "4".
            if (hasSms && !"1".equals(m_szDevProtocol))
                cmdSend("22", new String[]{"0," + str_sms}, "POST", 1);
            else
                cmdSend("22", new String[]{str_warn}, "POST", 1);
        } else if (0 == status) {
            text = R.string.str_app_main_in_qureying;
            cmdSend("22", null, "GET", 0);
        } else {
            Toast.makeText(this,R.string.throw_exception,Toast.LENGTH_LONG).show();
            return;
        }
        loadingDialogShow(getString(text),true);
    }

    private void getDataCmd() {
        getPush();
    }

    private void refreshElRsp() throws org.json.JSONException {
        // Parses the cached command content held in this.cmd, not the push reply; that reply is
        // already in devPush.
        DevCmdPush cmd = DevCmdPush.newInstance(this.cmd.getContent(),!m_cmdVersion,true);
        if (cmd == null)
            return;
        String msg[];
        // Reads mask and msg; if that throws, only mask is read, so sms stays -1 and the SMS
        // controls are hidden.
        try{
           msg = cmd.getObjVal("mask","msg");
           if (msg!=null)
            if (msg.length > 1 && !m_isNewCmd){
                msg[1] = String.valueOf(warningChange(Integer.valueOf(msg[1]),true));
            }
        }catch(org.json.JSONException e){
            msg = cmd.getObjVal("mask");
        }
        // Both masks arrive as decimal strings; a set bit marks the alarm or its SMS as disabled.
        long res = Long.parseLong(msg[0]);
        long sms = -1;
        if (msg.length == 2)
            sms = Long.parseLong(msg[1]);
        isRefresh = Boolean.TRUE;
        Log.i(TAG, "warnsStatus = "+res+", smsStatus = " + sms);
        for (int i = 0; i < m_sv_alls.length; i++) {
            if (m_sv_alls[i] == null) {
                continue;
            }
            // A row is on when its alarm bit is clear and either its SMS bit is clear or push is
            // enabled for it; e.g. with res 0 and sms 1, row 0 is on only if devPush has push for
            // index 0.
            if ((m_visible[i]&res) == 0 && ((m_visible[i]&sms) == 0 || devPush.getValByIndex(i))){
                m_sv_alls[i].setChecked(true);
                if (devPush.getValByIndex(i)) {
                    push_check[i].setChecked(true);
                } else
                    push_check[i].setChecked(false);
                // With an SMS mask the SMS box reflects its bit; without one the SMS controls are
                // hidden for every row.
                if (sms != -1) {
                    if( (m_visible[i]&sms)==0)
                        sms_check[i].setChecked(true);
                    else
                        sms_check[i].setChecked(false);
                    m_sv_alls[i].setChecked(true);
                } else
                    hideSms();
            } else {
                m_sv_alls[i].setChecked(false);
            }
            // Listeners are attached after the values are set, so on the first load the setChecked
            // calls above do not run checkListener; on later loads isRefresh keeps its SMS tip
            // from showing.
            sms_check[i].setOnCheckedChangeListener(checkListener);
            push_check[i].setOnCheckedChangeListener(checkListener);
        }
        // From here on a user SMS check may show the tip once.
        isRefresh = Boolean.FALSE;
    }

    //获取报警参数
    private void getPush(){
        // Requests the "push" app config for this device; the reply arrives in defaultSuccess
        // while m_ihttpStatus is GET_PUSH.
        loadingDialogShow(this.getString(R.string.str_app_main_in_qureying), true);
        m_ihttpStatus = GET_PUSH;
        Map<String, Object> params = new HashMap<>();
        params.put("did", m_szDevDid);
        this.httpWrap.appconf("push", "\"\"",
                this.httpCallback, params);
    }

    private void pushOnFinish(String str){
        // The push flags must exist before refreshElRsp reads them per row.
        devPush = new DevPush(str);
        try {
            refreshElRsp();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // The programmatic updates in refreshElRsp set isAltered through the listeners; clearing
        // it after 301 ms marks the loaded values as unaltered. The TimerTask runs on the timer's
        // own thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                isAltered = false;
            }
        }, 301);
    }

    private void hideSms(){
        // Reached when the reply has no SMS mask; afterwards doSend sends only the alarm mask.
        hasSms = false;
        for (ImageView imageView:toggle_set){
            if (imageView != null)
                imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void analysisResponse() {
        // After a command response is analysed, the push config is loaded to fill the rows.
        getDataCmd();
    }

    @Override
    protected void defaultSuccess(Object str) {
        // The push-config reply is routed by m_ihttpStatus; any other reply is treated as a set
        // command result.
        if (m_ihttpStatus == GET_PUSH) {
            pushOnFinish((String) str);
            return;
        }
        DevCmdPush cmd = DevCmdPush.newInstance((String)str,false,true);
        if (cmd == null) {
            // A reply that does not parse but contains "60062" is still reported as success.
            if (null != str && ((String) str).contains("60062")){
                showPopup();
                deleteStatus();
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
                return;
            }
            showTipDlg(getString(R.string.str_msgdlg_set_fail));
            return;
        }
        showPopup();
        deleteStatus();
        showTipDlg(getString(R.string.str_msgdlg_set_ok));
    }

    @Override
    protected void commitSuccess(Object str) {
        // After the mask command succeeds, the per-row push flags are written.
        setPush();
    }

    //设置告警
    private void setPush(){
        m_ihttpStatus = SET_PUSH;
        Map<String, Object> params = new HashMap<>();
        params.put("did", m_szDevDid);
        // Sent as a PUT with devPush serialized to JSON; the reply reaches defaultSuccess with
        // m_ihttpStatus at SET_PUSH.
        this.httpWrap.appconf("push", this.devPush.toJson(),
                this.httpCallback, params,"cn", "PUT");
    }

    // converts the alarm mask between the old and the new bit layout
    private int warningChange(int status,boolean dec){
        // Bits 0 to 8 are kept. Decoding (dec true) moves bits 11 to 13 down to 10 to 12, keeps
        // bit 9 and also sets bit 9 when bit 10 is clear; e.g. 0x800 gives 0x400 | 0x200 = 0x600.
        // Encoding moves bits 9 to 16 up by one and copies bit 9 into bits 9 and 10, leaving
        // param4 at 0.
        int param1, param2, param3, param4 = 0;
        param1 = status & 0x01FF;
        if (dec) {
            param2 = (status >> 1) & 0x1C00;
            param3 = status & 0x0200;
            param4 = (status & 0x0400) != 0 ? 0 : 0x0200;
        } else {
            param2 = (status << 1) & 0x03FC00;
            param3 = (status & 0x0200) | ((status & 0x0200) << 1);
        }
        status = param1 | param2 | param3 | param4;
        return status;
    }
}

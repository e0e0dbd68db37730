/*
 * Lets the user view and change a device's positioning mode by choosing among precise, smart and
 * power-saving buttons. On creation it queries order 26, whose flag decides the selected button; a
 * smart flag triggers a second query, order 32, whose interval and active values pick the smart
 * label. analysisResponse reads replies in one of two formats depending on m_cmdVersion: text or a
 * JSON array from cmd.getContent(), or a JSON object under data from m_szResponse. The selected
 * button id in iRet drives submit, which sends orders 26 and 32 together, built by getGpsCmd and
 * getModeCmd.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveTo.BaseCmdCacheActivity;
import com.util.cmd_arr;
import com.widget.DialogButtonIntelligentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back view, submit and all three mode buttons, dispatching on
 * view id in onClick.
 */
public class AppMoreInfoTabOptPowerSavingMode extends BaseCmdCacheActivity implements View.OnClickListener {
    public static final String THE_QUERY_COMMAND = "THE_QUERY_COMMAND";

    /**
     * Mask for the low four mode bits that ModeHax keeps; MC_MOD_MODERATE and MC_MOD_COARSE are
     * the flag bits it remaps.
     */
    public final static int MC_MOD_MODE = 0x0F;
    public final static int MC_MOD_MODERATE = 0x40;
    public final static int MC_MOD_COARSE = 0x80;
    private final static int MC_MOD_OFF = 3;
    private final static int MC_MOD_RUN = 0;
    private final static int MC_MOD_IF1 = 1;
    private final static int MC_MOD_IF2 = 2;
    private final static int MC_MOD_WLAN = 0xC0;
    private final static int MC_MOD_AUTO = 0x10;
    /**
     * View id of the selected mode button, or -1 while none is selected; submit refuses to send at
     * -1, and getGpsCmd and getModeCmd compare it with the three button ids.
     */
    private int iRet=-1;

    private LocalBroadcastManager localBroadcastManager;

    private LinearLayout super_Linear;
    private Button submit;


    private TextView title,left;
    private Button precise_but,brainpower_but,power_saving_but;

    /**
     * Lets ButtonShow restyle a button by its id; only the three mode buttons are registered, so
     * any other id would give a null button there.
     */
    private Map<Integer,Button> buttonMap = new HashMap<>();

    /**
     * Five-field payloads for order 32, with the interval in seconds in field 0 and the active
     * value in field 3, the same positions the text reply parser reads; getModeCmd uses entries 3
     * and 4.
     */
    private final String[] ModeCmd = {"180,0,40,0,1","300,0,40,0,1","600,0,40,0,1","1800,0,0,0,1","180,0,40,60,1"};
    /**
     * Intervals that analysisResponse recognises; the index of the match chooses the label.
     */
    private final int[] IntervalCmd = {180,300,600,0};
    /**
     * Values sent with order 26 for precise, smart and power saving, matching the flags 1, 11 and
     * 20 that the text reply parser checks.
     */
    private final String[] GpsCmd = {"1","11","20"};


    private int index = -1;
    private int former_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_saving_mode);
        parserBundle();
        initWidget();
        initBroadcast();
    }

    @Override
    protected void hadCache() {
        super.hadCache();
        // A cached reply is parsed here only in the text format.
        if (!m_cmdVersion)
            analysisResponse();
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

    }

    @Override
    protected void noCache() {
    }

    private void ButtonShow(int iRet) {
        // Reselecting the current button does nothing, which keeps it from being restyled as
        // unselected below.
        if (this.iRet == iRet) {
            return;
        }
        // Highlights the new button first, then resets the previous one to the plain style if
        // there was one, and finally records the new id.
        buttonMap.get(iRet).setBackground(getDrawable(R.drawable.color_with_actionbar_button_selector));
        if (this.iRet != -1){
            buttonMap.get(this.iRet).setBackground(getDrawable(R.drawable.color_with_actionbar_button_selector_one));
        }
        this.iRet=iRet;
    }

    private void initWidget() {
        title = findViewById(R.id.app_items_textView_title);
        left = findViewById(R.id.app_items_imageButton_left);

        title.setText(getString(R.string.str_app_fragment_info_tab_opt_power_save));
        super_Linear = findViewById(R.id.super_Linear);
        submit = findViewById(R.id.submit);
        precise_but = findViewById(R.id.precise_but);
        brainpower_but = findViewById(R.id.brainpower_but);
        power_saving_but = findViewById(R.id.power_saving_but);
        buttonMap.put(precise_but.getId(),precise_but);
        buttonMap.put(brainpower_but.getId(),brainpower_but);
        buttonMap.put(power_saving_but.getId(),power_saving_but);
        submit.setOnClickListener(this);
        left.setOnClickListener(this);
        precise_but.setOnClickListener(this);
        brainpower_but.setOnClickListener(this);
        power_saving_but.setOnClickListener(this);
        // nowOrder tells analysisResponse which query the next reply answers, and cmdCode is kept
        // equal to it.
        nowOrder="26";
        cmdCode = nowOrder;
        cmdSendNOT(nowOrder, new String[]{""}, "1", "GET",0, false);
        loadingDialogShow(this.getString(R.string.str_app_main_in_qureying), false);


        // In the m_cmdVersion format the super_Linear section is hidden, though the query above is
        // still sent.
        if (m_cmdVersion){
            super_Linear.setVisibility(View.GONE);
        }

    }
    /**
     * Either "26" or "32"; it becomes "32" only when the order 26 reply reports the smart flag.
     */
    private String nowOrder;
    @Override
    protected void analysisResponse(){
        if (!m_cmdVersion){
            Log.i(TAG, "analysisResponse: "+cmd.getContent());
            // Any order other than 26 is treated as the order 32 reply.
            if (!nowOrder.equals("26")){
                try {
                    JSONArray jsonArray = new JSONArray(cmd.getContent());
                    // For example ["300","0","40","60","1"] gives interval 300 and active 60; the
                    // loop below then matches index 1.
                    interval = Integer.valueOf(jsonArray.getString(0));
                    active = Integer.valueOf(jsonArray.getString(3));
                    int a = -1;
                    for (int i = 0; i< IntervalCmd.length; i++){
                        // Compared as strings, so the reply field "300" matches the entry 300.
                        if (jsonArray.getString(0).equals(String.valueOf(IntervalCmd[i]))){
                            a= i;
                            break;
                        }
                    }
                    // The matched index picks the label: 180, 300 and 600 seconds show 3, 5 and 10
                    // minutes, and an interval of 0 selects power saving. Any other interval
                    // selects smart mode and shows it in whole minutes.
                    switch (a){
                        case 0:
                            ButtonShow(brainpower_but.getId());
                            brainpower_but.setText(getString(R.string.smart_mode)+"("+3+getString(R.string.time_swith_minute)+")");
                            break;
                        case 1:
                            ButtonShow(brainpower_but.getId());
                            brainpower_but.setText(getString(R.string.smart_mode)+"("+5+getString(R.string.time_swith_minute)+")");
                            break;
                        case 2:
                            ButtonShow(brainpower_but.getId());
                            brainpower_but.setText(getString(R.string.smart_mode)+"("+10+getString(R.string.time_swith_minute)+")");
                            break;
                        case 3:
                            ButtonShow(power_saving_but.getId());
                            break;
                        default:
                            ButtonShow(brainpower_but.getId());
                            brainpower_but.setText(getString(R.string.smart_mode)+"("+(interval / 60)+getString(R.string.time_swith_minute)+")");
                            break;
                    }
                }catch (Exception e){

                }

            }else {
                try {
                    // The payload follows the first colon and its first comma field is the flag,
                    // so a content of "x:11,5" gives flag 11; a missing colon or a non-numeric
                    // flag lands in the catch, which only closes the loading dialog.
                    String content = cmd.getContent().split(":")[1];
                    int flag = Integer.valueOf(content.split(",")[0]);
                    if (flag==1){
                        loadingDialogDismiss();
                        ButtonShow(precise_but.getId());
                    }else if (flag ==11){
                        // The smart flag carries no interval, so the loading dialog stays open and
                        // order 32 is requested to learn it.
                        nowOrder = "32";
                        cmdCode = nowOrder;
                        cmdSendNOT(nowOrder, new String[]{""}, "1", "GET",0, true);

                    }else if (flag==20){
                        loadingDialogDismiss();
                        ButtonShow(power_saving_but.getId());
                    }else {
                        // Unknown flags close the dialog and leave the selection as it was.
                        loadingDialogDismiss();
                    }
                }catch (Exception e){
                    loadingDialogDismiss();
                }
            }
        }else {
            if (nowOrder.equals("26")){
                try {
                    // The flag is normalised by ModeHax before the comparisons below.
                    JSONObject jsonObject = new JSONObject(m_szResponse).getJSONObject("data");
                    int flag = ModeHax(jsonObject.getInt("flag"));
                    // Flag 1 means precise and 0x11 means smart; for example a raw flag 0x41
                    // becomes 0x11 and triggers order 32, while any other value just closes the
                    // dialog.
                    if (flag == 1){
                        loadingDialogDismiss();
                        ButtonShow(precise_but.getId());
                    }else if (flag == 0x11){
                        nowOrder = "32";
                        cmdCode = nowOrder;

                        cmdSendNOT(nowOrder, new String[]{""}, "1", "GET",0, true);
                    }else {
                        loadingDialogDismiss();
                    }
                } catch (JSONException e) {
                    loadingDialogDismiss();
                }
            }else {

                try {
                    JSONObject jsonObject = new JSONObject(m_szResponse).getJSONObject("data");
                    // In this format interval and active come as named integers rather than
                    // positions.
                    int active_ = jsonObject.getInt("active");
                    interval = jsonObject.getInt("interval");
                    active = active_;
                    int a =-1;
                    for (int i = 0; i< IntervalCmd.length; i++){
                        if (interval == IntervalCmd[i]){
                            a= i;
                            break;
                        }
                    }
                    // Only intervals 180, 300 and 600 change the selection and label here; any
                    // other value, including 0, is only stored in interval and active.
                    switch (a){
                        case 0:
                            ButtonShow(brainpower_but.getId());
                            brainpower_but.setText(getString(R.string.smart_mode)+"("+3+getString(R.string.time_swith_minute)+")");
                            break;
                        case 1:
                            ButtonShow(brainpower_but.getId());
                            brainpower_but.setText(getString(R.string.smart_mode)+"("+5+getString(R.string.time_swith_minute)+")");
                            break;
                        case 2:
                            ButtonShow(brainpower_but.getId());
                            brainpower_but.setText(getString(R.string.smart_mode)+"("+10+getString(R.string.time_swith_minute)+")");
                            break;
                    }
                } catch (JSONException e) {
                }
            }

        }
    }


    private void initBroadcast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(0,null,true);
                break;
            case R.id.power_saving_but:
            // Precise and power saving need no parameters, so a click only selects them.
            case R.id.precise_but:
                ButtonShow(v.getId());
                break;
            case R.id.brainpower_but:
                former_id = iRet;
                ButtonShow(v.getId());
                // The dialog starts from the current interval and active, which stay -1 until a
                // reply or an earlier dialog sets them; clickListener writes the chosen values
                // back.
                dialogButtonIntelligentModel = new DialogButtonIntelligentModel(this, interval,active);
                dialogButtonIntelligentModel.setButtonNewOnClick(clickListener);
                dialogButtonIntelligentModel.show();
                break;

            case R.id.submit:
                List<cmd_arr> list = new ArrayList<>();
                long time_n = System.currentTimeMillis();

                if (iRet==-1){
                    showTipDlg(getString(R.string.select_mode));
                    return;
                }

                String gpsVal = getGpsCmd();
                String SetVal = getModeCmd();
                // An empty value also appears when smart is selected but interval or active is
                // still -1, so the same prompt is shown.
                if (SetVal.equals("")||gpsVal.equals("")){
                    showTipDlg(getString(R.string.select_mode));
                    return;
                }
                // Both orders share one timestamp, also stored on m_app, and go out together as a
                // POST with the GPS order first.
                list.add(new cmd_arr("26", gpsVal, time_n,true));
                list.add(new cmd_arr("32", SetVal, time_n, false));
                loadingDialogShow(AppMoreInfoTabOptPowerSavingMode.this.getString(R.string.str_app_main_in_sending), false);
                m_app.time_n = time_n;
                cmdSendAll(list, "POST",1 , time_n);

                break;
        }

    }

    @Override
    protected void commitSuccess(Object szResponse) {
        showTipDlg(getString(R.string.str_msgdlg_set_ok));
    }

    private DialogButtonIntelligentModel dialogButtonIntelligentModel;
    /**
     * Stores the dialog's interval and active for the next submit and shows the interval in whole
     * minutes, so 900 seconds shows 15.
     */
    private DialogButtonIntelligentModel.ButtonNewOnClick clickListener = new DialogButtonIntelligentModel.ButtonNewOnClick() {
        @Override
        public void onCancel(int interval_, int active_) {
            interval = interval_;
            active = active_;
            brainpower_but.setText(getString(R.string.smart_mode)+"("+(interval_ / 60)+getString(R.string.time_swith_minute)+")");
        }
    };
    /**
     * Interval in seconds and active value for smart mode; -1 means unknown, which getModeCmd
     * treats as incomplete.
     */
    private int interval = -1;
    private int active = -1;
    /**
     * Returns the order 26 value for the selected button, or an empty string when none of the
     * three is selected.
     */
    private String getGpsCmd(){
        if (iRet!=-1) {
            if (iRet == brainpower_but.getId()) {
                return GpsCmd[1];
            } else if (iRet == power_saving_but.getId()) {
                return GpsCmd[2];
            } else if (iRet== precise_but.getId()) {
                return GpsCmd[0];
            }
        }
        return "";
    }
    /**
     * Smart builds its payload from interval and active, so 600 and 30 give "600,0,40,30,1"; the
     * other two modes use fixed ModeCmd entries, and no selection gives an empty string.
     */
    private String getModeCmd(){
        if (iRet!=-1) {
            if (iRet == brainpower_but.getId()) {
                if (interval==-1||active==-1){
                    return "";
                }
                return interval+",0,40,"+active+",1";
            } else if (iRet == power_saving_but.getId()) {
                return ModeCmd[3];
            } else if (iRet == precise_but.getId()) {
                return ModeCmd[4];
            }
        }
        return "";
    }

    // Keeps the low mode bits and maps the MODERATE/COARSE flags onto bits 0x10/0x20
    private int ModeHax(int flag){
        // For example 0xC3 keeps 0x03 and gains 0x10 and 0x20 to give 0x33, while input bits 0x10
        // and 0x20 are dropped, so 0x13 gives 0x03.
        int a = flag&MC_MOD_MODE;
        if ((flag&MC_MOD_MODERATE)!=0){
            a= a| 0x10;
        }
        if ((flag&MC_MOD_COARSE)!=0){
            a=  a| 0x20;
        }
        return a;
    }

}

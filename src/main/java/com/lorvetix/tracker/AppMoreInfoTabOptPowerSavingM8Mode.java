/*
 * Lets the user choose between two location/power modes on a device and submit the choice as a
 * pair of commands. On creation it sends a GET query with code "26" and shows a loading dialog.
 * When m_cmdVersion is false, analysisResponse reads the first element of a JSON-array reply: 0
 * highlights precise and 3 highlights power_saving, through ButtonShow, which stores the button id
 * in iRet. Submit sends the GPS value under "26" and the single collect string under "32" with one
 * timestamp key, then broadcasts THE_QUERY_COMMAND locally.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveTo.BaseCmdCacheActivity;
import com.util.cmd_arr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AppMoreInfoTabOptPowerSavingM8Mode extends BaseCmdCacheActivity implements View.OnClickListener{
    /**
     * Holds the view id of the highlighted button, or -1 before any choice; ButtonShow is its only
     * writer.
     */
    private int iRet = -1;//全局变量中当前的选择
    /**
     * Set to "26" before the query; analysisResponse parses only while it equals "26".
     */
    private String nowOrder;
    public static final String THE_QUERY_COMMAND = "THE_QUERY_COMMAND";
    private LocalBroadcastManager localBroadcastManager;//本地广播
    private TextView title, left;
    private LinearLayout super_Linear;
    private Button precise_but, power_saving_but;
    private Button submit;
    private Map<Integer,Button> buttonMap = new HashMap<>();
    private int index = -1;
    private int former_id = -1;
    private static final int MC_MOD_RUN = 0;
    private static final int MC_MOD_IF1 = 1;
    private static final int MC_MOD_IF2 = 2;
    private static final int MC_MOD_OFF = 3;

    /**
     * WLAN, auto and the run/off constants are not read by the code shown; COARSE, MODERATE and
     * MODE are read only by ModeHax.
     */
    private static final int MC_MOD_WLAN = 0xC0;   //WLAN 模式
    private static final int MC_MOD_AUTO = 0x10;
    public static final int MC_MOD_COARSE = 0x80;   //粗略定位
    public static final int MC_MOD_MODERATE = 0x40; //适中定位
    public static final int MC_MOD_MODE = 0xF;
    /**
     * Both buttons map to this one string, so only the GPS value differs between the two choices.
     */
    private final String[] ModeCmd = {"180,0,40,60,1"};
    /**
     * Index 0 is for precise and index 1 for power_saving; these are the same values 0 and 3 that
     * analysisResponse maps back to the buttons.
     */
    private final String[] GpsCmd = {"0","3"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_saving_m8_mode);
        parserBundle();
        initWidget();
        initBroadcast();
    }

    @Override
    protected void hadCache() {
        super.hadCache();
        // The cached reply is parsed only when m_cmdVersion is false, the same condition
        // analysisResponse checks.
        if(!m_cmdVersion)
            analysisResponse();
    }

    @Override
    protected void noCache() {

    }

    @Override
    protected void sure2Exit() {

    }

    private void initWidget() {
        title = findViewById(R.id.app_items_textView_title);
        left = findViewById(R.id.app_items_imageButton_left);
        title.setText(getString(R.string.str_app_fragment_info_tab_opt_power_save));
        super_Linear = findViewById(R.id.super_Linear);
        submit = findViewById(R.id.submit);
        precise_but = findViewById(R.id.precise_but);
        power_saving_but = findViewById(R.id.power_saving_but);
        buttonMap.put(precise_but.getId(),precise_but);
        buttonMap.put(power_saving_but.getId(),power_saving_but);

        submit.setOnClickListener(this);
        left.setOnClickListener(this);
        precise_but.setOnClickListener(this);
        power_saving_but.setOnClickListener(this);
        if (m_cmdVersion) {
            super_Linear.setVisibility(View.GONE);
        }
        nowOrder = "26";
        // cmdCode and nowOrder both hold "26" when the query is sent.
        cmdCode = "26";
        cmdSend(cmdCode,new String[]{""},"1","GET",0,false);
        loadingDialogShow(getString(R.string.str_app_main_in_qureying),false);
    }

    private void ButtonShow(int flag) {
        if (iRet == flag)
            return;
        // The new choice gets the selected drawable and the previous one, if any, is reset;
        // tapping the current choice returns early.
        buttonMap.get(flag).setBackground(getDrawable(R.drawable.color_with_actionbar_button_selector));
        if (iRet != -1 )
            buttonMap.get(iRet).setBackground(getDrawable(R.drawable.color_with_actionbar_button_selector_one));
        iRet = flag;
    }

    @Override
    protected void analysisResponse() {
        if(!m_cmdVersion) {
            Log.i(TAG, "analysisResponse: " + cmd.getContent());
            if (nowOrder.equals("26")) {
                int res;
                try {
                    String content = cmd.getContent();
                    JSONArray jsonArray = new JSONArray(content);
                    // For example, a reply of ["A:3,1"] gives "A:3,1", then "3", and selects
                    // power_saving. Bad JSON, a missing colon or a non-number is caught below.
                    res = Integer.valueOf(jsonArray.getString(0).split(":")[1].split(",")[0]);
                    if (res == 0) {
                        loadingDialogDismiss();
                        ButtonShow(precise_but.getId());
                    } else if (res == 3) {
                        loadingDialogDismiss();
                        ButtonShow(power_saving_but.getId());
                    } else {
                        // Values other than 0 and 3 only close the dialog and leave the selection
                        // unchanged.
                        loadingDialogDismiss();
                    }
                }catch (Exception e) {
                    loadingDialogDismiss();
                }
            }
        }

    }

    private void initBroadcast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(0,null,true);
                break;
            case R.id.precise_but:
                ButtonShow(view.getId());
                break;
            case R.id.power_saving_but:
                ButtonShow(view.getId());
                break;
            case R.id.submit:
                List<cmd_arr> cmdArrList = new ArrayList<>();
                long cmdKey = System.currentTimeMillis();
                String modeCmd, gpsCmd;
                // With no choice made, a tip is shown and nothing is sent.
                if (!(iRet != -1)) {
                    showTipDlg(getString(R.string.select_mode));
                    break;
                }
                gpsCmd = getGpsCmd();
                modeCmd = getModeCmd();
                //先选择再发送
                if (modeCmd.equals("") || gpsCmd.equals("")){
                    showTipDlg(getString(R.string.select_mode));
                    return;
                }
                // For example, power_saving sends "3" under "26" and "180,0,40,60,1" under "32",
                // both with the same timestamp key.
                cmdArrList.add(new cmd_arr("26", gpsCmd, cmdKey, true));
                cmdArrList.add(new cmd_arr("32", modeCmd, cmdKey, false));
                loadingDialogShow(getString(R.string.str_app_main_in_sending),false);
                cmdSendAll(cmdArrList, "POST", 1, cmdKey);
                // The broadcast goes out once the send is queued, without waiting for
                // commitSuccess.
                localBroadcastManager.sendBroadcast(new Intent(THE_QUERY_COMMAND));
                break;
            default:
                break;
        }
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
    protected void commitSuccess(Object passValue) {
        showTipDlg(getString(R.string.str_msgdlg_set_ok));
    }

    /**
     * Returns "" instead of null with no valid choice, which is why submit checks for empty
     * strings.
     */
    private String getGpsCmd() {
        if (iRet!=-1) {
            if(iRet == R.id.precise_but) {
                return GpsCmd[0];
            }else if(iRet == R.id.power_saving_but){
                return GpsCmd[1];
            }
        }
        return "";
    }


    /**
     * Both branches return the same string, so any valid choice gives "180,0,40,60,1".
     */
    private String getModeCmd(){
        if(iRet != -1) {
            if(iRet == R.id.precise_but) {
                return ModeCmd[0];
            }else if(iRet == R.id.power_saving_but){
                return ModeCmd[0];
            }
        }
        return "";
    }
    /**
     * Keeps the low four bits and moves 0x40 to 0x10 and 0x80 to 0x20. For example, 0x83 gives 3 |
     * 0x20 = 0x23.
     */
    private int ModeHax(int mod) {
        int m = mod & MC_MOD_MODE;
        //适中模式
        if ((mod & MC_MOD_MODERATE) != 0)
            m |= 0x10;
        //粗略模式
        if ((mod & MC_MOD_COARSE) != 0)
            m |= 0x20;
        return m;
    }
}

/*
 * Lets the user choose one of three location/power modes on a device and submit that choice as a
 * pair of commands. On creation it sends a GET query, with code "26" or "14" depending on
 * m_isNewCmd, and shows a loading dialog. analysisResponse turns the reply into 0, 1 or 2 and
 * highlights the matching button through ButtonShow, which records the chosen button id in iRet.
 * On submit, the four get...Cmd lookups read iRet and pick a mode string and a timer or collect
 * string at the same index. Both are sent under one timestamp key, then THE_QUERY_COMMAND is
 * broadcast locally.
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

import org.json.JSONException;
import org.json.JSONObject;

public class AppMoreInfoTabOptPowerSavingK20Mode extends BaseCmdCacheActivity implements View.OnClickListener {
    /**
     * Holds the view id of the highlighted button, or -1 before any choice; only ButtonShow writes
     * it, and submit and the lookups read it.
     */
    private int iRet = -1;//全局变量中当前的选择
    public static final String THE_QUERY_COMMAND = "THE_QUERY_COMMAND";
    /**
     * Bit masks applied by ModeHax to the reply's flag; MC_MOD_MODE keeps the low four bits.
     */
    public static final int MC_MOD_COARSE = 0x80;   //粗略定位
    public static final int MC_MOD_MODERATE = 0x40; //适中定位
    public static final int MC_MOD_MODE = 0xF;
    private LocalBroadcastManager localBroadcastManager;//本地广播
    private TextView titile, left;//actionbar标题，返回
    private LinearLayout super_Linear;
    private Button precise_but, brainpower_but, power_saving_but;//精准定位，智能定位，省电定位
    private Button submit;
    /**
     * Keyed by button view id so ButtonShow can restyle both the new and the previous choice from
     * the id stored in iRet.
     */
    private Map<Integer, Button> buttonMap = new HashMap<>();
    //设置的time参数，Timer模式设置
    private final String[] timerCmdArray = new String[]{"15,4", "15,4", "1800"};
    //Collect Mode设置
    private final String[] CollectCmdArray = new String[]{"300,0,30,60,1", "300,0,30,60,1", "1800,0,0,0,1"};
    //设置的定位命令
    private final String[] GpsCmdArray = new String[]{"0", "1", "2"};
    //设置省电模式的命令
    private final String[] SavingCmdArray = new String[]{"0", "1", "2"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_saving_mode);
        parserBundle();
        // initWidget both wires the views and sends the first query; localBroadcastManager is set
        // afterwards and is first used only on submit.
        initWidget();
        initBroadcast();
    }

    @Override
    protected void hadCache() {
        // The cached path parses only when m_cmdVersion is false, so the JSON branch of
        // analysisResponse is not reached from here.
        super.hadCache();
        if (!m_cmdVersion)
            analysisResponse();
    }

    @Override
    protected void noCache() {

    }

    @Override
    protected void sure2Exit() {
        toExit(0, null, true);
    }

    private void ButtonShow(int flag) {
        // Tapping the already chosen button changes nothing; otherwise the new button gets the
        // selected drawable and the old one, if any, is reset. For example, with precise chosen,
        // tapping brainpower resets precise, highlights brainpower and stores its id.
        if (iRet == flag)
            return;
        buttonMap.get(flag).setBackground(getDrawable(R.drawable.color_with_actionbar_button_selector));
        if (iRet != -1)
            buttonMap.get(iRet).setBackground(getDrawable(R.drawable.color_with_actionbar_button_selector_one));
        iRet = flag;
    }

    private void initWidget() {
        ((TextView)findViewById(R.id.gps_title)).setText(getString(R.string.precise_localization_power_save_details));
        ((TextView)findViewById(R.id.power_title)).setText(getString(R.string.Super_save_electricity_title_30));
        ((TextView)findViewById(R.id.ilt_model)).setText(getString(R.string.power_save_details_k20));

        titile = findViewById(R.id.app_items_textView_title);
        left = findViewById(R.id.app_items_imageButton_left);
        titile.setText(getString(R.string.str_app_fragment_info_tab_opt_power_save));
        super_Linear = findViewById(R.id.super_Linear);
        submit = findViewById(R.id.submit);
        precise_but = findViewById(R.id.precise_but);
        brainpower_but = findViewById(R.id.brainpower_but);
        power_saving_but = findViewById(R.id.power_saving_but);
        power_saving_but.setText(getString(R.string.lbs_mode));
        buttonMap.put(precise_but.getId(), precise_but);
        buttonMap.put(brainpower_but.getId(), brainpower_but);
        buttonMap.put(power_saving_but.getId(), power_saving_but);

        submit.setOnClickListener(this);
        left.setOnClickListener(this);
        precise_but.setOnClickListener(this);
        brainpower_but.setOnClickListener(this);
        power_saving_but.setOnClickListener(this);
        // The query uses the same code that submit later sends the mode value under ("26" or
        // "14"), so the reply reports the mode that submit writes.
        if (m_isNewCmd) {
            cmdSendNOT("26", new String[]{""}, "1", "GET", 0, false);
        } else {
            cmdSendNOT("14", new String[]{""}, "1", "GET", 0, false);
        }
        // Every branch of analysisResponse dismisses this dialog, including failed parses.
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
        if (m_cmdVersion) {
            super_Linear.setVisibility(View.GONE);
        }
    }

    @Override
    protected void analysisResponse() {
        if (!m_cmdVersion) {
            Log.i(TAG, "analysisResponse: " + cmd.getContent());
            int res;
            try {
                if (m_isNewCmd) {
                    // Takes the text between the first colon and the next comma; for example
                    // "X:1,5" gives 1 and selects brainpower. A missing colon or a non-number
                    // throws and is caught below.
                    res = Integer.valueOf(cmd.getContent().split(":")[1].split(",")[0]);
                } else {
                    res = Integer.valueOf(cmd.getContent());
                }
                // The values 0, 1 and 2 follow the precise, brainpower and power_saving order used
                // by the command arrays.
                if (res == 0) {
                    loadingDialogDismiss();
                    ButtonShow(precise_but.getId());
                } else if (res == 1) {
                    loadingDialogDismiss();
                    ButtonShow(brainpower_but.getId());
                } else if (res == 2) {
                    loadingDialogDismiss();
                    ButtonShow(power_saving_but.getId());
                } else {
                    // Any other value only closes the dialog and leaves the selection as it was.
                    loadingDialogDismiss();
                }
            } catch (Exception e) {
                loadingDialogDismiss();
            }
        } else if(m_isNewCmd) {
            try {
                JSONObject obj = new JSONObject(m_szResponse);
                JSONObject sub = obj.getJSONObject("data");
                // For example, flag 2 gives 2 and selects power_saving. Flag 0x41 gives low bits 1
                // plus 0x10, which is 17, so no button is chosen.
                int res = ModeHax(sub.getInt("flag"));
                if (res == 0) {
                    loadingDialogDismiss();
                    ButtonShow(precise_but.getId());
                } else if (res == 1) {
                    loadingDialogDismiss();
                    ButtonShow(brainpower_but.getId());
                } else if (res == 2) {
                    loadingDialogDismiss();
                    ButtonShow(power_saving_but.getId());
                } else {
                    loadingDialogDismiss();
                }
            } catch (JSONException e) {
                loadingDialogDismiss();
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
                toExit(0, null, true);
                break;
            case R.id.submit:
                List<cmd_arr> cmdArrList = new ArrayList<>();
                // One timestamp is shared by both commands so cmdSendAll sends them as one group.
                long cmdKey = System.currentTimeMillis();
                String modeCmd, timerCmd;
                // With no choice made, only a tip is shown and nothing is sent.
                if (!(iRet != -1)) {
                    showTipDlg(getString(R.string.select_mode));
                    break;
                }
                if(m_isNewCmd) {
                    modeCmd = getGpsCmd();
                    timerCmd = getCollectCmd();
                    //先选择再发送
                    if (timerCmd == null || modeCmd == null) {
                        showTipDlg(getString(R.string.select_mode));
                        return;
                    }
                    // The new format pairs the GPS value with a collect string under "26" and
                    // "32". For example, power_saving sends "2" and "1800,0,0,0,1".
                    cmdArrList.add(new cmd_arr("26", modeCmd, cmdKey, true));
                    cmdArrList.add(new cmd_arr("32", timerCmd, cmdKey, false));
                } else {
                    modeCmd = getSavingCmd();
                    timerCmd = getTimerCmd();
                    //先选择再发送
                    if (timerCmd == null || modeCmd == null) {
                        showTipDlg(getString(R.string.select_mode));
                        return;
                    }
                    // The old format pairs the saving value with a timer string under "14" and
                    // "13". For example, precise sends "0" and "15,4".
                    cmdArrList.add(new cmd_arr("14", modeCmd, cmdKey, true));
                    cmdArrList.add(new cmd_arr("13", timerCmd, cmdKey, false));
                }
                loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
                cmdSendAll(cmdArrList, "POST", 1, cmdKey);
                // The broadcast goes out right after the send is queued, before commitSuccess
                // reports a result.
                localBroadcastManager.sendBroadcast(new Intent(THE_QUERY_COMMAND));
                break;
            case R.id.brainpower_but:
            case R.id.precise_but:
            case R.id.power_saving_but:
                ButtonShow(view.getId());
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
        // Success only shows a tip; the highlighted choice stays as it was.
        showTipDlg(getString(R.string.str_msgdlg_set_ok));
    }

    /**
     * Like the other three lookups, this maps precise to index 0, brainpower to 1 and power_saving
     * to 2, and returns null with no valid choice.
     */
    private String getTimerCmd() {
        if (iRet != -1) {
            if (iRet == R.id.precise_but) {
                return timerCmdArray[0];
            } else if (iRet == R.id.brainpower_but) {
                return timerCmdArray[1];
            } else if (iRet == R.id.power_saving_but) {
                return timerCmdArray[2];
            }
        }
        return null;
    }

    private String getSavingCmd() {
        if (iRet != -1) {
            if (iRet == R.id.precise_but) {
                return SavingCmdArray[0];
            } else if (iRet == R.id.brainpower_but) {
                return SavingCmdArray[1];
            } else if (iRet == R.id.power_saving_but) {
                return SavingCmdArray[2];
            }
        }
        return null;
    }

    private String getGpsCmd() {
        if (iRet != -1) {
            if (iRet == R.id.precise_but) {
                return GpsCmdArray[0];
            } else if (iRet == R.id.brainpower_but) {
                return GpsCmdArray[1];
            } else if (iRet == R.id.power_saving_but) {
                return GpsCmdArray[2];
            }
        }
        return null;
    }

    private String getCollectCmd() {
        if (iRet != -1) {
            if (iRet == R.id.precise_but) {
                return CollectCmdArray[0];
            } else if (iRet == R.id.brainpower_but) {
                return CollectCmdArray[1];
            } else if (iRet == R.id.power_saving_but) {
                return CollectCmdArray[2];
            }
        }
        return null;
    }

    /**
     * Keeps the low four bits and moves 0x40 to 0x10 and 0x80 to 0x20. For example, 0xC2 gives 2 |
     * 0x10 | 0x20 = 0x32.
     */
    private int ModeHax(int mod) {
        int mode = mod & MC_MOD_MODE;
        if ((mod & MC_MOD_MODERATE) != 0)
            mode |= 0x10;
        if ((mod & MC_MOD_COARSE) != 0)
            mode |= 0x20;
        return mode;
    }
}

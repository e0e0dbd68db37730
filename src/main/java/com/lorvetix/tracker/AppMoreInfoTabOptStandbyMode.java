/*
 * Shows a tracker's standby mode screen, where a long-standby or emergency mode is picked and sent
 * to the device as a pair of command strings. On creation it builds the selectable item lists for
 * the device model and registers for service status broadcasts. For new-command devices it also
 * queries the current mode, and analysisResponse matches the reply against the command tables to
 * preselect an item. Tapping an item sets m_curSub, which checkVaild checks against the checked
 * radio button. doCommit then picks the command strings by that index, and sendCmdRegex sends them
 * and may start or notify AppStandbyModeCountDownService.
 */
package com.lorvetix.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveTo.BaseCmdCacheActivity;
import com.util.cmd_arr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多-设置-待机模式界面
 */
public class AppMoreInfoTabOptStandbyMode extends BaseCmdCacheActivity {

    /** 长时、紧急两个模式的子选项布局 */
    private LinearLayout m_llModeLong = null;
    private LinearLayout m_llModeEmergency = null;

    /** 子选项按钮 */
    private List<RelativeLayout> m_rlModeSubs = null;

    /** 子选项是否选中图 */
    private List<ImageView> m_ivModeSubIcons = null;

    /**
     * Starts true and is set false by initWidget when m_szDevStatus is "0". It is passed as the
     * flag of the first command in each pair, gates the countdown service in sendCmdRegex and
     * picks the success message in commitSuccess.
     */
    private boolean submit_type = true;
    /**
     * True while the first mode query ("33") is outstanding and false after the second ("26");
     * analysisResponse uses it to choose how to parse the reply, and Bandeira uses it to decide
     * whether a second query is still needed.
     */
    private Boolean select_type = false;
    /**
     * True for every model except "32". It selects the six or seven item layout and the matching
     * command tables, versus the three item layout with m_cmd1_1 and m_cmd2_2.
     */
    private boolean cmd_type = true;
    /**
     * Set by myReceiver from the status broadcasts and false until the first one arrives.
     * StartService uses it to start the service or to broadcast to it.
     */
    private boolean Modeservice = false;
    /**
     * Used as the log tag, in the exception text of checkVaild, and sent to the service as
     * "activityName".
     */
    private final String TAG = AppMoreInfoTabOptStandbyMode.class.getSimpleName();
    /** 当前点击的选项 [0 ~ LONG_ITEMS-1]: 长时 [LONG_ITEMS ~]:紧急, 6: 自定义 */
    private int m_curSub = -1;

    /** 长时选项个数 */
    private int LONG_ITEMS = 4;

    /** 提交按钮 */
    private Button m_btnCommit = null;

    /** 模式选择 */
    private RadioGroup m_rgModel = null;

    /** 动画 */
    private Animation m_animShake = null;

    /** 设备响应的休眠时间 */
    private TextView dormancy_time;
    /** 设备响应的开启时间 */
    private TextView starting_time;
    /**
     * Sleep and work values for the custom item (index 6), shown with the minute label. They are
     * filled from the edit dialog result or from the queried device state, and compileCmd puts
     * them into the custom XLIFE command.
     */
    private int dormancy_time_val;
    private int starting_time_val;

    /** 老版本指令 */
    private final String[] m_cmd1 = {"survive,10,6#", "survive,10,12#", "survive,10,24#", "survive,10,48#",
            "survive,0,24#", "survive,0,24#",
            "XLIFE,0,360,5#", "XLIFE,0,720,5#", "XLIFE,0,1440,5#", "XLIFE,0,2880,5#",
            "XLIFE,2880,1440,5#", "XLIFE,2880,1440,5#"};

    /** 新指令 */
    private final String[] m_cmd1_New = {"XLIFE,0,360,2#", "XLIFE,0,720,2#",
            "XLIFE,0,1440,2#", "XLIFE,0,2880,2#",
            "XLIFE,2880,1440,2#", "XLIFE,2880,1440,2#"};

    private final String[] m_cmd2_New = {"GPS,0#", "GPS,0#",
            "GPS,0#", "GPS,0#",
            "GPS,2,0,2880,360,1,1#", "GPS,2,0,2880,0,1,1#"};


    /**
     * Long-standby commands for gpio1 devices, indexed directly by m_curSub 0..5; analysisResponse
     * also uses them as the match table when gpio1 is 1.
     */
    private final String[] m_cmd3_New = {"XLIFE,0,360,2#", "XLIFE,0,720,2#",
            "XLIFE,0,1440,2#", "XLIFE,0,2880,2#",
            "XLIFE,60,1440,2#", "XLIFE,180,1440,2#"};

    /**
     * GPS commands paired index by index with m_cmd3_New and sent as the second command of the
     * pair.
     */
    private final String[] m_cmd4_New = {"GPS,0#", "GPS,0#",
            "GPS,0#", "GPS,0#",
            "GPS,2,0,60,60,1,1#", "GPS,2,0,180,0,1,1#"};

    /**
     * XLIFE commands for model "32", indexed by m_curSub 0..2 (long, GPS emergency, LBS
     * emergency); analysisResponse also uses them as its match table for that model.
     */
    private final String[] m_cmd1_1 = {"XLIFE,0,1440,2#", "XLIFE,60,1440,2#",
            "XLIFE,180,1440,2#"};

     /**
      * Indexes 0..5 hold the old-command second strings and 6..11 the new-command ones reached by
      * sub += 6. Index 6 is also the second command sent for the custom item.
      */
     private final String[] m_cmd2 = {"mtrace#", "mtrace#",
            "mtrace#", "mtrace#",
            "mtrace,0,2,360#", "mtrace,0,2#",
            "GPS,0#", "GPS,0#",
            "GPS,0#", "GPS,0#",
            "GPS,2,0,2880,360,1,1#", "GPS,2,0,2880,0,1,1#"};


     /**
      * Second command for model "32", paired index by index with m_cmd1_1.
      */
     private final String[] m_cmd2_2 = {"GPS,0#", "GPS,2,0,60,60,1,1#",
             "GPS,2,0,180,0,1,1#"};

    /**
     * initWidget must run before initVal, because the mode query started there is answered in
     * analysisResponse, which reads the item lists, cmd_type and the radio group that initWidget
     * sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_standby_mode);
        parserBundle();
        initBroadcast();
        initWidget();
        initVal();
    }

    /**
     * Unregisters the receiver registered in initBroadcast, so the local broadcast manager no
     * longer holds this activity's receiver.
     */
    @Override
    protected void onDestroy() {
        localBroadcastManager.unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * 为LocalBroadcast准备Intent过滤器
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The receiver is registered before the status query is broadcast, so a reply sent in response
     * can reach myReceiver.
     */
    private void initBroadcast()
  {
    localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("The_service_is_running");
    intentFilter.addAction("Service_closing");
    // 注册BroadcastReceiver
    localBroadcastManager.registerReceiver(myReceiver, intentFilter);
    localBroadcastManager.sendBroadcast(new Intent("Whether_the_service_is_running"));
  }

  /**
   * Tracks only the two status actions; any other action leaves Modeservice unchanged.
   */
  private BroadcastReceiver myReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent) {
      String value = intent.getAction();

      switch (value) {
        case "The_service_is_running":
          Modeservice = true;
          break;
        case "Service_closing":
            Modeservice = false;
            break;
      }
    }
  };

    /**
     * A back key release that was not canceled leaves through toExit, the same path as the title
     * bar's left button, and is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(0, null, true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only request code 1351 is handled; results for other codes are ignored.
     */
    @Override
    protected void onActivityResultOne(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1351:
                onActivityRequest(resultCode, data);
                break;
        }
    }

    private void onActivityRequest(int resultCode, Intent data) {
        // Result code 258 returns before the extras are read, so the shown sleep and work values
        // stay as they were.
        if (resultCode == 258) return;

        Bundle bundle = data.getExtras();
        String editOneDlgDetailsOne = bundle.getString("editOneDlgDetailsOne");
        String editOneDlgDetailsTwo = bundle.getString("editOneDlgDetailsTwo");
        try {
            // Both strings must parse as integers. If the second one fails, dormancy_time_val
            // already holds the new first value while the labels keep their old text, and the
            // error dialog is shown.
            dormancy_time_val = Integer.valueOf(editOneDlgDetailsOne);
            starting_time_val = Integer.valueOf(editOneDlgDetailsTwo);
            dormancy_time.setText(getString(R.string.str_global_sleep) + ":" + dormancy_time_val + getString(R.string.str_global_minute));
            starting_time.setText(getString(R.string.str_global_work) + ":" + starting_time_val + getString(R.string.str_global_minute));

        } catch (Exception e) {
            showErrDlg(getString(R.string.err_60010));
            return;
        }
    }

    private void initVal() {
        m_animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Only new-command devices are queried for their current mode; others start with no item
        // selected (m_curSub -1).
        if (m_isNewCmd)   select_hipping(true); //新指令先查询当前模式
    }


    /**
     * flag true sends query "33", whose reply holds the XLIFE timing fields; flag false sends
     * "26", whose reply is used to tell GPS from LBS emergency. m_cmdVersion is set true here and
     * false in doCommit, and StartService copies it into the service bundle.
     */
    public void select_hipping(boolean flag) {
        m_cmdVersion = true;
        select_type = flag;
        if (flag) {
            cmdSend("33", new String[]{""}, "0", "GET", HTTP_CMD_1);
        } else {
            cmdSend("26", new String[]{""}, "0", "GET", HTTP_CMD_1);
        }
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);

    }


    /**
     * Request tag passed with both mode queries.
     */
    private final static int HTTP_CMD_1 = 0;
    private final static int HTTP_CMD_2 = 1;
    /**
     * 初始化控件
     */
    private void initWidget() {
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_fragment_info_tab_opt_standby_mode);

        m_btnCommit = findViewById(R.id.opt_sub_standby_mode_button_commit);
        m_rgModel = findViewById(R.id.opt_sub_standby_mode_rg);

        setClick(m_btnCommit, findViewById(R.id.app_items_imageButton_left));
        m_rgModel.setOnCheckedChangeListener(m_OnChecked);

        m_llModeLong = findViewById(R.id.opt_sub_standby_mode_sub_long_layout);
        m_llModeEmergency = findViewById(R.id.opt_sub_standby_mode_sub_emergency_layout);
        dormancy_time = findViewById(R.id.dormancy_time);
        starting_time = findViewById(R.id.starting_time);


        /** 是否为model 32 */
        if (!m_szModelId.equals("32")) {
            // Items 0..3 are the long options, so any index at or above 4 counts as emergency in
            // checkVaild and in Bandeira.
            LONG_ITEMS = 4;
            cmd_type = true;
            /** gpio1 为 1 时，长待机增加一个自定义选项 */
            m_rlModeSubs = new ArrayList<>(devCnf.getCmd().getGpio1() == 1 ? 7 : 6);
            // Capacity 7 when gpio1 is 1, to hold the extra custom item at index 6.
            m_ivModeSubIcons = new ArrayList<>(devCnf.getCmd().getGpio1() == 1 ? 7 : 6);

            // The order of these adds fixes the item indexes: 0..3 are long 6/12/24/48, 4 is
            // emergency GPS, 5 is emergency LBS and 6 is custom. The command tables and the checks
            // in checkVaild, Bandeira and StartService all rely on these positions.
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_long_6_layout));
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_long_12_layout));
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_long_24_layout));
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_long_48_layout));

            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_emergency_gps_layout));
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_emergency_lbs_layout));


            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_long_6_img));
            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_long_12_img));
            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_long_24_img));
            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_long_48_img));

            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_emergency_gps_img));
            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_emergency_lbs_img));


            // With gpio1 set, the custom item becomes index 6, which doCommit sends through
            // compileCmd and procOnClickItem opens the edit dialog for.
            if (devCnf.getCmd().getGpio1() == 1) {
              /** 设置自定义时间 */
              m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_long_custom_layout));
              m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_long_custom_img));
              TextView notes = (TextView) findViewById(R.id.opt_sub_standby_mode_sub_notes_details);
              notes.setText(getString(R.string.str_app_fragment_info_tab_opt_standby_mode_notes2));
            } else {
              // Without gpio1, the custom row is hidden and the 48 hour row takes the last-item
              // background.
              findViewById(R.id.opt_sub_standby_mode_sub_long_custom_layout).setVisibility(View.GONE);
              m_rlModeSubs.get(3).setBackgroundResource(R.drawable.item_preference_last);
            }
        } else {
            // Model "32" has three items: 0 long, 1 emergency GPS and 2 emergency LBS. LONG_ITEMS
            // of 1 makes index 0 the only long choice.
            LONG_ITEMS = 1;
            cmd_type = false;
            m_rlModeSubs = new ArrayList<>(3);
            m_ivModeSubIcons = new ArrayList<>(3);
            findViewById(R.id.opt_sub_standby_mode_sub_long_24_layout).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_standby_mode_sub_long_12_layout).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_standby_mode_sub_long_48_layout).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_standby_mode_sub_long_custom_layout).setVisibility(View.GONE);
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_long_6_layout));
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_emergency_gps_layout));
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_emergency_lbs_layout));

            findViewById(R.id.opt_sub_standby_mode_sub_long_24_img).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_standby_mode_sub_long_12_img).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_standby_mode_sub_long_48_img).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_standby_mode_sub_long_custom_img).setVisibility(View.GONE);
            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_long_6_img));
            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_emergency_gps_img));
            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_emergency_lbs_img));

            // The single remaining long row uses the single-item background and the generic long
            // label.
            m_rlModeSubs.get(0).setBackgroundResource(R.drawable.item_preference_single);
            TextView longTxt = (TextView) findViewById(R.id.opt_sub_standby_mode_sub_long_6_txt);
            longTxt.setText(getString(R.string.str_app_fragment_info_tab_opt_standby_mode_long));
            TextView notes = (TextView) findViewById(R.id.opt_sub_standby_mode_sub_notes_details);
            notes.setText(getString(R.string.str_app_fragment_info_tab_opt_standby_mode_notes1));
        }

        // Both lists are filled in step, so the icon count is also the layout count; every item
        // row becomes clickable and routes through procOnClick.
        for (int i = 0; i < m_ivModeSubIcons.size(); i++) {
            setClick(m_rlModeSubs.get(i));
        }

        // The long group is shown first; a later mode query reply may switch it in Bandeira.
        m_rgModel.check(R.id.opt_sub_standby_mode_long);
        // A device status of "0" turns off submit_type, which changes the first command's flag,
        // suppresses the countdown service and selects the alternate success message.
        if (m_szDevStatus.equals("0")) {
          submit_type = false;
        }else{
          submit_type = true;
        }
    }

    /**
     * 指令汇总
     * @param mCmd
     * @param mOrder
     * @param mId
     */
    private void sendCmdRegex(final List<cmd_arr> mCmd, final int mOrder, final long mId) {
        // The countdown service follows the emergency picks 4 and 5 of the non-32 models (cmd_type
        // true, the indexes StartService and the service take) with new commands and a nonzero
        // device status.
        if (submit_type && m_isNewCmd && cmd_type) {
            // The same mId is stored in AppContext.time, handed to the service and shared by both
            // commands.
            AppContext.time = mId;
            StartService(mId, m_curSub);
        }
        // Both commands go out in one call with order 1, after any service start, so the service
        // already has mId when the send begins.
        cmdSendAll(mCmd, "0", "POST", mOrder, mId);
    }

    /**
     * Builds a two-command list for the current pick. Example: a non-"32" new-command device
     * without gpio1 with m_curSub 4 gives sub 10, so the list holds ("33", "XLIFE,2880,1440,5#")
     * and ("26", "GPS,2,0,2880,360,1,1#"). With gpio1 and m_curSub 5 it holds ("33",
     * "XLIFE,180,1440,2#") and ("26", "GPS,2,0,180,0,1,1#").
     */
    private void doCommit() {
      // Marks this as a submit rather than a query, so StartService passes cmdVersion false.
      m_cmdVersion = false;
      List<cmd_arr> cc = new ArrayList<>();
      String[] cmd1 = m_cmd1;
      String[] cmd2 = m_cmd2;
      long mId;
        if (m_curSub != 6) { // 待机模式下发指令在 0 ~ 5

                String api_turn_on, api_mode;
                // sub starts at the tapped index, so old-command non-"32" devices read m_cmd1 and
                // m_cmd2 at 0..5, the survive/mtrace half.
                int sub = m_curSub;
                if (m_isNewCmd) {
                    if (cmd_type && devCnf.getCmd().getGpio1() != 1) {
                        // For new-command devices without gpio1, this moves the index from 0..5
                        // into 6..11 of m_cmd1 and m_cmd2, which is the XLIFE/GPS half. m_curSub
                        // keeps its own value.
                        sub += 6;
                    } else {
                        if (devCnf.getCmd().getGpio1() == 1) {
                            cmd1 = m_cmd3_New;
                            cmd2 = m_cmd4_New;
                        } else {
                            cmd1 = m_cmd1_New;
                            cmd2 = m_cmd2_New;
                        }
                    }
                    // New-command devices use API codes 33 and 26; old ones use 16 and 17 with the
                    // same command strings.
                    api_turn_on = "33";
                    api_mode = "26";
                } else {
                    api_turn_on = "16";
                    api_mode = "17";
                }
                // One timestamp identifies the pair of commands and the countdown run.
                mId = System.currentTimeMillis();
                if (cmd_type) {
                    // Both commands index their arrays with the same index and share mId. Only
                    // the first carries submit_type; the second always passes false.
                    cc.add(new cmd_arr(api_turn_on, cmd1[sub],
                            mId, submit_type));
                    cc.add(new cmd_arr(api_mode, cmd2[sub],
                            mId, false));
                } else {
                    // Model "32" always reads m_cmd1_1 and m_cmd2_2 by m_curSub 0..2, whether or
                    // not the device uses new commands; only the API codes differ.
                    cc.add(new cmd_arr(api_turn_on, m_cmd1_1[m_curSub],
                            mId, submit_type));
                    cc.add(new cmd_arr(api_mode, m_cmd2_2[m_curSub],
                            mId, false));
                }
            } else { // 待机模式下发指令在 6（设置自定义时间）
                // The custom item sends the values built by compileCmd with code 33, followed by
                // "GPS,0#" (m_cmd2[6]) with code 26.
                mId = System.currentTimeMillis();
                cc.add(new cmd_arr("33", compileCmd(), mId,
                        submit_type));
                cc.add(new cmd_arr("26", cmd2[6], mId, false));
            }
        sendCmdRegex(cc, 1, mId);
        loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
    }

    /**
     * Builds the custom XLIFE command from the stored values: dormancy_time_val 1440 and
     * starting_time_val 5 give "XLIFE,0,1440,5#".
     */
    private String compileCmd() {
        try {
            return "XLIFE," + 0 + "," + dormancy_time_val + "," + starting_time_val + "#";
        } catch (Exception e) {
            showErrDlg(getString(R.string.err_60010));
            return "";
        }
    }

    /**
     * Checks that m_curSub belongs to the group of the checked radio button, and shakes that group
     * with a toast if not. Example: a non-"32" device without gpio1 has six items, so long accepts
     * 0..3 and emergency accepts 4 and 5. Model "32" has LONG_ITEMS 1 and three items, so long
     * accepts 0 and emergency accepts 1 and 2.
     */
    private boolean checkVaild() {
        boolean bOk = true;
        int id = m_rgModel.getCheckedRadioButtonId();

        if (R.id.opt_sub_standby_mode_long == id) {
            // Besides 0..LONG_ITEMS-1, the custom index 6 is a valid long pick. A pick made in the
            // other group survives a radio switch and is rejected here.
            if (!(m_curSub > -1 && (m_curSub < LONG_ITEMS || m_curSub == 6))) {
                bOk = false;
                Toast.makeText(this, R.string.request_submission, Toast.LENGTH_SHORT).show();
                m_llModeLong.startAnimation(m_animShake);
            }
        } else if (R.id.opt_sub_standby_mode_emergency == id) {
            // The upper bound is the item count, and 6 (custom) belongs to the long group, so it
            // never counts as emergency.
            if (!(m_curSub >= LONG_ITEMS && m_curSub < m_ivModeSubIcons.size() && m_curSub != 6)) {
                bOk = false;
                Toast.makeText(this, R.string.request_submission, Toast.LENGTH_SHORT).show();
                m_llModeEmergency.startAnimation(m_animShake);
            }
        } else {
            // Any other id, including -1 when no button is checked, throws.
            throw new IllegalStateException("invaild  CheckedRadioButtonId in [" + TAG + "]");
        }
        return bOk;
    }

    /**
     * Shows the tick only on the tapped row and records its index in m_curSub. Tapping the custom
     * row (6) also opens a two-line edit dialog prefilled with the current sleep and work values.
     */
    private void procOnClickItem(int id) {
        for (int i = 0; i < m_rlModeSubs.size(); i++) {
            if (m_rlModeSubs.get(i).getId() != id) {
                m_ivModeSubIcons.get(i).setVisibility(View.GONE);
            } else {
                m_curSub = i;
                m_ivModeSubIcons.get(i).setVisibility(View.VISIBLE);
                if (m_curSub == 6) {
                    launchEditTwoLineDlg(this, getString(R.string.str_dev_opt_menu_modify),
                            getString(R.string.str_app_fragment_info_tab_opt_standby_mode_dlg_title),
                            dormancy_time_val + "", starting_time_val + "", getString(R.string.str_edit_one_line_btn_left_cancel), getString(R.string.str_edit_one_line_btn_right_ok));
                }
            }
        }
    }

    /**
     * The commit button sends only after checkVaild passes; every other click comes from an item
     * row.
     */
    @Override
    protected void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(0, null, true);
                break;

            case R.id.opt_sub_standby_mode_button_commit:
                if (checkVaild()) {
                    doCommit();
                }
                break;

            default: // 点选某模式下的子模式
                procOnClickItem(v.getId());
                break;
        }
    }

    /**
     * Swaps the visible group and hides every tick, then shows the tick of the stored pick if it
     * is in range. m_curSub itself is not cleared on a switch.
     */
    private void procOnCheckedChanged(int checkedId) {
        for (int i = 0; i < m_ivModeSubIcons.size(); i++) {
            m_ivModeSubIcons.get(i).setVisibility(View.GONE);
        }

        if (R.id.opt_sub_standby_mode_long == checkedId) {
            m_llModeLong.setVisibility(View.VISIBLE);
            m_llModeEmergency.setVisibility(View.GONE);
        } else {
            m_llModeLong.setVisibility(View.GONE);
            m_llModeEmergency.setVisibility(View.VISIBLE);
        }
        // The range check keeps the initial -1 from being used as an index.
        if (m_curSub > -1 && m_curSub < m_ivModeSubIcons.size()) {
            m_ivModeSubIcons.get(m_curSub).setVisibility(View.VISIBLE);
        }
    }

    private RadioGroup.OnCheckedChangeListener m_OnChecked = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            procOnCheckedChanged(checkedId);
        }
    };



    /**
     * Network and cache callbacks from the base class are left empty; this screen does nothing on
     * start, finish, retry or cache events.
     */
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
    protected void hadCache() {

    }

    @Override
    protected void noCache() {

    }

    @Override
    protected void sure2Exit() {

    }

    /**
     * 判断获取的指令是否与列表中的一致
     *
     * @param type 匹配到的选项序号，空串表示未匹配
     */
    private void Bandeira(String type) {
        // An empty type means the query reply matched no table entry, so no tick changes and only
        // the radio group is set from the current m_curSub.
        if (!type.equals("")) {
            // A match at the first emergency index ("4", or "1" on model "32") during the first
            // query starts the "26" query instead of selecting. That reply decides between the two
            // emergency items, since m_cmd1 holds the same XLIFE string at 10 and 11.
            if (type.equals(cmd_type ? "4" : "1") && select_type) {
                select_hipping(false);
                return;
            }
            // Shows the tick only on the row whose index equals type and stores that index in
            // m_curSub.
            for (int i = 0; i < m_rlModeSubs.size(); i++) {
                if (!type.equals(i + "")) {
                    m_ivModeSubIcons.get(i).setVisibility(View.GONE);
                } else {
                    m_curSub = i;
                    m_ivModeSubIcons.get(i).setVisibility(View.VISIBLE);
                }
            }
        }

        // Indexes below 4, or below 1 on model "32", belong to the long group. With m_curSub still
        // -1, the long group is checked.
        if (m_curSub < (cmd_type ? 4 : 1))
            m_rgModel.check(R.id.opt_sub_standby_mode_long);
        else m_rgModel.check(R.id.opt_sub_standby_mode_emergency);
    }

    /**
     * 启动待机模式倒计时服务
     */

    private void StartService(final long id, final int CurrenSub) {
        // The bundle carries the device fields, mId as "devTime", the pick index and this
        // activity's TAG for the countdown service.
        final Intent it = new Intent(AppMoreInfoTabOptStandbyMode.this, AppStandbyModeCountDownService.class);
        Bundle bundle = new Bundle();
        bundle.putString("devDid", m_szDevDid);
        bundle.putString("devProtocol", m_szDevProtocol);
        bundle.putString("devName", m_szDevName);
        bundle.putBoolean("cmdVersion", m_cmdVersion);
        bundle.putLong("devTime", id);
        bundle.putInt("curSub",CurrenSub);
        bundle.putString("activityName",TAG);
        it.putExtras(bundle);
        // While no running status has arrived, the service is started only for emergency picks 4
        // and 5. Once it is known to run, the same intent is broadcast with action "communication"
        // for any pick.
        if (!Modeservice) {
            if (m_curSub == 4 || m_curSub == 5) {
                /** 启动服务  */
                startService(it);
            }
        } else {
            localBroadcastManager.sendBroadcast(it.setAction("communication"));
        }
    }

    @Override
    protected void analysisResponse() {
        // select_type true means this is the reply to query "33", with the XLIFE timing fields;
        // false means the reply to query "26".
        if (select_type) {
            Log.i(TAG, "commitSuccess11: " + m_szResponse);
            loadingDialogDismiss();
            int mT_initial, mT_periodic, mT_waking, mT_run;
            try {
                JSONObject jsonObj = new JSONObject(m_szResponse.toString());
                JSONObject jsonData = jsonObj.getJSONObject("data");
                mT_initial = jsonData.getInt("t_initial");
                mT_periodic = jsonData.getInt("t_periodic");
                mT_waking = jsonData.getInt("t_waking");
                mT_run = jsonData.getInt("t_run");
            } catch (JSONException e) {
                return;
            }
            String[] mCmd;
            // t_run 不小于 t_initial 时按 0 匹配
            mT_run = mT_run - mT_initial >= 0 ? 1 : 0;
            // Non-"32" devices match against the XLIFE half of m_cmd1 (entries 6..11), or
            // m_cmd3_New when gpio1 is 1. Model "32" matches against its three m_cmd1_1 entries.
            if (cmd_type) {
                mCmd = Arrays.copyOfRange(m_cmd1, 6, 12);
                if (devCnf.getCmd().getGpio1() == 1) {
                    mCmd = Arrays.copyOfRange(m_cmd3_New, 0, 6);
                }
            } else {
                mCmd = Arrays.copyOfRange(m_cmd1_1, 0, 3);
            }
            String result = "";
            for (int i = 0; i < mCmd.length; i++) {
                // Rebuilds an XLIFE string from the reply and takes the first equal entry.
                // Example: t_initial 2880, t_run 100, t_periodic 1440, t_waking 5 gives mT_run 0
                // and "XLIFE,2880,1440,5#", which matches index 4 of the m_cmd1 slice.
                if (mCmd[i].equals("XLIFE," + (mT_run == 1 ? 0 : mT_initial) + "," + mT_periodic + "," + mT_waking + "#")) {
                    result = i + "";
                    break;
                }
            }
            // On gpio1 devices, a reply matching no table entry is shown as the custom item (6),
            // with its periodic and waking values loaded as the sleep and work times.
            if (result.equals("") && devCnf.getCmd().getGpio1() == 1) {
                for (int i = 0; i < m_rlModeSubs.size(); i++) {
                    if (i != 6) {
                        m_ivModeSubIcons.get(i).setVisibility(View.GONE);
                    } else {
                        m_curSub = i;
                        m_ivModeSubIcons.get(i).setVisibility(View.VISIBLE);
                    }
                }
                m_rgModel.check(R.id.opt_sub_standby_mode_long);
                dormancy_time_val = mT_periodic;
                starting_time_val = mT_waking;
                dormancy_time.setText(getString(R.string.str_global_sleep) + ":" + mT_periodic + getString(R.string.str_global_minute));
                starting_time.setText(getString(R.string.str_global_work) + ":" + mT_waking + getString(R.string.str_global_minute));
            } else {
                Bandeira(result);
            }
        } else {
            // The "26" reply picks the emergency item from t_run minus t1_waking. Example: 360 -
            // 360 = 0 gives "4" (GPS), and a positive result gives "5" (LBS), or "1" and "2" on
            // model "32".
            loadingDialogDismiss();
            String order = "";
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(m_szResponse.toString());
                JSONObject jsonData = jsonObj.getJSONObject("data");
                int run = jsonData.getInt("t_run");
                int gps_travel_horizontal = jsonData.getInt("t1_waking");
                run -= gps_travel_horizontal;
                if (run <= 0) order = cmd_type ? "4" : "1";
                else order = cmd_type ? "5" : "2";
                Bandeira(order);
            } catch (JSONException e) {
                // DO NOTHING
            }
        }
    }

    @Override
    protected void commitSuccess(Object szRes) {
        // submit_type is false only when the device status was "0", so that case gets the
        // alternate success message.
        if (submit_type) {
            showTipDlg(getString(R.string.str_msgdlg_set_ok));
        } else {
            showTipDlg(getString(R.string.str_msgdlg_set_ok_gpt12));
        }
    }
}

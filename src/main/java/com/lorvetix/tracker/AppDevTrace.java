/*
 * Shows a tracking device's working mode (GPS, LBS/Wi-Fi or smart), lets the user switch it, and
 * counts down the GPS minutes left. The last command comes from the cache or from a device query
 * sent through toTracking. querySuccess turns it into minutes with getMTrace, selects a mode tile
 * with check(int) and starts a one-minute timer whose handler message runs querySuccess again. The
 * visible select marker is the only record of the chosen mode: check() reads it back and submit
 * sends the matching command. Each result is broadcast locally so the main screen can refresh.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveTo.BaseCmdCacheActivity;
import com.taltarex.DevCmdPush;
import com.taltarex.DevPairList;
import com.util.CmdEntity;
import com.util.DevFunSet;
import com.widget.IconTextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class AppDevTrace extends BaseCmdCacheActivity {
    public static final String TAG = "AppDevTrace";
    /**
     * Passed as the type to toTracking for smart mode; defaultSuccess compares m_ihttpStatus with
     * this value to decide whether to show the popup.
     */
    private static final int CMD_OPEN_SMART = 4;
    public static final char GPS_MODE = '0';
    public static final char SMART_MODE = '1';

    private RelativeLayout gpsMode = null;
    private RelativeLayout lbs_wifiMode = null;
    private RelativeLayout smartMode = null;
    private TextView gpsSelect = null;
    private TextView lbs_wifiSelect = null;
    private TextView smartSelect = null;
    private TextView gpsModeCountdown = null;

    private Timer m_Timer = null;
    private TimerTask m_tTask = null;

    private String m_szModelId;
    private DevFunSet m_modelFun;

    /**
     * GPS duration in minutes, read from app settings in initVal. It is shown in hours (360 gives
     * 6) and sent as-is in openTrace commands.
     */
    private int gpstime;

    /**
     * Dialog request codes; onDialogClick uses them to route the answer to traceOpt or resetTrace.
     */
    private final static int traceOpt = 802;
    private final static int resetTrace = 803;

    /**
     * For mode tiles, statusChange must run before check(int), because it compares the tapped id
     * with the selection still shown. Refresh resets m_ihttpStatus to 0 so that netStart skips its
     * own loading dialog; toTracking shows one.
     */
    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.button_commit:
                submit();
                break;
            case R.id.gps_mode:
            case R.id.lbs_wifi_mode:
            case R.id.smart_mode:
                statusChange(v.getId());
                check(v.getId());
                break;
            case R.id.app_items_imageButton_right:
                m_ihttpStatus = 0;
                toQueryTracking();
                break;
        }
    };

    /**
     * Bound to the main looper so messages posted from the Timer thread can update views. Each
     * message with code 782, posted by startTimer, re-runs querySuccess, which recomputes the
     * minutes from the command's age.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 782) {
                Log.i(TAG, "querySuccess: 446");
                querySuccess();

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initwidget must come before initVal, which uses smartMode. parserBundle must also
        // precede initVal, which reads m_modelFun and m_szModelId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mtrace_cmd);

        initwidget();
        parserBundle();
        initVal();
    }

    @Override
    protected void onDestroy() {
        // Cancel the timer first so no tick reaches the handler after the activity is gone.
        stopTimer();
        super.onDestroy();
    }

    @Override
    protected void noCache() {
        // Nothing cached, so ask the device for its current state.
        toQueryTracking();
    }

    @Override
    protected void hadCache() {
        super.hadCache();

        // A cached command exists, so it is shown at once without a network round-trip.
        loadingDialogDismiss();
        Log.i(TAG, "querySuccess: 84");
        querySuccess();
    }

    @Override
    protected void netStart() {
        // A refresh sets m_ihttpStatus to 0, which suppresses this dialog.
        if (m_ihttpStatus != 0) {
            loadingDialogShow(getString(R.string.http_tips), false);
        }
    }

    @Override
    protected void netRetry() {
    }

    @Override
    protected void netFinish() {
    }

    /**
     * 显示选择的模式
     *
     * @param id
     */
    private void check(int id) {
        // Views not yet bound means there is nothing to mark.
        if (gpsMode == null || lbs_wifiMode == null || smartMode == null) {
            return;
        }

        gpsSelect.setVisibility(View.GONE);
        lbs_wifiSelect.setVisibility(View.GONE);
        smartSelect.setVisibility(View.GONE);

        gpsMode.setBackgroundResource(R.drawable.working_mode_unselect);
        lbs_wifiMode.setBackgroundResource(R.drawable.working_mode_unselect);
        smartMode.setBackgroundResource(R.drawable.working_mode_unselect);

        // Any id other than the GPS or smart tile falls through to LBS/Wi-Fi, so exactly one tile
        // ends up selected.
        if (id == gpsMode.getId()) {
            gpsSelect.setVisibility(View.VISIBLE);
            gpsMode.setBackgroundResource(R.drawable.working_mode_select);

        } else if (id == smartMode.getId()) {
            smartSelect.setVisibility(View.VISIBLE);
            smartMode.setBackgroundResource(R.drawable.working_mode_select);

        } else {
            lbs_wifiSelect.setVisibility(View.VISIBLE);
            lbs_wifiMode.setBackgroundResource(R.drawable.working_mode_select);
        }
    }

    /**
     * 获取当前选择的模式
     *
     * @return
     */
    private int check() {
        if (gpsMode == null || lbs_wifiMode == null || smartMode == null) {
            // 0 matches no case in submit, so nothing is sent.
            return 0;
        }

        if (gpsSelect.getVisibility() == View.VISIBLE) {
            return gpsMode.getId();

        } else if (smartSelect.getVisibility() == View.VISIBLE) {
            return smartMode.getId();

        } else {
            return lbs_wifiMode.getId();
        }
    }

    private void initwidget() {
        gpsMode = (RelativeLayout) findViewById(R.id.gps_mode);
        lbs_wifiMode = (RelativeLayout) findViewById(R.id.lbs_wifi_mode);
        smartMode = (RelativeLayout) findViewById(R.id.smart_mode);

        gpsSelect = (TextView) findViewById(R.id.gps_mode_select);
        lbs_wifiSelect = (TextView) findViewById(R.id.lbs_wifi_mode_select);
        smartSelect = (TextView) findViewById(R.id.smart_mode_select);

        gpsModeCountdown = (TextView) findViewById(R.id.gps_mode_countdown);

        TextView title = findViewById(R.id.app_items_textView_title);
        title.setText(R.string.str_app_fragment_info_tab_opt_power_save);

        IconTextView refresh = findViewById(R.id.app_items_imageButton_right);
        refresh.setText(R.string.actionbar_refresh);

        Button btn = (Button) findViewById(R.id.button_commit);

        refresh.setOnClickListener(clickListener);

        btn.setOnClickListener(clickListener);
        gpsMode.setOnClickListener(clickListener);
        lbs_wifiMode.setOnClickListener(clickListener);
        smartMode.setOnClickListener(clickListener);
    }

    private void initVal() {
        String lbsNote;
        String gpsNote;
        // The smart tile appears only for brainpower models. Both k30 and brainpower models use
        // the k30 duration (default 60) and notes; the rest use the gpt26 duration (default 360).
        if (m_modelFun.m_bk30() || m_modelFun.m_brainpower()) {
            if (m_modelFun.m_brainpower()) {
                smartMode.setVisibility(View.VISIBLE);
            }
            gpstime = m_app.getIntVal4Key("k30_time", 60);
            lbsNote = getString(R.string.lbs_wifi_mode_note);
            gpsNote = getString(R.string.k30_gps_mode_note);
        } else {
            gpstime = m_app.getIntVal4Key("gpt26_time", 360);
            lbsNote = getString(R.string.lbs_mode_note);
            gpsNote = getString(R.string.gpt26_gps_mode_note);
        }
        // Example: gpstime 360 replaces "@_@" with "6" plus the hour word; the integer division
        // turns 90 into 1. The LBS mode name inside the note is then wrapped in a coloured font
        // tag for Html.fromHtml; replaceAll treats that name as a regular expression.
        String hour = gpsNote.replaceAll("@_@", gpstime / 60 + getString(R.string.str_global_hour));
        String lbs = getString(R.string.lbs_mode);
        String lbs1 = "<font color=\"#00a9f6\">" + lbs + "</font>";
        String gpsLast = hour.replaceAll(lbs, lbs1);
        // Model "26" has no GPS time limit (see isNoLimitTime), so it gets a fixed note instead of
        // the hour text.
        if ("26".equals(m_szModelId))
            gpsLast  = getString(R.string.gpt15_gps_mode_not);

        ((TextView) findViewById(R.id.lbs_wifi_mode_note)).setText(lbsNote);
        ((TextView) findViewById(R.id.gps_mode_note)).setText(Html.fromHtml(gpsLast));
        // The new command protocol uses code "26", the old one "18"; toQueryTracking and openTrace
        // choose the same way.
        if (m_isNewCmd)
            cmdCode = "26";
        else
            cmdCode = "18";
    }

    @Override
    protected void parserBundle() {
        super.parserBundle();
        // m_bundle is filled by super.parserBundle, so that call must come first.
        m_szModelId = m_bundle.getString("modelId");
        m_modelFun = m_bundle.getParcelable("modelFun");
        Log.i(TAG, "Did = " + m_szDevDid + ", Protocol = " + m_szDevProtocol);
    }

    /**
     * @param Opt:
     * @param type:0 查询；1 设置
     * @param cmdCode:修改的命令协议
     */
    public void toTracking(String Opt, final int type, String cmdCode) {
        Log.w(TAG, "toTracking(" + Opt + ")");

        // Only type 0 is a GET query; every other type (1, -1, CMD_OPEN_SMART) is sent as a POST
        // with cmdSend flag 1.
        if (type == 0) {//查询
            loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
            cmdSend(cmdCode, null, "GET", 0);

        } else {//设置
            loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
            String[] strings = new String[]{Opt};
            // Code "18" sends each comma field as a separate parameter, so "0,3,360" becomes
            // three. Other codes send the whole string as one element.
            if ("18".equals(cmdCode)) {
                strings = Opt.split(",");
            }
            cmdSend(cmdCode, strings, "POST", 1);
        }
    }


    @Override
    protected void analysisResponse() {
        // A query answer refreshes the display and broadcasts state 1; setting successes below
        // broadcast state 2.
        Log.i(TAG, "querySuccess: 207");
        querySuccess();
        sendBroadcastToMain(1);
    }

    @Override
    protected void commitSuccess(Object cmdBeanTmp) {
        super.commitSuccess(cmdBeanTmp);
        sendBroadcastToMain(2);
    }

    @Override
    protected void supplySuccess(Object cmdBeanTmp) {
        // Unlike commitSuccess, this does not call the superclass handler.
        showPopup();
        sendBroadcastToMain(2);
    }

    @Override
    protected void defaultSuccess(Object obj) {
        if (m_ihttpStatus == CMD_OPEN_SMART) {
            showPopup();
        }

        sendBroadcastToMain(2);
    }

    /**
     * @param cmd
     * @return 剩余的工作分钟数，(单位:分)
     * @throws JSONException
     * @throws NumberFormatException
     */
    public static final int getMTrace(boolean cmdVersion, boolean m_isNewCmd, CmdEntity cmd) throws JSONException, NumberFormatException {
        Log.i(TAG, "getMTrace: 调用");
        Log.i(TAG, "getMTrace: m_cmdVersion=" + cmdVersion + "m_isNewCmd=" + m_isNewCmd + "cmd=" + cmd.getContent());
        // -1 means no GPS time, which querySuccess shows as LBS/Wi-Fi; 0 means smart; a positive
        // value is minutes of GPS left.
        int mtrace = -1;
        if (cmdVersion) {
            DevCmdPush newDevCmdPush = DevCmdPush.newInstance(cmd.getContent(), !cmdVersion, true);
            if (newDevCmdPush == null)
                return mtrace;

            String[] arrays = newDevCmdPush.getObjVal("flag", "t0", "t1_total", "t1_waking", "t2_periodic", "t2_waking", "t_run");
            // Flag 49 returns 0 (smart) and flag 0 returns 1, both before the age adjustment at
            // the end.
            if (Integer.parseInt(arrays[0]) == 49) {
                // 智能模式
                return 0;
            } else if (Integer.parseInt(arrays[0]) == 0) {
                return 1;
            }

            // Uses t_run minus t1_waking, and only a negative difference counts. Example: t_run
            // 20, t1_waking 80 gives -60, so 60 minutes. A non-numeric field throws
            // NumberFormatException, which querySuccess catches.
            int x = Integer.parseInt(arrays[6]) - Integer.parseInt(arrays[3]);

            if (x < 0) {
                mtrace = Math.abs(x);
            }

        } else if (m_isNewCmd) {
            // The last two characters of the content are dropped and "0&9&" is prefixed before
            // DevPairList parses it. The first value must then split into at least seven comma
            // fields.
            DevPairList devPairList = new DevPairList("0&9&" +
                    cmd.getContent().substring(0, cmd.getContent().length() - 2));

            if (0 != devPairList.val().size()) {
                String[] string = devPairList.val().get(0).split(",");
                // 需要读取第 4 和第 7 个字段
                if (string != null && string.length >= 7) {
                    int x = Integer.parseInt(string[6]) - Integer.parseInt(string[3]);
                    if (x < 0) {
                        mtrace = Math.abs(x);
                    }
                }
            }
        } else {
            // The old protocol holds a JSON array whose first element is the minutes; 0 leaves the
            // result at -1.
            JSONArray jsonArray = new JSONArray(cmd.getContent());
            if (0 != jsonArray.length()) {
                int value = Integer.valueOf(jsonArray.get(0).toString());
                if (value != 0)
                    mtrace = value;
            }
        }

        // Subtract the whole minutes since the command was recorded. Example: 60 minutes and a
        // command 900000 ms old gives 45. A -1 result only grows more negative.
        mtrace -= (System.currentTimeMillis() - cmd.getTime()) / 60000;

        Log.i(TAG, "getMTrace: mtrace:=" + mtrace);
        return mtrace;
    }

    private void querySuccess() {
        // No command means nothing to display.
        if (cmd == null || cmd.getContent() == null) {
            return;
        }

        // If parsing throws, mtrace stays -1 and LBS/Wi-Fi is selected.
        int mtrace = -1;
        try {
            Log.i(TAG, "querySuccess: getMTrace285");
            mtrace = getMTrace(m_cmdVersion, m_isNewCmd, cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (0 == mtrace) {
            check(R.id.smart_mode);
        } else if (mtrace < 0) {
            check(R.id.lbs_wifi_mode);
        } else {
            check(R.id.gps_mode);
        }
        Log.i(TAG, "querySuccess: mtrace=" + mtrace);
        // For the no-limit model the countdown text is never set, so the timer is not started.
        if (!isNoLimitTime())
            gpsModeCountdown.setText(getCutdownStr(mtrace));
    }

    private String getCutdownStr(int mtrace) {
        // Zero or less clears the text and stops ticking. submit relies on the empty text to tell
        // whether GPS is running.
        if (mtrace <= 0) {
            stopTimer();
            return "";
        }
        startTimer();
        return cmd.getCutdown(mtrace, this);
    }

    @Override
    protected void onDialogClick(int mRequestCode, int which) {
        super.onDialogClick(mRequestCode, which);
        // The superclass sees the click first, then the request code picks the local handler.
        switch (mRequestCode) {
            case traceOpt:
                traceOpt(which);
                break;
            case resetTrace:
                resetTrace(which);
                break;
        }
    }

    @Override
    protected void sure2Exit() {
        toExit(0, true);
    }

    /**
     * 追踪设置弹框回调
     *
     * @param which
     */
    private void traceOpt(int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            m_app.toAppMain();
        }
    }

    /**
     * 重启GPS工作模式
     *
     * @param which
     */
    private void resetTrace(int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            openTrace();

        }
    }

    /**
     * 通知更新首页设备列表
     **/
    private void sendBroadcastToMain(int valueType) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppDevTrace.this);
        Intent intent = new Intent();
        // Receivers must register for the action "AppDevTrace"; the state extra is 1 after a query
        // and 2 after a setting.
        intent.setAction(TAG);
        intent.putExtra("state", valueType);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 查询设备工作状态
     */
    private void toQueryTracking() {
        if (m_isNewCmd) {
            toTracking("GPS?", 0, "26");
        } else
            toTracking("mtrace?", 0, "18");
    }

    /**
     * 工作模式切换
     *
     * @param id
     */
    private void statusChange(int id) {
        // Read the current selection before the tap moves it; isAltered is set only when a
        // different tile was chosen.
        int check = check();
        if (check != id) {
            isAltered = true;
        }
    }

    /**
     * 开启GPS工作模式
     */
    private void openTrace() {
        if (m_isNewCmd) {
            // New protocol: model 26 sends "0", others send "2,0,360,360" when gpstime is 360. The
            // old protocol sends "0,3,360".
            String cmd = isNoLimitTime() ? "0" : "2,0," + gpstime + "," + gpstime;
            toTracking(cmd, 1, "26");
        } else {
            toTracking("0,3," + gpstime, 1, "18");
        }
    }

    private boolean isNoLimitTime() {
        return "26".equals(m_szModelId);
    }

    /**
     * 提交设置
     */
    private void submit() {
        // Acts on whichever tile is currently marked.
        switch (check()) {
            case R.id.gps_mode:
                // An empty countdown means GPS is not running, so it opens directly. Otherwise the
                // user must confirm a restart, and a positive answer reaches openTrace through
                // resetTrace.
                if ("".equals(gpsModeCountdown.getText().toString())) {
                    openTrace();

                } else {
                    showConfirmDlg(resetTrace, getString(R.string.restart_gps_confirm), dialogClick, getString(R.string.reset));
                }
                break;

            case R.id.lbs_wifi_mode:
                // Type -1 is not 0, so toTracking posts it as a setting.
                if (m_isNewCmd)
                    toTracking("2", -1, "26");
                else
                    toTracking("0,3,0", -1, "18");
                break;
            case R.id.smart_mode:

                // Smart mode always uses code "26", whatever m_isNewCmd says.
                toTracking("1,0,0,0,120,10", CMD_OPEN_SMART, "26");
                break;
        }
    }

    private void stopTimer() {
        // Both are nulled so that startTimer builds new ones; a cancelled java.util.Timer cannot
        // schedule again.
        if (m_tTask != null) {
            m_tTask.cancel();
            m_tTask = null;
        }
        if (m_Timer != null) {
            m_Timer.cancel();
            m_Timer = null;
        }
    }

    private void startTimer() {

        stopTimer();

        m_tTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 782;
                handler.sendMessage(msg);
            }
        };
        m_Timer = new Timer();
        // The task is one-shot, after 60 seconds. The per-minute loop continues only because
        // querySuccess calls startTimer again while minutes remain.
        m_Timer.schedule(m_tTask, 1000 * 60);
    }
}

/*
 * Shows and changes a tracker's working mode: timed GPS mode, LBS/WiFi mode, or, for model 21,
 * smart mode. The current choice is held only by which *_select view is visible; check(int) sets
 * it, check() reads it back, and submit sends the command that matches it. Every request goes
 * through toTracking, which stores an operation code in m_ihttpStatus (0 query, 1 open GPS, -1
 * LBS/WiFi, CMD_OPEN_SMART). onHttpFinish reads that code to interpret the reply. querySuccess
 * redraws the selection and GPS countdown from cmd, and a one-shot Timer re-runs it each minute
 * through handler while time remains.
 */
package com.lorvetix.tracker_old;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;
import com.util.DevFunSet_old;
import com.widget.IconTextView;

import java.util.Timer;
import java.util.TimerTask;

public class AppDevTrace extends BaseCmdCacheActivity_old {
    public static final String TAG = "AppDevTrace";
    private SvrRequestParams m_httpRequest;
    public static final String SMART_MODE="1";
    /**
     * GPS open duration in minutes, read from app settings; initVal divides it by 60 to show whole
     * hours.
     */
    private int openTime;
    private TextView gpsSelect, gpsModeCountdown, lbs_wifiSelect, smartSelect;
    private RelativeLayout gpsMode, lbs_wifiMode, smartMode;

    private Timer m_Timer = null;
    private TimerTask m_tTask = null;
    private DevFunSet_old m_modelFun;
    private String m_szModelId;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_commit:
                    submit();
                    break;
                case R.id.app_items_imageButton_right:
                    // Status 0 marks a query; the dialog is shown here because netStart skips it
                    // for status 0.
                    m_ihttpStatus = 0;
                    loadingDialogShow(getString(R.string.refresh_tips), false);
                    toQueryTracking();
                    break;
                case R.id.gps_mode:
                case R.id.lbs_wifi_mode:
                case R.id.smart_mode:
                    // statusChange must compare against the current selection before check(id)
                    // replaces it.
                    statusChange(v.getId());
                    check(v.getId());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mtrace_cmd);
        // Order matters because initVal reads both the views from initwidget and m_modelFun from
        // parserBundle.
        initwidget();
        parserBundle();
        initVal();
    }

    @Override
    protected void noCache() {
        m_ihttpStatus = 0;
        loadingDialogShow(getString(R.string.http_tips), false);
        toQueryTracking();
    }

    @Override
    protected void hadCache() {
        querySuccess();
    }

    @Override
    protected void netRetry() {
    }

    @Override
    protected void netStart() {
        // Queries show their own dialog at the call site, so only commands show one here.
        if (m_ihttpStatus != 0) {
            loadingDialogShow(getString(R.string.http_tips), false);
        }
    }

    @Override
    protected void netFinish() {
        onHttpFinish();
    }

    private void check(int id) {
        // Returns with nothing changed if any mode view is missing. Otherwise all three are
        // cleared and only the matching one is marked, and any id other than GPS or smart falls to
        // LBS/WiFi.
        if (gpsMode == null || lbs_wifiMode == null || smartMode == null) {
            return;
        }
        gpsSelect.setVisibility(View.GONE);
        lbs_wifiSelect.setVisibility(View.GONE);
        smartSelect.setVisibility(View.GONE);
        gpsMode.setBackgroundResource(R.drawable.working_mode_unselect);
        lbs_wifiMode.setBackgroundResource(R.drawable.working_mode_unselect);
        smartMode.setBackgroundResource(R.drawable.working_mode_unselect);
        if (id == gpsMode.getId()) {
            gpsSelect.setVisibility(View.VISIBLE);
            gpsMode.setBackgroundResource(R.drawable.working_mode_select);
        }else if (id == smartMode.getId()) {
            smartSelect.setVisibility(View.VISIBLE);
            smartMode.setBackgroundResource(R.drawable.working_mode_select);
        } else {
            lbs_wifiSelect.setVisibility(View.VISIBLE);
            lbs_wifiMode.setBackgroundResource(R.drawable.working_mode_select);
        }
    }

    /**
     * Reads the selection back from the visible indicator, testing GPS before smart. It returns 0
     * when views are missing, and 0 matches no case in submit.
     */
    private int check() {
        if (gpsMode == null || lbs_wifiMode == null || smartMode == null) {
            return 0;
        }
        if(gpsSelect.getVisibility()==View.VISIBLE){
        	return gpsMode.getId();
        }else if(smartSelect.getVisibility()==View.VISIBLE){
        	return smartMode.getId();
        }else{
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

        // title name
        TextView myTextView = (TextView) findViewById(R.id.app_items_textView_title);
        myTextView.setText(R.string.str_app_fragment_info_tab_opt_power_save);
        IconTextView m_refresh = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        m_refresh.setText(R.string.actionbar_refresh);
        Button m_submit = (Button) findViewById(R.id.button_commit);
        m_refresh.setOnClickListener(clickListener);
        m_submit.setOnClickListener(clickListener);
        gpsMode.setOnClickListener(clickListener);
        lbs_wifiMode.setOnClickListener(clickListener);
        smartMode.setOnClickListener(clickListener);
    }

    private void initVal() {
        m_httpRequest = new SvrRequestParams(this);
        m_httpRspHdlr = new ResponseHandler();

        String note_lbs;
        String note_gps;
        // These models use k30_time (default 60, shown as 1 hour) and the WiFi notes. The others
        // use gpt26_time (default 360, shown as 6 hours).
        if (m_modelFun.m_bk30 || "21".equals(m_szModelId)) {
            if("21".equals(m_szModelId)){
                smartMode.setVisibility(View.VISIBLE);
            }
            openTime = m_app.getIntVal4Key("k30_time", 60);
            note_lbs = getString(R.string.lbs_wifi_mode_note);
            note_gps = getString(R.string.k30_gps_mode_note);
        } else {
            openTime = m_app.getIntVal4Key("gpt26_time", 360);
            note_lbs = getString(R.string.lbs_mode_note);
            note_gps = getString(R.string.gpt26_gps_mode_note);
        }
        // @_@ becomes whole hours by integer division, so 90 would show as 1. The LBS mode name is
        // then wrapped in a coloured font tag for Html.fromHtml.
        note_gps = note_gps
                .replaceAll("@_@", openTime / 60 + getString(R.string.str_global_hour));
        note_gps = note_gps.replaceAll(getString(R.string.lbs_mode), "<font color=\"#00a9f6\">"
                + getString(R.string.lbs_mode) + "</font>");

        ((TextView) findViewById(R.id.lbs_wifi_mode_note)).setText(note_lbs);
        ((TextView) findViewById(R.id.gps_mode_note)).setText(Html.fromHtml(note_gps));
    }

    @Override
    protected void parserBundle() {
        // super runs first so m_bundle, m_szDevDid and m_szDevProtocol are filled before they are
        // read here.
        super.parserBundle();
        m_szModelId = m_bundle.getString("modelId");
        m_modelFun = new DevFunSet_old(JSON.parseObject(m_bundle.getString("modelFun")));
        Log.i(TAG, "Did = " + m_szDevDid + ", Protocol = " + m_szDevProtocol);
    }

    public void toTracking(String cmd, int httpStatus, String cmdCode) {
        String CmdId = "9";

        // Pending requests are cancelled so only this command's reply reaches onHttpFinish, whose
        // reading depends on the m_ihttpStatus set next.
        m_httpRequest.cancelRequests();
        m_ihttpStatus = httpStatus;
        Log.w(TAG, "toTracking(" + cmd + ")");
        
        m_httpRequest.setTimeOut(45);
        m_httpRequest.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, cmd,
                CmdId, m_cmdVersion, m_szDevName, cmdCode, m_httpRspHdlr);
    }

    private void onHttpFinish() {
        if (m_ihttpStatus == 0) {
            // A query reply is accepted only if it carries an MTRACE: or GPS: field; otherwise the
            // screen stays as it was.
            if (m_szResponse.indexOf("MTRACE:") >= 0 || m_szResponse.indexOf("GPS:") >= 0) {
                saveStutes();
                querySuccess();
                sendBroadcastToMain(1);
            }
        } else {
        	// A command reply only confirms receipt, so a status string in the query-reply format
        	// is built locally from the operation just sent.
        	if (m_szResponse.contains("OK")) {
                showPopup();
                if (m_isNewCmd) {
                    // In this GPS: layout openTime sits at index 3 and the appended mTrace at
                    // index 6, the two fields querySuccess subtracts. Opening gives 0 - 60 = -60,
                    // so 60 minutes remain; closing gives 60 - 60 = 0, so LBS/WiFi is shown.
                    m_szResponse = "0&9&GPS:2,120,0," + openTime + ",0,0,";
                } else {
                    // In the MTRACE: layout the appended mTrace lands at index 2 and is read
                    // directly as the remaining minutes: openTime when opening, 0 when closing.
                    m_szResponse = "0&9&MTRACE:0,3,";
                }

                int mTrace = 0;
                if (m_ihttpStatus == 1) {
                    showConfirmDlg(traceOpt, getString(R.string.str_monitor_open_cmd_ok),
                            dialogClick, getString(R.string.gocheck), getString(R.string.stay));
                    mTrace = m_isNewCmd ? 0 : openTime;
                } else if (m_ihttpStatus == -1) {
                    showConfirmDlg(traceOpt, getString(R.string.str_monitor_close_cmd_ok),
                            dialogClick, getString(R.string.gocheck), getString(R.string.stay));
                    mTrace = m_isNewCmd ? openTime : 0;
                }else if(m_ihttpStatus == CMD_OPEN_SMART){
                	showConfirmDlg(traceOpt, getString(R.string.str_smart_open_cmd_ok),
                            dialogClick, getString(R.string.gocheck), getString(R.string.stay));
                	// The leading 1 equals SMART_MODE, so querySuccess selects smart mode; mTrace
                	// stays 0 here.
                	m_szResponse = "0&9&GPS:1,120,0,60,0,0,";
                }

                m_szResponse += mTrace;
                saveStutes();
                sendBroadcastToMain(m_ihttpStatus);
                querySuccess();
            }

        }

    }

    private void querySuccess() {
        if (cmd != null) {
            DevPairList elDpl = new DevPairList(cmd.getContent());
            // An empty pair list leaves the view untouched.
            if (elDpl.val() == null || elDpl.val().size() == 0) {
                return;
            }
            String[] values = ((String) elDpl.val().get(0)).split(",");
            int remaining = 0;
            // Smart mode is only recognised in the new GPS format; remaining stays 0, which also
            // stops the refresh timer.
            if (m_isNewCmd && values[0].equals(SMART_MODE)) {
                // smart mode has no GPS countdown
                check(R.id.smart_mode);
            } else {
                if (m_isNewCmd) {
                    // A non-negative difference means no GPS time is left. For example,
                    // values[3]=60 and values[6]=0 give -60, so 60 minutes remain.
                    remaining = Integer.parseInt(values[6]) - Integer.parseInt(values[3]);
                    remaining = remaining >= 0 ? 0 : Math.abs(remaining);
                } else {
                    remaining = Integer.parseInt(values[2], 10);
                }

                if(remaining == 0){
                	check(R.id.lbs_wifi_mode);
                }else{
                	check(R.id.gps_mode);
                	// Whole minutes elapsed since cmd was stamped are subtracted, floored at 0: 60
                	// remaining with 15 elapsed gives 45.
                	int time = (int) ((System.currentTimeMillis() - cmd.getTime()) / 60000);
                    remaining = Math.max(0, remaining - time);
                }
            }
            Log.i(TAG, "remaining " + remaining + "min");
            gpsModeCountdown.setText(getCutdownStr(remaining));
        }
    }

    private String getCutdownStr(int remaining) {
        String note = "";
        // Zero stops the timer and leaves the countdown text empty, which submit reads as GPS not
        // running. Otherwise the timer is rearmed for another minute.
        if (remaining == 0) {
            stopTimer();
        } else {
            startTimer();
            note = cmd.getCutdown(remaining, this);
        }
        return note;
    }

    @Override
    protected void onDialogClick(int id, int which) {
        super.onDialogClick(id, which);
        switch (id) {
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
        toExit(RESULT_CANCELED, true);
    }


    private void traceOpt(int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // 前往APP首页
            m_app.toAppMain();
        }
    }

    private void resetTrace(int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // 启动GPS
            openTrace();
        }
    }

    private void sendBroadcastToMain(int type) {
        LocalBroadcastManager mlocalBroadcastManager =
                LocalBroadcastManager.getInstance(this);
        Intent mIntent = new Intent();
        mIntent.setAction(TAG);
        mIntent.putExtra("state", type);
        mlocalBroadcastManager.sendBroadcast(mIntent);
    }

    private void toQueryTracking() {
        if (m_isNewCmd) {
            toTracking("GPS?", 0, "26");
        } else {
            toTracking("mtrace?", 0, "18");
        }
    }

    private final static int CMD_OPEN_SMART = 4;
    private static final int traceOpt = 802;
    private static final int resetTrace = 803;
    private void statusChange(int id) {
        // isAltered is set only when the tapped mode differs from the current one; tapping the
        // selected mode again leaves it unchanged.
        if (check() != id) {
            isAltered = true;
        }
    }

    private void openTrace() {
        if (m_isNewCmd) {
            // The new format carries openTime in two fields, the old format once. Status 1 makes
            // onHttpFinish treat the OK as GPS opened.
            toTracking("GPS,2,0," + openTime + ","+openTime+"#", 1,
                    "26");
        } else {
            toTracking("mtrace,0,3," + openTime + "#", 1,
                    "18");
        }
    }

    private void submit() {
        switch (check()) {
            case R.id.gps_mode:
                // An empty countdown means GPS is not counting down, so it opens at once.
                // Otherwise the user confirms through the resetTrace dialog, whose positive button
                // calls openTrace.
                if ("".equals(gpsModeCountdown.getText().toString())) {
                    openTrace();
                } else {
                    showConfirmDlg(resetTrace, getString(R.string.restart_gps_confirm),
                            dialogClick, getString(R.string.reset));
                }
                break;
            case R.id.smart_mode:
            	toTracking("GPS,1,0,0,0,120,10#", CMD_OPEN_SMART, "26");                
                break;
            case R.id.lbs_wifi_mode:
                if (m_isNewCmd) {
                    // Status -1 tells onHttpFinish this was the switch to LBS/WiFi.
                    toTracking("GPS,2#", -1, "26");
                } else {
                    toTracking("mtrace,0,3#", -1, "18");
                }
                break;
        }
    }

    private void stopTimer() {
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
        // Stopping first leaves at most one pending task.
        stopTimer();
        // The task runs on the Timer's own thread, so it only posts message 782 to handler, which
        // calls querySuccess on the main thread where the activity created it. querySuccess
        // re-arms the timer through getCutdownStr, forming a one-minute loop.
        m_tTask = new TimerTask() {
            @Override
            public void run() {
                Message m = handler.obtainMessage();
                m.what = 782;
                handler.sendMessage(m);
            }
        };
        m_Timer = new Timer();
        m_Timer.schedule(m_tTask, 60000);
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 782:
                    querySuccess();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the timer so no further ticks are scheduled once the activity is destroyed.
        stopTimer();
        super.onDestroy();
    }
}

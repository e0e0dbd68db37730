/*
 * Shows and edits a device's timed on/off schedule as text commands. onCreate reads the bundle,
 * builds the widgets, then creates the request objects. The four wheels start from per-device
 * times kept in SharedPreferences and are saved back on destroy. Refresh sends "ALARM?", and
 * refreshElRsp parses the reply into the switch, mode and wheels. Submit sends the on time (status
 * 1); onHttpFinish sends the off time (CMD_COMMIT_EL) only after an OK reply. m_ihttpStatus
 * records which step a reply belongs to, and isAltered marks edits not yet committed.
 */
package com.lorvetix.tracker_old;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.valmezo.ArrayWheelAdapter;
import com.valmezo.OnWheelChangedListener;
import com.valmezo.WheelView;
import com.taltarex.DevPairList;
import com.widget.CustomSinnper;
import com.widget.IconTextView;
import com.widget.SwitchView;

/**
 *  Time switch
 *
 */

public class AppMoreInfoTabOptTimerSwitch extends BaseCmdCacheActivity_old {
    /**
     * Status of the second submit step, which sends the switch-off time; doSend, onHttpFinish and
     * netRetry all compare against it.
     */
    private static final int CMD_COMMIT_EL = 4;
    // Minutes
    private static final String[] listMinute = { "00", "10", "20", "30", "40", "50" };
    // Hours
    private static final String[] listHour = { "00", "01", "02", "03", "04", "05",
            "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16",
            "17", "18", "19", "20", "21", "22", "23" };
    // Repeat mode codes sent with the command
    private static final String[] listOptions = { "7F", "3E", "41" };

    /**
     * A single listener is registered on all four wheels, so any wheel scroll marks the screen as
     * edited.
     */
    private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            isAltered = true;
        }
    };

    private SvrRequestParams m_httpReq = null;
    /**
     * The mode spinner's position is used directly as an index into listOptions, so the spinner's
     * entries and listOptions must keep one order.
     */
    private int m_sinnperSelect = 0;
    private SwitchView m_sv_time_swith = null;
    private LinearLayout m_ll_time_swith = null;
    private LinearLayout m_ll_wheelView = null;

    private WheelView m_on_hour = null;
    private WheelView m_on_minute = null;
    private WheelView m_off_hour = null;
    private WheelView m_off_minute = null;
    private Button m_btnSubmit = null;
    private String m_szModelId = null;

    private CustomSinnper m_sinnper = null;
    /**
     * Assigned straight to each wheel's public TEXT_SIZE field in initWidget.
     */
    private final int WHEEL_TEXT_SIZE = 40;

    // Number of visible items on each wheel
    private final int VALID_ITEMS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parserBundle must run before initWidget, which reads m_szModelId. doSend needs
        // m_httpReq, which exists only after initVal.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_timer_switch);
        parserBundle();
        initWidget();
        initVal();
    }

    @Override
    protected void onDestroy() {
        // Saves the current wheel positions for this device whether or not they were ever sent.
        saveWheelVal();
        super.onDestroy();
    }

    @Override
    protected void sure2Exit() {
        toExit(0, null, true);
    }

    @Override
    protected void noCache() {
        // With no cached reply, queries the device (status 0).
        doSend(0);
    }

    @Override
    protected void hadCache() {
        // Parses the cached m_szResponse as a query reply; isHttp false keeps saveStutes from
        // running.
        refreshElRsp(0, false);
    }

    @Override
    protected void netRetry() {
        // Resends whichever step was in flight, so a failed off-time step retries only that step.
        doSend(m_ihttpStatus);
    }

    @Override
    protected void netStart() {

    }

    @Override
    protected void netFinish() {
        onHttpFinish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        // A back key release that was not canceled goes through sure2Exit instead of the default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            sure2Exit();
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void parserBundle() {
        super.parserBundle();
        if (m_bundle != null) {
            m_szModelId = m_bundle.getString("modelId");
        }
    }

    private void initVal() {
        m_httpReq = new SvrRequestParams(this);
        m_httpRspHdlr = new ResponseHandler();
    }

    private void initWidget() {
        // Timer switch
        m_sv_time_swith = new SwitchView(this);
        m_ll_time_swith = (LinearLayout) findViewById(R.id.opt_sub_timer_swith_switch);
        m_ll_time_swith.addView(m_sv_time_swith);

        // Model 21 (GPT18) needs additional notes
        if ("21".equals(m_szModelId)) {
            ((TextView) findViewById(R.id.opt_sub_working_hours_notes_notes_details)).setText(R.string.timer_swith_notes_gpt18);
        }

        m_sinnper = (CustomSinnper) findViewById(R.id.custom_sinnper);

        // The time to choose
        m_ll_wheelView = (LinearLayout) findViewById(R.id.opt_sub_working_hours_wheelview);
        m_on_hour = (WheelView) findViewById(R.id.opt_working_hours_switch_on_wheelview_hour);
        m_on_minute = (WheelView) findViewById(R.id.opt_working_hours_switch_on_wheelview_minute);
        m_off_hour = (WheelView) findViewById(R.id.opt_working_hours_switch_off_wheelview_hour);
        m_off_minute = (WheelView) findViewById(R.id.opt_working_hours_switch_off_wheelview_minute);

        // Wheel items are indices into listHour and listMinute; the text is recovered later with
        // getCurrentItem() modulo the array length.
        m_on_hour.setAdapter(new ArrayWheelAdapter<String>(listHour, listHour.length));
        // Loop scroll, initialize
        m_on_hour.setCyclic(true);
        m_on_hour.setVisibleItems(VALID_ITEMS);
        m_on_hour.TEXT_SIZE = WHEEL_TEXT_SIZE;
        // Add Changing listener
        m_on_hour.addChangingListener(wheelListener);

        m_on_minute.setAdapter(new ArrayWheelAdapter<String>(listMinute, listMinute.length));
        m_on_minute.setCyclic(true);
        m_on_minute.setVisibleItems(VALID_ITEMS);
        m_on_minute.TEXT_SIZE = WHEEL_TEXT_SIZE;
        m_on_minute.addChangingListener(wheelListener);

        m_off_hour.setAdapter(new ArrayWheelAdapter<String>(listHour, listHour.length));
        m_off_hour.setCyclic(true);
        m_off_hour.setVisibleItems(VALID_ITEMS);
        m_off_hour.TEXT_SIZE = WHEEL_TEXT_SIZE;
        m_off_hour.addChangingListener(wheelListener);

        m_off_minute.setAdapter(new ArrayWheelAdapter<String>(listMinute, listMinute.length));
        m_off_minute.setCyclic(true);
        m_off_minute.setVisibleItems(VALID_ITEMS);
        m_off_minute.TEXT_SIZE = WHEEL_TEXT_SIZE;
        m_off_minute.addChangingListener(wheelListener);

        // Initial value of the time on
        initWheelVal();

        // Initialize the title bar
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_fragment_info_tab_time_swith);
        IconTextView m_btnRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        m_btnRight.setText(R.string.actionbar_refresh);

        // Submit button
        m_btnSubmit = (Button) findViewById(R.id.button_commit);

        // Both buttons are dispatched to procOnClick.
        setClick(m_btnRight, m_btnSubmit);

        // Timer switch toggle
        m_sv_time_swith.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked, boolean isUser) {
                // isUser is not checked, so any call here marks the screen edited; refreshElRsp
                // clears isAltered after its own setChecked.
                isAltered = true;
                if (isChecked) {
                    m_ll_wheelView.setVisibility(View.VISIBLE);
                } else {
                    m_ll_wheelView.setVisibility(View.GONE);
                }
            }
        });

        // Show time mode

        String[] strs = getResources().getStringArray(R.array.swith_mode);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, strs);
        m_sinnper.setAdapter(adapter);

        // Time mode selector listen
        m_sinnper.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {

            @Override
            public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
                // Reselecting the same position does not count as an edit.
                if (m_sinnperSelect != position) {
                    isAltered = true;
                }
                m_sinnperSelect = position;
            }
        });
    }

    // Reading time value from SharedPreferences
    private void initWheelVal() {
        SharedPreferences preferences = getSharedPreferences(TAG, MODE_PRIVATE);
        // Keyed by device id in the "HH-MM,HH-MM" form that saveWheelVal writes; the default is on
        // 09:00, off 21:00.
        String szWheelInit = preferences.getString(m_szDevDid, "09-00,21-00");
        String[] aryInit = szWheelInit.split(",");

        refreshWheelView(m_on_hour, m_on_minute, aryInit[0].split("-"));
        refreshWheelView(m_off_hour, m_off_minute, aryInit[1].split("-"));
    }

    // Save the selected times
    private void saveWheelVal() {
        SharedPreferences preferences = getSharedPreferences(TAG, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // For example, on 08:30 and off 22:00 are stored as "08-30,22-00". The modulo keeps each
        // index inside its array.
        editor.putString(m_szDevDid, listHour[m_on_hour.getCurrentItem() % listHour.length] + "-"
                + listMinute[m_on_minute.getCurrentItem() % listMinute.length] + ","
                + listHour[m_off_hour.getCurrentItem() % listHour.length] + "-"
                + listMinute[m_off_minute.getCurrentItem() % listMinute.length]);
        editor.commit();
    }

    @Override
    protected void procOnClick(View v) {
        // Refresh queries (status 0); submit starts the two-step set with the on time (status 1).
        switch (v.getId()) {
            case R.id.app_items_imageButton_right:
                doSend(0);
                break;
            case R.id.button_commit:
                doSend(1);
                break;
        }
        Log.i(TAG, "procOnClick(" + v.getId() + ")");
    }

    // To refresh the display value
    private void refreshWheelView(WheelView wheelview_1, WheelView wheelview_2, String[] aryattrs) {
        // Each wheel lands on the largest entry not greater than the value. Minute "35" first
        // falls below "40" at i=4, giving index 3 ("30"). "55" is below none, so the wheel keeps
        // the last index ("50"). Non-numeric text throws NumberFormatException.
        double dVal1 = Double.parseDouble(aryattrs[0]);
        double dVal2 = Double.parseDouble(aryattrs[1]);

        wheelview_1.setCurrentItem(listHour.length - 1);
        for (int i = 1; i < listHour.length; i++) {
            if (dVal1 < Double.parseDouble(listHour[i])) {
                wheelview_1.setCurrentItem(i - 1);
                break;
            }
        }
        wheelview_2.setCurrentItem(listMinute.length - 1);
        for (int i = 1; i < listMinute.length; i++) {
            if (dVal2 < Double.parseDouble(listMinute[i])) {
                wheelview_2.setCurrentItem(i - 1);
                break;
            }
        }
    }

    // Send command: 0 = query, 1 = set switch-on time, 4 = set switch-off time
    private void doSend(int httpStatus) {
        String set_1 = "0";
        String set_2 = "0";
        String szOnHour = "0";

        String szOnMinute = "0";
        String szOffHour = "0";
        String szOffMinute = "0";
        String szCmd = null;
        String szCmdId = "9";
        // Both flags follow the switch: when on, set_1 is "1" and set_2 is "2"; when off, both
        // stay "0".
        if (m_sv_time_swith.isChecked()) {
            set_1 = "1";
        }
        if (m_sv_time_swith.isChecked()) {

            set_2 = "2";
        }
        int resId = R.string.str_app_main_in_sending;

        // Any pending request is cancelled, and the step is recorded before any early return, so
        // onHttpFinish and netRetry read the new status.
        m_httpReq.cancelRequests();
        m_ihttpStatus = httpStatus;

        // Times are read only for a set command with the switch on. Otherwise they stay "0", so
        // with the switch off and mode 0 the on-time step sends "ALARM,1,0,0:0,7F#".
        if (httpStatus != 0 && m_sv_time_swith.isChecked()) {
            // Read the selected times as two-digit strings
            szOffHour = listHour[m_off_hour.getCurrentItem() % listHour.length];
            szOffMinute = listMinute[m_off_minute.getCurrentItem() % listMinute.length];

            szOnHour = listHour[m_on_hour.getCurrentItem() % listHour.length];
            szOnMinute = listMinute[m_on_minute.getCurrentItem() % listMinute.length];
            // Switch-on time equal to switch-off time is rejected
            if (szOffHour.equals(szOnHour) && szOffMinute.equals(szOnMinute)) {
                showErrDlg(getString(R.string.str_msg_dlg_timer_switch_err));
                return;
            }
        }

        if (1 == httpStatus) {
            // Example: switch on, on time 09:00, mode index 0 gives "ALARM,1,1,09:00,7F#".
            szCmd = "ALARM,1," + set_1 + "," + szOnHour + ":" + szOnMinute + "," + listOptions[m_sinnperSelect] + "#";
        } else if (CMD_COMMIT_EL == httpStatus) {
            // Example: off time 21:00, mode index 0 gives "ALARM,2,2,21:00,7F#".
            szCmd = "ALARM,2," + set_2 + "," + szOffHour + ":" + szOffMinute + "," + listOptions[m_sinnperSelect] + "#";
        } else if (httpStatus == 0) {
            szCmd = "ALARM?";
            resId = R.string.str_app_main_in_qureying;
        } else {
            // Any status other than 0, 1 or CMD_COMMIT_EL throws.
            throw new IllegalStateException("httpStatus = " + httpStatus);
        }

        if (m_httpReq != null && m_httpRspHdlr != null) {
            // All three commands go out under command id "9"; only szCmd tells them apart.
            m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmd, szCmdId, m_cmdVersion, m_szDevName, "20",
                    m_httpRspHdlr);
            Log.i(TAG, "httpStatus = " + m_ihttpStatus + ", CmdId = " + szCmdId + ", Cmd = " + szCmd);
            loadingDialogShow(getString(resId), false);
        }
    }

    // Parse the query response
    private void refreshElRsp(int httpStatus, boolean isHttp) {
        // Expects ALARM01 and ALARM02 entries. Each value is split on commas: field 0 is the
        // on/off flag, field 1 is an HH:MM time, field 2 is the repeat code.
        DevPairList elDpl = new DevPairList(m_szResponse);
        boolean isOnHour = true;
        String selectOpt = "";
        String[] strs = getResources().getStringArray(R.array.swith_mode);
        if (httpStatus == 0) {
            String szVal_1 = elDpl.val4key("ALARM01");
            String szVal_2 = elDpl.val4key("ALARM02");
            if (szVal_1 != null && szVal_2 != null) {
                String[] aryAttrs_1 = szVal_1.split(",");
                String[] aryAttrs_2 = szVal_2.split(",");
                // Both alarms off means the timer switch is off
                if (aryAttrs_1[0].equals("0") && aryAttrs_2[0].equals("0")) {
                    isOnHour = false;
                }
                // Repeat choice
                for (int m_index = 0; m_index < listOptions.length; m_index++) {
                    if (listOptions[m_index].equals(aryAttrs_1[2])) {
                        selectOpt = strs[m_index];
                        m_sinnperSelect = m_index;
                    }
                }
                if (selectOpt.equals("")) {
                    selectOpt = strs[0];
                }
                // Time separation
                aryAttrs_1 = aryAttrs_1[1].split(":");
                aryAttrs_2 = aryAttrs_2[1].split(":");

                Log.i(TAG, "elDpl_1.val4key = " + TextUtils.join(":", aryAttrs_1) + "&&elDpl_2.val4key = "
                        + TextUtils.join(":", aryAttrs_2));

                // The screen is updated only when both times split into exactly two parts;
                // otherwise nothing visible changes, though m_sinnperSelect may already have been
                // updated.
                if (aryAttrs_1 != null && 2 == aryAttrs_1.length && aryAttrs_2 != null && 2 == aryAttrs_2.length) {
                    m_sinnper.setText(selectOpt);
                    m_sv_time_swith.setChecked(isOnHour);
                    // When the switch is off, the wheels keep their previous positions.
                    if (isOnHour) {// Only show wheel values when switched on
                        refreshWheelView(m_on_hour, m_on_minute, aryAttrs_1);
                        refreshWheelView(m_off_hour, m_off_minute, aryAttrs_2);
                    }
                    // Cleared after setChecked so that the listener's isAltered = true from this
                    // call does not count as a user edit.
                    isAltered = false;

                    // Only a fresh network reply, not a cached one, calls saveStutes.
                    if (isHttp) {
                        saveStutes();
                    }
                }
            }
        }
    }
    // Command execution results returned
    private void onHttpFinish() {
        Log.i(TAG, "m_szResponse = " + m_szResponse);
        loadingDialogDismiss();
        // Routes each reply by the step recorded in doSend.
        if (m_ihttpStatus == 0) {
            refreshElRsp(0, true);
        } else if (1 == m_ihttpStatus) {
            // Only an OK reply to the on-time step sends the off-time step; without OK nothing
            // more is sent and the loading dialog simply closes.
            if (m_szResponse.contains("OK")) {
                doSend(CMD_COMMIT_EL);
            }
        } else if (CMD_COMMIT_EL == m_ihttpStatus) {
            // After both steps succeed, edits are cleared, deleteStutes runs and the success tip
            // is shown.
            if (m_szResponse.contains("OK")) {
                showPopup();
                isAltered = false;
                deleteStutes();
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            }
        }
    }
}

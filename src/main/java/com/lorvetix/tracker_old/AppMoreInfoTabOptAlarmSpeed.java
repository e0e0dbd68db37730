/*
 * Lets the user view and set a device's speed alarm: an upper limit (off, or 40 to 200 in steps of
 * 10) and a lower limit (off, or 5 to 35 in steps of 5). The limits are stored as the indexes
 * dVal1 and dVal2 into label arrays. Requests go through SvrRequestParams after a stage code is
 * stored in m_ihttpStatus, and netFinish hands every reply to onHttpFinish, which acts on that
 * code. Stage 0 queries "SPEED?" and fills the pickers, and stage 1 sets directly. Stage 2 fetches
 * the device record with the password, and if it parses, stage 3 sends the set that carries the
 * password. Commands put the lower limit before the upper one.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;
import com.taltarex.DevPairListHongyuan;

import java.util.regex.Pattern;

public class AppMoreInfoTabOptAlarmSpeed extends BaseCmdCacheActivity_old {
    private RelativeLayout speedUp_rl;
    private RelativeLayout speedDown_rl;
    private TextView speedUp_val;
    private TextView speedDown_val;
    /**
     * Index into listSpeedUp; 0 is "off".
     */
    private int dVal1 = 0;
    private String[] listSpeedUp;
    private String[] listSpeedDown;
    /**
     * Index into listSpeedDown; 0 is "off".
     */
    private int dVal2 = 0;
    private final int request_dVal1 = 1;
    private final int request_dVal2 = 2;
    private SvrRequestParams m_httpReq = null;
    /**
     * Built from the stage 2 reply; doSend(3) reads its PASSWORD key.
     */
    private DevPairListHongyuan m_DplHyMySelf = null;
    private Button m_btnSubmitSp;
    private final String TAG = AppMoreInfoTabOptAlarmSpeed.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_setter_layout);
        parserBundle();
        initWidget();
        initVal();
    }

    @Override
    protected void sure2Exit() {
        toExit(0, null, true);
    }

    @Override
    protected void noCache() {
        // With nothing cached, the screen queries the device (stage 0).
        doSend(0);
    }

    @Override
    protected void hadCache() {
    }

    @Override
    protected void netRetry() {
    }

    @Override
    protected void netStart() {
    }

    @Override
    protected void netFinish() {
        onHttpFinish();
    }

    private void initVal() {
        m_httpReq = new SvrRequestParams(this);
        m_httpRspHdlr = new ResponseHandler();
        String kmh = getString(R.string.alarm_speed_up_lable);
        // Entry 0 is the "off" text and entry n stands for 30 + 10n, e.g. index 3 gives "60"; the
        // array has 18 entries.
        listSpeedUp = new String[]{
                getString(R.string.str_app_setting_push_switch_off),
                "40" + kmh,
                "50" + kmh,
                "60" + kmh,
                "70" + kmh,
                "80" + kmh,
                "90" + kmh,
                "100" + kmh,
                "110" + kmh,
                "120" + kmh,
                "130" + kmh,
                "140" + kmh,
                "150" + kmh,
                "160" + kmh,
                "170" + kmh,
                "180" + kmh,
                "190" + kmh,
                "200" + kmh

        };
        // Entry n stands for 5n, e.g. index 7 gives "35"; the array has 8 entries.
        listSpeedDown = new String[]{
                getString(R.string.str_app_setting_push_switch_off),
                "5" + kmh,
                "10" + kmh,
                "15" + kmh,
                "20" + kmh,
                "25" + kmh,
                "30" + kmh,
                "35" + kmh

        };
    }

    private void initWidget() {
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.opt_alarm_all_type_speed);
        findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
        m_btnSubmitSp = (Button) findViewById(R.id.button_commit);
        speedUp_rl = (RelativeLayout) findViewById(R.id.alarm_up_rl);
        speedDown_rl = (RelativeLayout) findViewById(R.id.alarm_down_rl);
        speedUp_val = (TextView) findViewById(R.id.alarm_up_val);
        speedDown_val = (TextView) findViewById(R.id.alarm_down_val);
        ((TextView) findViewById(R.id.alarm_name)).setText(R.string.alarm_type_speed);
        ((TextView) findViewById(R.id.alarm_up_txt)).setText(R.string.alarm_speed_up);
        ((TextView) findViewById(R.id.alarm_down_txt)).setText(R.string.alarm_speed_down);
        ((TextView) findViewById(R.id.alarm_notes_details)).setText(R.string.alarm_speed_notes);
        // These are the three views that procOnClick handles, and both rows stay clickable
        // whatever the values.
        setClick(m_btnSubmitSp, speedDown_rl, speedUp_rl);
    }

    @Override
    protected void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_up_rl:
                launchItemSelector(listSpeedUp, getString(R.string.alarm_speed_up), request_dVal1, dVal1);
                break;
            case R.id.alarm_down_rl:
                launchItemSelector(listSpeedDown, getString(R.string.alarm_speed_down), request_dVal2, dVal2);
                break;
            case R.id.button_commit:
                // A protocol "1" device needs its password in the set command, so the set starts
                // with the stage 2 fetch.
                if (m_szDevProtocol.equals("1")) {

                    doHyMySelf(2);

                } else {

                    doSend(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * ItemSelector receives the labels under "item", the title under "index" and the current index
     * under "value"; the answer returns under requestCode.
     */
    private void launchItemSelector(String[] data, String title, int requestCode, int curIndex) {
        Intent intent = new Intent(AppMoreInfoTabOptAlarmSpeed.this, ItemSelector.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("item", data);
        bundle.putString("index", title);
        bundle.putInt("value", curIndex);
        intent.putExtras(bundle);
        toIntent(intent, true, requestCode, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the chosen index as "value", and a missing extra keeps the current
        // index.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case request_dVal1:
                    valSet(data.getIntExtra("value", dVal1), dVal2);
                    break;
                case request_dVal2:
                    valSet(dVal1, data.getIntExtra("value", dVal2));
                    break;
                default:
                    break;
            }
        }
    }

    private void doHyMySelf(int httpReqstatue) {
        // The caller supplies the stage; procOnClick passes 2, so onHttpFinish parses the reply as
        // the device record.
        m_ihttpStatus = httpReqstatue;
        m_httpReq.setTimeOut(45);
        m_httpReq.cancelRequests();
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "MYSELF", "5", m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
    }

    // Keeps only the digits of a list label; "0" when there are none
    private String regVal(String val) {
        // E.g. "120" followed by the label gives "120" when the label has no digits; the "off"
        // text gives "0" when it has no digits.
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        String s = p.matcher(val).replaceAll("").trim();
        return "".equals(s) ? "0" : s;
    }

    private void doSend(int httpStatus) {
        String szCmdId = "";
        String szCmd = "";
        // The upper limit comes from dVal1 and the lower from dVal2, so the labels must keep the
        // number-first form.
        String szSpeedUp = regVal(listSpeedUp[dVal1]);
        String szSpeedDown = regVal(listSpeedDown[dVal2]);
        int resId = R.string.str_app_main_in_sending;
        m_httpReq.cancelRequests();
        // The stage is stored before sending so that onHttpFinish can match the reply to this
        // request.
        m_ihttpStatus = httpStatus;
        if (m_szDevProtocol.equals("1")) {

            szCmdId = "5";
            // Protocol "1" accepts only stage 3, which onHttpFinish starts after a valid "MYSELF"
            // reply.
            if (3 != httpStatus) {
                throw new IllegalStateException("httpStatus = " + httpStatus);
            }
            // E.g. password p, upper index 3 and lower index 2 give "SPEED,p,10,60".
            szCmd = "SPEED," + m_DplHyMySelf.val4key("PASSWORD") + "," + szSpeedDown + "," + szSpeedUp;

        } else if (m_szDevProtocol.equals("3") || m_szDevProtocol.equals("4")) {

            szCmdId = "9";
            if (1 == httpStatus) {

                // The same indexes give "SPEED,10,60#", sent with command id "9".
                szCmd = "SPEED," + szSpeedDown + "," + szSpeedUp + "#";

            } else if (0 == httpStatus) {
                // The query differs from the set only in its command and loading text.
                resId = R.string.str_app_main_in_qureying;
                szCmd = "SPEED?";

            } else {

                throw new IllegalStateException("httpStatus = " + httpStatus);

            }
        }
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmd, szCmdId, m_httpRspHdlr);
        // The protocol "1" command carries the device password, so it is not logged
        Log.i(TAG, "httpStatus = " + m_ihttpStatus + ", CmdId = " + szCmdId + ", Cmd = " + (m_szDevProtocol.equals("1") ? "SPEED,***" : szCmd));
        loadingDialogShow(getString(resId), false);
    }

    private void refreshElRsp(int httpStatus) {
        Log.i(TAG, "httpStatus=: " + httpStatus);
        Log.i(TAG, "m_szResponse=: " + m_szResponse);
        // Only the "SPEED" value is used, and it must split into two or three fields: field 0 is
        // the lower limit and field 1 the upper; a third field is ignored.
        DevPairList elDpl = new DevPairList(m_szResponse);
        if (httpStatus == 0) {
            String szVal = elDpl.val4key("SPEED");
            if (szVal != null) {
                String[] aryAttrs = szVal.split(",");
                Log.i(TAG, "aryAttrs=: " + aryAttrs);
                if (aryAttrs != null && (3 == aryAttrs.length || 2 == aryAttrs.length)) {
                    int dVal1 = 0;
                    int dVal2 = 0;
                    // The integer part before the first "." is matched, e.g. "60.0" becomes "60".
                    // "0" or no match leaves index 0 (off); otherwise the search takes the first
                    // label from index 1 that contains it, e.g. "60" gives index 3.
                    if (!"0".equals(aryAttrs[1].substring(0, aryAttrs[1].indexOf(".")))) {
                        for (int i = 1; i < listSpeedUp.length; i++) {
                            if (listSpeedUp[i].contains(aryAttrs[1].substring(0, aryAttrs[1].indexOf(".")))) {
                                dVal1 = i;
                                break;
                            }
                        }
                    }
                    // E.g. "15.0" becomes "15"; if the label has no digits, index 1 ("5" plus the
                    // label) does not contain "15", so the match is index 3.
                    if (!"0".equals(aryAttrs[0].substring(0, aryAttrs[0].indexOf(".")))) {
                        for (int i = 0; i < listSpeedDown.length; i++) {
                            if (listSpeedDown[i].contains(aryAttrs[0].substring(0, aryAttrs[0].indexOf(".")))) {
                                dVal2 = i;
                                break;
                            }
                        }
                    }
                    // The local values shadow the fields until valSet stores them.
                    valSet(dVal1, dVal2);
                }
            }
        }
    }

    private void valSet(int dVal1, int dVal2) {
        this.dVal1 = dVal1;
        this.dVal2 = dVal2;
        Log.i(TAG, "listSpeedUp1=" + listSpeedUp[dVal1]);
        Log.i(TAG, "listSpeedUp2=" + listSpeedUp[dVal2]);
        // Each row shows the label at its own index; the indexes must stay inside their arrays.
        speedUp_val.setText(listSpeedUp[dVal1]);
        speedDown_val.setText(listSpeedDown[dVal2]);
    }

    private void onHttpFinish() {
        Log.i(TAG, "m_szResponse = " + m_szResponse);
        loadingDialogDismiss();
        // The stage 2 reply is parsed as the device record; only a valid parse goes on to stage 3.
        if (2 == m_ihttpStatus) {
            m_DplHyMySelf = new DevPairListHongyuan(m_szResponse);
            if (!m_DplHyMySelf.isValidParser()) {
                showErrDlg(getString(R.string.str_msgdlg_set_fail));
            } else {
                doSend(3);
            }
        } else if (3 == m_ihttpStatus) {
            // Success is judged only by "OK" appearing anywhere in the reply.
            if (m_szResponse.contains("OK")) {
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            } else {
                showErrDlg(getString(R.string.str_msgdlg_set_fail));
            }
        } else if (m_ihttpStatus == 0) {
            // A stage 0 reply only updates the pickers and shows no dialog.
            refreshElRsp(0);
        } else if (1 == m_ihttpStatus) {
            // Stage 1 uses the same "OK" test as stage 3.
            if (m_szResponse.contains("OK")) {
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            } else {
                showErrDlg(getString(R.string.str_msgdlg_set_fail));
            }
        }
    }
}

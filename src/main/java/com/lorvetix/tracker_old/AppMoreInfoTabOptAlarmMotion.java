/*
 * Lets the user view and change a device's motion alarm: a sensitivity level (off or 1 to 9) and a
 * duration picked from a fixed list of nine values. The chosen entries are kept as the indexes
 * dVal1 and dVal2 into label arrays built in initVal, and they are sent as text commands through
 * SvrRequestParams. Each request first stores a stage code in m_ihttpStatus, and netFinish passes
 * every reply to onHttpFinish, which acts on that code. Stage 0 is a query whose reply fills the
 * pickers and stage 1 is a direct set. Stage 2 fetches the device record holding the password, and
 * if it parses, it leads to stage 3, the set that carries the password. Protocol "1" devices set
 * through stages 2 and 3; protocols "3" and "4" use stage 1.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;
import com.taltarex.DevPairListHongyuan;

import java.util.regex.Pattern;

public class AppMoreInfoTabOptAlarmMotion extends BaseCmdCacheActivity_old {
    private RelativeLayout m_sensitivity;
    private RelativeLayout m_duration;
    private TextView sensitivity_val;
    private TextView duration_val;
    private ImageView bottom_right;
    private TextView duration_txt;
    private Button m_btnSubmitMo;
    /**
     * Index into listSensitivity; 0 is the "off" entry, and its value also decides whether the
     * duration row can be clicked.
     */
    private int dVal1 = 0;
    /**
     * Index into listDuration; here 0 is the first duration, not "off".
     */
    private int dVal2 = 0;
    private String[] listSensitivity;
    private String[] listDuration;
    /**
     * Request codes that onActivityResult uses to tell which picker answered.
     */
    private final int request_dVal1 = 1;
    private final int request_dVal2 = 2;

    private SvrRequestParams m_httpReq = null;
    /**
     * Built from the stage 2 reply; doSend(3) reads its PASSWORD key, so stage 3 can only follow a
     * successful stage 2.
     */
    private DevPairListHongyuan m_DplHyMySelf = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valSet and doSend index the arrays built in initVal, so neither may run before onCreate
        // has finished.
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        // A cancelled back press falls through to the base class; a normal one exits in the same
        // way as sure2Exit.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(0, null, true);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private void initVal() {
        // This handler is passed to every ahcToSendCmd call, so all replies reach netFinish.
        m_httpRspHdlr = new ResponseHandler();
        m_httpReq = new SvrRequestParams(this);
        // Entry n stands for level n, so the index equals the level that is sent; regVal turns the
        // "off" entry into "0".
        listSensitivity = new String[]{
                getString(R.string.str_app_setting_push_switch_off),
                "1" + getString(R.string.alarm_motion_sensitivity_lable),
                "2" + getString(R.string.alarm_motion_sensitivity_lable),
                "3" + getString(R.string.alarm_motion_sensitivity_lable),
                "4" + getString(R.string.alarm_motion_sensitivity_lable),
                "5" + getString(R.string.alarm_motion_sensitivity_lable),
                "6" + getString(R.string.alarm_motion_sensitivity_lable),
                "7" + getString(R.string.alarm_motion_sensitivity_lable),
                "8" + getString(R.string.alarm_motion_sensitivity_lable),
                "9" + getString(R.string.alarm_motion_sensitivity_lable)
        };

        // There is no "off" entry here; regVal keeps the leading number, e.g. index 3 gives "10".
        listDuration = new String[]{
                "1" + getString(R.string.alarm_motion_duration_lable),
                "3" + getString(R.string.alarm_motion_duration_lable),
                "5" + getString(R.string.alarm_motion_duration_lable),
                "10" + getString(R.string.alarm_motion_duration_lable),
                "20" + getString(R.string.alarm_motion_duration_lable),
                "30" + getString(R.string.alarm_motion_duration_lable),
                "40" + getString(R.string.alarm_motion_duration_lable),
                "50" + getString(R.string.alarm_motion_duration_lable),
                "60" + getString(R.string.alarm_motion_duration_lable)
        };
    }

    private void initWidget() {
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.opt_alarm_all_type_motion);
        findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
        m_sensitivity = (RelativeLayout) findViewById(R.id.alarm_up_rl);
        m_duration = (RelativeLayout) findViewById(R.id.alarm_down_rl);
        sensitivity_val = (TextView) findViewById(R.id.alarm_up_val);
        duration_val = (TextView) findViewById(R.id.alarm_down_val);
        bottom_right = (ImageView) findViewById(R.id.bottom_right_image);
        duration_txt = (TextView) findViewById(R.id.alarm_down_txt);
        m_btnSubmitMo = (Button) findViewById(R.id.button_commit);
        // Only these three views get click handling; procOnClick switches on their ids.
        setClick(m_sensitivity, m_duration, m_btnSubmitMo);
    }

    @Override
    protected void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_up_rl:
                launchItemSelector(listSensitivity, getString(R.string.alarm_motion_sensitivity), request_dVal1, dVal1);
                break;
            case R.id.alarm_down_rl:
                launchItemSelector(listDuration, getString(R.string.alarm_motion_duration), request_dVal2, dVal2);
                break;

            case R.id.button_commit:
                // A protocol "1" device needs its password in the set command, so the set starts
                // with the stage 2 fetch.
                if (m_szDevProtocol.equals("1")) {
                    doHyMySelf();
                } else {
                    doSend(1);
                }
                break;
            default:
                break;
        }
        Log.i(TAG, "procOnClick(" + v.getId() + ")");
    }

    /**
     * ItemSelector receives the labels under "item", the title under "index" and the current index
     * under "value"; its answer comes back to onActivityResult under requestCode.
     */
    private void launchItemSelector(String[] data, String title, int requestCode, int curIndex) {
        Intent intent = new Intent(AppMoreInfoTabOptAlarmMotion.this, ItemSelector.class);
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
        // index; valSet then redraws both rows.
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

    private void doHyMySelf() {
        // Stage 2 tells onHttpFinish to parse the reply as the device record and then go on to
        // stage 3.
        m_ihttpStatus = 2;
        m_httpReq.setTimeOut(45);
        m_httpReq.cancelRequests();
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "MYSELF", "5", m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
    }

    // Keeps only the digits of a list label; "0" when there are none
    private String regVal(String val) {
        // E.g. "5" followed by the label gives "5" when the label has no digits; a label with no
        // digits at all gives "0".
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        String s = p.matcher(val).replaceAll("").trim();
        return "".equals(s) ? "0" : s;
    }

    private void doSend(int httpStatus) {
        String szCmdId = "";
        String szCmd = "";
        // Both values come from the current indexes, so the labels must keep the number-first form
        // built in initVal.
        String szSen = regVal(listSensitivity[dVal1]);
        String szDuration = regVal(listDuration[dVal2]);
        int resId = R.string.str_app_main_in_sending;
        m_httpReq.cancelRequests();
        // The stage is stored before sending so that onHttpFinish can tell which request the reply
        // answers.
        m_ihttpStatus = httpStatus;
        if (m_szDevProtocol.equals("1")) {
            szCmdId = "5";
            // Protocol "1" accepts only stage 3, which onHttpFinish starts after a valid "MYSELF"
            // reply.
            if (3 != httpStatus) {
                throw new IllegalStateException("httpStatus = " + httpStatus);
            }
            // E.g. password p, sensitivity index 4 and duration index 2 give "MOTION,p,4,5".
            szCmd = "MOTION," + m_DplHyMySelf.val4key("PASSWORD") + "," + szSen + "," + szDuration;
        } else if (m_szDevProtocol.equals("3") || m_szDevProtocol.equals("4")) {
            szCmdId = "9";
            if (1 == httpStatus) {
                // The same indexes give "MOTION,4,5#", sent with command id "9".
                szCmd = "MOTION," + szSen + "," + szDuration + "#";
            } else if (0 == httpStatus) {
                // The query differs from the set only in its command and loading text.
                resId = R.string.str_app_main_in_qureying;
                szCmd = "MOTION?";
            } else {
                throw new IllegalStateException("httpStatus = " + httpStatus);
            }
        }
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmd, szCmdId, m_httpRspHdlr);
        // The protocol "1" command carries the device password, so it is not logged
        Log.i(TAG, "httpStatus = " + m_ihttpStatus + ", CmdId = " + szCmdId + ", Cmd = " + (m_szDevProtocol.equals("1") ? "MOTION,***" : szCmd));
        loadingDialogShow(getString(resId), false);
    }

    private void refreshElRsp(int httpStatus) {
        // Only the "MOTION" value is used, and it must split into exactly two fields, sensitivity
        // then duration; any other reply leaves the screen unchanged.
        DevPairList elDpl = new DevPairList(m_szResponse);
        if (httpStatus == 0) {
            String szVal = elDpl.val4key("MOTION");
            if (szVal != null) {
                String[] aryAttrs = szVal.split(",");
                if (aryAttrs != null && 2 == aryAttrs.length) {
                    // These locals shadow the fields; valSet stores them.
                    int dVal1 = 0;
                    int dVal2 = 0;
                    // "0" or a value that matches no label leaves index 0 (off). Otherwise the
                    // search starts at 1 and takes the first label containing the text, e.g. "7"
                    // gives index 7.
                    if (!"0".equals(aryAttrs[0])) {
                        for (int i = 1; i < listSensitivity.length; i++) {
                            if (listSensitivity[i].contains(aryAttrs[0])) {
                                dVal1 = i;
                                break;
                            }
                        }
                    }
                    // The first label containing the text wins. If the label has no digits, "5"
                    // stops at index 2, and "50" skips index 2 because "5" plus the label does not
                    // contain "50". "0" or no match gives index 0.
                    if (!"0".equals(aryAttrs[1])) {
                        for (int i = 0; i < listDuration.length; i++) {
                            if (listDuration[i].contains(aryAttrs[1])) {
                                dVal2 = i;
                                break;
                            }
                        }
                    }
                    valSet(dVal1, dVal2);
                }
            }
        }
    }

    private void valSet(int dVal1, int dVal2) {
        this.dVal1 = dVal1;
        this.dVal2 = dVal2;
        // While sensitivity is off, the duration row is disabled, but its value is still shown and
        // sent.
        setDurationClickable(dVal1);
        sensitivity_val.setText(listSensitivity[dVal1]);
        duration_val.setText(listDuration[dVal2]);
    }

    private void setDurationClickable(int dVal1) {
        if (dVal1 == 0) {
            m_duration.setClickable(false);
            duration_txt.setTextColor(getResources().getColor(R.color.gray));
            bottom_right.setVisibility(View.INVISIBLE);
        } else {
            m_duration.setClickable(true);
            duration_txt.setTextColor(getResources().getColor(R.color.black));
            bottom_right.setVisibility(View.VISIBLE);
        }
    }

    private void onHttpFinish() {
        Log.i(TAG, "m_szResponse = " + m_szResponse);
        // The dialog is dismissed before branching because stage 2 starts a new request that opens
        // its own dialog.
        loadingDialogDismiss();
        if (2 == m_ihttpStatus) {
            m_DplHyMySelf = new DevPairListHongyuan(m_szResponse);
            // A record that fails to parse ends the set here with a failure tip, and stage 3 is
            // not sent.
            if (!m_DplHyMySelf.isValidParser()) {
                showTipDlg(getString(R.string.str_msgdlg_set_fail));
            } else {
                doSend(3);
            }
        } else if (3 == m_ihttpStatus) {
            // Success is judged only by "OK" appearing anywhere in the reply.
            if (m_szResponse.contains("OK")) {
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            } else {
                showTipDlg(getString(R.string.str_msgdlg_set_fail));
            }
        } else if (m_ihttpStatus == 0) {
            // A stage 0 reply only updates the pickers and shows no dialog.
            refreshElRsp(0);
        } else if (1 == m_ihttpStatus) {
            if (m_szResponse.contains("OK")) {
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            } else {
                showErrDlg(getString(R.string.str_msgdlg_set_fail));
            }
        }
    }
}

/*
 * Lets the user view and set a device's displacement distance through a vertical seek bar whose
 * steps are 20 metres each. It sends the text commands "SHIFT?" (query) and "SHIFT,<metres>#"
 * (set) through the base activity's command request. The base activity supplies the shared state
 * m_ihttpStatus, m_szResponse, the response handler and the device fields. Its netFinish hook
 * hands control back to onHttpFinish, which acts on the value doSend stored in m_ihttpStatus.
 */
package com.lorvetix.tracker_old;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevParam;
import com.widget.IconTextView;
import com.widget.VerticalSeekBar;

public class AppMoreInfoTabOptShift extends BaseCmdCacheActivity_old {
    // Callback for Click event
    private android.view.View.OnClickListener m_onClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };
    // Placeholder listener, replaced by m_onClick in initWidget
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private SvrRequestParams m_httpReq;
    private VerticalSeekBar shiftSeekbar;
    private TextView shiftText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_more_info_tab_opt_sub_shift);
        // Widgets are bound before parserBundle and initVal run, so nothing in initWidget can use
        // the device fields or m_httpReq yet.
        initWidget();
        parserBundle();
        initVal();
    }

    private void initVal() {
        m_httpReq = new SvrRequestParams(getApplicationContext());
        // The handler is stored in the inherited field that doSend passes to every command
        // request.
        m_httpRspHdlr = new ResponseHandler();
    }

    private void initWidget() {
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.opt_alarm_all_type_shift);
        // Title bar
        IconTextView mbt_right = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        mbt_right.setText(R.string.actionbar_refresh);
        mbt_right.setOnClickListener(clickListener);

        shiftSeekbar = (VerticalSeekBar) findViewById(R.id.shift_seekbar);
        shiftText = (TextView) findViewById(R.id.setting_shift_txt);
        shiftText.setText("0" + getString(R.string.str_map_distance_meter));
        // Clicking Event
        findViewById(R.id.button_commit).setOnClickListener(m_onClick);
        // This second registration replaces clickListener, so the refresh button ends up sending
        // the query.
        findViewById(R.id.app_items_imageButton_right).setOnClickListener(m_onClick);
        shiftSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is displayed as 20 m, the same as progress 1, so the label never
                // reads zero.
                if (progress == 0) {
                    progress = 1;
                }
                String shift_txt = "";
                // Each step is 20 m. Below 10 steps the label is in metres, for example 5 → "100"
                // m. From 10 steps up it is in kilometres, for example 25 → 0.5 km, which is the
                // same 500 m.
                if (progress < 10) {
                    shift_txt = progress * 20 + getString(R.string.str_map_distance_meter);
                } else {
                    shift_txt = (progress / 50.0) + getString(R.string.str_map_distance_kilometre);
                }

                shiftText.setText(shift_txt);
            }
        });
    }

    @Override
    protected void procOnClick(final View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(RESULT_CANCELED, null, true);
                break;
            case R.id.app_items_imageButton_right:
                // Status 0 is the query and status 1 is the set; onHttpFinish reads this value to
                // pick its branch.
                doSend(0);
                break;
            case R.id.button_commit:
                doSend(1);
                break;
        }
    }

    @Override
    protected void sure2Exit() {
        toExit(RESULT_CANCELED, null, true);
    }

    @Override
    protected void noCache() {
        // Base-class hook; here it issues the "SHIFT?" query.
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

    private void onHttpFinish() {
        if (m_ihttpStatus == 0) {
            // The cast applies before the division, so "250.0" becomes 250 and then 250/20 = 12
            // steps; any remainder below 20 m is dropped.
            DevParam devParam = new DevParam(m_szResponse);
            String shift = devParam.shift();

            try {
                int shiftVal = (int) Float.parseFloat(shift) / 20;
                shiftSeekbar.setProgress(shiftVal);
            } catch (NumberFormatException e) {
                // A non-numeric shift value leaves the seek bar unchanged and reports a query
                // failure.
                showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
            }
        } else if (m_ihttpStatus == 1) {
            // A set counts as confirmed only if the reply contains "OK"; any other reply shows
            // nothing.
            if (m_szResponse.contains("OK")) {
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            }
        }
    }

    private void doSend(int httpStatus) {
        m_ihttpStatus = httpStatus;

        String strCmd = "SHIFT?";
        int tipsRes = R.string.str_app_main_in_qureying;
        if (httpStatus == 1) {
            // Converts the steps back to metres; for example, progress 12 sends "SHIFT,240#".
            strCmd = "SHIFT," + shiftSeekbar.getProgress() * 20 + "#";
            tipsRes = R.string.str_app_main_in_setting;
        }

        // m_ihttpStatus is stored before the request starts, so onHttpFinish sees the matching
        // request type.
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
                               strCmd, "9", m_cmdVersion, "", "", m_httpRspHdlr);
        loadingDialogShow(getString(tipsRes), true);
    }
}

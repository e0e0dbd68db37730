/*
 * Lets the user pick one of two mutually exclusive rows, cut or link, and sends that choice as
 * command "7". If no cached state exists, noCache sends a status query. When a response is
 * available, analysisResponse turns it into a tick on the matching row or a success tip. Row taps
 * move a single tick, and the state is recorded in m_clstatus. The commit button posts "1" for cut
 * or "0" for link.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;

public class AppMoreInfoTabOptCutLink extends BaseCmdCacheActivity {

    private final String TAG = "AppMoreInfoTabOptCutLink";

    /**
     * Holds the on flag of the most recent POST sent by doRelay.
     */
    private boolean m_bCut = false;
    private RelativeLayout  m_rl_cut = null;
    private RelativeLayout  m_rl_link = null;
    private Button          m_btn_back = null;
    private ImageView       m_img_cut = null;
    private ImageView       m_img_link = null;
    private String m_szModelId = null;
    /**
     * Index 0 is the cut row and index 1 is the link row; 1 means that row's tick is visible.
     * initWidget overwrites the initial {1, 1} with zeros, and after that procOnClick and
     * analysisResponse keep at most one entry at 1.
     */
    private int[] m_clstatus = {1, 1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_more_info_tab_opt_sub_cut_link);

        parserBundle();
        initWidget();
    }

    @Override
    protected void sure2Exit() {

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
    protected void noCache() {
        // With no cached state the screen asks for it: the enquiry path sends a GET for command 7
        // and ignores the first argument.
        doRelay(true, true);
    }

    @Override
    protected void hadCache() {
        super.hadCache();
        // The base handling runs first, then the response held in cmd is parsed to tick the
        // matching row.
        analysisResponse();
    }

    @Override
    protected void netSuccess(Object obj) {
        showPopup();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");

        // Only an uncanceled back release exits and is consumed; every other key goes to the base
        // class.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(0, true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void parserBundle() {
        super.parserBundle();

        m_szModelId = m_bundle.getString("modelId");
        Log.i(TAG, "Did = " + m_szDevDid + ", Protocol = " + m_szDevProtocol + ", Type = " + m_szModelId);
    }

    private void initWidget() {
        // These command settings are assigned before setClick wires the rows, so they are in place
        // before any click can send.
        m_cmdVersion = false;
        cmdCode = "7";

        TextView tv = (TextView) findViewById(R.id.app_items_textView_title);
        tv.setText(R.string.str_app_fragment_info_tab_opt_cut_link);

        m_rl_cut = (RelativeLayout) findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_cut);
        m_rl_link = (RelativeLayout) findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_link);
        m_btn_back = (Button) findViewById(R.id.button_commit);

        m_img_cut = (ImageView) findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_cut);
        m_img_link = (ImageView) findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_link);

        // Both ticks start hidden and both flags start at zero, so pressing commit before choosing
        // a row shows the parameter-error tip.
        m_img_cut.setVisibility(View.GONE);
        m_clstatus[0] = 0;

        m_img_link.setVisibility(View.GONE);
        m_clstatus[1] = 0;

        setClick(m_rl_cut, m_rl_link, m_btn_back, findViewById(R.id.app_items_imageButton_left));

    }

    @Override
    protected void procOnClick(View view) {
        switch (view.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(0, true);
                break;

            // Tapping an unticked row ticks it and clears the other row; tapping a row that is
            // already ticked does nothing, so a tick can be moved but never removed.
            case R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_cut:
                if (0 == m_clstatus[0]) {
                    m_img_cut.setVisibility(View.VISIBLE);
                    m_clstatus[0] = 1;
                    if (1 == m_clstatus[1]) {
                        m_img_link.setVisibility(View.GONE);
                        m_clstatus[1] = 0;
                    }
                }
                break;

            case R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_link:
                if (0 == m_clstatus[1]) {
                    m_img_link.setVisibility(View.VISIBLE);
                    m_clstatus[1] = 1;
                    if (1 == m_clstatus[0]) {
                        m_img_cut.setVisibility(View.GONE);
                        m_clstatus[0] = 0;
                    }
                }
                break;

            case R.id.button_commit:
                // Exactly one row must be ticked: cut alone posts "1" and link alone posts "0".
                // Any other combination shows the parameter-error tip and sends nothing.
                if (1 == m_clstatus[0] && 1 != m_clstatus[1]) {
                    doRelay(true, false);
                } else if (1 == m_clstatus[1] && 1 != m_clstatus[0]) {
                    doRelay(false, false);
                } else {
                    showTipDlg(getString(R.string.str_msgdlg_set_fail_param_error));
                }
                break;
        }

        Log.i(TAG, "procOnClick = " + view.getId());
    }

    /**
     * When enquiry is true, a GET with no arguments is sent and the last argument is 0. Otherwise
     * on is stored and sent as "1" or "0" in a POST whose last argument is 1. Each path shows a
     * loading dialog with its own text.
     */
    private void doRelay(boolean on, boolean enquiry) {
        if (enquiry) {
            cmdSend("7", null, "GET", 0);
            loadingDialogShow(getString(R.string.str_map_address_value_querying), false);
        } else {
            m_bCut = on;
            cmdSend("7", new String[]{on ? "1" : "0"}, "POST", 1);
            loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
        }
    }

    @Override
    protected void analysisResponse() {

        String response = cmd.getContent();
        Log.i(TAG, "response: " + response);

        String sal = subStringall(response);
        sal.trim();

        Log.i(TAG, "sal=: " + sal);

        // sal is one of ON, OFF, OK or the empty string. The empty string matches no branch, so
        // the screen is left unchanged; only the OK branch dismisses the loading dialog.
        if (sal.equals("ON")) {
            m_img_link.setVisibility(View.VISIBLE);
            m_clstatus[1] = 1;
            m_img_cut.setVisibility(View.GONE);
            m_clstatus[0] = 0;
        } else if (sal.equals("OFF")) {
            m_img_link.setVisibility(View.GONE);
            m_clstatus[1] = 0;
            m_img_cut.setVisibility(View.VISIBLE);
            m_clstatus[0] = 1;
        } else if (sal.equals("OK")) {
            loadingDialogDismiss();
            showTipDlg(getString(R.string.str_msgdlg_set_ok));
        }

    }

    // "1" in the response means cut (OFF), "0" means linked (ON)
    private String subStringall(String response) {
        // Checks run in order and the first match wins, so "1" beats "0": a reply of "10" gives
        // OFF. A reply containing neither digit keeps the default OK if it contains "OK", and
        // otherwise becomes the empty string.
        String result = "OK";
        if (response.indexOf("1") != -1) {
            result = "OFF";
        } else if (response.indexOf("0") != -1) {
            result = "ON";
        } else if (response.indexOf("OK") == -1) {
            result = "";
        }
        return result;
    }
}

/*
 * Lets the user read and set a device's power-save mode, shown as radio buttons whose position in
 * m_checkedIds is the mode number. Commands use code "26" when the bundle sets isNewCmd and "14"
 * otherwise: doSend(0) queries with GET (on no cache or the right button), and doSend(1) posts the
 * checked mode. analysisResponse decodes one of three reply formats into a mode index, stores it
 * in m_iPowerSave and checks the matching button. On exit, m_iPowerSave goes back to
 * AppMoreInfoTab under "devPowerSave".
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.taltarex.DevCmdPush;
import com.taltarex.DevPairList;
import com.util.DevFunSet;
import com.widget.IconTextView;

public class AppMoreInfoTabOptPowerSave extends BaseCmdCacheActivity{

    /**
     * Read from the "modelFun" bundle parcel; when m_brainpower() is false, mode 1 and its details
     * are hidden.
     */
    private DevFunSet m_modelFun;

    private RadioGroup.OnCheckedChangeListener m_OnChecked = (group, checkedId) -> {
        procOnCheckedChanged(group, checkedId);
    };
    /**
     * Last mode decoded from the device, -1 until a reply is parsed; listenerStatus compares
     * against it and getIntent4Exit returns it.
     */
    private int m_iPowerSave = -1;

    private IconTextView m_btnRight = null;
    private Button m_btnCommit = null;
    private RadioGroup m_rgModel = null;
    private String m_szModelId = null;

    /**
     * The array order defines the mode numbers: the first button is mode 0 and the fourth is mode
     * 3.
     */
    private final int[] m_checkedIds = {
            R.id.opt_sub_power_save_model_0,
            R.id.opt_sub_power_save_model_1,
            R.id.opt_sub_power_save_model_2,
            R.id.opt_sub_power_save_model_3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_power_save);

        // initWidget relies on m_isNewCmd and m_modelFun, so the bundle must be parsed first.
        parserBundle();

        initWidget();
    }

    @Override
    protected void netFinish() {
    }

    @Override
    protected void sure2Exit() {
        // The result intent carries the device's mode, not the current selection.
        toExit(0, getIntent4Exit(), true);
    }

    public void listenerStatus(View v) {
        // isAltered is only ever set to true here, when the checked mode differs from the
        // device's.
        if (curMode() != m_iPowerSave) {
            isAltered = true;
        }
    }

    @Override
    protected void netStart() {

    }

    @Override
    protected void netRetry() {

    }

    @Override
    protected void noCache() {
        doSend(0);
    }

    @Override
    protected void hadCache() {
        super.hadCache();
        // A cached reply is decoded only when m_cmdVersion is false.
        if (!m_cmdVersion)
            analysisResponse();
    }

    @Override
    protected void netSuccess(Object result) {
        httpSuccess(result);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp("+keyCode+")");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (!event.isCanceled()) {
                    sure2Exit();
                    return true;
                }
                break;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void parserBundle() {
        super.parserBundle();

        if (m_bundle.containsKey("modelId"))
            m_szModelId = (String)m_bundle.getString("modelId");

        if (m_bundle.containsKey("isNewCmd"))
            m_isNewCmd = m_bundle.getBoolean("isNewCmd");

        m_modelFun = (DevFunSet)m_bundle.getParcelable("modelFun");
    }

    private void initWidget() {
        // The command code is fixed here for both the query and the commit in doSend.
        if (m_isNewCmd)
            this.cmdCode = "26";
        else
            this.cmdCode = "14";

        if (!m_modelFun.m_brainpower()) {
            findViewById(R.id.opt_sub_power_save_model_1).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_power_save_details_1).setVisibility(View.GONE);
        }

        TextView titleView = (TextView) findViewById(R.id.app_items_textView_title);
        titleView.setText(R.string.str_app_fragment_info_tab_opt_power_save);

        m_btnRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        m_btnCommit = (Button) findViewById(R.id.button_commit);
        m_rgModel = (RadioGroup) findViewById(R.id.opt_sub_power_save_model_rg);
        m_rgModel.setOnCheckedChangeListener(m_OnChecked);
        // m_iPowerSave is still -1 at this point, so this clears any checked button.
        curMode(m_iPowerSave);

        setClick(m_btnRight, m_btnCommit);
        if (m_szDevProtocol.equals("1")) {
            m_btnRight.setVisibility(View.GONE);
        }
    }

    private Intent getIntent4Exit() {
        Intent data = new Intent(this, AppMoreInfoTab.class);
        Bundle ret = new Bundle();
        ret.putInt("devPowerSave", m_iPowerSave);
        data.putExtras(ret);
        return data;
    }

    @Override
    protected void procOnClick(View v) {
        switch (v.getId()) {

            case R.id.app_items_imageButton_right:
                doSend(0);
                break;

            case R.id.button_commit: {
                // With no button checked, only a tip is shown and nothing is sent.
                if (-1 == curMode()) {
                    showTipDlg(getString(R.string.str_msg_dlg_dev_list_child_invalid));
                    break;
                }
                doSend(1);
                break;
            }
            default:
                break;
        }
    }

    private int curMode() {
        int checkedId = m_rgModel.getCheckedRadioButtonId();
        int i;

        // Returns the checked button's position in m_checkedIds, or -1 when none is checked or the
        // id is not in the array.
        for(i=0; i<m_checkedIds.length; i++)
        {
            if((checkedId == m_checkedIds[i])) {
                return i;
            }
        }

        return -1;
    }

    private void curMode(final int index) {
        // A negative or too-large index clears the group instead of checking a button, e.g. 35
        // from ModeHax clears it.
        if (index < 0 || m_checkedIds.length <= index)
            m_rgModel.clearCheck();
        else
            m_rgModel.check(m_checkedIds[index]);
    }

    private void procOnCheckedChanged(RadioGroup group, int checkId) {
        int index;

        // The index is found only for the log line; a change of selection has no other effect
        // here.
        for (index = 0; index < m_checkedIds.length; index++) {
            if (checkId == m_checkedIds[index]) {
                break;
            }
        }
        if (index >= m_checkedIds.length) {
            return;
        }

        Log.i(TAG, "OnChecked("+" "+index+" ) = "+m_checkedIds[index]);
    }

    private void doSend(final int type) {
        String msg = getString(R.string.str_app_main_in_setting);
        final int index = curMode();
        String [] params = null;

        if (1 == type) {

            // Mode 2 sends five extra "0" values, e.g. ["2","0","0","0","0","0"]; every other mode
            // sends just its number, e.g. ["3"].
            switch (index) {
                case 2:
                    params = new String[6];
                    params[0] = ""+index;
                    params[1] = "0";
                    params[2] = "0";
                    params[3] = "0";
                    params[4] = "0";
                    params[5] = "0";
                    break;
                default:
                    params = new String[1];
                    params[0] = ""+index;
                    break;
            }
            cmdSend(this.cmdCode, params, "POST", 1);
        } else if(0 == type) {
            msg = getString(R.string.str_app_main_in_qureying);
            cmdSend(this.cmdCode, null, "GET", 0);
        }
        loadingDialogShow(msg, false);
    }

    @Override
    protected void analysisResponse() {
        if (cmd == null) {
            return;
        }


        String szMode = null;
        int index = 0;

        if (m_isNewCmd) {
            if (m_cmdVersion) {
                String[] values = null;

                try{
                    // Only "flag", the first of the listed keys, is used. Any exception while
                    // parsing or remapping it falls back to mode 0.
                    values = DevCmdPush.newInstance(
                            cmd.getContent(),
                            !m_cmdVersion,
                            true).getObjVal("flag", "t0","t1_total", "t1_waking","t2_periodic","t2_waking","t_run");
                    szMode = values[0];
                    index = Integer.parseInt(szMode);
                    index = ModeHax(index);
                }catch (Exception e){
                    index = 0;
                }
            } else {
                String szFrom[] = null;
                // The content loses its last two characters and gets "0&9&" in front before
                // DevPairList parses it. The first value is split on commas, and its first part is
                // the mode.
                DevPairList cmdResult = new DevPairList(
                        "0&9&" +
                                cmd.getContent().substring(0,
                                        cmd.getContent().length() - 2));

                if (0 != cmdResult.val().size()) {
                    szFrom = ((String) cmdResult.val().get(0)).split(",");
                    if (null != szFrom && szFrom.length >= 1) {
                        szMode = szFrom[0];
                        index = Integer.parseInt(szMode);
                    }
                }
            }
        } else {
            try{
                szMode = cmd.getContent();
            }catch (Exception e){
                e.printStackTrace();
                showTipDlg(getString(R.string.str_msgdlg_query_fail));
                return;
            }

            // The old format is a plain base-10 number folded into 0 to 3 with %4, so "6" gives 2;
            // a negative number keeps its sign and later clears the selection.
            index = Integer.parseInt(szMode, 10);
            index %= 4;/*4为省电模式数或，需要根据后端返回值来约束*/

            Log.i(TAG, "szMode = " + szMode + ", index = " + index);
        }
        // Whatever was decoded becomes the device's mode and is checked, or the group is cleared
        // if it is out of range.
        m_iPowerSave = index;
        curMode(index);
    }

    /**
     * Keeps the low four bits, moves bit 0x40 to 0x10 and bit 0x80 to 0x20, and drops bits 0x10 to
     * 0x30. For example 0x83 gives 0x23 (35), 0x42 gives 0x12 (18), and 2 stays 2.
     */
    private int ModeHax(int index){
        int r = 0;
        r = index&0x0f;

        if((index&0x40) != 0)
            r|=0x10;

        if((index&0x80) != 0)
            r|=0x20;

        return r;
    }
}

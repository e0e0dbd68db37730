/*
 * Lets the user view and change a device's power-saving mode, chosen from four radio buttons whose
 * position is the mode number. On start it either parses a cached response or queries the device.
 * Commit sends the chosen mode. The shared field m_ihttpStatus records which request is in flight,
 * so onHttpFinish and netRetry know how to treat the reply: 0 query, 1 direct set, 2 MYSELF fetch,
 * 3 password-bearing set. Protocol "1" devices commit in two steps: the parsed MYSELF reply
 * supplies the password for the SAVING command that follows. On exit the last confirmed mode goes
 * back to AppMoreInfoTab as devPowerSave.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairListHongyuan;
import com.widget.IconTextView;

public class AppMoreInfoTabOptPowerSave extends BaseCmdCacheActivity_old
{
    public static final int[] m_sModeId = {R.string.power_save_model_0, R.string.power_save_model_1, R.string.power_save_model_2, R.string.power_save_model_3};

    private RadioGroup.OnCheckedChangeListener m_OnChecked = new RadioGroup.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            procOnCheckedChanged(group, checkedId);
        }
    };

    /**
     * Command word for both query and set; initVal switches it to "GPS" for new-command devices,
     * and querySuccess searches the reply for it followed by a colon.
     */
    private String cmd = "SAVING";
    private SvrRequestParams m_httpReq = null;
    private int m_ihttpStatus = 0;

    /**
     * Parsed MYSELF reply, read only by doSend for status 3 to supply the PASSWORD value.
     */
    private DevPairListHongyuan m_DplHyMySelf = null;

    /**
     * Last mode confirmed by a query or an OK set reply; -1 means unknown and leaves no radio
     * button checked.
     */
    private int m_iPowerSave = -1;

    private IconTextView m_btnRight = null;
    private Button m_btnCommit = null;

    private RadioGroup m_rgModel = null;
    /**
     * A button's position in this array is the mode number sent to and parsed from the device.
     */
    private final int[] m_checkedIds = {R.id.opt_sub_power_save_model_0, R.id.opt_sub_power_save_model_1, R.id.opt_sub_power_save_model_2, R.id.opt_sub_power_save_model_3};


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_power_save);
        parserBundle();

        initWidget();
        initVal();
    }

    @Override
    protected void sure2Exit()
    {
        // The result intent carries m_iPowerSave, so an unconfirmed selection is not reported
        // back.
        toExit(0, getIntent4Exit(), true);
    }

    public void listenerStatus(View view)
    {
        // Flags a change only when the selection differs from the confirmed mode; nothing here
        // clears the flag.
        if (curMode() != m_iPowerSave)
        {
            isAltered = true;
        }
    }

    @Override
    protected void noCache()
    {
        // Without a cached response, the page starts with a status-0 query.
        doSend(0);
    }

    @Override
    protected void hadCache()
    {
        // A cached response is parsed with isHttp false, so it is neither saved again nor reported
        // as a failure.
        querySuccess(false);
    }

    @Override
    protected void netRetry()
    {
        // Retry repeats the failed step with its own status; a status-3 retry reuses m_DplHyMySelf
        // from the earlier MYSELF reply.
        if (2 == m_ihttpStatus)
        {
            doHyMySelf();
        }
        else
        {
            doSend(m_ihttpStatus);
        }
    }

    @Override
    protected void netStart()
    {

    }

    @Override
    protected void netFinish()
    {
        onHttpFinish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        // A canceled back press falls through to the default handling instead of exiting.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && !event.isCanceled())
        {
            sure2Exit();
            ret = true;
        }
        else
        {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }


    private void initVal()
    {
        m_httpReq = new SvrRequestParams(this);
        m_httpRspHdlr = new ResponseHandler();

        if (m_isNewCmd)
        {
            cmd = "GPS";
        }

    }

    private void initWidget()
    {
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_fragment_info_tab_opt_power_save);

        m_btnRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        m_btnCommit = (Button) findViewById(R.id.button_commit);
        m_rgModel = (RadioGroup) findViewById(R.id.opt_sub_power_save_model_rg);
        m_rgModel.setOnCheckedChangeListener(m_OnChecked);
        // m_iPowerSave is still -1 here, so this clears every button until a response sets the
        // mode.
        curMode(m_iPowerSave);

        setClick(m_btnRight, m_btnCommit);

        // protocol "1" devices get no query button
        if (m_szDevProtocol.equals("1"))
        {
            m_btnRight.setVisibility(View.GONE);
        }
    }

    private Intent getIntent4Exit()
    {
        Intent i = new Intent(this, AppMoreInfoTab.class);
        Bundle bundle = new Bundle();
        bundle.putInt("devPowerSave", m_iPowerSave);
        i.putExtras(bundle);
        return i;
    }


    @Override
    protected void procOnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.app_items_imageButton_left:
                sure2Exit();
                break;
            case R.id.app_items_imageButton_right:
                doSend(0);
                break;
            case R.id.button_commit:
                // No button checked gives -1, and no request is sent.
                if (-1 == curMode())
                {
                    showTipDlg(getString(R.string.str_msg_dlg_dev_list_child_invalid));
                    break;
                }

                if (m_szDevProtocol.equals("1"))
                {
                    m_ihttpStatus = 0;
                    doHyMySelf();
                }
                else
                {
                    doSend(1);
                }
                break;

            default:
                break;
        }
    }

    private int curMode()
    {
        int iMode = -1;

        // With nothing checked the returned id matches no entry, so the result stays -1.
        int vId = m_rgModel.getCheckedRadioButtonId();
        for (int i = 0; i < m_checkedIds.length; i++)
        {
            if (vId == m_checkedIds[i])
            {
                iMode = i;
                break;
            }
        }

        return iMode;
    }

    private void curMode(int index)
    {
        // Any value outside 0..3, including -1, clears the group.
        if ((0 <= index) && (m_checkedIds.length > index))
        {
            m_rgModel.check(m_checkedIds[index]);
        }
        else
        {
            m_rgModel.clearCheck();
        }
    }

    private void procOnCheckedChanged(RadioGroup group, int checkedId)
    {
        for (int i = 0; i < m_checkedIds.length; i++)
        {
            if (checkedId == m_checkedIds[i])
            {
                Log.i(TAG, "OnChecked( " + i + " ) = " + m_checkedIds[i]);
                break;
            }
        }
    }

    private void doHyMySelf()
    {
        m_ihttpStatus = 2;
        m_httpReq.setTimeOut(45);
        // Pending requests are cancelled before MYSELF is sent, with a 45 timeout.
        m_httpReq.cancelRequests();
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "MYSELF", "5", m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
    }

    private void doSend(int httpStatus)
    {
        String szCmdId = "9";
        String szCmd;
        String szMsg = getString(R.string.str_app_main_in_setting);
        int iMode = curMode();

        m_ihttpStatus = httpStatus;
        // With cmd "SAVING" and mode 2: status 1 sends "SAVING,2#" with id "9", status 0 sends
        // "SAVING?", and status 3 sends "SAVING,<password>,2" with id "5". The status-3 form
        // always uses SAVING, even when cmd is "GPS".
        if (1 == m_ihttpStatus)
        {
            szCmd = cmd + "," + iMode + "#";
        }
        else if (0 == m_ihttpStatus)
        {
            szCmd = cmd + "?";
            szMsg = getString(R.string.str_app_main_in_qureying);
        }
        else
        {
            szCmdId = "5";
            szCmd = "SAVING," + m_DplHyMySelf.val4key("PASSWORD") + "," + iMode;
        }

        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmd, szCmdId, m_httpRspHdlr);
        Log.i(TAG, "httpStatus = " + m_ihttpStatus + ", CmdId = " + szCmdId + ", Cmd = " + szCmd);
        loadingDialogShow(szMsg, false);
    }

    private void onHttpFinish()
    {
        Log.i(TAG, "m_szResponse = " + m_szResponse);

        loadingDialogDismiss();
        if (2 == m_ihttpStatus)
        {
            // If the MYSELF reply does not parse, no set is sent and the loading dialog is already
            // gone.
            m_DplHyMySelf = new DevPairListHongyuan(m_szResponse);
            if (m_DplHyMySelf.isValidParser())
            {
                doSend(3);
            }
        }
        else if (0 == m_ihttpStatus)
        {
            querySuccess(true);
        }
        else
        {
            // Statuses 1 and 3 both land here; only a reply containing "OK" makes the current
            // selection the confirmed mode.
            if (m_szResponse.contains("OK"))
            {
                deleteStutes();
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
                m_iPowerSave = curMode();
            }
        }
    }


    // parses the current mode from the query response
    private void querySuccess(boolean isHttp)
    {
        // With no match, a live query shows a failure tip and a cached one is ignored silently.
        int index = m_szResponse.indexOf(cmd + ":");
        if (-1 == index)
        {
            if (isHttp)
            {
                showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
            }
        }
        else
        {
            if (isHttp)
            {
                saveStutes();
            }

            String szMode;
            if (m_isNewCmd)
            {
                // "GPS:" is four characters, so this reads the single digit after the colon;
                // "GPS:2" gives mode 2.
                szMode = m_szResponse.substring(index + 4, index + 4 + 1);
                index = Integer.parseInt(szMode, 10);
            }
            else
            {
                // "SAVING:" is seven characters. The digit after it is taken modulo 4, so
                // "SAVING:5" gives mode 1.
                szMode = m_szResponse.substring(index + 7, index + 7 + 1);
                index = Integer.parseInt(szMode, 10) % 4;
            }

            Log.i(TAG, "szMode = " + szMode + ", index = " + index);

            m_iPowerSave = index;
            // A new-command digit above 3 is stored but clears the radio group.
            curMode(index);
        }
    }
}

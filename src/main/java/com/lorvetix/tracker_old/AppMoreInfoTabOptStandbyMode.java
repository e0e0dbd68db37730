/*
 * Lets the user pick a device standby mode, either long standby or emergency positioning, plus one
 * sub-option row. The choice is sent to the server as two device commands in a row. The radio
 * group switches between the two panels, and row clicks set m_curSub. checkVaild confirms that the
 * row belongs to the checked panel before doCommit looks up the command text. The shared response
 * handler stores each reply in m_szResponse, and procOnFinish then either chains the second
 * command or shows the result. m_szModelId picks a six-row table pair or a three-row pair, and
 * m_isNewCmd shifts lookups into the second half of each table.
 */
package com.lorvetix.tracker_old;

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

import com.welveTo.BaseCmdCacheActivity_old;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;

import java.util.ArrayList;
import java.util.List;

public class AppMoreInfoTabOptStandbyMode extends BaseCmdCacheActivity_old {

    /**
     * Records which command stage matches the checked mode and refreshes the panels; a commit
     * resets the stage to the first command, so this value only lasts until then.
     */
    private RadioGroup.OnCheckedChangeListener m_OnChecked = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getCheckedRadioButtonId() == R.id.opt_sub_standby_mode_emergency) {
                m_ihttpStatus = HTTP_CMD_1;
            } else {
                m_ihttpStatus = HTTP_CMD_2;
            }
            procOnCheckedChanged(checkedId);
        }

    };

    /**
     * One handler serves both stages of a commit; onFinish runs after success or failure, so
     * procOnFinish sees either the server reply or the default set in onStart.
     */
    private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            // Reset before every request so that a failed call leaves a reply without "6&!", which
            // procOnFinish then treats as an error.
            m_szResponse = "OPT_HTTP_ON_FAILURE";// 取默认值
        }

        @Override
        public void onSuccess(String response) {
            m_szResponse = response;
            Log.w(TAG, "onSuccess:" + response);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // The default from onStart is kept; the failure text is only logged.
            Log.w(TAG, "onFailure:" + content);
        }

        @Override
        public void onFinish() {
            procOnFinish();
        }
    };

    @Override
    protected void sure2Exit() {
    }

    @Override
    protected void noCache() {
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
    }

    private SvrRequestParams m_httpReq = null;
    private String m_szResponse = null;
    private final static int HTTP_CMD_1 = 0;
    private final static int HTTP_CMD_2 = 1;
    private int m_ihttpStatus = HTTP_CMD_1;// 0表示指令1，1表示指令2
    private Animation m_animShake = null;

    private LinearLayout m_llModeLong = null;
    private LinearLayout m_llModeEmergency = null;

    private List<RelativeLayout> m_rlModeSubs = null;
    private List<ImageView> m_ivModeSubIcons = null;
    /**
     * Index of the chosen row in m_rlModeSubs and m_ivModeSubIcons; -1 means no row chosen yet.
     * Between commits it holds a plain row index with no m_isNewCmd offset.
     */
    private int m_curSub = -1;

    private Button m_btnCommit = null;

    private RadioGroup m_rgModel = null;
    /**
     * First-stage commands for type one: indices 0 to 5 follow the rows in layout order (6, 12,
     * 24, 48 hours, GPS, LBS), and 6 to 11 are the same rows when m_isNewCmd is set.
     */
    private final String[] m_cmd1 = {//长待机模式&紧急定位模式参数
            "survive,10,6#",
            "survive,10,12#",
            "survive,10,24#",
            "survive,10,48#",
            "survive,0,24#",//GPS定位
            "survive,0,24#",//LBS定位
            "XLIFE,0,360,5#",
            "XLIFE,0,720,5#",
            "XLIFE,0,1440,5#",
            "XLIFE,0,2880,5#",
            "XLIFE,1440,1440,5#",
            "XLIFE,2880,1440,5#"
    };
    /**
     * Second-stage commands, indexed exactly like m_cmd1.
     */
    private final String[] m_cmd2 = {//长待机模式&紧急定位模式参数
            "mtrace#",
            "mtrace#",
            "mtrace#",
            "mtrace#",
            "mtrace,0,2,360#",
            "mtrace,0,2#",

            "GPS,2#",
            "GPS,2#",
            "GPS,2#",
            "GPS,2#",
            "GPS,2,0,2400,360#",
            "GPS,2#"
    };
    /**
     * Type-two first-stage table: 0 to 2 are the long, GPS and LBS rows, and 3 to 5 are the same
     * rows under m_isNewCmd.
     */
    private final String[] m_cmd1_1 = {//长待机模式&紧急定位模式参数
            "survive,10,24#",
            "survive,0,24#",//GPS定位
            "survive,0,24#",//LBS定位
            "XLIFE,0,1440,2#",
            "XLIFE,60,1440,2#",
            "XLIFE,180,1440,2#"
    };
    /**
     * Type-two second-stage commands, indexed like m_cmd1_1.
     */
    private final String[] m_cmd2_2 = {//长待机模式&紧急定位模式参数
            "mtrace#",
            "mtrace,0,2,360#",
            "mtrace,0,2#",

            "GPS,0#",
            "GPS,2,0,60,60,1,1#",
            "GPS,2,0,180,0,1,1#"
    };
    /**
     * Rows below this index belong to the long-standby panel and the rest to the emergency panel;
     * initWidget sets it to 4 or 1.
     */
    private int LONG_ITEMS = 4;
    private boolean cmd_type = true;//为true 时指令为一型，为false 时则相反

    private final String TAG = AppMoreInfoTabOptStandbyMode.class.getSimpleName();

    /**
     * initWidget checks the default radio button, which fires m_OnChecked, before initVal creates
     * m_httpReq and m_animShake; neither object is used on that path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_standby_mode);
        parserBundle();
        initWidget();
        initVal();
    }

    /**
     * An uncanceled back release is consumed and leaves through toExit, the same exit as the title
     * bar's left button; other keys go to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(0, null, true);
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * 初始数据
     */
    private void initVal() {
        m_httpReq = new SvrRequestParams(this);
        m_animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
    }

    /**
     * 初始控件
     */
    private void initWidget() {
        ((TextView) findViewById(R.id.app_items_textView_title))
                .setText(R.string.str_app_fragment_info_tab_opt_standby_mode);

        m_btnCommit = (Button) findViewById(R.id.opt_sub_standby_mode_button_commit);
        m_rgModel = (RadioGroup) findViewById(R.id.opt_sub_standby_mode_rg);
        setClick(m_btnCommit, findViewById(R.id.app_items_imageButton_left));
        m_rgModel.setOnCheckedChangeListener(m_OnChecked);
        m_llModeLong = (LinearLayout) findViewById(R.id.opt_sub_standby_mode_sub_long_layout);
        m_llModeEmergency = (LinearLayout) findViewById(R.id.opt_sub_standby_mode_sub_emergency_layout);
        // Any model id other than "32" gets the six-row type-one layout; m_szModelId must be
        // non-null here or equals throws.
        if (!m_szModelId.equals("32")) {
            LONG_ITEMS = 4;//一型
            cmd_type = true;
            m_rlModeSubs = new ArrayList<RelativeLayout>(6);
            m_ivModeSubIcons = new ArrayList<ImageView>(6);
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
        } else {
            // Type two keeps only the first long row, relabeled as 24 hours, plus the GPS and LBS
            // rows, so indices 0, 1 and 2 map onto m_cmd1_1 and m_cmd2_2.
            LONG_ITEMS = 1;//二型
            cmd_type = false;
            m_rlModeSubs = new ArrayList<RelativeLayout>(3);
            m_ivModeSubIcons = new ArrayList<ImageView>(3);
            findViewById(R.id.opt_sub_standby_mode_sub_long_24_layout).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_standby_mode_sub_long_12_layout).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_standby_mode_sub_long_48_layout).setVisibility(View.GONE);
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_long_6_layout));
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_emergency_gps_layout));
            m_rlModeSubs.add((RelativeLayout) findViewById(R.id.opt_sub_standby_mode_sub_emergency_lbs_layout));
            findViewById(R.id.opt_sub_standby_mode_sub_long_24_img).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_standby_mode_sub_long_12_img).setVisibility(View.GONE);
            findViewById(R.id.opt_sub_standby_mode_sub_long_48_img).setVisibility(View.GONE);
            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_long_6_img));
            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_emergency_gps_img));
            m_ivModeSubIcons.add((ImageView) findViewById(R.id.opt_sub_standby_mode_sub_emergency_lbs_img));

            // With a single row left in the long panel, that row takes the single-item background.
            m_rlModeSubs.get(0).setBackgroundResource(R.drawable.item_preference_single);
            ((TextView) findViewById(R.id.opt_sub_standby_mode_sub_long_6_txt)).setText(getString(R.string.str_app_fragment_info_tab_opt_standby_mode_long_24_hours));
            ((TextView) findViewById(R.id.opt_sub_standby_mode_sub_notes_details)).setText(getString(R.string.str_app_fragment_info_tab_opt_standby_mode_notes1));

        }
        // Both lists are filled in the same order and to the same length, so index i names one row
        // and its check icon.
        for (int i = 0; i < m_ivModeSubIcons.size(); i++) {
            setClick(m_rlModeSubs.get(i));
        }

        // Checking the default mode fires m_OnChecked, which shows the long panel and leaves every
        // icon hidden because no row is chosen yet.
        m_rgModel.check(R.id.opt_sub_standby_mode_long);
    }

    @Override
    protected void procOnClick(View v) {

        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(0, null, true);
                break;
            case R.id.opt_sub_standby_mode_button_commit:
                if (checkVaild()) {
                    // Each commit starts with the first command; the second is sent only from
                    // procOnFinish.
                    m_ihttpStatus = HTTP_CMD_1;
                    doCommit();
                }
                break;
            default:
                // Any other clicked id is taken as a sub-option row.
                procOnClickItem(v.getId());
                break;
        }

    }

    /**
     * Worked case: type two, GPS row (index 1), m_isNewCmd set. The index becomes 4, which picks
     * "XLIFE,60,1440,2#" in the first stage. After the lookup it is back to 1.
     */
    private void doCommit() {
        String szCmd = "";

        if (m_isNewCmd) {
            if (cmd_type) {
                m_curSub += 6;//一型
            } else {
                m_curSub += 3;//二型
            }
        }

        if (m_ihttpStatus == HTTP_CMD_1) {
            if (cmd_type) {
                szCmd = m_cmd1[m_curSub];//一型
            } else {
                szCmd = m_cmd1_1[m_curSub];//二型
            }
        } else {
            if (cmd_type) {
                szCmd = m_cmd2[m_curSub];//一型
            } else {
                szCmd = m_cmd2_2[m_curSub];//二型
            }
        }
        // Removing the offset right after the lookup keeps m_curSub a row index for
        // procOnCheckedChanged, checkVaild and the chained second stage.
        if (m_isNewCmd) {
            m_curSub -= cmd_type ? 6 : 3;
        }
        // The dialog stays up across both stages; procOnFinish dismisses it when the chain ends.
        loadingDialogShow(getString(R.string.str_app_main_in_sending), false);

        Log.i(TAG, "szCmd = " + szCmd);
        if (!szCmd.equals("")) {
            m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
                    szCmd, "18", m_httpRspHdlr);
        }
    }

    /**
     * A mode switch does not clear m_curSub, so the remembered row's icon is restored; the range
     * check skips the -1 "none" value.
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

        if (m_curSub > -1 && m_curSub < m_ivModeSubIcons.size()) {
            m_ivModeSubIcons.get(m_curSub).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the row whose view id matches and hides the other icons; an id that matches no row
     * hides every icon and leaves m_curSub unchanged.
     */
    private void procOnClickItem(int id) {
        for (int i = 0; i < m_rlModeSubs.size(); i++) {
            if (m_rlModeSubs.get(i).getId() != id) {
                m_ivModeSubIcons.get(i).setVisibility(View.GONE);
            } else {
                m_curSub = i;
                m_ivModeSubIcons.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A long-mode commit needs a row in 0 to LONG_ITEMS-1, and an emergency commit needs one from
     * LONG_ITEMS upward. For example, type one with the GPS row (4) while long is checked fails,
     * showing a toast and shaking the long panel.
     */
    private boolean checkVaild() {
        boolean bRet = false;

        int modeId = m_rgModel.getCheckedRadioButtonId();

        if (R.id.opt_sub_standby_mode_long == modeId) {
            if (m_curSub > -1 && m_curSub < LONG_ITEMS) {
                bRet = true;
            } else {
                Toast.makeText(AppMoreInfoTabOptStandbyMode.this, R.string.request_submission,
                        Toast.LENGTH_SHORT).show();
                m_llModeLong.startAnimation(m_animShake);
            }
        } else if (R.id.opt_sub_standby_mode_emergency == modeId) {
            if (m_curSub >= LONG_ITEMS && m_curSub < m_ivModeSubIcons.size()) {
                bRet = true;
            } else {
                Toast.makeText(AppMoreInfoTabOptStandbyMode.this, R.string.request_submission,
                        Toast.LENGTH_SHORT).show();
                m_llModeEmergency.startAnimation(m_animShake);
            }
        } else {
            // Reached only when neither mode button is checked, for example when
            // getCheckedRadioButtonId returns -1.
            throw new IllegalStateException("invaild  CheckedRadioButtonId in [" + TAG + "]");
        }

        return bRet;
    }

    /**
     * A reply containing "6&!" counts as success at either stage.
     */
    private void procOnFinish() {
        if (m_ihttpStatus == HTTP_CMD_1) {
            // 指令1成功后发送指令2
            if (m_szResponse.contains("6&!")) {
                // Switching the stage before doCommit makes the next lookup use the second-stage
                // table.
                m_ihttpStatus = HTTP_CMD_2;
                if (cmd_type) {
                    // Keeps m_curSub free of the offset, because the next doCommit adds it
                    // again. Example for type one, the 24-hour row and new commands: index 2
                    // becomes 8 for m_cmd1[8], is back to 2 after that lookup, then becomes 8
                    // again for m_cmd2[8].
                    m_curSub = m_curSub >= 6 ? (m_curSub - 6) : m_curSub;//一型
                } else {
                    // Type two with its offset of 3; a plain index such as 1 for the GPS row is
                    // left as it is.
                    m_curSub = m_curSub >= 3 ? (m_curSub - 3) : m_curSub;//二型
                }
                doCommit();
            } else {
                loadingDialogDismiss();
                // Any other first-stage reply ends the chain without sending the second command;
                // the reply is turned into a message through AppMoreInfoTabOpt's code lookup.
                final String szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt
                        .getOptCode(m_szResponse)));
                showErrDlg(szMsg);
            }
        } else {
            loadingDialogDismiss();
            // The second stage ends the commit whatever the reply, so the dialog is dismissed
            // before either result is shown.
            if (m_szResponse.contains("6&!")) {
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            } else {
                final String szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt
                        .getOptCode(m_szResponse)));
                showErrDlg(szMsg);
            }
        }
    }
}

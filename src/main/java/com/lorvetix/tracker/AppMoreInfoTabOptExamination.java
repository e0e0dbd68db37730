/*
 * Runs a vehicle examination screen that shows fault codes split into five category tabs of a
 * ViewPager, plus a scan animation and a score. Tapping the bottom mask (when idle and online)
 * sets m_bScaning, shows a loading dialog and posts SCAN_ANALOG after 1200 ms. The handler then
 * assigns a fixed JSON literal as the response and procOnHttpFinish fills five empty lists, shows
 * a score and rebuilds the pager. restartExamination drives the animated scan from a background
 * thread by posting SCAN_* messages that procOnMessage applies on the handler's thread. Tab
 * fragments read their lists back through getDtcData, and m_bScaning blocks leaving or rescanning
 * while it is set.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welveTo.AppBaseFragmentActivity;
import com.util.Dtc;
import com.util.netConnect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMoreInfoTabOptExamination extends AppBaseFragmentActivity {
    private static final String TAG = "AppMoreInfoExamination";

    /**
     * Only the two sub keys are read by the shown code: parserDtcKeys takes the description and
     * category of each fault code entry from them.
     */
    private static final String DTC_JSON_BODY = "body";
    private static final String DTC_JSON_CHASSIS = "chassis";
    private static final String DTC_JSON_DTCS = "dtcs";
    private static final String DTC_JSON_OTHER = "other";
    private static final String DTC_JSON_PWOER = "power";
    private static final String DTC_JSON_SIGNAL = "network";
    private static final String DTC_JSON_SUB_CTG = "ctg";
    private static final String DTC_JSON_SUB_DESCR = "dscr";

    /**
     * These tab indexes are also positions in m_lstTypeIconId, m_lstScanSystem, texts and the
     * adapter's title array, so all five arrays must stay in this same order.
     */
    public static final int DTC_TAB_PWOER = 0;
    public static final int DTC_TAB_BODY = 1;
    public static final int DTC_TAB_CHASSIS = 2;
    public static final int DTC_TAB_SIGNAL = 3;
    public static final int DTC_TAB_OTHER = 4;

    /**
     * These are Message.what codes for procOnMessage. SCAN_LODING is posted but has no case there,
     * so only the log line runs for it.
     */
    public static final int SCAN_LODING = 0;//加载中
    public static final int SCAN_START = 1;//开始扫描
    public static final int SCAN_BEAT = 2;//扫描中-光波动画
    public static final int SCAN_FINSH = 3;//扫描结束
    public static final int SCAN_ANALOG = 4;//扫描中-数据模拟

    public static final int[] m_lstTypeIconId = new int[]{
            R.mipmap.dev_examination_car_power,
            R.mipmap.dev_examination_car_body,
            R.mipmap.dev_examination_car_chassis,
            R.mipmap.dev_examination_car_signal,
            R.mipmap.dev_examination_car_other,
    };
    private static final int[] m_lstScanSystem = new int[]{
            R.string.str_app_opt_examination_scaning_power,
            R.string.str_app_opt_examination_scaning_body,
            R.string.str_app_opt_examination_scaning_chassis,
            R.string.str_app_opt_examination_scaning_signal,
            R.string.str_app_opt_examination_scaning_other,
    };

    private View.OnClickListener m_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it. The
     * activity is constructed on the main thread, so messages posted from restartExamination's
     * worker thread touch views on the main thread.
     */
    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            procOnMessage(msg);
        }
    };

    private ViewPager.OnPageChangeListener m_OnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.i(TAG, "onPageScrolled(" + position + ", " + positionOffset + ", " + positionOffsetPixels + ")");
        }

        @Override
        public void onPageSelected(int position) {
            Log.i(TAG, "onPageSelected(" + position + ")");

            // Position is used directly as an index into the icon array and texts, which holds
            // exactly five labels, the same number as the adapter's page count.
            m_ivTypeIcon.setImageResource(m_lstTypeIconId[position]);

            // Every label is reset to white first, so exactly one label, the selected one, ends up
            // black.
            for (TextView tv : texts)
                tv.setTextColor(getResources().getColor(R.color.white));

            texts[position].setTextColor(getResources().getColor(R.color.black));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.i(TAG, "onPageScrollStateChanged(" + state + ")");
        }
    };

    private RotateAnimation m_aniRotate = null;
    private AlphaAnimation m_aniAlpha = null;

    /**
     * This holds the text that procOnHttpFinish parses. The exact value "OPT_HTTP_ON_FAILURE"
     * takes the failure path there.
     */
    private String m_szResponse = "";
    private boolean m_bScaning = false;

    private ImageView m_ivTypeIcon = null;
    private ImageView m_ivNimbus = null;
    private ImageView m_ivSweep = null;
    private View m_vAniMaskBottom = null;
    private TextView m_tvScanInfo = null;
    private TextView m_tvScanScore = null;
    private LinearLayout m_llScanScore = null;

    private ViewPager m_ViewPager = null;
    private TextView texts[] = new TextView[5];

    private List<Dtc> m_lstDtcPower = null;
    private List<Dtc> m_lstDtcBody = null;
    private List<Dtc> m_lstDtcChassis = null;
    private List<Dtc> m_lstDtcSignal = null;
    private List<Dtc> m_lstDtcOther = null;

    /**
     * This is the sleep in milliseconds between messages posted by restartExamination's thread.
     */
    private final long THREAD_SCAN_HEARTBEAT = 100;//线程刷新时间


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_more_info_tab_opt_sub_examination);

        parserBundle();

        initWidget();

        initVal();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");

        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            if (m_bScaning)
                Toast.makeText(this, R.string.str_app_opt_examination_scaning, Toast.LENGTH_LONG).show();
            else {
                toExit(0, null, true);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Any tabId other than 1 to 4 falls back to the power list. The result is null until
     * procOnHttpFinish creates the lists, and again after resetListData.
     */
    public List<Dtc> getDtcData(int tabId) {

        List<Dtc> lstDtc = m_lstDtcPower;
        switch (tabId) {
            case DTC_TAB_BODY:
                lstDtc = m_lstDtcBody;
                break;

            case DTC_TAB_CHASSIS:
                lstDtc = m_lstDtcChassis;
                break;

            case DTC_TAB_SIGNAL:
                lstDtc = m_lstDtcSignal;
                break;

            case DTC_TAB_OTHER:
                lstDtc = m_lstDtcOther;
                break;
        }

        return lstDtc;
    }

    private void parserBundle() {
        getIntent().getExtras();
    }

    private void initVal() {
        // The sweep rotates a full turn about its own centre every 500 ms, and a repeat count of
        // -1 repeats it without end. It stops only when SCAN_FINSH calls clearAnimation.
        m_aniRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        m_aniRotate.setDuration(500);
        m_aniRotate.setRepeatCount(-1);

        // The bottom mask fades in over one second and repeats in the same endless way until
        // cleared.
        m_aniAlpha = new AlphaAnimation(0.0f, 1.0f);
        m_aniAlpha.setDuration(1000);
        m_aniAlpha.setRepeatCount(-1);
    }

    private void initWidget() {
        TextView tv = (TextView) findViewById(R.id.app_items_textView_title);
        tv.setText(getString(R.string.str_app_fragment_info_tab_opt_examination));
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_onClick);

        m_ivTypeIcon = (ImageView) findViewById(R.id.dev_examination_scanning_type_icon);
        m_ivNimbus = (ImageView) findViewById(R.id.dev_examination_scan_nimbus);
        m_ivSweep = (ImageView) findViewById(R.id.dev_examination_scan_sweep);
        m_vAniMaskBottom = (View) findViewById(R.id.dev_examination_scanning_ani_mask_bottom);
        m_tvScanInfo = (TextView) findViewById(R.id.dev_examination_scanning_info_text);
        m_tvScanScore = (TextView) findViewById(R.id.dev_examination_score_text);
        m_llScanScore = (LinearLayout) findViewById(R.id.dev_examination_sub_examination_rl_ll_ll_scan_info_score_ll);

        m_vAniMaskBottom.setOnClickListener(m_onClick);

        m_ivSweep.setVisibility(View.GONE);
        m_llScanScore.setVisibility(View.GONE);

        m_ViewPager = (ViewPager) findViewById(R.id.dev_examination_sub_ll_dtcs_tab_pager);
        texts[0] = (TextView) findViewById(R.id.power);
        texts[0].setOnClickListener(m_onClick);
        texts[1] = (TextView) findViewById(R.id.body);
        texts[1].setOnClickListener(m_onClick);
        texts[2] = (TextView) findViewById(R.id.classis);
        texts[2].setOnClickListener(m_onClick);
        texts[3] = (TextView) findViewById(R.id.signal);
        texts[3].setOnClickListener(m_onClick);
        texts[4] = (TextView) findViewById(R.id.other);
        texts[4].setOnClickListener(m_onClick);
        // Each place that changes the five lists afterwards sets a fresh adapter like this one.
        m_ViewPager.setAdapter(new ExaminationAdapter(getSupportFragmentManager()));
        m_ViewPager.setOnPageChangeListener(m_OnPageChangeListener);
    }

    private class ExaminationAdapter extends FragmentPagerAdapter {
        private final int[] tabContextResId = new int[]{
                R.string.str_app_opt_examination_dtc_power,
                R.string.str_app_opt_examination_dtc_body,
                R.string.str_app_opt_examination_dtc_chassis,
                R.string.str_app_opt_examination_dtc_signal,
                R.string.str_app_opt_examination_dtc_other,
        };

        public ExaminationAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The page index is passed as "tabId", so the fragment can ask getDtcData for its list.
         */
        @Override
        public Fragment getItem(int index) {
            Bundle bundle = new Bundle();
            bundle.putInt("tabId", index);

            return AppMoreInfoTabOptExaminationDtcsFragment.newInstance(bundle);
        }

        @Override
        public int getCount() {
            return tabContextResId.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabContextResId[position]);
        }
    }

    private void getHttpExamination() {

        // Set before the delayed message is posted so further scan taps and back presses are refused until the
        // response is handled.
        m_bScaning = true;

        // The old score is hidden and the scanning text shown while the delayed SCAN_ANALOG
        // message is pending.
        m_llScanScore.setVisibility(View.GONE);
        m_tvScanInfo.setText(R.string.str_app_opt_examination_scaning);

        loadingDialogShow(getString(R.string.str_app_opt_examination_scaning), false);

        m_handler.sendEmptyMessageDelayed(SCAN_ANALOG, 1200);
    }

    private void resetListData() {
        m_lstDtcPower = null;
        m_lstDtcBody = null;
        m_lstDtcChassis = null;
        m_lstDtcSignal = null;
        m_lstDtcOther = null;
    }

    //扫描分数
    private int calcScanScore() {
        // The score is 99 minus the total number of codes across all lists, with null lists
        // counting as zero. For example, 3 power codes and 2 body codes give 94.
        int score = 99;

        if (null != m_lstDtcPower)
            score -= m_lstDtcPower.size();

        if (null != m_lstDtcBody)
            score -= m_lstDtcBody.size();

        if (null != m_lstDtcChassis)
            score -= m_lstDtcChassis.size();

        if (null != m_lstDtcSignal)
            score -= m_lstDtcSignal.size();

        if (null != m_lstDtcOther)
            score -= m_lstDtcOther.size();

        return score;
    }

    private void showScanScore(int score) {
        // A value of -1 is tested before clamping, so it acts as a marker for "no result" and
        // shows the start prompt instead of a number.
        if (-1 == score) {
            m_tvScanInfo.setText(R.string.str_app_opt_examination_Tip_start);
            m_llScanScore.setVisibility(View.GONE);

            return;
        }

        // Other values are clamped to 60..99: 100 shows as 99 and 45 shows as 60.
        if (99 < score) {
            score = 99;
        } else if (60 > score) {
            score = 60;
        }

        m_tvScanInfo.setText(R.string.str_app_opt_examination_Tip_score);
        m_llScanScore.setVisibility(View.VISIBLE);
        m_tvScanScore.setText("" + score);
    }

    private void restartExamination() {
        // The worker thread posts SCAN_LODING and then SCAN_START, each followed by a 100 ms
        // sleep. It then posts 100 SCAN_BEAT messages at the same interval and finally SCAN_FINSH,
        // about 10.2 seconds in all.
        new Thread() {
            @Override
            public void run() {
                //刷新数据前
                try {
                    Message m = Message.obtain();
                    m.what = SCAN_LODING;
                    m_handler.sendMessage(m);
                    Thread.sleep(THREAD_SCAN_HEARTBEAT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    Message m = Message.obtain();
                    m.what = SCAN_START;
                    m_handler.sendMessage(m);
                    Thread.sleep(THREAD_SCAN_HEARTBEAT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //扫描模拟
                for (int i = 0; i < 100; i++) {

                    Message m = Message.obtain();
                    m.what = SCAN_BEAT;
                    m.arg1 = i;

                    // Each band of 20 beats covers one category: for example i = 45 falls under 60
                    // but not under 40, so arg2 is the chassis tab.
                    if (20 > i) m.arg2 = DTC_TAB_PWOER;//power
                    else if (40 > i) m.arg2 = DTC_TAB_BODY;//body
                    else if (60 > i) m.arg2 = DTC_TAB_CHASSIS;//chassis
                    else if (80 > i) m.arg2 = DTC_TAB_SIGNAL;//signal
                    else m.arg2 = DTC_TAB_OTHER;//other

                    m_handler.sendMessage(m);

                    try {
                        Thread.sleep(THREAD_SCAN_HEARTBEAT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                //扫描结束后
                Message m = Message.obtain();
                m.what = SCAN_FINSH;
                m_handler.sendMessage(m);
            }
        }.start();
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                // The on-screen back button follows the same rule as the back key: a toast while
                // scanning, otherwise exit.
                if (m_bScaning)
                    Toast.makeText(this, R.string.str_app_opt_examination_scaning, Toast.LENGTH_LONG).show();
                else {
                    toExit(0, null, true);
                }
                break;

            case R.id.power:
                m_ViewPager.setCurrentItem(DTC_TAB_PWOER, true);
                break;

            case R.id.body:
                m_ViewPager.setCurrentItem(DTC_TAB_BODY, true);
                break;

            case R.id.classis:
                m_ViewPager.setCurrentItem(DTC_TAB_CHASSIS, true);
                break;

            case R.id.signal:
                m_ViewPager.setCurrentItem(DTC_TAB_SIGNAL, true);
                break;

            case R.id.other:
                m_ViewPager.setCurrentItem(DTC_TAB_OTHER, true);
                break;

            case R.id.dev_examination_scanning_ani_mask_bottom:
                if (m_bScaning)
                    Toast.makeText(this, R.string.str_app_opt_examination_scaning, Toast.LENGTH_LONG).show();
                else {
                    netConnect nc = new netConnect(this);
                    // When no network is available a toast is shown and break leaves the switch,
                    // so getHttpExamination is not called.
                    if (!nc.isNetworkAvailable()) {
                        Toast.makeText(this, R.string.str_msgdlg_network_disconnected, Toast.LENGTH_LONG).show();
                        break;
                    }
                    getHttpExamination();
                }
                break;
        }
    }

    private void procOnMessage(Message msg) {
        Log.i(TAG, "procOnMessage(" + msg.what + ", " + msg.arg1 + ")");

        switch (msg.what) {
            case SCAN_START:
                m_ivSweep.setVisibility(View.VISIBLE);
                m_ivSweep.startAnimation(m_aniRotate);
                m_vAniMaskBottom.startAnimation(m_aniAlpha);
                break;

            case SCAN_BEAT:
                // The nimbus is hidden on even beats and shown on odd ones, which makes it blink
                // once every two beats.
                m_ivNimbus.setVisibility(msg.arg1 % 2 == 0 ? View.GONE : View.VISIBLE);

                //扫描中..
                String sPoit = "";
                // This cycles through zero to three dots. For example, beat 45 gives 45 % 4 = 1,
                // so the text becomes the chassis label followed by a single dot.
                switch (msg.arg1 % 4) {
                    case 1:
                        sPoit = ".";
                        break;
                    case 2:
                        sPoit = "..";
                        break;
                    case 3:
                        sPoit = "...";
                        break;
                    default:
                        sPoit = "";
                        break;
                }

                m_tvScanInfo.setText(getString(m_lstScanSystem[msg.arg2]) + sPoit);
                m_ivTypeIcon.setImageResource(m_lstTypeIconId[msg.arg2]);

                break;

            case SCAN_ANALOG:
                // No network request is made on this path: a fixed JSON literal is stored as the
                // response and handed straight to procOnHttpFinish.
                m_szResponse = "{\"did\":\"354188048540962\",\"err\":2,\"msg\":\"\\u67e5\\u65e0\\u6570\\u636e\",\"size\":0,\"dtcs\":[],\"st\":\"\",\"dt\":\"\"}";
                procOnHttpFinish();

                break;

            case SCAN_FINSH:
                // The flag is cleared first so that the back key and new scans are accepted again
                // once the animation ends.
                m_bScaning = false;

                m_ivSweep.clearAnimation();
                m_vAniMaskBottom.clearAnimation();
                m_ivSweep.setVisibility(View.GONE);
                m_ivNimbus.setVisibility(View.VISIBLE);

                //刷新适配器
                m_ViewPager.setAdapter(new ExaminationAdapter(getSupportFragmentManager()));
                m_ivTypeIcon.setImageResource(m_lstTypeIconId[0]);

                //计算分数
                showScanScore(calcScanScore());

                Toast.makeText(this, R.string.str_app_fragment_info_tab_opt_refresh_succeed, Toast.LENGTH_LONG).show();
                break;
        }
    }

    //处理分割故障码
    private List<Dtc> parserDtcKeys(JSONObject js) {
        List<Dtc> lstDtc = new ArrayList<Dtc>();

        Iterator<?> its = js.keys();

        // its.next() runs inside the try before any lookup can throw, so an entry that is not an
        // object or lacks either field is skipped and the loop still moves on. An empty object
        // yields an empty list.
        while (null != its && its.hasNext()) {
            try {
                Dtc dtc = new Dtc();
                dtc.m_szKey = its.next().toString();
                JSONObject json = js.getJSONObject(dtc.m_szKey);

                dtc.m_szDscr = json.getString(DTC_JSON_SUB_DESCR);
                dtc.m_szCtg = json.getString(DTC_JSON_SUB_CTG);

                lstDtc.add(dtc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return lstDtc;
    }

    private void procOnHttpFinish() {
        // The loading dialog is dismissed on every path, before the response is checked.
        loadingDialogDismiss();

        if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
            m_bScaning = false;

            resetListData();
            m_ViewPager.setAdapter(new ExaminationAdapter(getSupportFragmentManager()));
            showScanScore(-1);
            showErrDlg(getString(R.string.str_app_fragment_info_tab_opt_tip_timeout));

        } else {
            try {
                // only checks that the response is valid JSON
                new JSONObject(m_szResponse);

                // When the text parses, the score 100 is requested, which showScanScore clamps to
                // 99. The five lists are replaced with empty ones before a new adapter makes the
                // tabs reload them.
                m_bScaning = false;

                Toast.makeText(this, R.string.str_app_opt_examination_has_none_fault, Toast.LENGTH_LONG).show();
                showScanScore(100);

                m_lstDtcPower = new ArrayList<Dtc>();
                m_lstDtcBody = new ArrayList<Dtc>();
                m_lstDtcChassis = new ArrayList<Dtc>();
                m_lstDtcSignal = new ArrayList<Dtc>();
                m_lstDtcOther = new ArrayList<Dtc>();
                m_ViewPager.setAdapter(new ExaminationAdapter(getSupportFragmentManager()));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}

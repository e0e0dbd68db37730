/*
 * Edits the alarm thresholds for one device sensor (temperature, humidity, light, CO2 or probe),
 * chosen by the INDEX extra. parserBundle1 maps that index to a data row id, an accepted range, a
 * display divisor and a keyword before any layout is set. It has to run first because light uses a
 * switch layout while the others use hi, lo and delay fields. Current values come from the cache
 * or from a GET of command "31". They are parsed as JSON (analysisResponse) or as text lines
 * (analyticsTCP), depending on m_cmdVersion. Commit checks the input against the range and POSTs
 * it through cmdSendCHLT, and success shows a popup.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.widget.IconTextView;
import com.widget.SwitchView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ================================================
 * 报警 温度 湿度 光感
 * ================================================
 */

public class AppAlarmCHLT extends BaseCmdCacheActivity {
    public static final String INDEX = "index";
    public static final String TINY_TITLE = "tiny_title";

    private TextView mtitle, mtinyTitle, mtips;
    private String stitle, stips, m_szModelId;
    private EditText hi, lo, delay;

    /**
     * Position of this sensor's object in the response's "data" array. It is also sent as the row
     * id on commit, 0 to 4 depending on the sensor.
     */
    private int id;
    private boolean isSwitch = false;
    /**
     * Sensor keyword. analyticsTCP matches it against response lines, and its first letter ("t",
     * "h", "l", "c" or "p") is the first field sent on commit.
     */
    private String commitVal = "";
    private SwitchView sv;

    /**
     * num divides the raw JSON hi/lo values for display; for example 0x100 = 256 turns 5120 into
     * "20". mininum and maximum bound what checkData accepts. CO2 and light never set num, so they
     * keep 0x100.
     */
    private int num = 0x100, maximum = 100, mininum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because it sets isSwitch, and isSwitch picks which
        // layout is inflated.
        parserBundle1();
        setContentView(isSwitch ? R.layout.alarm_chlt_switch : R.layout.alarm_chlt);
        parserBundle();
        initWidget();
        initVal();
    }

    private void initWidget() {
        mtitle = (TextView) findViewById(R.id.app_items_textView_title);
        mtinyTitle = (TextView) findViewById(R.id.alarm_chlt_tiny_title);
        mtips = (TextView) findViewById(R.id.alarm_chlt_tips);
        mtitle.setText(stitle == null ? "" : stitle);
        mtinyTitle.setText(stitle == null ? "" : stitle);
        mtips.setText(stips == null ? "" : stips);
        IconTextView itemRefresh = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        itemRefresh.setText(R.string.actionbar_refresh);
        setClick(findViewById(R.id.button_commit), itemRefresh);

        // Only one widget set exists per layout, so hi/lo/delay stay null in switch mode and sv
        // stays null otherwise.
        if (isSwitch) initWidgetSwitch();
        else initWidgetSetVal();
    }

    private void initWidgetSetVal() {
        hi = (EditText) findViewById(R.id.alarm_up_val);
        lo = (EditText) findViewById(R.id.alarm_down_val);
        delay = (EditText) findViewById(R.id.alarm_time_val);
        // The delay field accepts only the digits 0-9, so no sign or decimal point can be typed
        // there.
        delay.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        hi.setOnEditorActionListener(onEditorActionListener);
        lo.setOnEditorActionListener(onEditorActionListener);
        delay.setOnEditorActionListener(onEditorActionListener);
    }

    private void initWidgetSwitch() {
        sv = (SwitchView) findViewById(R.id.alarmm_chlt_switch);
    }

    private void parserBundle1() {
        m_bundle = getIntent().getExtras();
        // modelId is optional here, but commit in light mode compares it to "26".
        if (m_bundle.containsKey("modelId"))
            m_szModelId = m_bundle.getString("modelId");
        // An index not listed below leaves id 0, commitVal empty and the field defaults unchanged.
        switch (m_bundle.getInt(INDEX)) {
            case 803:
                id = 0;
                mininum = -20;
                maximum = 100;
                num = 0x100;
                commitVal = "temperature";
                stips = getString(R.string.tips_sensor_t);
                break;
            case 801:
                id = 1;
                mininum = 0;
                maximum = 100;
                num = 0xA;
                commitVal = "humidity";
                stips = getString(R.string.tips_sensor_h);
                break;
            // Only light switches to the on/off layout; its 2048 maximum is never checked because
            // checkData runs only in the value layout.
            case 802:
                isSwitch = true;
                id = 2;
                mininum = 0;
                maximum = 2048;
                commitVal = "light";
                stips = getString(R.string.tips_sensor_l);
                break;
            case 800:
                id = 3;
                mininum = 0;
                maximum = 8000;
                commitVal = "co2";
                stips = getString(R.string.tips_sensor_c);
                break;
            case 805:
                id = 4;
                num = 0x10;
                mininum = -20;
                maximum = 100;
                commitVal = "probe";
                stips = getString(R.string.tips_sensor_t);
                break;
        }
        if (m_bundle.containsKey(TINY_TITLE))
            stitle = m_bundle.getString(TINY_TITLE);
    }

    private void initVal() {
        // Command code reused by commit for the POST.
        cmdCode = "31";
    }

    @Override
    protected void sure2Exit() {
        toExit(RESULT_CANCELED, true);
    }

    @Override
    protected void netStart() {
    }

    @Override
    protected void netRetry() {
    }

    @Override
    protected void netFinish() {
    }

    @Override
    protected void noCache() {
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), true);
        // The refresh button also lands here, so a manual refresh always re-queries instead of
        // using the cache.
        cmdSend("31", null, "GET", 0);
    }

    @Override
    protected void hadCache() {
        super.hadCache();
        // m_cmdVersion selects the response format: JSON when true, newline-separated text when
        // false.
        if (m_cmdVersion) analysisResponse();
        else analyticsTCP();
    }

    private void setSwitch(String hi, String lo) {
        // The switch is off only when both hi and lo are exactly "0"; a null or any other value
        // turns it on.
        if (!(hi == null || !"0".equals(hi) || lo == null || !"0".equals(lo))) {
            sv.setChecked(false);
        } else {
            sv.setChecked(true);
        }
    }

    @Override
    protected void analysisResponse() {
        try {
            JSONArray jsonArray = new JSONObject(cmd.getContent()).getJSONArray("data");
            // Picks this sensor's entry by position. An index past the array end throws
            // JSONException, which is caught below and leaves the fields unchanged.
            JSONObject index = jsonArray.getJSONObject(id);
            if (index != null) {
                if (isSwitch) setSwitch(index.getString("hi"), index.getString("lo"));
                else {
                    // Integer division, so a raw hi of 300 with num 0x10 shows "18" and the
                    // remainder is dropped.
                    hi.setText(index.getInt("hi") / num + "");
                    lo.setText(index.getInt("lo") / num + "");
                    delay.setText(index.getString("delay"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void analyticsTCP() {
        String[] content = cmd.getContent().split("\n");
        int i = 0;
        // Takes the first line whose lowercased text contains the keyword; i ends at
        // content.length when nothing matches.
        for (; i < content.length; i++) if (content[i].toLowerCase().contains(commitVal)) break;
        if (i >= content.length) {
            //毫无解析价值
            toExit(1540, true);
            return;
        }
        // Takes the text after the first colon and splits it on commas, so "temperature:10,30,5"
        // gives lo 10, hi 30 and delay 5. Unlike the JSON path, these values are shown without
        // dividing by num.
        String[] items = content[i].substring(content[i].indexOf(":") + 1).split(",");
        // The text order is lo, hi, so items[1] is passed as hi and items[0] as lo.
        if (isSwitch) setSwitch(items[1], items[0]);
        else {
            lo.setText(items[0]);
            hi.setText(items[1]);
            delay.setText(items[2]);
        }
    }

    @Override
    protected void commitSuccess(Object object) {
        showPopup();
    }

    @Override
    protected void procOnClick(View v) {
        super.procOnClick(v);
        switch (v.getId()) {
            case R.id.app_items_imageButton_right:
                noCache();
                break;
            case R.id.button_commit:
                commit();
                break;
        }
    }

    private void commit() {
        if (isSwitch) {
            switch (commitVal) {
                case "light":
                    boolean on = sv.isChecked();
                    // A switched-off light sends level "0" with criticalTime "5".
                    String level = "0", criticalTime = "5";
                    if (on) {
                        // Model "26" switched on sends level "2.5" and criticalTime "3"; every
                        // other model sends level "10" and keeps "5".
                        if (!m_szModelId.equals("26")) level = "10";
                        else {
                            criticalTime = "3";
                            level = "2.5";
                        }
                    }
                    loadingDialogShow(getString(R.string.str_app_main_in_setting), true);
                    // Fields are keyword initial, lo "0", level and time, plus id as the row.
                    cmdSendCHLT(cmdCode, new String[]{commitVal.substring(0, 1), "0", level, criticalTime},
                            "POST", 1, String.valueOf(id));
                    break;
            }
        } else {
            String loColor = lo.getText().toString();
            String hiColor = hi.getText().toString();
            // The raw typed text is sent as entered, without scaling by num.
            if (checkData(loColor, hiColor)) {
                loadingDialogShow(getString(R.string.str_app_main_in_setting), true);
                cmdSendCHLT(cmdCode, new String[]{commitVal.substring(0, 1), loColor, hiColor, delay.getText().toString()},
                        "POST", 1, String.valueOf(id));
            }else {
                // Humidity (id 1) has its own invalid-input message; all other sensors share the
                // generic one.
                if (id == 1){
                    showTipDlg(getString(R.string.submit_data_unvalidated_h));
                    return;
                }
                showTipDlg(getString(R.string.submit_data_unvalidated));
            }
        }
    }

    /**
     * Both lo and hi must lie within mininum..maximum, so temperature accepts lo -20 and hi 100.
     * Empty or non-numeric text fails parsing and returns false.
     */
    private boolean checkData(String lowVal, String hightVal) {
        if (!(lowVal == null || hightVal == null)) {
            try {
                float lowval = Float.parseFloat(lowVal);
                float hightval = Float.parseFloat(hightVal);
                // Only the range is checked, so lo may exceed hi and still pass.
                if (lowval >= mininum && lowval <= maximum && hightval >= mininum && hightval <= maximum) {
                    return true;
                }
            } catch (NumberFormatException mE) {
                mE.printStackTrace();
            }
        }
        return false;
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Hides the soft keyboard on editor action 4 or 6, or on an Enter key-down (action 0).
            if (actionId == 4 || actionId == 6 || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == 0)) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        }
    };
}

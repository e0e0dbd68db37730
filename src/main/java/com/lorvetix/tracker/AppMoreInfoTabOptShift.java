/*
 * Screen for one distance threshold setting, shown on a vertical seek bar where each step is 100
 * metres and 0 means off. It runs on the command-cache base activity using command code "30". With
 * no cached reply it queries the device, and with a cached reply it parses that instead. The
 * commit button posts the chosen distance. analysisResponse reads one of two reply formats, chosen
 * by m_cmdVersion.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.BaseCmdCacheActivity;
import com.widget.IconTextView;
import com.widget.VerticalSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppMoreInfoTabOptShift extends BaseCmdCacheActivity
{
    private TextView shiftText;
    private VerticalSeekBar shiftSeekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_shift);

        initWidget();
        parserBundle();
    }

    private void initWidget()
    {
        cmdCode = "30";
        TextView title = (TextView) findViewById(R.id.app_items_textView_title);
        title.setText(R.string.opt_alarm_all_type_shift);
        // The refresh button is labelled and wired only when m_szDevProtocol is not "1"; otherwise
        // the right button gets no click handling here.
        if (!"1".equals(m_szDevProtocol)) {
            IconTextView btnRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
            btnRight.setText(R.string.actionbar_refresh);
            setClick(btnRight);
        }

        View btnCommit = findViewById(R.id.button_commit);
        setClick(btnCommit);

        shiftSeekbar = (VerticalSeekBar) findViewById(R.id.shift_seekbar);
        shiftText = (TextView) findViewById(R.id.setting_shift_txt);
        shiftText.setText("0" + getString(R.string.str_map_distance_meter) + "(" + getString(R.string.close) + ")");
        shiftSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                Log.i(TAG, "onProgressChanged: progress=" + i);
                // Progress 0 means the alert is off, and it is shown as zero metres with the
                // closed label.
                if(i == 0){
                    shiftText.setText("0" + getString(R.string.str_map_distance_meter) + "(" + getString(R.string.close) + ")");
                    return;
                }
                String speedTmp = null;
                // Below 10 steps the value shows in metres, and from 10 up in kilometres: progress
                // 5 reads 500 metres, progress 25 reads 2.5 kilometres.
                if (i < 10) {
                    speedTmp = 100 * i + getString(R.string.str_map_distance_meter);
                } else {
                    speedTmp = 1.0*i/10 + getString(R.string.str_map_distance_kilometre);
                }
                shiftText.setText(speedTmp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    @Override
    protected void procOnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.app_items_imageButton_right:
                doSend(0);
                break;
            case R.id.button_commit:
                doSend(1);
                break;
        }
    }

    @Override
    protected void sure2Exit()
    {
        toExit(0, null, true);
    }

    @Override
    protected void netStart()
    {

    }

    @Override
    protected void netFinish()
    {

    }

    @Override
    protected void netRetry()
    {

    }

    @Override
    protected void noCache()
    {
        // With no cached reply, a fresh query is sent, just as the refresh button does.
        doSend(0);
    }

    @Override
    protected void hadCache()
    {
        super.hadCache();
        // After the base handling, the cached reply is parsed the same way as a live one.
        analysisResponse();
    }

    @Override
    protected void analysisResponse()
    {
        try
        {
            // Newer replies are a JSON object whose data.radius string holds metres; "2500"
            // becomes progress 25.
            if (m_cmdVersion) {
                String content = cmd.getContent();
                JSONObject object = new JSONObject(content);
                JSONObject jsonObject = object.getJSONObject("data");
                int radius = Integer.valueOf(jsonObject.getString("radius")) / 100;
                shiftSeekbar.setProgress(radius);
            }else {
                JSONArray object = new JSONArray(cmd.getContent());
                // The cast applies before the division, so the float is truncated and then
                // integer-divided: "250.7" gives 250 / 100 = 2.
                int alart = (int) Float.parseFloat(object.getString(0))/100;
                shiftSeekbar.setProgress(alart);
                Toast.makeText(this, R.string.str_msgdlg_query_ok, Toast.LENGTH_LONG).show();
            }
        }
            catch (Exception e) {
                // For newer replies a parse failure is only logged, and no dialog appears.
                if (m_cmdVersion) {
                    e.printStackTrace();
                }
                else {
                    showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
                }
            }

    }

    private void doSend(int cmdType)
    {
        // cmdType 1 saves and 0 queries, and the dialog text follows the type.
        int ids = (cmdType == 1 ? R.string.str_app_main_in_setting : R.string.str_app_main_in_qureying);
        if (cmdType == 1) {
            // The saved value is the progress times 100, in metres, sent as a string; progress 25
            // sends "2500".
            cmdSend("30", new String[]{shiftSeekbar.getProgress()*100+""}, "POST", cmdType);
        }else {
            cmdSend(cmdCode, null, "GET", cmdType);
        }
        loadingDialogShow(getString(ids), true);
    }
}

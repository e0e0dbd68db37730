/*
 * Screen that reads and sets a device's Bluetooth switch through command code 37 of the
 * cached-command base activity. On opening it sends a GET for the current setting, and
 * analysisResponse turns the reply's data.mode into the switch state. Submit sends a POST whose
 * value depends on the switch position, and commitSuccess shows a popup.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.widget.IconTextView;
import com.widget.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDevBluetoothSwitch extends BaseCmdCacheActivity implements View.OnClickListener {

    private Button submit;
    private IconTextView left;
    private SwitchView switchView;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_switch);
        parserBundle();
        initWidget();
    }

    private void initWidget(){

        cmdCode = "37";
        switchView = (SwitchView)findViewById(R.id.alarmm_call_ble);
        left = (IconTextView)findViewById(R.id.app_items_imageButton_left);
        title = (TextView)findViewById(R.id.app_items_textView_title);
        title.setText(getString(R.string.BleSwitchTitle));
        submit = (Button)findViewById(R.id.button_commit);
        submit.setOnClickListener(this);
        left.setOnClickListener(this);
        m_cmdVersion = true;
        cmdSend(cmdCode, new String[]{ ""}, "1", "GET",0);

    }

    @Override
    protected void commitSuccess(Object data) {
            showPopup();
    }

    private void onbleswitch(boolean mode) {
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
        if ( mode ) {
            // Switching on sends the multi-field value; switching off sends only "0". A loading
            // dialog is shown first.
            cmdSend(cmdCode, new String[]{"1,119,3000,60"}, "1", "POST", 1);
        } else {
            cmdSend(cmdCode, new String[]{"0"}, "1", "POST", 1);
        }
    }

    @Override
    protected void analysisResponse() {

        try {
            // mode 0 turns the switch off and any other integer turns it on. A missing data object
            // or mode field, or text that does not parse, also leaves it off.
            JSONObject jsonObject = new JSONObject(m_szResponse).getJSONObject("data");
            if (jsonObject.getInt("mode") == 0){
                switchView.setChecked(false);

            }else{
                switchView.setChecked(true);
            }
        } catch (JSONException e) {
            switchView.setChecked(false);
        }

    }

    /**
     * The network hooks from the base class are left empty, so nothing happens on retry, missing
     * cache, start or finish.
     */
    @Override
    protected void netRetry() {

    }

    @Override
    protected void noCache() {

    }

    @Override
    protected void netStart() {

    }

    @Override
    protected void netFinish() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.app_items_imageButton_left:
                // The header back button and system back both exit with RESULT_CANCELED and no
                // data.
                toExit(RESULT_CANCELED, null, true);
                break;
            case R.id.button_commit:
                onbleswitch(switchView.isChecked());
                break;
        }

    }

    @Override
    public void back() {
        toExit(RESULT_CANCELED, null, true);
    }

    @Override
    protected void sure2Exit() {

    }
}

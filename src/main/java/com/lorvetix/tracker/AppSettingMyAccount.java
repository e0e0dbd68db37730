/*
 * Shows the logged-in account's details and lets the user edit the contact number and nickname.
 * onCreate wires the views, then refreshFromSvr fetches user info through httpWrap. The result
 * fills the widgets through refreshWidget, either directly or after refreshWidgetSaler parses
 * JSON. refreshWidget keeps userInfo and a snapshot of tel and nickname in strings. commitFromSvr
 * compares that snapshot with the current edits to skip unchanged submissions, and replaces it
 * after a successful update. The right action button opens ModifyPassword, and an OK result from
 * it closes this screen with RESULT_OK.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.misarex.HttpResult;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.AccountAuth;
import com.util.UserInfo;
import com.widget.ClearEditText;
import com.widget.IconTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingMyAccount extends AppBaseActivity {
    private final String TAG = "AppSettingMyAccount";

    private HttpWrap httpWrap;

    private UserInfo userInfo;

    /**
     * Only m_et_nickname and m_et_contact use this listener, so the cast to ClearEditText holds.
     * The event is first passed to the field's own onFocusChange. On focus gain, the focused
     * field's label takes actionbar_color and the other label turns black. Losing focus changes no
     * colors.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ((ClearEditText) v).onFocusChange(v, hasFocus);
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.app_setting_items_my_account_sub_account_nickname_val_textView:
                        m_tv_contack.setTextColor(Color.BLACK);
                        m_tv_nickname.setTextColor(getResources().getColor(R.color.actionbar_color));
                        break;
                    case R.id.app_setting_items_my_account_sub_account_contact_val_textView:
                        m_tv_nickname.setTextColor(Color.BLACK);
                        m_tv_contack.setTextColor(getResources().getColor(R.color.actionbar_color));
                        break;
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_items_imageButton_left:
                    toExit(RESULT_CANCELED, true);
                    break;
                case R.id.app_items_imageButton_right:
                    // Request code 1295 is checked again in onActivityResult.
                    toIntent(new Intent(AppSettingMyAccount.this, ModifyPassword.class), true, 1295, true);
                    break;
                case R.id.button_commit:
                    commitFromSvr();
                    break;
            }
        }
    };

    private IconTextView m_btRight = null;
    private TextView m_tv_name = null;
    private TextView m_tv_nickname = null;
    private ClearEditText m_et_nickname = null;
    private TextView m_tv_authority = null;
    private TextView m_tv_time = null;
    private TextView m_tv_contack = null;
    private TextView m_btv_commit = null;
    /**
     * Index 0 holds the last known contact number and index 1 the last known nickname.
     * commitFromSvr compares the edit fields against them to detect changes.
     */
    private String[] strings = new String[2];
    private ClearEditText m_et_contact = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_items_my_account);

        initWidget();

        refreshFromSvr();
    }

    private void initWidget() {
        TextView tv_title = (TextView) findViewById(R.id.app_items_textView_title);
        tv_title.setText(R.string.str_app_setting_my_account);


        m_btRight = findViewById(R.id.app_items_imageButton_right);
        m_btRight.setText(R.string.actionbar_password);

        m_btv_commit = findViewById(R.id.button_commit);
        m_btv_commit.setText(R.string.str_app_setting_feedback_commit);
        m_btv_commit.setOnClickListener(clickListener);

        m_tv_name = (TextView) findViewById(R.id.app_setting_items_my_account_sub_account_name_val_textView);

        m_tv_nickname = (TextView) findViewById(R.id.app_setting_items_my_account_sub_account_nickname_name_textView);
        m_et_nickname = (ClearEditText) findViewById(R.id.app_setting_items_my_account_sub_account_nickname_val_textView);
        m_et_nickname.setOnFocusChangeListener(focusChangeListener);
        m_et_nickname.setOnClickListener(clickListener);

        m_tv_authority = (TextView) findViewById(R.id.app_setting_items_my_account_sub_account_authority_val_textView);
        m_tv_time = (TextView) findViewById(R.id.app_setting_items_my_account_sub_account_time_val_textView);

        m_tv_contack = (TextView) findViewById(R.id.app_setting_items_my_account_sub_account_contact_name_textView);
        m_et_contact = (ClearEditText) findViewById(R.id.app_setting_items_my_account_sub_account_contact_val_textView);
        m_et_contact.setOnFocusChangeListener(focusChangeListener);
        m_tv_contack.setOnClickListener(clickListener);

        m_btRight.setOnClickListener(clickListener);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(clickListener);
        // Both refreshFromSvr and commitFromSvr use this instance, which is built with the app's
        // service address and language.
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.isCanceled() == false)) {
            toExit(RESULT_CANCELED, true);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1295 is the request code used when opening ModifyPassword
        if (RESULT_OK == resultCode && 1295 == requestCode) {
            // Passes ModifyPassword's result Intent straight back to this screen's caller.
            toExit(RESULT_OK, data, false);
        }
    }

    /**
     * The account name shown comes from the login config m_app.m_cfg.login_szUsr, not from the
     * server response. The authority label is looked up from the numeric power through
     * AccountAuth.getNameId.
     */
    private void refreshWidget(UserInfo info) {
        this.userInfo = info;
        strings[0] = userInfo.getTel();
        strings[1] = userInfo.getUname();
        m_tv_name.setText(m_app.m_cfg.login_szUsr);
        m_et_nickname.setText(userInfo.getUname());
        m_tv_authority.setText(AccountAuth.getNameId(userInfo.getPower()));
        m_tv_time.setText(userInfo.getRegTime());
        m_et_contact.setText(userInfo.getTel());
    }

    /**
     * Expects an HttpResult whose data is a list of UserInfo and shows only the first entry.
     * Malformed JSON, a null result or data, or an empty list (get(0) throws
     * IndexOutOfBoundsException) is caught and logged. The widgets then stay as they were, and
     * userInfo stays null on a first load.
     */
    private void refreshWidgetSaler(String json) {
        Gson gson = new Gson();

        try {
            HttpResult<List<UserInfo>> result = gson.fromJson(json,
                    new TypeToken<HttpResult<List<UserInfo>>>() {
                    }.getType());
            refreshWidget(result.getData().get(0));
        } catch (JsonSyntaxException | NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void commitFromSvr() {
        // Without loaded user info there is no power value to send, so a tap only retries the
        // fetch and submits nothing.
        if (userInfo == null) {
            refreshFromSvr();
            return;
        }
        String tel = m_et_contact.getText().toString();
        if (tel == null) {
            tel = "";
        }
        String name = m_et_nickname.getText().toString();
        if (name == null) {
            name = "";
        }
        // Compares the current text with the snapshot: if the user edits the nickname and then
        // types the original back, the tip dialog appears and no request is sent.
        if (m_et_contact.getText().toString().equals(strings[0])
                && m_et_nickname.getText().toString().equals(strings[1])) {
            showTipDlg(getString(R.string.str_app_setting_no_change));
        } else {
            loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
            // Sends the edited tel and name, plus the unchanged power from userInfo converted to a
            // string.
            httpWrap.updateUserInfo(tel, name, "" + userInfo.getPower(), new MyCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(String errorcode, Object msg) {
                    loadingDialogDismiss();
                    // An error code with no mapped tip only dismisses the loading dialog and shows
                    // nothing else.
                    if (m_app.getErrorTips(errorcode) != null) {
                        showTipDlg(m_app.getErrorTips(errorcode));
                    }
                }

                @Override
                public void onSuccess(String errorcode, Object data) {
                    loadingDialogDismiss();

                    // Starts as "unknown", so a response without an "errorcode" key, or one that
                    // fails to parse, is reported to onFailure as "unknown".
                    String errorCode = "unknown";
                    try {
                        JSONObject objProc = new JSONObject(data.toString());
                        if (objProc.has("errorcode")) {
                            errorCode = objProc.getString("errorcode");
                        }
                        // Only "0" counts as success. The snapshot is then updated from the
                        // fields, so committing again without edits reports no change.
                        if ("0".equals(errorCode)) {
                            strings[0] = m_et_contact.getText().toString();
                            strings[1] = m_et_nickname.getText().toString();
                            Toast.makeText(AppSettingMyAccount.this, R.string.str_msgdlg_set_ok, Toast.LENGTH_SHORT).show();
                        } else {
                            onFailure(errorCode, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(errorCode, null);
                    }
                }
            });
        }
    }

    private void refreshFromSvr() {
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), true);
        httpWrap.userInfo(new MyCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String errorcode, Object msg) {
                loadingDialogDismiss();
                if (m_app.getErrorTips(errorcode) != null) {
                    showTipDlg(m_app.getErrorTips(errorcode));
                }
            }

            @Override
            public void onSuccess(String errorcode, Object data) {
                loadingDialogDismiss();

                // Data that is not a UserInfo goes through String.valueOf and is parsed as JSON.
                // Null data becomes the text "null", which gives no usable result, and the
                // exception is caught in refreshWidgetSaler.
                if (data instanceof UserInfo) {
                    refreshWidget((UserInfo) data);
                } else {
                    refreshWidgetSaler(String.valueOf(data));
                }
            }
        });
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), true);
    }
}

/*
 * Activity shown as a dialog for entering a new account: an email-style user name, a password, and
 * an account type picked from a three-entry spinner. The labels come from intent extras, the views
 * are looked up in initWidget, and one shared click listener routes both buttons. The right button
 * returns the inputs only after isPattern accepts them; otherwise a tip is shown and the dialog
 * stays open. The spinner listener stores the selected position in index, which is returned as the
 * type. Back-key releases and unhandled touches are swallowed.
 */
package com.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.R;
import com.taltarex.contxt;

public class EditUserAddLineDlg extends AppBaseActivity {

    public static EditUserAddLineDlg m_instance = null;

    /**
     * index starts at 0, the first spinner entry, and is updated on every selection reported by
     * the spinner.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            index = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Both buttons share this listener and are told apart by view id. The left button exits
     * without result data, whatever has been entered.
     */
    private View.OnClickListener m_OnClick = view -> {
        switch (view.getId()) {
        case R.id.dialogLeftBtn:
            toExit(258, null, false);
            break;
        case R.id.dialogRightBtn:
            // When validation fails, isPattern has already shown a tip, so nothing more happens
            // and the dialog stays open.
            if (isPattern()) {
                toExit(259, dlgfinishIntent(), false);
            }
            break;
        default:
            break;
        }
    };

    private TextView m_tvTitle = null;
    private TextView m_tvLeft = null;
    private TextView m_tvRight = null;
    private EditText userName = null;
    private EditText userPwd = null;
    private Spinner userType = null;

    /**
     * Account type labels in spinner order; a selected position indexes into this array.
     */
    private String[] andmin_user_type_array = null;

    private String m_szTitle = "";
    private String m_szLeft = "";
    private String m_szRight = "";
    /**
     * Position of the selected spinner entry, from 0 to 2, returned as admin_user_type.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_edit_user_add_line_dialog);
        initVal();
        parserBundle();
        initWidget();
        m_instance = this;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        m_instance = null;

        super.onDestroy();
    }

    private void initVal() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void parserBundle() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            m_szTitle = b.getString("editOneDlgTitle");
            m_szLeft = b.getString("editOneDlgLeft");
            m_szRight = b.getString("editOneDlgRight");
        }
    }

    private ArrayAdapter<String> creatorArrayAdapter() {
        // The closed spinner uses the platform simple item layout, and the drop-down list uses
        // spinner_item_app.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                andmin_user_type_array);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_app);
        return arrayAdapter;
    }

    private void initWidget() {

        // The array must exist before creatorArrayAdapter runs, because the adapter is built over
        // it. Its order fixes the returned codes: 0 for individual_account, 1 for admin_account
        // and 2 for bloc_account.
        andmin_user_type_array = new String[] { getString(R.string.individual_account),
                getString(R.string.admin_account), getString(R.string.bloc_account), };

        m_tvTitle = (TextView) findViewById(R.id.dialogTitle);
        m_tvLeft = (TextView) findViewById(R.id.dialogLeftBtn);
        m_tvRight = (TextView) findViewById(R.id.dialogRightBtn);
        userName = (EditText) findViewById(R.id.admin_userName);
        userPwd = (EditText) findViewById(R.id.admin_userPwd);

        userType = (Spinner) findViewById(R.id.admin_userType);
        userType.setAdapter(creatorArrayAdapter());
        userType.setOnItemSelectedListener(onItemSelectedListener);
        m_tvTitle.setText(m_szTitle);
        m_tvLeft.setText(m_szLeft);
        m_tvRight.setText(m_szRight);

        m_tvLeft.setOnClickListener(m_OnClick);
        m_tvRight.setOnClickListener(m_OnClick);
    }
    /**
     * The fields are read when the right button is pressed, after isPattern has accepted them.
     */
    private Intent dlgfinishIntent() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("admin_user_name", userName.getText().toString());
        b.putString("admim_user_pwd", userPwd.getText().toString());
        b.putInt("admin_user_type", index);
        intent.putExtras(b);
        return intent;
    }

    private boolean isPattern() {
        String patterns = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
        if (!contxt.isPatternMatch(userName.getText().toString(), patterns)) {
            showTipDlg(getString(R.string.str_msgdlg_login_usr_email1));
            return false;
        }
        // Only the length is checked, counted in chars: a five-character password is rejected and
        // a six-character one is accepted.
        if (userPwd.getText().toString().length() < 6) {
            showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
            return false;
        }
        return true;
    }

    // Disable default action
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}

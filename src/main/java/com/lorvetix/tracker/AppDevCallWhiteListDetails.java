/*
 * Edits a single whitelist entry and hands the result back to the list screen through the result
 * code and extras. parserBundle reads the name, the phone and Phone_id, and a missing Phone_id
 * becomes id -1, which marks a new entry. Submitting returns 1366 for a new entry or 1365 with the
 * index for an edit; a confirmed delete returns 1367 with the index, and the back button returns
 * 1.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welveTo.AppBaseActivity;
import com.widget.ClearEditText;
import com.widget.CustomDialog;
import com.widget.IconTextView;

import java.util.regex.Pattern;

public class AppDevCallWhiteListDetails extends AppBaseActivity {
    private View.OnClickListener m_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            procOnClick(view);
        }
    };

    private DialogInterface.OnClickListener dialogCliock = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ondialogClick(((CustomDialog) dialogInterface).getId(), i);
        }
    };


    private Bundle m_bundle = null;
    private IconTextView iconTextView = null;
    private ClearEditText editText_name = null;
    private ClearEditText editText_Phone = null;
    private Button button_submit = null;
    private Button button_delete = null;

    private int id;
    private String name;
    private String Phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dev_call_white_list_details);

        parserBundle();
        initWidget();
    }

    private void parserBundle() {//获取联系人信息
        m_bundle = this.getIntent().getExtras();

        if (null != m_bundle) {
            name = m_bundle.getString("Phone_name");
            Phone = m_bundle.getString("Phone_phone");
            // Without Phone_id, id is set to -1, which Summit and Delete_judge read as a new
            // entry.
            if (m_bundle.containsKey("Phone_id"))
                id = m_bundle.getInt("Phone_id");
            else {
                id = -1;
            }

        }
    }

    private void initWidget() {
        iconTextView = (IconTextView) findViewById(R.id.app_items_imageButton_left);
        editText_Phone = (ClearEditText) findViewById(R.id.content_Phone);
        editText_Phone.setText(Phone);
        editText_name = (ClearEditText) findViewById(R.id.content_name);
        editText_name.setText(name);
        button_submit = (Button) findViewById(R.id.commit_button);
        button_delete = (Button) findViewById(R.id.delete_button);

        button_delete.setOnClickListener(m_onClick);
        button_submit.setOnClickListener(m_onClick);
        iconTextView.setOnClickListener(m_onClick);


    }

    private void procOnClick(View view) {
        switch (view.getId()) {
            //提交
            case R.id.commit_button:
                Empty_judgment();
                break;

            case R.id.app_items_imageButton_left:
                // Result code 1 matches no case in the list screen's onActivityResult, so leaving
                // this way changes nothing.
                toExit(1, null, true);
                break;
            //删除
            case R.id.delete_button:
                Delete_judge();
                break;


            default:
                break;
        }
    }

    private void Empty_judgment() {
        String name = editText_name.getText().toString();
        // Spaces are removed from the phone number both here and in Summit, so the check and the
        // submitted value agree.
        String Phone = editText_Phone.getText().toString().replaceAll(" ", "");

        // The empty check runs after spaces are stripped, so a phone made only of spaces is
        // rejected.
        if (name.equals("") || name == null || Phone.equals("") || Phone == null) {
            showTipDlg(getString(R.string.str_Phone_Empty));
            return;
        } else {
            Summit();
        }

    }

    private void Summit() {
        String name = editText_name.getText().toString();
        String Phone = editText_Phone.getText().toString().replaceAll(" ", "");
        Intent intent = new Intent();
        Bundle extra = new Bundle();
        extra.putString("Phone_name", name);
        extra.putString("Phone_phone", Phone);
        // Example: an entry opened from row 3 has id 3 and returns 1365 with Phone_id 3, while a
        // new entry (id -1) returns 1366 with no id.
        if (id == -1) {
            intent.putExtras(extra);
            toExit(1366, intent, true);
        } else {
            extra.putInt("Phone_id", id);
            intent.putExtras(extra);
            toExit(1365, intent, true);
        }
    }

    private void Delete_judge() {
        // Only an existing entry can be deleted.
        if (id == -1) {
            showTipDlg(getString(R.string.str_msgdlg_none_set));
        } else {
            // The entry's index becomes the dialog id and comes back through ondialogClick.
            showConfirmDlg(id, getString(R.string.str_app_fragment_info_tab_opt_delete_Contato),
                    dialogCliock, getString(R.string.str_global_okey), getString(R.string.str_global_cancel));

        }


    }

    private void ondialogClick(int id, int whichButton) {

        if (DialogInterface.BUTTON_POSITIVE == whichButton) {
            Delete(id);
        }

    }

    private void Delete(int id) {//删除
        Intent intent = new Intent();
        Bundle extra = new Bundle();
        extra.putInt("Phone_id", id);
        intent.putExtras(extra);
        toExit(1367, intent, true);

    }

    //检测输入的合法性
    private Boolean regular_expression(String data, String rule) {
        // matches() requires the whole input to fit the pattern, and the pattern is compiled again
        // on every call.
        return Pattern.compile(rule).matcher(data).matches();

    }

}

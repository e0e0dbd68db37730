/*
 * An activity that lists sub-user accounts loaded from the server and lets the user filter the
 * list, add users, and edit, reset the password of, or delete a selected user. Every server
 * request in this class uses one MyCallback. A successful add, edit or delete reloads the list,
 * and a password reset shows the new password in a tip dialog. Typing in the filter field is
 * debounced by a Timer that posts the text to a main-looper handler one second later; clearing the
 * field posts the full list at once. subuserMessages holds the last full list from the server,
 * while the adapter may show a filtered subset. A row tap stores the chosen user in
 * subuserMessage, which the edit screen and the confirm-dialog handlers then read.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.UserListAdapter;
import com.welveTo.AppBaseActivity;
import com.lanvovia.DialogUserSelect;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.SubuserMessage;
import com.widget.CustomDialog;
import com.widget.EditUserAddLineDlg;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAccountManagement extends AppBaseActivity {
    // *****************************	系统变量定义	********************************
    private IconTextView leftIcon, RightIcon;
    private HttpWrap httpWrap;
    private ListView listView;
    private UserListAdapter userListAdapter;
    /**
     * This is the request code for the edit screen; onActivityResult sends its results to
     * onActivityResultEditInfo.
     */
    public final static int ActionEditInfo=12297;
    private EditText et_filter;
    /**
     * This field holds the latest filter text and is read by the timer task when it runs, so the
     * filter always uses the newest text rather than the text typed when the task was scheduled.
     */
    private String EditText;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            EditText = s.toString();
            // Non-empty text restarts the one-second debounce; empty text restores the full list
            // right away without waiting.
            if (EditText != null && !"".equals(EditText)) {
                restartTimer();
            } else {
                Message msg = m_handler.obtainMessage();
                msg.what = 0x314;
                // The message carries the full-list object itself, and the handler passes it on to
                // Refresh.
                msg.obj = subuserMessages;
                msg.sendToTarget();
            }
        }
    };
    private Handler m_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 0x317 means filter, and any other what value, such as 0x314, is treated as a
            // full-list refresh with msg.obj cast to a list.
            if (msg.what == 0x317) {// 过滤查询
                FilterList((String) msg.obj);
            } else {// 显示完整列表
                Refresh((List<SubuserMessage>) msg.obj);
            }
        }
    };

    private Timer time;
    private TimerTask timerTask;
    /**
     * Event listening
     */
    private View.OnClickListener m_OnClickListener = (v) -> procOnClickListener(v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_account_management);
        //	parseBundle
        parseBundle();
        // initProperty
        initVal();
        initWidget();
    }

    /**
     * 初始化成员变量
     */
    private void initVal() {
        et_filter = findViewById(R.id.et_filter);
        // The cursor stays hidden until the filter field itself is clicked, and
        // procOnClickListener hides it again when any other button is clicked.
        et_filter.setCursorVisible(false);
        et_filter.addTextChangedListener(textWatcher);
        et_filter.setOnClickListener(m_OnClickListener);
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
        leftIcon = (IconTextView) findViewById(R.id.app_items_imageButton_left);
        RightIcon = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        TextView Title = (TextView) findViewById(R.id.app_items_textView_title);
        Title.setText(getString(R.string.str_app_setting_my_account_name));
        RightIcon.setText(getString(R.string.add_user_icon));
        listView = findViewById(R.id.user_list);
        listView.setOnItemClickListener((parent, view, position, id1) -> launchDevOptMenuDlg((SubuserMessage) userListAdapter.getItem(position)));
        leftIcon.setOnClickListener(m_OnClickListener);
        RightIcon.setOnClickListener(m_OnClickListener);
        // The first load finishes in RefreshList, which creates the adapter; until then Refresh
        // does nothing.
        doGetList();
    }

    private void restartTimer() {
        // Cancelling the previous Timer drops any filter still pending, so only a pause of one
        // second after the last keystroke triggers filtering; for example, typing "ab" at 0 ms and
        // 400 ms filters once, at about 1400 ms, with "ab".
        stopTimer();
        if (timerTask != null) {
            timerTask.cancel();  //将原任务从队列中移除
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = m_handler.obtainMessage();
                msg.what = 0x317;
                msg.obj = EditText;
                msg.sendToTarget();
            }
        };
        time = new Timer();
        // The task runs on the Timer's own thread, so it only posts a message, and the handler
        // runs the filter on the main thread.
        time.schedule(timerTask, 1000);// 1s后执行
    }

    private void FilterList(String listText) {
        // Empty text returns without refreshing, because the text watcher already restores the
        // full list for empty input.
        if (listText == null || "".equals(listText)) {
            return;
        }
        List<SubuserMessage> userMessages = new ArrayList<>();
        // The work is done on a copy, so removing non-matching users never changes the full list
        // being iterated.
        userMessages.addAll(subuserMessages);
        char[] split = listText.toCharArray();
        String item = null;
        for (SubuserMessage subuserMessage : subuserMessages) {
            item = subuserMessage.getUid();
            // Each filter character must appear in the uid after the previous match, in order and
            // case-sensitively; "ac" keeps uid "abc" ('a' leaves "bc", then 'c' leaves ""), but
            // drops "ca" ('a' leaves "", then 'c' is not found).
            for (char old : split) {
                if (item.indexOf(old) != -1) {
                    item = item.substring(item.indexOf(old) + 1);
                } else {
                    userMessages.remove(subuserMessage);// 找不到
                    break;
                }
            }
        }
        Refresh(userMessages);
    }

    //*****************************		分发ListenerButtons	************************//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // 1322 is the request code used when the add-user dialog is launched from
            // procOnClickListener.
            case 1322:
                onActivityResultEditUserLine(resultCode, data);
                break;
            case ActionEditInfo:
                onActivityResultEditInfo(resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onActivityResultEditInfo(int resultCode, Intent data) {
        switch (resultCode) {
            // Only 8197, which means the edit screen saved at least once, triggers a reload; 8198
            // and any other code leave the list as it is.
            case 8197:
                doGetList();
                break;
            default:
                break;
        }
    }

    private void onActivityResultEditUserLine(int resultCode, Intent data) {
        switch (resultCode) {
            // Only result 259 with a non-null intent is acted on; any other result from the add
            // dialog is ignored.
            case 259:
                if (null == data) {
                    break;
                }
                Bundle bundle = data.getExtras();
                String username = null;
                if (bundle.containsKey("admin_user_name")) {
                    username = bundle.getString("admin_user_name");
                }
                String userpwd = null;
                if (bundle.containsKey("admim_user_pwd")) {
                    userpwd = bundle.getString("admim_user_pwd");
                }
                int typeid = -1;
                if (bundle.containsKey("admin_user_type")) {
                    typeid = bundle.getInt("admin_user_type");
                }
                // If the name, the password or the type is missing, a parameter-error tip is shown
                // and no request is sent.
                if (username == null || userpwd == null || -1 == typeid) {
                    showTipDlg(getString(R.string.str_app_opt_examination_has_err_parameter));
                    break;
                }
                // The numeric type from the dialog is turned into the server's type string by
                // getUtype before the add request goes out.
                httpWrap.subuserAdd(myCallback, username, userpwd, getUtype(typeid));
                break;
        }
    }

    private void doGetList() {
        httpWrap.subuser_list(myCallback);
    }
    //*****************************		按键实现定义函数	**************************//

    private void procOnClickListener(View view) {
        if (view.getId() == R.id.et_filter) {
            et_filter.setCursorVisible(true);
        } else {
            et_filter.setCursorVisible(false);
        }
        switch (view.getId()) {
            case R.id.app_items_imageButton_left:     //  退出返回
                // Leaving reports -1 as this activity's result.
                toExit(-1, null, true);
                break;
            case R.id.app_items_imageButton_right:    //	添加用户
                Intent intent = new Intent(this, EditUserAddLineDlg.class);
                Bundle bundle = new Bundle();
                bundle.putString("editOneDlgTitle", getString(R.string.account_add_user));
                bundle.putString("editOneDlgLeft",
                        getString(R.string.str_edit_one_line_btn_left_cancel));
                bundle.putString("editOneDlgRight",
                        getString(R.string.str_edit_one_line_btn_right_ok));
                intent.putExtras(bundle);
                // A dialog that is still open is finished before the new one starts, so only one
                // add dialog exists at a time.
                if (EditUserAddLineDlg.m_instance != null) {
                    EditUserAddLineDlg.m_instance.finish();
                }
                startActivityForResult(intent, 1322);
                break;
        }
    }

    /**
     * This is used for server loads: it builds a new adapter over the server list and replaces the
     * stored full list with a copy of it.
     */
    private void RefreshList(List<SubuserMessage> subuserMessages) {
        userListAdapter = new UserListAdapter(this, subuserMessages);
        this.subuserMessages.clear();
        this.subuserMessages.addAll(subuserMessages);
        listView.setAdapter(userListAdapter);
    }

    private void Refresh(List<SubuserMessage> subuserMessages) {
        // Before the first successful load there is no adapter, so filter and full-list messages
        // are dropped.
        if (userListAdapter == null) {
            return;
        }
        userListAdapter.setUserNames(subuserMessages);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer here keeps a pending filter task from posting to the handler after
        // the activity is gone.
        stopTimer();
        super.onDestroy();
    }

    private void stopTimer() {
        if (time != null) {
            // Timer.cancel discards the scheduled task and ends the timer thread; the field is
            // nulled so the next restart creates a fresh Timer.
            time.cancel();
            time = null;
        }
    }

    private void initWidget() {

    }

    private SubuserMessage subuserMessage = null;

    private void launchDevOptMenuDlg(SubuserMessage subuserMessage) {
        // The selected user is kept in a field because the menu and confirm-dialog callbacks
        // receive only ids, not the user.
        this.subuserMessage = subuserMessage;
        DialogUserSelect devOptMenuDlg = new DialogUserSelect(this);
        devOptMenuDlg.setDialogOnClick(dialogOnClick);
        devOptMenuDlg.show();
    }

    public DialogUserSelect.DialogOnClick dialogOnClick = new DialogUserSelect.DialogOnClick() {

        @Override
        public void onClick(int i) {
            switch (i) {
                case R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl://编辑客户资料

                    Intent intent = new Intent(AppAccountManagement.this, AppAccountEditInfo.class);
                    Bundle bundle = new Bundle();
                    // This key matches the one AppAccountEditInfo reads its sub-user from.
                    bundle.putParcelable("USER_PARCELABLE", getSubuserMessage());
                    intent.putExtras(bundle);
                    // ActionEditInfo is passed here, and it is the code onActivityResult uses to
                    // route the edit screen's result.
                    toIntent(intent, true, ActionEditInfo, true);
                    break;
                case R.id.app_dev_opt_menu_dlg_rl_ll_resetpwd_rl://重置密码
                    // The confirm dialog carries this id, and dialogClick reads it back through
                    // CustomDialog.getId to pick the reset handler.
                    int ACTIONCONFIRM_RESET_PASSWORD = 12305;
                    showConfirmDlg(ACTIONCONFIRM_RESET_PASSWORD,
                            getString(R.string.reset_passwords_title) + "\n" +  getSubuserMessage().getUid() ,
                            getDialogClick(),
                            getString(R.string.str_global_okey),
                            getString(R.string.str_global_cancel));
                    break;
                case R.id.app_dev_opt_menu_dlg_rl_ll_delete_rl://删除
                    // 12304 is routed by dialogClick to onActivityResultDelete.
                    int ACTIONCONFIRM_DELETE = 12304;
                    showConfirmDlg(ACTIONCONFIRM_DELETE,
                            getString(R.string.delete_user_title) +"\n" + getSubuserMessage().getUid() ,
                            getDialogClick(),
                            getString(R.string.str_global_okey),
                            getString(R.string.str_global_cancel));
                    break;
            }

        }
    };
    public DialogInterface.OnClickListener dialogClick = (dlg, which) -> {
        // The dialog is cast to CustomDialog so its id shows which confirmation was answered;
        // other ids are ignored.
        switch (((CustomDialog) dlg).getId()) {
            case 12304:
                onActivityResultDelete(which);
                break;
            case 12305:
                onActivityResultReset(which);
                break;
        }
    };

    public DialogInterface.OnClickListener getDialogClick() {
        return dialogClick;
    }

    private void onActivityResultDelete(int resultCode) {
        switch (resultCode) {
            // Only the positive button sends the delete; cancel or dismiss does nothing.
            case DialogInterface.BUTTON_POSITIVE:
                // The uid comes from the user stored at the last row tap.
                httpWrap.subuserDelete(myCallback,subuserMessage.getUid());
        }
    }
    private void onActivityResultReset(int resultCode) {
        switch (resultCode) {
            case DialogInterface.BUTTON_POSITIVE:
                httpWrap.subuserResetPw(myCallback,subuserMessage.getUid());
        }
    }

    /**
     * This holds the full list from the last server load and is the source that filtering and
     * clearing read from.
     */
    private List<SubuserMessage> subuserMessages = new ArrayList<>();
    private MyCallback myCallback = new MyCallback() {
        @Override
        public void onSuccess(String tag, Object message) {
            switch (tag) {
                case "subuser_http":
                    // A success with the list tag is expected to deliver an ArrayList of
                    // SubuserMessage.
                    ArrayList<SubuserMessage> subuserlist = (ArrayList<SubuserMessage>) message;
                    RefreshList(subuserlist);
                    break;
                case "subuser_add_http":
                case "subuser_edit_http":
                case "subuser_delete_http":
                    // A reload follows each successful change, so the list shows the server's
                    // state rather than a local patch.
                    doGetList();
                    Toast.makeText(AppAccountManagement.this, R.string.str_app_fragment_info_tab_opt_tip_success,
                            Toast.LENGTH_SHORT).show();
                    break;
                case "subuser_pwd_http":
                    try {
                        // The response is expected to be JSON with a "pw" field; if parsing fails,
                        // the exception is caught and nothing is shown.
                        JSONObject data = new JSONObject(message.toString());
                        String newPwd = data.getString("pw");
                        showTipDlg(getString(R.string.reset_passwords_succeed)+""+newPwd);
                    } catch (JSONException e) {

                    }
                    break;
            }
        }

        @Override
        public void onFailure(String code, Object t) {
            if (m_app.getErrorTips(code) != null && !code.equals("0")) {
                // Code 50011 shows a dedicated delete message instead of the generic tip, but only
                // when a tip exists for the code.
                if (code.equals("50011"))
                    showTipDlg(getString(R.string.str_app_setting_delete_user));
                else
                    showTipDlg(m_app.getErrorTips(code));
            }
        }

        @Override
        public void onStart() {

        }
    };

    public SubuserMessage getSubuserMessage() {
        return subuserMessage;
    }

    /**
     * 类型 string admin (管理用户), agency (代理用户), group (财团用户), normal (一般用户)
     * @param  typeid 类型
     * @return 类型字符串
     */
    public String getUtype(int typeid){
        // 2 maps to "group", 1 to "agency", and any other value, such as 0, to "normal"; this
        // method never returns "admin".
        String Utype="normal";
        if (typeid==2){
            Utype="group";
        }else if (typeid==1){
            Utype="agency";
        }
        return Utype;
    }
    /**
     * 解析Bundle启动参数
     */
    private void parseBundle() {

    }


}

/*
 * Manages a device's list of iButton entries and the switch that enables it, by sending commands
 * through the base class's testcmd and reacting to results in hadCache. Startup sends the switch
 * query (type "41"). Its result sets the switch and then queries the list (type "40"), whose
 * result fills the adapter and closes the loading dialog. Turning the switch asks for confirmation
 * and only commits the new state when the device answers "OK". Adding goes through a second page
 * whose returned list replaces ibuttonList. Deleting runs a selection mode that removes the
 * checked rows and posts the rest back.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.iButtonListAdapter;
import com.welveTo.BaseCmdCacheActivity;
import com.misarex.MyCallback;
import com.widget.CustomDialog;
import com.widget.IconTextView;
import com.zaaach.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppiButtonActivity extends BaseCmdCacheActivity implements View.OnClickListener {
    private Switch aSwitch;
    private TextView select_count, cancel, select_all;
    private ListView iButtonList;
    private iButtonListAdapter iButtonListAdapter;
    private IconTextView right, left;
    private LinearLayout compile;
    private List<String> ibuttonList;
    /**
     * isShow is true while the delete selection mode is on. select_state tells whether the next
     * select-all press selects every row (true) or clears them (false).
     */
    private boolean isShow, select_state = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ibutton);
        parserBundle();
        // initVal runs before initWidget, so the switch query goes out before the views exist.
        // hadCache touches aSwitch and the adapter, so it must only be reached after initWidget
        // has returned.
        initVal();
        initWidget();
    }

    @Override
    protected void netStart() {

    }

    @Override
    protected void netFinish() {

    }

    @Override
    protected void netRetry() {

    }

    @Override
    protected void sure2Exit() {

    }

    @Override
    protected void hadCache() {
        // Nothing is handled without a command or content. Types "40" (list) and "41" (switch)
        // match the cmdCode values set by the request methods below. A reply to a set counts as
        // success only when the text "OK" appears anywhere in the content.
        if (cmd == null || cmd.getContent() == null) return;
        switch (cmd.getType()) {
            case "40":
                if (cmd.getMethod().equals("get")) {
                    List<String> list = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(cmd.getContent());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Entries equal to this literal are dropped, so an array of "A1", the
                            // literal and "B2" shows two rows.
                            if (!jsonArray.getString(i).equals("0000000000000000"))
                                list.add(jsonArray.getString(i));
                        }
                        iButtonListAdapter.addList(list);
                    } catch (JSONException e) {
                        Toast.makeText(this, R.string.str_msgdlg_query_fail, Toast.LENGTH_LONG)
                                .show();
                    }
                    // The dismiss sits after the try/catch, so the loading dialog closes whether
                    // the JSON parsed or not.
                    loadingDialogDismiss();
                } else {
                    if (cmd.getContent().indexOf("OK") != -1) {
                        // On a successful set the adapter is given ibuttonList, the list that
                        // delete just sent, so the screen matches what the device accepted.
                        iButtonListAdapter.addList(ibuttonList);
                        loadingDialogDismiss();
                        showTipDlg(getString(R.string.app_ibutton_reset_title));
                    } else {
                        loadingDialogDismiss();
                        showTipDlg(getString(R.string.str_msgdlg_set_fail));
                    }
                }
                break;
            case "41":
                if (cmd.getMethod().equals("get")) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(cmd.getContent());
                        // The listener is detached while the state is set, so this programmatic
                        // change does not open the confirmation dialog. The same pattern is used
                        // wherever the switch is set from code.
                        aSwitch.setOnCheckedChangeListener(null);
                        // A first element starting with "IBUTTON:0" shows as off. Any other value
                        // shows as on.
                        if (jsonArray.getString(0).startsWith("IBUTTON:0")) {
                            aSwitch.setChecked(false);
                        } else {
                            aSwitch.setChecked(true);
                        }
                        aSwitch.setOnCheckedChangeListener(listener);
                    } catch (JSONException e) {
                        Toast.makeText(this, R.string.str_msgdlg_query_fail, Toast.LENGTH_LONG).show();
                    }
                    // The list query is chained here, even after a parse failure, so the loading
                    // dialog opened in initVal stays up until the list result arrives.
                    get_list();
                } else {
                    if (cmd.getContent().indexOf("OK") != -1) {
                        aSwitch.setOnCheckedChangeListener(null);
                        // onDialogClick put the switch back before sending, so flipping it here
                        // lands on the state the user picked.
                        aSwitch.setChecked(!aSwitch.isChecked());
                        aSwitch.setOnCheckedChangeListener(listener);
                        loadingDialogDismiss();
                        showTipDlg(getString(R.string.app_ibutton_reset_title));
                    } else {
                        loadingDialogDismiss();
                        showTipDlg(getString(R.string.str_msgdlg_set_fail));
                    }
                }
                break;
        }
    }

    @Override
    protected void noCache() {
    }

    private void initVal() {
        ibuttonList = new ArrayList<>();
        // This dialog cannot be cancelled; it is closed by the list branch of hadCache.
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
        getSwitch();

    }

    /**
     * 切换IButton授权开关
     */
    public CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> showDialog(isChecked);

    /**
     * 查询iButton列表
     */
    public void get_list() {
        // cmdCode "40" matches the type branch that hadCache uses for list results; the parameter
        // string is passed as it stands.
        cmdCode = "40";
        super.testcmd(m_szDevDid, m_szDevProtocol, cmdCode, "1", new String[]{"0,0,200"}, callback, "GET", "ibutton_http_get");
    }

    /**
     * 查询开关状态
     */
    public void getSwitch() {
        cmdCode = "41";
        // Sends no parameters; the reply goes to the "41" get branch of hadCache, which then
        // starts the list query.
        super.testcmd(m_szDevDid, m_szDevProtocol, cmdCode, "1", null, callback, "GET", "ibutton_switch_http_get");
    }

    /**
     * 提交iButton列表
     */
    private void SubmitCmdList(String method) {
        cmdCode = "40";
        // Builds a comma-joined list and a count. For example, ["A","B"] becomes "A,B" with total
        // "2", sent as {"1,0,2","A,B"}. An empty list gives "" and total "0".
        StringBuffer stringBuffer = new StringBuffer();
        if (ibuttonList != null && ibuttonList.size() > 0) {
            for (String s : ibuttonList) {
                stringBuffer.append(s + ",");
            }
        }
        String list = stringBuffer.toString();
        // Drops the trailing comma. The length check keeps substring from being given -1 when the
        // buffer is empty.
        list = list.substring(0, list.length() == 0 ? 0 : list.length() - 1);
        String total = list.equals("") ? "0" : ibuttonList.size() + "";
        super.testcmd(m_szDevDid, m_szDevProtocol, cmdCode, "1", new String[]{"1,0," + total, list}, callback, "POST", method);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
    }

    /**
     * 设置 开启关闭名单
     */
    private void SubmitCmdSwitch(String method) {
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
        // This runs after onDialogClick has put the switch back to its old state, so status comes
        // from that state: previously on sends 0, previously off sends 1.
        int status = aSwitch.isChecked() ? 0 : 1;
        cmdCode = "41";
        super.testcmd(m_szDevDid, m_szDevProtocol, cmdCode, "1", new String[]{status + "", "1", "0"}, callback, "POST", method);
    }

    /**
     * None of success, failure or start takes any action here; the only case in onSuccess is
     * empty.
     */
    private MyCallback callback = new MyCallback() {
        @Override
        public void onSuccess(String tag, Object object) {
            switch (menthed){
                case "ibutton_switch_http_get":
                    break;
            }
        }

        @Override
        public void onFailure(String tag, Object object) {

        }

        @Override
        public void onStart() {
        }
    };

    private void initWidget() {
        aSwitch = (Switch) findViewById(R.id.switch_ibutton);
        compile = findViewById(R.id.compile);
        select_count = findViewById(R.id.select_count);
        iButtonList = findViewById(R.id.ibutton_list);
        cancel = findViewById(R.id.cancel);
        select_all = findViewById(R.id.select_all);
        right = findViewById(R.id.app_items_imageButton_right);
        left = findViewById(R.id.app_items_imageButton_left);
        TextView title = findViewById(R.id.app_items_textView_title);
        title.setText(getString(R.string.app_ibutton_icon_title));
        right.setText(getString(R.string.ibutton_right_icon));
        right.setOnClickListener(this);
        left.setOnClickListener(this);
        cancel.setOnClickListener(this);
        select_all.setOnClickListener(this);
        aSwitch.setOnCheckedChangeListener(listener);
        // The adapter starts with the empty ibuttonList. Rows appear when hadCache adds the
        // queried list.
        iButtonListAdapter = new iButtonListAdapter(this);
        iButtonListAdapter.addList(ibuttonList);
        iButtonList.setAdapter(iButtonListAdapter);
    }

    /**
     * 显示底部删除字条数量
     */
    public void showChanges() {
        List<Integer> integers = isButtomShow();
        // Shows the number of checked rows followed by a label. For example, three checked rows
        // give "3" plus the select text.
        select_count.setText(integers.size() + getString(R.string.app_ibutton_select));
    }

    private List<Integer> isButtomShow() {
        // Collects the positions whose flag is true, so {true,false,true} gives [0,2]. A null or
        // empty flag array gives an empty list.
        boolean[] booleans = iButtonListAdapter.getBooleans();
        if (booleans != null && booleans.length > 0) {
            List<Integer> intstList = new ArrayList<>();
            for (int i = 0; i < booleans.length; i++) {
                if (booleans[i]) {
                    intstList.add(i);
                }
            }
            return intstList;
        }
        return new ArrayList<>();
    }

    /**
     * 提示框
     */
    public void showDialog(boolean b) {
        if (b) {
            // Both branches use dialog id 12293 and the same listener; only the message differs,
            // chosen by the new switch state.
            showConfirmDlg(12293, getString(R.string.app_ibutton_open_title), dialog);
        } else {
            showConfirmDlg(12293, getString(R.string.app_ibutton_close_title), dialog);
        }
    }

    /**
     * 提示框监听事件
     */
    public DialogInterface.OnClickListener dialog = (dlg, which) -> onDialogClick(((CustomDialog) dlg).getId(), which);

    @Override
    public void onDialogClick(int dlgId, int which) {
        // The switch has already flipped when the dialog appears, so both branches turn it back.
        // On confirm, the set command is sent from the old state and hadCache flips the switch
        // when the reply has "OK". On cancel, the revert is final. dlgId is not consulted.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            aSwitch.setOnCheckedChangeListener(null);
            aSwitch.setChecked(!aSwitch.isChecked());
            aSwitch.setOnCheckedChangeListener(listener);
            SubmitCmdSwitch("ibutton_switch_http_set");
        } else {
            aSwitch.setOnCheckedChangeListener(null);
            aSwitch.setChecked(!aSwitch.isChecked());
            aSwitch.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12291 is the request code that InitMenu passes with the add-page intent.
        switch (requestCode) {
            case 12291:
                procOnResultEditOneLine(resultCode, data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理添加页面返回的列表
     */
    private void procOnResultEditOneLine(int resultCode, Intent data) {
        switch (resultCode) {
            // Only result code 8196 with a "devList" extra is used. The returned list replaces
            // ibuttonList as a new object and is shown at once; no command is sent here.
            case 8196:
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("devList")) {
                    ibuttonList = bundle.getStringArrayList("devList");
                    iButtonListAdapter.addList((ArrayList<String>) ibuttonList);
                }
                break;
        }
    }

    /**
     * 添加功能按钮菜单
     */
    private void InitMenu() {
        TopRightMenu mTopRightMenu = new TopRightMenu(this);
        List<com.zaaach.toprightmenu.MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new com.zaaach.toprightmenu.MenuItem(R.mipmap.add_ibutton, getString(R.string.app_ibutton_add_title) + "  "));
        menuItems.add(new com.zaaach.toprightmenu.MenuItem(R.mipmap.remove_ibutton, getString(R.string.app_ibutton_delete_title) + "  "));
        mTopRightMenu
                .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(false)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(position -> {
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(AppiButtonActivity.this, AppAddiButtonActivity.class);
                            // Passes a copy of the rows on screen so the add page starts from the
                            // current list. Its result comes back through onActivityResult.
                            m_bundle.putStringArrayList("devList", new ArrayList<>(iButtonListAdapter.getDevList()));
                            intent.putExtras(m_bundle);
                            toIntent(intent, true, 12291, true);
                            break;
                        case 1:
                            int countItem = iButtonListAdapter.getCount();
                            // Selection mode starts only when there are rows. The right button
                            // then turns into a red delete label, which onClick uses to trigger
                            // delete.
                            if (countItem > 0) {
                                isShow = true;
                                iButtonListAdapter.isShow(isShow);
                                iButtonListAdapter.notifyDataSetChanged();
                                compile.setVisibility(View.VISIBLE);
                                right.setTextSize(16);
                                right.setText(AppiButtonActivity.this.getString(R.string.str_global_delete));
                                right.setTextColor(getResources().getColor(R.color.crimson));
                            }
                            break;
                        default:
                            break;
                    }
                })
                .showAsDropDown(right, -50, 0);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_right:
                // Outside selection mode this button opens the menu; inside it, the button deletes
                // the checked rows.
                if (!isShow) {
                    InitMenu();

                } else {
                    List<Integer> integers = isButtomShow();
                    delete(integers);
                }
                break;
            case R.id.app_items_imageButton_left:
                toExit(RESULT_CANCELED, null, true);
                break;
            case R.id.cancel:
                // Leaves selection mode and restores the right button to its menu icon text, size
                // 25 and white colour.
                isShow = false;
                select_state = true;
                select_count.setText("");
                select_all.setText(getResources().getString(R.string.app_ibutton_select_all));
                compile.setVisibility(View.GONE);
                right.setTextSize(25);
                right.setText(getResources().getString(R.string.ibutton_right_icon));
                right.setTextColor(getResources().getColor(R.color.white));
                iButtonListAdapter.isShow(isShow);
                iButtonListAdapter.notifyDataSetChanged();

                break;
            case R.id.select_all:
                // select_state is read before it is toggled: true selects every row and false
                // clears them. The label then shows the action the next press will take.
                iButtonListAdapter.SelectAll(select_state);
                showChanges();
                select_state = !select_state;
                select_all.setText(select_state ? getResources().getString(R.string.app_ibutton_select_all) : getResources().getString(R.string.app_ibutton_not_select_all));
                break;

        }

    }

    /**
     * 提交删除方法
     *
     * @param integers
     */
    private void delete(List<Integer> integers) {
        // With nothing checked, only a toast shows. Otherwise ibuttonList is refilled from the
        // adapter so the indices line up, and the checked entries are removed. Selection mode is
        // then reset as in cancel, and the remaining list is posted. The adapter shows it after
        // the device replies "OK".
        if (integers.size() > 0) {
            ibuttonList.clear();
            ibuttonList.addAll(iButtonListAdapter.getDevList());
            removeDev(integers);
            isShow = false;
            select_state = true;
            select_count.setText("");
            select_all.setText(getString(R.string.app_ibutton_select_all));
            compile.setVisibility(View.GONE);
            right.setTextSize(25);
            right.setText(getString(R.string.ibutton_right_icon));
            right.setTextColor(getResources().getColor(R.color.white));
            iButtonListAdapter.isShow(isShow);
            iButtonListAdapter.notifyDataSetChanged();
            SubmitCmdList("ibutton_http_set");
        } else {
            Toast.makeText(this, getString(R.string.app_ibutton_select_not_title), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 需要删除的字条
     *
     * @param integers
     */
    public void removeDev(List<Integer> integers) {
        List<String> removeList = new ArrayList<>();
        // Values are gathered first and removed together, because removing by index one at a time
        // would shift later positions. For example, [A,B,C] with [0,2] leaves [B]. removeAll drops
        // every equal value, so a duplicate of a checked entry goes too.
        for (Integer integer : integers) {
            String s = ibuttonList.get(integer);
            removeList.add(s);
        }
        ibuttonList.removeAll(removeList);
    }
}

/*
 * Shows the user's device groups in an expandable list and lets them rename devices, move devices
 * between groups, add groups, share a device or register a new device. Group rows load their
 * devices on the first tap, and device rows fetch monitor data before an operation menu opens.
 * Each request goes through HttpWrap with httpCallback, which dispatches on a command string and
 * usually reloads the whole list. The shared m_bundle carries the current selection and list into
 * child activities. Their results come back through onActivityResult, keyed by request code, and
 * the list is returned to AppMain on exit.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adapter.ExDevListAdapter;
import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.evraRex.ResponseParser;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Device;
import com.util.Group;
import com.util.Monitor;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功  能：设备管理分组信息
 */
public class AppDevManage extends AppBaseActivity {

    private final static String TAG = "AppDevManage";

    /* http request action begin */
    private final static int HTTP_DMC_EDIT = 0;
    private final static int HTTP_DMC_MOVE = 1;
    private final static int HTTP_DMC_QUERY = 2;
    /* http request action end */

    private static final int MSG_START    = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;
    /**
     * m_iAction is set to this value when the one-line dialog is opened to add a group, so
     * procEditOneLineResult knows to send a POST group request.
     */
    private final static int MSG_ADD_NUM = 3;

    /* 分组列表 */
    private ArrayList<Group> groupList;
    /**
     * Index of the group whose devices are being fetched; the "devices" callback writes the loaded
     * list into this slot and expands it.
     */
    private int curIndex = -1;
    private LinearLayout linear_layout_num = null;//没有好友信息加载
    private Monitor monitor = null;
    /**
     * Selects the meaning of the one-line edit dialog result: 0 means a device rename, set in
     * launchEditDevName; 1 means a group add, set in launchEditGroupName.
     */
    private int iRet;

    /**
     * Filled by m_httpRspHdlr. It holds the failure sentinel set in onStart until onSuccess
     * replaces it with the body, so procOnHttpFinishResponse can tell the two apart.
     */
    private String m_szResponse = "";
    private int m_iAction;
    /**
     * Chooses how procOnHttpFinishResponse treats a reply and which failure text it shows. It
     * starts at HTTP_DMC_EDIT.
     */
    private int m_iAct = 0;
    private int m_iGroup;
    /**
     * Group and child position of the last tapped device. The rename, move and menu paths all read
     * the device from these indices.
     */
    private int m_iCurGroup = 0;
    private int m_iCurChild = 0;
    private LinearLayout h_layout=null;
    /**
     * Starts as the launching intent's extras and is reused as the outgoing extras for every child
     * activity. setCurUsrBundle writes selection keys into it, and procManageGroupResult replaces
     * it with the returned extras.
     */
    private Bundle m_bundle               = null;

    /* at top */
    private IconTextView m_ibLeft  = null;
    private IconTextView m_ibRight = null;
    private IconTextView m_ibRight2 = null;
    private Button  m_btnBack                = null;

    private HttpWrap httpWrap;

    /**
     * Every request is assumed to fail when it starts, and onFinish always runs the shared result
     * handling, so a request that never calls onSuccess ends up on the network error path.
     */
    private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }

        @Override
        public void onSuccess(String rsp) {
            m_szResponse = rsp;
        }

        @Override
        public void onFailure(Throwable throwable, String rsp) {
            Log.w(TAG, "onFailure(" + throwable.getMessage() + ", rsp = " + rsp + ")");
        }

        @Override
        public void onFinish() {
            loadingDialogDismiss();
            // The loading dialog is dismissed before the response is handled, because the handler
            // may open a new dialog or refresh dialog.
            procOnHttpFinishResponse();
            Log.w(TAG, "onFinish(m_szResponse) = " + m_szResponse);
        }
    };


    private SwipeRefreshLayout m_refresh = null;
    private ExpandableListView m_exListView = null;

    private Intent monitor_data = null;

    private ExDevListAdapter   m_adapter    = null;

    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            procOnClickListener(view);
        }
    };

    private ExpandableListView.OnChildClickListener m_exListChildListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // The position is saved before the network call because the "monitor" callback and the
            // later menu result use these indices.
            m_iCurGroup = groupPosition;
            m_iCurChild = childPosition;

            // The device comes from the cached group list. This assumes the group's devices were
            // already loaded, which is true because its children are only visible once the
            // "devices" callback has run.
            Device device = groupList.get(m_iCurGroup).getDevices().get(m_iCurChild);
            if (device != null)
                httpWrap.monitor(device.getDid(),httpCallback);

            Log.i(TAG,"onChildClick: "+device.getDid());

            return true;
        }
    };

    // 一组单击事件
    private ExpandableListView.OnGroupClickListener m_exListGroupListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // A null device list means the group was never loaded. A tap then fetches its devices
            // instead of toggling, and the toggle only happens on later taps.
            Group group = groupList.get(groupPosition);
            if (group.getDevices() != null) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition);
                }
            } else {
                // Remembered so the asynchronous "devices" reply knows which group it belongs to.
                curIndex = groupPosition;
                httpWrap.devices(group.getJname(),httpCallback);
            }
            return true;
        }
    };

    /**
     * Receives every HttpWrap reply and dispatches on the command name. Most write commands answer
     * by reloading the full group list through refresh.
     */
    private MyCallback httpCallback = new MyCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(String cmd, Object object) {
            loadingDialogDismiss();
            m_refresh.setRefreshing(false);
            // The error text comes from the app's table for this command. No dialog appears when
            // the table has no entry, but the spinner and loading dialog are still cleared.
            if (m_app.getErrorTips(cmd) != null)
                showTipDlg(m_app.getErrorTips(cmd));

        }

        @Override
        public void onSuccess(String cmd, Object object) {

            loadingDialogDismiss();
            switch (cmd) {
                case "list":
                    // A full reload replaces the list. Placeholder views are only switched away
                    // when the list is non-empty; an empty reply leaves the current visibility as
                    // it is.
                    groupList = (ArrayList<Group>) object;
                    if (groupList.size() != 0) {
                        linear_layout_num.setVisibility(View.GONE);
                        m_refresh.setVisibility(View.VISIBLE);
                        m_ibRight.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(AppDevManage.this, R.string.str_app_fragment_info_tab_opt_refresh_succeed, Toast.LENGTH_SHORT).show();
                    m_refresh.setRefreshing(false);
                    // Collapses using the new list's size before handing it to the adapter, so no
                    // expansion state from the old list remains on an index.
                    closeGroup();
                    m_adapter.setGroupData(groupList);
                    break;
                case "devices":
                    List<Device> deviceList = (List<Device>) object;
                    // Stores the fetched devices on the group at curIndex, which marks it as
                    // loaded so later taps only toggle it. The group is then expanded to show
                    // them.
                    groupList.get(curIndex).setDevices(deviceList);
                    m_adapter.setGroupData(groupList);
                    m_exListView.expandGroup(curIndex);
                    break;
                case "monitor":
                    monitor = (Monitor) object;
                    // "hide" is passed as true when there is at most one group, for example a
                    // single group gives true and three groups give false.
                    if(groupList.size()>1) {
                        launchDevOptMenuDlg(m_iCurGroup, m_iCurChild, false);
                    }else{
                        launchDevOptMenuDlg(m_iCurGroup, m_iCurChild, true);
                    }
                    break;
                case "group":
                    try {
                        // The group reply is a JSON string, and the list is only reloaded when its
                        // errorcode is 0. On any other code nothing is shown, and the loading
                        // dialog from the add request has already been dismissed.
                        JSONObject jsonObject = new JSONObject(object.toString());
                        if(jsonObject.getInt("errorcode")==0){
                            loadingDialogShow(getString(R.string.str_app_manage_edit_dev_name_ind_tip),false);
                            refresh();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "updateName"://修改id名称
                // A rename and a move are handled alike: a refresh dialog is shown and the list is
                // fetched again.
                case "movement":
                    showRefresh();
                    refresh();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Collapses each index from 0 to the current groupList size minus one. It needs a non-null
     * groupList.
     */
    private void closeGroup() {
        for(int i=0; i<groupList.size(); i++){
            m_exListView.collapseGroup(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dev_manage);
        parserBundle();
        initVal();
        initWidget();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles a back press when the key is released, unless the press was cancelled. It leaves
        // through toExitManageGroup so AppMain gets the current list; -1 is Activity.RESULT_OK.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            if(!event.isCanceled()) {
                toExitManageGroup(-1);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those passed to toIntent: 1285 is the device menu, 1321 the group
        // manager, 1318 device registration. Code 1322 carries the one-line edit dialog result.
        switch (requestCode) {

            case 1285:
                procOptMenuResult(resultCode, data);
                break;
            case 1321:
                procManageGroupResult(resultCode,data);
                break;
            case 1318:
                procRegsterResult(resultCode);
                break;
            case 1322:
                procEditOneLineResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    private void parserBundle() {
        m_bundle = getIntent().getExtras();
        // The screen can only start with extras, because the list and every later child intent
        // depend on m_bundle.
        if(null == m_bundle) {
            throw new IllegalStateException("AppDevManage m_bundle no null when launch from AppMain.class");
        }

        this.groupList = m_bundle.getParcelableArrayList("devList");
        // When user_power is 3, group management opens at once during onCreate. If the list is
        // empty, the add-group dialog opens instead.
        if (m_app.getIntVal4Key("user_power",1)==3){
            launchManageGroup();
        }

    }

    private void initVal() {
        // Creates the request helper and an adapter that starts with the list passed in from the
        // intent.
        httpWrap= HttpWrap.getInstance(35, AppContext.GetServiceAddress(),
                m_app.getLangVal());
        m_adapter = new ExDevListAdapter(this, m_app);

        m_adapter.setGroupData(groupList);

    }

    private void initWidget(){
        linear_layout_num=(LinearLayout)findViewById(R.id.linear_layout_num);
        m_ibLeft  = (IconTextView)findViewById(R.id.app_items_imageButton_left);
        m_ibRight = (IconTextView)findViewById(R.id.app_items_imageButton_right);
        m_btnBack  = (Button)findViewById(R.id.app_dev_manage_button_exit);
        m_ibRight2=(IconTextView)findViewById(R.id.app_items_imageButton_right_2) ;
        m_ibRight2.setVisibility(View.VISIBLE);
        m_ibRight2.setText(R.string.question_mark);

        m_ibLeft.setText(R.string.actionbar_edit);
        m_ibRight.setText(R.string.actionbar_add);

        ((TextView)findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_manage);

        m_ibLeft.setOnClickListener(m_OnClickListener);
        m_ibRight.setOnClickListener(m_OnClickListener);
        m_btnBack.setOnClickListener(m_OnClickListener);
        m_ibRight2.setOnClickListener(m_OnClickListener);

        m_refresh = findViewById(R.id.app_dev_manage_sub_rl);
        m_exListView = findViewById(R.id.app_dev_manage_sub_rl_pull_to_refresh_expandable_list_view);

        m_exListView.setAdapter(m_adapter);
        m_exListView.setOnChildClickListener(m_exListChildListener);
        m_exListView.setOnGroupClickListener(m_exListGroupListener);

        m_refresh.setOnRefreshListener(()->refresh());

        // With no groups, the list, help button and add-device button are hidden and the
        // placeholder layout is shown. Otherwise it is the other way round.
        if(groupList==null||groupList.size()==0) {
            m_ibRight2.setVisibility(View.GONE);
            m_refresh.setVisibility(View.GONE);
            linear_layout_num.setVisibility(View.VISIBLE);
            m_ibRight.setVisibility(View.GONE);
        }else {
            m_ibRight2.setVisibility(View.VISIBLE);
            linear_layout_num.setVisibility(View.GONE);
            m_refresh.setVisibility(View.VISIBLE);
            m_ibRight.setVisibility(View.VISIBLE);
        }
    }

    private void procOnClickListener(View view) {
        switch(view.getId()) {
            case  R.id.app_items_imageButton_left:
                launchManageGroup();
                break;
            case  R.id.app_items_imageButton_right:
                launchAddNewDev();
                break;
            case  R.id.app_dev_manage_button_exit:
                toExitManageGroup(-1);
                break;
            case R.id.app_items_imageButton_right_2:
                showTipDlg(getString(R.string.User_prompt));
                break;
            default:
                break;
        }
    }

    /**
     * Writes the selected device's position, name and id, and every group's name, into the shared
     * bundle so the menu dialog can show them. "from" is set to 7.
     */
    private void setCurUsrBundle(int iGroupPos, int iItemPos) {
        m_bundle.putInt("positionGroup", iGroupPos);
        m_bundle.putInt("positionChild", iItemPos);
        m_bundle.putString("shtreName", groupList.get(iGroupPos).getDevices().get(iItemPos).getDname());
        m_bundle.putString("devImei", groupList.get(iGroupPos).getDevices().get(iItemPos).getDid());
        m_bundle.putStringArray("groupNameAry", listData2StringArray());
        m_bundle.putInt("from", 7);
    }

    private void launchAddNewDev() {
        Intent  addNewDevIntent  = new Intent(this, AppDevRegister.class);
        addNewDevIntent.putExtras(m_bundle);

        toIntent(addNewDevIntent, true, 1318, true);
    }

    private void launchDevOptMenuDlg(int iGroupPos, int iItemPos,boolean hide) {
        Intent  devOptMenuIntent = new Intent(this, AppDevOptMenuDlg.class);

        setCurUsrBundle(iGroupPos, iItemPos);
        m_bundle.putBoolean("hide",hide);
        // "hide1" is false only when the monitor's cmnt value is "6", "2" or "3".
        // procOptMenuResultShaieGroup uses the same three values to allow sharing.
        m_bundle.putBoolean("hide1",!monitor.getCmnt().equals("6")&&!monitor.getCmnt().equals("2")&&!monitor.getCmnt().equals("3"));
        devOptMenuIntent.putExtras(m_bundle);

        toIntent(devOptMenuIntent, true, 1285, false);
    }
    /* 修改名称 */
    private void launchEditDevName(int iGroupPos, int iItemPos) {
        Device dev = groupList.get(iGroupPos).getDevices().get(iItemPos);
        // Renaming is only offered when the monitor fetched for this device allows it through
        // getPcode; otherwise a permission tip is shown.
        if(monitor.getPcode()) {
            String   imei            = dev.getDname();

            // Marks the coming dialog result as a device rename for procEditOneLineResult.
            iRet = 0;
            launchEditOneLineDlg(this,
                    this.getString(R.string.str_app_manage_edit_dev_name),
                    this.getString(R.string.str_app_manage_edit_dev_name_tip),
                    this.getString(R.string.str_app_manage_edit_dev_name_hint),
                    imei,
                    this.getString(R.string.str_edit_one_line_btn_left_cancel),
                    this.getString(R.string.str_edit_one_line_btn_right_ok));
        }else{
            showTipDlg(getString(R.string.Jurisdiction));
        }
    }
    /* 启动设备分组编辑 */
    private void launchManageGroup() {
        Intent  editGroupIntent  = new Intent(this, AppDevManageGroup.class);
        // With at least one group, the full list goes to the group manager. With none, there is
        // nothing to manage, so the add-group dialog opens.
        if(groupList!=null&&groupList.size()>0) {
            m_bundle.putParcelableArrayList("devList", this.groupList);
            editGroupIntent.putExtras(m_bundle);

            toIntent(editGroupIntent, true, 1321, true);
        }else{
            launchEditGroupName(MSG_ADD_NUM,-1);
        }
    }

    /* 设备操作菜单处理结果 */
    private void procOptMenuResult(int iResultCode, Intent data) {

        // The selected position is read back from the bundle written by setCurUsrBundle before the
        // menu opened. Result codes 0, 1 and 3 mean rename, move and share.
        int iGroupPos = m_bundle.getInt("positionGroup");
        int iItemPos  = m_bundle.getInt("positionChild");
        switch(iResultCode) {
            case 0:/* 修改imei 别名*/
                launchEditDevName(iGroupPos, iItemPos);
                break;
            case 1: /* 移动到分组 */
                procOptMenuResultMoveGroup(data);
                break;
            case 3: /* 分享分组 */
                monitor_data=data;
                procOptMenuResultShaieGroup(data);
                break;
            default:
                break;
        }
    }

    /* 管理分组结果 */
    private void procManageGroupResult(int iResultCode, Intent data) {
        // A cancelled manager that returns no intent changes nothing. A returned intent must carry
        // extras, which replace both the bundle and the list.
        if(null != data) {
            this.m_bundle = data.getExtras();
            if(null == m_bundle) {
                throw new IllegalStateException("AppDevManage m_bundle no null when result from AppDevManageGroup.class");
            }

            // Collapses with the old list's size before the new list replaces it, so expansion
            // state does not carry over to different groups.
            closeGroup();
            this.groupList = m_bundle.getParcelableArrayList("devList");
            if (null != m_adapter) {
                m_adapter.setGroupData(groupList);
            }

            // For user_power 3 or 7 the screen closes right after management and forwards the
            // manager's result code to AppMain.
            if (m_app.getIntVal4Key("user_power",1)==3||m_app.getIntVal4Key("user_power",1)==7){
              toExitManageGroup(iResultCode);
            }
        }
    }

    /**
     * 添加设备结果
     * @param resultCode 返回码
     */
    private void procRegsterResult(int resultCode) {
        // Reloads only when registration reports RESULT_OK.
        if(RESULT_OK == resultCode) {
            showRefresh();
            refresh();
        }
    }

    /**
     * 刷新
     */
    private void refresh(){
        // Asks for the full group list; the reply reaches httpCallback under "list".
        httpWrap.list(httpCallback);
    }

    /* 修改名称回调 */
    private void procEditOneLineResult(int iResultCode, Intent data) {
        String szDetails = "";

        Log.w(TAG, "procEditOneLineResult(" + iResultCode + ") -> Entry");

        // Only result code 259 with data counts as a confirmed edit. An empty or missing text
        // shows the name-required error.
        if((259 == iResultCode)&&(null != data)) {
            Bundle  bundle        = data.getExtras();
            szDetails = (bundle.containsKey("editOneDlgDetails")) ? bundle.getString("editOneDlgDetails") : "";

            if(null == szDetails || szDetails.equals("")) {
                showErrDlg(this.getString(R.string.str_app_manage_edit_dev_name_tip));
            } else {
                // iRet tells which dialog produced the text. For example, after
                // launchEditGroupName sets iRet to 1 and m_iAction to MSG_ADD_NUM, a text of
                // "Home" is POSTed as a new group.
                switch (iRet){
                    case 0://id名称
                        httpActionEditName(szDetails);
                        break;
                    default :
                        if(bundle.containsKey("editOneDlgDetails")){
                            szDetails = (bundle.containsKey("editOneDlgDetails")) ? bundle.getString("editOneDlgDetails") : "";
                            if (m_iAction == MSG_ADD_NUM) {
                                // 添加分组
                                loadingDialogShow(getString(R.string.str_app_manage_group_name_add_tip), false);
                                httpWrap.group(szDetails,httpCallback,"POST");
                            }
                        }
                        break;
                }
            }
        }
        Log.w(TAG, "procEditOneLineResult(" + iResultCode + ") -> Exit");
    }

    /* 操作菜单结果: 移动分组 处理 */
    private void procOptMenuResultMoveGroup(Intent data) {
        if(data != null) {
            Bundle bundle =  data.getExtras();
            // The chosen target group position comes from the menu result; without it, no move is
            // sent.
            if((null != bundle) && (bundle.containsKey("positionGroup"))){
                int     iGroupPos = bundle.getInt("positionGroup");
                httpActionMoveGroup(iGroupPos);
            }
        }
    }

    /* 操作菜单结果: 分享 处理 */
    private void procOptMenuResultShaieGroup(Intent data) {
        if(data != null) {
            // Sharing is allowed only for cmnt values "6", "2" or "3". The menu's intent is reused
            // with its target changed to AppDevShare, so its extras go with it.
            if(monitor.getCmnt().equals("6")||monitor.getCmnt().equals("2")||monitor.getCmnt().equals("3")) {
                data.setClass(this, AppDevShare.class);
                startActivity(data);
            }else{
                showTipDlg(getString(R.string.Jurisdiction));
            }
        }
    }

    /**
     * 修改id名称
     * @param  name  新名称
     */
    private void httpActionEditName(String name) {
        // Uses the device position saved on the child tap, not the position read back from the
        // bundle.
        m_iAct = HTTP_DMC_EDIT;
        Device device =groupList.get(m_iCurGroup).getDevices().get(m_iCurChild);
        loadingDialogShow(getString(R.string.str_app_manage_edit_dev_name_ind_tip), false);
        httpWrap.updateName(device.getDid(),name,httpCallback);
    }

    /**
     * 设备移动到指定的分组
     * @param position 分组
     * imei-设备ID
     * groupName--选中的组
     * new groupName--组
     */
    private void httpActionMoveGroup(int position) {
        loadingDialogShow(getString(R.string.str_app_manage_edit_dev_name_ind_tip), false);
        Gson gson = new Gson();
        // Gson serializes the private fields by name, giving a one-element array such as
        // [{"did":"<id>","ogname":"<current group>"}]. The target group name is sent as a separate
        // argument.
        List<move> move = new ArrayList<>();
        move.add(new move(groupList.get(m_iCurGroup).getDevices().get(m_iCurChild).getDid(),groupList.get(m_iCurGroup).getJname()));
        String jjj = gson.toJson(move);
        httpWrap.movement(jjj,groupList.get(position).getJname(), httpCallback);
    }

    /** 进入刷新状态 */
    private void showRefresh() {
        // The dialog is not opened again when one is already showing, for example after an
        // action's own loading dialog.
        if (!loadingDialogInShowing()) {
            loadingDialogShow(getString(R.string.refresh_tips), true);
        }
    }

    /**
     * 异步网络回调处理结果
     */
    private void procOnHttpFinishResponse() {
        // The sentinel still being there means onSuccess never ran, which is reported as a server
        // connection error.
        if((m_szResponse.equals("OPT_HTTP_ON_FAILURE"))) {
            showErrDlg(getString(R.string.str_msgdlg_network_disconnected_server));
        } else {
            // For a query that did not return a 404 page, the list is cleared to null and handed
            // to the adapter. Any other reply is parsed for an error code.
            if(HTTP_DMC_QUERY == m_iAct&&!m_szResponse.contains("404.htm")) {
                groupList = null;
                Toast.makeText(this, R.string.str_app_fragment_info_tab_opt_refresh_succeed, Toast.LENGTH_SHORT).show();
                m_refresh.setRefreshing(false);
                closeGroup();
                m_adapter.setGroupData(groupList);
            }else {
                // An error code of 0 means success and triggers a full reload. Any other code
                // shows a message chosen by m_iAct, and the message text is empty when m_iAct is
                // neither edit nor move.
                int iErr = new ResponseParser(m_szResponse).err();
                if(iErr == 0) {
                    showRefresh();
                    refresh();
                } else {
                    String  szTips = "";
                    if(HTTP_DMC_EDIT == m_iAct) {
                       szTips = getString(R.string.str_app_manage_edit_dev_name_failure);
                    } else if(1 == m_iAct) {
                        szTips = getString(R.string.str_app_manage_move_failure);
                    }
                    showErrDlg(szTips);
                }
            }
        }
    }

    /* 添加、编辑分组 */
    private void launchEditGroupName(int iAction, int iGroup) {
        this.m_iAction  = iAction;
        this.m_iGroup   = iGroup;
        // Marks the coming dialog result as a group operation. The dialog starts empty, unlike the
        // rename dialog, which starts with the current device name.
        iRet = 1;
        launchEditOneLineDlg(this,
                this.getString(R.string.str_app_manage_group_add),
                this.getString(R.string.str_edit_one_line_title_edit_group_tip),
                this.getString(R.string.str_edit_one_line_title_edit_group_hint),
                "",
                this.getString(R.string.str_edit_one_line_btn_left_cancel),
                this.getString(R.string.str_edit_one_line_btn_right_ok));

    }

    /* 退出页面 */
    private void toExitManageGroup(int resultCode) {

        Intent intent=new Intent(this,AppMain.class);
        Bundle bundle=new Bundle();
        // The current list, possibly changed by moves, renames or the manager, goes back to
        // AppMain under the same "devList" key it arrived with.
        bundle.putParcelableArrayList("devList",groupList);
        intent.putExtras(bundle);

        toExit(resultCode, intent, true);
    }

    /* 设备列表数据转换数组 */
    private String[] listData2StringArray() {
        // Returns group names in list order, so the index of a name matches the group position.
        // For example, groups A and B give {"A","B"}.
        String[] szAry = new String[groupList.size()];

        for(int i = 0; i < groupList.size(); i++) {
            szAry[i] = groupList.get(i).getJname();
        }

        return szAry;
    }

    /**
     * Gson payload for a move: the device id and the name of the group it leaves.
     */
    private class move{
        private String did;
        private String ogname;
        public move(String did,String ogname){
            this.did=did;
            this.ogname=ogname;
        }
    }
}

/*
 * Lists the signed-in user's tracked devices by group in an expandable list and lets the user
 * rename a device, move it to another group, register a new one, or open group management. A
 * shared Bundle carries the user id from launch, collects the tapped device's fields for child
 * screens, and is handed back to AppMain on exit. Rename and move requests go through one shared
 * async HTTP handler, and m_iAct tells it which error message to show. Every successful change,
 * registration or pull-to-refresh runs GetDataTask, which re-queries the device data, re-parses
 * the groups and rebinds the adapter.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ExDevListAdapter_old;
import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.http.QyjHttp;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.util.tracker;
import com.util.trackerUsrGroup;
import com.widget.IconTextView;

import org.json.JSONObject;

import java.util.List;

public class AppDevManage extends AppBaseActivity {

    public static final int HTTP_DMC_EDIT = 0;
    public static final int HTTP_DMC_MOVE = 1;
    public static final int HTTP_DMC_REF = 2;
    private static final int MSG_START = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;
    private static final String TAG = "AppDevManage";
    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is null whenever no instance of
     * this screen exists.
     */
    public static AppDevManage m_instance = null;
    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClickListener(v);
        }
    };
    /**
     * Records the tapped position in m_iCurGroup/m_iCurChild, which the later rename and move
     * requests use to pick the device id. With more than one group the option menu offers a move,
     * so it opens; with one group only renaming applies, so the edit dialog opens directly.
     */
    private ExpandableListView.OnChildClickListener m_exListChildListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            m_iCurGroup = groupPosition;
            m_iCurChild = childPosition;
            if (m_usrData.size() > 1) {
                launchDevOptMenuDlg(groupPosition, childPosition);
            } else              // no group data mode
            {
                launchEditDevName(groupPosition, childPosition);
            }
            return true;
        }
    };
    /**
     * Shared by the rename and move requests; only one can be in flight, since each request shows
     * a non-cancelable loading dialog.
     */
    private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            // The failure sentinel is set first and only onSuccess overwrites it, so after a
            // failed request onFinish still sees the sentinel and reports a network error.
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }

        @Override
        public void onSuccess(String response) {
            m_szResponse = response;
        }

        @Override
        public void onFailure(Throwable e, String response) {
            Log.w(TAG, "onFailure(" + e.getMessage() + ", rsp = " + response + ")");
        }

        @Override
        public void onFinish() {
            loadingDialogDismiss();
            Log.w(TAG, "onFinish(m_szResponse) = " + m_szResponse);
            // Completion is handled in onFinish, not onSuccess, so the loading dialog is dismissed
            // and a result is shown on both paths.
            procOnHttpFinishResponse();
        }
    };
    /**
     * Created on the UI thread, so messages posted from GetDataTask's background thread run here.
     * arg1 holds a string resource id: a loading text for MSG_START, a toast text for MSG_SUCCESS
     * and an error text for MSG_FAILURE.
     */
    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    loadingDialogShow(getString(msg.arg1), false);
                    break;
                case MSG_SUCCESS:
                    loadingDialogDismiss();
                    Toast.makeText(AppDevManage.this, msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_FAILURE:
                    loadingDialogDismiss();
                    showErrDlg(getString(msg.arg1));
                    break;
                default:
                    break;
            }
        }
    };
    private SvrRequestParams m_httpRequest = null;
    private String m_szResponse = "";
    /**
     * Set just before each request so procOnHttpFinishResponse can choose the matching failure
     * message.
     */
    private int m_iAct = HTTP_DMC_EDIT;
    private int m_iCurGroup = 0;
    private int m_iCurChild = 0;
    /**
     * Holds the launch extras plus whatever setCurUsrBundle and GetDataTask add.
     * procManageGroupResult may replace it with the group screen's returned extras.
     */
    private Bundle m_bundle = null;
    private List<trackerUsrGroup> m_usrData = null;
    private String m_szUsr = "";
    private IconTextView m_ibLeft = null;
    private IconTextView m_ibRight = null;
    private Button m_btnBack = null;
    private ExpandableListView m_exListView = null;
    private ExDevListAdapter_old m_adapter = null;
    private SwipeRefreshLayout m_refresh = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // parserBundle must run first because it supplies m_szUsr. initVal must run before
        // initWidget because initWidget attaches m_adapter to the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dev_manage);
        parserBundle();
        initVal();
        initWidget();
        m_instance = this;
    }

    @Override
    public void onDestroy() {
        m_instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean down = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // A canceled key-up, for example one interrupted by a long-press, falls through to the
            // default handling instead of leaving the screen.
            if (!event.isCanceled()) {
                toExitManageGroup(-1);
                down = true;
            }
        }
        if (!down) {
            down = super.onKeyUp(keyCode, event);
        }
        return down;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Each request code matches the one passed to toIntent by the launch method whose
            // result it handles. 1322 results are read as the one-line edit dialog's output.
            case 1321:
                procManageGroupResult(resultCode, data);
                break;
            case 1285:
                procOptMenuResult(resultCode, data);
                break;
            case 1318:
                procRegsterResult(resultCode, data);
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
        if (null == m_bundle) {
            // The screen cannot work without the launch extras, because m_szUsr and every later
            // child launch depend on them.
            throw new IllegalStateException("AppDevManage " +
                    "m_bundle no null when launch from " +
                    "AppMain.class");
        }
        m_szUsr = m_bundle.getString("usrId");
    }

    private void initVal() {
        m_httpRequest = new SvrRequestParams(this);
        // Takes the group list already loaded by AppMain, so AppMain.m_instance must exist when
        // this screen is created.
        m_usrData = AppMain.m_instance.getUsrListData_old();
        m_adapter = new ExDevListAdapter_old(this);
        m_adapter.setGroupData(m_usrData);
    }

    private void initWidget() {
        m_ibLeft = (IconTextView) findViewById(R.id.app_items_imageButton_left);
        m_ibRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        m_btnBack = (Button) findViewById(R.id.app_dev_manage_button_exit);
        m_ibLeft.setText(R.string.actionbar_edit);
        m_ibRight.setText(R.string.actionbar_add);
        TextView tvTitle = (TextView) findViewById(R.id.app_items_textView_title);
        tvTitle.setText(R.string.str_app_manage);
        m_ibLeft.setOnClickListener(m_OnClickListener);
        m_ibRight.setOnClickListener(m_OnClickListener);
        m_btnBack.setOnClickListener(m_OnClickListener);
        m_refresh = (SwipeRefreshLayout) findViewById(R.id.app_dev_manage_sub_rl);
        m_exListView = (ExpandableListView) findViewById(R.id.app_dev_manage_sub_rl_pull_to_refresh_expandable_list_view);
        m_exListView.setAdapter(m_adapter);
        m_exListView.setOnChildClickListener(m_exListChildListener);
        m_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // FALSE skips the loading dialog, because the swipe layout already shows its own
                // spinner. onPostExecute turns that spinner off.
                new GetDataTask().execute(new Boolean[]{Boolean.FALSE});
            }
        });
    }

    private void procOnClickListener(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.app_items_imageButton_left:
                launchManageGroup();
                break;
            case R.id.app_items_imageButton_right:
                launchAddNewDev();
                break;
            case R.id.app_dev_manage_button_exit:
                toExitManageGroup(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the tapped device's fields into the shared bundle for the option menu. positionGroup
     * and positionChild are stored so procOptMenuResult can read them back after the dialog
     * closes. Mileage, speed and address are stored as blanks.
     */
    private void setCurUsrBundle(int groupPosition, int childPosition) {
        tracker trChild = m_usrData.get(groupPosition).usr(childPosition);
        m_bundle.putString("devName", trChild.name());
        m_bundle.putString("devDid", trChild.did());
        m_bundle.putString("devStatus", trChild.status());
        m_bundle.putString("devProtocol", trChild.protocol());
        m_bundle.putString("modelId", trChild.modelId());
        m_bundle.putString("modelName", trChild.modelName());
        m_bundle.putString("modelFun", trChild.modelFuntion());
        m_bundle.putString("timeRegister", trChild.timeRegister());
        m_bundle.putString("timePay", trChild.timePay());
        m_bundle.putString("timeExpired", trChild.timeExpired());
        m_bundle.putString("timeZone", trChild.timeZone());
        m_bundle.putString("devBmapLat", trChild.bLat());
        m_bundle.putString("devBmapLng", trChild.bLng());
        m_bundle.putString("devGmapLat", trChild.gLat());
        m_bundle.putString("devGmapLng", trChild.gLng());
        m_bundle.putString("devTime", trChild.timeGps());
        m_bundle.putString("devMileage", "");
        m_bundle.putString("devSpeed", "");
        m_bundle.putString("address", "");
        m_bundle.putInt("positionGroup", groupPosition);
        m_bundle.putInt("positionChild", childPosition);
        // The group names, in list order, let the option menu offer the groups a device can be
        // moved to.
        m_bundle.putStringArray("groupNameAry", listData2StringArray());
        m_bundle.putInt("from", 7);
    }

    private void launchAddNewDev() {
        Intent intent = new Intent(this, AppDevRegister.class);
        intent.putExtras(m_bundle);
        toIntent(intent, true, 1318, true);
    }

    private void launchDevOptMenuDlg(int groupPosition, int childPosition) {
        Intent intent = new Intent(this, AppDevOptMenuDlg.class);
        setCurUsrBundle(groupPosition, childPosition);
        intent.putExtras(m_bundle);
        toIntent(intent, true, 1285, false);
    }

    private void launchEditDevName(int iGroup, int iChild) {
        String szChildName = m_usrData.get(iGroup).usr(iChild).name();
        launchEditOneLineDlg(this,
                getString(R.string.str_app_manage_edit_dev_name),
                getString(R.string.str_app_manage_edit_dev_name_tip),
                getString(R.string.str_app_manage_edit_dev_name_hint),
                szChildName,
                getString(R.string.str_edit_one_line_btn_left_cancel),
                getString(R.string.str_edit_one_line_btn_right_ok));
    }

    private void launchManageGroup() {
        Intent intent = new Intent(this, AppDevManageGroup.class);
        m_bundle.putInt("from", 7);
        intent.putExtras(m_bundle);
        toIntent(intent, true, 1321, true);
    }

    /**
     * A null result Intent leaves the current bundle unchanged. A non-null one must carry extras,
     * which then replace the bundle.
     */
    private void procManageGroupResult(int resultCode, Intent data) {
        if (null != data) {
            m_bundle = data.getExtras();
            if (null == m_bundle) {
                throw new IllegalStateException("AppDevManage " +
                        "m_bundle no null when result from " +
                        "AppDevManageGroup.class");
            }
        }
    }

    private void procOptMenuResult(int resultCode, Intent data) {
        // These come from setCurUsrBundle, which ran before the menu was launched.
        int iG = m_bundle.getInt("positionGroup");
        int iC = m_bundle.getInt("positionChild");
        switch (resultCode) {
            // Result 0 means rename and 1 means move. Any other result code, including a dismissed
            // dialog, does nothing.
            case 0:
                launchEditDevName(iG, iC);
                break;
            case 1:
                // The move target is read from the returned Intent's extras, not from m_bundle,
                // whose positionGroup still holds the tapped device's own group.
                procOptMenuResultMoveGroup(data);
                break;
            default:
                break;
        }
    }

    private void procRegsterResult(int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            // Refreshes with the loading dialog only when registration reports RESULT_OK.
            new GetDataTask().execute(new Boolean[]{Boolean.TRUE});
        }
    }

    private void procEditOneLineResult(int resultCode, Intent data) {
        Log.w(TAG, "procEditOneLineResult(" + resultCode + ") -> Entry");
        String szChildName = "";
        // 259 is the only result code treated as a confirmed edit. A missing key leaves the name
        // empty, which is rejected the same way as a blank entry.
        if (259 == resultCode && null != data) {
            Bundle bundle = data.getExtras();
            if (bundle.containsKey("editOneDlgDetails")) {
                szChildName = bundle.getString("editOneDlgDetails");
            }
            if (null == szChildName || szChildName.equals("")) {
                showErrDlg(getString(R.string.str_app_manage_edit_dev_name_tip));
            } else           // remark not care the same name
            {
                httpActionEditName(szChildName);
            }
        }
        Log.w(TAG, "procEditOneLineResult(" + resultCode + ") -> Exit");
    }

    private void procOptMenuResultMoveGroup(Intent data) {
        if (null != data) {
            Bundle bundle = data.getExtras();
            if (null != bundle && bundle.containsKey("positionGroup")) {
                int moveTo = bundle.getInt("positionGroup");
                httpActionMoveGroup(moveTo);
            }
        }
    }

    private void httpActionEditName(String szName) {
        // JSONObject.quote escapes the name and adds the quotes, so a name such as Car "A" becomes
        // {"dname":"Car \"A\""}.
        String szJsonInfo = "{\"dname\":" + JSONObject.quote(szName) + "}";
        m_iAct = HTTP_DMC_EDIT;
        loadingDialogShow(getString(R.string.str_app_manage_edit_dev_name_ind_tip), false);
        // The target device is taken from the last tapped position, not from an argument.
        m_httpRequest.ahcToSetDevInfo(m_szUsr,
                m_usrData.get(m_iCurGroup).usr(m_iCurChild).did(),
                szJsonInfo,
                m_httpRspHdlr);
    }

    /**
     * Builds one moveDev request for the last tapped device. Example: moving device D1 from group
     * Home to index 1 named Work gives
     * {"action":"moveDev","data":{"new":"Work","size":1,"dev":{"0":{"did":"D1","old":"Home"}}}}.
     * The four trailing braces close the "0" entry, dev, data and the outer object, in that order.
     */
    private void httpActionMoveGroup(int iMoveTo) {
        String szJsonInfo = "";
        szJsonInfo += "{";
        szJsonInfo += "\"action\":\"moveDev\",";
        szJsonInfo += "\"data\":{";
        // iMoveTo is an index into m_usrData; an index outside the list would throw here.
        szJsonInfo += "\"new\":" + JSONObject.quote(m_usrData.get(iMoveTo).groupName()) + ",";
        szJsonInfo += "\"size\":1,";
        szJsonInfo += "\"dev\":{\"0\":{\"did\":" + JSONObject.quote(m_usrData.get(m_iCurGroup).usr(m_iCurChild).did()) + ",";
        szJsonInfo += "\"old\":" + JSONObject.quote(m_usrData.get(m_iCurGroup).groupName()) + "}";
        szJsonInfo += "}";
        szJsonInfo += "}";
        szJsonInfo += "}";

        Log.w(TAG, "httpActionMoveGroup = " + szJsonInfo);
        m_iAct = HTTP_DMC_MOVE;
        loadingDialogShow(getString(R.string.str_app_manage_edit_dev_name_ind_tip), false);
        m_httpRequest.ahcToSetRelation(m_szUsr,
                szJsonInfo,
                m_httpRspHdlr);
    }

    private void procOnHttpFinishResponse() {
        // The sentinel means no body was received; otherwise the server's err field decides the
        // outcome.
        if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
            showErrDlg(getString(R.string.str_msgdlg_network_disconnected_server));
        } else {
            ResponseParser rp = new ResponseParser(m_szResponse);
            if (0 == rp.err()) {
                // On success the device list is reloaded with the loading dialog instead of being
                // patched locally.
                new GetDataTask().execute(new Boolean[]{Boolean.TRUE});
            } else {
                String szMsg = "";
                if (HTTP_DMC_EDIT == m_iAct) {
                    szMsg = getString(R.string.str_app_manage_edit_dev_name_failure);
                } else if (HTTP_DMC_MOVE == m_iAct) {
                    szMsg = getString(R.string.str_app_manage_move_failure);
                }
                showErrDlg(szMsg);
            }
        }
    }

    /**
     * Passes the bundle back to AppMain, including any devList written by GetDataTask.
     */
    private void toExitManageGroup(int iCode) {
        Intent i = new Intent(this, AppMain.class);
        i.putExtras(m_bundle);
        toExit(iCode, i, true);
    }

    public List<trackerUsrGroup> manageListData() {
        return m_usrData;
    }

    /**
     * Replaces the list and pushes it to the adapter so the list view shows the new groups.
     */
    public void manageListData(List<trackerUsrGroup> data) {
        m_usrData = data;
        m_adapter.setGroupData(m_usrData);
    }

    /**
     * Returns the group names in list order. An empty group list gives an empty array.
     */
    private String[] listData2StringArray() {
        String[] aryStr = new String[m_usrData.size()];
        for (int index = 0; index < m_usrData.size(); index++) {
            aryStr[index] = m_usrData.get(index).groupName();
        }
        return aryStr;
    }

    /**
     * The work runs off the UI thread and the result is applied on it. Taking a single Boolean,
     * true shows the loading dialog through m_handler before the query starts.
     */
    private class GetDataTask extends AsyncTask<Boolean, Void, String> {
        @Override
        protected String doInBackground(Boolean... params) {
            QyjHttp eeHttp = new QyjHttp();
            if (params[0]) {
                m_handler.obtainMessage(MSG_START,
                        R.string.str_app_manage_edit_dev_name_ind_tip,
                        0).sendToTarget();
            }
            try {
                // Waits one second before querying; an interrupt only shortens the wait.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            boolean isOk = eeHttp.QyjQueryGps(m_szUsr);
            String szRet = "OPT_HTTP_ON_FAILURE";
            if (isOk) {
                // The query result string is returned only when QyjQueryGps succeeds; otherwise
                // the failure sentinel is returned.
                szRet = eeHttp.GetQueryString();
            }
            return szRet;
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure the stored devList is blanked and the current groups are left as they
            // are. On success the bundle, m_usrData and the adapter are all replaced with the
            // freshly parsed data.
            if (result.equals("OPT_HTTP_ON_FAILURE")) {
                m_bundle.putString("devList", "");
                m_handler.obtainMessage(MSG_FAILURE,
                        R.string.str_app_main_device_list_refresh_fail,
                        0).sendToTarget();
            } else {
                m_bundle.putString("devList", result);
                m_usrData = trackerUsrGroup.parser(result, null);
                m_adapter.setGroupData(m_usrData);
                m_handler.obtainMessage(MSG_SUCCESS,
                        R.string.str_app_main_device_list_refresh_succeed,
                        0).sendToTarget();
            }
            // Runs on both paths so the swipe spinner always stops, whether the refresh came from
            // a swipe or from code.
            m_refresh.setRefreshing(false);
            super.onPostExecute(result);
        }
    }
}

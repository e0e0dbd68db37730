/*
 * Provides the shared base for device-command screens: it sends command parameters to the backend
 * through HttpWrap, turns the replies into query, commit or supply callbacks, and caches query
 * results per command code. A call to one of the cmdSend-style methods first records cmdCode and
 * m_ihttpStatus, and those two fields later pick both the success branch in httpSuccess and the
 * cache key. Replies arrive through httpCallback (or ResponseHandler for the versioned path), and
 * push broadcasts for the same device can load the cached entry or raise error tips. Subclasses
 * must supply noCache, netRetry, netStart, netFinish and sure2Exit, and should call parserBundle
 * to load the device fields before any send.
 */
package com.welveTo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanvovia.EditTwoLineDlg;
import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.simplecache.ACache;
import com.util.CmdEntity;
import com.util.DevCnf;
import com.util.cmd_arr;
import com.widget.CustomDialog;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCmdCacheActivity extends AppBaseFragmentActivity {
    protected final String TAG = getClass().getSimpleName();
    protected Bundle m_bundle;
    //第一次进入
    protected boolean m_bFirst = true;
    protected boolean not = true;
    //index_type对话框确认标记
    protected boolean m_dTitle = false;

    //设备协议
    protected String m_szDevProtocol = "";
    //设备did
    protected String m_szDevDid = "";
    protected String m_szResponse = "";
    //设备id
    protected String m_szModelId = "";
    protected String menthed="";
    //设备指令版本（表示已查询到版本）
    protected boolean m_cmdVersion = false;

    //设备指令版本
    protected boolean m_isNewCmd = false;
    /**
     * Suppresses the "query ok" toast in checkCache when true.
     */
    protected boolean Alarm_set = false;
    protected String m_szDevName = "";
    protected String m_szDevStatus = "";
    /**
     * The numeric values match the CMD_* constants below, so httpSuccess can switch on this field
     * directly.
     */
    protected int m_ihttpStatus = 0; //0查询 1设置 2查询爱施话 3设置爱施话 -1补充

    /**
     * Cleared by saveStatus, deleteStatus and a confirmed exit; while true, toExit asks before
     * leaving.
     */
    protected boolean isAltered = false;//有无改变设置项的标志，（如有改变则显示离开询问页）

    private static final int HTTP_DEFEAT = 799;
    private static final int EXIT_SURE = 801;

    protected ResponseHandler m_httpRspHdlr;

    protected boolean iscmd = true;

    protected HttpWrap httpWrap;

    protected final static int CMD_QUERY = 0;
    protected final static int CMD_COMMIT = 1;
    protected final static int CMD_QUERY_HY = 2;
    protected final static int CMD_COMMIT_HY = 3;
    protected final static int CMD_COMMIT_SUPPLY = -1;

    protected DevCnf devCnf;
    protected CmdEntity cmd;
    private ACache aCache;

    public final static int index_type = 1028;
    protected static final String OP_DEL = "del";
    protected static final String OP_SET = "set";
    protected static final String OP_GET = "get";

    protected String cmdCode;
    private boolean isForeground = true;
    private ViewStub IviewStub = null;
    /**
     * Prefix put in front of reply payloads (m_szResponse) before they are handed on, on both the
     * ResponseHandler and httpCallback paths.
     */
    public static final String CMD_HEAD = "0&9&";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The HTTP wrapper and the cache must exist before any send; the receiver is registered
        // here and unregistered in onDestroy, so the two stay paired for the activity's lifetime.
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
        m_httpRspHdlr = new ResponseHandler();
        aCache = ACache.get(getApplication());
        // 广播接收
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvetix.tracker.push2cmd");
        filter.addAction("com.lorvetix.tracker.push2tab");
        filter.addAction("com.lorvetix.tracker.pushWhitecmd");
        receiver = new PushCmdReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        // Must match the registerReceiver in onCreate, or the receiver would leak past the
        // activity.
        unregisterReceiver(receiver);
        loadingDialogDismiss();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained many times, for example after a dialog closes, so enterFirst relies
        // on m_bFirst to fire only once.
        if (hasFocus) {
            enterFirst();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultOne(requestCode, resultCode, data);
    }

    protected void onActivityResultOne(final int requestCode, final int resultCode, final Intent data) {}

    //第一次进入向后台请求获取状态（除爱施话）
    protected void enterFirst() {
        // Devices with protocol "1" never trigger the first request, and m_bFirst stays true for
        // them.
        if (m_bFirst && !"1".equals(m_szDevProtocol)) { //去第一次进入的请求
            m_bFirst = false;
            noCache();
        }
    }

    //缓存查询
    private boolean checkCache(boolean toast) {
        // The cache key is only the command code, so the IMEI check below stops an entry saved for
        // another device from being reused.
        CmdEntity cmdEntity = (CmdEntity) aCache.getAsObject(cmdCode);// 查询指令缓存
        if (cmdEntity != null && cmdEntity.getImei().equals(m_szDevDid)) {
            cmd = cmdEntity;
            // Toasts only when the caller asks, Alarm_set is off, the not flag is set and the
            // cached entry came from a "get" method.
            if (toast && !Alarm_set && not && cmdEntity.getMethod().equals("get")) {
                Toast.makeText(this, R.string.str_msgdlg_query_ok, Toast.LENGTH_SHORT).show();
            }
            hadCache();
            return true;
        }
        return false;
    }

    //初始化基础点击事件
    protected void setClick(View... views) {
        for (View v : views) {
            v.setOnClickListener(clickListener);
        }
    }

    //解析bundle
    protected void parserBundle() {
        // Wires the title-bar back button before reading extras; keys missing from the bundle
        // leave the field defaults (empty strings, false, null devCnf).
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(clickListener);
        m_bundle = this.getIntent().getExtras();
        if (m_bundle != null) {
            //从bundle中设置成员变量值
            if (m_bundle.containsKey("devDid")) {
                m_szDevDid = m_bundle.getString("devDid");
            }
            if (m_bundle.containsKey("devProtocol")) {
                m_szDevProtocol = m_bundle.getString("devProtocol");
            }
            if (m_bundle.containsKey("cmdVersion")) {
                m_cmdVersion = m_bundle.getBoolean("cmdVersion");
            }
            if (m_bundle.containsKey("isNewCmd")) {
                m_isNewCmd = m_bundle.getBoolean("isNewCmd");
            }
            if (m_bundle.containsKey("devName")) {
                m_szDevName = m_bundle.getString("devName");
            }
            if (m_bundle.containsKey("devStatus")) {
                m_szDevStatus = m_bundle.getString("devStatus");
            }
            if (m_bundle.containsKey("modelId")) {
                m_szModelId = m_bundle.getString("modelId");
            }
            if (m_bundle.containsKey("devCnf")) {
                devCnf = m_bundle.getParcelable("devCnf");
            }
        }
    }

    //退出有更改设置询问页，否则直接退出
    public void toExit(int returnReason, boolean toLogin) {
        // With unsaved changes the exit is deferred to the EXIT_SURE dialog, whose positive button
        // clears isAltered and calls sure2Exit.
        if (isAltered) {
            showConfirmDlg(EXIT_SURE, getString(R.string.config_exit), dialogClick);
        } else {
            super.toExit(returnReason, toLogin);
        }
    }

    public void toExit(int returnReason, Intent intent, boolean toLogin) {
        if (isAltered) {
            showConfirmDlg(EXIT_SURE, getString(R.string.config_exit), dialogClick);
        } else {
            super.toExit(returnReason, intent, toLogin);
        }
    }

    private View.OnClickListener clickListener = v -> {
        // The back button still falls through to procOnClick, so subclasses see every click,
        // including this one.
        if (v.getId() == R.id.app_items_imageButton_left) {
            back();
        }
        procOnClick(v);
    };

    protected void procOnClick(View v) {
    }

    protected abstract void sure2Exit();

    protected DialogInterface.OnClickListener dialogClick = (dialog, which) -> {
        // Assumes every dialog using this listener is a CustomDialog; its id routes the click in
        // onDialogClick.
        int dialogId = ((CustomDialog) dialog).getId();
        onDialogClick(dialogId, which);
    };

    protected void onDialogClick(int id, int which) {
        switch (id) {
            case EXIT_SURE:
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    isAltered = false;
                    sure2Exit();
                }
                break;
            case HTTP_DEFEAT:
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    netRetry();
                }
                break;
            case index_type:
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    // Only records the confirmation; subclasses read m_dTitle to act on it.
                    m_dTitle = true;
                }
                break;
        }
    }

    /**
     * Handles the versioned reply path: a successful JSON reply is held in m_szResponse during
     * onSuccess and only processed in onFinish through netFinish.
     */
    public class ResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Becomes 1 after a reply with errorcode 0; nothing in this class sets it back except
         * setHttpCode.
         */
        private int httpCode = 0;

        public int getHttpCode() {
            return httpCode;
        }

        public void setHttpCode(int httpCode) {
            this.httpCode = httpCode;
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Skips the retry dialog when the activity is already closing, since showing a dialog
            // then has no window to attach to.
            if (!isFinishing()) {
                showHttpDefeat();
            }
        }

        @Override
        public void onStart() {
            // The cancel dialog is set up only for queries (status 0); netStart runs for every
            // request.
            if (m_ihttpStatus == 0) {
                setCancelDialog();
            }
            netStart();
        }

        @Override
        public void onSuccess(String content) {
            Log.i(TAG, "cmd comtent = " + content);
            m_szResponse = content;
            if (iscmd) {
                if (m_cmdVersion) {
                    JSONObject json;
                    try {
                        json = new JSONObject(content);
                        // Example: {"errorcode":0,"data":"abc"} sets httpCode to 1 and
                        // m_szResponse to "0&9&abc"; any other errorcode, or unparsable text,
                        // falls through to netSuccess with the raw content.
                        if (json.has("errorcode") && json.getInt("errorcode") == 0) {
                            // Writes to the outer handler field, not this instance, so the flag
                            // takes effect only when this handler is m_httpRspHdlr.
                            m_httpRspHdlr.httpCode = 1;
                            m_szResponse = CMD_HEAD + json.getString("data");
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                netSuccess(content);
            }
        }

        @Override
        public void onFinish() {
            loadingDialogDismiss();
            // netFinish runs only after a successful versioned reply; failures and other replies
            // just close the loading dialog.
            if (m_httpRspHdlr.httpCode == 1) {
                netFinish();
            }
        }
    }

    protected abstract void netStart();

    //这里实现请求到指令列表后的相关操作
    protected abstract void netFinish();

    //闹钟门窗提示窗
    public void launchEditTwoLineDlg(Context context, String title, String tip, String detailsOne, String detailsTwo, String leftText, String rightText) {
        Intent newIntent = new Intent(context,
                EditTwoLineDlg.class);
        Bundle newBundle = new Bundle();
        newBundle.putString("editOneDlgTitle", title);
        newBundle.putString("editOneDlgTip", tip);
        newBundle.putString("editOneDlgDetailsOne", detailsOne);
        newBundle.putString("editOneDlgDetailsTwo", detailsTwo);
        newBundle.putString("editOneDlgLeft", leftText);
        newBundle.putString("editOneDlgRight", rightText);
        newIntent.putExtras(newBundle);
        // Only one EditTwoLineDlg is kept open: an existing one is finished before the new one
        // starts; its result comes back through onActivityResultOne with request code 1351.
        if (EditTwoLineDlg.m_instance != null) {
            EditTwoLineDlg.m_instance.finish();
        }
        startActivityForResult(newIntent, 1351);
    }

    //后台发送的键值对，第三个参数为请求方式
    protected void cmdSend(String mt, String[] para, String mtClass, int httpStatus) {
        this.cmdCode = mt;
        this.m_ihttpStatus = httpStatus;
        //      爱施话
        if ("1".equals(m_szDevProtocol)) {
            httpWrap.cmdNew(m_szDevDid, m_szDevProtocol, toArrayStr(para), mt, m_szDevName,
                    "0", httpCallback, mtClass, m_cmdVersion);
        } else {
            // Delegates to the five-argument overload with class "1"; the caller's mtClass lands
            // in its operation parameter, so it must be "GET", "DELETE" or another operation name.
            cmdSend(mt, para, "1", mtClass, httpStatus);
        }
    }

    /**
     * Same routing as cmdSend, but the non-"1" path goes through the overload that forwards ov to
     * cmdNew.
     */
    protected void cmdSendCHLT(String mt, String[] para, String mtClass, int httpStatus, String ov) {
        this.cmdCode = mt;
        this.m_ihttpStatus = httpStatus;
        //      爱施话
        if ("1".equals(m_szDevProtocol)) {
            httpWrap.cmdNew(m_szDevDid, m_szDevProtocol, toArrayStr(para), mt, m_szDevName,
                    "0", httpCallback, mtClass, m_cmdVersion);
        } else {
            cmdSendCHLT(mt, para, "1", mtClass, httpStatus, ov);
        }
    }

    protected void cmdSend(String mt, String[] para, String mtClass, String operation, int httpStatus) {
        this.cmdCode = mt;
        this.m_ihttpStatus = httpStatus;
        String str;
        // For GET and DELETE the backslash escapes that toArrayStr adds are removed, giving plain
        // JSON such as {"val1":"5"}; other operations keep the escaped form.
        if ("GET".equals(operation) || "DELETE".equals(operation))
            str = toArrayStr(para).replaceAll("\\\\", "");
        else str = toArrayStr(para);
        // DELETE also URL-encodes the stripped JSON so it can travel in the query string.
        if ("DELETE".equals(operation)) str = URLEncoder.encode(str);
        // Switches to the versioned command path for GET on new-command devices, except protocol
        // "1" and command "7"; this class only ever sets the flag true here or from the bundle, so
        // it stays on for later requests.
        if ("GET".equals(operation) && m_isNewCmd && !m_szDevProtocol.equals("1") && !mt.equals("7")) {
            m_cmdVersion = true;
        }
        httpWrap.cmdNew(m_szDevDid, m_szDevProtocol, str, mt, m_szDevName,
                mtClass, httpCallback, operation, m_cmdVersion);
    }

    protected void cmdSend(String mt, String[] para, String mtClass, String operation, int httpStatus, boolean switch_) {
        this.cmdCode = mt;
        this.m_ihttpStatus = httpStatus;
        String str;
        if ("GET".equals(operation) || "DELETE".equals(operation))
            str = toArrayStr(para).replaceAll("\\\\", "");
        else str = toArrayStr(para);
        if ("DELETE".equals(operation)) str = URLEncoder.encode(str);
        // Identical to the overload above except that switch_ must also be true before the
        // versioned path is enabled.
        if (switch_ && "GET".equals(operation) && m_isNewCmd && !m_szDevProtocol.equals("1") && !mt.equals("7")) {
            m_cmdVersion = true;
        }
        httpWrap.cmdNew(m_szDevDid, m_szDevProtocol, str, mt, m_szDevName,
                mtClass, httpCallback, operation, m_cmdVersion);
    }

    protected void cmdSendCHLT(String mt, String[] para, String mtClass, String operation, int httpStatus, String ov) {
        this.cmdCode = mt;
        this.m_ihttpStatus = httpStatus;
        String str;
        if ("GET".equals(operation) || "DELETE".equals(operation))
            str = toArrayStr(para).replaceAll("\\\\", "");
        else str = toArrayStr(para);
        if ("DELETE".equals(operation)) str = URLEncoder.encode(str);
        if ("GET".equals(operation) && m_isNewCmd && !m_szDevProtocol.equals("1") && !mt.equals("7")) {
            m_cmdVersion = true;
        }
        httpWrap.cmdNew(m_szDevDid, m_szDevProtocol, str, mt, m_szDevName,
                mtClass, httpCallback, operation, m_cmdVersion, ov);
    }


    /**
     * Stores not_ in the not flag, which later decides whether the loading dialog is dismissed and
     * the success toast shown; this overload never changes m_cmdVersion.
     */
    protected void cmdSendNOT(String mt, String[] para, String mtClass, String operation, int httpStatus, boolean not_) {
        this.cmdCode = mt;
        this.not = not_;
        this.m_ihttpStatus = httpStatus;
        String str;
        if ("GET".equals(operation) || "DELETE".equals(operation))
            str = toArrayStr(para).replaceAll("\\\\", "");
        else str = toArrayStr(para);
        if ("DELETE".equals(operation)) str = URLEncoder.encode(str);
        httpWrap.cmdNew(m_szDevDid, m_szDevProtocol, str, mt, m_szDevName,
                mtClass, httpCallback, operation, m_cmdVersion);
    }

    protected void cmdSendAll(List<cmd_arr> array, String operation, int httpStatus, long delay) {
        // The first two batch overloads reset not to true; the third leaves it as the last single
        // send set it.
        not = true;
        this.m_ihttpStatus = httpStatus;
        httpWrap.cmdNewAll(m_szDevDid, m_szDevProtocol, toArrayStrAll(array), m_szDevName,
                "1", httpCallback, operation, m_cmdVersion, delay);
    }

    protected void cmdSendAll(List<cmd_arr> array, String operation, int httpStatus, String mtClass, MyCallback httpCallback) {
        not = true;
        this.m_ihttpStatus = httpStatus;
        httpWrap.cmdNewAll(m_szDevDid, m_szDevProtocol, toArrayStrAll(array), m_szDevName,
                "1", httpCallback, operation, m_cmdVersion, mtClass);
    }

    /**
     * Unlike the other batch overloads, this one converts parameters according to operation and
     * passes the caller's mtClass instead of "1".
     */
    protected void cmdSendAll(List<cmd_arr> array, String mtClass, String operation, int httpStatus, long delay) {
        this.m_ihttpStatus = httpStatus;
        httpWrap.cmdNewAll(m_szDevDid, m_szDevProtocol, toArrayStrAll(array, operation), m_szDevName, mtClass,
                httpCallback, operation, m_cmdVersion, delay);
    }

    /**
     * Records mtClass in menthed and reports the result to the given callback instead of
     * httpCallback, so the status routing in httpSuccess is bypassed.
     */
    protected void testcmd(String servicename, String imei, String method, String protocol, String[] para, MyCallback mycallback, String methodx, String mtClass){
        this.menthed=mtClass;
        httpWrap.testcmd(servicename, imei, method, protocol, methodx.equals("GET")? toArrayStr(para).replaceAll("\\\\", ""):toArrayStr(para),  mycallback,methodx,mtClass,false);
        Log.i(TAG, "testcmd: "+toArrayStr(para));
    }

    protected void cmdQuerySdzl(String servicename) {
        // Always a fixed "sdzl"/"get" request through httpCallback; cmdCode and m_ihttpStatus keep
        // their previous values.
        httpWrap.cmd(m_szDevDid, m_szDevProtocol, servicename, "sdzl", "get", httpCallback,true);
    }

    //指令组装
    private String toArrayStr(String[] para) {
        // Builds an escaped JSON object whose keys are val1, val2 and so on by 1-based position.
        // Example: {"5","on"} gives {\"val1\":\"5\",\"val2\":\"on\"} with literal backslashes; a
        // null entry is skipped but keeps its number, so {"5",null,"x"} gives val1 and val3.
        if (para == null) {
            return "";
        }
        String res = "{";
        for (int i = 1; i <= para.length; i++) {
            if (null == para[i - 1]) {
                continue;
            }
            res += "\\\"val" + i + "\\\":";
            res += "\\\"" + para[i - 1] + "\\\",";
        }
        // Drops the trailing comma left by the last entry before the brace is closed.
        res = res.substring(0, res.length() - 1);
        res += "}";
        return res;
    }

    /**
     * Produces exactly the same output as toArrayStr.
     */
    private String toArrayStrMode(String[] para) {
        if (para == null) {
            return "";
        }
        String res = "{";
        for (int i = 1; i <= para.length; i++) {
            if (null == para[i - 1]) {
                continue;
            }
            res += "\\\"val" + i + "\\\":";
            res += "\\\"" + para[i - 1] + "\\\",";
        }
        res = res.substring(0, res.length() - 1);
        res += "}";
        return res;
    }

    private String toArrayStrAll(List<cmd_arr> array, String operation) {
        // Each command's parameters are converted the same way as in the single-send overloads,
        // written back with setPar, and the serialized command is collected into a two-slot array.
        String[] cmdArr = new String[2];
        int j = 0;
        String str;
        for (cmd_arr array2 : array) {
            if ("GET".equals(operation) || "DELETE".equals(operation)) {
                str = toArrayStr(array2.getPar()).replaceAll("\\\\", "");
            } else {
                str = toArrayStr(array2.getPar());
            }
            if ("DELETE".equals(operation)) {
                str = URLEncoder.encode(str);
            }
            array2.setPar(str);
            cmdArr[j] = array2.getCmdArr();
            j++;
        }
        return toArrayStrAll(cmdArr);
    }

    private String toArrayStrAll(List<cmd_arr> array) {
        String[] cmdArr = new String[2];
        int j = 0;
        for (cmd_arr array2 : array) {
            // Takes parameters from getParOne and always uses the escaped form, whatever the
            // operation.
            array2.setPar(toArrayStr(array2.getParOne()));
            cmdArr[j] = array2.getCmdArr();
            j++;
        }
        return toArrayStrAll(cmdArr);
    }

    private String toArrayStrAll(String[] cmd_arr) {
        if (cmd_arr == null) {
            return "";
        }
        String res = "[";
        // Only the first and last entries are written; for a two-entry array {"a","b"} the result
        // is [a,b].
        for (int i = 0; i < cmd_arr.length; i++) {
            if (i == 0) {
                res += cmd_arr[i] + ",";
            } else if (i == cmd_arr.length - 1) {
                res += cmd_arr[i];
            }
        }
        res += "]";
        return res;
    }

    protected MyCallback httpCallback = new MyCallback() {
        @Override
        public void onSuccess(String messageCode, final Object data) {
            // Protocol "1" replies always close the loading dialog and go straight to
            // commitHySuccess, ignoring m_ihttpStatus.
            if ("1".equals(m_szDevProtocol)) { //爱施话http返回
                loadingDialogDismiss();
                commitHySuccess(data);
            } else {
                // A plain query (status 0) on the unversioned path is dropped here; only commits,
                // supplies and versioned queries continue.
                if (m_ihttpStatus != 0 || m_cmdVersion) { //查询且非新指令版本时不处理
                    if (not) {
                        loadingDialogDismiss();
                    }
                    try {
                        // Expects a List whose first element is a String, which becomes "0&9&"
                        // plus that element; any other shape throws, and the raw data is passed on
                        // instead.
                        m_szResponse = CMD_HEAD + (String) ((List) data).get(0);
                        netSuccess(m_szResponse);
                    } catch (Exception e) {
                        netSuccess(data);
                    }
                }
            }
        }

        //http请求失败
        @Override
        public void onFailure(String code, final Object tag) {
            loadingDialogDismiss();
            // Code "60062" is not treated as a failure: the code string itself goes down the
            // success path.
            if ("60062".equals(code)) {
                netSuccess(code);
                return;
            }
            // A query failure without a tag shows the generic query-failed tip; a tagged non-"0"
            // code shows its mapped text if the app has one. Pushes arrive via handleErrorcode
            // with a null tag, so during a commit they show nothing.
            if (m_ihttpStatus == 0 && tag == null ) { // 网络异常请求超时
                showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
            } else if (m_app.getErrorTips(code) != null && !code.equals("0") && tag != null) { // 弹出错误码表示的内容
                showTipDlg(m_app.getErrorTips(code));
            }
        }

        @Override
        public void onStart() {
            // showdialog refuses to stack a second loading dialog when one is already showing.
            showdialog();
            netStart();
        }
    };

    protected void netSuccess(Object data) {
        httpSuccess(data);
    }

    protected void httpSuccess(Object data) {
        Log.i(TAG, "okhttp_log , response = " + data);
        // A commit or supply makes the cached query for cmdCode stale, so it is removed before the
        // result is dispatched.
        if (m_ihttpStatus == 1 || m_ihttpStatus == -1) {
            deleteStatus();
        }
        switch (m_ihttpStatus) {
            case CMD_QUERY:
                querySuccess(data);
                break;
            case CMD_COMMIT:
                commitSuccess(data);
                break;
            case CMD_QUERY_HY:
                // The status 2 branch assumes a String reply and passes the extracted password to
                // queryHySuccess.
                String hyInfo = (String) data;
                queryHySuccess(getHyPw(hyInfo));
                break;
            case CMD_COMMIT_HY:
                commitHySuccess(data);
                break;
            case CMD_COMMIT_SUPPLY:
                supplySuccess(data);
                break;
            default:
                defaultSuccess(data);
                break;
        }
    }

    //推送错误码处理
    protected void handleErrorcode(String errorcode){
        // isForeground follows onResume and onPause, so pushes received while the screen is hidden
        // are ignored.
        if (isForeground) { //仅前台提示
            httpCallback.onFailure(errorcode, null);
        }
    }

    private String getHyPw(String info) {
        // Splits on "</br>" and returns the text after the first colon on the first line
        // containing PASSWORD; "USER:a</br>PASSWORD:1234" yields "1234", and "0000" is returned
        // when no line matches.
        String[] array_data = info.split("<\\/br>");
        for (int j = 0; j < array_data.length; j++) {
            if (array_data[j].contains("PASSWORD")) {
                return array_data[j].split(":")[1];
            }
        }
        return "0000";
    }

    protected void analysisResponse() {
    }

    /**
     * 查询爱施话
     */
    protected void queryHySuccess(Object password) {
    }

    /**
     * 设置爱施话
     */
    protected void commitHySuccess(Object data) {
        // Success is judged only by the reply text containing "OK"; any other reply shows nothing.
        if (data != null && data.toString().contains("OK")) {
            deleteStatus();
            showTipDlg(getString(R.string.str_msgdlg_set_ok));
        }
    }

    private void querySuccess(Object data) {
        // The query result is saved to the cache before analysisResponse runs, so subclasses parse
        // the same text that was stored.
        m_szResponse = String.valueOf(data);
        saveStatus();
        if (not) {
            Toast.makeText(BaseCmdCacheActivity.this, R.string.str_msgdlg_query_ok, Toast.LENGTH_SHORT).show();
        }
        analysisResponse();
    }

    protected void supplySuccess(Object data) {
    }

    protected void defaultSuccess(Object data) {
    }

    protected void commitSuccess(Object data) {
        // The popup is shown for every status except "0".
        if (!m_szDevStatus.equals("0")) {
            showPopup();
        }
    }

    //指令缓存
    protected void saveStatus() {
        isAltered = false;
        // Reuses an entity loaded by checkCache, refreshing its time and content, so the cached
        // command keeps its original method; a new entity is created only when none is held.
        if (cmd != null) {
            cmd.setTime(System.currentTimeMillis());
            cmd.setContent(m_szResponse);
        } else {
            cmd = new CmdEntity(m_szDevDid, m_szResponse, System.currentTimeMillis(), cmdCode);
        }
        // 2 * 60 * 60 = 7200 seconds, so each cached command expires after two hours.
        aCache.put(cmdCode, cmd, 2 * 60 * 60);// 将设备指令存入缓存2小时 单位为s
    }

    //删除指定缓存
    protected void deleteStatus() {
        // A null or empty cmdCode means no send has run yet, so there is nothing to remove.
        if (cmdCode != null && !"".equals(cmdCode)) {
            isAltered = false;
            aCache.remove(cmdCode);
        }
    }

    //查询网络和提示语
    private void showHttpDefeat() {
        // The text depends on whether a query (0) or anything else failed; the HTTP_DEFEAT id
        // routes the OK button to netRetry.
        showDlg(HTTP_DEFEAT, m_ihttpStatus != 0 ? getString(R.string.str_app_setting_feedback_failed)
                : getString(R.string.str_monitor_query_act_fail), getString(R.string.opt_tip_defeat),
                null, getString(R.string.str_edit_one_line_btn_right_ok));
    }


    private void showdialog() {
        if (loadingDialogInShowing()){
            return;
        }
        // Any non-query status shows the "setting" message; queries show the "querying" message.
        if (m_ihttpStatus != 0) {
            loadingDialogShow(getString(R.string.str_app_main_in_setting),true);
        } else
            loadingDialogShow(getString(R.string.str_app_main_in_qureying),false);
    }
    //没有缓存时向后台请求
    protected abstract void noCache();

    //有缓存时的处理
    protected void hadCache() {
        // Under the same not flag that governs the success path, a cache hit also closes the
        // loading dialog.
        if (not) {
            loadingDialogDismiss();
        }
    }

    protected abstract void netRetry();

    @Override
    public int dp2px(int context) {
        // Converts dp to pixels with the screen density and truncates; for example 16 dp at
        // density 2.0 gives 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, context, getResources()
                .getDisplayMetrics());
    }

    public void back() {
        sure2Exit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed only when no loading dialog is up; otherwise the default
                // handling runs.
                if (!loadingDialogInShowing()) {
                    back();
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private PushCmdReceiver receiver;

    private class PushCmdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "push2tab" only hides the popup; the two command pushes are handled only when they
            // name this device and carry an errorcode.
            switch (intent.getAction()) {
                case "com.lorvetix.tracker.push2tab":
                    hidePopup();
                    break;
                case "com.lorvetix.tracker.push2cmd":
                case "com.lorvetix.tracker.pushWhitecmd":
                    if (intent.hasExtra("JN_IMEI") && intent.getStringExtra("JN_IMEI").equals(m_szDevDid)
                            && intent.hasExtra("errorcode")) {
                        String code = intent.getStringExtra("errorcode");
                        if (intent.hasExtra("mt")) {
                            // A push naming the current command first tries the cache; on a hit
                            // checkCache loads the entry and calls hadCache, and only a miss
                            // raises the error. A push for another command is ignored.
                            if (intent.getStringExtra("mt").equals(cmdCode) && !checkCache(true)){
                                handleErrorcode(code);
                            }
                            return;
                        }
                        // Pushes without an mt extra always go through error handling.
                        handleErrorcode(code);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected void showPopup() {
        // A ViewStub can be inflated only once, so the first call inflates it and later calls just
        // toggle its visibility.
        if (IviewStub == null) {
            IviewStub = findViewById(R.id.popupwindow);
            IviewStub.inflate();
        } else {
            IviewStub.setVisibility(View.VISIBLE);
        }
    }

    protected void hidePopup() {
        // Does nothing until showPopup has run at least once.
        if (IviewStub != null) {
            IviewStub.setVisibility(View.GONE);
        }
    }
}

/*
 * Builds the operations tab of the device detail screen as a grid or list of command items and
 * opens the matching screen when one is tapped. Setup runs once, the first time the tab becomes
 * visible: it reads the arguments bundle, parses the model feature JSON into a DevFunSet_old, then
 * initWidget fills cmdItems and initVal attaches the adapter. Items come from two sources: fixed
 * items chosen by protocol, model id and feature flags, and script items read from the "js" text
 * file for power level 3 users. The static getOptCode and getOptTipMsgResId turn a command reply
 * into an error code and then into a message resource.
 */
package com.lorvetix.tracker_old;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.AppBaseFragment;
import com.lorvetix.tracker.R;
import com.util.DevFunSet_old;
import com.util.TabOptItem;
import com.widget.DialogButton;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 模块：设备详细信息页
 * <p/>
 * 子模块：设备详细信息页 - 操作 Tab 页
 */
public class AppMoreInfoTabOpt extends AppBaseFragment {

    private static final String TAG = "AppMoreInfoTabOpt";

    // 设置
    private static final int sos_num = 0x0301;                   // 紧急号码
    /**
     * Together with sos_num above, these item ids are stored in each fixed TabOptItem and matched
     * in procOnClick to choose the screen to open. sensor_t and temp are public and are also
     * passed on as the "index" argument.
     */
    private static final int terminal_number = 0x0302;           // 终端号码
    private static final int alarm = 0x0300;                     // 报警设置
    private static final int power_save = 0x0303;                // 省电模式
    private static final int standby_mode = 0x0304;              // 待机模式
    private static final int timer_swith = 0x0308;              // 定时开关机
    private static final int device_trace = 0x0305;              // 设备日志
    private static final int sms = 0x0306;                       // 短信通道
    private static final int listen = 0x0309;                    // 监听
    private static final int clock = 0x0307;                     // 闹钟
    private static final int master_num = 0x0310;                // 管理员手机号码
    private static final int cut_link = 0x0311;                  // 断开与服务器的连接
    private static final int car_type = 0x0314;                  // 车辆类型
    private static final int pedometer = 0x0313;                   // 计步器
    private static final int examination = 0x0315;               // 汽车线上体检
    private static final int shutdown = 0x0316;               // 关机
    private static final int push = 0x0317;               // 升级推送
    public static final int sensor_t = 0x0323;               // T传感器
    public static final int temp = 0x0325;               // T电池


    /**
     * 页面中的 GridView 列表
     */
    private AbsListView optList;

    /**
     * Created in initVal, after initWidget has filled cmdItems, because getCount reads cmdItems
     * directly.
     */
    private OptListAdapter listAdapter;

    /**
     * Built once in initWidget and read by position in both the adapter and the click listener, so
     * its order is the order shown on screen.
     */
    private List<TabOptItem> cmdItems;
    /**
     * 主页(InfoAppTab)
     */
    private AppMoreInfoTab m_actParent = null;

    /**
     * Appended to a one-digit code plus "!" to form the substrings that getOptCode looks for in a
     * reply, for example "0&!".
     */
    public static final String OPT_SPLIT_FLAG = "&";
    public static final String OPT_HTTP_ON_FAILURE = "OPT_HTTP_ON_FAILURE";
    public final static int HTTP_HY_MYSELF = 0;  //HY 设备自身配置
    public final static int HTTP_HY_CONFIG = 1;  //盒子配置信息
    public final static int HTTP_HY_VERSION = 2;  //盒子版本信息
    private final static int dealer_cmd = 4;  //盒子下行指令
    public final static int HTTP_HY_SMS = 7;  //HY 设备短信通道
    public final static int HTTP_HY_CUT_LINK = 8;  //HY 设备重连
    public final static int HTTP_HY_SET = 14;  //HY 设备参数设置
    /**
     * The codes returned by getOptCode and mapped to messages by getOptTipMsgResId. They are
     * strings, so compare them with equals.
     */
    public static final String OPT_ERR_CODE_SUCCESS = "0";                 // 操作成功
    public static final String OPT_ERR_CODE_TIMEOUT = "1";                 // 超时
    public static final String OPT_ERR_CODE_BLOCK = "2";                 // 禁下发
    public static final String OPT_ERR_CODE_DB = "3";                 // 数据库错
    public static final String OPT_ERR_CODE_PARA = "4";                 // 参数错误
    public static final String OPT_ERR_CODE_PERMISSION = "5";                 // 无权限
    public static final String OPT_ERR_CODE_DATA_NULL = "6";                 // 返回数据空
    public static final String OPT_ERR_CODE_UNDEFINE = "7";                 // 未定义

    public final static int HTTP_EL_QUERY = 0x0202;  // E1系列状态查询
    public final static int HTTP_EL_SET = 0x0203;  // E1系列参数设置
    public final static int HTTP_EL_SMS = 0x0205;  // E1系列短信通道
    public final static int HTTP_EL_VERSION = 0x0207;  // E1系列版本信息
    public final static int HTTP_EL_TERM_NUM_SET = 0x0221;  // E1系列发送终端号码
    public final static int HTTP_EL_TERM_NUM_GET = 0x0222;  // E1系列获取终端号码

    /**
     * 用户权限等级
     */
    private int m_szPower = 1;
    /**
     * 设备号
     */
    private String m_szDevDid = "";
    /**
     * 协议类型 1-HY 协议
     */
    private String m_szDevProtocol = "";
    //设备状态（0-离线，1-在线）
    private String m_szDevStatus = "";

    /**
     * 设备型号 id
     */
    private String m_szModelId = "";
    /**
     * 设备型号 功能配置
     */
    private String m_szModelFun = "";

    /**
     * Copied from the arguments and passed unchanged to AppMoreInfoDealerCmd in launchTabOpt.
     */
    private boolean m_cmdVersion = false;

    /**
     * When true, the master number item is not added and the sos_num item opens AppGurdianshipNum
     * instead of AppMoreInfoTabOptSosNum.
     */
    private boolean m_isNewCmd = false;

    /**
     * 设备名
     */
    private String m_szDevName = "";

    /**
     * 权限
     */
    private boolean m_permission = false;

    /**
     * Makes the setup in setUserVisibleHint run only the first time the tab becomes visible. After
     * that, visibility changes do not rebuild the list.
     */
    private boolean firstHint = true;

    /**
     * 工厂返回的功能参数set
     */
    private DevFunSet_old m_devFunSet = null;

    /**
     * Only stores args. Nothing is read from them until setUserVisibleHint, so callers must
     * include keys such as "devDid", "devProtocol", "modelId", "permission" and, when present,
     * "modelFun".
     */
    public static AppMoreInfoTabOpt newInstance(Bundle args) {
        Log.i(TAG, "newInstance(" + args + ")->Entry");
        AppMoreInfoTabOpt f = new AppMoreInfoTabOpt();
        f.setArguments(args);

        Log.i(TAG, "newInstance()->Exit");
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()->Entry香港");

        // With no container the fragment has no view, and getView() in setUserVisibleHint would
        // then return null.
        if (container == null) {
            return null;
        }

        // The layout is chosen by locale: a language code of "zh" selects the _ch layout, and any
        // other language selects the default. initWidget accepts either a GridView or a ListView
        // under opt_item_list.
        int resId = R.layout.app_more_info_tab_opt;
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            resId = R.layout.app_more_info_tab_opt_ch;
        View v = inflater.inflate(resId, container, false);

        Log.i(TAG, "onCreateView()->Exit");
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This is where setup happens, not onCreateView. It relies on the activity being an
        // AppMoreInfoTab and on the view already existing, because initWidget looks up the list
        // inside getView().
        if (firstHint && isVisibleToUser) {
            firstHint = false;
            Bundle args = getArguments();
            if (args == null) {
                throw new IllegalStateException("bundle null in [AppMoreInfoTabOpt]");
            }
            // 准备数据
            m_szPower = args.getInt("user_power", 1);
            m_szDevDid = args.getString("devDid");
            m_szDevProtocol = args.getString("devProtocol");
            m_cmdVersion = args.getBoolean("cmdVersion");
            m_isNewCmd = args.getBoolean("isNewCmd");
            m_szDevName = args.getString("devName");
            m_szDevStatus = args.getString("devStatus");
            m_szModelId = args.getString("modelId");
            m_permission = args.getBoolean("permission");
            // Without "modelFun", m_devFunSet stays null and layoutItemByProtocolAndType adds no
            // fixed items.
            if (args.containsKey("modelFun")) {
                m_szModelFun = args.getString("modelFun");
                try {
                    m_devFunSet = new DevFunSet_old(JSON.parseObject(m_szModelFun));
                } catch (JSONException e) {
                    // If the JSON is malformed, m_devFunSet also stays null, so the only items
                    // possible are the script items for power 3.
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "Did = " + m_szDevDid + ", Protocol = " + m_szDevProtocol + ", Type = " + m_szModelId);
            // 获取主页
            m_actParent = (AppMoreInfoTab) getActivity();
            if (m_actParent == null) {
                throw new IllegalStateException("Parent's Activity null in [AppMoreInfoTabOpt]");
            }
            // 初始化 UI
            View view = getView();
            // The order matters: initWidget sets optList and cmdItems, and initVal needs both.
            initWidget(view);
            initVal();
        }
    }

    /**
     * <p/>
     * 方法：初始化已准备好的数据
     */
    private void initVal() {
        // Attaches the click listener and adapter. For a ListView it first adds two headers and
        // two footers (a 33dp white gap and a 1dp gray line at each end). Headers must be added
        // before setAdapter.
        listAdapter = new OptListAdapter();
        optList.setOnItemClickListener(onItemClickListener);
        // Only the ListView gets headers. That is why onItemClick subtracts 2 from list positions
        // but not from grid positions.
        if (optList instanceof ListView) {
            ListView temp = (ListView) optList;
            temp.addHeaderView(getDiviView(33, R.color.white));
            temp.addHeaderView(getDiviView(1, R.color.z_gray));
            temp.addFooterView(getDiviView(1, R.color.z_gray));
            temp.addFooterView(getDiviView(33, R.color.white));
        }
        optList.setAdapter(listAdapter);
    }

    /**
     * Opens AppMoreInfoDealerCmd for a script item. The script text loaded by layoutItemByPower is
     * passed along with the item itself, so the item needs a non-empty script. Without one, an
     * error dialog is shown instead.
     */
    private void launchTabOpt(int position) {
        if (script != null && !"".equals(script)) {
            TabOptItem obj = cmdItems.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("devDid", m_szDevDid);
            bundle.putString("devProtocol", m_szDevProtocol);
            bundle.putString("script", script);
            bundle.putBoolean("cmdVersion", m_cmdVersion);
            bundle.putString("devName", m_szDevName);
            // TabOptItem.TAG is the key, so the receiving screen reads the item back as a
            // Parcelable.
            bundle.putParcelable(TabOptItem.TAG, obj);
            Intent intent = new Intent(m_actParent, AppMoreInfoDealerCmd.class);
            intent.putExtras(bundle);
            m_actParent.toIntent(intent, true, 1, true);
        } else {
            m_actParent.showErrDlg(getString(R.string.throw_exception));
        }
    }

    /**
     * <p/>
     * 方法：获取分割线
     *
     * @param height 线高度
     * @param color  背景资源
     */
    private View getDiviView(int height, int color) {
        // Builds a plain colored spacer row for list headers and footers. height is in dp and
        // converted with dp2px. color is a resource id passed to setBackgroundResource.
        View view = new View(m_actParent);
        // Uses AbsListView.LayoutParams because the view is added directly to a list as a header
        // or footer.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_actParent.dp2px(height));
        view.setLayoutParams(params);
        view.setBackgroundResource(color);

        return view;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View v, int position, long id) {
            // A GridView passes every position. In a ListView only data rows pass: with 5 items,
            // positions 2 to 6 pass, while 0 and 1 (headers) and 7 and 8 (footers) are ignored.
            if (optList instanceof GridView || (position >= 2 && position - 2 < cmdItems.size())) {

                // ListView 前有两个头部分割线
                position = optList instanceof ListView ? position - 2 : position;

                cmdItems.get(position).getId();

                // Items where isDealer() is true go through launchTabOpt and need the device to be
                // online. Other items need m_permission and go to procOnClick.
                if (cmdItems.get(position).isDealer()) {
                    // Status "0" means offline, and the command is not sent.
                    if (m_szDevStatus.equals("0")) {
                        m_actParent.showErrDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
                        return;
                    }

                    String alert = cmdItems.get(position).getAlert();

                    // A non-empty alert text asks for confirmation first. Only the positive button
                    // launches. The position is copied into a final local so the dialog callback
                    // can use it.
                    if (alert != null && !"".equals(alert)) {
                        final int itemPosition = position;
                        m_actParent.showConfirmDlg(0, alert, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    launchTabOpt(itemPosition);
                                }
                            }
                        });
                    } else {
                        launchTabOpt(position);
                    }

                } else {
                    // Without permission only a tip is shown. Power level 3 users without
                    // permission only have script items, so they never reach this branch.
                    if (m_permission) {
                        procOnClick(cmdItems.get(position));
                    } else {
                        m_actParent.showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_tip_permission));
                    }
                }
            }
        }
    };

    /**
     * Draws cmdItems rows. In a grid each cell has an icon and no divider. In a list each row has
     * a divider below it, except the last row.
     */
    private class OptListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count excludes the ListView headers and footers. The list adds those positions
            // itself.
            return cmdItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // hold 对象
            OptHolder holder = null;
            // 初始化视图
            if (convertView == null) {
                // Grid cells and list rows use different item layouts. The holder looks up the
                // same ids in both.
                if (optList instanceof GridView) {
                    convertView = LayoutInflater.from(m_actParent).inflate(R.layout.opt_list_item_ch, null);
                } else {
                    convertView = LayoutInflater.from(m_actParent).inflate(R.layout.opt_list_item, null);
                }
                // hold init
                holder = new OptHolder(convertView);
                // hold bind
                convertView.setTag(holder);
            } else {
                holder = (OptHolder) convertView.getTag();
            }
            // 获取到当前的条目对象
            TabOptItem o = cmdItems.get(position);
            holder.txt.setText(o.getName());

            // Only grid cells show o.getIcon(). List rows keep whatever icon their layout defines.
            if (optList instanceof GridView) {
                holder.icon.setText(o.getIcon());
                holder.divi.setVisibility(View.GONE);
            } else {
                // The last list row hides its divider because the 1dp gray footer added in initVal
                // already draws a line there.
                if (position == cmdItems.size() - 1) {
                    holder.divi.setVisibility(View.GONE);
                } else {
                    holder.divi.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Caches the three child views so a recycled convertView is not searched again.
         */
        private class OptHolder {

            private TextView txt;
            private View divi;
            private IconTextView icon;


            public OptHolder(View v) {
                txt = (TextView) v.findViewById(R.id.opt_list_item_txt);
                divi = v.findViewById(R.id.opt_list_item_divi);
                icon = (IconTextView) v.findViewById(R.id.opt_list_next_img);
            }
        }
    }

    /**
     * <p/>
     * 方法：初始化 UI 控件
     *
     * @param v
     */
    private void initWidget(View v) {

        try {
            // If opt_item_list is not a GridView, the cast throws and the same view is taken as a
            // ListView. Whichever type ends up in optList decides the header offset, item layout
            // and divider handling.
            optList = (GridView) v.findViewById(R.id.opt_item_list);
        } catch (ClassCastException e) {
            optList = (ListView) v.findViewById(R.id.opt_item_list);
        }

        cmdItems = new ArrayList<TabOptItem>();
        // 布局项目（协议、功能)
        if (m_permission || m_szPower != 3) {
            layoutItemByProtocolAndType();
        }
        // 布局项目（权限）
        if (m_szPower == 3) {
            layoutItemByPower();
        }
    }

    /**
     * Set only by layoutItemByPower. It stays null for other power levels, and launchTabOpt then
     * shows an error.
     */
    private String script;

    /**
     * Reads the app's "js" text file. An empty text adds nothing. Otherwise "script" sets the
     * shared script, and each entry in "info" becomes an item built from its "name", "cmd",
     * "function", optional "cmdNum" and optional "alert".
     */
    private void layoutItemByPower() {
        String jsonText = m_actParent.m_app.readFileTxt("js");
        // Only an empty string is skipped. Any other text goes to JSON.parseObject, and fastjson
        // throws on text that is not a JSON object.
        if (!"".equals(jsonText)) {
            JSONObject js = JSON.parseObject(jsonText);
            if (js.containsKey("script")) {
                script = js.getString("script");
            }
            if (js.containsKey("info")) {
                JSONArray infos = js.getJSONArray("info");
                for (Object info : infos) {
                    JSONObject jobj = (JSONObject) info;
                    String name = jobj.getString("name");
                    String cmd = jobj.getString("cmd");
                    String web = jobj.getString("function");
                    // With no "cmdNum" the item gets 4 and the general icon. Example: cmdNum 2
                    // selects the status icon, while cmdNum 7 keeps the general icon but stores 7
                    // as the item number.
                    int cmdNum = 4;
                    int icon = R.string.operate_currency;
                    if (jobj.containsKey("cmdNum")) {
                        cmdNum = jobj.getIntValue("cmdNum");
                        switch (cmdNum) {
                            case 1:
                                icon = R.string.operate_version;
                                break;
                            case 2:
                                icon = R.string.operate_status;
                                break;
                            case 3:
                                icon = R.string.operate_param;
                                break;
                            case 25:
                                icon = R.string.operate_restart;
                                break;
                            default:
                                break;
                        }
                    }
                    // The five-argument constructor carries the command and function text that
                    // AppMoreInfoDealerCmd receives through launchTabOpt.
                    TabOptItem item = new TabOptItem(cmdNum, icon, name, cmd, web);
                    if (jobj.containsKey("alert")) {
                        item.setAlert(jobj.getString("alert"));
                    }
                    cmdItems.add(item);
                }
            }
        }
    }

    /**
     * <p/>
     * 方法：布局功能项(协议、功能）
     */
    private void layoutItemByProtocolAndType() {

        // Returns with no fixed items when the feature set is missing or could not be parsed.
        if (m_devFunSet == null) {
            return;
        }

        // 闹钟
        if ("21".equals(m_szModelId)) {
            // Model "21" gets the clock item. It is also excluded from power save and counted with
            // the k30 group below.
            cmdItems.add(new TabOptItem(clock, R.string.operate_clock, getString(R.string.clock_title)));
        }
        // 报警
        cmdItems.add(new TabOptItem(alarm, R.string.operate_alarm, getString(R.string.str_app_fragment_info_tab_opt_alarm)));

        // 设置
        if (m_devFunSet.m_bBrk) {
            // When m_bBrk is set, cut_link is always added, and master_num is added only for the
            // old command set.
            cmdItems.add(new TabOptItem(cut_link, R.string.operate_cutlink, getString(R.string.str_app_fragment_info_tab_opt_cut_link)));
            if (!m_isNewCmd) {
                cmdItems.add(new TabOptItem(master_num, R.string.operate_master_num, getString(R.string.str_app_fragment_info_tab_opt_master_num)));
            }
        }
        // 省电模式
        if ("10".equals(m_szModelId) || "15".equals(m_szModelId) || "23".equals(m_szModelId) || "32".equals(m_szModelId)) {
            // Models 10, 15, 23 and 32 get standby mode. Other models get power save unless they
            // are k30 or model 16 or 21.
            cmdItems.add(new TabOptItem(standby_mode, R.string.operate_powersave, getString(R.string.str_app_fragment_info_tab_opt_standby_mode)));
        } else {
            // K30
            if (!m_devFunSet.m_bk30 && !"16".equals(m_szModelId) && !"21".equals(m_szModelId)) {
                cmdItems.add(new TabOptItem(power_save, R.string.operate_powersave, getString(R.string.str_app_fragment_info_tab_opt_power_save)));
            }
        }

        // OBD devices get three items together: examination, car type and upgrade push.
        if (m_devFunSet.m_bObd) {
            // 汽车线上体检
            cmdItems.add(new TabOptItem(examination, R.string.operate_examination, getString(R.string.str_app_fragment_info_tab_opt_examination)));
            //车辆类型
            cmdItems.add(new TabOptItem(car_type, R.string.operate_cartype, getString(R.string.car_type_title)));
            // 升级推送
            cmdItems.add(new TabOptItem(push, R.string.operate_push, getString(R.string.str_app_fragment_info_tab_opt_push)));
        }

        if (m_devFunSet.m_bListen) {
            // 监听
            cmdItems.add(new TabOptItem(listen, R.string.operate_listen, getString(R.string.str_app_fragment_info_tab_opt_listen)));
        }

        // Adds nothing when getSensorT() is 0. Otherwise it adds one item, sensor_t or temp
        // depending on m_bsensor_t, and both use the same label.
        if (m_devFunSet.getSensorT() != 0) {
            // T传感器/T电池
            if (m_devFunSet.m_bsensor_t) {
                cmdItems.add(new TabOptItem(sensor_t, R.string.sensor_t, getString(R.string.str_app_fragment_info_tab_opt_sensor_t)));
            } else {
                cmdItems.add(new TabOptItem(temp, R.string.sensor_t, getString(R.string.str_app_fragment_info_tab_opt_sensor_t)));
            }
        }

        // Protocol "1" skips this whole block. Example: model "16" with m_bk30 false gets sos_num
        // renamed to the manage-number label, then shutdown, no timer switch (model 16),
        // device_trace and terminal_number.
        if (!"1".equals(m_szDevProtocol)) {
            // 紧急号码/云主机通话监督员
            cmdItems.add(new TabOptItem(sos_num, R.string.operate_guardianship_number, getString(R.string.str_app_fragment_info_tab_opt_sos_num)));
            // The label is changed through cmdItems.size() - 1, so this must run directly after
            // the sos_num item is added.
            if (!m_devFunSet.m_bk30 && !"7".equals(m_szModelId) && !"21".equals(m_szModelId)) {
                cmdItems.get(cmdItems.size() - 1).setName(getString(R.string.str_app_fragment_info_tab_opt_sos_manage_num));
            }
            // This group (k30 flag, model 16 or 21) matches the models excluded from power save
            // above.
            if (m_devFunSet.m_bk30 || "16".equals(m_szModelId) || "21".equals(m_szModelId)) {
                // k30
                cmdItems.add(new TabOptItem(shutdown, R.string.operate_shutdown, getString(R.string.str_app_fragment_info_tab_opt_shutdown)));
                if (!"16".equals(m_szModelId)) {
                    cmdItems.add(new TabOptItem(timer_swith, R.string.operate_switch, getString(R.string.str_app_fragment_info_tab_opt_timer_swith)));
                }
                cmdItems.add(new TabOptItem(device_trace, R.string.operate_powersave, getString(R.string.str_app_fragment_info_tab_opt_power_save)));
            }
            // 终端号码
            cmdItems.add(new TabOptItem(terminal_number, R.string.operate_terminal, getString(R.string.str_app_fragment_info_tab_opt_terminal_number_opt)));
        }

        if (m_devFunSet.m_pdm) {
            // 计步器
            cmdItems.add(new TabOptItem(pedometer, R.string.operate_ped, getString(R.string.str_app_fragment_info_tab_opt_pedometer)));
        }

        // Sorts with TabOptItem's natural order. The display order therefore does not follow the
        // order of the add calls above.
        Collections.sort(cmdItems);
    }

    /**
     * <p/>
     * 方法：条目点击事件
     *
     * @param item
     */
    private void procOnClick(TabOptItem item) {

        // Dispatches on the item id. Each case gives AppMoreInfoTab.launchTabOpt a numeric code,
        // the target screen class and a flag, and some cases also pass a Bundle. Ids with no case
        // do nothing.
        switch (item.getId()) {
            case alarm:
                // 报警
                m_actParent.launchTabOpt(0x530, AppMoreInfoTabOptAlarmAll.class, true);
                break;
            case terminal_number:
                // 终端号码
                m_actParent.launchTabOpt(0x541, AppMoreInfoTabOptTerminalNumber.class, false);
                break;
            case sos_num:
                // The same item opens a different screen depending on the command-set flag from
                // the arguments.
                if (m_isNewCmd) {
                    m_actParent.launchTabOpt(0x51D, AppGurdianshipNum.class, true);
                } else {
                    // 紧急号码
                    m_actParent.launchTabOpt(0x51D, AppMoreInfoTabOptSosNum.class, true);
                }
                break;
            case power_save:
                // 省电模式设置
                m_actParent.launchTabOpt(0x534, AppMoreInfoTabOptPowerSave.class, true);
                break;
            case standby_mode:
                // 待机模式设置
                m_actParent.launchTabOpt(0x536, AppMoreInfoTabOptStandbyMode.class, false);
                break;
            case timer_swith:
                m_actParent.launchTabOpt(0x539, AppMoreInfoTabOptTimerSwitch.class, true);//定时开关机
                break;
            case listen:
                m_actParent.launchTabOpt(0x531, AppMoreInfoTabOptListen.class, true);//监听
                break;
            case clock:
                // 闹钟
                m_actParent.launchTabOpt(0x546, AppAlarmClock.class, true);
                break;
            case master_num:
                // 管理员手机号码
                m_actParent.launchTabOpt(0x51C, AppMoreInfoTabOptMasterNum.class, true);
                break;
            case cut_link:
                // 断开与服务器的连接
                m_actParent.launchTabOpt(0x521, AppMoreInfoTabOptCutLink.class, true);
                break;
            case car_type:
                // 车辆类型
                m_actParent.launchTabOpt(0x532, AppMoreInfoTabOptCarType.class, true);
                break;
            case pedometer:
                // 计步器
                m_actParent.launchTabOpt(0x542, Pedometer4k30.class, true);
                break;
            case examination:
                // 线上体检
                m_actParent.launchTabOpt(0x52F, AppMoreInfoTabOptExamination.class, false);
                break;
            case shutdown:
                // 关机
                m_actParent.launchTabOpt(0x538, AppMoreInfoTabOptShutdown.class, true);
                break;
            case push:
                // 升级推送
                m_actParent.launchTabOpt(0x511, AppMoreInfoTabOptPush.class, false);
                break;
            case sms:
                // 选择运营商后进入短信通道
                List<String> list = new ArrayList<>();
                list.add("中国移动");
                list.add("中国联通");
                // Asks the user to pick one of two list entries before opening the SMS screen. The
                // chosen position is passed as "apn".
                DialogButton dialogButton = new DialogButton(m_actParent, list, true);
                dialogButton.setTitle("请选择运营商");
                dialogButton.setItemClickListener(new DialogButton.OnItemClickListener() {
                    @Override
                    public void itemClick(int id, int position, Object obj) {
                        // A position of -1 launches nothing.
                        if (position != -1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("apn", position);
                            m_actParent.launchTabOpt(0x547, AppMoreInfoTabOptSms.class, bundle, true);
                        }
                    }
                });
                dialogButton.show();
                break;
            case device_trace:
                m_actParent.launchTabOpt(0x544, AppDevTrace.class, true);
                break;
            // sensor_t falls through to temp. Both open AppAlarmCHLT with the item id as "index",
            // which is how the two cases are told apart there.
            case sensor_t:
                // T传感器管理
            case temp:
                // T电池管理
                Bundle args0 = new Bundle();
                args0.putString("modelId", m_szModelId);
                args0.putString("tiny_title", item.getName());
                args0.putInt("index", item.getId());
                m_actParent.launchTabOpt(0x546, AppAlarmCHLT.class, args0, true);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a reply text to an error code by looking for the substring digit + "&!". Null or empty
     * text gives OPT_ERR_CODE_DATA_NULL. Text with none of the patterns gives
     * OPT_ERR_CODE_UNDEFINE.
     */
    public static String getOptCode(String szContxt) {
        String m_szOptCode = OPT_ERR_CODE_DATA_NULL;

        // The do/while(false) lets the empty-input check break straight to the log and return.
        do {
            if ((null == szContxt) || (0 == szContxt.length())) {
                break;
            }

            // Checks run from 0 to 5 and the first match wins, and matching is by substring only.
            // Example: "10&!" contains "0&!" and so returns "0". Text containing both "3&!" and
            // "1&!" returns "1".
            if (szContxt.contains("0" + OPT_SPLIT_FLAG + "!")) { //"操作成功"
                m_szOptCode = OPT_ERR_CODE_SUCCESS;
            } else if (szContxt.contains("1" + OPT_SPLIT_FLAG + "!")) {
                m_szOptCode = OPT_ERR_CODE_TIMEOUT;
            } else if (szContxt.contains("2" + OPT_SPLIT_FLAG + "!")) {
                m_szOptCode = OPT_ERR_CODE_BLOCK;
            } else if (szContxt.contains("3" + OPT_SPLIT_FLAG + "!")) {
                m_szOptCode = OPT_ERR_CODE_DB;
            } else if (szContxt.contains("4" + OPT_SPLIT_FLAG + "!")) {
                m_szOptCode = OPT_ERR_CODE_PARA;
            } else if (szContxt.contains("5" + OPT_SPLIT_FLAG + "!")) {
                m_szOptCode = OPT_ERR_CODE_PERMISSION;
            } else {
                m_szOptCode = OPT_ERR_CODE_UNDEFINE;
            }
        } while (false);

        Log.i(TAG, "getOptCode(" + szContxt + ") = " + m_szOptCode);
        return m_szOptCode;
    }

    /**
     * Turns a code from getOptCode into a tip string resource. Codes "0" to "6" each have their
     * own message, and anything else, including "7", falls back to the undefined message.
     */
    public static int getOptTipMsgResId(String szOptCode) {
        int resId = R.string.str_app_fragment_info_tab_opt_tip_undefine;      // 默认：未定义

        // szOptCode must not be null, because equals is called on it directly.
        if (szOptCode.equals(OPT_ERR_CODE_SUCCESS)) {                     // 成功
            resId = R.string.str_app_fragment_info_tab_opt_tip_success;

        } else if (szOptCode.equals(OPT_ERR_CODE_TIMEOUT)) {
            resId = R.string.str_app_fragment_info_tab_opt_tip_timeout;

        } else if (szOptCode.equals(OPT_ERR_CODE_BLOCK)) {
            resId = R.string.str_app_fragment_info_tab_opt_tip_block;

        } else if (szOptCode.equals(OPT_ERR_CODE_DB)) {
            resId = R.string.str_app_fragment_info_tab_opt_tip_db;

        } else if (szOptCode.equals(OPT_ERR_CODE_PARA)) {
            resId = R.string.str_app_fragment_info_tab_opt_tip_para;

        } else if (szOptCode.equals(OPT_ERR_CODE_PERMISSION)) {
            resId = R.string.str_app_fragment_info_tab_opt_tip_permission;

        } else if (szOptCode.equals(OPT_ERR_CODE_DATA_NULL)) {
            resId = R.string.str_app_fragment_info_tab_opt_tip_data_null;

        } else {
            resId = R.string.str_app_fragment_info_tab_opt_tip_undefine;
        }

        return resId;
    }
}

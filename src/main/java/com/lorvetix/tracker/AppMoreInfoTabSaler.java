/*
 * Shows a dealer-facing details screen for the device passed in the launching intent, and fills a
 * grid of operations once the server has answered. Startup copies the Device fields into text
 * views and sends a search request. Its reply sets the protocol and sends a second request, and
 * the "cmdSet" reply sets the binding flag, builds cmdItems and attaches the grid adapter. A grid
 * tap either opens the command screen with the stored script, or runs a local action: map
 * location, group list for moving the device, or binding management. All server replies return
 * through the shared myCallback, dispatched by action name.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.adapter.OptListAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.AppBaseFragmentActivity;
import com.google.gson.Gson;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Device;
import com.util.DeviceInfo;
import com.util.Group;
import com.util.Monitor;
import com.util.TabOptItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 更多 ->基本信息 交易商
 */
public class AppMoreInfoTabSaler extends AppBaseFragmentActivity {

    /**
     * Id of the mobile-packet item; 4 is also the id given to script items without cmdNum and the
     * Opsition case that requests the group list.
     */
    private static final int dealer_cmd = 4;

    private TextView devName, devModel, target;
    private TextView platform_expireTime, user_expireTime;
    private TextView tvTitle;
    private OptListAdapter listAdapter;
    private Device device;
    /**
     * Becomes true only after a successful "movement" reply; the left title-bar button returns it
     * to the caller as "update_state".
     */
    private boolean update_sate = false;
    private List<TabOptItem> cmdItems;
    private GridView optList;
    /**
     * Taken from the stored "js" JSON; launchTabOpt shows an error instead of opening the command
     * screen while it is null or empty.
     */
    private String script;
    private HttpWrap httpWrap;
    /**
     * Set from Monitor.getHmac() in the "cmdSet" reply just before layoutItemByPower runs, and
     * decides whether the binding item (id 5) is appended.
     */
    private boolean isBind = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_saler);
        // Views must be found before initVal writes into them, and parserBundle must set device
        // before initVal reads it.
        initwidget();
        parserBundle();
        initVal();
    }

    private void initVal() {
        tvTitle.setText(device.getDid());
        devName.setText(device.getDname());
        devModel.setText(device.getModel());
        platform_expireTime.setText(device.getPtime());
        user_expireTime.setText(device.getUtime());
        target.setText(device.getSon());
        String lang=m_app.getLangVal();
        // The grid lives in a ViewStub that is inflated here; a stub can be inflated only once.
        optList = ((ViewStub) findViewById(R.id.operate_layout_ch)).inflate().findViewById(R.id.opt_item_list);
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), lang);
        // Starts the request chain: search, then Adminmonitor from the "search" reply, then the
        // grid built from the "cmdSet" reply. Until then the grid has no adapter.
        httpWrap.search("did", device.getDid(), myCallback);


        // The list is only filled later by layoutItemByPower, called from the callback.
        cmdItems = new ArrayList<>();
        optList.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Id 0 requests monitor data, answered as "monitor" and opening a map. Id 4 requests the group
     * list, answered as "list". Id 5 opens binding management with request code 12289 only when
     * status is "1", otherwise a tip dialog. Other ids do nothing.
     */
    private void Opsition(int position) {
        int cmdNum = cmdItems.get(position).getId();
        switch (cmdNum) {
            case 0: //获取设备状态进入地图查看
                httpWrap.monitor(device.getDid(), myCallback);
                break;
            case 4:
                httpWrap.list(myCallback);
                break;
            case 5:
                if ("1".equals(device.getSta())) {
                    Intent intent = new Intent(this, AppBindingManage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("devDid", device.getDid());
                    bundle.putString("devProtocol", device.getProtocol());
                    bundle.putString("devName", device.getDname());
                    bundle.putString("devStatus", device.getSta());
                    bundle.putString("modelId", device.getMdl());
                    intent.putExtras(bundle);
                    toIntent(intent, true, 12289, true);
                } else {
                    showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
                }
                break;
        }
    }

    private void parserBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        device = bundle.getParcelable("device");
        // positionGroup stays 0 without this extra; it marks the device's current group in
        // startAddgroup and is returned on exit.
        if (bundle.containsKey("PositionGroup")) {
            positionGroup = bundle.getInt("PositionGroup");
        }
    }

    private int positionGroup = 0;

    /**
     * Collects the names of the other groups so the dialog offers only move targets: groups A, B,
     * C with positionGroup 1 give [A, C]. An empty list skips the loop and opens the dialog with
     * no names. Request code 1537 ties the answer to onActivityResult.
     */
    private void startAddgroup(Object object) {
        List<String> arrayList = new ArrayList<>();
        ArrayList<Group> groups = (ArrayList<Group>) object;
        if (groups.size() != 0)
            for (Group group1 : groups) {
                // Compares by equals, so every entry equal to the current group is dropped, not
                // just the one at positionGroup.
                if (!group1.equals(groups.get(positionGroup))) {
                    arrayList.add(group1.getJname());
                }
            }
        Intent intent = new Intent(this, AppDevAddGroupDlg.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("group", (ArrayList<String>) arrayList);
        bundle.putInt("Bundle_type", 1);
        intent.putExtras(bundle);
        toIntent(intent, true, 1537, false);
    }

    private void initwidget() {
        devName = ((TextView) findViewById(R.id.msg_dev_name_val));
        devModel = ((TextView) findViewById(R.id.msg_base_details_model_val));
        target = ((TextView) findViewById(R.id.msg_base_sales_target_val));
        platform_expireTime = ((TextView) findViewById(R.id.msg_platform_expire_time_val));
        user_expireTime = ((TextView) findViewById(R.id.msg_user_expire_time_val));
        tvTitle = (TextView) findViewById(R.id.app_items_textView_title);

        // The title-bar back button returns update_state and positionGroup, whereas onBackPressed
        // exits without these extras.
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("update_state", update_sate);
                bundle.putInt("positionGroup", positionGroup);
                intent.putExtras(bundle);
                toExit(0, intent, true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        toExit(0, true);
    }

    /**
     * layout item according to power
     */
    private void layoutItemByPower() {
        // Location is always the first item, with id 0.
        cmdItems.add(new TabOptItem(0, R.string.location, getString(R.string.saler_str_location)));//获取设备状态进入地图查看
        String jsInfo = m_app.readFileTxt("js");
        if (!"".equals(jsInfo)) {
            // Script items are added only when the stored "js" text is non-empty and the device is
            // neither on the "beacon" platform nor has pnum "61"; otherwise the grid holds only
            // location, mobile packet and the optional binding item.
            if (!device.getPlatform().equals("beacon") && !device.getPnum().equals("61")) {
                int cmdNum;
                int strId;
                JSONObject jsonObject = JSON.parseObject(jsInfo);
                if (jsonObject.containsKey("script")) {
                    script = jsonObject.getString("script");
                }
                if (jsonObject.containsKey("info")) {
                    for (JSONObject object : (Iterable<JSONObject>) (Iterable) jsonObject.getJSONArray("info")) {
                        String strName = object.getString("name");
                        String strCmd = object.getString("cmd");
                        String strFunction = object.getString("function");
                        // cmdNum 1, 2, 3 and 25 pick the version, status, param and restart
                        // labels; any other number keeps its id but gets the generic label.
                        if (object.containsKey("cmdNum")) {
                            cmdNum = object.getIntValue("cmdNum");
                            if (cmdNum == 1) {
                                strId = R.string.operate_version;
                            } else if (cmdNum == 2) {
                                strId = R.string.operate_status;
                            } else if (cmdNum == 3) {
                                strId = R.string.operate_param;
                            } else if (cmdNum == 25) {
                                strId = R.string.operate_restart;
                            } else {
                                strId = R.string.operate_currency;
                            }
                        } else {
                            // Entries without cmdNum get id 4 and the generic label.
                            strId = R.string.operate_currency;
                            cmdNum = 4;
                        }
                        TabOptItem cmdItem = new TabOptItem(cmdNum, strId, strName, strCmd, strFunction);
                        if (object.containsKey("alert")) {
                            cmdItem.setAlert(object.getString("alert"));
                        }
                        cmdItems.add(cmdItem);
                    }
                }
            }
        }
        // Final order: location, script items in array order, mobile packet, then binding. For
        // info entries with cmdNum 2 and without cmdNum, the ids are 0, 2, 4, 4, plus 5 when
        // bound.
        cmdItems.add(new TabOptItem(dealer_cmd, R.string.operate_ped, getString(R.string.saler_str_mobile_packet)));//移动数据包
        if (isBind)
            cmdItems.add(new TabOptItem(5, R.string.binding_icon, getString(R.string.saler_str_binding_manage)));//绑定管理
    }

    /**
     * jump to operate
     */
    private void launchTabOpt(int position) {
        // Sends the chosen item under TabOptItem.TAG, with did, protocol, name and script, to
        // AppMoreInfoDealerCmd with request code 1; onActivityResult does not handle code 1.
        if (null != script && !"".equals(script)) {
            TabOptItem cmdItem = cmdItems.get(position);
            Bundle bundle = new Bundle();
            bundle.putBoolean("user_power", true);
            bundle.putString("devDid", device.getDid()); //device did NO.
            bundle.putString("devProtocol", device.getProtocol());
            bundle.putString("script", script);
            bundle.putBoolean("cmdVersion", false);
            bundle.putString("devName", device.getDname()); //device name
            bundle.putParcelable(TabOptItem.TAG, cmdItem);
            Intent intent = new Intent(this, AppMoreInfoDealerCmd.class);
            intent.putExtras(bundle);
            toIntent(intent, true, 1, true);
        } else {
            showErrDlg(getString(R.string.throw_exception));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the group dialog's request code 1537 with non-null data is handled.
        if (requestCode == 1537 && null != data)
            proMoveGroupOnResult(resultCode, data);
    }

    private void proMoveGroupOnResult(int resultCode, Intent data) {
        Bundle bundle = data.getExtras();
        // The dialog must answer with result code 1537 and a "gname" extra; the did is wrapped in
        // a one-element JSON array string, such as ["123"], for dealer_movement.
        if (resultCode == 1537 && null != bundle) {
            if (bundle.containsKey("gname")) {
                String gname = bundle.getString("gname");
                String dids = new Gson().toJson(new String[]{device.getDid()});
                httpWrap.dealer_movement(dids, gname, myCallback);
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Dealer items are blocked only when status is exactly "0". A non-empty alert needs
            // the positive button before launching; position is final so the dialog listener can
            // read it.
            if (cmdItems.get(position).isDealer()) {
                if ("0".equals(device.getSta())) {
                    showErrDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
                } else {
                    String alert = cmdItems.get(position).getAlert();
                    if (null != alert && !"".equals(alert)) {
                        showConfirmDlg(0, alert, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    launchTabOpt(position);
                                }
                            }
                        });
                    } else {
                        launchTabOpt(position);
                    }
                }
            } else {
                Opsition(position);
            }
        }
    };
    private MyCallback myCallback = new MyCallback() {
        @Override
        public void onSuccess(String action, Object object) {
            // Replies are matched by action name; any other name is ignored.
            switch (action) {
                case "monitor":
                    Bundle bundle = new Bundle();
                    Monitor monitor = (Monitor) object;
                    bundle.putBoolean("user_power",true);
                    bundle.putString("devBmapLat", monitor.getBlat());
                    bundle.putString("devDid", device.getDid());
                    bundle.putString("devBmapLng", monitor.getBlng());
                    bundle.putString("devGmapLat", monitor.getGlat());
                    bundle.putString("devStatus", monitor.getState());
                    bundle.putString("devExt", monitor.getBat());
                    bundle.putString("modelId", device.getPnum());
                    bundle.putString("devGmapLng", monitor.getGlng());
                    // Uses lasttime when present, otherwise datetime.
                    bundle.putString("timeGps", null == monitor.getLasttime() ? monitor.getDatetime() : monitor.getLasttime());
                    bundle.putString("devName", device.getDname());
                    bundle.putFloat("mapZoomLevel", 16f);
                    bundle.putString("actTitle", getString(R.string.saler_str_location));
                    Intent intent;
                    // Without a config, "en" selects Google maps and any other language Baidu.
                    // With one, map type 2 selects Google, 3 Gaode, anything else Baidu.
                    if (null == m_app.m_cfg) {
                        if ("en".equals(m_app.getLangVal()))
                            intent = new Intent(AppMoreInfoTabSaler.this, LocationViewGoogle.class);
                        else
                            intent = new Intent(AppMoreInfoTabSaler.this, LocationViewBaidu.class);
                    } else if (2 == m_app.m_cfg.m_mapType) {
                        intent = new Intent(AppMoreInfoTabSaler.this, LocationViewGoogle.class);
                    } else if (3 == m_app.m_cfg.m_mapType) {
                        intent = new Intent(AppMoreInfoTabSaler.this, LocationViewGaode.class);
                    } else {
                        intent = new Intent(AppMoreInfoTabSaler.this, LocationViewBaidu.class);
                    }
                    intent.putExtras(bundle);
                    toIntent(intent, true, 1335, true);
                    break;
                case "cmdSet":
                    Monitor monitor1 = (Monitor) object;
                    isBind = monitor1.getHmac();
                    // Items are appended to the existing list without clearing it, and the adapter
                    // is created after the list is complete.
                    layoutItemByPower();
                    listAdapter = OptListAdapter.getInstance(AppMoreInfoTabSaler.this, cmdItems, true, true);
                    optList.setAdapter(listAdapter);
                    break;
                case "movement":
                    // Reported to the caller only through the title-bar back button.
                    update_sate = true;
                    showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_tip_success));
                    break;
                case "list":
                    startAddgroup(object);
                    break;
                case "search":
                    DeviceInfo deviceInfo = (DeviceInfo) object;
                    // dtype is stored as text and set before Adminmonitor, so later screens built
                    // from device carry the protocol.
                    device.setProtocol(deviceInfo.getDtype() + "");
                    httpWrap.Adminmonitor(device.getDid(), myCallback);
                    break;
            }
        }

        // Failures show an error dialog. If search or the follow-up request fails, the grid never
        // gets an adapter.
        @Override
        public void onFailure(String action, Object object) {
            showErrDlg(getString(R.string.throw_exception));
        }

        @Override
        public void onStart() {

        }
    };
}

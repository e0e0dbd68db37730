/*
 * Runs the main screen for a dealer account: a server access call starts a chain that launches the
 * web-socket service, loads the group list, picks a current group and pages that group's devices
 * into a list, PAGE_SIZE at a time. Every server reply comes back through the shared myCallback,
 * keyed by an action string, so the replies arrive in the order access, list, devices, and
 * curGroup must be set by the list reply before any page load runs. A long press puts the list
 * into selection mode with a bottom bar, and the selected rows can be moved to another group
 * through a picker screen and a movement request. A single location fix is also taken and handed
 * to an upload service, and two back presses within three seconds exit the app.
 */
package com.lorvetix.tracker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adapter.SalerDeviceAdapter;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lanvovia.DialogUserSelect;
import com.lanvovia.MsgInfoDlg;
import com.jalroLix.BaiduLocationManager;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Device;
import com.util.DeviceSaler;
import com.util.Group;
import com.util.appcfg;
import com.util.loginUtil;
import com.widget.IconTextView;
import com.widget.loadmore.RefreshHelper;
import com.widget.loadmore.RefreshLayout;
import com.widget.loadmore.XListViewFooter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("ALL")
public class AppMainSaler extends AppBaseFragmentActivity {
    public static final String TAG = "AppMainSaler";

    /**
     * Volatile because the timer thread started in onBackPressed clears it while the UI thread
     * reads it.
     */
    private volatile boolean m_bBackPressed2Exit = false;
    public boolean isFiltModel() {
        return isFiltModel;
    }
    private DrawerLayout drawer;

    private RefreshHelper helper;

    private ListView listView;

    /**
     * Sent as the page size on every device request; group loads and group switches always ask for
     * page 1.
     */
    public static final int PAGE_SIZE = 20;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Null until the "list" reply picks a group; the helper's page loads, toGroup and
     * startAddgroup all read it.
     */
    private Group curGroup;
    private ArrayList<Group>  groups;
     private HttpWrap httpWrap;

    private SalerDeviceAdapter adapter;
    private RefreshLayout refreshLayout;

    public ImageView select_all; // 全选图标
    public RelativeLayout bottom_menu; // 底部弹出的菜单
    public RelativeLayout select_all_group; // 全选的布局
    public TextView select_count; // 选中的个数
    public TextView cancel_bt; //取消按钮

    /**
     * Tracks the select-all icon; OnClickSelectAllGroup flips it, and showChanges recomputes it
     * whenever at least one row is selected.
     */
    private boolean btSelectAll = false;
    /**
     * True is browse mode, where an item click opens details and the right button searches; false
     * is selection mode, where clicks toggle rows and the right button offers the group move.
     */
    private boolean isFiltModel = true;

    private IconTextView m_btn_title_left = null; // 侧滑按钮
    private IconTextView m_btn_title_right = null;

    private AppGroupListFragment deviceList; // 左侧滑动的fragment
    /**
     * Index into the group list; 0 lets the "list" reply pick the first group that has devices,
     * any other value selects that index directly. toGroup and the detail-screen result set it.
     */
    private int curGrouppostion=0;//点击调到组信息

    private TextView title_text = null;

    private BaiduLocationManager locationManager = null;
    /**
     * Non-null only while a fix is still awaited; the listener nulls both fields once it accepts a
     * fix, so onDestroy does not unregister twice.
     */
    private  Locationlistener Ltlistener=null;


    /**
     * Group list shared with the side menu through getUsrListData; toGroup indexes into it with
     * the position the menu reports.
     */
    private ArrayList<Group> m_aryUsrData= null;
    public static final String CUR_GROUP_KEY = "group";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_main_dealer);
        // initWidget must run before initVal because initVal binds the adapter and refresh helper
        // to the views found here. Appannouncement must run after initVal because it uses the
        // httpWrap created there.
        initWidget();
        parserBundle();// 处理登陆后传递过来的数据
        initVal();
        Appannouncement(); //公告


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the location listener only if no fix was accepted before the screen closed.
        if (locationManager != null && Ltlistener != null) {
            locationManager.unregisterLocation(Ltlistener);
            locationManager = null;
            Ltlistener = null;
        }
        super.onDestroy();
    }

    private void initWebSocket(){
        // Starts the web-socket service with its origin and URL from AppContext and websocket_type
        // false; it is called only from the "access" reply.
        Intent _intent = new Intent();
        Bundle _bundle = new Bundle();
        _bundle.putString("websocket_origin", AppContext.GetWebSocketOrigin());
        _bundle.putString("websocket_url", AppContext.GetWebSocketURL());
        _bundle.putBoolean("websocket_type", false);
        _intent.setAction("com.lorvetix.tracker.JWebSocketClientService");
        _intent.putExtras(_bundle);
        // Setting the package makes the intent explicit, which Android 5.0 and later require for
        // starting a service.
        _intent.setPackage(this.getPackageName());
        // From API 26 a started service must go through startForegroundService, which obliges the
        // service to call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(_intent);
        } else {
            this.startService(_intent);
        }
    }

    private void initWidget() {

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        drawer = findViewById(R.id.drawer_layout);
        title_text = findViewById(R.id.app_items_textView_title);
        title_text.setText(R.string.app_name);

        listView = findViewById(R.id.listview);

        refreshLayout = findViewById(R.id.loadingLayout);

        m_btn_title_left =  findViewById(R.id.app_items_imageButton_left);
        m_btn_title_left.setText(R.string.actionbar_menu);

        m_btn_title_right = findViewById(R.id.app_items_imageButton_right);
        m_btn_title_right.setText(R.string.actionbar_search);
        select_all    = findViewById(R.id.select);
        bottom_menu   = findViewById(R.id.bottom_menu);
        select_count  = findViewById(R.id.select_count);
        cancel_bt  = findViewById(R.id.cancel_bt);

        select_all_group  = findViewById(R.id.select_all_group);
        // All four clickable views share one listener, which dispatches by view id in
        // procOnClickListener.
        select_all_group.setOnClickListener(m_OnClickListener);
        cancel_bt.setOnClickListener(m_OnClickListener);
        m_btn_title_left.setOnClickListener(m_OnClickListener);
        m_btn_title_right.setOnClickListener(m_OnClickListener);

    }
    private void parserBundle() {
        // With no extras, nothing is written and the stored login data stays as it was.
        final Bundle bdl = this.getIntent().getExtras();
        if(bdl == null)
            return;

        saveLoginData(bdl);

    }

    private void Appannouncement() {
        // The announcement request is sent only when AppContext.power is 3, with a brand string
        // chosen by isNewApi; its reply arrives as "msg_http".
        if(AppContext.power==3){
            String brand = this.m_app.isNewApi()?"sky200":"hksky200";
            httpWrap.msg(myCallback,getAppVer(),brand);
        }
    }

    private String getAppVer() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        String sAppVer = "0";
        try {
            // Returns versionCode as a decimal string, or "0" when the package lookup throws.
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            sAppVer = pi.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sAppVer;
    }
    private void saveLoginData(Bundle bdl) {
        // A missing key leaves the empty-string or zero default, so the stored credentials may be
        // blank.
        String m_szUsr = "";
        String m_szPassW = "";
        int loginType = 0;
        if (bdl.containsKey("m_szUsr"))
            m_szUsr = bdl.getString("m_szUsr");

        if (bdl.containsKey("m_szPassw"))
            m_szPassW = bdl.getString("m_szPassw");

        if (bdl.containsKey("loginType"))
            loginType = bdl.getInt("loginType");

        loginUtil lutil = new loginUtil();
        lutil.activity(true);
        lutil.setUsr(m_szUsr);
        lutil.setPassW(m_szPassW);
        lutil.setLoginType(loginType);

        m_app.writeLoginUtil(lutil);

        // When the app has no config yet, a fresh one is filled in and written in its place.
        appcfg m_cfg = m_app.m_cfg;
        if (m_cfg == null)
            m_cfg = new appcfg();
        m_cfg.login_szPassw = m_szPassW;
        m_cfg.login_szUsr = m_szUsr;
        m_cfg.m_iLoginType = loginType;
        m_app.writeUsrCfg(m_cfg);
    }

    public void showChanges() {
        // Recomputes the select-all state from the adapter flags. With 20 rows and all 20 selected
        // the icon is checked; with 3 of 20 it is unchecked. With none selected, the icon and
        // btSelectAll are left unchanged and only the count text shows 0.
        List<Integer>   list = isButtomShow();
        if (list.size() > 0) {
            if (list.size() == adapter.getCount()) {
                btSelectAll = true;
                select_all.setImageResource(R.mipmap.checked_min);
            } else {
                btSelectAll = false;
                select_all.setImageResource(R.mipmap.unselected_min);
            }
        }
        select_count.setText(getString(R.string.selected)+"("+ list.size() +")");
    }



    //      修改右侧图标
//R.string.actionbar_search  搜索
//R.string.actionbar_edit    编辑
    private void setRightIcon(int iconRes) {
        m_btn_title_right.setText(getString(iconRes));
    }

    /**
     * 设置是否在过滤模式下
     */
    private void setFiltModel(boolean iflit) {
        isFiltModel = iflit;
    }

    /**
     * 是否显示底部的选择栏
     *
     * @return 返回选中项的位置集合
     */
    private List<Integer> isButtomShow() {
        // Collects the positions whose flag is exactly true; null entries count as unselected. For
        // example, flags [true, null, false, true] give [0, 3]. An empty or null flag list gives
        // an empty result.
        List<Integer> select = new ArrayList<Integer>();
        List<Boolean>   list = adapter.getBooleans();
        if(null == list || list.size() <= 0)
            return new ArrayList<>();

        for(int i= 0;i<list.size();i++){
            if(list.get(i)!=null&&list.get(i)){
                select.add(i);
            }
        }

        return select;
    }

    /**
     * List出来一项 显示出 底部的菜单
     */
    public void onItemClickList() {
        // The guard keeps repeated long presses from replaying the slide-in once the bar is
        // already visible.
        if (bottom_menu.getVisibility() == View.GONE) {
            setRightIcon(R.string.actionbar_edit);
            setFiltModel(false);
            // The Y offset runs from 1.0 to 0.0 of the bar's own height, so the bar slides up from
            // below its final place over 200 ms.
            TranslateAnimation mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            mShowAction.setDuration(200);
            bottom_menu.startAnimation(mShowAction);
            bottom_menu.setVisibility(View.VISIBLE);
        }
    }



    private void initVal() {

        // The HTTP wrapper is built against the service address with the app language, and the
        // dealer admin address is set as a second base for dealer calls.
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(),this.m_app.getLangVal());
        httpWrap.setSvrBaseSaler(AppContext.GetAdminServiceAddress());



        String did =AppContext.uuid;  //app安装的唯一码
        // The access call starts the whole loading chain; its success reply starts the web socket
        // and requests the group list.
        httpWrap.access(did,myCallback);


        // The helper calls getDataList for each page it needs and clearData before reloading;
        // setData is left empty because device replies are pushed into the adapter from myCallback
        // instead.
        helper = new RefreshHelper<Device>(refreshLayout, new XListViewFooter(this), this, listView, new Handler(), new RefreshHelper.OnGetListViewDataInterface() {
            @Override
            public void getDataList(int page) {
                // This reads curGroup, so a page load before the first "list" reply would have no
                // group to use.
                httpWrap.devices(curGroup.getJname(), myCallback,page,PAGE_SIZE);
            }

            @Override
            public void setData() {
             }
            @Override
            public void clearData() {
                // The adapter is assigned just below, but this callback runs only later, after it
                // exists.
                adapter.resetDevices();
            }
        });

        adapter = new SalerDeviceAdapter(this);
        listView.setAdapter(adapter);

        /**
         * 点击进入设置详情页面
         */
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // In browse mode the tapped device and the current group index go to the detail
            // screen; its result comes back in onActivityResult under the update_state key.
            if (isFiltModel()) {
                Intent intent = new Intent(AppMainSaler.this, AppMoreInfoTabSaler.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", (Device)adapter.getItem(position));
                bundle.putInt("PositionGroup", curGrouppostion);
                intent.putExtras(bundle);
                toIntent(intent,true, 6, true);
            } else { // 在非过滤模式下点击是选择状体的改变
                // The icon is flipped directly on the tapped row view, so no full list refresh is
                // needed.
                if ((adapter.getBooleans().get(position) != null) && adapter.getBooleans().get(position)) {
                    ImageView sel = view.findViewById(R.id.select);
                    sel.setImageResource(R.mipmap.unselected_min);
                } else {
                    ImageView sel = view.findViewById(R.id.select);
                    sel.setImageResource(R.mipmap.checked_min);
                }
                // The flag is then negated: true becomes false, false becomes true, and null
                // becomes false.
                adapter.getBooleans().set(position,(adapter.getBooleans().get(position) == null ? false: !adapter.getBooleans().get(position)));
                showChanges();
            }
        });
        /**
         * 长按进入 选择状态
         */
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if ((adapter.getBooleans().get(position) != null) && adapter.getBooleans().get(position)) {
                ImageView sel = view.findViewById(R.id.select);
                sel.setImageResource(R.mipmap.unselected_min);
            } else {
                ImageView sel = view.findViewById(R.id.select);
                sel.setImageResource(R.mipmap.checked_min);
            }
            // The long-press rule differs from the click rule: null becomes false, true becomes
            // false and false becomes true.
            adapter.getBooleans().set(position, adapter.getBooleans().get(position) != null && !adapter.getBooleans().get(position));

            // Shows the bottom bar and switches to selection mode, then makes the adapter show
            // selection icons on every row and redraws the list.
            onItemClickList();
            adapter.setShow(true);
            adapter.notifyDataSetChanged();
            showChanges();
            return true;
        });


        // Positioning starts right away, pending the location permission.
        Ltlistener   =  new Locationlistener();
      locationManager = new BaiduLocationManager(Ltlistener,  this);
        position();
    }


    public void refreshedGroupList() {
        if(adapter!=null){
            // The list is emptied first, so the old group's devices are not shown while the new
            // group list is being fetched.
            adapter.resetDevices();
        }
        httpWrap.list(myCallback);
    }

    private void position() {
        // From API 23 fine location is a runtime permission; request code 1 is handled in
        // onRequestPermissionsResult. Older versions grant it at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasCameraPermission ==  PackageManager.PERMISSION_GRANTED) {
                locationManager.startPosition();
            } else {
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}
                        ,1);
            }
        } else {
            locationManager.startPosition();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked; if permission is denied, no position is taken.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationManager.startPosition();
                }
                break;

            case 2:
                int cameraResult = grantResults[0];
                break;
            default:
                break;
        }
    }


    private MyCallback myCallback = new MyCallback() {

        @Override
        public void onSuccess(String action, Object data) {
            // Replies arrive here with an action string, so each case handles one request kind and
            // may start the next request in the chain.
            switch (action) {
                case "access":
                    initWebSocket();
                    refreshedGroupList(); //拉取分组列
                    break;
                case "list":
                    groups = (ArrayList<Group>) data;
                    if (null != groups &&  groups.size()!=0  ) {
                        // With index 0, the first group whose getDnum is positive is chosen. If
                        // none qualifies, curGroup keeps its earlier value, and it falls back to
                        // the first group only when it is still null.
                        if (curGrouppostion == 0) {
                            for (Group group : groups) {
                                if (group.getDnum() > 0) {
                                    curGroup = group;
                                    break;
                                }
                            }
                        }else{
                            curGroup = groups.get(curGrouppostion);
                        }

                        if(curGroup == null)
                        {
                            curGroup  =groups.get(0);
                        }
                        // The title shows the chosen group's name, and page 1 of its devices is
                        // requested.
                        title_text.setText(curGroup.getJname());

                        httpWrap.devices(curGroup.getJname(), myCallback,1,PAGE_SIZE);
                        // A new side-menu fragment is built from the list on every reply,
                        // including an empty list when the server returns no groups.
                        rspHdlrOnQureyAllDevFinish(groups);
                    }else{
                        ArrayList<Group> newLst = new ArrayList<>();
                        rspHdlrOnQureyAllDevFinish(newLst);
                    }
                    break;
                case "devices":
                     // Closes any loading dialog opened by toGroup before handling the page.
                     loadingDialogDismiss();
                    if (data != null) {
                        DeviceSaler deviceSaler = (DeviceSaler) data;
                        List<Device> deviceList = Arrays.asList(deviceSaler.getDevs());
                        notifyDataSetChanged( deviceList);
                        // Only non-empty pages are passed to the helper.
                        if(deviceList.size()>0)
                            helper.laterHandle(deviceList);
                    }

                    break;
                case "movement":
                    // 分组成功后的回调
                    helper.clareData();
                    // After a successful move, the current page is fetched again so moved devices
                    // drop out of this group's list; then selection mode is left.
                    helper.getOnGetListViewDataInterface().getDataList(helper.getCuurentPage());
                    Toast.makeText(AppMainSaler.this, R.string.str_app_fragment_info_tab_opt_tip_success, Toast.LENGTH_SHORT).show();
                    OnClickCancelBt();
                    break;
                case "msg_http": {
                    List<?> _lstMsgInfo = (List<?>) data;
                    if (_lstMsgInfo != null && _lstMsgInfo.size() > 0) {
                        Intent _intent = new Intent(AppMainSaler.this, MsgInfoDlg.class);
                        Bundle bundle = new Bundle();
                        // Only the last entry of the announcement list is shown.
                        bundle.putParcelable("msg_det", (Parcelable) _lstMsgInfo.get(_lstMsgInfo.size() - 1));
                        _intent.putExtras(bundle);
                        AppMainSaler.this.startActivityForResult(_intent, 0);
                        AppMainSaler.this.overridePendingTransition(R.anim.slide_in_top, R.anim.stay_limo);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onFailure(String action, Object data) {
            // Every failure closes the loading dialog; a tip dialog appears only if the app has an
            // error text for that action.
            loadingDialogDismiss();
            if (m_app.getErrorTips(action) != null)
                showTipDlg(m_app.getErrorTips(action));
        }

        @Override
        public void onStart() {
        }
    };

    class Locationlistener implements BDLocationListener{

        /**
         * Accepts GPS, network, cache and offline fixes whose latitude or longitude is non-zero,
         * which rejects the 0,0 coordinates of an empty fix.
         */
        private boolean isLacation(BDLocation location){

            // GPS、网络、缓存或离线定位成功，且坐标有效
            return (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation)
                    && (location.getLatitude() != 0 || location.getLongitude() != 0);
        }
        @Override
        public void onReceiveLocation(BDLocation location) {
            if(isLacation(location)){
                // While the GPS provider is enabled, non-GPS fixes are ignored and the listener
                // waits for a GPS fix.
                if(isGPSOpen()&& location.getLocType() != BDLocation.TypeGpsLocation)
                    return;

                // 注销定位监听
                locationManager.unregisterLocation(Ltlistener);
                // Nulling both fields makes this a one-shot fix and tells onDestroy that nothing
                // is left to unregister.
                locationManager = null;
                Ltlistener      = null;
                Intent _intent = new Intent();
                // The coordinates are sent as strings to the upload service.
                _intent.putExtra("devGmapLat", "" + location.getLatitude());
                _intent.putExtra("devGmapLng", "" + location.getLongitude());
                _intent.setAction("com.lorvetix.tracker.UploadInfoService");
                _intent.setPackage(AppMainSaler.this.getPackageName());
                AppMainSaler.this.startService(_intent);
            }

        }

        public boolean isGPSOpen()
        {

                LocationManager alm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                if (alm
                        .isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    return true;
                }


            return false;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 8192 from any child screen logs out and returns to login.
        if(8192 == resultCode){
            toNewUsrLogin();
        } else {
            // Result code 0 carries the detail screen's update_state. When it is true, the group
            // list is reloaded and the group index it returns is selected.
            if(resultCode == 0){
                if(data ==null || data.getExtras() == null){
                    return ;
                }
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("update_state")){ // 这是从设备详情过来
                    if(bundle.getBoolean("update_state", false)){
                        curGrouppostion = bundle.getInt("positionGroup",0);

                        refreshedGroupList();
                    }
                }

            }
            else if (requestCode == (0x06<<8|0x01)) {
                // This branch is reached only for result codes other than 0 and 8192. Here
                // 0x06<<8|0x01 is 0x0601, or 1537, the request code that startAddgroup uses.
                if (data == null) {
                    return;
                }
                proMoveGroupOnResult(resultCode, data);
             }
        }
    }

    private void proMoveGroupOnResult(int resultCode, Intent data) {
        String gname = "";
        Bundle extros = data.getExtras();
        // The move is sent only if the picker returned 1537 with a gname; the selected rows become
        // a JSON array of device ids such as ["a","b"].
        if (resultCode == (0x06<<8|0x01) && extros != null && extros.containsKey("gname")) {
            gname = extros.getString("gname");
            String dids = getDids();
            httpWrap.dealer_movement(dids, gname, myCallback);
        }
    }

    private String getDids() {
        try {
            JSONArray array = new JSONArray();
            // Selected positions are turned into device ids through the adapter, so the selection
            // must still match the loaded rows.
            for (int i : isButtomShow()) {
                Device device =(Device) adapter.getItem(i);
                array.put(device.getDid());
            }
            return array.toString();
        } catch (Exception e) { }
        return null;
    }

    public void toNewUsrLogin() {
        // Logs out of the HTTP layer, then opens login with empty credentials and from set to 6.
        this.httpWrap.logout(); // 退出登陆逻辑
        Intent intent = new Intent(AppMainSaler.this, AppLogin.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 6); // 退出准备登陆
        bundle.putString("loginUsr", "");
        bundle.putString("loginPassW", "");
        intent.putExtras(bundle);
        toIntent(intent,false, 1284 , false);
    }

    @Override
    public ArrayList<Group> getUsrListData() {
        return m_aryUsrData;
    }

    public void updateUsrListData(ArrayList<Group> aryUsrData) {
        m_aryUsrData = aryUsrData;
    }
    /**
     * Stores the group list for getUsrListData before the side menu is rebuilt, because the menu
     * reads its data back from the activity.
     */
    private void rspHdlrOnQureyAllDevFinish(ArrayList<Group> aryUsrData) { // m_aryUsrData
        updateUsrListData(aryUsrData);
        setDevlistForSlidingMenuLeft();
    }
    private void setDevlistForSlidingMenuLeft(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is created without arguments and is expected to read the groups through
        // getUsrListData.
        deviceList = AppGroupListFragment.newInstance(null);
        transaction.replace(R.id.id_lv_left_menu, deviceList);
        // commitAllowingStateLoss is used because this runs from a network reply, which may come
        // after the activity has saved its state, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }


    public void openMenu(int gravity) {
        // For the start drawer, makes sure the group fragment is shown before the drawer opens;
        // other gravities only open the drawer.
        if(Gravity.START == gravity){
            if(deviceList == null)
                deviceList = AppGroupListFragment.newInstance(null);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(deviceList.isAdded()){
                transaction.show(deviceList);
            }
            transaction.commitAllowingStateLoss();
        }

        if (drawer != null && !drawer.isDrawerOpen(gravity))
            drawer.openDrawer(gravity);
    }

    @Override
    public void closeMenu(int gravity) {
        if (drawer != null && drawer.isDrawerOpen(gravity))
            drawer.closeDrawer(gravity);
    }

    @Override
    public void searchDevice(Device dev) {
        super.searchDevice(dev);
    }

    //侧滑fragment里面 进行的操作回调
    public void toGroup(int grouppostion) {//切换不同组，（数据）重新获取
        // Leaves selection mode and clears the rows so flags from the old group do not carry over,
        // then resets paging to 1 before loading the chosen group.
        OnClickCancelBt();
        adapter.resetDevices();
        helper.setCuurentPage(1);
        // grouppostion is an index into m_aryUsrData, the list the side menu was built from.
        curGroup = m_aryUsrData.get(grouppostion);
        curGrouppostion = grouppostion;
        title_text.setText(curGroup.getJname());
        loadingDialogShow(getString(R.string.str_app_start_act_data_loading), false);
        httpWrap.devices(curGroup.getJname(), myCallback,1, PAGE_SIZE);
    }

    /**
     * The right title button has two roles: in browse mode it opens search, and in selection mode
     * it offers "move to group" when at least one row is selected.
     */
    private View.OnClickListener m_OnClickListener = v -> procOnClickListener(v);

    private void procOnClickListener(View v) {
        switch (v.getId()){
            case R.id.app_items_imageButton_left:
                titleLeftPress(); // 添加侧滑
                break;
            case R.id.app_items_imageButton_right:  // 搜索栏
                if(isFiltModel()){
                    toSearch();
                }else{  // 移动分组
                    if(isButtomShow().size()>0){

                        DialogUserSelect dialog = new DialogUserSelect(this, new String[]{ getString(R.string.saler_str_mobile_packet)});
                        dialog.setDialogOnClick(dialogOnClick);
                        dialog.show();
                    }else{
                        Toast.makeText(this, R.string.app_item_select_device, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.cancel_bt:
                OnClickCancelBt(); // 退出编辑状态
                break;
            case R.id.select_all_group:
                OnClickSelectAllGroup(); // 点击全选
                break;
        }
    }

    private DialogUserSelect.DialogOnClick dialogOnClick=id -> { //分组移动
        // Only this row id of the option dialog leads to the group picker.
        if(id == R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl){
            startAddgroup(groups);
        }
    };

    private void startAddgroup(ArrayList<Group> groups) {
        ArrayList<String> arr_group_name = new ArrayList<String>();
        // The picker lists every group except the current one, since a device cannot be moved into
        // the group it is already in.
        if (groups.size() != 0) {
            for (Group g : groups) {
                if (g.equals(curGroup)) {

                } else {
                    arr_group_name.add(g.getJname());
                }
            }
        }
        Intent intent = new Intent(AppMainSaler.this, AppDevAddGroupDlg.class);
        Bundle bundle = new Bundle();

        bundle.putStringArrayList("group", arr_group_name);
        bundle.putInt("Bundle_type", 1);
        intent.putExtras(bundle);
        // Request code 1537 routes the picker's result to proMoveGroupOnResult.
        toIntent(intent,true, 0x06<<8|0x01, false);
    }

    private void titleLeftPress() {
        // deviceList is null until the first group list reply, so a press before that does
        // nothing.
        if(deviceList != null){
            openMenu(Gravity.START);
        }
    }

    public void OnClickSelectAllGroup() {
        // Flips the select-all state, applies it to every adapter flag, and then lets showChanges
        // update the count.
        btSelectAll = !btSelectAll;
        adapter.SelectAll(btSelectAll);
        if(btSelectAll){
            select_all.setImageResource(R.mipmap.checked_min);
        }else{
            select_all.setImageResource(R.mipmap.unselected_min);
        }
        showChanges();
    }

    public void OnClickCancelBt() {
        // Acts only while the bottom bar is visible; it restores browse mode, clears all flags,
        // hides the row icons and slides the bar down by its own height.
        if (bottom_menu.isShown()) {
            setRightIcon(R.string.actionbar_search);
            setFiltModel(true);
            select_all.setImageResource(R.mipmap.unselected_min);
            adapter.SelectAll(false);
            adapter.setShow(false);
            TranslateAnimation mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            mShowAction.setDuration(200);
            bottom_menu.startAnimation(mShowAction);
            bottom_menu.setVisibility(View.GONE);
        }
    }


    private void toSearch() {
        Intent intent = new Intent(AppMainSaler.this, AppSalerSearch.class);
         // Request code 0x0A, which is 10, is used for the search screen.
         toIntent(intent,  true, 0x0A, true);
    }

    @Override
    public Fragment getDeviceFragment() {
        return deviceList;
    }

    private void notifyDataSetChanged(List<Device> deviceList) {
        adapter.setDevices(deviceList);
    }

    @Override
    public void onBackPressed() {
        Log.w(TAG, "m_bBackPressed2Exit = " + m_bBackPressed2Exit);
        // An open drawer takes the back press; otherwise the first press shows a hint and arms the
        // exit flag.
        if (drawer.isDrawerOpen(Gravity.START) || drawer.isDrawerOpen(Gravity.END)) {
            closeMenu(Gravity.START);
        } else {
            if (m_bBackPressed2Exit) {
                exitApp();
            } else {
                Toast.makeText(this, R.string.str_app_main_pressed_next_to_exit, Toast.LENGTH_SHORT).show();
                m_bBackPressed2Exit = true;
                // A background thread disarms the flag after 3000 ms, so only a second press
                // within three seconds exits.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            m_bBackPressed2Exit = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    public void exitApp() {
        m_app.finishActivity();
    }


    public void toAppLogin() {

        // Stops the web-socket service through a local broadcast before going to login.
        Intent intentX =new Intent("WEBSOCKET_STOP_SERVICE");
        localBroadcastManager.sendBroadcast(intentX);

        Intent intent = new Intent(AppMainSaler.this, AppLogin.class);
        Bundle bundle = new Bundle();
        loginUtil lUtil = this.m_app.readLastLoginUtil();
        appcfg cfg = this.m_app.m_cfg;
        String mUsrLogin = "";
        String mPswLogin = "";
        if (lUtil != null) {
            mUsrLogin = lUtil.getUsr();
            if (mUsrLogin != null) {
                // The user name is cleared if it matches the demo account stored in the app
                // strings, so that account is not prefilled.
                if(mUsrLogin.equals(m_app.getStringVal4Key("demoAccount1","account@sample.example"))){
                    mUsrLogin = "";
                }
                // The password is prefilled only if the last user matches the user saved in the
                // config.
                if (cfg != null && mUsrLogin.equals(cfg.login_szUsr)) {
                    mPswLogin = cfg.login_szPassw;
                }
            }
        }
        bundle.putInt("from", 6);
        bundle.putString("loginUsr", mUsrLogin);
        bundle.putString("loginPassW", mPswLogin);
        // The login type falls back to 0 when there is no previous login record.
        bundle.putInt("loginType", lUtil == null ? 0 : lUtil.getLoginType());
        intent.putExtras(bundle);
        toIntent(intent,false, 1284, false);
    }


}

package com.lorvetix.tracker_old;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.model.Marker;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.BaiduLocationManager;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import com.jalroLix.googleMapInvoke;
import com.tencent.tauth.Tencent;
import com.util.AppVerInfo_old;
import com.util.CmdEntity;
import com.util.DevFunSet_old;
import com.util.RecordMonitor;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.tracker;
import com.util.trackerMonitor_old;
import com.util.trackerUsrGroup;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main map screen. It flips between the Baidu and Google views and keeps the monitored and
 * played-back tracker as group/child indices into m_aryUsrData.
 */
public class AppMain extends AppBaseFragmentActivity {

    public enum Scene {
        none,
        launch,
        login_input,
        login_verify,
        qurey_all_dev,
        monitor,
        playback,
        first_bind,
        Scene,
        setting_bind
    }

    private Scene m_scene;
    private appcfg m_cfg;
    private ViewFlipper m_viewFlipper;
    private SvrRequestParams m_httpRequest;
    private AppVerInfo_old m_appVerInfo;
    private List<trackerUsrGroup> m_aryUsrData;
    private tracker m_curTracker;
    private DevFunSet_old m_curDevFunSet;
    private int m_iCurMonitorGroupId;
    private int m_iCurMonitorChildId;
    private RecordMonitor m_rcMonitor;
    private int m_iCurPlayBackGroupId;
    private int m_iCurPlayBackChildId;
    private String m_szDurationFrom;
    private String m_szDurationTo;
    private List<TrackerRange> m_lstSplitPbRange;
    private trackerMonitor_old m_lastTm;
    private Tencent m_tencent;
    private int m_iLoginType;
    private BaiduLocationManager locationManager;
    private Locationlistener Ltlistener;

    /**
     * Toggles the position button between the device and the phone. If the device is already in
     * view, the map jumps to the phone. Otherwise it recentres on the device first, and only a
     * later press switches. Expired trackers stop at the dialog. Without a last fix or a phone
     * listener, only the info window is updated.
     */
    private void switchPhoneOrDevice() {
        if (m_curTracker != null) {
            if (m_curTracker.isExpire()) {
                showErrDlg(getString(R.string.str_msg_dlg_expire));
                return;
            }
            if (m_lastTm != null && Ltlistener != null) {
                LatLng b_latLng = new LatLng(m_lastTm.bLatF(), m_lastTm.bLngF());
                com.google.android.gms.maps.model.LatLng g_latlng = new com.google.android.gms.maps.model.LatLng(m_lastTm.gLatF(), m_lastTm.gLngF());
                if (getString(R.string.device).equals(position.getTag().toString())) {
                    // && binds tighter than ||, so this reads as (Baidu shown and the device point
                    // in view) or (Google shown and the device point in view). Each map is tested
                    // with its own coordinates: bLatF/bLngF for Baidu, gLatF/gLngF for Google.
                    if (1 == getCurMapViewType() && m_baiduApi.isPointInMapView(b_latLng) || 2 == getCurMapViewType() && m_gMapInvoke.isInMap(g_latlng)) {
                        updateTitleCenter(getString(R.string.str_app_main_title_my_position));
                        position.setBackgroundResource(R.drawable.my_phone_location);
                        position.setTag(getString(R.string.phone));
                        pan2PhoneCenter();
                    } else {
                        if (1 == getCurMapViewType()) {
                            pan2BmapCenter(b_latLng);
                        } else {
                            pan2GmapCenter();
                        }
                    }
                } else {
                    // getE2lp() is null until the phone has a fix. In that case this test fails
                    // and the map pans to the phone centre.
                    if (Ltlistener.getE2lp() != null && (1 == getCurMapViewType() && m_baiduApi.isPointInMapView(Ltlistener.getE2lp().point4Baidu()) || 2 == getCurMapViewType() && m_gMapInvoke.isInMap(Ltlistener.getE2lp().point4Google()))) {
                        phoneToDevice();
                        if (1 == getCurMapViewType()) {
                            m_baiduApi.pan2(b_latLng);
                        } else {
                            pan2GmapCenter();
                        }
                    } else {
                        pan2PhoneCenter();
                    }
                }
            }
            showSomeoneInfo(position.getTag().toString());
        }
    }

    private void phoneToDevice() {
        if (m_curTracker != null) {
            updateTitleCenter(m_curTracker.name());
        }
        if (position != null) {
            position.setBackgroundResource(R.drawable.btn_map_my_location);
            position.setTag(getString(R.string.device));
        }
    }

    private void position() {
        // Runtime permission exists only from API 23. Request code 1 is matched in
        // onRequestPermissionsResult. If the user denies, positioning is never started.
        if (Build.VERSION.SDK_INT >= 23) {
            int positionPermission = this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (positionPermission != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                locationManager.startPosition();
            }
        } else {
            locationManager.startPosition();
        }
    }

    // Android 6.0以上读写许可的请求回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults, as when the request is cancelled, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationManager.startPosition();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkVersion();
                }
                break;
            default:
                break;
        }
    }

    // 信息框显示
    private void showSomeoneInfo(String tag) {
        if (1 == getCurMapViewType()) { // 百度地图
            if (m_bMapMarker != null && Ltlistener.phoneMarker != null) {
                // Both windows are hidden first, so at most one of them is visible afterwards.
                m_bMapInfoWnd.setVisibility(View.GONE);
                Ltlistener.phoneInfoWnd.setVisibility(View.GONE);
                if (getString(R.string.device).equals(tag)) {
                    m_bMapInfoWnd.setVisibility(View.VISIBLE);
                } else {
                    Ltlistener.toggleInfo();
                }
            }
        } else {    // google map
            if (m_gMapMarker != null && Ltlistener.google_marker != null) {
                m_gMapMarker.hideInfoWindow();
                Ltlistener.google_marker.hideInfoWindow();
                if (getString(R.string.device).equals(tag)) {
                    m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(false));
                    m_gMapMarker.showInfoWindow();
                    setElectricity();
                } else {
                    stopShimmer();
                    Ltlistener.initGgMyPosition();
                }
            }
        }
    }

    /**
     * Navigates from the phone to the device's last fix in an external app. Without a last fix
     * nothing happens, and without a phone fix only a tip is shown.
     */
    private void proNavi4ExtterApp(Object o) {
        if (m_lastTm != null) {
            E2lPoint point_end = new E2lPoint(m_lastTm.bLatF(), m_lastTm.bLngF());
            E2lPoint point_start = Ltlistener.getE2lp();
            if (point_start == null) {
                showTipDlg(getString(R.string.str_app_main_phone_unlocated));
            } else {
                Intent intent = null;
                // The labels must match the strings from getNaviApps and the "download" labels
                // exactly. An unmatched label leaves intent null, and nothing is launched.
                switch (o.toString()) {
                    case "百度地图":    //外部导航调起 百度地图
                        LatLng end_bd = point_end.point4Baidu();
                        LatLng start_bd = point_start.point4Baidu();
                        try {
                            // Baidu takes its own coordinates here, while Amap gets them converted
                            // with mx_bd2gcj and Google Maps gets point4Google. If the URI fails
                            // to parse, intent stays null.
                            intent = Intent.getIntent("intent://map/direction?" +
                                    "origin=latlng:" + start_bd.latitude + "," + start_bd.longitude + "|name:我的位置" +
                                    "&destination=latlng:" + end_bd.latitude + "," + end_bd.longitude + "|name:设备位置" +
                                    "&mode=driving&src=yourCompany|yourApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "百度地图（需下载）":    //外部导航调起，需要先下载百度地图
                    case "Google Map(Download)": //外部导航调起，需要先下载google map
                        String uri = "market://details?id=";
                        // The store page follows the map currently shown: the Baidu package when
                        // the Baidu view is active, Google Maps otherwise.
                        if (1 == getCurMapViewType()) {
                            uri += "com.baidu.BaiduMap";
                        } else {
                            uri += "com.google.android.apps.maps";
                        }
                        intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    case "高德地图":   //外部导航调起 高德地图
                        com.google.android.gms.maps.model.LatLng end_gd = E2MxGeographic.mx_bd2gcj(point_end).point4Google();
                        com.google.android.gms.maps.model.LatLng start_gd = E2MxGeographic.mx_bd2gcj(point_start).point4Google();
                        intent = new Intent("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.DEFAULT");
                        uri = "androidamap://route?" +
                                "sourceApplication=exampleapp&" +
                                "slat=" + start_gd.latitude + "&" +
                                "slon=" + start_gd.longitude + "&" +
                                "sname=我的位置&" +
                                "dlat=" + end_gd.latitude + "&" +
                                "dlon=" + end_gd.longitude + "&" +
                                "dname=设备位置&" + "dev=0&m=0&t=2";
                        intent.setData(Uri.parse(uri));
                        intent.setPackage("com.autonavi.minimap");
                        break;
                    case "Google Map":    // 外部调起 Google Map
                        com.google.android.gms.maps.model.LatLng end_gg = point_end.point4Google();
                        com.google.android.gms.maps.model.LatLng start_gg = point_start.point4Google();
                        intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr="
                                        + start_gg.latitude + "," + start_gg.longitude + "&daddr="
                                        + end_gg.latitude + "," + end_gg.longitude));
                        intent.addFlags(0);
                        intent.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        break;
                }

                if (intent != null) {
                    try {
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.stay_limo);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.unfind_market, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Each installed package adds its label at most once, in the order the package manager returns
     * them. An empty list means no supported navigation app is installed.
     */
    public ArrayList<String> getNaviApps() {
        PackageManager pckMan = getPackageManager();
        ArrayList<String> items = new ArrayList<String>();
        List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);
        for (PackageInfo pInfo : packageInfo) {
            if ("com.baidu.BaiduMap".equals(pInfo.packageName)) {
                items.add("百度地图");
            }
            if ("com.autonavi.minimap".equals(pInfo.packageName)) {
                items.add("高德地图");
            }
            if ("com.google.android.apps.maps".equals(pInfo.packageName)) {
                items.add("Google Map");
            }
        }
        return items;
    }

    public void exitApp() {
        // Login type 1 is the Tencent login, and only that session is logged out before the
        // activity finishes.
        if (1 == m_iLoginType) {
            m_tencent.logout(this);
        }
        m_app.finishActivity();
    }

    public List<trackerUsrGroup> getUsrListData_old() {
        return m_aryUsrData;
    }

    public void updateUsrListData(List<trackerUsrGroup> data) {
        m_aryUsrData = data;
        // The list is always replaced, but m_curTracker changes only when the current monitor
        // indices are inside the new list. Otherwise, including null data, the old tracker stays.
        if (m_aryUsrData != null && m_aryUsrData.size() > getCurMonitorGroupId() && m_aryUsrData.get(getCurMonitorGroupId()) != null &&
                m_aryUsrData.get(getCurMonitorGroupId()).usrSize() > getCurMonitorChildId()) {
            m_curTracker = m_aryUsrData.get(getCurMonitorGroupId()).usr(getCurMonitorChildId());
        }
    }

    public void setUsrListData(List<trackerUsrGroup> data, int iFun, String szProtocol) {
        Log.w("AppMain", "setUsrListData(" + iFun + ") -> Entry");
        updateUsrListData(data);
        displayMapTool4Func(iFun, szProtocol);
        Log.w("AppMain", "setUsrListData(" + iFun + ") -> Exit");
    }

    ////////////////////////// 百度地图离线地图类相关 开始

    private BaiduApi m_baiduApi;    // 关于百度地图一些API方面的封装
    // 离线地图相关，一个类，一个list的使用
    private MKOfflineMap m_BMapOffline;

    public MKOfflineMap getMKOfflineMapObj() {
        return m_BMapOffline;
    }

    private List<MKOLSearchRecord> m_Bmap_OfflineCityList;
    private List<MKOLSearchRecord> m_Bmap_HotCityList;
    private List<MKOLUpdateElement> m_Bmap_AllUpdateInfo;

    // 重新设置MKOfflineMap中的listener
    public void resetMKOfflineMapListener(MKOfflineMapListener listener) {
        m_BMapOffline.init(listener);
    }


    private final MKOfflineMapListener m_mKOfflineMapListener = new MKOfflineMapListener() {
        @Override
        public void onGetOfflineMapState(int type, int state) {
            Log.w("AppMain", "onGetOfflineMapState(" + type + ", " + state + ")");
            switch (type) {
                default:
                    break;
            }
        }
    };

    // 生成 和 刷新 相关的离线地图信息 开始
    public void initMKOfflineMapListener() {
        resetMKOfflineMapListener(m_mKOfflineMapListener);
        // 下载常规的，新的离线地图
        m_BMapOffline.importOfflineData(false);
    }

    public List<MKOLSearchRecord> getBmapOfflineCityList(boolean bRefresh) {
        if (bRefresh) {
            refreshBmapOfflineInfo();
        }
        return m_Bmap_OfflineCityList;
    }

    public List<MKOLSearchRecord> getBmapHotCityList(boolean bRefresh) {
        if (bRefresh) {
            refreshBmapOfflineInfo();
        }
        return m_Bmap_HotCityList;
    }

    public List<MKOLUpdateElement> getBmapAllUpdateInfo(boolean bRefresh) {
        if (bRefresh) {
            refreshBmapOfflineInfo();
        }
        return m_Bmap_AllUpdateInfo;
    }

    private void refreshBmapOfflineInfo() {
        // Without an offline map object, the previous lists are returned unchanged and may still
        // be null.
        if (m_BMapOffline != null) {
            m_Bmap_OfflineCityList = m_BMapOffline.getOfflineCityList();
            m_Bmap_HotCityList = m_BMapOffline.getHotCityList();
            m_Bmap_AllUpdateInfo = m_BMapOffline.getAllUpdateInfo();
        }
    }

    /**
     * Always refreshes first. Returns true if any downloaded city has update set, and false for a
     * null or empty list.
     */
    public boolean hasNewBmapOffline() {
        Boolean bRet = false;
        List<MKOLUpdateElement> updatelst = getBmapAllUpdateInfo(true);
        if (updatelst != null) {
            for (int index = 0; index < updatelst.size(); index++) {
                if (updatelst.get(index).update) {
                    bRet = true;
                    break;
                }
            }
        }
        return bRet;
    }

    // 生成 和 刷新 相关的离线地图信息 结束

    ////////////////////////// 百度地图离线地图类相关 结束


    ////////////////////////// 新版本检测 开始

    private boolean m_bAppVerNew;        // 标志是否有新版本的ver信息

    public boolean hasNewVersion() {
        return m_bAppVerNew;
    }

    private googleMapInvoke m_gMapInvoke;   // 关于google地图一些API方面的封装

    ////////////////////////// 新版本检测 结束


    ////////////////////////// 地图类型、位置、放大缩小切换 开始

    private View m_bMapMarker;
    private LinearLayout m_bMapInfoWnd;
    private RelativeLayout model_status;
    private Marker m_gMapMarker;

    /**
     * Returns 1 for Baidu, 2 for Google and 0 for any other child. Callers compare against 1 and
     * treat everything else as Google.
     */
    private int getCurMapViewType() {
        // 通过 id 是否匹配来判断
        View vv = m_viewFlipper.getCurrentView();
        return vv.getId() == R.id.app_main_view_flipper_sub_rl_google ? 2 :
                (vv.getId() == R.id.app_main_view_flipper_sub_rl_baidu ? 1 : 0);
    }

    //1 ： 百度地图
    //2 ： 谷歌地图
    private boolean switchMapType(int mapT, boolean resetZoom) {
        // Returns true when the requested map was already shown or Baidu was selected. The branch
        // that flips to Google leaves it false.
        boolean bRet = false;
        // Without active Google services any request becomes Baidu, so the flipper never shows
        // Google on such devices.
        if (!m_app.m_isGmsAct) {
            mapT = 1;   // 谷歌地图不可用时，始终使用百度地图
        }

        if (getCurMapViewType() == mapT) {
            bRet = true;
        } else if (1 == mapT) { // 目标地图切换为百度地图
            // Child 0 of the flipper is the Baidu view and child 1 is the Google view.
            // getCurMapViewType relies on the same layout ids.
            m_viewFlipper.setDisplayedChild(0);
            bRet = true;
            if (resetZoom) {
                m_baiduApi.setZoomLevel(m_cfg.m_fZoomBaidu);
            }

        } else if (m_app.m_isGmsAct) {  // 目标地图切换为谷歌地图
            m_viewFlipper.setDisplayedChild(1);
            if (resetZoom) {
                m_gMapInvoke.setZoomLevel(m_cfg.m_fZoomGoogle);
            }
        }

        return bRet;
    }

    public void OnSetMapType(int mapT) {
        switchMapType(mapT, true);
        // Switching maps during monitoring copies the monitor selection into playback, so both
        // views show the same tracker.
        if (Scene.monitor == m_scene) {
            // 监控界面切换地图类型时，回放界面保留与监控界面一样的选中tracker
            m_iCurPlayBackGroupId = m_iCurMonitorGroupId;
            m_iCurPlayBackChildId = m_iCurMonitorChildId;
            btnPlaybackBar2Monitor();
        } else if (Scene.playback == m_scene) {
            btnMonitorBar2Playback();
        }
    }

    ////////////////////////// 地图类型、位置、放大缩小切换 结束

    public appcfg getAppcfg() {
        return m_cfg;
    }

    public void saveAppCfg(appcfg cfg) {
        m_cfg = cfg;
        m_app.writeUsrCfg(cfg);
    }

    public AppVerInfo_old getAppVerInfo() {
        return m_appVerInfo;
    }

    public int getCurMonitorGroupId() {
        return m_iCurMonitorGroupId;
    }

    public int getCurMonitorChildId() {
        return m_iCurMonitorChildId;
    }

    public int getCurPlayBackGroupId() {
        return m_iCurPlayBackGroupId;
    }

    public int getCurPlayBackChildId() {
        return m_iCurPlayBackChildId;
    }

    public List<TrackerRange> getPbSplitRange() {
        return m_lstSplitPbRange;
    }

    public Scene getMainScene() {
        return m_scene;
    }

    public String getM_szDurationFrom() {
        return m_szDurationFrom;
    }

    public String getM_szDurationTo() {
        return m_szDurationTo;
    }

    // 已登录情况下，设置向其它窗口运行此方法
    public void launchItem(int requestCode, int from, Class<?> cls) {
        Log.i("AppMain", "launchItem --> entry");
        Intent intent = new Intent(this, cls);
        Bundle bundle;
        // Request code 1325 starts from an empty bundle. All other codes prefill it from the
        // selected item. isExpire is added only when a tracker is selected.
        if (requestCode == 1325) {
            bundle = new Bundle();              // 用空的bundle
        } else {
            bundle = getCurUsrBundle();    // 使用所选中项目的内容作为初始值
        }
        bundle.putInt("from", from);
        bundle.putInt("tabId", 0);
        bundle.putString("openNickName", m_appVerInfo.nickName());
        bundle.putInt("user_power", m_appVerInfo.power());
        if (m_curTracker != null) {
            bundle.putBoolean("isExpire", m_curTracker.isExpire());
        }
        intent.putExtras(bundle);
        toIntent(intent, true, requestCode, true);
        Log.i("AppMain", "launchItem --> exit");
    }

    // 对于 iGroupId 是否越界的判断需要自己进行
    // fromList 为 true, 说明是在 MonitorListView 上点击启动的
    public void toMonitor(int iGroupId, int iChildId, boolean fromList) {
        Log.w("AppMain", "toMonitor(" + iGroupId + ", " + iChildId + ") -> Entry");
        if (fromList) {
            // 延时后向 m_handler 发送消息 790
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = m_handler.obtainMessage();
                    message.what = 790;
                    message.sendToTarget();
                }
            }.start();
        }

        position.setTag(getString(R.string.device));
        position.setBackgroundResource(R.drawable.btn_map_my_location);

        m_lastTm = null;            // 先清空之前的定位信息
        stopShimmer();

        // With no device list yet, this only starts a query and returns. The selection and the
        // scene stay as they were.
        if (m_aryUsrData == null) { // 还没有设备列表时，先去拉取
            toQureyDevList();
        } else {
            // The indices are not bounds-checked here. An out-of-range group or child fails inside
            // get/usr, and a null tracker raises IllegalArgumentException.
            tracker tr = m_aryUsrData.get(iGroupId).usr(iChildId);
            if (tr == null) {
                throw new IllegalArgumentException("'tracker' for toMonitor(tracker tr) no null!");
            }

            updateTitleCenter(tr.name());   // 在 UI 的标题上换个 tracker 的标题
            m_httpRequest.cancelRequests();

            // Leaving playback keeps tracks, countdown and k30Frist. Any other entry resets them,
            // which re-arms the automatic trace request below.
            if (m_scene != AppMain.Scene.playback) {
                tracks = 0;
                countdown = "";
                k30Frist = true;
                if (model_status != null) {
                    model_status.setVisibility(View.GONE);
                }
            }

            m_iCurMonitorGroupId = iGroupId;
            m_iCurMonitorChildId = iChildId;

            // 只有设备切换后，才重新生成日志记录内容
            if (tr != m_curTracker) {
                m_rcMonitor = new RecordMonitor();
                m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
                m_rcMonitor.m_szDid = m_aryUsrData.get(m_iCurMonitorGroupId).usr(m_iCurMonitorChildId).did();
                m_app.m_db.addRecordMonitor(m_rcMonitor);
            }
            reset4Monitor();
            m_curTracker = tr;
            try {
                // If the function JSON fails to parse, m_curDevFunSet keeps the previous tracker's
                // value.
                m_curDevFunSet = new DevFunSet_old(JSON.parseObject(m_curTracker.modelFuntion()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            displayMapTool4Func(1, tr.protocol());

            // Expired trackers only get a marker. Monitoring is not started and k30Frist is left
            // as set above.
            if (m_curTracker.isExpire()) {  // 对于已经超期的设备，生成一个相关设备的 marker 显示出来
                if (1 == getCurMapViewType()) {
                    addMarker2Bmap(null);
                } else {
                    addMarker2GoogleMap(null, false);
                }
            } else {
                // 如果切换后是监控界面，需要将回放的状态清除
                if (AppMain.Scene.playback == m_scene) {
                    m_scene = AppMain.Scene.monitor; // 转换成监控情况
                    reset4Monitor();
                    showLastPoint();
                }
                // 支持轨迹的设备，第一次进来后，直接发一条轨迹操作
                if (k30Frist && m_curDevFunSet != null && isTrace() && m_curTracker.status().equals("1") && m_curTracker != null &&
                        m_curTracker.permission()) {
                    // 先清除已有的发起
                    for (CmdEntity entity : m_app.getListCmd()) {
                        if ("AppDevTrace".equals(entity.getType()) &&
                                entity.getImei().equals(m_curTracker.did())) {
                            m_app.getListCmd().remove(entity);
                            break;
                        }
                    }            // 开启轨迹
                    queryTrace();

                }
                // Cleared after the first non-expired entry, so later calls send no further
                // automatic trace.
                k30Frist = false;

                startMonitor();
                Log.w("AppMain", "m_curTracker = " + m_curTracker);

            }
        }
        Log.w("AppMain", "toMonitor() -> Exit");
    }

    private int tracks;
    /**
     * Its tag holds either the device string or the phone string. switchPhoneOrDevice and
     * showSomeoneInfo use it to decide which target is current.
     */
    private Button position;
    /**
     * Set true on each non-playback entry to toMonitor and cleared after the first pass, so the
     * trace command is sent once per entry.
     */
    private boolean k30Frist;
    private String countdown;

}

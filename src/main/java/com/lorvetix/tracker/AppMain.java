package com.lorvetix.tracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.jalroLix.BaiduApi;
import com.jalroLix.BaiduLocationManager;
import com.jalroLix.BaiduSdkReceiver;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lDirection;
import com.jalroLix.E2lPoint;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.taltarex.DevPairList;
import com.taltarex.contxt;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.util.AppUpdateTool;
import com.util.AppVerInfo;
import com.util.CmdEntity;
import com.util.Device;
import com.util.DevCnf;
import com.util.DevFunSet;
import com.util.Group;
import com.util.Monitor;
import com.util.OpenInfo;
import com.util.PlaybackPoint;
import com.util.Points;
import com.util.QqConnectJson;
import com.util.RecordMonitor;
import com.util.Tools;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.loginUtil;
import com.util.timeConversion;
import com.util.tmCmp;
import com.welveTo.AppBaseFragmentActivity;
import com.widget.BatteryView;
import com.widget.CustomDialog;
import com.widget.DialogButton;
import com.widget.IconTextView;

import okhttp3.Call;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

/**
 * Main map screen. It flips between the Baidu and Google views and keeps the monitored and
 * played-back tracker as group/child indices into m_aryUsrData.
 */
@SuppressWarnings("deprecation")
public class AppMain extends AppBaseFragmentActivity
{

    public final static int MAIN_FUN_NONE = 0;
    public final static int MAIN_FUN_MONITOR = MAIN_FUN_NONE +1;
    public final static int MAIN_FUN_PLAYBACK = MAIN_FUN_NONE +2;

    public final static String QQ_CONNECT_ID = "YOUR_QQ_CONNECT_ID";

    public final static int PB_STATUS_STOP = 0;
    public final static int PB_STATUS_PLAY = PB_STATUS_STOP +1;
    public final static int PB_STATUS_PAUSE = PB_STATUS_STOP +2;

    private ImageView showSplit;
    private AppVerInfo m_appVerInfo;
    /* 广播管理器*/
    private LocalBroadcastManager localBroadcastManager;
    private boolean m_bZoomOut;
    private boolean m_bZoomIn;
    /* MapViews 控件 */
    private Button            m_btn_map_zoom_up;
    private Button            m_btn_map_zoom_down;
    private SeekBar                 m_map_playback_seekBar;
    private TextView                toSettingModel;
    public  static AppMain          m_instance = null;
    private MapViewLayoutParams.Builder m_lyParamBuilder;
	/**google地理编码使用的经纬度**/
    private String  Glant;
    private String  Glnge;
    private int     m_ePlayBackStatus;
    private int     m_iIndexPos;
    private Monitor m_lastTm;
    /* Draw */
    private DrawBdListener drawBListener;
    private Locationlistener Ltlistener;
    private Overlay line4Baidu;
    private Polyline line4Google;
    private List<com.google.android.gms.maps.model.LatLng> linePoint4Google;
    private BroadcastReceiver receiverInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions not listed here are ignored.
            switch (intent.getAction())
            {
                case "ExpireRecord":
                    fromExpire(intent);
                    break;
                case "AppDevRegister":
                    formDevReg(intent);
                    break;
                case "AppDevTrace":
                    formDevTra(intent);
                    break;
                case "AppMoreInfoTab":
                    formInfoTab(intent);
                    break;
                case "Linha_da_conta_desligada":
                    // AppUserShowDlg: the account logged in elsewhere (50039); log in again
                    toAppLogin();
                    break;
            }
        }
    };
    /* Dialog */
    private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dialog ids 801 to 804 route the button press. Any other id is ignored.
            switch (((CustomDialog) dialog).getId())
            {
                case 801:
                    procOnActivityResultConfirm(which);
                    break;
                case 802:
                    btnPlaybackBar2Monitor();
                    break;
                case 803:
                    characteristicResultConfirm(which);
                    break;
                case 804:
                    toAppLogin();
                    break;
            }

        }
    };
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // The drawer is unlocked while open so a swipe can close it. Once closed it is locked,
            // so a swipe cannot reopen it.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };
    private DialogButton.OnItemClickListener itemClickListener = new DialogButton.OnItemClickListener() {
        @Override
        public void itemClick(int id, int position, Object obj) {
            switch (id)
            {
                case 1:
                    try {
                        // Navigation errors are shown as a toast instead of ending the activity.
                        proNavi4ExtterApp(obj);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(AppMain.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    // A position of -1 means no duration was picked and is ignored.
                    if (position != -1) {
                        onPlaybackDurationMenuItemClick(position);
                    }
                    break;
                case 3:
                    setSpeed(position);
                    break;
            }
        }
    };
    private DialogButton.IsNormalCancel normalCancel = new DialogButton.IsNormalCancel() {
        @Override
        public void onCancel(boolean IsNormalQuit)
        {
            // Only an abnormal cancel restores the title to the current tracker name.
            if (!IsNormalQuit)
            {
                updateTitleCenter(m_curTracker.getDname());
            }
        }
    };
    private TimerTask shimmerTask = null;
    private Timer     shimmerTimer = null;
    private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler()
    {
        @Override
        public void onStart()
        {
            showTisDialog();
            // The failure marker is set before each request and only overwritten by onSuccess, so
            // onFinish passes it to the monitor and playback handlers when the request failed.
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }
        @Override
        public void onSuccess(String response)
        {
            m_szResponse = response;
            Log.i("AppMain", "http_response()-->111" + m_szResponse);
        }
        @Override
        public void onFailure(Throwable error, String content)
        {
            // A failed request in monitor mode restarts monitoring. In other scenes the failure is
            // only reported through onFinish with the marker response.
            if (Scene.monitor == m_scene)
            {
                Log.i("AppMain", "http_onFailure --> reStartMonitor()");
                startMonitor();
            }
        }
        @Override
        public void onFinish()
        {
            Log.i("AppMain", "AsyncHttpResponseHandler.onFinish()-->enter");
            // Playback keeps its loading dialog open here. Message 786 dismisses it once the track
            // is split.
            if (Scene.playback != m_scene)
            {
                loadingDialogDismiss();
            }
            // Results are routed by the current scene, so m_scene must be set before a request is
            // sent. Message 772 sets it to monitor before querying.
            if (Scene.login_verify == m_scene)
            {
                rspHdlrOnLoginFinish(true);
            }
            else if (Scene.qurey_all_dev == m_scene)
            {
                rspHdlrOnQureyAllDevFinish();
            }
            else if (Scene.monitor == m_scene)
            {
                rspHdlrOnMonitorFinish(m_szResponse);
            }
            else if (Scene.playback == m_scene)
            {
                rspHdlrOnPlayBackFinish(m_szResponse);
            }
            else if (Scene.first_bind == m_scene)
            {
                rspHdlrOnOpenFirstBindAccountFinish();
            }
        }
    };

    /**
     * The list, devices, monitor and playback requests go through HttpWrap. Their replies are
     * passed on to m_httpRspHdlr, so they are routed by the current scene like the others; a typed
     * reply (groups, devices, a Monitor) is kept in m_rspData and its tag in m_rspTag. HttpWrap is
     * shared with the other screens, so instead of cancelling its calls a new HttpCallback takes
     * the place of m_httpCallback, and the replies still due to the old one are dropped.
     */
    private class HttpCallback implements MyCallback
    {
        @Override
        public void onStart() {
            m_httpRspHdlr.onStart();
        }

        @Override
        public void onSuccess(String tag, Object response) {
            // a reply sent for another scene before monitoring began is dropped, as a cancelled one was
            if (this != m_httpCallback || (Scene.monitor == m_scene && !"monitor".equals(tag))) {
                return;
            }
            m_rspTag = tag;
            m_rspData = response;
            m_httpRspHdlr.onSuccess(null == response ? "" : String.valueOf(response));
            m_httpRspHdlr.onFinish();
        }

        @Override
        public void onFailure(String tag, Object response) {
            if (this != m_httpCallback) {
                return;
            }
            m_rspTag = (response instanceof Call) ? (String) ((Call) response).request().tag() : tag;
            m_rspData = null;
            m_httpRspHdlr.onFailure(null, tag);
            m_httpRspHdlr.onFinish();
        }
    }

    private HttpCallback m_httpCallback = new HttpCallback();

    /**
     * The re-login from the stored cfg and the open login go through HttpWrap as in AppLogin:
     * source (session id), login, then the device config (get_dev_cnf). The login reply is read
     * into m_appVerInfo; once the config is stored the login counts as entered and
     * rspHdlrOnLoginFinish goes on as before. The open-login bind reply goes to
     * rspHdlrOnOpenFirstBindAccountFinish.
     */
    private MyCallback m_loginCallback = new MyCallback()
    {
        @Override
        public void onStart() {
            showTisDialog();
        }

        @Override
        public void onSuccess(String tag, Object response) {
            loadingDialogDismiss();
            m_szResponse = String.valueOf(response);
            JSONObject reply = JSON.parseObject(m_szResponse);
            if ("source".equals(tag)) {
                AppContext.sid = reply.getString("sid");
                m_httpWrap.login(m_loginPar[0], m_loginPar[1], m_loginPar[2], m_loginCallback);
            } else if ("login".equals(tag)) {
                // 56200: the account is not activated yet; the login screen leads to the e-mail check.
                if ("56200".equals(reply.getString("errorcode"))) {
                    showErrCodeDlg("56200");
                    return;
                }
                m_httpWrap.setToken(reply.getString("token"));
                m_httpWrap.setCookieStore("token", reply.getString("token"));
                if (reply.containsKey("u")) {
                    AppContext.uuid = reply.getString("u");
                }
                m_httpWrap.setCookieStore("u", AppContext.uuid);
                m_httpWrap.setCookieStore("user", m_loginPar[0]);
                m_httpWrap.setCookieStore("bakurl", "https://backup.tracker.example");
                if (2 != reply.getIntValue("power")) {
                    m_app.setBoolVal4Key("serverbase", m_app.isNewApi());
                }
                m_appVerInfo.parser(m_szResponse, "apk");
                m_httpWrap.get_dev_cnf(m_loginCallback);
            } else if ("devFnfo_http".equals(tag)) {
                // Keys "1", "2", ... in order, up to the first gap.
                Map<String, DevCnf> devCnfMap = new HashMap<String, DevCnf>();
                JSONObject data = reply.getJSONObject("data");
                for (int i = 1; data.containsKey("" + i); ++i) {
                    devCnfMap.put("" + i, new DevCnf(data.getString("" + i)));
                }
                m_app.setMap(devCnfMap);
                m_appVerInfo.parser("{\"enter\":true}", "");
                rspHdlrOnLoginFinish(false);
            } else {
                rspHdlrOnOpenFirstBindAccountFinish();
            }
        }

        @Override
        public void onFailure(String code, Object response) {
            loadingDialogDismiss();
            // As in AppLogin, these codes mean the account is on the other server: the API flag
            // flips and the login starts again.
            if ("51000".equals(code) || "49999".equals(code)) {
                m_app.setNewApi(!m_app.isNewApi());
                toLoginSource();
            } else if ("unknow".equals(code)) {
                m_szResponse = "OPT_HTTP_ON_FAILURE";
                if (Scene.first_bind == m_scene) {
                    rspHdlrOnOpenFirstBindAccountFinish();
                } else {
                    rspHdlrOnLoginFinish(true);
                }
            } else if (Scene.first_bind == m_scene) {
                m_szResponse = "{\"errorcode\":\"" + code + "\"}";
                rspHdlrOnOpenFirstBindAccountFinish();
            } else {
                showErrCodeDlg(code);
            }
        }

        private void showErrCodeDlg(String code) {
            String tip = m_app.getErrorTips(code);
            showDlg(804, null != tip ? tip : getString(R.string.str_msgdlg_login_fail));
        }
    };

    /*****************************************
     * m_btn_listener 
     * 主窗口布局按钮回调
     *****************************************/
    /**
     * One shared listener routes every click to procOnClickListener.
     */
    // Event listener
    private View.OnClickListener m_OnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            procOnClickListener(v);
        }
    };
    private SeekBar.OnSeekBarChangeListener m_onSeekBarChange = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if ((null == m_lstSplitPbRange) || (m_lstSplitPbRange.size() == 0)) {
                    // Only drags by the user are handled, so setProgress calls made in code (such
                    // as the reset to 0 on message 787) never move the playback position.
                    return;
                }

                // A negative block id is treated as the first block, so the get calls below do not
                // fail on -1.
                if (m_iPlayBackBlockId < 0) {
                    m_iPlayBackBlockId = 0;
                }
                // Progress maps linearly onto the indices of the current block: with start 100,
                // end 300, max 1000 and progress 250, iSize is 200 and the position is 100 + 50 =
                // 150.
                int iSize = m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex() -
                            m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
                m_iIndexPos = (int) (iSize * ((double) progress / SEEKBAR_MAX));
                m_iIndexPos = m_iIndexPos + m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
                Log.i("AppMain", "iIndexPos = " + m_iIndexPos + ",progress = " + progress + ",iSize = " + iSize);
                playBackUpdateOverlay();

                // Dragging to the end stops playback. Dragging a stopped playback elsewhere moves
                // it to paused, so play can resume from that point.
                if (progress == SEEKBAR_MAX) {
                    playBackDoPlayPause(PB_STATUS_STOP);
                } else if (m_ePlayBackStatus == PB_STATUS_STOP) {
                    playBackDoPlayPause(PB_STATUS_PAUSE);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (drawBListener != null)
            {
                // Releasing the seek bar clears the draw listener's current point.
                drawBListener.setPoiCur(null);
            }
        }
    };

    private final BaiduMap.OnMapLoadedCallback m_OnBaiduLoaded = new BaiduMap.OnMapLoadedCallback()
    {
        private int getStatusBarHeight(){
            int result = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Returns 0 when the platform has no status bar height resource.
            if (resourceId > 0){
                result = getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }
        @Override
        public void onMapLoaded() {
            Log.w("AppMain", "onMapLoaded(" + BaiduApi.toString(m_baiduApi.getMapStatus()) + ")");
            // 比例尺放在 Baidu Logo 右侧，位于控件栏之上
            final int metric =  getStatusBarHeight()
                                + getResources().getDimensionPixelSize(R.dimen.actionbar_height)
                                + m_baiduApi.getControls().getHeight()
                                + dp2px(2);
            // The 20 px gap keeps the scale to the right of the Baidu logo.
            Point pt = new Point( m_baiduApi.getBaidu_logo().getWidth() + 20,
                                  getResources().getDisplayMetrics().heightPixels - metric);
            m_BMapView.setScaleControlPosition(pt);
            // Type 1 is the Baidu view. The zoom is stored only when a config exists and
            // enterCode() holds.
            if (1 == getCurMapViewType())
            {
                if ((null != m_cfg) && (m_appVerInfo.enterCode()))
                {
                    m_cfg.m_fZoomBaidu = m_baiduApi.getMapStatus().zoom;
                    m_app.writeUsrCfg(m_cfg);
                }
            }
        }
    };

    private final BaiduMap.OnMapStatusChangeListener m_OnMapStatusChange = new BaiduMap.OnMapStatusChangeListener()
    {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            // nothing
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus,int onTouch) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
            Log.w("AppMain", "onMapStatusChangeFinish(" + BaiduApi.toString(mapStatus) + ")");
            if (1 != getCurMapViewType())
            {
                return;
            }
            // The Baidu marker is a view placed by layout params, not a map overlay, so it must be
            // moved on every status change to stay over the last point.
            if (m_bMapMarker != null)
            {
                if ((null != m_lastTm) && ((Scene.monitor == m_scene) || (Scene.playback == m_scene)))
                {

                    LatLng poiLast = new LatLng(m_lastTm.bLatF(), m_lastTm.bLngF());
                    m_bMapMarker.setLayoutParams(
                    m_lyParamBuilder.position(transformBmapIconPosition(poiLast, true)).build());
                }
            }

            // The zoom flags are one-shot and are cleared after the first status change. Zooming
            // in makes zoom-out possible, and reaching the zoom-in limit disables the zoom-in
            // button. Zooming out works the other way round.
            if (m_bZoomIn)
            {
                if (m_baiduApi.zoomInEnable())
                {
                    m_btn_map_zoom_down.setEnabled(true);
                }
                else
                {
                    m_btn_map_zoom_up.setEnabled(false);
                }
                m_bZoomIn = false;
            }
            else if (m_bZoomOut)
            {
                if (m_baiduApi.zoomOutEnable())
                {
                    m_btn_map_zoom_up.setEnabled(true);
                }
                else
                {
                    m_btn_map_zoom_down.setEnabled(false);
                }
                m_bZoomOut = false;
            }
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Each finished gesture writes the config, so the last Baidu zoom survives a restart.
            if ((null != m_cfg) && (m_appVerInfo.enterCode()))
            {
                m_cfg.m_fZoomBaidu = mapStatus.zoom;
                m_app.writeUsrCfg(m_cfg);
            }
        }
    };

	/************************************************
	 * OfflineMap
	 * 监听器，主要用于解析百度离线地图的信息
	 * 
	 ************************************************/	
    private final MKOfflineMapListener m_mKOfflineMapListener = new MKOfflineMapListener()
    {
        @Override
        public void onGetOfflineMapState(int type, int state) {
            Log.w("AppMain", "onGetOfflineMapState(" + type + ", " + state + ")");
            switch (type)
            {
                default:
                    break;
            }
        }
    };

    private final GoogleMap.OnCameraChangeListener m_gOnCameraChange = new GoogleMap.OnCameraChangeListener()
    {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            Log.w("AppMain", "onCameraChange(" + cameraPosition.zoom + ")");
            // Only the Google view (type 2) reacts. The Google marker is moved to the converted
            // last point, and is left where it is when the conversion yields null.
            if (2 != getCurMapViewType())
            {
                return;
            }
            if (m_gMapMarker != null)
            {
                if ((null != m_lastTm) && ((Scene.monitor == m_scene) || (Scene.playback == m_scene)))
                {
                    com.google.android.gms.maps.model.LatLng poiLast = m_gMapCov.tM2googleLatLng(m_lastTm);
                    if (null != poiLast) {
                        m_gMapMarker.setPosition(poiLast);
                    }
                }
            }

            if (m_bZoomIn)
            {
                m_bZoomIn = false;
            }
            else if (m_bZoomOut)
            {
                m_bZoomOut = false;
            }

            // The Google zoom is stored under the same conditions as the Baidu zoom, but on every
            // camera change.
            if ((null != m_cfg) && (m_appVerInfo.enterCode()))
            {
                m_cfg.m_fZoomGoogle = cameraPosition.zoom;
                m_app.writeUsrCfg(m_cfg);
            }
        }
    };

    private GoogleMap.OnMarkerClickListener m_gOnMarkerClick = new GoogleMap.OnMarkerClickListener()
    {
        @Override
        public boolean onMarkerClick(Marker marker)
        {
            Log.w("AppMain", "onMarkerClick() -> " + marker);
            // A click toggles between the info window blinking and stopping. The tag of the
            // position button selects the device marker or the location marker.
            if (isShimmerStart)
            {
                Log.i("AppMain","GOOGLE MAP CLICK --> hideInfoWindow()");
                stopShimmer();
                isShimmerStart = false;
            }
            else
            {
                Log.i("AppMain","GOOGLE MAP CLICK --> setElectricity()");
                if (getString(R.string.device).equals(position.getTag().toString()))
                {
                    m_gMapMarker.showInfoWindow();
                }
                else
                {
                    Ltlistener.google_marker.showInfoWindow();
                }
                setElectricity();
                isShimmerStart = true;
            }
            // Returning true consumes the click, so Google Maps does not apply its default
            // centering and info window.
            return true;
        }
    };

    private GoogleMap.OnInfoWindowClickListener m_gOnInfoWindowClick = new GoogleMap.OnInfoWindowClickListener()
    {
        @Override
        public void onInfoWindowClick(Marker marker)
        {
            Log.w("AppMain", "onInfoWindowClick() -> " + marker);
            // Only the device marker opens settings, and only when tracing is on and the tracker
            // has permission.
            if (marker.equals(m_gMapMarker))
            {
                if (isTrace() && m_curTracker.permission())
                {
                    procOnClickListener(toSettingModel);
                }
            }
        }
    };

    private GoogleMap.OnMarkerDragListener m_gOnMarkerDrag = new GoogleMap.OnMarkerDragListener()
    {
        @Override
        public void onMarkerDragStart(Marker marker) {
            // nothing
        }

        @Override
        public void onMarkerDrag(Marker marker) {
            // nothing
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // nothing
        }
    };

    private View                    view = null;
    private final Handler m_handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 772:
                {
                    // The scene is switched to monitor before the query, so the HTTP response is
                    // handled as monitor data.
                    m_scene = Scene.monitor;
                    toQureyCurUsrTracker();
                }
                break;
                case 773:
                {
                    playBackOnTimer();
                }
                break;
                case 785:
                    googleInfoWindowShimmer();
                    break;
                case 786:
                {
                    loadingDialogDismiss();
                    // After a new stop time only the split list is refreshed; the map stays in
                    // playback.
                    if (m_bStopTimeChanged)
                    {
                        m_bStopTimeChanged = false;
                        if (null != playbackListener)
                        {
                            if ((msg.arg1 == 0) && (null != m_lstSplitPbRange) && (m_lstSplitPbRange.size() != 0))
                                playbackListener.toDevList(AppFragmentPlaybackSplitList.TAG, true);
                            else
                                playbackListener.toUpdate();
                        }
                        break;
                    }
                    // An arg1 of -1 means the query failed and -2 means there is no playback data.
                    // Both offer a return to monitor through dialog 802.
                    if ( (msg.arg1 == -1) || (msg.arg1 == -2) )
                    {
                        if (msg.arg1 == -1)
                        {
                            showDlg(802,
                                    getString(R.string.str_msgdlg_splash_query_fail),
                                    dialogClick, null);
                        }
                        else if (msg.arg1 == -2)
                        {
                            showDlg(802,
                                    getString(R.string.str_msgdlg_playback_data_none),
                                    dialogClick, null);
                        }
                    }
                    else
                    {
                        // Playback starts only when the track was split into at least one range.
                        // An empty split shows the static-device message instead.
                        if ((null != m_lstSplitPbRange) && (m_lstSplitPbRange.size() != 0))
                        {
                            if (1 == getCurMapViewType())
                            {
                                // The monitor zoom is recorded before the map switches to
                                // playback.
                                monitor_zoom = m_baiduApi.getMapStatus().zoom;
                            }
                            else
                            {
                                monitor_zoom = m_gMapInvoke.getZoomLevel();
                            }
                            btnMonitorBar2Playback();
                            playBackDoPlayPause(PB_STATUS_STOP);
                            displayMapTool4Func(MAIN_FUN_PLAYBACK, "");
                            // 弹出轨迹记录List列表
                            showPlaySplitList(true);
                        }
                        else
                        {
                            showDlg(802,
                                    getString(R.string.str_msgdlg_playback_static),
                                    dialogClick, null);
                        }
                    }

                } break;
                case 787:
                {
                    // The obj is the list of points to mark. The seek bar is reset and enabled
                    // only after they are drawn.
                    m_baiduApi.drawManyMark((List) msg.obj);
                    m_map_playback_seekBar.setProgress(0);
                    m_map_playback_seekBar.setEnabled(true);
                    scale4Playback();
                }
                break;
                case 788:
                    playBackDoPlayPause(PB_STATUS_PLAY);
                    break;
                case 790:
                    closeMenu(GravityCompat.START);
                    break;
                case 792:
                    String address = msg.obj.toString();
                    playbackInfo.setVisibility(View.VISIBLE);
                    playbackInfo.setText(address);
                    break;
            }
        }
    };

    private TagAliasCallback m_jpushTagAliasCallback = new TagAliasCallback()
    {
        @Override
        public void gotResult(int responseCode, String szAlias, Set<String> tagsSet) {
            // The result is logged and written to the push-reset file. Tags end with a trailing
            // comma, and a null set is recorded as "null".
            String szSet = "";
            szSet += "responseCode :" + responseCode + "\n";
            szSet += "alias :" + szAlias + "\n";
            szSet += "tags :";
            if (tagsSet != null) {
                for (String val : tagsSet) {
                    szSet += val + ",";
                }
            } else {
                szSet += "null";
            }
            Log.w("AppMain", "push-reset = " + szSet);
            Tools.saveFile(Tools.getLogPath(AppMain.this) + "push-reset.ph", szSet);
        }
    };
	private final int check_netword = 801; // 检查网络
	private final int resolution_pl = 802; // 分析回放轨迹
	private final int characteristic_tips = 803;
	private final int login_fail = 804; // 登录失败

   // Ui enum Scene
	public enum Scene
	{
		none,              //未定义
		launch,            // 启动页
		login_input,       // 输入账号密码
		login_verify,      // 登录中
		qurey_all_dev,     // 已登录,查询设备列表
		monitor,           // 监控列表
		playback,          // 分段回放
		first_bind,        // 初绑
		Scene,             // 结束
		setting_bind
	};

	private OnDevListListener playbackListener = null;
	/**
	 * 当前场景
	 */
	private Scene m_scene = Scene.none;
	private Timer m_Timer = null;
	private TimerTask m_tTask = null;
	private int m_iMessage = 0;
	private volatile boolean m_bBackPressed2Exit = false;
	private boolean m_bActivityFirstLaunch = false;
	private boolean m_bActivityFirstLogin = false;
	private boolean m_bVerify = false;
	private loginUtil m_loginUtil = null;
	private float m_fZoomDefault = 16f;
	private ImageView m_tutorial = null;
	private ViewFlipper m_viewFlipper = null;
	private IconTextView m_btn_title_left = null;
	private IconTextView m_btn_title_right = null;
	private TextView m_tv_title = null;
	private BaiduMap m_baiduMap = null;
	private BaiduSdkReceiver m_bSdkReceiver = null;
	private List<MKOLSearchRecord> m_Bmap_OfflineCityList = null;
	private List<MKOLSearchRecord> m_Bmap_HotCityList = null;
	private List<MKOLUpdateElement> m_Bmap_AllUpdateInfo = null;
	private int SEEKBAR_MAX = 100;
	private LinearLayout m_ll_devName = null;
	private TextView m_tv_time = null;
	private LinearLayout m_ly_mileage = null;
	private Button m_btn_detail = null;
	private LinearLayout m_ly_speed = null;
	private TextView m_tv_speed = null;
	private LinearLayout m_ly_address = null;
	private TextView m_tv_address = null;
	private TextView m_tv_pbAddrFrom = null;
	private LinearLayout m_ly_pbAddrTo = null;
	private TextView m_tv_pbAddrTo = null;
	private TextView m_tv_acc = null;
	private SupportMapFragment m_gSmfm = null;
	private GoogleMap m_gMapView = null;
	private MapFragment mapFragment = null;
	private UiSettings m_gMus = null;
	LatLng b_LatLng = null;
	private String m_sInfoTime = "";
	private String m_sInfoSpeed = "";
	private String m_sInfoDirection = "";
	private boolean isShimmerStart = true;
	/** uid, password and open info of the login sent once the session id (source) is back. */
	private String[] m_loginPar = null;
	private HttpWrap m_httpWrap = null;
	private String m_szPbResponse = null;
	private boolean m_bStopTimeChanged = false;
	/** Shortest stop, in minutes, that splits a playback; picked in the split list. */
	private int new_time = 10;
	private String m_rspTag = "";
	private Object m_rspData = null;
	/**
	 * httpsvr的返回值
	 */
	private String m_szResponse = "";
	private float monitor_zoom = -1f; // -1 表示未设置
	private ArrayList<Group> m_aryUsrData = null;
	private int m_iCurMonitorGroupId = 0;
	private int m_iCurMonitorChildId = 0;
	private RecordMonitor m_rcMonitor = null;
	private int tracks = 0;
	private Button navi = null;
	private Button map_type = null;
    /**
     * Set true on each non-playback entry to toMonitor and cleared after the first pass, so the
     * trace command is sent once per entry.
     */
	private boolean k30Frist = true;
	/**预计开启的时间**/
	private String countdown = "";
	// **********************************************************
	private final int PB_SPEED_INTERVAL_SLOW = 1000;
	private final int PB_SPEED_INTERVAL_NORMAL = 400;
	private final int PB_SPEED_INTERVAL_FAST = 200;
	private final int PB_DURATION_TODAY = 0;
	private final int PB_DURATION_USR_DEFINE = 3;
	private int m_iCurPlayBackGroupId = 0;
	private int m_iCurPlayBackChildId = 0;
    // PLAYBACK
	private int m_iPlayBackBlockId = -1;
	/**
	 * Starts at the normal playback interval, 400 ms.
	 */
	private int m_eSpeedLevel = 400;
	private TextView m_tv_sensor = null;
	private String m_szDurationFrom = "";
	private String m_szDurationTo = "";
	public List<Monitor> m_lstRecordPlayback = null;
	private List<String> m_aryAddr = null;

	private Tencent m_tencent = null;
	private QqConnectIUiListener m_qqIUiListener = null;
	private UserInfo m_qqUsrInfo = null;
	private QqUsrInfoIUiListener m_qqUsrInfoListener = null;
	private QqConnectJson m_QqLoginJson = null;
	private QqConnectJson m_QqUsrInfoJson = null;
	private RelativeLayout m_rl_sensor = null;

	private final String TAG = "AppMain";
	private BaiduLocationManager locationManager = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_main);
		initVal();
		initWidget();
		parseBundle();
		appBroadcast();
		// Published only after layout, widgets and broadcasts are set up; onDestroy clears it
		// again.
		m_instance = this;
	}

	private void appBroadcast()
	{
		// 获取LocalBroadcastManager实例
		if (localBroadcastManager == null)
		{
			localBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
		// 创建IntentFilter并进行接收的广播声明
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ExpireRecord");
		myIntentFilter.addAction("AppDevRegister");
		myIntentFilter.addAction("AppDevTrace");
		myIntentFilter.addAction("AppMoreInfoTab");
		myIntentFilter.addAction("Linha_da_conta_desligada");
		localBroadcastManager.registerReceiver(receiverInfo, myIntentFilter);	//关联接收器
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.w(TAG, "onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.w(TAG, "onStop");
	}

	@Override
	public void onResume()
	{
		// The Baidu map view is resumed before super and paused before super in onPause; it is
		// null after onDestroy, so both calls are skipped then.
		if (m_BMapView != null)
		{
			m_BMapView.onResume();
		}
		super.onResume();

		if (Ltlistener == null)
		{
			Ltlistener = new Locationlistener();
		}
		if (locationManager == null)
		{
			// The listener is handed to the constructor on first resume; on later resumes it must
			// be registered again because onPause unregisters it.
			locationManager = new BaiduLocationManager(Ltlistener, AppMain.this);
		}
		else
		{
			locationManager.registerLocation(Ltlistener);
		}
		position();
		resumeData();
		JPushInterface.onResume(this);
		Log.w(TAG, "onResume");
	}

	private void resumeData()
	{
		// Refocusing needs the monitor scene and a loaded config; enterCode() must also agree.
		if (m_scene == Scene.monitor && m_app.m_cfg != null)
		{
			if (m_appVerInfo.enterCode())
			{
				toMonitorReFocus();
			}
		}
	}

	private void fromExpire(Intent intent)
	{
		String imei = intent.getStringExtra("devImei");
		// Only an IMEI longer than 10 characters is treated as a device to monitor; a null or
		// short value is ignored.
		if (imei != null && imei.length() > 10)
		{
			toMonitorDid(imei);
		}
	}

	private void formDevReg(Intent intent)
	{
		closeMenu(Gravity.START);
		showConfirmDlg(characteristic_tips,
									 getString(R.string.characteristic_tips), dialogClick);
		// 加入mointor 库
		m_rcMonitor = new RecordMonitor();
		// Stores the user/device pair in the local monitor table before the device list is queried
		// again.
		m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
		m_rcMonitor.m_szDid = intent.getStringExtra("devImei");
		m_app.m_db.addRecordMonitor(m_rcMonitor);
		toQureyDevList();
	}

	private void formDevTra(Intent intent)
	{
		Log.i(TAG, "remaining = formDevTra");
		int type = intent.getIntExtra("state", -2);
		// -2 is the default when the "state" extra is absent, so a trace is analysed only when a
		// state was sent.
		if (type != -2)
		{
			analyticTrace();
		}
	}

	private void formInfoTab(Intent intent)
	{
		boolean b = intent.getBooleanExtra("open_monitor", false);
		if (b)
		{
			startMonitor();
		}
		else
		{
			stopTimer();
		}
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		Log.w(TAG, "onReStart");
	}

	@Override
	public void onPause()
	{
		if (m_BMapView != null)
		{
			m_BMapView.onPause();
		}
		super.onPause();

		if (locationManager != null)
		{
			locationManager.unregisterLocation(Ltlistener);
		}
		if (m_scene == Scene.monitor)
		{
			// Only the monitor timer is stopped here; in playback, the timer is stopped by the
			// focus change instead.
			stopTimer();
		}
		JPushInterface.onPause(this);
		Log.w(TAG, "onPause");
	}

	@Override
	public void onDestroy()
	{
		Log.w(TAG, "onDestroy->Entry");
		if (m_BMapView != null)
		{
			m_BMapView.onDestroy();
			// Cleared so that any lifecycle callback arriving after destroy skips the released map
			// view.
			m_BMapView = null;
		}
		if (localBroadcastManager != null)
		{
			// Pairs with the registration in appBroadcast(); the local manager is only created
			// there, hence the null check.
			localBroadcastManager.unregisterReceiver(receiverInfo);
		}
		unregisterReceiver(m_bSdkReceiver);
		stopTimer();
		stopShimmer();
		m_instance = null;
		super.onDestroy();
		Log.w(TAG, "onDestroy->Exit");
	}

	@Override
	public void onBackPressed()
	{
		Log.w(TAG, "m_bBackPressed2Exit = " + m_bBackPressed2Exit);
		// An open drawer takes priority: back only closes both drawers and never exits or leaves
		// playback.
		if (drawer.isDrawerOpen(Gravity.START) || drawer.isDrawerOpen(Gravity.END))
		{
			closeMenu(Gravity.START);
			closeMenu(Gravity.END);
		}
		else if (Scene.playback == m_scene)
		{
			// In playback, back acts like the title's left button instead of counting toward exit.
			titleLeftPress();
		}
		else
		{
			if (m_bBackPressed2Exit)
			{
				exitApp();
			}
			else
			{
				Toast.makeText(this, R.string.str_app_main_pressed_next_to_exit, Toast.LENGTH_SHORT).show();
				// 3秒内再次按返回键退出
				m_bBackPressed2Exit = true;
				new Thread()
				{
					// Disarms the exit after 3 seconds, so a second back press inside that window calls
					// exitApp(); after the sleep, the next press shows the toast again.
					public void run()
					{
						try
						{
							Thread.sleep(3000);
							m_bBackPressed2Exit = false;
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.w(TAG, "onWindowFocusChanged(" + hasFocus + ", " + m_scene
				+ ") -> Entry");
		boolean bDefault = false;
		if (hasFocus)
		{
			if (Scene.launch == m_scene)
			{
				// On the very first launch, the flag is cleared instead of verifying; only later
				// focus gains in the launch scene start toVerify().
				if (m_bActivityFirstLaunch)
				{
					m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_MAIN", bDefault);
				}
				else
				{
					toVerify();
				}
			}
			else if (Scene.playback == m_scene)
			{
				// Status 1 is the only state that restarts the playback timer when focus returns;
				// focus loss below always stops it in playback.
				if (1 == m_ePlayBackStatus)
				{
					playBackStartTimer();

				}
			}
		}
		else
		{
			if (Scene.playback == m_scene)
			{
				stopTimer();
			}
		}
		super.onWindowFocusChanged(hasFocus);
		Log.w(TAG, "onWindowFocusChanged(" + hasFocus + ") -> Exit");
	}

	private OnGetGeoCoderResultListener main_OnBaiduGeoCoder = new OnGetGeoCoderResultListener()
	{
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result)
		{
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
		{
			String szAddrInfo = "";
			E2lDirection e2Dirc = new E2lDirection(AppMain.this);
			if (SearchResult.ERRORNO.NO_ERROR != result.error)
			{
				// On any search error, the error text replaces the address; it is still shown in
				// playbackInfo below.
				szAddrInfo = getString(R.string.str_mksearch_get_poi_error);
			}
			else
			{
				szAddrInfo = result.getAddress();
				List<PoiInfo> lstPoiInfo = result.getPoiList();
				if (lstPoiInfo != null && lstPoiInfo.size() != 0)
				{
					final LatLng myLocation = result.getLocation();
					// 显示多个提示坐标内容
					Log.i(TAG, "ReverseGeoCodeResult = " + BaiduApi.toString(result));
					// Appends at most the first two POIs, each as name, direction, and distance
					// from the result location.
					for (int iCnt = 0; iCnt < 2 && iCnt < lstPoiInfo.size(); iCnt++)
					{
						szAddrInfo += " ";
						szAddrInfo += lstPoiInfo.get(iCnt).name;
						szAddrInfo += e2Dirc.getDirection2(myLocation, lstPoiInfo.get(iCnt).location
						);
						szAddrInfo += getString(R.string.str_map_distance_about) + " ";
						double distance = E2MxGeographic.mx_distance(myLocation.longitude, myLocation
																																								.latitude,
																												 lstPoiInfo.get(iCnt).location.longitude,
																												 lstPoiInfo.get(iCnt).location.latitude
						);
						// Under 1000 m, the distance is shown as whole metres, truncated (999.9
						// gives 999); otherwise it is shown in kilometres with two decimals (2500
						// gives 2.50).
						if ((distance - 1000) < 0)
						{
							szAddrInfo += (int) distance;
							szAddrInfo += " " + getString(R.string.str_map_distance_meter);
						}
						else
						{
							String format = "0.00";
							DecimalFormat formatter = new DecimalFormat(format);
							szAddrInfo += formatter.format(distance / 1000);
							szAddrInfo += getString(R.string.str_map_distance_kilometre);
						}
					}
				}
			}
			playbackInfo.setVisibility(View.VISIBLE);
			playbackInfo.setText(szAddrInfo);
		}
	};

	private GoogleMap.OnMapClickListener googleMapClickListener = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
			Log.i(TAG,"GOOGLE MAP CLICK");
			// Map clicks are ignored during playback.
			if (Scene.playback == m_scene) {

			} else {
				// Each click toggles between hiding the info window (stopShimmer) and showing it
				// again with the battery level.
				if (isShimmerStart) {
					Log.i(TAG,"GOOGLE MAP CLICK --> hideInfoWindow()");
					stopShimmer();
					isShimmerStart = false;
				} else {
					Log.i(TAG,"GOOGLE MAP CLICK --> setElectricity()");
					// The position button's tag picks the marker: the device marker when it equals
					// the device string, otherwise the location listener's own marker.
					if (getString(R.string.device).equals(position.getTag().toString())) {
						if (m_gMapMarker != null) {
							m_gMapMarker.showInfoWindow();
						}
					} else {
						Ltlistener.google_marker.showInfoWindow();
					}
					setElectricity();
					isShimmerStart = true;
				}
			}
		}
	};

	private final BaiduMap.OnMapClickListener m_OnMapClick = new BaiduMap.OnMapClickListener(){
		@Override
		public void onMapClick(LatLng arg0) {
			showBmapInfo();
		}
		@Override
		public void onMapPoiClick(MapPoi arg0) {
			// POI taps are not handled here.
		}		
	};

    /*------------------------------------------------*
     * 
     * 启动其他Activity的回调
     * 
     *------------------------------------------------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {  
        Log.w("AppMain", "onActivityResult(" + requestCode + ", " + resultCode + ") --> Entry");
        switch(requestCode) {
        case 1284:
        	// These are cleared before the login result is handled, so code that checks deviceList
        	// for null, such as procOnActivityResultReqManage, does not reach the fragments of the
        	// earlier session.
        	splitList = null;
        	deviceList = null;
        	procOnActivityResultReqLogin(resultCode, data);
        	break;
        	
        case 1281:
        	procOnActivityResultReqSetDurtion(resultCode, data);
        	break;
        	
        case 1304:
        	procOnActivityResultReqSetting(resultCode, data);
        	break;
      	
        case 1320:
        	procOnActivityResultReqManage(data);
        	break;
        	
        // Both account-input requests share one handler, which uses requestCode to skip the
        // device-list query for 1326.
        case 1325:
        case 1326:
        	procOnActivityResultReqInputAccount(requestCode, resultCode, data);
        	break;
        	
        case 1297:
        case 1324:
        	closeMenu(Gravity.START);
        	break;
        	
      	case 1303:
      		if(resultCode == RESULT_OK) {
      			pan2MapCenter();
      		}
      		break;

      	case 1349:
      		toAppLogin();  
      		break;
      		
      	// The downloaded APK is installed only when the previous screen returned RESULT_OK.
      	case 1363:
      		if(RESULT_OK == resultCode) {
      			AppUpdateTool.installAPK(AppUpdateTool.APK_PATH, this);
      		} 
    		break;
      		
		default:
			break;
        }
    	Log.w("AppMain", "onActivityResult() --> Exit");
    }
 
    /*---------------------------------------------*
     * 处理回调 -- procOnActivityResultReqLogin
     *---------------------------------------------*/
    private void procOnActivityResultReqLogin(int resultCode, Intent data) {
       	Log.i("AppMain", "procOnActivityResultReqLogin --> entry");
    	if(resultCode != RESULT_CANCELED && data != null) 
    	{   		
    		Bundle bundle = data.getExtras();
    		if (bundle != null)
    		{
    			// The login type defaults to 0 when the key is absent. Type 0 acts only when a
    			// server response is present. Types 2 and 3 do nothing.
    			m_iLoginType = 0;
    			if(bundle.containsKey("loginType"))
    			{
        			m_iLoginType = bundle.getInt("loginType");  
    			}
    			if(m_iLoginType == 0)
    			{
        			if(bundle.containsKey("m_szResponse"))
        			{
        				m_appVerInfo = bundle.getParcelable("m_szResponse");
        				m_loginUtil  = new loginUtil();
        				if(bundle.containsKey("m_szUsr"))
        				{
                			m_loginUtil.setUsr(bundle.getString("m_szUsr")); 
        				}
        				if(bundle.containsKey("m_szPassw"))
        				{
                			m_loginUtil.setPassW(bundle.getString("m_szPassw"));  				
        				}
        				rspHdlrOnLoginFinish(false);
        			}
        			else if(bundle.containsKey("m_szUsr"))
        			{
        				// AppLogin has logged in through HttpWrap, which keeps the session token; the
        				// login counts as entered, with the power AppLogin stored.
        				m_appVerInfo = new AppVerInfo("{\"enter\":true,\"power\":" + m_app.getIntVal4Key("user_power", 1) + "}", "", null);
        				m_loginUtil  = new loginUtil();
        				m_loginUtil.setUsr(bundle.getString("m_szUsr"));
        				m_loginUtil.setPassW(bundle.getString("m_szPassw"));
        				// as toVerifyLoginSvr: the stored login row is later found (updateLoginUtil) by user, version and time
        				m_loginUtil.setVer(m_app.m_szVersion);
        				rspHdlrOnLoginFinish(false);
        			}
    			}
    			else if(1 == m_iLoginType)
    			{
    				// The old QQ result is cleared so it is not reused. The new result arrives
    				// through m_qqIUiListener.
    				m_QqLoginJson = null;
    				m_loginUtil  = new loginUtil();
    		    	m_tencent.login(this, "all", m_qqIUiListener);   				
    			}
    			else if(3 == m_iLoginType)
    			{
    				
    			}
    			else if(2 == m_iLoginType)
    			{
    				
    			}
    		}
    	}
    	Log.i("AppMain", "procOnActivityResultReqLogin --> exit");
    }
    
    /*---------------------------------------------*
     * 处理回调 -- procOnActivityResultReqSetDurtion
     *---------------------------------------------*/
    private void procOnActivityResultReqSetDurtion(int resultCode, Intent data) {
    	Log.w("AppMain", "ResultReqSetDurtion() -> Entry");
    	
    	boolean bPlayBackResult = false;
    	// This is a do/while(false) block so each check can break out. bPlayBackResult becomes
    	// true as soon as resultCode is RESULT_OK, so the title is restored only for a non-OK
    	// result. Missing data or a missing year after OK leaves the title unchanged.
    	do {
    		if(RESULT_OK != resultCode) {
    			break;
    		}
    		
    		bPlayBackResult = true;
    		
    		if(data == null) {
    			break;
    		}
    		
    		Bundle bundle = data.getExtras();
    		if(bundle == null) {
    			break;
    		}
    		
    		int iYearFrom   = bundle.getInt("durYear", -1);
    		int iMonthFrom  = bundle.getInt("durMonth", -1);
    		int iDayFrom    = bundle.getInt("durDay", -1);
    		int iHourFrom   = bundle.getInt("durHourStart", -1);
    		int iMinutesFrom = bundle.getInt("durMinutesStart", -1);
    		
    		int iYearTo    = bundle.getInt("durYearEnd", -1);
    		int iMonthTo   = bundle.getInt("durMonthEnd", -1);
    		int iDayTo     = bundle.getInt("durDayEnd", -1);
    		int iHourTo    = bundle.getInt("durHourEnd", -1);
    		int iMinutesTo = bundle.getInt("durMinutesEnd", -1);
    		// Only the years are checked. The other fields may still be -1 when passed to
    		// date2String.
    		if(-1 == iYearFrom || -1 == iYearTo) {
    			break;
    		}
    		
			startPlayback();
			
    		m_szDurationFrom = timeConversion.date2String(iYearFrom, iMonthFrom, iDayFrom, iHourFrom, iMinutesFrom);
    		m_szDurationTo   = timeConversion.date2String(iYearTo, iMonthTo, iDayTo, iHourTo, iMinutesTo);
    		Log.w("AppMain", "Locale: " + m_szDurationFrom + " -> " + m_szDurationTo);  
			// The local form is logged first, then both ends are converted to UTC in place, so
			// they must not be converted again.
			m_szDurationTo   = m_tCov.parseLocaleTime2Uct(m_szDurationTo);
			m_szDurationFrom = m_tCov.parseLocaleTime2Uct(m_szDurationFrom);
			
			// The previous range's records are dropped before the new query.
			m_lstRecordPlayback = null;
			toPlayBackQuery();
			Log.w("AppMain", "Uct: " + m_szDurationFrom + " -> " + m_szDurationTo);
    	} while(false);
    	
    	if(!bPlayBackResult) {
    		updateTitleCenter(m_curTracker.getDname());
    	}
    	Log.w("AppMain", "ResultReqSetDurtion() -> Exit");  	
    }
    
    private void procOnActivityResultReqSetting(int resultCode, Intent data) {
    	Log.w("AppMain", "procOnActivityResultReqSetting(" + resultCode + ") -> Entry");
    	// The menu is closed and the offline-map listener re-initialised for every result code,
    	// before the code is examined.
    	closeMenu(Gravity.START);
    	
    	initMKOfflineMapListener();
      
    	// For 8192, data and its extras must be non-null because there is no check here.
    	if(8192 == resultCode) 
    	{
    		Bundle bundle = data.getExtras();
    		if(bundle.containsKey("loginPassW")) {
    			m_cfg.login_szPassw = bundle.getString("loginPassW");
    		}
    		toNewUsrLogin();
    	} 
    	else if(8193 == resultCode) 
    	{
        	// This reopens account input under request 1325, so its result is handled like other
        	// account-input results.
        	launchItem(1325, 6, AppInputAccount.class);    		
    	} 
    	else if(resultCode == RESULT_OK && data != null) 
    	{
    		Bundle bundle = data.getExtras();
    		// get() is tested rather than getInt(), because getInt() returns 0 for a missing key
    		// and that could not be told apart from map type 0.
    		if(bundle.get("mapType") != null) 
    		{
    			int m_eMapType = bundle.getInt("mapType");
    			if(m_cfg.m_mapType != m_eMapType)
    			{
    				setElectricity();
    				
    				// The new type is saved to the user config before the map is switched.
    				m_cfg.m_mapType = m_eMapType;
    	    		m_app.writeUsrCfg(m_cfg);
	    		
    	    		switchMapType(m_eMapType, true);
    	    		if(Scene.monitor == m_scene) 
    				{
    					// The playback ids are copied from the monitor ids before the bar is
    					// switched back to monitor.
    					m_iCurPlayBackGroupId = m_iCurMonitorGroupId;
    					m_iCurPlayBackChildId = m_iCurMonitorChildId;        					
    					btnPlaybackBar2Monitor();
    				} 
    				else if(Scene.playback == m_scene) 
    				{
    					btnMonitorBar2Playback();
    				}
        		}
    		}
    	}
    	
    	Log.w("AppMain", "procOnActivityResultReqSetting() -> Exit");
    }
    
    private void procOnActivityResultReqManage(Intent data) {
    	if(data != null) 
		{
			Bundle bundle = data.getExtras();
			if(bundle != null && bundle.containsKey("devList")) 
			{
				ArrayList<Group> aryData = bundle.getParcelableArrayList("devList");
				// A missing list is ignored. If the list holds no groups, m_aryUsrData
				// is kept and only setUsrListData is told there are none.
				if(aryData != null) 
				{
					if(aryData.size() > 0) 
					{
						m_aryUsrData = aryData;
						if(deviceList != null) {
							deviceList.dataChanged(m_aryUsrData);
						}
						
						reset4Monitor();
						
						// The current tracker is monitored again by did. If it is gone or no
						// tracker was set, monitoring falls back to the first valid one.
						if(m_curTracker == null) {
							toMonitorFristVaild();
						} 
						else if(!toMonitorDid(m_curTracker.getDid())) 
						{
							toMonitorFristVaild();
						}
						
						setUsrListData(aryData, 1, "");
					} 
					else 
					{
						setUsrListData(aryData, 0, "");
					}
				}
			}
		}
    }
        
    private void procOnActivityResultReqInputAccount(int requestCode, int resultCode, Intent data) {
		// 8192 logs in again. Any other code except 8194 refreshes the device list, unless the
		// request was 1326. 8194 binds the account given in the extras, and missing extras throw.
		if(resultCode == 8192) 
		{
			toNewUsrLogin();
		} 
		else if(8194 != resultCode) 
		{
	    	if(1326 != requestCode) {
				 toQureyDevList();
	    	}
		} 
		else 
		{
			if(data == null) 
			{
				 toQureyDevList();
			} 
			else 
			{
				Bundle bundle = data.getExtras();
				if(bundle == null) {
					throw new IllegalStateException("AppMain bundle no null when procOnActivityResultReqInputAccount()");
				}

				String szUsr = bundle.getString("loginUsr");
				String szPassw = bundle.getString("loginPassW");
				toOpenLoginBindAccount(true, szUsr, szPassw);
			}
		}
    }

    private void procOnActivityResultConfirm(int which) {
    	// -1 equals DialogInterface.BUTTON_POSITIVE. Any other button opens wireless settings, and
    	// their return (1349) leads back to login.
    	if(-1 == which) 
    	{
    		toQureyDevList();
    	} 
    	else 
    	{
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);   
			startActivityForResult(intent, 1349);  
    	}
    }
       
    private void characteristicResultConfirm(int which) {
    	if(-1 == which) 
    	{
    		procOnClickTitleRight();
    	} 
    }
    
    /******************************************
     * 
     * initialize Push Tag 
     * 
     ******************************************/
    private void initPushTag()
    {
    	if(m_cfg.pushSetting.m_bEnable)
		{				
			JPushInterface.resumePush(getApplicationContext());
			Set<Integer> days = new HashSet<Integer>();
        	// m_iWeekBit holds one hex digit per weekday, and only the lowest bit of each digit is
        	// tested: 0x1000000 gives day 0 and 1 gives day 6. For example, 0x0111110 yields days
        	// {1, 2, 3, 4, 5}.
        	if((0x1000000 & m_cfg.pushSetting.m_iWeekBit) != 0)
        	{
        		days.add(0);
        	}
        	if((0x100000 & m_cfg.pushSetting.m_iWeekBit) != 0)
        	{
        		days.add(1);
        	}
        	if((0x10000 & m_cfg.pushSetting.m_iWeekBit) != 0)
        	{
        		days.add(2);
        	}        	
            if((m_cfg.pushSetting.m_iWeekBit & 0x1000) != 0)
            {
                days.add(3); 
            }              	
            if((m_cfg.pushSetting.m_iWeekBit & 0x100) != 0)
            {
                days.add(4); 
            }           	
            if((m_cfg.pushSetting.m_iWeekBit & 0x10) != 0)
            {
                days.add(5); 
            }           	
            if((m_cfg.pushSetting.m_iWeekBit & 1) != 0)
            {
                days.add(6); 
            }           	
        	
			JPushInterface.setPushTime(getApplicationContext(), 
					days, 
					m_cfg.pushSetting.m_iHourStart, 
					m_cfg.pushSetting.m_iHourEnd);
			
			String szUsrMd5 = m_cfg.login_szUsr;
    		// The user name is lowercased with Locale.ENGLISH before hashing, so the alias does
    		// not depend on letter case or on the device locale.
    		szUsrMd5 = contxt.MD5(szUsrMd5.toLowerCase(Locale.ENGLISH));
			JPushInterface.setAliasAndTags(getApplicationContext(),
					szUsrMd5,
					null,
					m_jpushTagAliasCallback);										
		} 
		else 
		{
			// When push is disabled, the alias is replaced with a fixed value and no callback is
			// passed. resumePush and setPushTime run only in the enabled branch.
			JPushInterface.setAliasAndTags(getApplicationContext(),
					"EXAMPLE_ALIAS",
					null,
					null);	 			 			 			
		}
		Log.w("AppMain", "initPushTag()");    	
    }

	private void initVal() {
		Log.w("AppMain", "initVal() -> Entry");
		m_bActivityFirstLaunch = m_app.getBoolVal4Key("SPKEY_FIRST_LAUNCH_MAIN", true);
		m_bActivityFirstLogin = m_app.getBoolVal4Key("SPKEY_FIRST_LOGIN_MAIN", true);
		m_scene = Scene.launch;
		m_tCov = new timeConversion();
		m_httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
		m_loginUtil = m_app.readLastLoginUtil();
		Log.w("AppMain", "LastLoginUtil = " + m_loginUtil);
		// m_cfg is read only for an active last login. Otherwise it stays null here.
		if(m_loginUtil != null && m_loginUtil.activity()) {
			m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
		}
		m_appVerInfo = new AppVerInfo("", "", null);
		
		// QQ SDK
		m_tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		
		// Baidu
		main_baiduGeoCoder = GeoCoder.newInstance();
		main_baiduGeoCoder.setOnGetGeoCodeResultListener(main_OnBaiduGeoCoder);
		
		// Google
		main_googleGeoCoder = new Geocoder(this);
		
		m_qqIUiListener = new QqConnectIUiListener();
		m_qqUsrInfoListener = new QqUsrInfoIUiListener();
		Log.w("AppMain", "initVal() -> Exit");
	}

	private void initWidget() {		
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer starts locked closed, so it cannot be swiped open.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawer.setDrawerListener(drawerListener);
		
		m_tutorial = (ImageView) findViewById(R.id.app_main_tutorial_image_view);
		
		m_btn_title_left = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		m_btn_title_left.setText(R.string.actionbar_menu);
		
		m_btn_title_right = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		m_btn_title_right.setText(R.string.actionbar_edit);
		
		m_tv_title = (TextView) findViewById(R.id.app_items_textView_title);
		m_tv_title.setText(R.string.app_name);

		m_tutorial.setOnClickListener(m_OnClickListener);
		m_btn_title_left.setOnClickListener(m_OnClickListener);
		m_btn_title_right.setOnClickListener(m_OnClickListener);
		m_tv_title.setOnClickListener(m_OnClickListener);
		
		initWidgetBaidu();
		initWidgetGoogle();
				
		// The map tools must exist before displayMapTool4Func, which uses those views.
		initMapTools();
		displayMapTool4Func(0, "");

		initViewFlipper();
		showTutorial(m_bActivityFirstLaunch, R.drawable.tutorial_app_navi);
	}
	
	/************************************************
	 * 
	 * parseBundle
	 * 
	 * @return void
	 *
	 ************************************************/
	private void parseBundle() {
		// The launch intent must carry extras. When it has loginType, it is processed as if it
		// were a login result.
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("loginType")) {
        	m_scene = Scene.qurey_all_dev;
			procOnActivityResultReqLogin(RESULT_OK, getIntent());
		}
	}
	
	/************************************************
	 * 
	 * displayMapTool4Func
	 * 
	 * @param iFun
	 * @return void
	 *
	 ************************************************/
	private void displayMapTool4Func(int iFun, String szProtocol) 
	{
		// 1 shows the monitor layout and 2 the playback layout. Any other value leaves the views
		// as they are.
		switch (iFun) 
		{
			case 1:
				m_map_playback_seekBar.setVisibility(View.GONE);
				navi.setVisibility(View.VISIBLE);
				m_btn_map_switch_monitor.setBackgroundResource(R.drawable.map_btn_monitor);
				position.setBackgroundResource(R.drawable.btn_map_my_location);
				m_btn_title_right.setVisibility(View.VISIBLE);
				m_btn_title_left.setText(R.string.actionbar_menu);
				if(m_bAppVerNew) 
				{
	        		m_btn_title_left.setCircle(true);
				} 
				else 
				{
	        		m_btn_title_left.setCircle(false);
				}
				
				showSplit.setVisibility(View.GONE);
				playbackInfo.setVisibility(View.GONE);
				break;
				
			case 2:
				// The seek bar is positioned before it is shown.
				initSeekBar();
				m_map_playback_seekBar.setVisibility(View.VISIBLE);

				navi.setVisibility(View.GONE);
				m_btn_map_switch_monitor.setBackgroundResource(R.drawable.btn_map_playback_speed);
				position.setBackgroundResource(R.drawable.btn_map_playback_bar_play);
				m_btn_title_right.setVisibility(View.INVISIBLE);
				m_btn_title_left.setText(R.string.actionbar_back);
				m_btn_title_left.setCircle(false);
				showSplit.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/*
	 * 调整位置，放在MapTools初始化完毕之后
	 */
	private void initSeekBar() 
	{
    	// Bottom margin is half the button height minus half the seek bar height, which puts both
    	// on the same centre line. For example, 120 px and 40 px give 60 - 20 = 40 px. The
    	// position button must already be measured, because getMeasuredHeight returns 0 before the
    	// first layout.
    	int height = (int) (position.getMeasuredHeight()/2);
    	int offset = (int) this.getResources().getDimensionPixelSize(R.dimen.playback_seekbar_height);
		height -= offset/2;
		
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) m_map_playback_seekBar.getLayoutParams();
		p.setMargins(0, 0, 0, height);
		m_map_playback_seekBar.requestLayout();
    }
	
	/************************************************
	 * 
	 * initMapTools
	 * 
	 ************************************************/
	private void initMapTools() 
	{
		m_btn_map_zoom_up = (Button) findViewById(R.id.app_map_view_bt_zoom_up);
		m_btn_map_zoom_down = (Button) findViewById(R.id.app_map_view_bt_zoom_down);
		position = (Button) findViewById(R.id.app_map_view_btn_my_location);
		navi = (Button) findViewById(R.id.app_map_view_btn_navi);
		map_type = (Button) findViewById(R.id.app_map_view_btn_maptype);
		m_btn_map_switch_monitor = (Button) findViewById(R.id.app_map_btn_status_monitor);
		m_map_playback_seekBar = (SeekBar) findViewById(R.id.app_map_func_control_sub_playback_seekBar);
		playbackInfo = (TextView)findViewById(R.id.playback_info_show);
		showSplit = (ImageView)findViewById(R.id.show_playback_split);

		m_btn_map_zoom_up.setOnClickListener(m_OnClickListener);
		m_btn_map_zoom_down.setOnClickListener(m_OnClickListener);
		position.setOnClickListener(m_OnClickListener);
		navi.setOnClickListener(m_OnClickListener);
		map_type.setOnClickListener(m_OnClickListener);
		m_btn_map_switch_monitor.setOnClickListener(m_OnClickListener);
		
		m_map_playback_seekBar.setMax(SEEKBAR_MAX);
		// The seek bar starts disabled at progress 0.
		m_map_playback_seekBar.setEnabled(false);
		m_map_playback_seekBar.setOnSeekBarChangeListener(m_onSeekBarChange);
		m_map_playback_seekBar.setProgress(0);
		
		showSplit.setOnClickListener(m_OnClickListener);
	}
	
	/************************************************
	 * 
	 * initWidgetBaidu
	 * 
	 ************************************************/
	private void initWidgetBaidu() 
	{
		m_BMapView = (MapView) findViewById(R.id.app_main_baidu_maps_view);
		
		// BaiduApi wraps this view, and the listeners below are set through it.
		m_baiduApi = new BaiduApi(m_BMapView);
		m_baiduMap = m_BMapView.getMap();
		
		m_baiduMap.setCompassPosition(new Point(70, 180));
		m_baiduApi.showZoomControls();
		m_baiduApi.setOnMapClickListener(m_OnMapClick);
		m_baiduApi.setOnMapLoadedCallback(m_OnBaiduLoaded);
		m_baiduApi.setOnMapStatusChangeListener(m_OnMapStatusChange);
		m_BMapView.setLongClickable(true);
		
		m_bSdkReceiver = new BaiduSdkReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		iFilter.addAction("error_code");
		registerReceiver(m_bSdkReceiver, iFilter);
		
		m_BMapOffline = new MKOfflineMap();
		// The listener is attached before offline info is refreshed.
		resetMKOfflineMapListener(m_mKOfflineMapListener);
		refreshBmapOfflineInfo();
	}

	/* for left SlidingMenu */
	private AppDevListFragment deviceList;
	/* for right SlidingRightMenu */
	private Fragment splitList;

	private void initWidgetGoogle() {
		if (m_app.m_isGmsAct) {
			m_gSmfm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.app_main_google_maps_view);
			m_gMapView = m_gSmfm.getMap();
			onMapReady(m_gMapView);
			m_gMapInvoke = new googleMapInvoke(m_gMapView);
			m_gMus = m_gMapView.getUiSettings();
			m_gMapCov = new googleConvertData(this);
			m_gMapView.setMapType(1);
			m_gMus.setZoomControlsEnabled(false);
			m_gMapInvoke.setOnMapClickListener(googleMapClickListener);
			resetGmapListener();
		}
	}

	public void onMapReady(GoogleMap map) {
		try {
			// move the compass away from the screen edge, next to the my-location button
			final ViewGroup parent = (ViewGroup) m_gSmfm.getView().findViewWithTag("GoogleMapMyLocationButton")
					.getParent();
			// Posted so it runs after layout; before that the compass height read below would
			// still be 0.
			parent.post(new Runnable() {
				@Override
				public void run() {
					try {
						int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F,
								AppMain.this.getResources().getDisplayMetrics());
						// Relies on the compass being child 4 of the my-location button's parent.
						// Any layout mismatch lands in the catch and only prints a trace.
						View mapCompass = parent.getChildAt(4);
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mapCompass.getHeight(),
								mapCompass.getHeight());
						// 20 dp becomes pixels for this screen: at density 2.0 that is 40 px on
						// the sides and bottom, and 80 px on top.
						rlp.setMargins(marginPixels, marginPixels * 2, marginPixels, marginPixels);
						mapCompass.setLayoutParams(rlp);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cleared first so repeated calls do not stack duplicate listeners.
	 */
	private void resetGmapListener() {
		m_gMapInvoke.clearListener();
		m_gMapInvoke.setListener(m_gOnCameraChange);
		m_gMapInvoke.setListener(m_gOnMarkerClick);
		m_gMapInvoke.setListener(m_gOnInfoWindowClick);
		m_gMapInvoke.setListener(m_gOnMarkerDrag);
	}

	private void initViewFlipper() {
		m_viewFlipper = (ViewFlipper) findViewById(R.id.app_main_view_flipper);
		if (m_cfg != null) {
			// Without Google Play services the map type is forced to 1.
			if (!m_app.m_isGmsAct) {
				m_cfg.m_mapType = 1;
			}
			switchMapType(m_cfg.m_mapType, false);
		}
	}

	private void updateTitleCenter(String szName) {
		if ("invalid".equals(szName)) {
			m_tv_title.setText(R.string.str_app_main_invalid_dev_name);
		} else {
			m_tv_title.setText(szName);
		}
	}

	public void toNewUsrLogin() {
		// Pending HTTP requests are cancelled only in monitor. The timer is stopped in both
		// monitor and playback.
		if (Scene.monitor == m_scene) {
			m_httpCallback = new HttpCallback();
			stopTimer();
		} else if (Scene.playback == m_scene) {
			stopTimer();
		}
		// A fresh info object drops any open-login data from the previous user.
		m_appVerInfo = new AppVerInfo("", "", null);
		m_scene = Scene.launch;
		updateTitleCenter(getString(R.string.app_name));
		closeMenu(Gravity.START);
		JPushInterface.init(getApplicationContext());
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 3);
		JPushInterface.setAliasAndTags(getApplicationContext(), "TRACKER_ALIAS", null, null);
		reset4Monitor();
		reset4PlayBack();
		displayMapTool4Func(0, "");
		if (m_loginUtil != null) {
			// Marks the session inactive and persists it. That way toVerifyLoginUtil(true) skips
			// the config reload and opens the login screen.
			m_loginUtil.activity(false);
			m_app.updateLoginUtil(m_loginUtil);
		}
		toVerifyLoginUtil(true);
	}

	/**
	 * Called when the device list could not be read. Without a session token no list can be read,
	 * so the login screen is opened; otherwise the list's own error tip is enough.
	 */
	public void istoApplogin() {
		String token = m_httpWrap.getToken();
		if (null == token || "".equals(token)) {
			toAppLogin();
		}
	}

	/**
	 * The demo account (power 2) may not edit devices; the device list calls this instead.
	 */
	public void experimentar() {
		showTipDlg(getString(R.string.err_50031));
	}

	/**
	 * Called by the device list when the account has no group left: monitoring stops and the map
	 * is cleared, as for an empty device list.
	 */
	public void Reboot_the_page() {
		stopTimer();
		m_curTracker = null;
		updateTitleCenter(getString(R.string.app_name));
		setUsrListData(new ArrayList<Group>(), 0, "");
		reset4Monitor();
	}

	public void toAppLogin() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(JWebSocketClientService.STOP_SERVICE));
		Intent intent = new Intent(this, AppLogin.class);
		Bundle bundle = new Bundle();
		String szUsr = "";
		String szPassW = "";
		if (m_loginUtil != null) {
			szUsr = m_loginUtil.getUsr();
			if (szUsr != null) {
				// the demo account is not offered for input; fall back to the last real login
				if (szUsr.equals(m_app.getStringVal4Key("demoAccount1", "demo@demo.example"))) {
					// The last stored login replaces m_loginUtil itself, not just the name shown.
					m_loginUtil = m_app.readLastLoginUtil();
					// none when only the demo account has logged in on this phone: the form stays empty
					szUsr = m_loginUtil == null ? "" : m_loginUtil.getUsr();
				}
				if (m_cfg != null) {
					Log.w("AppMain", "cfg = " + m_cfg);
					// The saved password is prefilled only when the name matches the user stored
					// in the config.
					if (szUsr.equals(m_cfg.login_szUsr)) {
						szPassW = m_cfg.login_szPassw;
					}
				}
			}
		}
		bundle.putInt("from", 6);
		bundle.putString("loginUsr", szUsr);
		bundle.putString("loginPassW", szPassW);
		intent.putExtras(bundle);
		toIntent(intent, false, 1284, false);
		m_scene = Scene.login_input;
	}

	private void toVerifyLoginSvr(String m_szUsr, String m_szPassw, boolean bShowDlg) {
		// Without a network the scene and loginUtil stay unchanged.
		if (!m_net.isNetworkAvailable()) {
			showErrDlg(getString(R.string.str_msgdlg_network_disconnected));
		} else {
			m_scene = Scene.login_verify;
			m_loginUtil = new loginUtil();
			m_loginUtil.setUsr(m_szUsr);
			m_loginUtil.setPassW(m_szPassw);
			m_loginUtil.setVer(m_app.m_szVersion);
			m_loginPar = new String[]{m_szUsr, m_szPassw, ""};
			toLoginSource();
		}
	}

	/**
	 * With focusInput true this always ends in the login screen. A stored config triggers an
	 * automatic login only when focusInput is false.
	 */
	private void toVerifyLoginUtil(boolean focusInput) {
		try {
			// The config is reloaded only for an active loginUtil; otherwise the previous m_cfg is
			// kept.
			if (m_loginUtil != null && m_loginUtil.activity()) {
				m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
			}
			if (m_cfg != null && !focusInput) {
				// Login type 1 logs in through the open-login path with type "Q". Every other type
				// uses the saved user and password.
				if (1 == m_cfg.m_iLoginType) {
					m_iLoginType = 1;
					m_appVerInfo.m_openInfo = new OpenInfo();
					m_appVerInfo.m_openInfo.m_szId = m_cfg.m_szOpenId;
					m_appVerInfo.m_openInfo.m_szNickName = m_cfg.m_szNickName;
					m_appVerInfo.m_openInfo.m_szPicUrl = m_cfg.m_szPicUrl;
					toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
				} else {
					toVerifyLoginSvr(m_cfg.login_szUsr, m_cfg.login_szPassw, true);
				}
			} else {
				toAppLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Automatic verification happens at most once. Later calls only keep m_bVerify true.
	 */
	private void toVerify() {
		if (!m_bVerify) {
			toVerifyLoginUtil(false);
		}
		m_bVerify = true;
	}

	private void toOpenConnectLogin(String szOpenType, String szExtrasInfo, boolean bShowDlg) {
		m_scene = Scene.login_verify;
		m_loginPar = new String[]{"", "", szExtrasInfo};
		toLoginSource();
	}

	/**
	 * As in AppLogin: a new session id (source) first, against the service address; m_loginCallback
	 * then sends the login of m_loginPar.
	 */
	private void toLoginSource() {
		m_httpWrap.setSvrBase(AppContext.GetServiceAddress());
		m_httpWrap.source(m_loginCallback, Tools.getDeviceId(this));
	}

	private void toOpenLoginBindAccount(boolean bShowDlg, String szUsr, String szPassw) {
		m_scene = Scene.first_bind;
		String szType = "Q";
		// Type 3 maps to "M", 2 to "S", and anything else to "Q".
		if (3 == m_iLoginType) {
			szType = "M";
		}
		if (2 == m_iLoginType) {
			szType = "S";
		}
		// m_scene is already first_bind when either check throws, and no request is sent.
		if (m_appVerInfo == null) {
			throw new IllegalArgumentException("toOpenLoginBindAccount-> (null == m_appVerInfo)");
		}
		if (m_appVerInfo.m_openInfo == null) {
			throw new IllegalArgumentException("toOpenLoginBindAccount-> (null == m_appVerInfo.m_openInfo)");
		}
		m_httpWrap.open_login(szUsr, m_appVerInfo.m_openInfo.m_szId, szPassw, m_appVerInfo.m_openInfo.m_szPicUrl,
				m_appVerInfo.m_openInfo.m_szNickName, m_loginCallback);
	}

	private void toQureyDevList() {
		// A query needs the logged-in user's config and fails fast without it.
		if (m_cfg == null) {
			throw new IllegalArgumentException("toQureyDevList() -> m_cfg no null!");
		}
		Log.w("AppMain", "m_cfg = " + m_cfg);
		// Monitoring stops while the list is asked for: a monitor reply still due would be taken
		// for the list, and the next tick would switch the scene back to monitor.
		stopTimer();
		m_httpCallback = new HttpCallback();
		m_scene = Scene.qurey_all_dev;
		m_httpWrap.list(m_httpCallback);
		// Map type 1 is the Baidu map; zoom is restored on whichever map the config selects.
		if (1 == m_cfg.m_mapType) {
			m_baiduApi.setZoomLevel(m_cfg.m_fZoomBaidu);
		} else {
			m_gMapInvoke.setZoomLevel(m_cfg.m_fZoomGoogle);
		}
	}

	/**
	 * Does nothing when no tracker is selected.
	 */
	private void toQureyCurUsrTracker() {
		if (m_curTracker != null) {
			m_scene = Scene.monitor;
			m_httpWrap.monitor(m_curTracker.getDid(), m_httpCallback);
		}
	}

	private void showTutorial(boolean bShow, int backgroundResId) {
		if (bShow) {
			m_tutorial.setKeepScreenOn(true);
			m_tutorial.setVisibility(View.VISIBLE);
			// The tag records the current tutorial page so a click can advance it.
			m_tutorial.setTag(Integer.valueOf(backgroundResId));
			m_tutorial.setBackgroundResource(backgroundResId);
		} else {
			m_tutorial.setKeepScreenOn(false);
			m_tutorial.setVisibility(View.GONE);
		}
	}

	/**
	 * Safe to call when nothing is scheduled. It also clears m_iMessage to 0 so no message id
	 * survives a stop.
	 */
	private void stopTimer() {
		if (m_tTask != null) {
			m_tTask.cancel();
			m_tTask = null;
		}
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
		m_iMessage = 0;
	}

	private void startMonitor() {
		// The period is computed in long milliseconds. With the default refreshRate of 30, the
		// first tick comes after 500 ms and then every 30000 ms.
		startTimer(772, 500L, m_app.getIntVal4Key("refreshRate", 30) * 1000L);
	}

	/**
	 * Restarts from scratch: stopTimer runs first, so at most one Timer and task are live. The
	 * task runs on the Timer's own thread and only posts a message, leaving the work to the UI
	 * handler.
	 */
	private void startTimer(int iMsg, long delay, long period) {
		stopTimer();
		m_iMessage = iMsg;
		Log.i("testMonitor", "stratTimer() --> delay = " + delay + " , period = " + period);
		// each tick posts m_iMessage to the UI handler
		m_tTask = new TimerTask() {
			@Override
			public void run() {
				Log.i("testMonitor", "m_tTask.run() --> "
						+ (AppMain.this.m_handler == null ? "m_handler = null" : "m_handler != null"));
				Message message = AppMain.this.m_handler.obtainMessage();
				// The message id is read from m_iMessage at each tick, not fixed when the task is
				// built.
				message.what = AppMain.this.m_iMessage;
				AppMain.this.m_handler.sendMessage(message);
			}
		};
		m_Timer = new Timer("AppMain");
		m_Timer.schedule(m_tTask, delay, period);
	}

	/* for left SlidingMenu */

	private void setDevlistForSlidingMenuLeft() {

		FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
		deviceList = AppDevListFragment.newInstance(getDevListArgs());
		fT.replace(R.id.id_lv_left_menu, deviceList);
		// This commit does not throw if state was already saved, but the change may then be lost
		// on restore.
		fT.commitAllowingStateLoss();
	}

	/**
	 * The device list shows its add-device page in place of the list while there is no group.
	 */
	private Bundle getDevListArgs() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bool", (null == m_aryUsrData) || (0 == m_aryUsrData.size()));
		return bundle;
	}

	public void setDevListener(OnDevListListener listener, String tag) {
		// Only the playback split list registers a listener; other tags are ignored.
		if (AppFragmentPlaybackSplitList.TAG.equals(tag)) {
			playbackListener = listener;
		}
	}

	private void setSecondarySlidingMenu(Fragment fragment) {
		Log.w("AppMain", "setSecondarySlidingMenu() -> Entry");
		FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
		fT.replace(R.id.id_lv_right_menu, fragment);
		fT.commitAllowingStateLoss();
		Log.w("AppMain", "setSecondarySlidingMenu() -> Exit");
	}

	/*
	 * for right SlidingMenu
	 */
	private void showPlaySplitList(boolean isquery) {
		Log.i("AppMain", "Entry --> showPlaySplitList and value = " + isquery);
		// Status 2 is set whenever the split list opens, and the bar button shows the play icon.
		m_ePlayBackStatus = 2;
		position.setBackgroundResource(R.drawable.btn_map_playback_bar_play);
		// The split-list fragment is created and attached once, then reused on later openings.
		if (splitList == null) {
			Log.i("AppMain", "new --> AppFragmentPlaybackSplitList");
			splitList = new AppFragmentPlaybackSplitList();
			setSecondarySlidingMenu(splitList);
		}

		openMenu(Gravity.END);

		if (playbackListener != null) {
			Log.i("AppMain", "invoking --> AppMain To AppFragmentPlaybackSplitList");
			playbackListener.toDevList(AppFragmentPlaybackSplitList.TAG, isquery);
		}
		Log.i("AppMain", "exit --> showPlaySplitList");
	}

	private void procOnClickTitleRight() {

		// Nothing happens until the device list has been loaded.
		if (null != m_aryUsrData) {
			if (m_appVerInfo.enterCode() && m_cfg != null) {
				// For an empty device list, an unbound open-login account is sent to account
				// input; otherwise it goes to device management.
				if (0 == m_aryUsrData.size()) {
					if (!m_appVerInfo.bind() && 0 != m_iLoginType) {
						launchItem(1326, 6, AppInputAccount.class);
					} else {
						launchItem(1320, 6, AppDevManage.class);
					}
				} else {
					launchItem(1303, 6, AppMoreInfoTab.class);
				}
			} else {
				toVerifyLoginUtil(true);
			}
		}
	}

	private void titleLeftPress() {
		if (m_appVerInfo.enterCode() && (null != m_aryUsrData)) {
			// While a playback is loaded, the left title button returns to monitor instead of
			// opening the menu.
			if ((m_lstRecordSplit != null) && (m_lstRecordSplit.size() > 0)) {
				btnPlaybackBar2Monitor();
			} else {
				if (!m_appVerInfo.bind() && 0 != m_iLoginType) {
					launchItem(1326, 6, AppInputAccount.class);
				} else {
					openMenu(Gravity.START);
				}
			}
		} else {
			toVerifyLoginUtil(true);
		}
	}

	private void setPlaybackSpeedLevel() {

		List<String> speedList = new ArrayList<String>();

		speedList.add(getString(R.string.playback_speed_slow));
		speedList.add(getString(R.string.playback_speed_normal));
		speedList.add(getString(R.string.playback_speed_fast));
		int curSpeed = 1;

		// Maps the stored level to a dialog index: 1000 to 0, 400 to 1, 200 to 2. Any other value
		// preselects index 1.
		switch (m_eSpeedLevel) {
		case 1000: {
			curSpeed = 0;
		}
			break;
		case 400: {
			curSpeed = 1;
		}
			break;
		case 200: {
			curSpeed = 2;
		}
			break;
		}

		DialogButton speedSet = new DialogButton(this, speedList, curSpeed);

		speedSet.setTitle(getString(R.string.playback_select_speed_title));
		speedSet.setId(3);
		speedSet.setItemClickListener(itemClickListener);

		speedSet.show();
	}

	/**
	 * This is the inverse of the mapping in setPlaybackSpeedLevel. An id of -1 means nothing was
	 * picked and changes nothing.
	 */
	private void setSpeed(int speedId) {
		if (speedId != -1) {
			switch (speedId) {
			case 2: {
				m_eSpeedLevel = 200;
			}
				break;
			case 1: {
				m_eSpeedLevel = 400;
			}
				break;
			case 0: {
				m_eSpeedLevel = 1000;
			}
				break;
			default:
				break;
			}

			// The timer is restarted only while status is 1, so a new speed takes effect at once.
			// In other states it is just stored for the next start.
			if (1 == m_ePlayBackStatus) {
				playBackStartTimer();
			}
		}
	}

	private void bottomRightPress() {
		// While a playback is loaded, this button opens the speed picker instead of a new
		// playback.
		if ((m_lstRecordSplit != null) && (m_lstRecordSplit.size() > 0)) {
			setPlaybackSpeedLevel();
		} else {
			if (m_curTracker != null) {
				if (m_curTracker.isExpire()) {
					showErrDlg(getString(R.string.str_msg_dlg_expire));
				} else {
					stopShimmer();
					launchPlaybackDurationPickerDialog();
				}
			}
		}
	}

	private void bottomLeftPress() {
		if (Scene.playback == m_scene) {
			btnPlaybackBarPlayPause();
		} else {
			switchPhoneOrDevice();
		}
	}

	private void procOnClickListener(View v) {
		switch (v.getId()) {
		case R.id.app_main_tutorial_image_view:
			// Pages advance navi, then toggle, then playback. A click on the last page hides the
			// tutorial and starts verification.
			if (R.drawable.tutorial_app_navi == (Integer) m_tutorial.getTag())
				showTutorial(true, R.drawable.tutorial_app_toggle);
			else if (R.drawable.tutorial_app_toggle == (Integer) m_tutorial.getTag())
				showTutorial(true, R.drawable.tutorial_app_playback);
			else {
				showTutorial(false, 0);
				toVerify();
			}
			break;
		case R.id.app_items_imageButton_left:
			titleLeftPress();
			break;
		case R.id.app_items_imageButton_right:
			procOnClickTitleRight();
			break;
		case R.id.app_map_view_btn_navi: {

			if ((m_lastTm != null) && (m_curTracker != null)) {
				if (m_curTracker.isExpire()) {
					showErrDlg(getString(R.string.str_msg_dlg_expire));
				} else {
					ArrayList<String> appsList = getNaviApps();

					// With no navigation app found, a single download entry is offered for the
					// current map.
					if (appsList.size() == 0) {
						if (1 == getCurMapViewType()) {
							appsList.add("百度地图（需下载）");
						} else {
							appsList.add("Google Map(Download)");
						}
					}

					DialogButton button = new DialogButton(AppMain.this, appsList);

					button.setItemClickListener(itemClickListener);
					button.setTitle(getString(R.string.choose_app_navi));
					button.setId(1);
					button.show();
				}
			}
		}
			break;
		case R.id.map_overlay_popup_title_btn_detail:
			if (m_scene != Scene.playback) {
				launchItem(1303, 6, AppMoreInfoTab.class);
			}

			break;
		case R.id.app_map_btn_status_monitor:
			bottomRightPress();
			break;
		case R.id.show_playback_split:
			if (m_lstSplitPbRange != null && m_lstSplitPbRange.size() != 0) {
				showPlaySplitList(false);
			} else {
				showErrDlg(getString(R.string.str_msgdlg_playback_data_null));
			}
			break;
		case R.id.map_marker_view_layout:
			showBmapInfo();
			break;
		case R.id.app_map_view_bt_zoom_up:
			btnZoomIn();
			break;
		case R.id.app_map_view_bt_zoom_down:
			btnZoomOut();
			break;
		case R.id.app_map_view_btn_maptype: {
			int type;
			if (getCurMapViewType() == 1)
				type = m_baiduApi.switchMapType();
			else
				type = m_gMapInvoke.switchMapType();

			// The icon follows the type returned by the switch, not the one before it.
			map_type.setBackgroundResource(
					type == 1 ? R.drawable.planimetric_map : R.drawable.satellite_map);
		}

			break;
		case R.id.app_map_view_btn_my_location: {
			bottomLeftPress();
		}
			break;
		case R.id.to_setting_model:
			// The device counts as online only when isOnline is exactly "1".
			if (m_lastTm != null && "1".equals(m_lastTm.getSta())) {
				launchItem(1348, 6, AppDevTrace.class);
			} else {
				showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
			}
			break;
		}
	}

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
            updateTitleCenter(m_curTracker.getDname());
        }
        if (position != null) {
            position.setBackgroundResource(R.drawable.btn_map_my_location);
            position.setTag(getString(R.string.device));
        }
    }

    private void position() {
        // Runtime permission exists only from API 23. Request code 1 is matched in
        // onRequestPermissionsResult. If the user denies, positioning is never started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
                        com.google.android.gms.maps.model.LatLng end_gg = E2MxGeographic.mx_bd2gcj(point_end).point4Google();
                        com.google.android.gms.maps.model.LatLng start_gg = E2MxGeographic.mx_bd2gcj(point_start).point4Google();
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

    @Override
    public ArrayList<Group> getUsrListData() {
        return m_aryUsrData;
    }

    /**
     * A group's devices are fetched only when it is opened, so a group not loaded yet has none.
     */
    private int usrSize(int iGroupId) {
        List<Device> devices = m_aryUsrData.get(iGroupId).getDevices();
        return null == devices ? 0 : devices.size();
    }

    public void updateUsrListData(ArrayList<Group> data) {
        m_aryUsrData = data;
        // The list is always replaced, but m_curTracker changes only when the current monitor
        // indices are inside the new list. Otherwise, including null data, the old tracker stays.
        if (m_aryUsrData != null && m_aryUsrData.size() > getCurMonitorGroupId() && m_aryUsrData.get(getCurMonitorGroupId()) != null &&
                usrSize(getCurMonitorGroupId()) > getCurMonitorChildId()) {
            m_curTracker = m_aryUsrData.get(getCurMonitorGroupId()).getDevices().get(getCurMonitorChildId());
        }
    }

    /**
     * The device list hands its groups back here each time it loads a group's devices.
     */
    public void setUsrListData(ArrayList<Group> data, int iFun) {
        setUsrListData(data, iFun, "");
    }

    public void setUsrListData(ArrayList<Group> data, int iFun, String szProtocol) {
        Log.w("AppMain", "setUsrListData(" + iFun + ") -> Entry");
        updateUsrListData(data);
        displayMapTool4Func(iFun, szProtocol);
        Log.w("AppMain", "setUsrListData(" + iFun + ") -> Exit");
    }

    ////////////////////////// 百度地图离线地图类相关 开始

    /// Common Map
    private BaiduApi m_baiduApi;    // 关于百度地图一些API方面的封装
    // 离线地图相关，一个类，一个list的使用
    private MKOfflineMap m_BMapOffline;

    public MKOfflineMap getMKOfflineMapObj() {
        return m_BMapOffline;
    }

    // 重新设置MKOfflineMap中的listener
    public void resetMKOfflineMapListener(MKOfflineMapListener listener) {
        m_BMapOffline.init(listener);
    }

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

    public AppVerInfo getAppVerInfo() {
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
            Device tr = m_aryUsrData.get(iGroupId).getDevices().get(iChildId);
            if (tr == null) {
                throw new IllegalArgumentException("'tracker' for toMonitor(tracker tr) no null!");
            }

            updateTitleCenter(tr.getDname());   // 在 UI 的标题上换个 tracker 的标题
            m_httpCallback = new HttpCallback();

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
                m_rcMonitor.m_szDid = m_aryUsrData.get(m_iCurMonitorGroupId).getDevices().get(m_iCurMonitorChildId).getDid();
                m_app.m_db.addRecordMonitor(m_rcMonitor);
            }
            reset4Monitor();
            m_curTracker = tr;
            try {
                // If the function JSON fails to parse, m_curDevFunSet keeps the previous tracker's
                // value.
                m_curDevFunSet = null == m_curTracker.getDeviceInfo() ? new DevFunSet() : m_curTracker.getDeviceInfo().getMval();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            displayMapTool4Func(1, tr.getProtocol());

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
                if (k30Frist && m_curDevFunSet != null && isTrace() && m_curTracker.getSta().equals("1") && m_curTracker != null &&
                        m_curTracker.permission()) {
                    // 先清除已有的发起
                    for (CmdEntity entity : m_app.getListCmd()) {
                        if ("AppDevTrace".equals(entity.getType()) &&
                                entity.getImei().equals(m_curTracker.getDid())) {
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

    /* 回放*/
    /**
     * Its tag holds either the device string or the phone string. switchPhoneOrDevice and
     * showSomeoneInfo use it to decide which target is current.
     */
    private Button position;

private void toMonitorFristVaild()
{
    for (int ig=0; ig<m_aryUsrData.size(); ++ig)
    {
        // Picks the first group whose first device passes both strIsAllSubStr checks, and always
        // monitors child 0 of it. The choice is stored as a RecordMonitor before switching. If no
        // group passes, nothing changes.
        if(   0!=usrSize(ig)
           && !com.taltarex.contxt.strIsAllSubStr(m_aryUsrData.get(ig).getDevices().get(0).getDid(), "0")
           && !com.taltarex.contxt.strIsAllSubStr(m_aryUsrData.get(ig).getDevices().get(0).getDname(), "_empty"))
            {    m_rcMonitor = new RecordMonitor();
                m_iCurMonitorGroupId = ig;
                m_iCurMonitorChildId = 0;
                m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
                m_rcMonitor.m_szDid = m_aryUsrData.get(m_iCurMonitorGroupId).getDevices().get(m_iCurMonitorChildId).getDid();
                m_app.m_db.addRecordMonitor(m_rcMonitor);
                toMonitor(m_iCurMonitorGroupId, m_iCurMonitorChildId, false);
                return;
            }
    }
}

    private boolean toMonitorDid(String szDid)
    {
        // Case-insensitive match and the first hit wins. Unlike toMonitorFristVaild, nothing is
        // stored in the database. Returns false when the did is not in any group.
        for (int ig=0; ig<m_aryUsrData.size(); ++ig)
            for (int ic=0; ic<usrSize(ig); ++ic)
        if (szDid.equalsIgnoreCase(m_aryUsrData.get(ig).getDevices().get(ic).getDid()))
        {
            m_iCurMonitorGroupId = ig;
            m_iCurMonitorChildId = ic;
            toMonitor(m_iCurMonitorGroupId, m_iCurMonitorChildId, false);
            return true;
        }
        return false;
    }

private void toMonitorReFocus()
{
    Log.w("AppMain", "toMonitorReFocus() -> Entry");
    phoneToDevice();
    // Pending requests are cancelled before the map reset, so an old response cannot draw on the
    // cleared map.
    m_httpCallback = new HttpCallback();
    reset4Monitor();
    m_lastTm = null;
    startMonitor();
    Log.w("AppMain", "toMonitorReFocus() -> Exit");
}
/**
 *  PlayBack2Qurey.
 */
public void toPlayBackQuery()
{
    // An expired device cannot play back, so the screen falls back to monitoring.
    if (m_curTracker.isExpire())
    {
        m_scene = Scene.monitor;
        btnPlaybackBar2Monitor();   // 自动过期。
    }
    else
    {
        // Clears the previous query's ranges, list and chosen block, so the new response starts
        // from no block selected (-1).
        playbackListener = null;
        m_lstSplitPbRange = null;
        splitList = null;
        m_iPlayBackBlockId = -1;
        if (isPlaybackValid())
        {
            try
            {
                m_curDevFunSet = null == m_curTracker.getDeviceInfo() ? new DevFunSet() : m_curTracker.getDeviceInfo().getMval();
            }
            catch (com.alibaba.fastjson.JSONException e)
            {
                e.printStackTrace();
            }

            m_httpWrap.playback(m_curTracker.getDid(), m_szDurationFrom, m_szDurationTo, m_httpCallback, "playback");
        }
    }
}
/**
 *  isPlaybackValid.
 */
private boolean isPlaybackValid()
{   boolean bRet = false;
    if (m_aryUsrData.size()>m_iCurPlayBackGroupId
     && usrSize(m_iCurPlayBackGroupId)>m_iCurPlayBackChildId)
        if (19==m_szDurationFrom.length() && 19==m_szDurationTo.length())
            bRet = true;
        else
        {
            showErrDlg(getString(R.string.str_app_main_playback_msg_invalid_duration));
        }
    else
    {
        showErrDlg(getString(R.string.str_app_main_playback_msg_invalid_id));
    }

    return bRet;
}
/**
 * btnMonitorBar2Playback
 */
private void btnMonitorBar2Playback()
{
    m_map_playback_seekBar.setEnabled(false);
    m_map_playback_seekBar.setProgress(0);

    if (1==m_cfg.m_mapType)
        resetBmap();
    else
        resetGmap();
}

private void showLastPoint()
{
    // Redraws the stored last point with the current map type. Nothing happens when there is none.
    if (null!=m_lastTm)
    {
        if (1==getCurMapViewType())
            rspHdlrOnSuccessMonitorBaiduPosition(m_lastTm);
        else
            rspHdlrOnSuccessMonitorGooglePosition(m_lastTm);
    }
}

private void btnPlaybackBar2Monitor()
{
    stopTimer();
    m_curTracker = null;

    m_lstSplitPbRange = null;
    m_lstRecordSplit = null;
    playbackListener = null;
    m_pbmode = 0;
    playBackDoPlayPause(0);
    // Uses the playback ids, which startPlayback copied from the monitor ids.
    toMonitor(m_iCurPlayBackGroupId, m_iCurPlayBackChildId, false);
}
/**
 *  onPlaybackDurationMenuItemClick.
 * @param menuIndex
 */
@SuppressLint("SimpleDateFormat")
private void onPlaybackDurationMenuItemClick(int menuIndex)
{
    // Indexes follow the order of the list built in launchPlaybackDurationPickerDialog: 0 today, 1
    // yesterday, 2 day before yesterday, 3 user-defined. Only 3 opens the selector, with request
    // code 1281.
    if (3!=menuIndex)
    {
        // startPlayback must run first. It stops the monitor timer and requests and copies the
        // monitor ids that isPlaybackValid checks.
        startPlayback();
        durationTime(menuIndex);
        Log.w("AppMain", "Locale: "+m_szDurationFrom+" -> "+m_szDurationTo);
        // durationTime yields local time, and the query is sent with the converted UTC strings.
        // Converting twice would shift the window again.
        m_szDurationTo = m_tCov.parseLocaleTime2Uct(m_szDurationTo);
        m_szDurationFrom = m_tCov.parseLocaleTime2Uct(m_szDurationFrom);
        toPlayBackQuery();
        Log.w("AppMain", "Uct: "+m_szDurationFrom+" -> "+m_szDurationTo);
    }
    else
    {
        toIntent(new Intent(this, OptActPlayBackDurationSelector.class), true, 1281, false);
    }
}

private void startPlayback()
{
    stopTimer();
    m_httpCallback = new HttpCallback();
    
    // Monitor ids are copied so btnPlaybackBar2Monitor returns to the same device that playback
    // started from.
    m_iCurPlayBackGroupId = m_iCurMonitorGroupId;
    m_iCurPlayBackChildId = m_iCurMonitorChildId;

    m_scene = Scene.playback;
}

private void durationTime(int extreme)
{
     Calendar cr = Calendar.getInstance(Locale.ENGLISH);
     
	// Only mill_day needs the long cast. The hour term is at most 23*3600*1000 = 82,800,000, which
	// fits in an int.
	long mill_day = (long) extreme*24*3600*1000;
	long mill_hour = cr.get(Calendar.HOUR_OF_DAY)*3600*1000;
	long mill_minu = cr.get(Calendar.MINUTE)*60*1000;
	long mill_seco = cr.get(Calendar.SECOND)*1000;
    long durationTo;
    if (0==extreme)
    {
        durationTo = cr.getTimeInMillis();
    }
    else
    {
        // (mill_day - one day) moves back to the midnight after the chosen day. The extra 1000 ms
        // then steps back into the chosen day itself.
        durationTo = cr.getTimeInMillis()-(mill_day-24*3600*1000)-mill_hour-mill_minu-mill_seco-1000;
    }
    final long durationFrom =  cr.getTimeInMillis()- mill_day - mill_hour - mill_minu-mill_seco;

    m_szDurationTo = timeConversion.date2StringFromSystem(new Date(durationTo));
    m_szDurationFrom = timeConversion.date2StringFromSystem(new Date(durationFrom));
    Log.i("AppMain", "m_szDurationTo = "+m_szDurationTo +", m_szDurationFrom = "+m_szDurationFrom);
}

private void btnPlaybackBarPlayPause()
{
    // Three steps: no ranges yet opens the duration picker, ranges with no block chosen opens the
    // block list, and only then does play/pause act. Status 0 starts the block (point mode when
    // m_pbmode is 1), 1 switches to 2 and 2 back to 1. Any other status throws.
    if (null==m_lstSplitPbRange || 0==m_lstSplitPbRange.size())
    {
        launchPlaybackDurationPickerDialog();
    }
    else if (-1==m_iPlayBackBlockId)
    {
        showPlaySplitList(false);
    }
    else
    {
        if (0==m_ePlayBackStatus)
        {
            if(m_pbmode == 1){
                playBackBlockPlayPoint(m_iPlayBackBlockId);
            }else{
                playBackBlockPlay(m_iPlayBackBlockId);
            }
        }

        else if (1==m_ePlayBackStatus)
        {
            playBackDoPlayPause(2);
        }
        else if (2==m_ePlayBackStatus)
        {
            playBackDoPlayPause(1);
        }
        else
        {
            throw new IllegalArgumentException("btnPlaybackBarPlayPause("+m_ePlayBackStatus+")");
        }
    }
}
/**
 *  launchPlaybackDurationPickerDialog
 */
private void launchPlaybackDurationPickerDialog()
{
    updateTitleCenter(m_curTracker.getDname() + getString(R.string.str_global_playback));

    ArrayList<String> strings = new ArrayList<String>();
    strings.add(getString(R.string.playback_today));
    strings.add(getString(R.string.playback_yesterday));
    strings.add(getString(R.string.playback_day_before_yesterday));
    strings.add(getString(R.string.str_app_main_popup_list_menu_usr_define));

    DialogButton dialogButton = new DialogButton(this, strings);
    dialogButton.setTitle(getString(R.string.str_app_main_popup_title_selete_duration));
    dialogButton.setItemClickListener(itemClickListener);
    dialogButton.setId(2);
    dialogButton.setIsNormalCancel(normalCancel);
    dialogButton.show();
}

/**
 *  zoom In.
 */
private void btnZoomIn()
{
    m_bZoomIn = true;
    m_bZoomOut = false;
    if (1==getCurMapViewType())
   	    m_baiduApi.zoomIn();
   else
   {
        // For Google, a successful zoom in enables zoom out. A failed one means the limit is
        // reached, so zoom in is disabled. Baidu leaves the buttons alone.
        if (m_gMapInvoke.zoomIn())
   	        m_btn_map_zoom_down.setEnabled(true);
   	    else
   	        m_btn_map_zoom_up.setEnabled(false);
   }
}
/**
 *  zoom Out.
 */
private void btnZoomOut()
{
    m_bZoomIn = false;
    m_bZoomOut = true;
    if (1==getCurMapViewType())
   	    m_baiduApi.zoomOut();
   else
   {
        // Mirror of btnZoomIn: success enables zoom in and failure disables zoom out.
        if (m_gMapInvoke.zoomOut())
   	        m_btn_map_zoom_up.setEnabled(true);
   	    else
   	        m_btn_map_zoom_down.setEnabled(false);
   }
}

private Bundle getCurUsrBundle()
{
    // Coordinates default to "0.0" and timeGps to "" when there is no last point. In Google mode a
    // marker must also exist.
    Bundle bundle = new Bundle();
    String szBmapLat ="0.0";
    String szBmapLng ="0.0";
    String szGmapLat ="0.0";
    String szGmapLng ="0.0";
    String szTimeGps ="";
    if(1==m_cfg.m_mapType){
        if(m_lastTm!=null){
            szBmapLat = m_lastTm.getBlat();
            szBmapLng = m_lastTm.getBlng();
            szGmapLat = m_lastTm.getGlat();
            szGmapLng = m_lastTm.getGlng();
            szTimeGps = m_lastTm.getLasttime();
        }
    }else{
        com.google.android.gms.maps.model.LatLng gLatLng = getMarkerLatlng();
        if (gLatLng != null&&m_lastTm!=null){
            szBmapLat = m_lastTm.getBlat();
            szBmapLng = m_lastTm.getBlng();
            szGmapLat = m_lastTm.getGlat();
            szGmapLng = m_lastTm.getGlng();
            szTimeGps = m_lastTm.getLasttime();
        }
    }

    bundle.putString("usrId", m_cfg.login_szUsr);
    if (null!=m_curTracker)
    {   bundle.putString("devName", m_curTracker.getDname());
        bundle.putString("devDid", m_curTracker.getDid());
        // devImei carries the did as well.
        bundle.putString("devImei", m_curTracker.getDid());
        bundle.putString("devPic", m_curTracker.getPic());

        // A live status from the last point wins over the stored tracker status.
        if(null!=m_lastTm) {
            bundle.putString("devStatus", m_lastTm.getSta());
        }else{
            bundle.putString("devStatus", m_curTracker.getSta());
        }
        bundle.putString("devProtocol", m_curTracker.getProtocol());
        bundle.putString("modelId", m_curTracker.getMdl());
        bundle.putString("modelName", m_curTracker.getPname());
        bundle.putParcelable("modelFun", m_curDevFunSet);
        bundle.putString("timeRegister", m_curTracker.getAtime());
        bundle.putString("timePay", m_curTracker.getPtime());
        bundle.putString("timeExpired", m_curTracker.getVtime());
        bundle.putString("timeZone", null == m_curTracker.getDeviceInfo() ? "" : m_curTracker.getDeviceInfo().getTz());
        bundle.putBoolean("permission", m_curTracker.permission());
        bundle.putBoolean("cmdVersion", null != m_lastTm && m_lastTm.cmdVersion());
        bundle.putBoolean("isNewCmd", null != m_lastTm && m_lastTm.isNewCmd());
        bundle.putParcelable("devVersion", m_curDevFunSet);
    }

    bundle.putString("devBmapLat", szBmapLat);
    bundle.putString("devBmapLng", szBmapLng);
    bundle.putString("devGmapLat", szGmapLat);
    bundle.putString("devGmapLng", szGmapLng);
    bundle.putString("timeGps", szTimeGps);

    if (null==m_tv_time)
    {
        bundle.putString("devTime", "");
        bundle.putString("devMileage", "");
        bundle.putString("devSpeed", "");
        bundle.putString("address", "");
    }
    else
    {
        String szMileage = "";
        // Mileage is in metres. Example: 1534.2 gives "1.53" plus the kilometre label, 250.7 gives
        // "250" plus the metre label, and below 1 a fixed text is used.
        if (m_dMileage>1000)
            szMileage = new java.text.DecimalFormat("0.00").format(m_dMileage/1000)
        		+" "+getString(R.string.str_map_distance_kilometre);
        else if (1>m_dMileage)
            szMileage = getString(R.string.str_map_popup_mileage_value);
        else
            szMileage = (int)m_dMileage+getString(R.string.str_map_distance_meter);
        bundle.putString("devTime", m_tv_time.getText().toString());
        bundle.putString("devMileage", szMileage);
        bundle.putString("devSpeed", m_tv_direction.getText().toString());
        bundle.putString("address", m_tv_address.getText().toString());
    }

    bundle.putInt("mapType", m_cfg.m_mapType);
    bundle.putInt("loginType", m_iLoginType);
    bundle.putBoolean("openBind", m_appVerInfo.bind());
    bundle.putString("openIconUrl", m_appVerInfo.pic());
    bundle.putString("openId", m_appVerInfo.openId());
    bundle.putString("openNickName", m_appVerInfo.nickName());
    if(m_lastTm!=null){
        bundle.putString("devExt", m_lastTm.getBat());
        bundle.putString("devAcc", m_lastTm.getAcc());
        bundle.putString("state", m_lastTm.getState());
    }

    return bundle;
}

private void pan2BmapCenter()
{
    LatLng position =  getMarkerPosition();
    if(position!=null) {
        m_baiduApi.pan2(position);
    }
}

    private void pan2BmapCenter(LatLng poi)
    {
        if(poi!=null)
            m_baiduApi.pan2(poi);
    }

private void showBmapInfo()
{
    // The tag of the position button decides which info window is toggled: the device window or
    // the phone window.
    if (this.getString(R.string.device).equals(position.getTag().toString())) {
        if (m_bMapInfoWnd != null) {
            if (m_bMapInfoWnd.isShown())
                m_bMapInfoWnd.setVisibility(View.GONE);
            else
                m_bMapInfoWnd.setVisibility(View.VISIBLE);
        }
    }
    else
    {
        if (null!=Ltlistener && null!=Ltlistener.phoneInfoWnd)
            Ltlistener.toggleInfo();
    }
}

private void resetBmap()
{
    m_baiduApi.clearMap();
    if (null!=m_bMapMarker)
    {
        m_bMapMarker = null;
        m_bMapInfoWnd = null;
    }
    m_dMileage = 0;
    /**
     * 更新百度手机部分。
     */
    if (null!=Ltlistener && null!=Ltlistener.getE2lp()
    && Scene.playback!=m_scene)
    {
        Ltlistener.initBdMyPosition(Ltlistener.getE2lp().point4Baidu());
    }
}

private void reset4Monitor()
{
    Log.w("AppMain", "reset4Monitor() -> Entry");

    m_lastTm = null;
    if (1==m_cfg.m_mapType)
        resetBmap();
    else
        resetGmap();

    Log.w("AppMain", "reset4Monitor() -> Exit");
}

@SuppressLint("SimpleDateFormat")
private void reset4PlayBack()
{
    Log.w("AppMain", "reset4PlayBack() -> Entry");

    m_iCurPlayBackGroupId = 0;
    m_iCurPlayBackChildId = 0;
    m_eSpeedLevel = 400;
    m_ePlayBackStatus = 0;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    Date dateNow = new Date();
    // The default window is the last 24 hours, converted to UTC like the menu choices.
    long longTime = dateNow.getTime() - (long) (1000 * 60 * 60 * 24);
    m_szDurationTo = sdf.format(dateNow);
    m_szDurationFrom = sdf.format(new Date(longTime));

    m_szDurationTo = m_tCov.parseLocaleTime2Uct(m_szDurationTo);
    m_szDurationFrom = m_tCov.parseLocaleTime2Uct(m_szDurationFrom);

    m_lstSplitPbRange = null;

    m_lstRecordSplit=null;
    m_aryAddr=null;

    // -1 means no block chosen, which btnPlaybackBarPlayPause checks.
    m_iPlayBackBlockId = -1;
    m_iIndexPos =0 ;
    m_lastTm = null;
    position.setBackgroundResource(R.drawable.btn_map_playback_bar_play);
    m_btn_map_switch_monitor.setBackgroundResource(com.lorvetix.tracker.R.drawable.btn_map_playback_speed);
    Log.w("AppMain", "reset4PlayBack() -> Exit");
}
/**
 * @param tm	trackerMonitor
 */
private void playBackBlockShowNote(Monitor tm)
{
    Bundle bundle = getCurUsrBundle();
   	
    // Replaces the current position and time in the bundle with the selected playback point. The
    // result comes back with request code 1335.
    bundle.putString("devBmapLat", tm.getBlat());
    bundle.putString("devBmapLng", tm.getBlng());
    bundle.putString("devGmapLat", tm.getGlat());
    bundle.putString("devGmapLng", tm.getGlng());
    bundle.putString("timeGps", tm.getDatetime());   // a playback point carries only its fix time
    bundle.putString("actTitle", getString(R.string.str_app_main_function_playback));

    Intent intent;
   	if (1==m_cfg.m_mapType)
   	{
   		intent = new Intent(this, LocationViewBaidu.class);
        bundle.putFloat("mapZoomLevel",
                m_cfg == null ? m_fZoomDefault : m_cfg.m_fZoomBaidu);
   	}
   	else
   	{
   		intent = new Intent(this, LocationViewGoogle.class);
        bundle.putFloat("mapZoomLevel",
                m_cfg == null ? m_fZoomDefault : m_cfg.m_fZoomGoogle);
   	}
    intent.putExtras(bundle);
    toIntent(intent, true, 1335, true);
}

    public int playBackBlockSize(int idBlock)
    {
        // Start and end indexes are inclusive, so start 10 and end 14 give 5 points.
        return m_lstSplitPbRange.get(idBlock).endIndex()-m_lstSplitPbRange.get(idBlock).startIndex()+1;
    }

    ///	zoom.
    private double m_dMileage;

    private Button m_btn_map_switch_monitor;	//追踪时是回到中心点	、、播放时是速度切换

    private View m_bMapMarker;              // 百度地图

    // 百度地图popup
    private LinearLayout			m_bMapInfoWnd;

    // 百度地图播放的点位关系线
    private List<LatLng>			linePoint4Baidu;

    /**
     * Plays a block of the split list, point by point when byPoint is set, as the split list asks.
     */
    public void playBackBlockPlay(int idBlock, boolean byPoint)
    {
        if (byPoint)
            playBackBlockPlayPoint(idBlock);
        else
            playBackBlockPlay(idBlock);
    }

    public int getNew_time()
    {
        return new_time;
    }

    /**
     * A stop time picked in the split list: playback stops and the last reply is split again with
     * it; message 786 then refreshes the list.
     */
    public void AddTheStopTime(Integer minutes)
    {
        new_time = minutes;
        if (null != m_szPbResponse)
        {
            playBackDoPlayPause(PB_STATUS_STOP);
            m_iPlayBackBlockId = -1;
            m_lstSplitPbRange = null;
            m_bStopTimeChanged = true;
            rspHdlrOnPlayBackFinish(m_szPbResponse);
        }
    }

    public void playBackBlockPlay(int idBlock)
    {
        Log.w("AppMain", "playBackBlockPlay(" + idBlock + ") -> Entry");
        // Negative, out-of-range or missing block ids only show a toast. Index, last point and map
        // stay as they were.
        if (0 > idBlock || null == m_lstSplitPbRange || idBlock >= m_lstSplitPbRange.size())
        {
            Toast.makeText(this, R.string.playback_rank_null, Toast.LENGTH_SHORT).show();
            return;
        }

        // Pausing first stops the timer, so a tick cannot move the index of the old block while
        // the new one is set up.
        playBackDoPlayPause(0);
        m_aryAddr = new ArrayList<>();  //轨迹回放 - 清空地址
        m_iPlayBackBlockId = idBlock;
        m_iIndexPos = m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
        int iBlockSize = playBackBlockSize(idBlock);
        Log.w("AppMain", "playBackBlockPlay -> iBlockSize = " + iBlockSize);
        // m_lastTm starts at the first point of the block. playBackUpdateOverlay later draws each
        // step from it.
        m_lastTm = m_lstRecordSplit.get(m_iIndexPos).getMonitor();

        // With fewer than two points no line can be drawn, so only a note is shown. The seek bar
        // is not reset here.
        if (2 > iBlockSize)
            playBackBlockShowNote(m_lastTm);
        else
        {
            Bitmap bitmap_start = BitmapFactory.decodeResource(m_BMapView.getResources(), R.drawable.img_tool_thumbtack_green);
            Bitmap bitmap_end = BitmapFactory.decodeResource(m_BMapView.getResources(), R.drawable.img_tool_thumbtack_red);

            if(1 == m_cfg.m_mapType) {
                List<LatLng> aryGps = new ArrayList<LatLng>();
                resetBmap();
                addMarker2Bmap(m_lastTm);

                List<OverlayOptions> optionses = new ArrayList<OverlayOptions>();

                OverlayOptions options = null;
                options = m_baiduApi.getOverlayOptionsAblove(new LatLng(m_lstRecordSplit.get(m_iIndexPos + 0).getBlat(), m_lstRecordSplit.get(m_iIndexPos + 0).getBlng()), bitmap_start, false);
                optionses.add(options);

                int Index = 0;
                // Collects iBlockSize consecutive points from startIndex for the polyline.
                while (Index < iBlockSize) {
                    aryGps.add(new LatLng(m_lstRecordSplit.get(m_iIndexPos + Index).getBlat(), m_lstRecordSplit.get(m_iIndexPos + Index).getBlng()));
                    Index++;
                }

                // The end pin is placed at the range's endIndex, independently of how many points
                // the loop collected.
                options = m_baiduApi.getOverlayOptionsAblove(new LatLng(m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getBlat(), m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getBlng()), bitmap_end, false);
                optionses.add(options);
                m_baiduApi.drawManyMark(optionses);

                m_baiduApi.drawLine(aryGps);
            }
            else {
                List<com.google.android.gms.maps.model.LatLng> gLatLngLst = new ArrayList<com.google.android.gms.maps.model.LatLng>();
                resetGmap();
                m_gMapInvoke.addMarker(new MarkerOptions()
                        .position(new com.google.android.gms.maps.model.LatLng(m_lstRecordSplit.get(m_iIndexPos + 0).getGlat(), m_lstRecordSplit.get(m_iIndexPos + 0).getGlng()))
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap_start)).draggable(false));
                m_gMapInvoke.addMarker(new MarkerOptions()
                        .position(new com.google.android.gms.maps.model.LatLng(m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getGlat(), m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getGlng()))
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap_end)).draggable(false));
                int Index = 0;
                while (Index < iBlockSize) {
                    gLatLngLst.add(m_gMapCov.tM2googleLatLng(m_lstRecordSplit.get(m_iIndexPos + Index).getMonitor()));
                    Index++;
                }

                // 绘制线条
                m_gMapInvoke.addPolyline(gLatLngLst);
                // The moving marker is added after the polyline and both pins.
                addMarker2GoogleMap(m_lastTm, true);
                // 设置视角及覆盖物
                updateGoogleOverlay(m_lastTm, null);
            }
            m_map_playback_seekBar.setProgress(0);
            m_map_playback_seekBar.setEnabled(true);
            scale4Playback();
        }

        Log.w("AppMain", "playBackBlockPlay(" + idBlock + ") -> Exit");
    }

    /**本地回放，按点回放**/
    public void playBackBlockPlayPoint(int idBlock)
    {
        Log.w("AppMain", "playBackBlockPlayPoint(" + idBlock + ") -> Entry");
        if (0 > idBlock || null == m_lstSplitPbRange || idBlock >= m_lstSplitPbRange.size())
        {
            Toast.makeText(this, R.string.playback_rank_null, Toast.LENGTH_SHORT).show();
            return;
        }

        playBackDoPlayPause(0);
        m_aryAddr = new ArrayList<>();  //清空地址
        // Only the line-point list for the current map view type is reset.
        if(getCurMapViewType() == 1){
            linePoint4Baidu = new ArrayList<>();
        }else{
            linePoint4Google = new ArrayList<>();
        }
        m_iPlayBackBlockId = idBlock;
        m_iIndexPos = m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
        int iBlockSize = playBackBlockSize(idBlock);
        Log.w("AppMain", "playBackBlockPlay -> iBlockSize = " + iBlockSize);
        m_lastTm = m_lstRecordSplit.get(m_iIndexPos).getMonitor();

        if (2 > iBlockSize)
            playBackBlockShowNote(m_lastTm);
        else
        {
            final Bitmap bitmap_start = BitmapFactory.decodeResource(m_BMapView.getResources(), R.drawable.img_tool_thumbtack_green);
            final Bitmap bitmap_end = BitmapFactory.decodeResource(m_BMapView.getResources(), R.drawable.img_tool_thumbtack_red);

            if(1 == m_cfg.m_mapType) {

                resetBmap();
                addMarker2Bmap(m_lastTm);

                // 在后台线程生成覆盖物，完成后交给 m_handler 绘制
                new Thread() {
                    public void run() {
                        List<OverlayOptions> optionses = new ArrayList<OverlayOptions>();

                        OverlayOptions options = m_baiduApi.getOverlayOptions(new LatLng(m_lstRecordSplit.get(m_iIndexPos + 0).getBlat(), m_lstRecordSplit.get(m_iIndexPos + 0).getBlng()), bitmap_start);
                        optionses.add(options);

                        // Point 0 already carries the start pin, so the text icons begin at 1.
                        int Index = 1;
                        while (Index < iBlockSize) {
                            options = m_baiduApi.getOverlayOptionsAbloveTextIcon(getAssets(), new LatLng(m_lstRecordSplit.get(m_iIndexPos + Index).getBlat(), m_lstRecordSplit.get(m_iIndexPos + Index).getBlng()),getString(R.string.playback_point),
                                    getResources().getDimensionPixelSize(R.dimen.playback_point_size),getResources().getColor(R.color.gray));
                            optionses.add(options);
                            Index++;
                        }

                        options = m_baiduApi.getOverlayOptions(new LatLng(m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getBlat(), m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getBlng()), bitmap_end);
                        optionses.add(options);

                        // The built overlay list goes to the UI thread as msg.obj. The handler
                        // must treat what 787 as this list.
                        Message msg = m_handler.obtainMessage();
                        msg.obj = optionses;
                        msg.what = 787;
                        m_handler.sendMessage(msg);
                    }
                }.start();

            }
            else {

                resetGmap();

                m_gMapInvoke.addMarker(new MarkerOptions()
                        .position(new com.google.android.gms.maps.model.LatLng(m_lstRecordSplit.get(m_iIndexPos + 0).getGlat(), m_lstRecordSplit.get(m_iIndexPos + 0).getGlng()))
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap_start)).draggable(false));

                // Each intermediate point gets its own marker. The start and end points use the
                // pins instead.
                int Index = 1;
                while (Index < iBlockSize) {
                    addMarker2GoogleMap(m_lstRecordSplit.get(m_iIndexPos + Index).getMonitor(),false);
                    Index++;
                }

                m_gMapInvoke.addMarker(new MarkerOptions()
                        .position(new com.google.android.gms.maps.model.LatLng(m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getGlat(), m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getGlng()))
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap_end)).draggable(false));

                addMarker2GoogleMap(m_lastTm, true);

                // 设置视角及覆盖物
                updateGoogleOverlay(m_lastTm, null);

                m_map_playback_seekBar.setProgress(0);
                m_map_playback_seekBar.setEnabled(true);

                scale4Playback();
            }
        }
        Log.w("AppMain", "playBackBlockPlayPoint(" + idBlock + ") -> Exit");
    }

    private void playBackStartTimer()
    {
        // Each start passes the current m_eSpeedLevel, so a new speed applies only when the timer
        // is started again.
        startTimer(773, 1000, m_eSpeedLevel);
    }

    private void playBackUpdateOverlay()
    {
        // An index beyond the record list draws nothing and leaves m_lastTm as it is.
        if (m_iIndexPos < m_lstRecordSplit.size())
        {
            Monitor curTm = m_lstRecordSplit.get(m_iIndexPos).getMonitor();
            if(1 == m_cfg.m_mapType) {
                updateBMapOverlayStatus(m_lastTm, curTm, true);
            }else {
                updateGoogleOverlay(curTm, m_lastTm);
            }
            // Updated after drawing, so the next step runs from this point.
            m_lastTm = curTm;
        }
    }

    private void playBackOnTimer()
    {
        Log.w("AppMain", "playBackOnTimer(" + m_ePlayBackStatus + ") -> Entry");
        // Only status 1 (playing) advances the position. Ticks that arrive in any other status
        // change nothing.
        if (1 == m_ePlayBackStatus)
        {
            m_iIndexPos++;
            // The index is advanced before progress is computed, so the first tick already moves
            // the bar. For example, startIndex 10, endIndex 19 and SEEKBAR_MAX 100 give 10 on the
            // first tick, 90 at index 19, and 100 only on the tick that runs past the end.
            double iProgress = m_iIndexPos - m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
            // The block length is inclusive of both ends, so the divisor is endIndex - startIndex
            // + 1 and is never zero for a stored range.
            iProgress /= m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex() - m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex() + 1;
            iProgress *= SEEKBAR_MAX;
            Log.w("AppMain", "iProgress = " + iProgress);
            m_map_playback_seekBar.setProgress((int) iProgress);
            // endIndex is itself played. One step past it, the drawn lines are cleared and
            // playback pauses, which also stops the timer.
            if (m_iIndexPos <= m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex())
                playBackUpdateOverlay();
            else
            {
                clearLines();
                playBackDoPlayPause(0);
            }
        }
        Log.w("AppMain", "playBackOnTimer() -> Exit");
    }

    private void scale4Playback()
    {
        // 0 is View.VISIBLE. The info view is shown even when there are no records to zoom to.
        playbackInfo.setVisibility(0);
        if(m_lstRecordSplit == null || m_lstRecordSplit.size() == 0){
            return;
        }
        if(getCurMapViewType() == 1) {
            List<LatLng> latLngs = new ArrayList<>();
            // The bounds run from the current index up to but not including endIndex.
            for(int i = m_iIndexPos;i<m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex();i++){
                PlaybackPoint point =  m_lstRecordSplit.get(i);
                latLngs.add(new LatLng(point.getBlat(), point.getBlng()));
            }
            m_baiduApi.zoom2Bounds(latLngs);
        }
        else {
           List<com.google.android.gms.maps.model.LatLng> latLngs = new ArrayList<>();
            for(int i = m_iIndexPos;i<m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex();i++){
                PlaybackPoint point =  m_lstRecordSplit.get(i);
                latLngs.add(new com.google.android.gms.maps.model.LatLng(point.getGlat(), point.getGlng()));
            }
            m_gMapInvoke.setScaleWithBounds(latLngs);
        }

        // Message 788 is posted 400 ms after the zoom call.
        Message message = m_handler.obtainMessage();
        message.what = 788;
        m_handler.sendMessageDelayed(message,400);
    }

    private void playBackDoPlayPause(int ePlayBackStatus)
    {

        int btnBgId = 0;
        m_ePlayBackStatus = ePlayBackStatus;
        // 1 means playing and starts the timer. Every other value is treated as paused, clears
        // drawBListener's current point and stops the timer.
        if (1 == ePlayBackStatus)
        {
            btnBgId = R.drawable.btn_map_playback_bar_pause;
            playBackStartTimer();
        }
        else
        {
            if (null != drawBListener)
                drawBListener.setPoiCur(null);
            btnBgId = R.drawable.btn_map_playback_bar_play;
            stopTimer();
        }

        // While playing the button shows the pause image, otherwise the play image.
        position.setBackgroundResource(btnBgId);

    }

    /**
     * 标记底部中心点对应的地图坐标
     * @return LatLng
     **/
    private LatLng getMarkerPosition()
    {
        // Returns null when there is no marker view.
        LatLng position = null;
        if (null != m_bMapMarker)
        {
            int bot = m_bMapMarker.getBottom();
            int w = m_bMapMarker.getWidth();
            int x = (int) m_bMapMarker.getX();
            // Bottom centre of the marker in screen pixels. For example, x 100, width 40 and
            // bottom 300 give (120, 300).
            Point poi = new Point(w / 2 + x, bot);
            position = m_baiduApi.fromScreenLocation(poi);
            // The result is passed through transformBmapIconPosition, so the caller gets the
            // adjusted position rather than the raw screen conversion.
            position = transformBmapIconPosition(position, false);
        }
        return position;

    }

    /**
     * The view fields are re-bound from v on every call, so they always refer to the most recently
     * bound popup.
     */
    private void bandingBMapPopViewWidget(View v, Monitor tm)
    {
        m_ll_devName = (LinearLayout) v.findViewById(R.id.map_overlay_popup_title_layout);
        m_tv_time = (TextView) v.findViewById(R.id.map_overlay_popup_time_txt_val);
        m_ly_speed = (LinearLayout) v.findViewById(R.id.map_overlay_popup_speed_layout);
        m_ly_mileage = (LinearLayout) v.findViewById(R.id.map_overlay_popup_mileage_layout);
        m_btn_detail = (Button) v.findViewById(R.id.map_overlay_popup_title_btn_detail);

        m_rl_sensor = (RelativeLayout) v.findViewById(R.id.map_overlay_popup_sensor);
        m_tv_sensor = (TextView) v.findViewById(R.id.map_overlay_popup_sensor_tv);
        m_tv_speed = (TextView) v.findViewById(R.id.map_overlay_popup_speed_txt_value);
        m_tv_direction = (TextView) v.findViewById(R.id.map_overlay_popup_direction_txt_value);
        m_ly_address = (LinearLayout) v.findViewById(R.id.map_overlay_popup_address_layout);
        m_tv_address = (TextView) v.findViewById(R.id.map_overlay_popup_address_tv_values);
        bat_info = (BatteryView) v.findViewById(R.id.bat_info);
        m_ly_pbAddrFrom = (LinearLayout) v.findViewById(R.id.map_overlay_popup_playback_start_address_layout);
        m_ly_pbAddrTo = (LinearLayout) v.findViewById(R.id.map_overlay_popup_playback_stop_address_layout);
        model_status = (RelativeLayout) v.findViewById(R.id.map_overlay_popup_model_status);
        // 初始化隐藏
        if(model_status != null)
        model_status.setVisibility(View.GONE);
        m_ly_saving = (TextView) v.findViewById(R.id.map_overlay_popup_track_txt_status_saving_mode);
        toSettingModel = (TextView) v.findViewById(R.id.to_setting_model);
        toSettingModel.setText(Html.fromHtml(getString(R.string.str_global_tosetting_model)));
        toSettingModel.setOnClickListener(m_OnClickListener);

        m_ll_acc = (LinearLayout) v.findViewById(R.id.map_overlay_popup_acc);
        m_tv_acc = (TextView) v.findViewById(R.id.map_overlay_popup_acc_tv);
        m_tv_pbAddrFrom = (TextView) v.findViewById(R.id.map_overlay_popup_playback_start_address_tv_values);
        m_tv_pbAddrTo = (TextView) v.findViewById(R.id.map_overlay_popup_playback_stop_address_tv_values);
        // In playback the popup shows GPS time and location with an empty speed. An offline device
        // ("0") shows GPS time and an offline label with the elapsed time. Otherwise it shows
        // online, location and the upload time.
        if (Scene.playback == m_scene)
        {
            m_ly_speed.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            m_tv_speed.setText("");
            m_tv_time.setText(m_tCov.parseSvrTime2Locale(tm.getDatetime()));
            setLocation(tm);
        }
        else if ("0".equals(tm.getSta()))
        {
            m_tv_speed.setText(R.string.str_global_offline);
            long timeDiff = timeConversion.utcSvrOffset2Locale(tm.getDatetime());

            Log.w("AppMain", "timeDiff = " + timeDiff);

            // Devices whose m_bLive is set use a different elapsed-time wording.
            if (null != m_curDevFunSet && m_curDevFunSet.m_bLive())
                m_tv_direction.setText(getString(R.string.str_global_offline) + " " + timeConversion.time2Desp4Gpt09(timeDiff, this));
            else
                m_tv_direction.setText(getString(R.string.str_global_offline) + " " + timeConversion.time2Description(timeDiff, this));
            m_tv_time.setText(m_tCov.parseSvrTime2Locale(tm.getDatetime()));
        }
        else
        {
            m_tv_speed.setText(R.string.str_global_online);
            setLocation(tm);
            // 上传时间
            m_tv_time.setText(m_tCov.parseSvrTime2Locale(tm.getLasttime()));
        }

        // These sections are hidden after every branch, whatever the scene.
        m_ll_devName.setVisibility(View.GONE);
        m_ly_address.setVisibility(View.GONE);
        m_ly_mileage.setVisibility(View.GONE);
        m_rl_sensor.setVisibility(View.GONE);
        m_ly_pbAddrFrom.setVisibility(View.GONE);
        m_ly_pbAddrTo.setVisibility(View.GONE);

        // Both the popup body and its detail button go through m_OnClickListener to
        // procOnClickListener.
        m_bMapInfoWnd.setOnClickListener(m_OnClickListener);
        m_btn_detail.setOnClickListener(m_OnClickListener);
    }

    private TextView playbackInfo;        // Playback information view
	/**时间转换**/
    // BAIDU MAP
    private timeConversion m_tCov;   // Convert time string
    // GOOGLE MAP
    private googleConvertData m_gMapCov;         // Convert google coordinate

    private void setLocation(Monitor tm) {
        // Tags are checked in sequence. A tag matching none of them keeps the previous
        // m_sInfoDirection.
        if (tm.getState().equals("B") || tm.getState().equals("L")) {
            m_sInfoDirection = getString(R.string.str_global_location_based_service);
        }
        if (tm.getState().equals("A") || tm.getState().equals("G")) {
            m_sInfoDirection = getString(R.string.str_global_location_GPS_service);
        }
        if (tm.getState().equals("W")) {
            m_sInfoDirection = getString(R.string.str_global_location_WIFI_service);
        }
        // The text view is written only when the Baidu view (type 1) is active.
        if (1 == getCurMapViewType()) {
            m_tv_direction.setText(m_sInfoDirection);
        }
    }

    // Shifts the baidu map marker icon position by half a playback point size on screen.
    public LatLng transformBmapIconPosition(LatLng src, boolean add2Map) {
        Point pot = m_baiduApi.toScreenLocation(src);

        if (add2Map) {
            pot.y += getResources().getDimensionPixelSize(R.dimen.playback_point_size) / 2;
        } else {
            pot.y -= getResources().getDimensionPixelSize(R.dimen.playback_point_size) / 2;
        }
        LatLng dst = m_baiduApi.fromScreenLocation(pot);

        return dst;
    }

    private void addMarker2Bmap(Monitor tm) {
        m_bMapMarker = View.inflate(this, R.layout.map_marker_view, null);   // create customize baidu map's infoWnd
        m_bMapMarker.setOnClickListener(m_OnClickListener);
        updateBmapMarkerIcon(tm);
        m_lyParamBuilder = new MapViewLayoutParams.Builder()
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .align(4, 16);
        // In playback the marker gets no pop-up and no expiry tips, only a position.
        if (Scene.playback == m_scene) {
            m_lyParamBuilder.position(new LatLng(tm.bLatF(), tm.bLngF()));
            m_baiduApi.addView(m_bMapMarker, m_lyParamBuilder.build());
        } else {
            // An expired tracker is placed at the tracker's own coordinates rather than at tm's,
            // the map pans there, and expiry tips replace the info pop-up.
            if (m_curTracker.isExpire()) {
                // The current Device carries no position, so the map centre stands in for it.
                LatLng latLng = m_baiduApi.getMapStatus().target;
                m_lyParamBuilder.position(latLng);
                m_baiduApi.pan2(latLng);
                ((ViewStub) m_bMapMarker.findViewById(R.id.expire_tips_layout)).inflate();
            } else {
                m_lyParamBuilder.position(new LatLng(tm.bLatF(), tm.bLngF()));
                m_bMapInfoWnd = (LinearLayout) ((ViewStub) m_bMapMarker.findViewById(R.id.map_overlay_pop_info_view)).inflate();
                bandingBMapPopViewWidget(m_bMapInfoWnd, tm);
            }
            m_baiduApi.addView(m_bMapMarker, m_lyParamBuilder.build());
        }
    }

    private void updateBmapMarkerIcon(Monitor tm) {
        // 根据在线和离线，屏段选择白色和红色的图标
        if (m_bMapMarker == null || m_curTracker == null) {
            return;
        }
        int resId;
        // A null monitor is shown with the offline icon.
        if ((tm == null) || ("0".equals(tm.getSta()))) {
            resId = R.drawable.img_map_marker_icon_offline;
        } else {
            resId = R.drawable.img_map_marker_icon;
        }

        // Playback always uses the online icon, whatever the online flag says.
        if (Scene.playback == m_scene) {
            resId = R.drawable.img_map_marker_icon;
        }
        ImageView icon = (ImageView) m_bMapMarker.findViewById(R.id.map_marker_icon);
        if (icon == null)
            throw new IllegalStateException("<R.id.map_marker_icon> is not in <R.layout.map_marker_view> [AppMain]");
        icon.setImageBitmap(Tools.rotateBitmapResource(this, resId));
    }

    private void clearLines() {
        // Only the line belonging to the active map type is removed.
        if (getCurMapViewType() == 1) {
            if (line4Baidu != null) {
                line4Baidu.remove();
            }
        } else {
            if (line4Google != null) {
                line4Google.remove();
            }
        }
    }

    private List<LatLng> getLinesPoi4Baidu() {
        // last is the record index one past the last point already in the line, because the line
        // always starts at the block's startIndex. For example, with a start of 10 and 5 held
        // points, last is 15.
        int last = linePoint4Baidu.size() + m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
        // When the index has moved back, points are trimmed from the tail. Continuing the example,
        // index 12 runs i=12..13 and removes 2 points, which leaves records 10..12.
        if (last > m_iIndexPos) {
            for (int i = m_iIndexPos; i < last - 1; i++) {
                if (linePoint4Baidu.size() > 0) {
                    linePoint4Baidu.remove(linePoint4Baidu.size() - 1);
                }
            }
        } else {
            // Otherwise records from last through m_iIndexPos inclusive are appended. With last 15
            // and index 20, that adds records 15..20, 6 points in all.
            for (int i = last; i <= m_iIndexPos; i++) {
                Monitor t = m_lstRecordSplit.get(i).getMonitor();
                linePoint4Baidu.add(new LatLng(t.bLatF(), t.bLngF()));
            }
        }
        // A line needs at least two points, so fewer than two yields null.
        return linePoint4Baidu.size() < 2 ? null : linePoint4Baidu;
    }

    private List<com.google.android.gms.maps.model.LatLng> getLinesPoi4Google() {
        // This follows the same index rule as the Baidu list. It trims from the tail when
        // m_iIndexPos is below last, and otherwise appends records last..m_iIndexPos inclusive,
        // using Google coordinates.
        int last = linePoint4Google.size() + m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
        if (last > m_iIndexPos) {
            for (int i = m_iIndexPos; i < last - 1; i++) {
                if (linePoint4Google.size() > 0) {
                    linePoint4Google.remove(linePoint4Google.size() - 1);
                }
            }
        } else {
            for (int i = last; i <= m_iIndexPos; i++) {
                Monitor t = m_lstRecordSplit.get(i).getMonitor();
                linePoint4Google.add(new com.google.android.gms.maps.model.LatLng(t.gLatF(), t.gLngF()));
            }
        }
        return linePoint4Google.size() < 2 ? null : linePoint4Google;
    }

    private void updateBMapOverlayPosition(Monitor tMonitor, boolean isPlayback) {
        LatLng poiCur = new LatLng(tMonitor.bLatF(), tMonitor.bLngF());

        // In playback line mode the previous overlay is removed before redrawing, so only one
        // track line exists at a time.
        if ((Scene.playback == m_scene) && (1 == m_pbmode)) {
            clearLines();
            line4Baidu = m_baiduApi.drawLine(getLinesPoi4Baidu());
        }
        if ((Scene.monitor == m_scene) && (!m_baiduApi.isPointInMapView(poiCur))) {
            // In monitor mode the map follows an off-screen point only while the position button
            // is tagged with the device string.
            if (getString(R.string.device).equals(position.getTag().toString())) {
                pan2BmapCenter(poiCur);
            }
        }
        updateBmapMarkerIcon(tMonitor);

        if (m_bMapMarker != null && m_lyParamBuilder != null) {
            m_bMapMarker.setLayoutParams(m_lyParamBuilder.position(transformBmapIconPosition(poiCur, true)).build());
        }
        if (isPlayback) {
            if (!m_baiduApi.isPointInMapView(poiCur)) {
                pan2BmapCenter(poiCur);
            }
        } else {
            // The draw listener is created once. Later calls only move its target point.
            if (drawBListener == null) {
                try {
                    drawBListener = new DrawBdListener(poiCur);
                } catch (NoClassDefFoundError e) {
                    return;
                }
                // ViewTreeObserver.OnDrawListener exists only from API 16. On older devices the
                // listener is created but never attached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    m_bMapMarker.getViewTreeObserver().addOnDrawListener(drawBListener);
            } else {
                drawBListener.setPoiCur(poiCur);
            }
        }
    }

    // Update overlay's content value (curTime, curSpeed, curDirection)
    private void updateBMapOverlayStatus(Monitor tMonitorLast, Monitor tMonitorCur, boolean isPlayback) {
        String szDirection = "";
        String szSpeed;
        if (Scene.playback == m_scene) {
            szSpeed = getString(R.string.str_map_speed_static);
        } else {
            szSpeed = (getString(R.string.str_global_online));
        }
        // The marker is moved before any text is built, so position updates even when the status
        // text is unchanged.
        updateBMapOverlayPosition(tMonitorCur, isPlayback);

        tmCmp tC = tMonitorCur.cmpOther(tMonitorLast);
        // MILEAGE MARK
        m_dMileage += tC.m_distance;
        // UPDATE TIME & SPEED & DIRECTION
        if ("B".equals(tMonitorCur.getState()) || "L".equals(tMonitorCur.getState())) {
            szDirection = getString(R.string.str_global_location_based_service);
            if (isPlayback) {
                szSpeed = "";
            }
        }
        if ("W".equals(tMonitorCur.getState())) {
            szDirection = getString(R.string.str_global_location_WIFI_service);
            if (isPlayback) {
                szSpeed = "";
            }
        }
        if ("A".equals(tMonitorCur.getState()) || "G".equals(tMonitorCur.getState())) {
            // Speeds of 5 or less count as stationary and show no speed or heading. For example,
            // 5.0 is hidden and 5.1 shows "5.1" plus the unit.
            if ((tMonitorCur.speedF() - 5) > 0) {
                szSpeed = new DecimalFormat("0.0").format(tMonitorCur.speedF()) + " " + getString(R.string.str_map_unit_speed);
                E2lDirection direction = new E2lDirection(this);
                szDirection = direction.getDirection(tC.m_direction);
            }
            // In monitor mode the heading text carries the speed in front of it. In playback they
            // stay in separate strings.
            if (m_scene == Scene.monitor) {
                if (tMonitorCur.speedF() - 5 <= 0) {
                    szDirection = (getString(R.string.str_global_location_GPS_service));
                } else {
                    szDirection = szSpeed + szDirection;
                }
            }
        }

        if (isPlayback) {
            String sTime = m_tCov.parseSvrTime2Locale(tMonitorLast.getDatetime());
            String sAddInfo4Tips = getString(R.string.str_map_popup_time_name) + sTime +
                    "\t\t" + getString(R.string.str_map_popup_speed_name) + szSpeed + szDirection;

            int sensorT = m_curDevFunSet.getSensorT();
            // A sensor type of 0, or a reading of "-273.15", leaves the temperature out of the
            // text.
            if ((m_curDevFunSet.getSensorT() != 0) && (!("-273.15".equals(tMonitorCur.getTemperature(2 == sensorT))))) {
                sAddInfo4Tips +=
                        ("\t\t" + getString(R.string.playback_temperature_desc))
                                + tMonitorCur.getTemperature(2 == sensorT) + "℃";
            }

            playbackInfo.setText(sAddInfo4Tips);
        } else {
            m_tv_direction.setText(szDirection);
            m_tv_speed.setText(szSpeed);
        }
    }

    private void resetGmap() {
        // The marker reference is dropped together with the map contents. Callers must add a
        // marker again before the update paths use m_gMapMarker.
        m_gMapInvoke.clearMap();
        m_gMapMarker = null;
        m_dMileage = 0;

        // Outside playback a marker is restored right away, provided the location listener has a
        // position.
        if (Ltlistener != null && Ltlistener.getE2lp() != null && Scene.playback != m_scene) {
            Ltlistener.GgAddMarker();
        }
    }

    private com.google.android.gms.maps.model.LatLng getMarkerLatlng() {
        com.google.android.gms.maps.model.LatLng gLatLng = null;
        if (m_gMapMarker != null) {
            gLatLng = m_gMapMarker.getPosition();
        }
        return gLatLng;
    }

    /*
     * Unified interface of google map pan to center
     * return value:
     *      return your mark's position, or null
     */
    private com.google.android.gms.maps.model.LatLng pan2GmapCenter() {
        com.google.android.gms.maps.model.LatLng gLatLng = getMarkerLatlng();
        // With no marker there is no pan, and null is returned.
        if (null != gLatLng) {
            m_gMapInvoke.panTo(gLatLng);
        }
        return gLatLng;
    }

    private void addMarker2GoogleMap(Monitor tm, boolean isCurPoint) {
        Bitmap bmp;
        com.google.android.gms.maps.model.LatLng gLatLngCur;
        // An expired tracker always gets the offline icon at the tracker's stored Google
        // coordinates, whatever isCurPoint says.
        if (!(m_curTracker.isExpire())) {
            if (isCurPoint)
                bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon);
            else
                bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon_offline);
            gLatLngCur = m_gMapCov.tM2googleLatLng(tm);
        } else {
            bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon_offline);
            // The current Device carries no position, so the camera target stands in for it.
            gLatLngCur = m_gMapView.getCameraPosition().target;
        }

        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bmp);
        m_gMapMarker = m_gMapInvoke.addMarker(
                new MarkerOptions()
                        .position(gLatLngCur)
                        .icon(icon)
                        .draggable(false)
        );
        // This centres the icon on the point instead of using the default bottom-centre anchor.
        m_gMapMarker.setAnchor(0.5f, 0.5f);

        if (m_curTracker.isExpire()) {
            m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(false));
            m_gMapMarker.showInfoWindow();
            // Expired trackers open their info window and pan using the configured Google zoom.
            m_gMapInvoke.panTo(gLatLngCur, m_cfg.m_fZoomGoogle);
        }
    }

    private BitmapDescriptor updateGoogleMarkerIcon(String isOnline) {
        Bitmap bmp;
        // The offline icon is never used during playback. This method needs a non-null
        // m_gMapMarker.
        if ("0".equals(isOnline) && m_scene != Scene.playback) {
            bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon_offline);
        } else {
            bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon);
        }
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bmp);
        m_gMapMarker.setIcon(icon);
        return icon;
    }

    private void showGooglePopInfoWnd(boolean show) {
        Log.w("AppMain", "showGooglePopInfoWnd() -> Entry");
        if (m_gMapMarker != null) {
            // Any open window is closed first. It reopens only when requested and the position
            // button is tagged with the device string.
            if (m_gMapMarker.isInfoWindowShown()) {
                m_gMapMarker.hideInfoWindow();
            }
            if (getString(R.string.device).equals(position.getTag().toString())) {
                if (show) {
                    m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(false));
                    m_gMapMarker.showInfoWindow();
                }
            }
        }
        Log.w("AppMain", "showGooglePopInfoWnd() -> Exit");
    }

    private void updateGoogleOverlay(Monitor tmCur, Monitor tmLast) {
        Log.w("AppMain", "updateGoogleOverlay() -> Entry");
        com.google.android.gms.maps.model.LatLng gLatLngCur = m_gMapCov.tM2googleLatLng(tmCur);
        m_sInfoDirection = "";
        m_lastTm = tmCur;

        if (Scene.monitor == m_scene) {
            if (m_lastTm != null) {
                addRessReverseGeocode_AppMain(m_lastTm.getBlat(), m_lastTm.getBlng(), m_lastTm.getGlat(), m_lastTm.getGlng(), true);
            }

            m_sInfoSpeed = (getString(R.string.str_global_online));
            // Offline devices show the GPS time and how long ago it was. Online devices show the
            // upload time instead.
            if ("0".equals(tmCur.getSta())) {
                m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.getDatetime());
                m_sInfoSpeed = (getString(R.string.str_global_offline));

                long timeDiff = timeConversion.utcSvrOffset2Locale(tmCur.getDatetime());
                Log.w("AppMain", "timeDiff = " + timeDiff);
                m_sInfoDirection = timeConversion.time2Description(timeDiff, this);
                if (m_curDevFunSet != null && m_curDevFunSet.m_bLive()) {
                    m_sInfoDirection = m_sInfoSpeed + " " + timeConversion.time2Desp4Gpt09(timeDiff, this);
                } else {
                    m_sInfoDirection = (m_sInfoSpeed + " " + timeConversion.time2Description(timeDiff, this));
                }
                updateGoogleMarkerIcon(tmCur.getSta());
                showGooglePopInfoWnd(true);
            } else { // ONLINE
                m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.getLasttime());
                // With zero Baidu coordinates the marker is moved and centred, but no speed or
                // direction text is built.
                if ((tmCur.bLatF() == 0) && (tmCur.bLngF() == 0)) {
                    m_gMapMarker.setPosition(gLatLngCur);
                    updateGoogleMarkerIcon(tmCur.getSta());
                    pan2GmapCenter();
                } else {
                    if ("A".equals(tmCur.getState()) || "G".equals(tmCur.getState())) {
                        if ((tmCur.speedF() - 5) > 0) {
                            m_sInfoSpeed = new DecimalFormat("0.0").format(tmCur.speedF()) + " " + getString(R.string.str_map_unit_speed);
                            E2lDirection direction = new E2lDirection(this);
                            m_sInfoDirection = direction.getDirection(tmCur.directionF());
                            m_sInfoDirection = m_sInfoSpeed + m_sInfoDirection;
                        } else {
                            m_sInfoDirection = getString(R.string.str_global_location_GPS_service);
                        }
                    }
                    if (tmCur.getState().equals("B") || tmCur.getState().equals("L")) {
                        m_sInfoSpeed = getString(R.string.str_global_online);
                        m_sInfoDirection = getString(R.string.str_global_location_based_service);
                    }
                    if (tmCur.getState().equals("W")) {
                        m_sInfoSpeed = getString(R.string.str_global_online);
                        m_sInfoDirection = getString(R.string.str_global_location_WIFI_service);
                    }
                    // The marker is moved only when a previous point exists.
                    if (tmLast != null) {
                        m_gMapMarker.setPosition(gLatLngCur);
                    }

                    updateGoogleMarkerIcon(tmCur.getSta());
                    showGooglePopInfoWnd(true);
                    // An off-screen marker is recentred unless the position button is tagged with
                    // the phone string.
                    if (tmLast != null) {    // m_lastTm is overwritten above, so tmLast is checked here
                        if (!(getString(R.string.phone)).equals(position.getTag().toString())) {
                            if (!(m_gMapInvoke.isInMap(gLatLngCur))) {
                                pan2GmapCenter();
                            }
                        }
                    }
                }
            }
        } else {//Just check PLAYBACK
            m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.getDatetime());
            m_sInfoSpeed = getString(R.string.str_map_speed_static);
            tmCmp tC = tmCur.cmpOther(tmLast);
            m_dMileage += tC.m_distance;
            // The stationary test uses the speed computed from the two points, while the displayed
            // value is the reported speedF.
            if ((tC.m_speed - 5) > 0) {
                m_sInfoSpeed = new DecimalFormat("0.0").format(tmCur.speedF()) + " " + getString(R.string.str_map_unit_speed);
                E2lDirection direction = new E2lDirection(this);
                m_sInfoDirection = direction.getDirection(tC.m_direction);
            }
            if (tmCur.getState().equals("B") || tmCur.getState().equals("L")) {
                m_sInfoDirection = getString(R.string.str_global_location_based_service);
                m_sInfoSpeed = "";
            }
            if ("W".equals(tmCur.getState())) {
                m_sInfoDirection = getString(R.string.str_global_location_WIFI_service);
                m_sInfoSpeed = "";
            }

            if ((m_scene == Scene.playback) && (1 == m_pbmode)) {   // playback line mode
                // Drawing the line needs a previous point.
                if (tmLast != null) {
                    clearLines();
                    line4Google = m_gMapInvoke.addPolyline(getLinesPoi4Google());
                }
            }

            m_gMapMarker.setPosition(gLatLngCur);
            String ss = getString(R.string.str_map_popup_time_name) + m_sInfoTime +
                    "\t\t" + getString(R.string.str_map_popup_speed_name) + m_sInfoSpeed + m_sInfoDirection;

            // Append the sensor temperature when one is available
            int sensorT = m_curDevFunSet.getSensorT();
            if ((m_curDevFunSet.getSensorT() != 0) && (!("-273.15".equals(tmCur.getTemperature(2 == sensorT))))) {
                ss += ("\t\t" + getString(R.string.playback_temperature_desc))
                        + tmCur.getTemperature(2 == sensorT) + "℃";
            }
            playbackInfo.setText(ss);
            // The marker has just been moved to gLatLngCur, so this pans without animation to the
            // current point.
            if (!(m_gMapInvoke.isInMap(gLatLngCur))) {
                m_gMapInvoke.noAnimatePanTo(getMarkerLatlng());
            }
        }
        Log.w("AppMain", "updateGoogleOverlay() -> Exit");
    }

    private void pan2MapCenter() {
        // Map type 1 selects Baidu. Any other value selects Google.
        if (1 == m_cfg.m_mapType) {
            pan2BmapCenter();
        } else {
            pan2GmapCenter();
        }
    }

    private void pan2PhoneCenter() {
		// Does nothing until the phone's own location is known.
		if (null == Ltlistener || null == Ltlistener.getE2lp()) {
			return;
		}

        // View type 1 is the Baidu map and 2 is the Google map; the phone marker is created lazily
        // on first use.
        if (1 == getCurMapViewType()) {
            if (null == Ltlistener.phoneMarker) {
                Ltlistener.initBdMyPosition(Ltlistener.getE2lp().point4Baidu());
            }
            m_baiduApi.pan2(Ltlistener.getE2lp().point4Baidu());
        } else if (2 == getCurMapViewType()) {
            if (null == Ltlistener.google_marker) {
                Ltlistener.GgAddMarker();
            }
            m_gMapInvoke.panTo(Ltlistener.getE2lp().point4Google());
        }
	}

	private void saveLoginData() {
		m_loginUtil.setLoginType(m_iLoginType);
		m_loginUtil.activity(true);

		// Login type 0 is an account login, so the third-party profile fields are cleared; other
		// types take their identity from the server reply.
		if (0 == m_iLoginType) {
			m_loginUtil.setNickName("");
			m_loginUtil.setOpenId("");
			m_loginUtil.setPicUrl("");
			m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
		} else {
			m_loginUtil.setUsr(m_appVerInfo.loginUsr());
			m_loginUtil.setPassW(m_appVerInfo.loginPassW());
			m_loginUtil.setVer(m_app.m_szVersion);
			m_loginUtil.setNickName(m_appVerInfo.nickName());
			m_loginUtil.setOpenId(m_appVerInfo.openId());
			m_loginUtil.setPicUrl(m_appVerInfo.pic());

			m_cfg = m_app.readUsrCfg(m_appVerInfo.loginUsr());
		}

		m_app.writeLoginUtil(m_loginUtil);
		// The default zoom is 16 when no value is stored.
		m_fZoomDefault = m_app.getIntVal4Key("defaultZoom", 16);
		if (null == m_cfg) {
			m_cfg = new appcfg(m_fZoomDefault);
		}
		m_cfg.m_iLoginType = m_appVerInfo.loginTypeId();
		if (0 == m_iLoginType) {
			m_cfg.login_szUsr = m_loginUtil.getUsr();
            AppContext.logUser = m_loginUtil.getUsr();
			m_cfg.login_szPassw = m_loginUtil.getPassW();
			m_cfg.m_szOpenId = "";
			m_cfg.m_szNickName = "";
			m_cfg.m_szPicUrl = "";

		} else {
            AppContext.logUser = m_appVerInfo.loginUsr();
			m_cfg.login_szUsr = m_appVerInfo.loginUsr();
			m_cfg.login_szPassw = m_appVerInfo.loginPassW();
			m_cfg.m_szOpenId = m_appVerInfo.openId();
			m_cfg.m_szNickName = m_appVerInfo.nickName();
			m_cfg.m_szPicUrl = m_appVerInfo.pic();
		}

		// Without Google Play services the map is always Baidu (1). Otherwise the type is chosen
		// by language only on the first login, and the flag is cleared so later logins keep the
		// saved choice.
		if (!m_app.m_isGmsAct) {
			m_cfg.m_mapType = 1;
		} else {
			if (m_bActivityFirstLogin) {
				if (Tools.isChineseLang()) {
					m_cfg.m_mapType = 1;
				} else {
					m_cfg.m_mapType = 2;
				}
				m_app.setBoolVal4Key("SPKEY_FIRST_LOGIN_MAIN", false);
			}
		}
		// The switch happens before the config is written, so the stored map type and the visible
		// view agree.
		if (m_cfg.m_mapType != getCurMapViewType()) {
			switchMapType(m_cfg.m_mapType, false);
		}

		m_app.writeUsrCfg(m_cfg);
        initPushTag();

	}

	private void showDlg(int id, String tips) {
        super.showDlg(id, tips, dialogClick, getString(R.string.str_edit_one_line_btn_right_ok));
    }

	private void initWebSocket() {
		Intent intent = new Intent("com.lorvetix.tracker.JWebSocketClientService");
		intent.putExtra("websocket_origin", AppContext.GetWebSocketOrigin());
		intent.putExtra("websocket_url", AppContext.GetWebSocketURL());
		intent.putExtra("websocket_type", true);
		intent.setPackage(getPackageName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent);
		else startService(intent);
	}

	private void rspHdlrOnLoginFinish(boolean fromLogin) {
		Tools.saveFile(Tools.getLogPath(this)+"login.txt", m_szResponse);
		if (fromLogin) {
			// The empty reply, the 404 page and the failure marker are checked before parsing, so
			// none of them reach the parser. When fromLogin is false, the previously parsed result
			// is reused.
			if (0 == m_szResponse.length()) {
				showDlg(804, getString(R.string.str_msgdlg_login_fail));
				return;
			}

			if (m_szResponse.contains("404.htm") ) {
				showDlg(804, getString(R.string.str_msgdlg_php_not_exist));
				return;
			}
			if(m_szResponse.equals("OPT_HTTP_ON_FAILURE")){
                showDlg(804, getString(R.string.str_msgdlg_network_disconnected_server));
			    return;
            }

			m_appVerInfo.parser(m_szResponse,"apk");//解析服务器返回的数据
			Log.w("AppMain", "m_appVerInfo = " + m_appVerInfo);
		}

		if (m_appVerInfo.enterCode()) {

			//设置devlist 的power
			updateInfo();

			saveLoginData();
			initWebSocket(); // command results and pushes of this user, as AppMainSaler does for dealers
            if(hasNewBmapOffline()||hasNewVersion()){
                m_btn_title_left.setCircle(true);
            }else{
                m_btn_title_left.setCircle(false);
            }

			if (0 == m_iLoginType) {
				toQureyDevList();
			} else {
				// A third-party login that is not yet bound must enter an account before devices
				// are queried.
				if (!m_appVerInfo.bind()) {
					launchItem(1325, 6, AppInputAccount.class);
				} else {
					toQureyDevList();
				}
			}

            Log.e("login success","sdk version = "+ Build.VERSION.RELEASE);
            Log.e("login success","sdk version = "+ android.os.Build.MODEL);
		} else {
            Log.e("login fail","sdk version = "+ Build.VERSION.SDK_INT);
            Log.e("login fail","lang = "+getResources().getConfiguration().locale.getLanguage());
            Log.e("login fail","server response = "+m_szResponse);
            
			String szMsg = getString(R.string.str_msgdlg_login_fail);
			// Only error codes 2, 3 and 4 get specific messages; every other code shows the
			// generic failure text.
			if (2 == m_appVerInfo.errCode()) {
				szMsg = getString(R.string.str_msgdlg_login_fail_2);
			} else if (3 == m_appVerInfo.errCode()) {
				szMsg = getString(R.string.str_msgdlg_login_fail_3);
			}else if(4 == m_appVerInfo.errCode()){
				szMsg = getString(R.string.str_msgdlg_login_fail_4);
			}
			showDlg(804, szMsg);
		}
	}
	/*
	 *设置devList power属性
	 */
    
	private void updateInfo(){
		Intent i = new Intent();
		i.putExtra("power", m_appVerInfo.power());
		i.setAction("com.lorvetix.tracker.UpdateInfoService");
        // Setting the package keeps the service intent inside this app; Android 5.0 and later
        // reject implicit service intents.
        i.setPackage(getPackageName());
        startService(i);
	}
	private void rspHdlrOnQureyAllDevFinish() {
		Tools.saveFile(Tools.getLogPath(this)+"AllDevFinish.json", m_szResponse);
		// The group list comes first; the devices asked for after it are handled apart.
		if ("devices".equals(m_rspTag)) {
			rspHdlrOnQureyGroupDevFinish();
			return;
		}
		// The list and monitor state are cleared first, so a failed query leaves no stale devices
		// on screen.
		setUsrListData(new ArrayList<Group>(), 0, "");
		reset4Monitor();

		if (null == m_szResponse || ((null!= m_szResponse && 0 == m_szResponse.length()) || "OPT_HTTP_ON_FAILURE".equals(m_szResponse))) {
			showConfirmDlg(801,
					getString(R.string.str_app_main_in_send_timeout), dialogClick,getString(R.string.network_retry),
					getString(R.string.network_check));

		} else if (m_szResponse.contains("404.htm") ) {
			showDlg(801, getString(R.string.str_msgdlg_php_not_exist));

		} else {
			final ArrayList<Group> aryData = (ArrayList<Group>) m_rspData;
	        // No devices on a bound account sends the user to device management instead of the
	        // monitor.
	        if(aryData.size()==0 && m_appVerInfo.bind()){
	            launchItem(1320, 6, AppDevManage.class);
	        } else {
		        setUsrListData(aryData, 1, "");
		        // The list names the groups only: the devices of the monitored group, or of the
		        // first one, are asked for next and handled by rspHdlrOnQureyGroupDevFinish.
		        if (aryData.size() > 0) {
		            m_httpWrap.devices(aryData.get(m_iCurMonitorGroupId < aryData.size() ? m_iCurMonitorGroupId : 0).getJname(), m_httpCallback);
		        }
	        }
		}

        setDevlistForSlidingMenuLeft();
		checkNewVersion();

	}

	/**
	 * The devices of the group asked for in rspHdlrOnQureyAllDevFinish: they are stored in that
	 * group, checked for expiry, and the recorded or first valid device is monitored.
	 */
	private void rspHdlrOnQureyGroupDevFinish() {
		if ((null == m_rspData) || (null == m_aryUsrData) || (0 == m_aryUsrData.size())) {
			return;
		}
		final ArrayList<Device> remindTracker = new ArrayList<Device>((List<Device>) m_rspData);
		m_aryUsrData.get(m_iCurMonitorGroupId < m_aryUsrData.size() ? m_iCurMonitorGroupId : 0).setDevices(remindTracker);
		        if(remindTracker.size()>0){
		           // Runs off the UI thread; the 5 second delay lets the main screen settle before
		           // the expiry notification is posted.
		           new Thread(new TimerTask() {
		                @Override
		                public void run() {
		                    try {
		                        Thread.sleep(5000);
		                    } catch (InterruptedException e) {
		                        e.printStackTrace();
		                    }
		                    remindExpire(remindTracker);
		                }
		            }).start();
		        }

		        setUsrListData(m_aryUsrData, 1, "");
		        if (null != deviceList) {
		            deviceList.dataChanged(m_aryUsrData);
		        }

		        m_rcMonitor = m_app.m_db.queryRecordMonitor(m_cfg.login_szUsr);
		        // Falls back to the first valid device when no device was recorded for this user
		        // or the recorded one cannot be monitored.
		        if (null == m_rcMonitor || !toMonitorDid(m_rcMonitor.m_szDid)) {
		            Log.i("AppMain", "----> toMonitorFristVaild()...");
		            toMonitorFristVaild();
		        }
	}
	private void checkNewVersion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkVersion();
        } else {
            // Each check returns 0 when granted and -1 when denied, so the sum equals
            // PERMISSION_GRANTED only when all three are granted. Request code 2 marks this
            // request; READ_EXTERNAL_STORAGE is requested as well, though it is not part of the
            // check.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    + checkSelfPermission(Manifest.permission.WRITE_SETTINGS)
                    + checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS,
                        Manifest.permission.READ_CONTACTS},
                        2);
            } else {
                checkVersion();
            }
        }
    }
	private void checkVersion(){
        AppUpdateTool appUpdateTool = new AppUpdateTool(this);
        appUpdateTool.setUpdate(new AppUpdateTool.OnVersionUpdate() {
            @Override
            public void hasNew(boolean hasNew) {
                m_bAppVerNew = hasNew;
                if (m_bAppVerNew) {
                    m_btn_title_left.setCircle(true);
                    if(deviceList!=null){
                        deviceList.newVersion();
                    }
                }
            }
			@Override
			public void exitApp() {
				AppMain.this.exitApp();
			}
		});
        appUpdateTool.startUpdate(getAppVer());
    }

    private String getAppVer() {
        PackageManager manager = getPackageManager();
        // Reports "0" when the package info cannot be read.
        String vCode = "0";
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            vCode = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vCode;
    }
	private void remindExpire(ArrayList<Device> remindTracker) {
		Log.i("AppMain", "remindExpire --> entry");
		for (Device tk : remindTracker) {
			if (tk.getExpireDay() > 0 && !tk.isExpire()) {
                // The whole list is saved, but only one notification is posted, for the first
                // tracker that has days left and is not yet expired.
                SavePushInfo(remindTracker);
                 Intent mIntent = new Intent(this, ExpireRecord.class);
                 // FLAG_ONE_SHOT lets the notification's intent fire only once.
                 PendingIntent pIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
                Tools.pushMessage(this, getString(R.string.str_app_main_remind_expire), getString(R.string.str_app_main_remind_str), pIntent);
                    break;
			}
		}
	}

    private void SavePushInfo(ArrayList<Device> remindTracker) {
        try {
            FileOutputStream fps = openFileOutput("expire.push",MODE_PRIVATE);
            Tools.putSerializable(remindTracker,fps);
            m_app.setBoolVal4Key("read_key", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void rspHdlrOnSuccessMonitorBaiduPosition(Monitor tM) {
        if (null == tM || "0".equals(tM.getState())) {
            Toast.makeText(this, R.string.str_monitor_gps_unlocated, Toast.LENGTH_LONG).show();
        } else {

            LatLng postion = new LatLng(tM.bLatF(), tM.bLngF());
            if (null != postion) {
                addRessReverseGeocode_AppMain(tM.getBlat(), tM.getBlng(),
                        tM.getGlat(), tM.getGlng(), true);
            }

            // A null last monitor means this is the first fix for the device, so the marker is
            // created; later fixes only move or restyle it.
            if (null == m_lastTm) {
                // -1 means no pending zoom. A stored zoom is applied to the first pan only and
                // then cleared, so later pans keep the map's current zoom.
                if (-1 != monitor_zoom) {
                    m_baiduApi.pan2(postion, monitor_zoom);
                    monitor_zoom = -1;

                } else {
                    m_baiduApi.pan2(postion);
                }
                addMarker2Bmap(tM);
                showPopInfo(tM);

            } else {

                updateBmapMarkerIcon(tM);
                if ("0".equals(tM.getSta())) {
                    m_tv_speed.setText(getString(R.string.str_global_offline));
                    long timeDiff = timeConversion.utcSvrOffset2Locale(tM.getDatetime());
                    Log.w("AppMain", "timeDiff = " + timeDiff);
                    if(m_curDevFunSet != null && m_curDevFunSet.m_bLive()) {
                        m_tv_direction.setText(getString(R.string.str_global_offline) + " "+ timeConversion.time2Desp4Gpt09(timeDiff, this));
                    } else {
                        m_tv_direction.setText(getString(R.string.str_global_offline) + " " + timeConversion.time2Description(timeDiff, this));
                    }
                    String time = m_tCov.parseSvrTime2Locale(tM.getDatetime());
                    m_tv_time.setText(time);

                } else {
                    // 0.不在线（查不到数据）1.在线（保持连接）2.轨迹回放
                    if ("1".equals(tM.getSta())) {
                        m_tv_speed.setText(getString(R.string.str_global_online));
                    }

                    Monitor tMonitorLast = null;
                    if (null != m_lastTm) {
                        tMonitorLast = m_lastTm;
                    }

                    // Overlay and popup are redrawn only when the fix differs from the previous
                    // one.
                    if (!tM.equals(tMonitorLast)) {

                        off2Online(tM, tMonitorLast);
                        if (!"0".equals(tM.getSta())) {
                            String time = m_tCov.parseSvrTime2Locale(tM.getLasttime());
                            m_tv_time.setText(time);
                        }

                        updateBMapOverlayStatus(tMonitorLast, tM, false);
                        showPopInfo(tM);
                    }
                }
            }
        }

        // Set even when tM is null or unlocated, so the next located fix goes through the
        // first-fix path again.
        m_lastTm = tM;
        setElectricity();
        Log.i("AppMain", "rspHdlrOnSuccessMonitorBaiduPosition->tracks(" + tracks + ")");
    }

    private void showPopInfo(Monitor monitor) {
        if(!m_curTracker.isExpire()){
            int sensorT = m_curDevFunSet.getSensorT();
            boolean isAcc = m_curDevFunSet.m_bAcc();
            String temperatureValue = monitor.getTemperature(2 == sensorT);
            // A sensor type of 0, or a reading of "-273.15", means no temperature to show, so only
            // the ACC row may be visible.
            if(m_curDevFunSet.getSensorT() == 0
                    ||"-273.15".equals(temperatureValue)){
                m_rl_sensor.setVisibility(View.GONE);
                if(isAcc){
                    m_ll_acc.setVisibility(View.VISIBLE);
                    int accRes = R.string.str_app_setting_acc_off;
                    // ACC codes: "0" is no status, "2" is on, any other value is shown as off.
                    if ("0".equals(monitor.getAcc())){
                        accRes = R.string.str_app_setting_acc_no_status;
                    }else if("2".equals(monitor.getAcc())){
                        accRes = R.string.str_app_setting_acc_on;
                    }
                    m_tv_acc.setText(accRes);
                }else{
                    m_ll_acc.setVisibility(View.GONE);
                }
            }else{
                m_rl_sensor.setVisibility(View.VISIBLE);
                String mnInfo = getString(R.string.playback_temperature_desc) + monitor.getTemperature(2 == sensorT) + "\u2103";
                if(isAcc){
                    int accRes = R.string.str_app_setting_acc_off;
                    if ("0".equals(monitor.getAcc())){
                        accRes = R.string.str_app_setting_acc_no_status;
                    }else if("2".equals(monitor.getAcc())){
                        accRes = R.string.str_app_setting_acc_on;
                    }
                    // When the sensor row is shown, the ACC state is appended to its text and the
                    // separate ACC row is hidden.
                    mnInfo += "\t\t" + getString(R.string.msg_acc_name) + getString(accRes);
                }
                m_tv_sensor.setText(mnInfo);
                m_ll_acc.setVisibility(View.GONE);
            }
        }

    }

    private void off2Online(Monitor cur, Monitor last) {
    	if(null == last || null == cur){
    		return;
    	}
        Log.i("AppMain", "cur.isOnline() = " + cur.getSta() + ", last.isOnline() = " + last.getSta());
        // Acts only on changes. Going online ("1") re-centres and may restart the trace query; any
        // other new state hides the status panel. With an unchanged online state, only a change of
        // GPS tag while online re-centres.
        if (!cur.getSta().equals(last.getSta())) {
            if ("1".equals(cur.getSta())) {

            	setLocation(cur);

                if (null != m_curDevFunSet && isTrace() && m_curTracker != null && m_curTracker.permission()) {
                    queryTrace();
                }

            } else {
                model_status.setVisibility(View.GONE);
            }

        } else {
            if (!cur.getState().equals(last.getState()) && "1".equals(cur.getSta())) {
            	setLocation(cur);
            }
        }
    }
    private void rspHdlrOnSuccessMonitorGooglePosition(Monitor tM) {

        if (null == tM || "0".equals(tM.getState())) {
            Toast.makeText(this, R.string.str_monitor_gps_unlocated, Toast.LENGTH_LONG).show();

        } else {

            if (null == m_lastTm) {
                // The marker must exist before panning, because the pan target is read from the
                // marker position.
                addMarker2GoogleMap(tM, false);

            	if (-1 != monitor_zoom) {
            		m_gMapInvoke.panTo(getMarkerLatlng(), monitor_zoom);
            		monitor_zoom = -1;

                } else {
            		pan2GmapCenter();
            	}

            	updateGoogleOverlay(tM, null);

            } else {

            	updateGoogleOverlay(tM, m_lastTm);
            }
        }
    }

    private void rspHdlrOnSuccessMonitorBaidu(Monitor tMonitorCur) {
    	rspHdlrOnSuccessMonitorBaiduPosition(tMonitorCur);
    }

    private void rspHdlrOnSuccessMonitorGoogle(Monitor tMonitorCur) {
    	rspHdlrOnSuccessMonitorGooglePosition(tMonitorCur);
    }

    private void analyticTrace() {
        if (null == m_lastTm || "0".equals(m_lastTm.getSta())) {
            return;
        }

        CmdEntity cmd = null;
        for (CmdEntity entity : m_app.getListCmd()) {
            if ("AppDevTrace".equals(entity.getType()) && m_curTracker.getDid().equals(entity.getImei())) {
                cmd = entity;
                break;
            }
        }

        // With no stored trace command for this device, tracking is treated as off but the UI
        // below is still refreshed.
        if (null == cmd) {
            tracks = 0;
        } else {
            DevPairList elDpl = new DevPairList(cmd.getContent());
            // An empty pair list or fewer than three fields returns before the map UI is touched,
            // so the previous tracks value stays.
            if (0 == elDpl.val().size()) {
				return;
            }
            String[] values = ((String) elDpl.val().get(0)).split(",");
            if (null == values || values.length < 3) {
                return;
            }

            // Model "21" with the first field "1" is smart mode, which counts as tracking with no
            // countdown.
            if("21".equals(m_curTracker.getMdl()) && values[0].equals("1")){
                k30Frist =true;
                tracks = 1;
                countdown = getString(R.string.smart_mode);
            } else {
                int mtrace = 0;
                if("21".equals(m_curTracker.getMdl())){
                    // For model "21" only a negative difference counts, and it is used as its
                    // absolute value; otherwise the remaining trace time is 0. Example:
                    // values[3]=30 and values[6]=10 give -20, so mtrace is 20.
                    mtrace =Integer.parseInt(values[6])-Integer.parseInt(values[3]);
                    if(mtrace<0){
                        mtrace= Math.abs(mtrace);
                    }else{
                        mtrace=0;
                    }
                }else{
                    mtrace = Integer.parseInt(values[2], 10);
                }
                // Whole minutes since the command was stored, truncated. Example: mtrace 20 with
                // the command sent 5.5 minutes ago leaves 15, so tracks becomes 1.
                int time = (int) ((System.currentTimeMillis() - cmd.getTime()) / (1000 * 60));
                mtrace -= time;
                if (mtrace <= 0) {
                    tracks = 0;
                } else {
                    tracks = 1;
                }
                k30Frist =true;
                countdown = getString(R.string.gps_mode) + cmd.getCutdown(mtrace,this);
            }
        }
        // Playback uses its own overlays, so the trace indicator is left alone there. Map type 1
        // shows the Baidu mode state; any other type uses the Google info window.
        if (Scene.playback != m_scene) {
			if (1 == m_cfg.m_mapType) {
				modeSet(1 == tracks);
			} else {
				showGooglePopInfoWnd(true);
			}
		}

    }

	private DrawerLayout drawer;    //侧滑菜单

	//电量
	private BatteryView bat_info;    //电池电量的显示

	@Override
	public Fragment getDeviceFragment() {
		return deviceList;
	}

	/**
	 * A device picked in the drawer's search is monitored, found by its did in the loaded groups.
	 */
	@Override
	public void searchDevice(Device device) {
		toMonitorDid(device.getDid());
	}

	/**
	 * Closes the drawer on the given side if it is open.
	 */
	@Override
	public void closeMenu(int gravity) {
		// Does nothing when the drawer is null or already closed.
		if (drawer != null && drawer.isDrawerOpen(gravity)) {
			drawer.closeDrawer(gravity);
		}
	}

	/**
	 * 打开指定侧的菜单
	 */
	public void openMenu(int gravity) {
		// 切换回列表
		if (Gravity.START == gravity) {
			if (null == deviceList) {
				deviceList = AppDevListFragment.newInstance(getDevListArgs());
			}

			FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
			// The search fragment is hidden only if the list is already added.
			// commitAllowingStateLoss() avoids an exception when this runs after the state has
			// been saved.
			if (deviceList.isAdded()) {
				Fragment fr = deviceList.getSearchFragment();
				if (null != fr) {
					fT.hide(fr).show(deviceList);
				}
			}
			fT.commitAllowingStateLoss();
		}

		if (null != drawer && !drawer.isDrawerOpen(gravity)) {
			drawer.openDrawer(gravity);
		}
	}

	/**
	 * data is the reply's "data": HttpWrap hands it on only for errorcode 0.
	 */
	private void saveCmdCache(String data) {
		if (!"".equals(data)) {
			// Any non-empty data is stored with the "0&9&" prefix. An existing
			// "AppDevTrace" entry for the same IMEI is updated in place and the method
			// returns, so this method adds at most one such entry per device.
			String content = "0&9&" + data;
			for (CmdEntity entity : m_app.getListCmd()) {
				if ("AppDevTrace".equals(entity.getType()) && m_curTracker.getDid().equals(entity.getImei())) {
					entity.setContent(content);
					entity.setTime(System.currentTimeMillis());
					return;
				}
			}
			CmdEntity cmdEntity = new CmdEntity(m_curTracker.getDid(), content, System.currentTimeMillis(), "AppDevTrace");
			m_app.getListCmd().add(cmdEntity);
		}
	}

	private void rspHdlrOnMonitorFinish(String szResp) {
		Log.w("AppMain", "rspHdlrOnMonitorFinish() -> Entry");

		// An expired device skips parsing, but the trace query and the broadcast below still run.
		if (!m_curTracker.isExpire()) {
			// 过期设备不处理监控数据

			if (szResp.equals("OPT_HTTP_ON_FAILURE")) {
				// 网络访问失败
				Log.w("AppMain", "response.equals(AppMoreInfoTabOpt.OPT_HTTP_ON_FAILURE)");
			} else {
				// An empty body or "[]" means no data and only shows a toast.
				if ((0 == szResp.length()) || (szResp.equals("[]"))) {
					Toast.makeText(AppMain.this, R.string.str_monitor_query_data_none, Toast.LENGTH_SHORT).show();
				} else {
					// The "distance" setting defaults to 5000 when unset.
					Monitor tMonitorCur = (Monitor) m_rspData;
					tMonitorCur.checkWIFIisAble(m_app.getIntVal4Key("distance", 5000));

					// 上传时间与定位时间相差超过一年时，以定位时间为准
					Date parseTimeStr2DateUpload = timeConversion.parseTimeStr2Date(tMonitorCur.getLasttime());
					Date parseTimeStr2DateGps = timeConversion.parseTimeStr2Date(tMonitorCur.getDatetime());
					long timeUpload = parseTimeStr2DateUpload.getTime();
					long timeGps = parseTimeStr2DateGps.getTime();
					// One year is 365*24*60*60*1000 = 31,536,000,000 ms, which is beyond the int
					// range. The long suffix on 1000 keeps the product from overflowing.
					if (Math.abs(timeUpload - timeGps) > (365 * 24 * 60 * 60 * 1000l)) {
						tMonitorCur.setLasttime(tMonitorCur.getDatetime());
					}

					// 在线状态变化时更新设备列表
					if (!tMonitorCur.getSta().equals(m_curTracker.getSta())) {
						m_curTracker.setSta(tMonitorCur.getSta());

						if (null != deviceList) {
							deviceList.dataChanged(m_aryUsrData);
						}
					}

					// Map type 1 uses the Baidu handler; any other value uses Google.
					if (1 == m_cfg.m_mapType) {
						rspHdlrOnSuccessMonitorBaidu(tMonitorCur);
					} else {
						rspHdlrOnSuccessMonitorGoogle(tMonitorCur);
					}
				}
			}
		}

		if (isTrace() && m_curTracker.permission()) {
			analyticTrace();
		}

		// 向详情界面发送消息，传入设备返回的数据
		Bundle bundle = getToAppMoreInfoTabMsgBundle();
		// m_lastTm is not set in this method, so the bundle reflects the last stored monitor data.
		// It is sent only while that data reports online ("1").
		if (null != bundle && "1".equals(m_lastTm.getSta())) {
			Intent intentToAMIT = new Intent("AppMoreInfoTabMsg");
			intentToAMIT.putExtras(bundle);
			localBroadcastManager.sendBroadcast(intentToAMIT);
		}
		Log.w("AppMain", "rspHdlrOnMonitorFinish() -> Exit");
	}

	private boolean isTrace() {
		if ("14".equals(m_curTracker.getMdl()) || "16".equals(m_curTracker.getMdl()) || "21".equals(m_curTracker.getMdl())) {
			return true;
		} else {
			return false;
		}
	}

	private void queryTrace() {
		// A GET of the command asks for its state: number "18" for model "14" and "26" otherwise.
		// Devices with the command version (cmd_v) are asked over udpcmd.
		m_httpWrap.cmdNew(m_curTracker.getDid(), m_curTracker.getProtocol(), "", "14".equals(m_curTracker.getMdl()) ? "18" : "26",
				m_curTracker.getDname(), "1", new MyCallback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String tag, Object content) {
						// The tracker is checked again because m_curTracker may have switched to
						// another device before the response arrives.
						if (isTrace() && null != content) {
							Log.i("AppMain", "content = " + content);
							saveCmdCache(String.valueOf(content));
						}
					}

					@Override
					public void onFailure(String tag, Object content) {
					}
				}, "GET", null != m_lastTm && m_lastTm.cmdVersion());
	}

	/**
	 * 获取向详情界面发送消息的Bundle
	 */
	private Bundle getToAppMoreInfoTabMsgBundle() {
		Bundle bundle = null;
		if (null != m_lastTm) {
			bundle = new Bundle();
			bundle.putString("devTime", m_tCov.parseSvrTime2Locale(m_lastTm.getLasttime()));
			bundle.putString("devExt", m_lastTm.getBat());
			bundle.putString("devAcc", m_lastTm.getAcc());
			bundle.putString("devBmapLat", m_lastTm.getBlat());
			bundle.putString("devBmapLng", m_lastTm.getBlng());
			bundle.putString("devGmapLat", m_lastTm.getGlat());
			bundle.putString("devGmapLng", m_lastTm.getGlng());
			bundle.putString("state", m_lastTm.getState());
		}

		return bundle;
	}

	private void setElectricity() {
		if (m_curTracker == null)
			return;
		if (null != m_curDevFunSet && m_curDevFunSet.m_bBattery()) {
			Log.i("AppMain", "modelId -- " + m_curTracker.getMdl());
			if (null != m_lastTm) {
				if (bat_info != null) {
					try {
						// A battery value that is not numeric returns before the view is shown and
						// before the shimmer state changes.
						bat_info.setElectricity(Double.parseDouble(m_lastTm.getBat()), "1".equals(m_lastTm.getSta()));
					} catch (NumberFormatException e) {
						return;
					}

					bat_info.setVisibility(View.VISIBLE);

					// View type 1 never shimmers.
					if (getCurMapViewType() == 1) {
						stopShimmer();
					} else {
						// Shimmer runs only below 21, only when online and only once the info view
						// exists. A running timer is never started a second time.
						if (Double.parseDouble(m_lastTm.getBat()) < 21d) {
							if (shimmerTask != null || shimmerTimer != null)
								return;
							if (view != null) {
								if ("1".equals(m_lastTm.getSta())) {
									startShimmer();
								}
							}
						} else {
							if (view != null) {
								View v = view.findViewById(R.id.bat_repeat);
								v.setVisibility(View.GONE);
							}
							stopShimmer();
						}
					}
				}
			}
		}
	}

	private void startShimmer() {
		shimmerTimer = new Timer();
		shimmerTask = new TimerTask() {
			@Override
			public void run() {
				Message mag = m_handler.obtainMessage();
				mag.what = 785;
				m_handler.sendMessage(mag);
			}
		};
		// The TimerTask runs on a background thread, so it only posts message 785 to m_handler
		// every 800 ms, starting after 800 ms, and the handler touches the views.
		shimmerTimer.schedule(shimmerTask, 800, 800);
	}

	private void stopShimmer() {
		// Both fields are nulled so setElectricity's "already running" check lets a later
		// startShimmer() run.
		if (shimmerTask != null) {
			shimmerTask.cancel();
			shimmerTask = null;
		}
		if (shimmerTimer != null) {
			shimmerTimer.cancel();
			shimmerTimer = null;
		}
	}

	private void googleInfoWindowShimmer() {
		m_gMapInvoke.setInfoWindow(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Every call toggles bat_repeat, so each repeated showInfoWindow() makes it blink.
				// The same shared view is returned for every marker.
				if (marker.equals(m_gMapMarker)) {
					View repeat = view.findViewById(R.id.bat_repeat);
					if (repeat.getVisibility() == View.GONE) {
						repeat.setVisibility(View.VISIBLE);
					} else {
						repeat.setVisibility(View.GONE);
					}
				}
				return AppMain.this.view;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		if (m_gMapMarker != null) {
			m_gMapMarker.showInfoWindow();
		}
	}

	/**
	 * 请求轨迹回放之后的数据返回的处理
	 */
	private void rspHdlrOnPlayBackFinish(final String response) {
		m_szPbResponse = response;
		//进行查询数据的解析
		new Thread(new TimerTask() {    //启动线程进行数据过滤
					   @Override
					   public void run() {
						   Message message = m_handler.obtainMessage();
						   try {
							   String jsCode = m_app.readFileTxt("jsplayback");    //过滤轨迹的js代码
							   Log.i("AppMain", "start time = " + System.currentTimeMillis());
							   Gson gson = new Gson();
							   // 将返回的json数据封装到Points类中
							   Points point = gson.fromJson(response, Points.class);
							   // arg1 ends as -2 for empty data, -1 for any exception, and
							   // otherwise stays 0 from obtainMessage(). The handler reads it with
							   // what == 786.
							   if(point.getData() == null || point.getData().length == 0) {
								   message.arg1 = -2;
							   } else {
								   if(point.getPbtype() == 1 || point.getPbtype()==4||point.getPbtype()==5) {
									   m_pbmode = 0;
								   } else {
									   m_pbmode = 1;
								   }

								   Log.i("AppMain", "invoke time = " + System.currentTimeMillis() + ", size = " + point.getData().length);
								   // 进入Rhino执行上下文
								   org.mozilla.javascript.Context cxt = org.mozilla.javascript.Context.enter();
								   // Level -1 makes Rhino interpret the script instead of
								   // generating JVM bytecode, which Android cannot load at run
								   // time.
								   cxt.setOptimizationLevel(-1);
								   Scriptable scope = cxt.initStandardObjects();    // 得到Scriptable对象，保证标准的对象可以被加载
								   cxt.evaluateString(scope, jsCode, null, 1, null);
								   // 调用js的playBackFilter方法：数据、精度、平台
								   Object obj = scope.get("playBackFilter", scope);
								   if (obj instanceof Function) {
									   Function fct = (Function) obj;
									   // The arguments are the parsed points, the "distance"
									   // setting (5000 when unset) and the platform string
									   // "android".
									   Object result = fct.call(cxt, scope, scope, new Object[]{point, m_app.getIntVal4Key("distance", 5000), "android", new_time});
									   Log.i("AppMain", "return time = " + System.currentTimeMillis());
									   // The lists are replaced only when "blocks" is non-empty,
									   // so an empty result leaves the previous playback lists in
									   // place.
									   parserJsObject((NativeObject)result);    //解析返回的数据
								   }
								   Log.i("AppMain", "end time = " + System.currentTimeMillis());
							   }

						   } catch (Exception e) {
							   message.arg1 = -1;
							   Log.e("AppMain", "ok" + e.getMessage());
						   } finally {
							   // When the data was empty (arg1 == -2), Context.enter() was never
							   // reached, so exit is skipped. An exit without a matching enter
							   // throws IllegalStateException, which is caught here.
							   if (message.arg1 != -2) {
								   try {
									   org.mozilla.javascript.Context.exit();
								   } catch (IllegalStateException e) {
									   e.printStackTrace();
								   }
							   }

						   }
						   message.what = 786;    //发送消息,更新UI
						   message.sendToTarget();
					   }
				   }
		).start();

	}

	@SuppressWarnings("unchecked")
	private void parserJsObject(NativeObject result) {
		NativeArray blocks = (NativeArray)result.get("blocks");
		if (blocks != null && !blocks.isEmpty() && blocks.size() != 0) {
			m_lstRecordSplit = new ArrayList<>();
			m_lstSplitPbRange = new ArrayList<>();
			for (Object obj : blocks) {
				m_lstSplitPbRange.add(new TrackerRange((NativeObject)obj));
			}

			NativeArray points = (NativeArray)result.get("points");
			for (Object obj : points) {
				m_lstRecordSplit.add(new PlaybackPoint((NativeObject)obj));
			}
		}
	}

	private void rspHdlrOnOpenFirstBindAccountFinish() {
		if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
			showErrDlg(getString(R.string.str_msgdlg_network_disconnected_server));
		} else {
			// The HttpWrap replies carry "errorcode" where the old ones had "err".
			if (0 == JSON.parseObject(m_szResponse).getIntValue("errorcode")) {
				Toast.makeText(getApplicationContext(), getString(R.string.str_app_main_bind_succeed),
						Toast.LENGTH_SHORT).show();
				// Login type 1 reconnects with "Q", 3 with "M", 2 with "S". Any other type queries
				// the device list instead.
				if (1 == m_iLoginType) {

					toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
				} else if (3 == m_iLoginType) {
					toOpenConnectLogin("M", m_appVerInfo.m_openInfo.toString(), true);
				} else if (2 == m_iLoginType) {
					toOpenConnectLogin("S", m_appVerInfo.m_openInfo.toString(), true);
				} else {
					this.toQureyDevList();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.str_app_main_bind_fail), Toast.LENGTH_SHORT)
						.show();
				this.launchItem(1325, 6,
						com.lorvetix.tracker.AppInputAccount.class);
			}
		}
	}

	private void showTisDialog() {
		if (m_scene == Scene.first_bind || m_scene == Scene.login_verify) {
			loadingDialogShow(getString(R.string.str_app_main_in_linking), true);
		} else if (m_scene == Scene.qurey_all_dev) {
			loadingDialogShow(getString(R.string.str_app_main_in_qurey_dev_list), true);
		}else if(m_scene == Scene.playback){
			loadingDialogShow(getString(R.string.str_app_main_in_qureying),false);
		}
	}

	private void modeSet(boolean isAccurate) {
		if (null != m_ly_saving) {
			model_status.setVisibility(View.VISIBLE);
			if (isAccurate) {
				m_ly_saving.setText(countdown);
			} else {
				m_ly_saving.setText(R.string.lbs_mode);
			}
		}
	}

	private void addRessReverseGeocode_AppMain(String szBmapLat, String szBmapLng, String szGmapLat, String szGmapLng,
			boolean isOutside) {
		if (null != szBmapLat && null != szBmapLng) {
			boolean bIsInChina = true;
			LatLng bLatLng = new LatLng(Double.parseDouble(szBmapLat), Double.parseDouble(szBmapLng));
			// The Baidu coordinates are converted to WGS before the China test. Without isOutside,
			// the point is treated as inside China and Baidu is used.
			if (isOutside) {
				// 转成WGS坐标后判断是否在国内
				E2lPoint lPoint = E2MxGeographic.mx_bd2wgs(new E2lPoint(bLatLng.latitude, bLatLng.longitude));
				bIsInChina = E2MxGeographic.mx_inChina(lPoint.m_dLat, lPoint.m_dLng,
						null == m_app.m_cfg ? 1 : m_app.m_cfg.m_mapType);
			}
			if (bIsInChina) {
				try {
					main_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(bLatLng));
				} catch (NullPointerException e) {
					playbackInfo.setVisibility(View.GONE);
				}
			} else {
				// The coordinates are copied to fields because the anonymous thread below reads
				// them.
				Glant = szGmapLat;
				Glnge = szGmapLng;
				b_LatLng = bLatLng;
				// 国外使用google地理编码，失败时改用百度
				new Thread() {
					@Override
					public void run() {
						try {
							List<Address> googleAddress = main_googleGeoCoder.getFromLocation(Double.valueOf(Glant),
									Double.valueOf(Glnge), 1);
							Log.i("AppMain", "run: " + googleAddress.toString());
							String address = Tools.Address_googleReverseGeocodeJson(googleAddress);
							Message message = m_handler.obtainMessage();
							message.obj = address;
							// The address goes to m_handler as message 792 so the UI thread can
							// display it.
							message.what = 792;
							message.sendToTarget();
						} catch (Exception e) {
							// Any failure of the Google lookup, including an empty result or no
							// service, falls back to Baidu with the same point.
							main_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(b_LatLng));
						}
					}
				}.start();
			}
		}
	}

	// **********************************************************
	/**
	 * 当前设备
	 */
	private Device m_curTracker;

	/**
	 * 当前设备功能集
	 */
	private DevFunSet m_curDevFunSet;

	/**
	 * 回放模式：0 或 1，由返回数据的pbtype决定
	 */
	public int m_pbmode;
	/**
	 * 登录类型
	 */
	private int m_iLoginType;

	private appcfg m_cfg;    //系统配置类
	/**百度地理编码**/
	private GeoCoder main_baiduGeoCoder;
	/**google地理编码**/
	private Geocoder  main_googleGeoCoder;
	/**设备预计开启时间显示**/
	private TextView m_ly_saving;    //节能的倒计时
	private Marker m_gMapMarker; //google地图上的标注
	/**定位模式**/
	private RelativeLayout model_status;
	// 轨迹回放 - 分割块
	private List<TrackerRange> m_lstSplitPbRange;
	// 轨迹回放 - 回放点列表
	private List<PlaybackPoint> m_lstRecordSplit;//当前回放片段内的点

	private  MapView m_BMapView;		// 百度地图
	private TextView m_tv_direction;       // 方向
	
	// 回放信息
	private LinearLayout m_ly_pbAddrFrom ;

// 检测状态
private LinearLayout m_ll_acc ;          // acc

	class Locationlistener implements BDLocationListener {
		
		private E2lPoint e2lp=null;
		private Marker google_marker;
		private MapViewLayoutParams.Builder phoneBuilder;
		private View phoneMarker;
		private View phoneInfoWnd;
		// 在国内且当前为百度地图时，转换为百度坐标
		public E2lPoint getE2lp() {
			// e2lp keeps the location as it was received. The conversion happens on every read,
			// and only for map type 1 inside China, so callers always get coordinates for the map
			// currently shown.
			if (e2lp != null&&E2MxGeographic.mx_inChina(e2lp.m_dLat, e2lp.m_dLng, getCurMapViewType())
					&& getCurMapViewType() == 1){
				return E2MxGeographic.mx_gcj2bd(e2lp);
			}else{
				return e2lp;
			}
		}
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				if(isLacation(bdLocation)){
					// The previous point is read before e2lp is overwritten, so onDrawMarker can
					// compare old and new. On the very first fix exPoint stays null and nothing is
					// drawn.
					E2lPoint exPoint=null;
					if (getE2lp() != null)
						exPoint = new E2lPoint(getE2lp().m_dLat, getE2lp().m_dLng);
					e2lp=new E2lPoint(bdLocation.getLatitude(), bdLocation.getLongitude());
					onDrawMarker(exPoint);
				}

			}
			private boolean isLacation(BDLocation bdLocation){
				// Accepts only GPS, network, cache and offline results, and drops an exact 0,0
				// fix.
				return ((bdLocation.getLocType() == BDLocation.TypeGpsLocation // GPS定位结果
				|| bdLocation.getLocType() == BDLocation.TypeNetWorkLocation // 网络定位结果
				|| bdLocation.getLocType() == BDLocation.TypeCacheLocation  // 缓存定位结果
				|| bdLocation.getLocType() == BDLocation.TypeOffLineLocation // 离线定位结果
						) && !(bdLocation.getLatitude() == 0 && bdLocation.getLongitude() == 0));
			}
			// 根据新旧位置更新手机标记
			public void onDrawMarker(E2lPoint e2lPoint){
				if(getE2lp() != null&&e2lPoint!=null){
					if(1 == getCurMapViewType()){
						// 手机位置移动且不在可视范围内时，将地图移到手机位置
						LatLng latLng = getE2lp().point4Baidu();
						if(position!=null && m_baiduApi!=null){
								// The map follows the phone only while the position button is
								// tagged as phone. It pans only if the phone moved and the point
								// is outside the visible map.
								if(getString(R.string.phone).equals(position.getTag().toString())){
									if(BaiduApi.getDistance(e2lPoint.point4Baidu(),latLng)>0&&!m_baiduApi.isPointInMapView(latLng)){
										pan2BmapCenter(latLng);
									}
								}
						}
						if(phoneMarker!=null&&phoneBuilder!=null){
							// The phone marker is a view in map mode, so it is moved by rebuilding
							// its layout params.
							phoneMarker.setLayoutParams(phoneBuilder.position(transformBmapIconPosition(latLng,true)).build());
						}
					}else{
						com.google.android.gms.maps.model.LatLng latLng = getE2lp().point4Google();
						if(getE2lp() != null&&position!=null && m_gMapInvoke!=null){
						if(getString(R.string.phone).equals(position.getTag().toString())){
							if(getE2lp() != null&&position!=null && m_gMapInvoke!=null){
								if(m_gMapInvoke.getDistance(e2lPoint.point4Google(),latLng)>0&&!m_gMapInvoke.isInMap(latLng)){
									m_gMapInvoke.panTo(latLng);
								}
						}
						}
						}
						if(google_marker!=null){
							// The Google marker moves only when the new point is more than 0.1
							// away, as measured by getDistance. It then reopens the phone window
							// unless the position tag is the device.
							if(m_gMapInvoke.getDistance(e2lPoint.point4Google(),latLng)-0.1>0){
								google_marker.setPosition(latLng);
								if(!getString(R.string.device).equals(position.getTag().toString())){
									initGgMyPosition();
								}
							}
						}
						
					}
				}
			}
			private void GgAddMarker(){
				if(getE2lp() != null)
				Ltlistener.google_marker = m_gMapInvoke.addMarker(new MarkerOptions().position(getE2lp().point4Google())
						   .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(m_BMapView.getResources(), R.drawable.phone_location)))
						   .draggable(false));
			}
			private void initBdMyPosition(LatLng latlng) {
				Log.i("AppMain", "initBdMyPosition --> entry");
				phoneBuilder=new MapViewLayoutParams.Builder();
				phoneBuilder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).height(MapViewLayoutParams.WRAP_CONTENT).width(MapViewLayoutParams.WRAP_CONTENT)
				.align(4, 16);
				phoneMarker = View.inflate(AppMain.this, R.layout.map_marker_view,null);
				ImageView iv=(ImageView) phoneMarker.findViewById(R.id.map_marker_icon);
				iv.setImageResource(R.drawable.phone_location);
				phoneBuilder.position(latlng);
				ViewStub virtualView=(ViewStub) phoneMarker.findViewById(R.id.expire_tips_layout);
				phoneInfoWnd=virtualView.inflate();
				TextView tv=(TextView) phoneInfoWnd.findViewById(R.id.expire_tips);
				tv.setText(R.string.str_app_main_title_my_position);
				// This flips the inflated bubble's visibility, so its state on screen is the
				// opposite of the layout's default.
				toggleInfo();
				m_baiduApi.addView(phoneMarker, phoneBuilder.build());
			}
			private void initGgMyPosition(){
				Log.i("AppMain", "initGgMyPosition --> entry");
				// The map holds one adapter for all markers. With isPhone true, every window shows
				// the my-position text until another adapter is set.
				m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(true));
				google_marker.showInfoWindow();
			}
			private void toggleInfo() {
				if (phoneInfoWnd.getVisibility() == View.GONE) {
					phoneInfoWnd.setVisibility(View.VISIBLE);
				}else{
					phoneInfoWnd.setVisibility(View.GONE);
				}
			}
		}
	private class GoogleMapInfoWnd implements GoogleMap.InfoWindowAdapter {
		private boolean isPhone=false;
		public GoogleMapInfoWnd(boolean isPhone){
			this.isPhone=isPhone;
		}
	   		@Override
			 public View getInfoContents(Marker arg0) {
			      return null;
			  }

			 @Override
			 public View getInfoWindow(Marker arg0) {

					View view = null;
				 Log.w("AppMain", "GoogleMapInfoWnd-> getInfoWindow() -> Entry");
				// During playback this returns null, so GoogleMap falls back to getInfoContents.
				// That also returns null, so the default window is shown.
				if (Scene.playback != m_scene) {
					LayoutInflater inflater = (LayoutInflater) AppMain.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if(isPhone){
						view = inflater.inflate(R.layout.expire_tips_layout, null);
						TextView tv=(TextView) view.findViewById(R.id.expire_tips);
						tv.setText(R.string.str_app_main_title_my_position);
					}else{
						// The popup is built only for m_gMapMarker. Other markers reuse whatever
						// view was last stored in the activity field, which is null until one has
						// been built.
						if (arg0.equals(m_gMapMarker)) {

							if (!m_curTracker.isExpire()) {
								AppMain.this.view = inflater
										.inflate(
												R.layout.map_overlay_pop_info_view,
												null);
								// Binding must come first because widgetInfoWindowUpdate
								// dereferences the fields set here.
								widgetInfoWindowBangdingId(AppMain.this.view);
								widgetInfoWindowUpdate();
							} else {
								AppMain.this.view = inflater.inflate(
										R.layout.expire_tips_layout, null);
							}
						}
						view = AppMain.this.view;
					}
				}

			 return view;
		 }
		private void widgetInfoWindowBangdingId(View view) {
			m_rl_sensor = (RelativeLayout) view.findViewById(R.id.map_overlay_popup_sensor);
			m_ll_devName = (LinearLayout)view.findViewById(R.id.map_overlay_popup_title_layout);
			bat_info = (BatteryView) view.findViewById(R.id.bat_info);
			m_tv_time = (TextView)view.findViewById(R.id.map_overlay_popup_time_txt_val);
			m_ly_mileage = (LinearLayout)view.findViewById(R.id.map_overlay_popup_mileage_layout);
			m_ly_speed = (LinearLayout) view.findViewById(R.id.map_overlay_popup_speed_layout);
			m_tv_sensor = (TextView) view.findViewById(R.id.map_overlay_popup_sensor_tv);
			m_tv_speed = (TextView) view.findViewById(R.id.map_overlay_popup_speed_txt_value);
			m_tv_direction = (TextView) view.findViewById(R.id.map_overlay_popup_direction_txt_value);
			m_ly_address=(LinearLayout) view.findViewById(R.id.map_overlay_popup_address_layout);
			m_tv_address = (TextView) view.findViewById(R.id.map_overlay_popup_address_tv_values);
			m_ly_saving=(TextView) view.findViewById(R.id.map_overlay_popup_track_txt_status_saving_mode);
			model_status=(RelativeLayout) view.findViewById(R.id.map_overlay_popup_model_status);
			toSettingModel=(TextView) view.findViewById(R.id.to_setting_model);
			m_ll_acc = (LinearLayout)view.findViewById(R.id.map_overlay_popup_acc);
			m_tv_acc = (TextView) view.findViewById(R.id.map_overlay_popup_acc_tv);
			m_ly_pbAddrFrom = (LinearLayout) view.findViewById(R.id.map_overlay_popup_playback_start_address_layout);
			m_ly_pbAddrTo = (LinearLayout) view.findViewById(R.id.map_overlay_popup_playback_stop_address_layout);
			m_tv_pbAddrFrom = (TextView) view.findViewById(R.id.map_overlay_popup_playback_start_address_tv_values);
			m_tv_pbAddrTo = (TextView) view.findViewById(R.id.map_overlay_popup_playback_stop_address_tv_values);

				}
	 	private void widgetInfoWindowUpdate() {
	 		Log.w("AppMain", "widgetInfoWindowUpdate() -> Entry");
	 		// These rows are hidden in every scene before the scene-specific values are filled in.
	 		m_ly_address.setVisibility(View.GONE);;
	 		m_ly_mileage.setVisibility(View.GONE);
	 		m_ll_devName.setVisibility(View.GONE);
	 		
			if (Scene.monitor == m_scene) {
				m_tv_time.setText(m_sInfoTime);
				m_tv_speed.setText(m_sInfoSpeed);
				m_tv_direction.setText(m_sInfoDirection);
				m_ly_address.setVisibility(View.GONE);

				m_ly_pbAddrFrom.setVisibility(View.GONE);
				m_ly_pbAddrTo.setVisibility(View.GONE);
				setElectricity();
				toSettingModel.setText(Html.fromHtml(getString(R.string.str_global_tosetting_model)));
				if (m_lastTm != null) {
					showPopInfo(m_lastTm);
				}
				
				// The mode row is shown only with permission, tracing and k30Frist set. When
				// tracks is 1 the countdown text is shown, otherwise the LBS mode label.
				if (m_curTracker.permission()&& isTrace()) {
					if(k30Frist){
						model_status.setVisibility(View.VISIBLE);
						if(tracks==1){
							m_ly_saving.setText(countdown);
						}else{
							m_ly_saving.setText(R.string.lbs_mode);
						}
					}else{
						model_status.setVisibility(View.GONE);
					}
				}else{
					model_status.setVisibility(View.GONE);
				}
			} else if (Scene.playback == m_scene) {
				m_tv_time.setText(m_sInfoTime);
				m_tv_speed.setText(m_sInfoSpeed);
				m_tv_direction.setText(m_sInfoDirection);
				m_ly_pbAddrFrom.setVisibility(View.GONE);
				m_ly_pbAddrTo.setVisibility(View.GONE);
				m_ly_speed.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// With one address only the start row is shown. With two or more, the first is the
				// start and the second the end, and any extra entries are ignored. An empty list
				// leaves both rows hidden.
				if (1 == m_aryAddr.size()) {
					m_ly_pbAddrFrom.setVisibility(View.VISIBLE);
					m_tv_pbAddrFrom.setText(m_aryAddr.get(0));
				} else if (1 < m_aryAddr.size()) {
					m_ly_pbAddrFrom.setVisibility(View.VISIBLE);
					m_tv_pbAddrFrom.setText(m_aryAddr.get(0));
					
					m_ly_pbAddrTo.setVisibility(View.VISIBLE);
					m_tv_pbAddrTo.setText(m_aryAddr.get(1));
				}
			}
			Log.w("AppMain", "widgetInfoWindowUpdate() -> Exittracks :"+tracks);
		}
		 
	 }
	 	private class QqUsrInfoIUiListener implements IUiListener {

			@Override
			public void onCancel() {
				// On cancel or error the login still goes ahead, with only the open id filled in
				// and the flag set to true.
				toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
			}

			@Override
			public void onComplete(Object arg0) {
				m_QqUsrInfoJson = new QqConnectJson((org.json.JSONObject)arg0);
				Log.w("AppMain", "m_QqUsrInfoJson = " + String.valueOf(m_QqUsrInfoJson));
				m_appVerInfo.m_openInfo.m_szNickName = m_QqUsrInfoJson.usrInfo_nickname();
				m_appVerInfo.m_openInfo.m_szPicUrl = m_QqUsrInfoJson.usrInfo_figureurl_qq_2();
				// On success the nickname and picture are added and the flag is false.
				toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), false);
			}

			@Override
			public void onError(UiError arg0) {
				toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
			}
		}
	 	private class QqConnectIUiListener implements IUiListener {

			@Override
			public void onCancel() {
				showTipDlg(getString(R.string.str_login_qq_has_cancel));
			}

			@Override
			public void onError(UiError arg0) {
				showErrDlg(getString(R.string.str_login_qq_error)+"[" + arg0.errorCode + ", "
						+ arg0.errorMessage + "]");
			}
	
			@Override
			public void onComplete(Object arg0) {
				m_QqLoginJson = new QqConnectJson((org.json.JSONObject)arg0);
				// A fresh OpenInfo holding only the id replaces any earlier one. The old user info
				// is then cleared before the profile request, whose listener finishes the login.
				m_appVerInfo.m_openInfo = new OpenInfo();
				m_appVerInfo.m_openInfo.m_szId = m_QqLoginJson.OpenId();
				m_QqUsrInfoJson = null;
				m_qqUsrInfo = new UserInfo(AppMain.m_instance, m_tencent.getQQToken());
				m_qqUsrInfo.getUserInfo(m_qqUsrInfoListener);
			}
		}

	/**
	 * ViewTreeObserver.OnDrawListener exists from API 16 on.
	 */
	@TargetApi(16)
	class DrawBdListener implements ViewTreeObserver.OnDrawListener{
		private LatLng poiCur;
		public DrawBdListener(LatLng poiCur){
			this.poiCur = poiCur;
		}
		public void setPoiCur(LatLng poiCur) {
			this.poiCur = poiCur;
		}
		@Override
		public void onDraw() {
			// Recentring on draw only happens during playback.
			if(Scene.playback == m_scene){
				toMapCenter();
			}
		}

		// 标记靠近屏幕边缘时，将地图移到当前点
		void toMapCenter(){
			if(poiCur!=null){
				int [] location = new int[2];
				if(null != m_bMapMarker)
					m_bMapMarker.getLocationOnScreen(location);
				DisplayMetrics dm;
				dm = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm);  
				// Pans when the marker comes within 10 pixels of an edge. The top edge is measured
				// below the title button's height. For example, with a screen width of 1080 and a
				// 60 pixel wide marker at x 1015: 1015 + 10 + 60 = 1085 > 1080, so the map pans.
				// If m_bMapMarker is null, location stays 0,0, so the first test passes and the
				// map pans without the marker being read.
				if((location[0] < 10)
        				|| (location[0] + 10 + m_bMapMarker.getMeasuredWidth() > dm.widthPixels)
        				|| (location[1] - m_btn_title_right.getMeasuredHeight() < 10)
        				|| (location[1] + 10 + m_bMapMarker.getMeasuredHeight() > dm.heightPixels)){
					pan2BmapCenter(poiCur);
				}
			}
		}
	}

	interface OnDevListListener {
		void toDevList(String szInfo, boolean bFlag);

		/** The last stop time left no section to list. */
		void toUpdate();
	}
}

package com.lorvetix.tracker_old;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import cn.jpush.android.api.TagAliasCallback;
import com.welveTo.AppBaseFragmentActivity;
import com.asyncHttp.AsyncHttpResponseHandler;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.jalroLix.BaiduApi;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.util.AppVerInfo_old;
import com.util.Tools;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.tracker;
import com.util.trackerMonitor_old;
import com.widget.CustomDialog;
import com.widget.DialogButton;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AppMain extends AppBaseFragmentActivity
{
    private Scene   m_scene;
    public enum Scene
    {
        none,
        launch,
        login_input,
        login_verify,
        qurey_all_dev,
        monitor,
        playback,
        first_bind, Scene, setting_bind
    }

    public final static int MAIN_FUN_NONE = 0;
    public final static int MAIN_FUN_MONITOR = MAIN_FUN_NONE +1;
    public final static int MAIN_FUN_PLAYBACK = MAIN_FUN_NONE +2;

    public final static String QQ_CONNECT_ID = "YOUR_QQ_CONNECT_ID";

    public final static int PB_STATUS_STOP = 0;
    public final static int PB_STATUS_PLAY = PB_STATUS_STOP +1;
    public final static int PB_STATUS_PAUSE = PB_STATUS_STOP +2;

    private DrawerLayout                drawer;
    private ImageView showSplit;
    private appcfg m_cfg;
    private AppVerInfo_old m_appVerInfo;
    /* 广播管理器*/
    private LocalBroadcastManager localBroadcastManager;
    private boolean m_bZoomOut;
    private boolean m_bZoomIn;
    /* MapViews 控件 */
    private Button            m_btn_map_zoom_up;
    private Button            m_btn_map_zoom_down;
    private SeekBar                 m_map_playback_seekBar;
    private int              SEEKBAR_MAX;
    private BaiduApi              m_baiduApi;
    private View                    m_bMapMarker;
    private MapView                 m_BMapView;
    private TextView                toSettingModel;
    private TextView                playbackInfo;
    public  static AppMain          m_instance = null;
    private float monitor_zoom = 0.0f;
    private MapViewLayoutParams.Builder m_lyParamBuilder;
    private googleMapInvoke         m_gMapInvoke;
    private googleConvertData       m_gMapCov;
    private Marker                  m_gMapMarker;
    private boolean isShimmerStart = false;
    private String m_szResponse;
    private tracker m_curTracker;
    private String  Glant;
    private String  Glnge;
    /* 回放*/
    private Button  position;
    private int     m_iPlayBackBlockId;
    private int     m_ePlayBackStatus;
    private List<TrackerRange> m_lstSplitPbRange;
    private int     m_iIndexPos;
    private trackerMonitor_old m_lastTm;
    /* Draw */
    private DrawBdListener drawBListener;
    private Locationlistener Ltlistener;
    private Overlay line4Baidu;
    private Polyline line4Google;
    private List<LatLng> linePoint4Baidu;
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
                updateTitleCenter(m_curTracker.name());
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

    private final BaiduMap.OnMapClickListener m_OnMapClick = new BaiduMap.OnMapClickListener()
    {
        @Override
        public void onMapClick(LatLng latLng) {
            showBmapInfo();
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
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
            Tools.saveFile(Tools.getLogPath() + "push-reset.ph", szSet);
        }
    };
}

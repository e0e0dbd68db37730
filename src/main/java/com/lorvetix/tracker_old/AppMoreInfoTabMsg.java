/*
 * Shows one tracked device's details in a fragment hosted by AppMoreInfoTab. It has a base section
 * with name, IMEI, time, state, battery and a reverse-geocoded address, an extended section with
 * model and registration data, and optional diagnosis, temperature and light sections inflated
 * from ViewStubs according to DevFunSet_old flags. Arguments fill the fields when the view is
 * created, and broadcasts with action "AppMoreInfoTabMsg" refresh them later. The address lookup
 * goes to the Baidu GeoCoder or the Android Geocoder, and its result leads into an OBD query whose
 * response is cached on the parent activity and rendered; a one-second timer then counts down 30
 * ticks and queries again. Temperature and light histories are fetched for a chosen day range,
 * parsed on worker threads and drawn on two LineCharts through the shared Handler, with list_type
 * deciding which chart a range choice applies to.
 */
package com.lorvetix.tracker_old;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.AppBaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lorvetix.tracker.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lDirection;
import com.jalroLix.E2lPoint;
import com.util.DevFunSet_old;
import com.util.JsonParser;
import com.util.ObdItem;
import com.util.ObdParser;
import com.util.PlaybackPoint;
import com.util.Points;
import com.util.Tools;
import com.util.timeConversion;
import com.widget.DialogButton;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AppMoreInfoTabMsg extends AppBaseFragment {
    /**
     * Records which request the shared response handlers are serving: playback is set by
     * toTemPlayback, playback1 by toTemPlayback1, query by the OBD fetch and devinfo by the
     * device-info fetch, while none is the starting value.
     */
    public enum Scene { playback, none, playback1,google,query,devinfo }
    final static String TAG = "AppMoreInfoTabMsg";
    /**
     * Passed as "hours_cnt" to the custom range picker that the fourth menu item opens.
     */
    public static final int TIME_LIMIT_HOUR  = 24;

    /**
     * 广播接收
     */
    private BroadcastReceiver mBroadcastReceiverFromAppMain = new BroadcastReceiver() {
        // Only intents whose action is "AppMoreInfoTabMsg" are handled. Their extras replace
        // m_bundle, so later reads such as updateAcc see the newest values, and updateMsg applies
        // only the keys present. The receiver is registered through the parent in onStart and
        // removed in onStop.
        @Override public void onReceive(Context context, Intent intent) {
            if ( "AppMoreInfoTabMsg".equals(intent.getAction())) {
                m_bundle = intent.getExtras();
                updateMsg(m_bundle);
            }
        }
    };

    /**
     * 折叠方法接口
     */
    private View.OnClickListener m_OnClick = new View.OnClickListener() {
        // Shared by the base, extended and diagnosis titles and the temperature time picker;
        // procOnClick tells them apart by view id.
        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };
    private View.OnClickListener m_OnClick1 = new View.OnClickListener() {
        // Serves the light section only. Its stub reuses the temperature layout's ids, so a
        // separate listener is what keeps its clicks apart from the temperature ones.
        @Override
        public void onClick(View v) {
            procOnClick1(v);
        }
    };
    /**
     * 弹出框
     */
    private DialogButton.OnItemClickListener itemClickListener = new DialogButton.OnItemClickListener() {
        // Id 2 is the id launchPlaybackDurationPickerDialog gives its DialogButton. Position -1 is
        // ignored, and any other position is a menu index from 0 to 3.
        @Override
        public void itemClick(int id, int position, Object object) {
            switch (id) {
                case 2: {
                    if (position != -1) {
                        onPlaybackDurationMenuItemClick(position);
                    }
                } break;

                default:
                    break;
            }
        }
    };

    /**
     * 百度反地理编码结果处理
     */
    private OnGetGeoCoderResultListener m_OnBaiduGeoCoder = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult arg0) {
        }
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // The result can arrive after the fragment is detached, when getString and the views
            // below would fail, so the callback returns early.
            if(!isAdded()) return;
            E2lDirection e2Dirc = new E2lDirection((AppMoreInfoTab)m_actParent);
            String szAddrInfo;
            // On a lookup error the text becomes the error string, and the OBD query below still
            // follows.
            if (SearchResult.ERRORNO.NO_ERROR != result.error) { szAddrInfo = getString(R.string.str_mksearch_get_poi_error);}
            else {
                szAddrInfo = result.getAddress();
                List<PoiInfo> lstPoiInfo = result.getPoiList();
                if (null != lstPoiInfo && 0 != lstPoiInfo.size()){
                    LatLng myLocation = result.getLocation();
                    Log.i(TAG, "ReverseGeoCodeResult = " + BaiduApi.toString(result));
                    // At most the first two POIs are appended, each as its name, the direction
                    // from getDirection2 between the device and the POI, and an approximate
                    // distance.
                    for (int index = 0; index < 2; index++) {
                        if (index >= lstPoiInfo.size()) break;
                        szAddrInfo += " ";
                        szAddrInfo += lstPoiInfo.get(index).name;
                        szAddrInfo += e2Dirc.getDirection2(myLocation,lstPoiInfo.get(index).location);
                        szAddrInfo += getString(R.string.str_map_distance_about) + " ";
                        double jl=E2MxGeographic.mx_distance(myLocation.longitude,myLocation.latitude,lstPoiInfo.get(index).location.longitude,lstPoiInfo.get(index).location.latitude);
                        // Below 1000 m the distance is cut to whole meters, so 850.7 becomes 850.
                        // From 1000 m on it is shown in kilometers with two decimals, so 2340.0
                        // becomes 2.34.
                        if (jl - 1000 < 0){
                            szAddrInfo += (int) jl;
                            szAddrInfo += " " + getString(R.string.str_map_distance_meter);
                        } else {
                            DecimalFormat df = new DecimalFormat("0.00");
                            szAddrInfo += df.format((double) jl / 1000);
                            szAddrInfo += getString(R.string.str_map_distance_kilometre);
                        }
                    }
                }
            }
            // The address is kept on the parent activity, so a recreated fragment shows it from
            // there in updateLayoutBase without a new lookup.
            m_actParent.m_szMsgBaseAdr = szAddrInfo;
            m_baseTvAddressVal.setText(m_actParent.m_szMsgBaseAdr);
            // The OBD query is chained after the address lookup, unless the fragment was opened
            // with from 7 or the model lacks OBD.
            if ( 7 != m_iFrom ){
                if (m_devFunSet != null && m_devFunSet.m_bObd) { httpQuery(HTTP_MSG_OBD, "", ""); }
            }
        }
    };

    /**
     * 消息处理
     */
    private final Handler m_handler = new Handler() {
        // Runs on the thread that built the fragment, so timer ticks and worker-thread results
        // reach the views there.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 777 is posted every second by startTimer. Ticks 1 to 29 redraw the countdown as 30
            // minus the count. The 30th tick stops the timer, which zeroes the count, swaps the
            // countdown for the progress bar and queries OBD again.
            case 777: {
                if ( OBD_HEART_BEAT <= ++m_iTimerCnt ){
                    stopTimer();
                    updateLayoutDiagnosisTimer(2);
                    httpQuery(HTTP_MSG_OBD,"","");
                }else { updateLayoutDiagnosisTimer(1); }
            }break;
                // 788 carries a parsed chart list from procOnPbHttpFinish; arg1 1 targets the
                // light chart and any other value the temperature chart. One point or none cannot
                // form a line, so those lists show the no-data text instead.
                case 788: {
                    if( 1 == msg.arg1) {
                        m_progressBar1.setVisibility(View.GONE);
                        List<Entry> list = (List<Entry>)msg.obj;
                        if (list.size()<=1){
                            m_tempLayout1.setVisibility(View.GONE);
                            m_noData1.setVisibility(View.VISIBLE);
                        } else {
                            m_tempLayout1.setVisibility(View.VISIBLE);
                            m_noData1.setVisibility(View.GONE);
                            setVal1((List<Entry>) msg.obj,R.string.playback_tmp_light);
                        }
                    }
                    else {
                        m_progressBar.setVisibility(View.GONE);
                        List<Entry> list = (List<Entry>)msg.obj;
                        if (list.size()<=1){
                            m_tempLayout.setVisibility(View.GONE);
                            m_noData.setVisibility(View.VISIBLE);
                        } else {
                            m_tempLayout.setVisibility(View.VISIBLE);
                            m_noData.setVisibility(View.GONE);
                            setVal((List<Entry>) msg.obj,R.string.playback_tmp_description);
                        }
                    }
                }
                    break;
                // 792 carries the Android Geocoder address built on the worker thread in
                // httpQuery.
                case 792: {
                    procOnHttpFinish(msg.obj.toString());
                } break;

                default:
                    break;
            }
        }
    };

    /**
     * HTTP请求回调
     */
    private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler() {
        // Setting the failure marker first means a request that never succeeds leaves it in
        // m_szResponse, and updateHttpDiagnosis checks for that marker.
        @Override public void onStart() {
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }
        // Content is accepted only when isJudge finds errorcode "0", except in the google scene.
        // Query and devinfo results go to procOnHttpFinish, which reads m_szResponse rather than
        // the empty argument. Playback results show the date part of the range end and are then
        // parsed off the main thread.
        @Override public void onSuccess(String content){
            if (isJudge(content) || m_scene == Scene.google ) {
                m_szResponse = content;
                if ( Scene.devinfo ==  m_scene || Scene.query == m_scene ) procOnHttpFinish("");
                if ( Scene.playback == m_scene ||  Scene.playback1 == m_scene ) {
                    m_tempValue_right.setText(formatting(m_szDurationTo, 0));
                    procOnPbHttpFinish(m_szResponse,0);
                }
            }else {
                // For temperature playback on a device with a temperature sensor, a rejected
                // response hides the progress bar and chart and shows the no-data text.
                if ((( Scene.playback1 == m_scene ) || ( Scene.playback == m_scene ))&& m_devFunSet != null && m_devFunSet.getSensorT()!=0) {
                    m_progressBar.setVisibility(View.GONE);
                    m_tempLayout.setVisibility(View.GONE);
                    m_noData.setVisibility(View.VISIBLE);
                }
            }
        }
        @Override public void onFailure(Throwable error, String content) {
            // When the last httpQuery status is reverse geocoding, a failure re-runs the lookup
            // with isOutside false, which skips the in-China check and goes straight to the Baidu
            // GeoCoder.
            if ( HTTP_MSG_RG == m_iHttpStatus) {
                addRessReverseGeocode(szBmapLat, szBmapLng, szGmapLat, szGmapLng, false);
            }
            if ((( Scene.playback1 == m_scene ) || ( Scene.playback == m_scene ))&& m_devFunSet != null && m_devFunSet.getSensorT()!=0) {
                m_progressBar.setVisibility(View.GONE);
                m_tempLayout.setVisibility(View.GONE);
                m_noData.setVisibility(View.VISIBLE);
            }
        }
        @Override public void onFinish() {
        }
    };
    /**
     * Handler for m_httpRequest1, which only toTemPlayback1 uses, so light-history requests run
     * apart from the m_httpRequest calls that httpQuery cancels.
     */
    private AsyncHttpResponseHandler m_rspHdlr1= new AsyncHttpResponseHandler() {
        @Override public void onStart() {
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }
        @Override public void onSuccess(String content) {
            if (isJudge(content)) { //解析json传递信息后台的状态码
                m_szResponse = content;
                // Shows the date part of the light range end, then parses the points on a worker
                // thread with type 1.
                m_tempValue1_right.setText(formatting(m_szDurationTo1, 0));
                procOnPbHttpFinish(m_szResponse,1);
            }else {
                m_progressBar1.setVisibility(View.GONE);
                m_tempLayout1.setVisibility(View.GONE);
                m_noData1.setVisibility(View.VISIBLE);
            }
        }
        // Only the light views are changed, and only while the scene is one of the two playback
        // scenes.
        @Override public void onFailure(Throwable error, String content) {
            if (( Scene.playback1 == m_scene ) || ( Scene.playback == m_scene )) {
                m_progressBar1.setVisibility(View.GONE);
                m_tempLayout1.setVisibility(View.GONE);
                m_noData1.setVisibility(View.VISIBLE);
            }
        }
        @Override public void onFinish() {
        }
    };

    /**
     * 百度，谷歌纬度
     */
    private String szBmapLat = "0";
    /**
     * The latest Baidu and Android-geocoder coordinate strings. The Baidu pair feeds
     * addRessReverseGeocode and the fallback inside httpQuery's worker thread; "0" stays until the
     * arguments or a broadcast supply values.
     */
    private String szBmapLng = "0";
    private String szGmapLat = "0";
    private String szGmapLng = "0";

    /**
     * 标签
     */
    private final int HTTP_MSG_RG  = 0x0000;//反地理编码
    /**
     * These tags go into m_iHttpStatus so that the shared callbacks and procOnHttpFinish know
     * which kind of request answered.
     */
    private final int HTTP_MSG_OBD = 0x0001;//obd
    private final int HTTP_MSG_FUN = 0x0002;//功能
    /**
     * Countdown length, in one-second ticks, between OBD refreshes.
     */
    private final int OBD_HEART_BEAT = 30;

    /**
     * 网络请求api
     */
    private SvrRequestParams m_httpRequest  = null;
    /**
     * m_httpRequest serves httpQuery and temperature playback; m_httpRequest1 serves only light
     * playback.
     */
    private SvrRequestParams m_httpRequest1 = null;

    /**
     * 各种参数
     */
    private int m_iHttpStatus = HTTP_MSG_RG;
    /**
     * Raw body of the last accepted response on either response handler, or the failure marker
     * that their onStart sets.
     */
    private String m_szResponse = "";
    private String m_szUsr = "";
    private String m_szDevDid = "";
    private String m_szDevImei = "";
    private String m_szDevProtocol = "";
    private String m_szModelId = "";
    private String m_szModelName = "";
    private String m_szModelFun = "";
    private String m_sTimeRegister = "";
    private String m_sTimeExpired = "";
    private String m_sTimeZone = "";
    /**
     * The timer and its task are owned together and replaced together by startTimer; m_iTimerCnt
     * counts ticks since the last start.
     */
    private Timer m_Timer = null;
    private TimerTask m_tTask = null;
    private int m_iTimerCnt = 0;
    /**
     * Set just before each request so the shared response handlers can route the result.
     */
    private Scene m_scene = Scene.none;

    /**
     * 百度谷歌反地理编码
     */
    private GeoCoder m_baiduGeoCoder = null;
    /**
     * m_baiduGeoCoder is the main reverse geocoder and is nulled in onDestroy. m_googleGeoCoder is
     * the Android Geocoder, used on a worker thread for points that fail the in-China check.
     */
    private Geocoder m_googleGeoCoder = null;

    /**
     *  基本信息
     */
    /* 顶部 */
    private LinearLayout m_baseLlDetails = null;
    private ImageView    m_baseIvExpandIcon = null;
    /* 详情 显示终端的相关参数 */
    private TextView     m_baseTvNameVal    = null;
    private TextView     m_baseTvImeiVal    = null;
    private TextView     m_baseTvTimeVal    = null;
    private TextView     m_baseTvStatusVal  = null;
    private TextView     m_baseTvBatteryVal = null;
    private TextView     m_baseTvAddressVal = null;
    /**
     * Holds the model description that checkModelUpdate looks up by model id.
     */
    private TextView     m_characteristic   = null;
    private RelativeLayout m_baseRlStatus   = null;
    private RelativeLayout m_baseRlBattery  = null;
    private RelativeLayout m_baseRlAddress  = null;
    private RelativeLayout m_baseRlTime     = null;

    /**
     *  终端扩展信息，包括终端车型与车型描叙，注册时间，到期时间
     */
    /* 顶部*/
    private LinearLayout m_extendLlDetails     = null;
    private ImageView    m_extendIvExpandIcon  = null;
    /* 详情 */
    private TextView     m_extendTvModelVal  = null;
    private TextView     m_extendTvRegVal    = null;
    private TextView     m_extendTvExpireVal = null;
    /**
     * Created only when the model's m_devFunSet has m_bAcc set and null otherwise, which is why
     * every ACC update checks it.
     */
    private TextView     m_extendTvAcc       = null;

    /**
     *  终端车况信息
     */
    /* 顶部 */
    private ImageView    m_diagnosisIvExpandIcon   = null;
    /**
     * The m_diagnosis views exist only after updateLayoutDiagnosis inflates the OBD stub; for
     * models without OBD they stay null.
     */
    private RelativeLayout m_diagnosisRlHeartbeat  = null;
    private TextView     m_diagnosisTvHeartbeat    = null;
    private RelativeLayout m_diagnosisRlProgressBar = null;
    /* 详情 */
    private LinearLayout m_diagnosisLlDetails       = null;
    private FrameLayout  m_diagnosisMeter           = null;
    private ImageView    m_diagnosisIvRmpArrow      = null;
    private ImageView    m_diagnosisIvSpeedArrow    = null;
    private TextView     m_diagnosisTvMeterTemp     = null;
    private RelativeLayout m_diagnosisRlProgress    = null;
    private TextView     m_diagnosisTvTime          = null;
    private TextView     m_diagnosisTvRMP           = null;
    private TextView     m_diagnosisTvSpeed         = null;
    private TextView     m_diagnosisTvBattery       = null;
    private TextView     m_diagnosisTvCoolantTemp   = null;
    private TextView     m_diagnosisTvOilTemp       = null;
    private TextView     m_diagnosisTvRemainOil     = null;
    private TextView     m_diagnosisTvMileage       = null;

    /**
     * The parent activity, set in onCreateView. It holds the cached address and diagnosis strings
     * that later instances of this fragment reuse, and it registers the broadcast receiver.
     */
    private AppMoreInfoTab m_actParent = null;
    /**
     * Starts as the fragment arguments and is replaced by each broadcast's extras.
     */
    private Bundle          m_bundle   = null;
    private boolean         aBoolean=false;

    /**
     * m_devFunSet is parsed from the "modelFun" JSON and drives the OBD, ACC and battery parts.
     * m_devFunSet1 is the serialized "devVersion" object and drives the temperature and light
     * sections.
     */
    private DevFunSet_old m_devFunSet =null;
    private DevFunSet_old m_devFunSet1=null;

    /**
     * Battery level text from "devExt"; null or "invalid" keeps the battery row hidden.
     */
    private String          battery    = null;
    /**
     * Defaults to 7 when the arguments lack "from". With 7 the status and address rows are hidden,
     * the extended section is not filled and OBD queries never start.
     */
    private int m_iFrom = 0;
    /**
     * The bundle becomes m_bundle in parserBundle, and initVal throws IllegalStateException if it
     * is null, so callers must pass one.
     */
    public static AppMoreInfoTabMsg newInstance(Bundle msg) {
        Log.i(TAG, "newInstance(" + msg + ")->Entry");
        AppMoreInfoTabMsg frag = new AppMoreInfoTabMsg();
        frag.setArguments(msg);
        Log.i(TAG, "newInstance()->Exit");
        return frag;
    }

    @Override
    public void onDestroy() {
        // Pending requests on m_httpRequest are cancelled and the Baidu coder is destroyed;
        // nulling it makes the null checks in the geocoding paths skip any later calls. Stopping
        // the timer ends further 777 messages.
        if (null != m_httpRequest) { m_httpRequest.cancelRequests(); }
        if (null != m_baiduGeoCoder) { m_baiduGeoCoder.destroy();m_baiduGeoCoder = null; }
        stopTimer();
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }

    @Override
    public void onStart() {
        super.onStart();
        /* register broadcast */
        IntentFilter myIntentFilter = new IntentFilter("AppMoreInfoTabMsg");
        // The receiver lives only between onStart and onStop, so broadcasts sent while the
        // fragment is stopped are not applied.
        m_actParent.setBroadReceiver(mBroadcastReceiverFromAppMain, myIntentFilter);
        Log.i(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != m_actParent) { m_actParent.removeBroadReceiver(mBroadcastReceiverFromAppMain); }
        Log.i(TAG, "onStop()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()->Entry香港");
        View layoutView = null;
        // Without a container nothing is inflated or set up, and null is returned.
        if ( null != container ) {
            layoutView = inflater.inflate(R.layout.app_more_info_tab_msg,container,false);
            // The host must be an AppMoreInfoTab, or the cast fails; a null activity throws
            // IllegalStateException.
            m_actParent = (AppMoreInfoTab)getActivity();
            if ( null == m_actParent ) { throw new IllegalStateException("Parent's Activity null in ["+TAG+"]"); }
            // Requests and geocoders are built before initWidget, because initWidget starts
            // address lookups and playback requests right away.
            m_httpRequest = new SvrRequestParams(m_actParent);
            m_httpRequest1 = new SvrRequestParams(m_actParent);
            m_baiduGeoCoder = GeoCoder.newInstance();
            m_baiduGeoCoder.setOnGetGeoCodeResultListener(m_OnBaiduGeoCoder);
            m_googleGeoCoder = new Geocoder(m_actParent);
            // parserBundle must run before initWidget, which reads m_bundle and both DevFunSet_old
            // objects.
            parserBundle();
            initWidget(layoutView);
            Log.i(TAG, "onCreateView()->Exit");
        }
        return layoutView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,  Intent data) {
        // 1281 is the request code that onPlaybackDurationMenuItemClick uses for the custom range
        // picker.
        switch(requestCode) {
            case 1281: {
                procOnActivityResultReqSetDurtion(resultCode,data);
            } break;
            default: break;
        }
    }

    public void procOnActivityResultReqSetDurtion(int resultCode,Intent data) {
        Log.w(TAG,"ResultReqSetDurtion() -> Entry");
        do {
            // -1 is Activity.RESULT_OK. Each field defaults to -1, and a missing start or end year
            // leaves through break from the do-while(false), keeping the old range.
            if (-1 == resultCode && null != data) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int iYearFrom = bundle.getInt("durYear", -1);
                    int iMonthFrom = bundle.getInt("durMonth", -1);
                    int iDayFrom = bundle.getInt("durDay", -1);
                    int iHourFrom = bundle.getInt("durHourStart", -1);
                    int iMinutesFrom = bundle.getInt("durMinutesStart", -1);
                    /* 提取截至时间 */
                    int iYearTo = bundle.getInt("durYearEnd", -1);
                    int iMonthTo = bundle.getInt("durMonthEnd", -1);
                    int iDayTo = bundle.getInt("durDayEnd", -1);
                    int iHourTo = bundle.getInt("durHourEnd", -1);
                    int iMinutesTo = bundle.getInt("durMinutesEnd", -1);
                    /* 传递 */
                    if (-1 == iYearFrom || -1 == iYearTo) { break; }
                    // list_type was set by whichever section's time picker opened the menu, so the
                    // range goes only to that chart. The strings are local time and are converted
                    // to the server form inside toTemPlayback or toTemPlayback1.
                    if ( list_type ){
                        m_szDurationFrom1 = timeConversion.date2String(iYearFrom, iMonthFrom, iDayFrom, iHourFrom, iMinutesFrom);
                        m_szDurationTo1= timeConversion.date2String(iYearTo, iMonthTo, iDayTo, iHourTo, iMinutesTo);
                        toTemPlayback1();
                        Log.w(TAG, "Uct: " + m_szDurationFrom1 + " -> " + m_szDurationTo1);
                    }else {
                        m_szDurationFrom = timeConversion.date2String(iYearFrom, iMonthFrom, iDayFrom, iHourFrom, iMinutesFrom);
                        m_szDurationTo = timeConversion.date2String(iYearTo, iMonthTo, iDayTo, iHourTo, iMinutesTo);
                        toTemPlayback();
                        Log.w(TAG, "Uct: " + m_szDurationFrom + " -> " + m_szDurationTo);
                    }
                }
            }
        } while (false);
        Log.w(TAG,"ResultReqSetDurtion() -> Exit");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated()->Entry");
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated()->Exit");
    }

    private void updateMsg(final Bundle m) {
        // Only keys present in the broadcast change the view, so a partial update leaves the other
        // rows as they were.
        if(m.containsKey("state"))           { setInfoState(m.getString("state")); }
        if (m.getString("devTime") != null)   { m_baseTvTimeVal.setText(m.getString("devTime")); }
        // Battery text is updated only when updateLayoutBase already made the row visible, so
        // unsupported models keep it hidden.
        if ((m_baseRlBattery.getVisibility() == View.VISIBLE) && (m.getString("devExt") != null)) {
            m_baseTvBatteryVal.setText(m.getString("devExt") + "%");
        }
        // isAdded guards the string-resource text in updateAcc, and the null check skips models
        // without ACC.
        if(m.containsKey("devAcc") && m_extendTvAcc != null && isAdded() ){ updateAcc(); }
        // When either pair is present, all four fields are copied and missing keys become null; a
        // null Baidu pair then makes addRessReverseGeocode do nothing.
        if ((m.getString("devBmapLat") != null && m.getString("devBmapLng") != null) ||
                (m.getString("devGmapLat") != null && m.getString("devGmapLng") != null)) {
            szBmapLat = m.getString("devBmapLat");
            szBmapLng = m.getString("devBmapLng");
            szGmapLat = m.getString("devGmapLat");
            szGmapLng = m.getString("devGmapLng");
            addRessReverseGeocode(szBmapLat, szBmapLng, szGmapLat, szGmapLng, true); }
    }

    /**
     * 更新ACC状态
     */
    private void updateAcc(){
        // Reads m_bundle rather than the broadcast argument; after onReceive they are the same
        // object. "0" gives no status, "2" on, and any other value, null included, off.
        String acc = m_bundle.getString("devAcc");
        if ( "0".equals(acc) ){
            m_extendTvAcc.setText(R.string.str_app_setting_acc_no_status);
        } else {
            int StrId;
            if ( "2".equals(acc) )
                StrId = R.string.str_app_setting_acc_on;
            else {
                StrId = R.string.str_app_setting_acc_off; }
            m_extendTvAcc.setText(StrId); }
    }

    private void parserBundle() {
        // getArguments returns the bundle that newInstance set.
        m_bundle = getArguments();
        initVal();
    }

    private void initVal() {
        if ( null == m_bundle ){ throw new IllegalStateException("[AppMoreInfoTabMsg.getArguments()]"); }
        // Missing keys get defaults: from 7, a placeholder string for devDid, protocol "4", model
        // id "0" and time zone "0". The other strings stay empty.
        m_iFrom = m_bundle.getInt("from", 7);
        if (m_bundle.containsKey("usrId"))         { m_szUsr = m_bundle.getString("usrId"); }//终端所属用户
        if (m_bundle.containsKey("devDid"))        { m_szDevDid = m_bundle.getString("devDid"); }//终端 did
        else { m_szDevDid = getString(R.string.str_monitor_details_txt_value); }
        if (m_bundle.containsKey("devImei"))       { m_szDevImei = m_bundle.getString("devImei"); }
        if (m_bundle.containsKey("devProtocol"))   { m_szDevProtocol = m_bundle.getString("devProtocol"); }//终端协议类型
        else { m_szDevProtocol = "4"; }
        if (m_bundle.containsKey("modelId"))       { m_szModelId = m_bundle.getString("modelId"); }//终端所属设备模型
        else { m_szModelId = "0"; }
        if (m_bundle.containsKey("modelName"))     { m_szModelName = m_bundle.getString("modelName"); }
        if (m_bundle.containsKey("devVersion"))    { m_devFunSet1 = (DevFunSet_old)m_bundle.getSerializable("devVersion"); }
        // A JSONException leaves m_devFunSet as it was, null unless set before, which hides the
        // OBD, ACC and battery parts.
        if (m_bundle.containsKey("modelFun"))      { m_szModelFun = m_bundle.getString("modelFun");            //终端所属设备模型
            try { m_devFunSet = new DevFunSet_old(JSON.parseObject(m_szModelFun)); } catch (JSONException e) { e.printStackTrace(); } }
        if (m_bundle.containsKey("modelFun"))     { m_szModelFun = m_bundle.getString("modelFun");
            try { m_devFunSet = new DevFunSet_old(JSON.parseObject(m_szModelFun)); } catch (JSONException e) { e.printStackTrace(); } }
        if (m_bundle.containsKey("devExt"))        { battery = m_bundle.getString("devExt"); }
        if (m_bundle.containsKey("timeRegister"))  { m_sTimeRegister = m_bundle.getString("timeRegister"); }//终端注册时间
        if (m_bundle.containsKey("timeExpired"))   { m_sTimeExpired = m_bundle.getString("timeExpired"); }//终端过期时间
        if (m_bundle.containsKey("timeZone"))   { m_sTimeZone = m_bundle.getString("timeZone"); }
        else { m_sTimeZone = "0"; }
    }

    private void setInfoState(String gpsTag) {
        // gpsTag "0" hides the status, address and time rows; any other value, null included,
        // shows them.
        if ( "0".equals(gpsTag) ) {
            m_baseRlStatus.setVisibility(View.GONE);
            m_baseRlAddress.setVisibility(View.GONE);
            m_baseRlTime.setVisibility(View.GONE);
        }
        else{
            m_baseRlStatus.setVisibility(View.VISIBLE);
            m_baseRlAddress.setVisibility(View.VISIBLE);
            m_baseRlTime.setVisibility(View.VISIBLE);
        }
    }


    /* 数据折叠 */
    private View[] cutOffLines;

    private void initWidget(View v) {
        // Binds the fixed base and extended views, fills them through checkModelUpdate, and then
        // inflates the optional diagnosis, temperature and light stubs.
        m_baseLlDetails      = (LinearLayout)v.findViewById(R.id.msg_base_details);
        m_baseIvExpandIcon   = (ImageView) v.findViewById(R.id.msg_base_title_expand_icon);
        m_baseTvNameVal      = (TextView)v.findViewById(R.id.msg_base_details_name_val);
        m_baseTvImeiVal      = (TextView)v.findViewById(R.id.msg_base_details_model_val);
        m_baseTvTimeVal      = (TextView)v.findViewById(R.id.msg_base_details_time_val);
        m_baseTvStatusVal    = (TextView)v.findViewById(R.id.msg_base_details_status_val);
        m_baseTvBatteryVal   = (TextView)v.findViewById(R.id.msg_base_details_battery_val);
        m_baseTvAddressVal   = (TextView)v.findViewById(R.id.msg_base_details_address_val);
        m_baseRlStatus       = (RelativeLayout) v.findViewById(R.id.msg_base_details_status_info);
        m_baseRlBattery      = (RelativeLayout) v.findViewById(R.id.msg_base_details_battery_info);
        m_baseRlAddress      = (RelativeLayout) v.findViewById(R.id.msg_base_details_address_info);
        m_baseRlTime         = (RelativeLayout) v.findViewById(R.id.msg_base_details_time_info);
        if ( m_bundle.containsKey("state") ) { setInfoState(m_bundle.getString("state")); }

        m_extendLlDetails     = (LinearLayout)v.findViewById(R.id.msg_extend_details);
        m_extendIvExpandIcon  = (ImageView) v.findViewById(R.id.msg_extend_title_expand_icon);
        m_extendTvModelVal    = (TextView)v.findViewById(R.id.msg_dev_name_val);
        m_extendTvRegVal      = (TextView)v.findViewById(R.id.msg_base_sales_target_val);
        m_extendTvExpireVal   = (TextView)v.findViewById(R.id.msg_platform_expire_time_val);
        m_characteristic      = (TextView)v.findViewById(R.id.msg_characteristic);
        if ( m_devFunSet != null && m_devFunSet.m_bAcc ){
            View view = v.findViewById(R.id.msg_base_details_acc_info);
            view.setVisibility(View.VISIBLE);
            m_extendTvAcc = (TextView) v.findViewById(R.id.msg_base_details_acc_val); }
        // Slots are fixed: 0 base, 1 extended, 2 diagnosis, 3 temperature, 4 light. Slots 2 to 4
        // are filled only when their stub is inflated, and procOnClick and procOnClick1 index them
        // directly.
        cutOffLines = new View[5];
        cutOffLines[0] = v.findViewById(R.id.cut_off_line_base);
        cutOffLines[1] = v.findViewById(R.id.cut_off_line_extend);
        v.findViewById(R.id.msg_base_title).setOnClickListener(m_OnClick);
        v.findViewById(R.id.msg_extend_title).setOnClickListener(m_OnClick);
        checkModelUpdate();
        updateLayoutDiagnosis(v);
        // Temperature runs before light, so list_type ends true when both exist. Each sets
        // list_type itself before calling durationTime, so each gets its own range for today.
        updateLayoutTemperature(v);
        updateLayoutPhotoreceptor(v);
    }

    /**
     * 温度
     */
    private boolean list_type = false;
    private LinearLayout m_playbackTemp = null;
    private TextView m_tempValue_right = null;
    private TextView m_tempValue1_right = null;
    private LinearLayout m_tempLayout = null; //图像布局
    private TextView m_tempValue = null;
    private ImageView m_playbackIvExpandIcon = null;
    private TextView m_noData = null;
    private ProgressBar m_progressBar = null;

    private void updateLayoutTemperature(View v){
        // Shown only when m_devFunSet1 reports a nonzero temperature sensor. The stub's views are
        // bound to fields, and a request for today's range starts at once.
        if (m_devFunSet1 != null && m_devFunSet1.getSensorT()!=0) {
            Log.i(TAG, "有温度记录: ");
            list_type = false;
            View view = ((ViewStub) v.findViewById(R.id.msg_temperature)).inflate();
            m_playbackTemp = (LinearLayout) view.findViewById(R.id.playback_temp_layout);//回放温度展开折叠
            m_tempLayout = (LinearLayout) view.findViewById(R.id.temp_chart_layout);//回放温度图像布局
            m_tempValue_right = (TextView) view.findViewById(R.id.temp_chart_value_right);
            m_tempValue = (TextView) view.findViewById(R.id.temp_chart_value);
            view.findViewById(R.id.msg_playback_title).setOnClickListener(m_OnClick);
            view.findViewById(R.id.playback_tmp_time_picker).setOnClickListener(m_OnClick);
            m_playbackIvExpandIcon = (ImageView) view.findViewById(R.id.msg_playback_title_expand_icon);
            cutOffLines[3] = view.findViewById(R.id.cut_off_line_playback);//数据折叠分割线
            m_noData = (TextView) view.findViewById(R.id.playback_tmp_no_data);//图片未加载完成文本提示
            m_progressBar = (ProgressBar) view.findViewById(R.id.playback_tmp_progressbar);//顶部加载实时数据条
            lineChart = (LineChart) view.findViewById(R.id.chart);//回放温度图像
            initChart();//初始化图像
            // Day 0 gives today's range, from local midnight to now.
            durationTime(0);
            toTemPlayback();
        }else {
            Log.i(TAG, "没有温度记录: ");
        }
    }

    /**
     * 光感
     */
    private void updateLayoutPhotoreceptor(View v){
        Log.i(TAG, "设备是否有光感: "+ (m_devFunSet1 != null && m_devFunSet1.m_bsensor_l));
        // The light stub reuses the temperature layout's ids, so its views are looked up inside
        // its own inflated view, and its title text is replaced.
        if (m_devFunSet1 != null && m_devFunSet1.m_bsensor_l) {
            list_type = true;
            View view = ((ViewStub) v.findViewById(R.id.msg_photoreceptor)).inflate();
            m_playbackTemp1 = (LinearLayout) view.findViewById(R.id.playback_temp_layout);//光感展开折叠
            m_tempValue1_right = (TextView) view.findViewById(R.id.temp_chart_value_right);
            msg_playback_title = (TextView) view.findViewById(R.id.msg_playback_title_textView_name);
            msg_playback_title.setText(getString(R.string.playback_sensor_p_title));
            m_tempLayout1 = (LinearLayout) view.findViewById(R.id.temp_chart_layout); //图像布局
            m_tempValue1 = (TextView) view.findViewById(R.id.temp_chart_value);
            view.findViewById(R.id.msg_playback_title).setOnClickListener(m_OnClick1);//添加点击事件相应光感开启和关闭
            view.findViewById(R.id.playback_tmp_time_picker).setOnClickListener(m_OnClick1);
            m_playbackIvExpandIcon1 = (ImageView) view.findViewById(R.id.msg_playback_title_expand_icon);
            cutOffLines[4] = view.findViewById(R.id.cut_off_line_playback);//数据折叠分割线
            m_noData1 = (TextView) view.findViewById(R.id.playback_tmp_no_data);//图片未加载完成文本提示
            m_progressBar1 = (ProgressBar) view.findViewById(R.id.playback_tmp_progressbar);
            lineChart1 = (LineChart) view.findViewById(R.id.chart); //光感图像
            initChart1();//初始化光感图像
            durationTime(0);
            toTemPlayback1();
            Log.i(TAG, "updateLayoutPhotoreceptor: 1");
        }
    }

    /**
     * 光感初始化
     */
    private void initChart1(){
        // Sets up the light chart: x labels come from lightxValues by index, only the left y axis
        // is drawn, and vertical zoom is off.
        Description description = new Description();
        description.setText("");
        lineChart1.setDescription(description);
        //不允许纵轴放大
        lineChart1.setScaleYEnabled(false);
        XAxis xAxis = lineChart1.getXAxis();
        //设置x轴显示的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置x轴显示颜色
        xAxis.setAxisLineColor(Color.parseColor("#808080"));
        //设置x轴线宽度
        xAxis.setAxisLineWidth(1f);
        //向坐标轴设置数据显示
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter(){
            @Override
            public String getFormattedValue(float value) {
                String s = "";
                // Entry x values are indexes into lightxValues. A label keeps the text from the
                // first space on, with that space, so a "<date> <time>" string shows as its time;
                // indexes past the end of the list give an empty label.
                if (value < lightxValues.size()) {
                    String v = lightxValues.get(((int) value));
                    s = v.substring(v.indexOf(" "), v.length());
                }
                return s;
            }
        });
        //设置labels的旋转角度
        xAxis.setLabelRotationAngle(-60);
        xAxis.setEnabled(true);//启用水平显示
        //左侧Y轴设置
        YAxis yAxisLeft = lineChart1.getAxisLeft();
        //设置y轴显示颜色
        yAxisLeft.setAxisLineColor(Color.parseColor("#808080"));
        //设置y轴线宽度
        yAxisLeft.setAxisLineWidth(1f);
        //是否绘制坐标轴上的网络线
        yAxisLeft.setDrawGridLines(false);
        //右侧Y轴不可显示
        YAxis yAxisRight = lineChart1.getAxisRight();
        yAxisRight.setEnabled(false);

        lineChart1.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // A selected point's label is split at spaces: part 1 goes to the left text with
                // the value in lx, and part 0 to the right text.
                String time = formatting(lightxValues.get((int) e.getX()), 1);
                String date = formatting(lightxValues.get((int) e.getX()), 0);
                m_tempValue1.setText(time + "\t\t" + e.getY() + "lx");
                m_tempValue1_right.setText(date);
            }

            @Override
            public void onNothingSelected() {
                m_tempValue1.setText("");
                m_tempValue1_right.setText("");
            }
        });
    }

    /**
     * 温度图像初始化
     */
    private LineChart lineChart = null;
    /**
     * Sets up the temperature chart in the same way as initChart1, reading labels from xValues and
     * showing values in ℃.
     */
    private void initChart(){
        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);
        //不允许纵轴放大
        lineChart.setScaleYEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        //设置x轴显示的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置x轴显示颜色
        xAxis.setAxisLineColor(Color.parseColor("#808080"));
        //设置x轴线宽度
        xAxis.setAxisLineWidth(1f);
        //向坐标轴设置数据显示
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter(){
            @Override
            public String getFormattedValue(float value) {
                String s = "";
                // Same label rule as the light chart, applied to xValues.
                if (value < xValues.size()) {
                    String v = xValues.get(((int) value));
                    s = v.substring(v.indexOf(" "), v.length());
                }
                return s;
            }
        });
        //设置labels的旋转角度
        xAxis.setLabelRotationAngle(-60);
        xAxis.setEnabled(true);//启用水平显示
        //左侧Y轴设置
        YAxis yAxisLeft = lineChart.getAxisLeft();
        //设置y轴显示颜色
        yAxisLeft.setAxisLineColor(Color.parseColor("#808080"));
        //设置y轴线宽度
        yAxisLeft.setAxisLineWidth(1f);
        //是否绘制坐标轴上的网络线
        yAxisLeft.setDrawGridLines(false);
        //右侧Y轴不可显示
        YAxis yAxisRight = lineChart.getAxisRight();
        yAxisRight.setEnabled(false);

        lineChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The left text shows the time and the ℃ value of the chosen point, and the right
                // text shows its date.
                String time = formatting(xValues.get((int) e.getX()), 1);
                String date = formatting(xValues.get((int) e.getX()), 0);
                m_tempValue.setText(time + "\t\t" + e.getY() + "℃");
                m_tempValue_right.setText(date);
            }

            @Override
            public void onNothingSelected() {
                m_tempValue.setText("");
                m_tempValue_right.setText("");
            }
        });

    }

    /**
     * 时间初始化
     * @param day
     */
    private void durationTime(int day){
        // Builds a range that starts day days back, in local time. At 14:30:15 with day 1,
        // mill_day minus one day is 0, so To is today's midnight minus one second, 23:59:59
        // yesterday, and From is midnight yesterday. Day 2 moves both one day earlier; day 0 runs
        // from today's midnight to now.
        Calendar cr = Calendar.getInstance(Locale.ENGLISH);
        long mill_day = (long) day *24*60*60*1000;
        long mill_hour= (long) cr.get(Calendar.HOUR_OF_DAY)*60*60*1000;
        long mill_minu= (long) cr.get(Calendar.MINUTE)*60*1000;
        long mill_seco= (long) cr.get(Calendar.SECOND)*1000;
        long durationTo=0;
        if (day==0){
            durationTo = cr.getTimeInMillis();
        }else {
            durationTo= cr.getTimeInMillis()-(mill_day-24*60*60*1000) - mill_hour - mill_minu - mill_seco-1000;
        }
        long durationFrom=cr.getTimeInMillis()-mill_day- mill_hour - mill_minu - mill_seco;
        // list_type chooses which range fields receive the strings, so it must be set before this
        // call.
        if (list_type){
            m_szDurationTo1 = timeConversion.date2StringFromSystem(new Date(durationTo));
            m_szDurationFrom1 = timeConversion.date2StringFromSystem(new Date(durationFrom));
        }else {
            m_szDurationTo = timeConversion.date2StringFromSystem(new Date(durationTo));
            m_szDurationFrom = timeConversion.date2StringFromSystem(new Date(durationFrom));
        }
    }

    /**
     * 加载图片
     */
    private String m_szDurationTo = "";
    private String m_szDurationFrom= "";
    private ArrayList<Entry> pointList = new ArrayList<>();
    private ArrayList<String> xValues = new ArrayList<>();
    /**
     * Starts a temperature history request. The lists become new objects because Pointfilter
     * appends to these fields on a worker thread. The chart is cleared, and only the progress bar
     * shows until message 788 arrives.
     */
    private void toTemPlayback(){
        pointList = new ArrayList<>();
        xValues = new ArrayList<>();
        lineChart.clear();
        m_tempLayout.setVisibility(View.GONE);
        m_noData.setVisibility(View.GONE);
        m_progressBar.setVisibility(View.VISIBLE);
        timeConversion m_tCov = new timeConversion();
        // The range fields are converted in place, so after the call they hold the converted form;
        // callers set them in local time just before.
        m_szDurationTo = m_tCov.parseLocaleTime2Uct(m_szDurationTo);
        m_szDurationFrom = m_tCov.parseLocaleTime2Uct(m_szDurationFrom);
        // m_scene must be set before the request so that m_rspHdlr treats the answer as playback.
        m_scene = Scene.playback;
        m_httpRequest.ahcToQueryPlayBack(m_szDevDid,m_szDurationFrom,m_szDurationTo,m_rspHdlr);
    }

    /**
     * 加载 光感
     */
    private void toTemPlayback1(){
        // Does the same as toTemPlayback for the light chart, using m_httpRequest1 and m_rspHdlr1
        // so it never shares a request with httpQuery.
        lightxValues = new ArrayList<>();
        lightList = new ArrayList<>();
        lineChart1.clear();//原有数据清楚
        m_tempLayout1.setVisibility(View.GONE);//图像布局不可见
        m_noData1.setVisibility(View.GONE);
        m_progressBar1.setVisibility(View.VISIBLE);
        timeConversion m_tCov = new timeConversion();
        m_szDurationTo1 = m_tCov.parseLocaleTime2Uct(m_szDurationTo1);//格式化时间
        m_szDurationFrom1 = m_tCov.parseLocaleTime2Uct(m_szDurationFrom1);//格式化时间
        m_scene = Scene.playback1;
        m_httpRequest1.ahcToQueryPlayBack(m_szDevDid,m_szDurationFrom1,m_szDurationTo1,m_rspHdlr1);
    }

    /**
     * modelInfo,获取车型描述 检查Model校更
     */
    private void checkModelUpdate() {
        // The "modelInfo" text is parsed as JSON keyed by model id, and when the current id is a
        // key its value becomes the description. An empty text skips the lookup, and updateLayout
        // runs either way.
        final String txt = m_actParent.m_app.readFileTxt("modelInfo");
        if ( !"".equals(txt) ) {
            JSONObject json = JSON.parseObject(txt);
            if ( json.containsKey(m_szModelId) ) { m_characteristic.setText(json.getString(m_szModelId)); }
        }
        updateLayout();
    }

    /**
     * 更新布局
     */
    private void updateLayout() {
        /* 更新base */
        updateLayoutBase();
        /* 更新extend */
        if ( 7 != m_iFrom ) { updateLayoutExtend(); }
    }

    /**
     * 刷新终端的详细信息
     */
    private void updateLayoutBase(){
        // Fills the base rows from the arguments; devName and devTime may be null, which leaves
        // the text empty.
        m_baseTvNameVal.setText(m_bundle.getString("devName"));
        m_baseTvImeiVal.setText(m_szDevImei);
        m_baseTvTimeVal.setText(m_bundle.getString("devTime"));
        if(m_bundle.containsKey("devAcc") && m_extendTvAcc != null) { updateAcc(); }
        if ( 7 == m_iFrom ){
            m_baseRlStatus.setVisibility(View.GONE);
            m_baseRlAddress.setVisibility(View.GONE);
        }else{
            m_baseTvStatusVal.setText(m_bundle.getString("devSpeed"));
            // An empty cached address starts a lookup with isOutside true, whose result later
            // starts the OBD query. A cached address is shown at once, and the diagnosis is then
            // either queried or redrawn from the parent's cached response.
            if ( m_actParent.m_szMsgBaseAdr.equals("") ) {
                if ( m_bundle.containsKey("devBmapLat") ) { szBmapLat = m_bundle.getString("devBmapLat"); }
                if ( m_bundle.containsKey("devBmapLng") ) { szBmapLng = m_bundle.getString("devBmapLng"); }
                if ( m_bundle.containsKey("devGmapLat") ) { szGmapLat = m_bundle.getString("devGmapLat"); }
                if ( m_bundle.containsKey("devGmapLng") ) { szGmapLng = m_bundle.getString("devGmapLng"); }
                Log.i(TAG,"blat = "+szBmapLat+"blng = "+szBmapLng+"glat = "+szGmapLat+"glng = "+szGmapLng);
                addRessReverseGeocode(szBmapLat, szBmapLng, szGmapLat, szGmapLng, true);
            }else{
                m_baseTvAddressVal.setText(m_actParent.m_szMsgBaseAdr);
                if ( 7 != m_iFrom ) {
                    if (m_devFunSet != null && m_devFunSet.m_bObd) {
                        if (m_actParent.m_szMsgDiagnosis.equals("")) { httpQuery(HTTP_MSG_OBD, "", ""); }
                        else { updateHttpDiagnosis(); }
                    }
                }
            }
        }
        // The battery row starts hidden, and the do-while(false) exits at the first failed
        // condition. It is shown only with a parsed m_devFunSet, a protocol other than "1",
        // m_bBattery set, and a battery value that is neither null nor "invalid".
        m_baseRlBattery.setVisibility(View.GONE);
        do {
            if ( null == m_devFunSet ) { break; }
            if ( "1".equals(m_szDevProtocol) ) { break; }
            if ( !m_devFunSet.m_bBattery ) { break; }
            if ( null == battery || "invalid".equals(battery) ) { break; }
            m_baseRlBattery.setVisibility(View.VISIBLE);
            m_baseTvBatteryVal.setText(battery + "%");
        } while ( false );
    }

    /**
     * 刷新终端的扩展信息
     */
    private void updateLayoutExtend(){
        m_extendTvModelVal.setText(m_szModelName);
        m_extendTvRegVal.setText(m_sTimeRegister);
        m_extendTvExpireVal.setText(m_sTimeExpired);
    }

    /**
     * @param eType 0 默认, 1 显示倒计时, 其他 显示加载中
     */
    private void updateLayoutDiagnosisTimer(int eType) {
        // With 1 the countdown shows the remaining seconds; after twelve ticks that is 30 - 12 =
        // 18.
        if ( 0 == eType) {//界面默认处理
            m_diagnosisRlHeartbeat.setVisibility(View.GONE);
            m_diagnosisRlProgressBar.setVisibility(View.GONE);
        } else if (1 == eType ) {
            m_diagnosisRlHeartbeat.setVisibility(View.VISIBLE);
            m_diagnosisTvHeartbeat.setText("" + (OBD_HEART_BEAT - m_iTimerCnt));
            m_diagnosisRlProgressBar.setVisibility(View.GONE);
        } else {
            m_diagnosisRlHeartbeat.setVisibility(View.GONE);
            m_diagnosisRlProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateLayoutDiagnosis(View v){
        // Only models whose m_devFunSet has m_bObd get the diagnosis stub. eType 0 starts it with
        // neither the countdown nor the progress bar showing.
        if ( m_devFunSet != null && m_devFunSet.m_bObd ) {
            v = ((ViewStub) v.findViewById(R.id.msg_diagnosis)).inflate();
            m_diagnosisIvExpandIcon   = (ImageView) v.findViewById(R.id.msg_diagnosis_title_expand_icon);
            m_diagnosisRlHeartbeat    = (RelativeLayout) v.findViewById(R.id.msg_diagnosis_title_timer);
            m_diagnosisTvHeartbeat    = (TextView)v.findViewById(R.id.msg_diagnosis_title_timer_val);
            m_diagnosisRlProgressBar  = (RelativeLayout) v.findViewById(R.id.msg_diagnosis_title_procress);
            m_diagnosisLlDetails      = (LinearLayout)v.findViewById(R.id.msg_diagnosis_details);
            m_diagnosisMeter          = (FrameLayout) v.findViewById(R.id.diagnosis_meter);
            m_diagnosisIvRmpArrow     = (ImageView) v.findViewById(R.id.diagnosis_meter_rmp_arrow);
            m_diagnosisIvSpeedArrow   = (ImageView) v.findViewById(R.id.diagnosis_meter_speed_arrow);
            m_diagnosisTvMeterTemp    = (TextView)v.findViewById(R.id.diagnosis_meter_temp_val);
            m_diagnosisRlProgress     = (RelativeLayout) v.findViewById(R.id.diagnosis_meter_progress);
            m_diagnosisTvTime         = (TextView)v.findViewById(R.id.msg_diagnosis_real_time_val);
            m_diagnosisTvRMP          = (TextView)v.findViewById(R.id.msg_diagnosis_rmp_val);
            m_diagnosisTvSpeed        = (TextView)v.findViewById(R.id.msg_diagnosis_speed_val);
            m_diagnosisTvBattery      = (TextView)v.findViewById(R.id.msg_diagnosis_voltage_val);
            m_diagnosisTvCoolantTemp  = (TextView)v.findViewById(R.id.msg_diagnosis_temperature_val);
            m_diagnosisTvOilTemp      = (TextView)v.findViewById(R.id.msg_diagnosis_oil_temperature_val);
            m_diagnosisTvRemainOil    = (TextView)v.findViewById(R.id.msg_diagnosis_oil_val);
            m_diagnosisTvMileage      = (TextView)v.findViewById(R.id.msg_diagnosis_mileage_val);
            v.findViewById(R.id.msg_diagnosis_title).setOnClickListener(m_OnClick);
            cutOffLines[2]            = v.findViewById(R.id.cut_off_line_dialog);
            updateLayoutDiagnosisTimer(0);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void updateHttpDiagnosis() {
        // An empty cache shows the meter. The failure marker, or any text shorter than 16
        // characters, hides the meter and sets every row to the none text.
        if ( m_actParent.m_szMsgDiagnosis.equals("") ) m_diagnosisMeter.setVisibility(View.VISIBLE);
        else {
            if ( m_actParent.m_szMsgDiagnosis.equals("OPT_HTTP_ON_FAILURE") || m_actParent.m_szMsgDiagnosis.length() < 16) {
                m_diagnosisMeter.setVisibility(View.GONE);
                m_diagnosisTvTime.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvRMP.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvSpeed.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvBattery.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvCoolantTemp.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvOilTemp.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvRemainOil.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvMileage.setText(R.string.str_app_fragment_info_http_get_none);
            } else {
                // Every row is reset to the none text first, so a value missing from this response
                // does not keep an older reading.
                m_diagnosisTvTime.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvRMP.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvSpeed.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvBattery.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvCoolantTemp.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvOilTemp.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvRemainOil.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvMileage.setText(R.string.str_app_fragment_info_http_get_none);
                m_diagnosisTvMeterTemp.setText(R.string.str_app_fragment_info_http_get_none);
                // "pids" holds the OBD hex payload, "tz" the time zone and "cmd" the command. For
                // cmd "23" the payload is first passed through filtration.
                String szJsonVal = JsonParser.getStrVal4Key(m_actParent.m_szMsgDiagnosis, "pids");
                m_sTimeZone = JsonParser.getStrVal4Key(m_actParent.m_szMsgDiagnosis, "tz");
                String cmd = JsonParser.getStrVal4Key(m_actParent.m_szMsgDiagnosis, "cmd");
                if ("23".equals(cmd)) { szJsonVal = filtration(szJsonVal);}
                Log.i(TAG, szJsonVal);
                if (szJsonVal != null && 16 <= szJsonVal.length() ) {
                    m_diagnosisMeter.setVisibility(View.VISIBLE);
                    m_diagnosisRlProgress.setVisibility(View.GONE);
                    // The zone counts quarter hours of 900000 ms; "32" gives 28,800,000 ms, which
                    // is subtracted from the parsed timestamp before formatting.
                    long iZoneMs = Integer.parseInt(m_sTimeZone)*900000L;
                    ObdParser obdParser = new ObdParser(szJsonVal);
                    /* 获取时间戳 */
                    Date date = new Date(obdParser.timeStamp()-iZoneMs);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    String szVal = simpleDateFormat.format(date);
                    m_diagnosisTvTime.setText(szVal);
                    ObdItem obdItem;
                    /* 发动机转速 */
                    obdItem = obdParser.getItem(0x000C);
                    if (null != obdItem) {
                        m_diagnosisTvRMP.setText(obdItem.m_szVal+"  "+getString(obdItem.m_unitId));
                        Bitmap bmp = Tools.rotateBitmapResource(m_actParent, R.drawable.meter_arrow_rmp);
                        m_diagnosisIvRmpArrow.setImageBitmap(bmp);
                    }
                    //发动机冷却水温
                    obdItem = obdParser.getItem(0x0005);
                    if (null != obdItem) {
                        m_diagnosisTvCoolantTemp.setText(obdItem.m_szVal + "  " + getString(obdItem.m_unitId));
                        m_diagnosisTvMeterTemp.setText(obdItem.m_szVal);
                    }
                    /* 速度 */
                    obdItem = obdParser.getItem(0x000D);
                    if (null != obdItem) {
                        m_diagnosisTvSpeed.setText(obdItem.m_szVal + "  " + getString(obdItem.m_unitId));
                        Bitmap bmp = Tools.rotateBitmapResource(m_actParent, R.drawable.meter_arrow_speed);
                        m_diagnosisIvSpeedArrow.setImageBitmap(bmp);
                    }
                    /* 蓄电池电压 V */
                    obdItem = obdParser.getItem(0x0042);
                    if ( null !=  obdItem ) {
                        m_diagnosisTvBattery.setText(obdItem.m_szVal + "  " + getString(obdItem.m_unitId));
                    }
                    /* 机油温度 */
                    obdItem = obdParser.getItem(0x005C);
                    if ( null !=  obdItem ) {
                        m_diagnosisTvOilTemp.setText(obdItem.m_szVal + "  " + getString(obdItem.m_unitId));
                    }
                    /* 剩余燃油 */
                    obdItem = obdParser.getItem(0x8B);
                    // Remaining fuel of "0.0" and mileage of "0" leave those rows at the none
                    // text.
                    if ( null !=  obdItem && !obdItem.m_szVal.equals("0.0")) {
                        m_diagnosisTvRemainOil.setText(obdItem.m_szVal + "  " + getString(obdItem.m_unitId));
                    }
                    /* 里程 */
                    obdItem = obdParser.getItem(0x8A);
                    if ( null !=  obdItem && !obdItem.m_szVal.equals("0")) {
                        m_diagnosisTvMileage.setText(obdItem.m_szVal + "  " + getString(obdItem.m_unitId));
                    }
                }
            }
        }
        // Whichever branch ran, the 30-tick countdown then restarts, and its end queries OBD
        // again.
        updateLayoutDiagnosisTimer(1);
        startTimer(1000,1000);
    }

    /**
     * Rebuilds a cmd "23" payload: it keeps the first 16 characters, drops read2 characters
     * starting at the type byte, and rewrites the 4-character length. The type is the hex pair at
     * 16 to 18, and its binary string is scanned by position from the left; a '1' at position 0,
     * 1, 2 or 3 adds 30, 22, 14 or 14 to the base of 2. Type "03" gives "11", so 2 + 22 + 30 = 54
     * characters are dropped.
     */
    private String filtration(final String str){
        String obd;
        String headInfo = str.substring(0, 16);
        int msgType = Integer.parseInt(str.substring(16,18),16);
        String msg = Integer.toBinaryString(msgType);
        int read2 = 2;
        for(int i=msg.length()-1;i>=0;i--){
            if (msg.charAt(i)=='1'){
                switch(i){
                    case 0: read2+=30; break;
                    case 1: read2+=22; break;
                    case 2: read2+=14; break;
                    case 3: read2+=14; break;
                    default: break;
                }
            }
        }
        obd = headInfo + str.substring(16+read2);
        // The length counts bytes after the first 4 hex characters. An obd string of 40 characters
        // gives (40 - 4) / 2 = 18, hex "12", padded to "0012", which replaces the first 4
        // characters.
        String len = Integer.toHexString((obd.length()-4)/2);
        int x1 = len.length();
        for(int i=0;i< 4-x1;i++){ len = "0" + len; }
        return len+obd.substring(4);
    }

    /**
     * Chooses a reverse geocoder for the device position, and a null Baidu pair ends it at once.
     * With isOutside true, the point goes through E2MxGeographic.mx_bd2wgs and mx_inChina with the
     * app's map type. A point inside, or any point when isOutside is false, goes to the Baidu
     * GeoCoder, whose result arrives in m_OnBaiduGeoCoder; other points go to httpQuery with the
     * second coordinate pair.
     */
    private void addRessReverseGeocode(final String szBmapLat,final String szBmapLng,
                                       final String szGmapLat,final String szGmapLng,
                                       final boolean isOutside) {
        do {
            if (null == szBmapLat || null == szBmapLng) {
                break;
            }
            boolean bIsInChina = true;
            LatLng bLatLng = new LatLng(Double.parseDouble(szBmapLat), Double.parseDouble(szBmapLng));
            if ( isOutside ) {
                E2lPoint lPoint = new E2lPoint(bLatLng.latitude, bLatLng.longitude);
                lPoint = E2MxGeographic.mx_bd2wgs(lPoint);
                bIsInChina = E2MxGeographic.mx_inChina(lPoint.m_dLat, lPoint.m_dLng, m_actParent.m_app.m_cfg.m_mapType);
            }
            if (bIsInChina) {
                try { if (null != m_baiduGeoCoder) { m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(bLatLng)); } }
                catch (NullPointerException e) {
                    m_baseTvAddressVal.setText("--");
                    if ( 7 != m_iFrom ) {
                        if (m_devFunSet != null && m_devFunSet.m_bObd) { httpQuery(HTTP_MSG_OBD, "", ""); }
                    }
                }
            }else {
                httpQuery(HTTP_MSG_RG,szGmapLat,szGmapLng);
            }
        } while ( false );
    }


    /**
     * Every call first cancels whatever m_httpRequest has in flight, temperature playback
     * included, and sets a timeout of 35. m_iHttpStatus records the kind of request so the
     * callbacks route the answer.
     */
    private void httpQuery(int status, String szLat, String szLng) {
        m_httpRequest.cancelRequests();m_httpRequest.setTimeOut(35);
        m_iHttpStatus = status;
        switch ( status ) {
            case HTTP_MSG_RG: {
                // The coordinates are copied to fields for the worker thread, because
                // getFromLocation blocks and so runs on a thread of its own.
                Glant = szLat;
                Glnge = szLng;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            List<Address> googleAddress = m_googleGeoCoder.getFromLocation(Double.valueOf(Glant), Double.valueOf(Glnge), 1);
                            Log.i(TAG, "run: " + googleAddress.toString());
                            // The address goes back as message 792 and is applied on the handler's
                            // thread.
                            String address = Tools.Address_googleReverseGeocodeJson(googleAddress);
                            final Message message = m_handler.obtainMessage();
                            message.obj = address;
                            message.what = 792;
                            message.sendToTarget();
                        } catch (Exception e) {
                            LatLng bLatLng = new LatLng(Double.parseDouble(szBmapLat), Double.parseDouble(szBmapLng));
                            if (null != m_baiduGeoCoder) { m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(bLatLng)); }
                        }
                    }
                }.start();
            } break;

            case HTTP_MSG_OBD: {
                aBoolean=false;
                // OBD results arrive in m_rspHdlr with scene query and reach procOnHttpFinish,
                // which saves and renders them.
                m_scene = Scene.query;
                m_httpRequest.ahcToQueryLastObdInfo(m_szUsr, m_szDevDid, m_szDevProtocol, m_rspHdlr);
            } break;

            case HTTP_MSG_FUN: {
                aBoolean =false;
                m_scene = Scene.devinfo;
                m_httpRequest.ahcToGetDevInfo(m_szUsr, m_szDevDid, m_rspHdlr);
            } break;

            default: break;
        }
    }

    /**
     * Cancels both the task and the timer and zeroes the tick count, so the next countdown starts
     * from 30.
     */
    private void stopTimer() {
        if (null != m_tTask) { m_tTask.cancel(); m_tTask = null; }
        if (null != m_Timer) { m_Timer.cancel(); m_Timer = null; }
        m_iTimerCnt = 0;
    }

    /**
     * @param delay    多久后开启
     * @param period   循环时间
     */
    private void startTimer(long delay,long period){
        // Stopping first keeps only one timer alive. The task posts 777 to m_handler rather than
        // changing views on the timer thread.
        stopTimer();
        m_tTask = new TimerTask() {
            @Override
            public void run() {
                Message m = new Message();
                m.what = 777;
                m_handler.sendMessage(m);
            }
        };
        m_Timer = new Timer(TAG);
        m_Timer.schedule(m_tTask, delay, period);
    }

    /**
     * Each title toggles its section based on whether it is shown. Collapsing shows the matching
     * cutOffLines divider and the expand icon; expanding hides the divider and shows the collapse
     * icon.
     */
    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.msg_base_title: {
                if (m_baseLlDetails.isShown()) {
                    cutOffLines[0].setVisibility(View.VISIBLE);
                    m_baseLlDetails.setVisibility(View.GONE);
                    m_baseIvExpandIcon.setImageResource(R.drawable.item_icon_expand_black);
                } else {
                    cutOffLines[0].setVisibility(View.GONE);
                    m_baseLlDetails.setVisibility(View.VISIBLE);
                    m_baseIvExpandIcon.setImageResource(R.drawable.item_icon_collapse_black);
                }
            } break;
            case R.id.msg_extend_title: {
                if (m_extendLlDetails.isShown()) {
                    cutOffLines[1].setVisibility(View.VISIBLE);
                    m_extendLlDetails.setVisibility(View.GONE);
                    m_extendIvExpandIcon.setImageResource(R.drawable.item_icon_expand_black);
                } else {
                    cutOffLines[1].setVisibility(View.GONE);
                    m_extendLlDetails.setVisibility(View.VISIBLE);
                    m_extendIvExpandIcon.setImageResource(R.drawable.item_icon_collapse_black);
                }
            } break;
            case R.id.msg_diagnosis_title: {
                if (m_diagnosisLlDetails.isShown()) {
                    cutOffLines[2].setVisibility(View.VISIBLE);
                    m_diagnosisLlDetails.setVisibility(View.GONE);
                    m_diagnosisIvExpandIcon.setImageResource(R.drawable.item_icon_expand_black);
                } else {
                    cutOffLines[2].setVisibility(View.GONE);
                    m_diagnosisLlDetails.setVisibility(View.VISIBLE);
                    m_diagnosisIvExpandIcon.setImageResource(R.drawable.item_icon_collapse_black);
                }
            } break;
            case R.id.playback_tmp_time_picker:{
                // list_type false sends the chosen range to the temperature chart.
                list_type = false;
                launchPlaybackDurationPickerDialog(getString(R.string.str_msgdlg_playback_temperature_title));
            }break;

            default: break;
        }
    }

    private String Glant="";
    private String Glnge="";
    /**
     * Called from message 792 with an address, or from m_rspHdlr with an empty string for OBD.
     * m_iHttpStatus, not the argument, picks the branch, and any status other than reverse
     * geocoding or OBD throws IllegalStateException.
     */
    private void procOnHttpFinish(String address) {
        if ( HTTP_MSG_RG == m_iHttpStatus) {
            m_actParent.m_szMsgBaseAdr = address;
            Log.i(TAG,"procOnHttpFinish: "+m_actParent.m_szMsgBaseAdr);
            m_baseTvAddressVal.setText(m_actParent.m_szMsgBaseAdr);
            if ( 7 != m_iFrom ) {
                if (m_devFunSet != null && m_devFunSet.m_bObd) { httpQuery(HTTP_MSG_OBD, "", ""); }
            }
        } else if ( HTTP_MSG_OBD == m_iHttpStatus ){
            // The raw OBD body is written to the log path, cached on the parent for later fragment
            // instances, and then rendered.
            Tools.saveFile(Tools.getLogPath() + "HTTP_MSG_OBD.json", m_szResponse);
            m_actParent.m_szMsgDiagnosis = m_szResponse;
            updateHttpDiagnosis();
        } else { throw new IllegalStateException("un-kown http tag in onStart(" + m_iHttpStatus + ") [" + TAG + "]"); }
    }

    /**
     * 播放按钮
     */

    private LinearLayout m_playbackTemp1 = null;
    private LinearLayout m_tempLayout1 = null;
    private TextView m_tempValue1 = null;
    private ImageView m_playbackIvExpandIcon1 = null;
    private TextView m_noData1 = null;
    private ProgressBar m_progressBar1 = null;
    private LineChart lineChart1 = null;
    private String m_szDurationTo1 = "";
    private String m_szDurationFrom1= "";
    private TextView msg_playback_title = null;

    /**
     * Uses the same toggle rule as procOnClick for the light section, with cutOffLines[4]. Its
     * time picker sets list_type true so the range goes to the light chart.
     */
    private void procOnClick1(View v) {
        if (v.getId() == R.id.msg_playback_title) {
            if (m_playbackTemp1.isShown()) {
                cutOffLines[4].setVisibility(View.VISIBLE);
                m_playbackTemp1.setVisibility(View.GONE);
                m_playbackIvExpandIcon1.setImageResource(R.drawable.item_icon_expand_black);
            } else {
                cutOffLines[4].setVisibility(View.GONE);
                m_playbackTemp1.setVisibility(View.VISIBLE);
                m_playbackIvExpandIcon1.setImageResource(R.drawable.item_icon_collapse_black);
            }
        }else if (v.getId()==R.id.playback_tmp_time_picker){
            list_type = true;
            launchPlaybackDurationPickerDialog(getString(R.string.str_msgdlg_playback_Photoreceptor_title));
        }
    }

    /**
     * 回放提示
     */
    private void launchPlaybackDurationPickerDialog(String title) {
        // The item order is the index contract with onPlaybackDurationMenuItemClick: 0 today, 1
        // yesterday, 2 the day before, 3 custom. Dialog id 2 makes itemClickListener forward the
        // choice.
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.playback_today));
        list.add(getString(R.string.playback_yesterday));
        list.add(getString(R.string.playback_day_before_yesterday));
        list.add(getString(R.string.str_app_main_popup_list_menu_usr_define));
        DialogButton dialogButton = new DialogButton(m_actParent, list);
        dialogButton.setTitle(title);
        dialogButton.setItemClickListener(itemClickListener);
        dialogButton.setId(2);
        dialogButton.show();

    }

    /**
     * 播放范围提示
     * @param menuIndex
     */
    private void onPlaybackDurationMenuItemClick(int menuIndex) {
        // Indexes 0 to 2 go straight to durationTime as days back, and then the chart chosen by
        // list_type reloads. Index 3 opens OptActPlayBackDurationSelector with a 24-hour limit
        // through toIntent, and its answer returns in onActivityResult with code 1281.
        if (3 != menuIndex) {
            durationTime(menuIndex);
            if (list_type){
                toTemPlayback1();
            }else {
                toTemPlayback();
            }
            Log.w(TAG,"Uct: "+m_szDurationFrom+" -> "+m_szDurationTo);
        }else {
            Intent intent = new Intent(m_actParent, OptActPlayBackDurationSelector.class);
            Bundle bundle = new Bundle();
            bundle.putString("msg_det",getString(R.string.str_msgdlg_playback_temperature_set_duration_limit));
            bundle.putString("actTitle",getString(R.string.str_msgdlg_playback_temperature_title));
            bundle.putInt("hours_cnt",TIME_LIMIT_HOUR);
            intent.putExtras(bundle);
            toIntent(intent, true, 1281, false);
        }
    }

    /**
     * 图像显示温度
     * @param yValkue 数据点
     * @param strId 内容
     */
    private void setVal(List<Entry> yValkue,int strId) {
        // isAdded guards getString, which needs an attached fragment. The data is a single blue
        // line with no circles or value labels, and it replaces whatever was drawn.
        LineDataSet set1 = new LineDataSet(yValkue,isAdded() ? getString(strId):"");
        set1.setColor(Color.BLUE);
        set1.setCircleColor(Color.RED);
        set1.setDrawCircles(false);//坐标点是否圆形
        set1.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData lineData = new LineData(dataSets);
        lineChart.clear();
        lineChart.setData(lineData);
        lineChart.notifyDataSetChanged();
    }

    private ArrayList<Entry> lightList = new ArrayList<>();
    private ArrayList<String> lightxValues = new ArrayList<>();
    private void setVal1(List<Entry> yValkue,int strId) {
        // Does the same as setVal for the light chart.
        LineDataSet set1 = new LineDataSet(yValkue,isAdded() ? getString(strId):"");
        set1.setColor(Color.BLUE);
        set1.setCircleColor(Color.RED);
        set1.setDrawCircles(false);//坐标点是否圆形
        set1.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData lineData = new LineData(dataSets);
        lineChart1.clear();
        lineChart1.setData(lineData);
        lineChart1.notifyDataSetChanged();
    }

    /**
     * http请求
     * @param response
     * @param type 是光感，还是温度
     */

    private void procOnPbHttpFinish(final String response,final int type){
        // The TimerTask serves only as the thread's Runnable; Gson maps the response body to
        // Points.
        Thread thread = new Thread(new TimerTask() {
            @Override
            public void run() {
                Gson gson = new Gson();
                Log.i(TAG, "run: "+response);
                Points points = gson.fromJson(response, Points.class);
                // Parsing and filtering happen on this worker thread. Only the finished list goes
                // to the handler as 788, with arg1 1 for light and anything else for temperature.
                // No points go as an empty list, which the handler shows as no data.
                if ("0".equals(points.getErrorcode())) {
                    final Message message = m_handler.obtainMessage();
                    message.what = 788;
                    message.arg1 = type;
                    if (null == points.getData() || 0 == points.getData().length) {
                        message.obj = new ArrayList<Entry>();
                    } else if (type==1){
                        message.obj=Pointfilter1(points.getData());
                    }else {
                        message.obj=Pointfilter(points.getData());
                    }
                    message.sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * 温度 数据处理
     * @param points
     * @return
     */
    private List<Entry> Pointfilter(PlaybackPoint[] points){
        // Appends to the pointList and xValues fields that toTemPlayback reset, and returns
        // pointList itself. Sensor 1 reads getTmp1, and any other value reads getTemperature.
        timeConversion timeConversion = new timeConversion();
        int sensor = m_devFunSet1.getSensorT();
        // -273.15 marks a missing reading. It never becomes a chart point or an x label, so each
        // entry's x stays the index of its label.
        if (points[0].getTemperature() != -273.15f){
            // The first valid sample is added before the loop; when the loop reaches index 0 its
            // value equals the last point, so it is not added a second time.
            if (sensor == 1){
                pointList.add(new Entry(0, points[0].getTmp1()));//设置第一个点
            }else{
                pointList.add(new Entry(0, points[0].getTemperature()));//设置第一个点
            }
            xValues.add(timeConversion.parseSvrTime2Locale(points[0].getGpsT()));
        }
        Log.i(TAG, "points.length = " + points[0].getGpsT());
        for(int i=0; i<points.length;i++) {
            Float tmp;
            if (sensor == 1){
                tmp = points[i].getTmp1();
            }else{
                tmp = points[i].getTemperature();
            }
            // A point is added only when the value differs from the last plotted one (the first
            // valid one starts the list), so runs of equal readings collapse to their first
            // sample. Each Entry's x is its list index, which the axis formatter and selection
            // listener use to look up xValues.
            if (pointList.size() == 0 || pointList.get(pointList.size() - 1).getY() != tmp) {
                if (tmp != -273.15f){
                    xValues.add(timeConversion.parseSvrTime2Locale(points[i].getGpsT()));
                    pointList.add(new com.github.mikephil.charting.data.Entry(pointList.size(), tmp));
                }
            }
        }
        Log.i(TAG, "xValues.size() = " + xValues.size() + ", pointList.size() = " +pointList.size());
        return pointList;
    }

    /**
     * 光感  数据处理
     * @param points
     * @return
     */
    private List<Entry> Pointfilter1(PlaybackPoint[] points){
        // Keeps every sample, with no filtering of equal or missing values. Sample 0 is added
        // before the loop and again at i 0, so both lists end with points.length + 1 items and
        // each Entry x stays equal to its label index.
        timeConversion timeConversion = new timeConversion();
        lightList.add(new Entry(0, points[0].getLight()));//设置第一个点
        Log.i(TAG, "points.length = " + points.length);
        lightxValues.add(timeConversion.parseSvrTime2Locale(points[0].getGpsT()));
        for(int i=0; i<points.length;i++) {
            lightxValues.add(timeConversion.parseSvrTime2Locale(points[i].getGpsT()));
            lightList.add(new Entry(lightList.size(), points[i].getLight()));
        }
        Log.i(TAG, "xValues.size() = " + lightxValues.size() + ", pointList.size() = " +lightList.size());
        return lightList;
    }

     /** 判断是否成功
     */
    public boolean isJudge(String m_szResponse){
        // True only when the body parses as a JSON object whose "errorcode" reads "0"; a numeric 0
        // also passes, since getString turns it into "0". Non-JSON text or a missing key raises
        // org.json.JSONException and gives false.
        boolean data = false;
        try {
            org.json.JSONObject object = new org.json.JSONObject(m_szResponse);
            if (object.getString("errorcode").equals("0")){
                data = true;
            }
        } catch (org.json.JSONException e) {
            data=false;
        }
        return data;
    }

    /**
     * 格式化字符串
     * @param time
     * @param type
     * @return
     */
    public String formatting(String time,int type){
        // Returns the space-separated part at index type: 0 is the part before the first space and
        // 1 the part after it, for a "<date> <time>" label. A null time makes split throw, and the
        // empty string is returned.
        String s = "";
        String[]str;
        try {
            str = time.split(" ");
        }catch (Exception e){
            return s;
        }
        s = str[type];
        return s;
    }
}

/*
 * Shows one tracked device's detail tab. It covers basic info (name, IMEI, time, battery, and an
 * address from reverse geocoding), extended info, an OBD panel refreshed on a 30-tick countdown,
 * temperature/humidity and light charts built from sensor history, and Excel/PDF export.
 * onCreateView copies the arguments into fields through parserBundle and initVal, then initWidget
 * binds views, inflates optional stubs per device config and starts the first queries. Network
 * callbacks and worker threads hand results to m_handler on the main looper as messages 777, 788,
 * 792, 801 and 802. The parent activity caches the address and OBD response, so a non-empty cached
 * value is reused instead of queried again.
 */
package com.lorvetix.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welveTo.AppBaseFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.itextpdf.text.DocumentException;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lDirection;
import com.jalroLix.E2lPoint;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.DevCnf;
import com.util.DevFunSet;
import com.util.ExcelUtil;
import com.util.ExportedEntity;
import com.util.JsonParser;
import com.util.ObdItem;
import com.util.ObdParser;
import com.util.PdfItextUtil;
import com.util.PlaybackPoint;
import com.util.Points;
import com.util.Tools;
import com.util.Track;
import com.util.timeConversion;
import com.widget.DialogButton;
import com.widget.DialogButtonExport;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;

public class AppMoreInfoTabMsg extends AppBaseFragment
{
    /**
     * Serves as the log tag and as the broadcast action: onStart filters on it and the receiver
     * only reacts to intents carrying it.
     */
    static final String TAG = "AppMoreInfoTabMsg";
    /**
     * Hour cap passed as "hours_cnt" to the duration selector when a chart's custom range is
     * picked.
     */
    public static final int TIME_LIMIT_HOUR = 24;
    /**
     * Hour cap for a custom export range; 2160 hours is 90 days.
     */
    public static final int EXPORT_TIME_LIMIT_HOUR = 2160;

    /**
     * Five separator slots: 0 base, 1 extended, 2 diagnosis, 3 temperature chart, 4 light chart.
     * Slots 2 to 4 stay null unless their stub is inflated, so code touching them must first know
     * the section exists.
     */
    private View [] cutOffLines;
    private DevCnf devCnf;
    private HttpWrap httpWrap;
    private DialogButtonExport dialogButtonExport;
    private ExportedEntity exportedEntity;

    /**
     * Only dialog id 2, set in launchPlaybackDurationPickerDialog, is handled, and position -1
     * (nothing chosen) is ignored.
     */
    private DialogButton.OnItemClickListener itemClickListener = (id, position, str) -> {
        if (id == 2 && -1 != position)
        {
            onPlaybackDurationMenuItemClick(position);
        }
    };
    //温湿度图表数据
    private ArrayList<Entry> pointList_AT = new ArrayList<>();
    /**
     * Chart series use an x value that indexes xValues, which holds local "date time" strings used
     * for axis labels and selection text.
     */
    private ArrayList<Entry> humidityList = new ArrayList<>();
    private ArrayList<Entry> pointList_EX = new ArrayList<>();
    private ArrayList<String> xValues = new ArrayList<>();
    //光敏状态数据
    private ArrayList<Entry> lightList = new ArrayList<>();
    private ArrayList<String> lightxValues = new ArrayList<>();

    /**
     * Method references let one listener object serve many views; m_OnClick1 is given only to
     * views of the light stub.
     */
    private View.OnClickListener m_OnClick = this::procOnClick;
    private View.OnClickListener m_OnClick1 = this::procOnClick1;


    /**
     * Coordinates are kept as strings and parsed with Double.parseDouble when geocoding, so a
     * non-numeric value throws there.
     */
    private String szBmapLat = "0";
    private String szBmapLng = "0";
    private String szGmapLat = "0";
    private String szGmapLng = "0";
    /**
     * Records which httpQuery command ran last. procOnHttpFinish uses it to tell an address result
     * (0) from an OBD result (1).
     */
    private int m_iHttpStatus = 0;
    /**
     * Raw OBD response stored by the callback just before procOnHttpFinish reads it.
     */
    private String m_szResponse = "";
    private String m_szUsr = "";
    private String m_devName = "";
    private String m_szDevDid = "";
    private String m_szDevImei = "";
    private String m_szDevProtocol = "";
    private String m_szModelId = "";
    private String m_szModelName = "";
    private String m_szModelFun = "";
    private String m_sTimeRegister = "";
    private String registered = "";
    private String m_sTimeExpired = "";
    private String m_sTimeZone = "";
    private Timer m_Timer = null;
    private TimerTask m_tTask = null;
    /**
     * Number of 1-second ticks since startTimer; compared with OBD_HEART_BEAT and reset to 0 by
     * stopTimer.
     */
    private int m_iTimerCnt = 0;
    /**
     * Created in onCreateView before initWidget, because updateLayoutBase may start a Baidu
     * reverse geocode right away.
     */
    private GeoCoder m_baiduGeoCoder = null;
    private Geocoder m_googleGeoCoder = null;

    private LinearLayout m_baseLlDetails = null;
    private ImageView m_baseIvExpandIcon = null;
    private TextView m_baseTvNameVal = null;
    private TextView m_baseTvImeiVal = null;
    private TextView m_baseTvTimeVal = null;
    private TextView m_baseTvStatusVal = null;
    private TextView m_baseTvBatteryVal = null;
    private TextView m_baseTvAddressVal = null;
    private TextView m_characteristic = null; //特征信息
    private RelativeLayout m_baseRlStatus = null;
    private RelativeLayout m_baseRlBattery = null;
    private RelativeLayout m_baseRlAddress = null;
    private RelativeLayout m_baseRlTime = null;

    private LinearLayout m_extendLlDetails = null;
    private ImageView m_extendIvExpandIcon = null;
    private TextView m_extendTvModelVal = null;
    private TextView m_extendTvRegVal = null;
    private TextView m_extendTvExpireVal = null;
    private TextView m_extendTvAcc = null;

    private ImageView m_diagnosisIvExpandIcon = null;
    private RelativeLayout m_diagnosisRlHeartbeat = null;
    private TextView m_diagnosisTvHeartbeat = null;
    private RelativeLayout m_diagnosisRlProgressBar = null;
    private LinearLayout m_diagnosisLlDetails = null;
    private FrameLayout m_diagnosisMeter = null;
    private ImageView m_diagnosisIvRmpArrow = null;
    private ImageView m_diagnosisIvSpeedArrow = null;
    private ImageView msg_base_details_icon_val=null;

    private TextView m_diagnosisTvMeterTemp = null;
    private RelativeLayout m_diagnosisRlProgress = null;
    private TextView m_diagnosisTvTime = null;
    private TextView m_diagnosisTvRMP = null;
    private TextView m_diagnosisTvSpeed = null;
    private TextView m_diagnosisTvBattery = null;
    private TextView m_diagnosisTvCoolantTemp = null;
    private TextView m_diagnosisTvOilTemp = null;
    private TextView m_diagnosisTvRemainOil = null;
    private TextView m_diagnosisTvMileage = null;

    private LinearLayout m_playbackTemp=null;
    private LinearLayout m_playbackTemp1=null;
    private LinearLayout m_tempLayout=null;
    private LinearLayout m_tempLayout1 = null;
    private TextView m_tempValue=null;
    private TextView m_tempValue_right=null;
    private TextView m_tempValue1=null;
    private TextView m_tempValue1_right=null;
    private LineChart lineChart=null;
    private TextView playback_title=null;
    private LineChart lineChart1=null;
    private ImageView m_playbackIvExpandIcon = null;   //温湿度图表
    private ImageView m_playbackIvExpandIcon1 = null;  //光敏图表
    private TextView m_noData=null;
    private TextView m_noData1=null;
    private ProgressBar m_progressBar=null;
    private ProgressBar m_progressBar1=null;

    /**
     * Temperature chart range. It is written as a local time string, then converted in place to
     * UTC by toTemPlayback.
     */
    private String m_szDurationFrom = "";
    private String m_szDurationTo = "";

    /**
     * Light chart range, handled the same way by toTemPlayback1.
     */
    private String m_szDurationFrom1 = "";
    private String m_szDurationTo1 = "";

    private String m_state = "";
    private String pic = "";
    private String m_ExportStartTime="";
    private String m_ExportEndTime="";
    /**
     * True means export as Excel, false as PDF; set from the export dialog's format choice (1 =
     * Excel).
     */
    private boolean Export_format=false;
    private AppMoreInfoTab m_actParent = null;
    private Bundle m_bundle = null;
    private DevFunSet m_devFunSet = null;
    private String battery = null;//电池状态
    /**
     * Defaults to 7 when absent. The value 7 hides the status and address rows, skips extended
     * info and stops every OBD query path.
     */
    private int m_iFrom = 0;
    /**
     * Chooses which chart a shared step acts on: durationTime, the duration result and
     * onPlaybackDurationMenuItemClick write the light fields when true and the temperature fields
     * when false.
     */
    private boolean list_type=false;
    /**
     * -1 until the user picks a range; then 1 for temperature or 2 for light. toTemPlayback sends
     * a request only when it is not -1, and message 788 redraws the chart it names (both charts
     * for -1).
     */
    private int index=-1;
    private final int HTTP_MSG_RG = 0;
    private final int HTTP_MSG_OBD = 1;
    private final int HTTP_MSG_FUN = 2;
    /**
     * Set when the temperature stub is inflated; gates chart redraws in message 788 and decides
     * whether the light stub shows its own title.
     */
    private boolean tempBool=false;
    private boolean lightBool=false;
    private boolean charging;
    /**
     * Countdown length in 1-second ticks before the OBD data is queried again.
     */
    private final int OBD_HEART_BEAT = 30;

    /**
     * Registered by the parent in onStart. It replaces m_bundle with the broadcast extras, so
     * later reads of m_bundle (for example in updateAcc) see the new values.
     */
    private BroadcastReceiver mBroadcastReceiverFromAppMain = new BroadcastReceiver()
    {
        public void onReceive(final Context pContext, final Intent pIntent)
        {
            final String szAction = pIntent.getAction();
            if(null == szAction)    return;
            if(TAG.equals(szAction))
            {
                m_bundle = pIntent.getExtras();
                battery =m_bundle.getString("devExt");//电池状态
                charging = m_bundle.getBoolean("devExtBat",false);
                updateMsg(m_bundle);
            }
        }
    };

    public AppMoreInfoTabMsg()
    {}

    /**
     * Arguments must be non-null, or initVal throws when the view is created.
     */
    public static AppMoreInfoTabMsg newInstance(Bundle bundle)
    {
        final AppMoreInfoTabMsg fragment = new AppMoreInfoTabMsg();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container there is no view and initWidget never runs, so all view fields stay
        // null.
        if(null == container)
        {
            return null;
        }
        final View view = inflater.inflate(R.layout.app_more_info_tab_msg, container, false);
        // The host activity must be an AppMoreInfoTab; the cast and the null check enforce it
        // before anything else uses m_actParent.
        m_actParent = (AppMoreInfoTab)getActivity();
        if(null == m_actParent)
        {
            throw new IllegalStateException("Parent's Activity null in [" + TAG + "]") ;
        }
        m_baiduGeoCoder = GeoCoder.newInstance();
        m_baiduGeoCoder.setOnGetGeoCodeResultListener(m_OnBaiduGeoCoder);
        // Obtained before initWidget, because initWidget can send sensor queries through it
        // immediately.
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_actParent.m_app.getLangVal());
        // Must run before initWidget, which reads devCnf, m_state, m_szModelId and the other
        // fields that initVal sets.
        parserBundle();
        initWidget(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Registered in onStart and removed in onStop, so broadcasts only update the fragment
        // while it is started.
        final IntentFilter filter = new IntentFilter(TAG);
        m_actParent.setBroadReceiver(mBroadcastReceiverFromAppMain, filter);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if(null != m_actParent)
        {
            m_actParent.removeBroadReceiver(mBroadcastReceiverFromAppMain);
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancels the OBD countdown so no tick message reaches the handler after the fragment is
        // gone.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Routes results by request code. 1281 comes from the chart's custom range picker, 12291
        // from the icon editor, and 1539 from the export custom range picker. 1541 carries an
        // edited device name.
        switch(requestCode)
        {
            case 1281:
                procOnActivityResultReqSetDurtion(resultCode, data);
            break;
            case 12291:
                UpdateIconOnActivityResult(resultCode, data);
                break;
            case 1541:
                UpdateOnActivityResult(resultCode,data);
                break;
            case 1539:
                ButtonNewOnActivityResult(resultCode,data);
                break;
            default:
                break;
        }
    }
    private void UpdateOnActivityResult(int resultCode, Intent data){
        // -1 is Activity.RESULT_OK. The name is also written back into m_bundle so later reads of
        // the bundle keep the edited name.
        if(-1 == resultCode && null != data)
        {
            final Bundle bundle = data.getExtras();
            if(null != bundle && bundle.containsKey("devName"))
            {
                final String szName = bundle.getString("devName");
                m_bundle.putString("devName", szName);
                m_devName = szName;
                m_baseTvNameVal.setText(szName);
            }
        }
    }
    private void UpdateIconOnActivityResult(int resultCode, Intent data){
        // The icon editor reports success with result code 8196 rather than RESULT_OK.
        if(8196 == resultCode && null != data)
        {
            final Bundle bundle = data.getExtras();
            if(null != bundle && bundle.containsKey("read_key"))
            {
                pic = bundle.getString("read_key");
                msg_base_details_icon_val.setImageResource( m_actParent.getDevIconImage(pic,true));
            }
        }
    }
    private boolean isJurisdiction(){
        // Both the parent's permission flag and AppContext.power != 2 are required; power 2 is
        // also the level at which updateLayoutBase shortens the IMEI.
        if(m_actParent.isM_permission() && AppContext.power != 2){
            return true;
        }else{
            m_actParent.showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_tip_permission));
            return false;
        }
    }
    /**
     * 导出自定义时间段返回
     */
    private void ButtonNewOnActivityResult(int resultCode, Intent data){
        // Only the two year fields are checked for -1; the other parts are passed on as read. The
        // dialog shows the local range, then the fields are converted to UTC for the later
        // TrackSensor request. dialogButtonExport exists here because this picker is opened from
        // that dialog.
        if (-1 == resultCode && null != data)
        {
            final Bundle bundle = data.getExtras();

            if(null != bundle)
            {
                timeConversion timeConversion=new timeConversion();
                int Year_start= bundle.getInt("durYear",-1);
                int Month_start= bundle.getInt("durMonth",-1);
                int Day_start= bundle.getInt("durDay",-1);
                int Hours_start= bundle.getInt("durHourStart",-1);
                int minutes_start= bundle.getInt("durMinutesStart",-1);
                int Year_end= bundle.getInt("durYearEnd",-1);
                int Month_end= bundle.getInt("durMonthEnd",-1);
                int Day_end= bundle.getInt("durDayEnd",-1);
                int Hours_end= bundle.getInt("durHourEnd",-1);
                int minutes_end= bundle.getInt("durMinutesEnd",-1);
                if(-1!=Year_start&&-1!=Year_end){
                    m_ExportStartTime=timeConversion.date2String(Year_start,Month_start,Day_start,Hours_start,minutes_start);
                    m_ExportEndTime=timeConversion.date2String(Year_end,Month_end,Day_end,Hours_end,minutes_end);
                    dialogButtonExport.DateShow(m_ExportStartTime,m_ExportEndTime);
                    //转为UTC时间
                    m_ExportStartTime = timeConversion.parseLocaleTime2Uct(m_ExportStartTime);
                    m_ExportEndTime = timeConversion.parseLocaleTime2Uct(m_ExportEndTime);
                }
            }
        }
    }
    /**
     * 点击时间选择返回回调
     */
    private void procOnActivityResultReqSetDurtion(int resultCode, Intent data)
    {
        // list_type still holds the chart whose time picker was tapped (false from procOnClick,
        // true from procOnClick1), so the result goes to that chart. The range is stored as local
        // time; the playback method converts it to UTC.
        if (-1 == resultCode && null != data)
        {
            final Bundle bundle = data.getExtras();

            if(null != bundle)
            {
                int Year_start= bundle.getInt("durYear",-1);
                int Month_start= bundle.getInt("durMonth",-1);
                int Day_start= bundle.getInt("durDay",-1);
                int Hours_start= bundle.getInt("durHourStart",-1);
                int minutes_start= bundle.getInt("durMinutesStart",-1);
                int Year_end= bundle.getInt("durYearEnd",-1);
                int Month_end= bundle.getInt("durMonthEnd",-1);
                int Day_end= bundle.getInt("durDayEnd",-1);
                int Hours_end= bundle.getInt("durHourEnd",-1);
                int minutes_end= bundle.getInt("durMinutesEnd",-1);
                if(-1!=Year_start&&-1!=Year_end){
                    //其中一个时间段 |
                    if(list_type){
                        // Setting index before the call lets message 788 redraw only the light
                        // chart when the response arrives.
                        m_szDurationFrom1=timeConversion.date2String(Year_start,Month_start,Day_start,Hours_start,minutes_start);
                        m_szDurationTo1=timeConversion.date2String(Year_end,Month_end,Day_end,Hours_end,minutes_end);
                        index=2;
                        toTemPlayback1();
                    }else{
                        m_szDurationFrom=timeConversion.date2String(Year_start,Month_start,Day_start,Hours_start,minutes_start);
                        m_szDurationTo=timeConversion.date2String(Year_end,Month_end,Day_end,Hours_end,minutes_end);
                        index=1;
                        toTemPlayback();
                    }
                }
            }
        }
    }

    /**
     * Applies a live update broadcast; each part changes only when its key is present, so missing
     * keys leave the display as it is.
     */
    private void updateMsg(Bundle bundle)
    {
        if(bundle.containsKey("state"))
        {
            setInfoState(bundle.getString("state"));
        }
        if(null != bundle.getString("devTime"))
        {
            m_baseTvTimeVal.setText(bundle.getString("devTime"));
        }
        // 0 is View.VISIBLE, so battery text changes only when updateLayoutBase decided the
        // battery row applies to this device.
        if(0 == m_baseRlBattery.getVisibility() && bundle.containsKey("devExt"))
        {
            String szTemp;
            // Charging takes priority over the percentage. For devExt "80" without devExtBat the
            // text becomes "80%".
            final boolean isCharging = bundle.containsKey("devExtBat") && bundle.getBoolean("devExtBat");
            if(isCharging)
            {
                szTemp = "(" + getString(R.string.location_view_bat_In_the_charging) + ")";
            }
            else
            {
                szTemp = bundle.getString("devExt", "") + "%";
            }
            m_baseTvBatteryVal.setText(szTemp);
        }
        // m_extendTvAcc is null unless the config enables ACC, and isAdded guards the
        // getString-based text.
        if(bundle.containsKey("devAcc") && null != m_extendTvAcc && isAdded())
        {
            updateAcc();
        }
        // Either coordinate pair triggers geocoding, but all four fields are overwritten, so a
        // pair missing from the bundle becomes null. addRessReverseGeocode acts only when the
        // Baidu pair is non-null.
        if((null != bundle.getString("devBmapLat") && null != bundle.getString("devBmapLng")) ||
           (null != bundle.getString("devGmapLat") && null != bundle.getString("devGmapLng")))
        {
            this.szBmapLat = bundle.getString("devBmapLat");
            this.szBmapLng = bundle.getString("devBmapLng");
            this.szGmapLat = bundle.getString("devGmapLat");
            this.szGmapLng = bundle.getString("devGmapLng");
            addRessReverseGeocode(szBmapLat, szBmapLng, szGmapLat, szGmapLng, true);
        }
    }

    /**
     * Reads m_bundle, not the broadcast argument. "0" means no status, "2" means on, and any other
     * value (including null or "1") shows off.
     */
    private void updateAcc()
    {
        final String szAcc = m_bundle.getString("devAcc");
        int iTextId = R.string.str_app_setting_acc_off;
        if("0".equals(szAcc))
        {
            iTextId = R.string.str_app_setting_acc_no_status;
        }
        else if("2".equals(szAcc))
        {
            iTextId = R.string.str_app_setting_acc_on;
        }
        m_extendTvAcc.setText(iTextId);
    }

    private void parserBundle()
    {
        m_bundle = getArguments();
        initVal();
    }

    /**
     * Fills fields with defaults when keys are missing: from 7, protocol "4", model "0", time zone
     * "0", and a placeholder string for the device id. devCnf has no default, yet initWidget
     * dereferences it, so the arguments must carry "devCnf".
     */
    private void initVal()
    {
        if(null == m_bundle)
        {
            throw new IllegalStateException("[AppMoreInfoTabMsg.getArguments()]");
        }
        m_iFrom = m_bundle.getInt("from", 7);
        if(m_bundle.containsKey("usrId"))
        {
            m_szUsr = m_bundle.getString("usrId");
        }
        if(m_bundle.containsKey("devName"))
        {
            m_devName = m_bundle.getString("devName");
        }
        if(m_bundle.containsKey("devPic"))
        {
            pic = m_bundle.getString("devPic");
        }
        if(m_bundle.containsKey("devDid"))
        {
            m_szDevDid = m_bundle.getString("devDid");
        }else{
            m_szDevDid= getString(R.string.str_monitor_details_txt_value);
        }
        if(m_bundle.containsKey("devImei"))
        {
            m_szDevImei = m_bundle.getString("devImei");
        }
        if(m_bundle.containsKey("state"))
        {
            m_state = m_bundle.getString("state");
        }
        if (m_bundle.containsKey("devCnf"))
        {
            devCnf = m_bundle.getParcelable("devCnf");
        }
        if (m_bundle.containsKey("devProtocol"))
        {
            m_szDevProtocol = m_bundle.getString("devProtocol");
        }
        else
        {
            m_szDevProtocol = "4";
        }
        if (m_bundle.containsKey("modelId"))
        {
            m_szModelId = m_bundle.getString("modelId");
        }else{
            m_szModelId = "0";
        }
        if(m_bundle.containsKey("modelName"))
        {
            m_szModelName = m_bundle.getString("modelName");
        }
        if (m_bundle.containsKey("modelFun"))
        {
            m_devFunSet = m_bundle.getParcelable("modelFun");
        }
        if(m_bundle.containsKey("devExt"))
        {
            battery =m_bundle.getString("devExt");//电池状态
            charging = m_bundle.getBoolean("devExtBat",false);
        }
        if(m_bundle.containsKey("timeRegister"))
        {
            m_sTimeRegister = m_bundle.getString("timeRegister");
        }
        if(m_bundle.containsKey("registered"))
        {
            registered = m_bundle.getString("registered");
        }
        if(m_bundle.containsKey("timeExpired"))
        {
            m_sTimeExpired = m_bundle.getString("timeExpired");
        }
        if (m_bundle.containsKey("timeZone"))
        {
            m_sTimeZone = m_bundle.getString("timeZone");
        }
        else
        {
            m_sTimeZone = "0";
        }
    }

    /**
     * "0" hides the status, address and time rows. Any other value, including null, shows them.
     */
    private void setInfoState(String szState)
    {
        if("0".equals(szState))
        {
            m_baseRlStatus.setVisibility(View.GONE);
            m_baseRlAddress.setVisibility(View.GONE);
            m_baseRlTime.setVisibility(View.GONE);
        }
        else
        {
            m_baseRlStatus.setVisibility(View.VISIBLE);
            m_baseRlAddress.setVisibility(View.VISIBLE);
            m_baseRlTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds views in a fixed order. Base views come first so state and icon can be applied. The
     * ACC row is bound only when the config enables it. checkModelUpdate then fills base and
     * extended text, and the optional diagnosis, temperature and light stubs are inflated last.
     * Temperature is inflated before light because the light stub reads tempBool.
     */
    private void initWidget(View view)
    {
        m_baseLlDetails = view.findViewById(R.id.msg_base_details);
        m_baseIvExpandIcon = view.findViewById(R.id.msg_base_title_expand_icon);
        m_baseTvNameVal = view.findViewById(R.id.msg_base_details_name_val);
        //左侧Icon
        msg_base_details_icon_val=view.findViewById(R.id.msg_base_details_icon_val);
        m_baseTvImeiVal = view.findViewById(R.id.msg_base_details_model_val);
        m_baseTvTimeVal = view.findViewById(R.id.msg_base_details_time_val);
        m_baseTvStatusVal = view.findViewById(R.id.msg_base_details_status_val);
        m_baseTvBatteryVal = view.findViewById(R.id.msg_base_details_battery_val);
        m_baseTvAddressVal = view.findViewById(R.id.msg_base_details_address_val);
        m_baseRlStatus = view.findViewById(R.id.msg_base_details_status_info);
        m_baseRlBattery = view.findViewById(R.id.msg_base_details_battery_info);
        m_baseRlAddress = view.findViewById(R.id.msg_base_details_address_info);
        m_baseRlTime = view.findViewById(R.id.msg_base_details_time_info);
        if(m_bundle.containsKey("state"))
        {
            setInfoState(m_bundle.getString("state"));
        }

        //设备图标
        msg_base_details_icon_val.setImageResource( m_actParent.getDevIconImage(pic,true));


        m_extendLlDetails = view.findViewById(R.id.msg_extend_details);
        m_extendIvExpandIcon = view.findViewById(R.id.msg_extend_title_expand_icon);
        m_extendTvModelVal = view.findViewById(R.id.msg_dev_name_val);
        m_extendTvRegVal = view.findViewById(R.id.msg_base_sales_target_val);
        m_extendTvExpireVal = view.findViewById(R.id.msg_platform_expire_time_val);
        m_characteristic = view.findViewById(R.id.msg_characteristic);
        // Without the ACC flag m_extendTvAcc stays null, which updateAcc's callers check before
        // calling it.
        if(devCnf.getPop().getAcc())
        {
            view.findViewById(R.id.msg_base_details_acc_info).setVisibility(View.VISIBLE);
            m_extendTvAcc = view.findViewById(R.id.msg_base_details_acc_val);
        }
        //分割线 GONE:隐藏 VISIBLE：显示
        cutOffLines = new View[5];
        cutOffLines[0] = view.findViewById(R.id.cut_off_line_base);
        cutOffLines[1] = view.findViewById(R.id.cut_off_line_extend);
        view.findViewById(R.id.msg_base_title).setOnClickListener(m_OnClick);
        view.findViewById(R.id.msg_extend_title).setOnClickListener(m_OnClick);
        view.findViewById(R.id.name_edit_icon).setOnClickListener(m_OnClick);
        view.findViewById(R.id.name_edit).setOnClickListener(m_OnClick);
        // Must follow the extended view binding, because updateLayout writes into those views.
        checkModelUpdate();
        updateLayoutDiagnosis(view);
        updateLayoutTemperature(view);
        updateLayoutPhotoreceptor(view);
        // Chart setup only resets the charts, because index is still -1. This single 24-hour query
        // fills both charts through ParsingSensorHistoryData and message 788 (case -1), and the
        // chart sections start collapsed.
        if(lightBool || tempBool)
        {
            selectAllData(0);
            HideView();
        }
    }

    /*文本超过 masEma 个字符时截断并加省略号*/
    public void setMaxEcplise(final TextView mTextView, final int masEma, final String content){
        mTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTextView.setText(content);
                if(mTextView.getText().length() > masEma){
                    String substring = content.substring(0, masEma) + "...";
                    mTextView.setText(substring);
                }else{
                    removeGlobalOnLayoutListener(mTextView.getViewTreeObserver(),this);
                }
            }
        });
    }

    private void removeGlobalOnLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer == null) {
            return;
        }

        // Before Jelly Bean only the older removal method exists, so the SDK level picks the call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeGlobalOnLayoutListener(listener);
        } else {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    //读取设备特征信息
    private void checkModelUpdate() {
        String txt = m_actParent.m_app.readFileTxt("model");
        if (!"".equals(txt)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(txt);
            } catch (JSONException e) {
            }
            if (null != jsonObject && jsonObject.containsKey(m_szModelId)) {
                m_characteristic.setText(jsonObject.getString(m_szModelId));
            }
        }
        updateLayout();
    }

    private void updateLayout()
    {
        updateLayoutBase();//基本信息
        // Extended info is skipped when opened with from = 7.
        if(7 != m_iFrom)//扩展信息（list不需要显示）
        {
            updateLayoutExtend();
        }
    }

    /**
     * Fills base info. When the parent has no cached address, it reverse geocodes, and the OBD
     * query follows from the geocode listeners. With a cached address it shows it and then uses
     * the cached OBD response or queries a new one. The battery row is decided last.
     */
    private void updateLayoutBase() {
        m_baseTvNameVal.setText(m_devName);
        m_baseTvImeiVal.setText(m_szDevImei);
        if (AppContext.power == 2) {
            // At power level 2 the IMEI is cut to its first three characters plus "..." through
            // setMaxEcplise.
            setMaxEcplise(m_baseTvImeiVal, 3, m_szDevImei);
        }
        m_baseTvTimeVal.setText(m_bundle.getString("devTime"));
        if (m_bundle.containsKey("devAcc") && null != m_extendTvAcc) {
            updateAcc();
        }
        if (7 == m_iFrom) {
            m_baseRlStatus.setVisibility(View.GONE);
            m_baseRlAddress.setVisibility(View.GONE);
        } else {
            if (m_state.equals("0")) {
                m_baseTvTimeVal.setVisibility(View.GONE);
                m_baseTvStatusVal.setVisibility(View.GONE);
                m_baseTvBatteryVal.setVisibility(View.GONE);
            } else {
                m_baseTvTimeVal.setVisibility(View.VISIBLE);
                m_baseTvStatusVal.setVisibility(View.VISIBLE);
                m_baseTvBatteryVal.setVisibility(View.VISIBLE);
            }
            m_baseTvStatusVal.setText(m_bundle.getString("devSpeed"));
            // The parent's cached address is reused, so recreating this fragment does not geocode
            // again.
            if (m_actParent.m_szMsgBaseAdr.equals("")) {
                if (m_bundle.containsKey("devBmapLat")) {
                    this.szBmapLat = m_bundle.getString("devBmapLat");
                }
                if (m_bundle.containsKey("devBmapLng")) {
                    this.szBmapLng = m_bundle.getString("devBmapLng");
                }
                if (m_bundle.containsKey("devGmapLat")) {
                    this.szGmapLat = m_bundle.getString("devGmapLat");
                }
                if (m_bundle.containsKey("devGmapLng")) {
                    this.szGmapLng = m_bundle.getString("devGmapLng");
                }
                addRessReverseGeocode(szBmapLat, szBmapLng, szGmapLat, szGmapLng, true);
            } else {
                m_baseTvAddressVal.setText(m_actParent.m_szMsgBaseAdr);
                if (7 != m_iFrom && null != m_devFunSet && m_devFunSet.m_bObd()) {
                    if (m_actParent.m_szMsgDiagnosis.equals("")) {
                        httpQuery(HTTP_MSG_OBD, "", "");
                    } else {
                        updateHttpDiagnosis();
                    }
                }
            }
        }
        //电池显示
        m_baseRlBattery.setVisibility(View.GONE);
        if (null != devCnf && !"1".equals(m_szDevProtocol) &&
                devCnf.getPop().getBa() && !"15".equals(m_szModelId)) {
            if (null != this.battery && !"invalid".equals(this.battery)) {
                m_baseRlBattery.setVisibility(View.VISIBLE);
                if (charging) {
                    m_baseTvBatteryVal.setText("(" + getString(R.string.location_view_bat_In_the_charging) + ")");
                } else {
                    m_baseTvBatteryVal.setText(this.battery + "%");
                }
            }
        }
    }

    /**
     * A real registration time is converted from server time to local time and shown as
     * "yyyy-MM-dd". The all-zero marker falls back to the separate timeRegister value.
     */
    private void updateLayoutExtend()
    {
        m_extendTvModelVal.setText(m_szModelName);
        //registered  未注册 就显示注册时间
        if (!registered.equals("0000-00-00 00:00:00")) {
            String localeRegistered = new timeConversion().parseSvrTime2Locale(registered);
            m_extendTvRegVal.setText(timeConversion.getTime1(localeRegistered, "yyyy-MM-dd"));
        }else{
            m_extendTvRegVal.setText(m_sTimeRegister);
        }
        m_extendTvExpireVal.setText(m_sTimeExpired);
    }

    /**
     * 0 hides both the countdown and the spinner. 1 shows the seconds left, for example count 12
     * shows "18" with OBD_HEART_BEAT 30. Any other value shows the spinner while a query runs.
     */
    private void updateLayoutDiagnosisTimer(int iCmd)
    {
        if(iCmd == 0)
        {
            m_diagnosisRlHeartbeat.setVisibility(View.GONE);
            m_diagnosisRlProgressBar.setVisibility(View.GONE);
        }
        else if(1 == iCmd)
        {
            m_diagnosisRlHeartbeat.setVisibility(View.VISIBLE);
            m_diagnosisTvHeartbeat.setText("" + (OBD_HEART_BEAT - m_iTimerCnt));
            m_diagnosisRlProgressBar.setVisibility(View.GONE);
        }
        else
        {
            m_diagnosisRlHeartbeat.setVisibility(View.GONE);
            m_diagnosisRlProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateLayoutDiagnosis(View view)
    {
        // The diagnosis stub is inflated only for devices whose function set includes OBD;
        // otherwise every m_diagnosis view stays null.
        if(null != m_devFunSet && m_devFunSet.m_bObd())
        {
            View inflatedView = ((ViewStub)(view.findViewById(R.id.msg_diagnosis))).inflate();

            m_diagnosisIvExpandIcon = inflatedView.findViewById(R.id.msg_diagnosis_title_expand_icon);

            m_diagnosisRlHeartbeat = inflatedView.findViewById(R.id.msg_diagnosis_title_timer);
            m_diagnosisTvHeartbeat = inflatedView.findViewById(R.id.msg_diagnosis_title_timer_val);
            m_diagnosisRlProgressBar = inflatedView.findViewById(R.id.msg_diagnosis_title_procress);
            m_diagnosisLlDetails = inflatedView.findViewById(R.id.msg_diagnosis_details);
            m_diagnosisMeter = inflatedView.findViewById(R.id.diagnosis_meter);
            m_diagnosisIvRmpArrow = inflatedView.findViewById(R.id.diagnosis_meter_rmp_arrow);
            m_diagnosisIvSpeedArrow = inflatedView.findViewById(R.id.diagnosis_meter_speed_arrow);
            m_diagnosisTvMeterTemp = inflatedView.findViewById(R.id.diagnosis_meter_temp_val);
            m_diagnosisRlProgress = inflatedView.findViewById(R.id.diagnosis_meter_progress);
            m_diagnosisTvTime = inflatedView.findViewById(R.id.msg_diagnosis_real_time_val);
            m_diagnosisTvRMP = inflatedView.findViewById(R.id.msg_diagnosis_rmp_val);
            m_diagnosisTvSpeed = inflatedView.findViewById(R.id.msg_diagnosis_speed_val);
            m_diagnosisTvBattery = inflatedView.findViewById(R.id.msg_diagnosis_voltage_val);
            m_diagnosisTvCoolantTemp = inflatedView.findViewById(R.id.msg_diagnosis_temperature_val);
            m_diagnosisTvOilTemp = inflatedView.findViewById(R.id.msg_diagnosis_oil_temperature_val);
            m_diagnosisTvRemainOil = inflatedView.findViewById(R.id.msg_diagnosis_oil_val);
            m_diagnosisTvMileage = inflatedView.findViewById(R.id.msg_diagnosis_mileage_val);

            final View.OnClickListener listener = m_OnClick;
            inflatedView.findViewById(R.id.msg_diagnosis_title).setOnClickListener(listener);

            cutOffLines[2] = inflatedView.findViewById(R.id.cut_off_line_dialog);
            updateLayoutDiagnosisTimer(0);
        }
    }

    /**
     * Only the temperature stub gets the export button. Each tap builds a new export dialog and
     * stores it in dialogButtonExport, which the export callbacks and the custom range result use.
     */
    private void ininLayoutAll(View view){
        final Button button=view.findViewById(R.id.submit_all);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            dialogButtonExport = new DialogButtonExport(m_actParent, m_actParent.m_app.getLangVal());
            dialogButtonExport.setButtonNewOnClick(buttonNewOnClick);
            dialogButtonExport.show();
        });
    }

    private void updateLayoutPhotoreceptor(View view)
    {
        /**
         * 光敏图表
         */
        if(null !=devCnf&& devCnf.getAlm().getS_l()==1){
            lightBool=true;
            list_type=true;
            View inflatedView = ((ViewStub)(view.findViewById(R.id.msg_photoreceptor))).inflate();

            //剪头
            if(!tempBool){
                final View.OnClickListener listener1 = m_OnClick1;
                inflatedView.findViewById(R.id.msg_playback_title1).setOnClickListener(listener1);
                m_playbackIvExpandIcon1 = inflatedView.findViewById(R.id.msg_playback_title_expand_icon);
            }else{
                inflatedView.findViewById(R.id.msg_playback_title1).setVisibility(View.GONE);
            }
            //轨迹节点
            m_playbackTemp1 = inflatedView.findViewById(R.id.playback_temp_layout);
            m_tempLayout1 = inflatedView.findViewById(R.id.temp_chart_layout);
            m_tempValue1 = inflatedView.findViewById(R.id.temp_chart_value);
            m_tempValue1_right= inflatedView.findViewById(R.id.temp_chart_value_right);
            //播放轨迹监听
            inflatedView.findViewById(R.id.playback_tmp_time_picker).setOnClickListener(m_OnClick1);
            //光敏图表分割线
            cutOffLines[4] = inflatedView.findViewById(R.id.cut_off_line_playback);
            //无数据
            m_noData1=inflatedView.findViewById(R.id.playback_tmp_no_data);
            //等待条
            m_progressBar1=inflatedView.findViewById(R.id.playback_tmp_progressbar);
            //图表
            lineChart1=inflatedView.findViewById(R.id.chart);

            initChartlight();
            durationTime(0);

            // index is still -1, so this only clears the chart and shows the spinner; data comes
            // from selectAllData.
            toTemPlayback1();
        }
    }

    private void updateLayoutTemperature(View view)
    {
        /**
         * 温度图表
         */
        if(null !=devCnf&& devCnf.getPop().isTemp()){
            tempBool=true;
            list_type=false;
            View inflatedView = ((ViewStub)(view.findViewById(R.id.msg_temperature))).inflate();
            //导出按钮
            ininLayoutAll(inflatedView);

            //轨迹节点
            m_playbackTemp = inflatedView.findViewById(R.id.playback_temp_layout);
            m_tempLayout = inflatedView.findViewById(R.id.temp_chart_layout);
            m_tempValue = inflatedView.findViewById(R.id.temp_chart_value);
            m_tempValue_right=inflatedView.findViewById(R.id.temp_chart_value_right);
            //播放轨迹监听
            final View.OnClickListener listener = m_OnClick;
            inflatedView.findViewById(R.id.msg_playback_title).setOnClickListener(listener);
            inflatedView.findViewById(R.id.playback_tmp_time_picker).setOnClickListener(listener);
            m_playbackIvExpandIcon = inflatedView.findViewById(R.id.msg_playback_title_expand_icon);

            //温度图表分割线
            cutOffLines[3] = inflatedView.findViewById(R.id.cut_off_line_playback);
            //无数据
            m_noData=inflatedView.findViewById(R.id.playback_tmp_no_data);
            //等待条
            m_progressBar=inflatedView.findViewById(R.id.playback_tmp_progressbar);
            //图表
            lineChart=inflatedView.findViewById(R.id.chart);
            playback_title=inflatedView.findViewById(R.id.msg_playback_title_textView_name);
            initChartTemp();
            durationTime(0);
            toTemPlayback();
        }
    }

    /**温度图表设置*/
    private void initChartTemp(){
        Description description=new Description();
        description.setText("");
        lineChart.setDescription(description);
        //是否可以缩放
        lineChart.setScaleYEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.parseColor("#808080"));
        xAxis.setAxisLineWidth(1f);
        // The x value indexes xValues, and the label is the text from the first space on. For
        // "yyyy-MM-dd HH:mm:ss" that is " HH:mm:ss". Indexes past the list give an empty label.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if(value < xValues.size()){
                    String time = xValues.get((int) value);
                    return time.substring(time.indexOf(" "));
                }else {
                    return "";
                }
            }
        });
        xAxis.setLabelRotationAngle(-60);
        xAxis.setEnabled(true);

        YAxis Yright= lineChart.getAxisLeft();
        Yright.setAxisLineColor(Color.parseColor("#808080"));
        Yright.setAxisLineWidth(1f);
        Yright.setAxisMaximum(80);
        Yright.setAxisMinimum(-20);

        Yright.setDrawGridLines(false);
        YAxis YLeft = lineChart.getAxisRight();
        if(devCnf.getPop().getH()){
            playback_title.setText(getString(R.string.playback_sensor_t_h_title));
            YLeft.setAxisLineColor(Color.parseColor("#808080"));
            YLeft.setAxisLineWidth(1f);
            YLeft.setDrawGridLines(false);
            YLeft.setAxisMaximum(100);
            YLeft.setAxisMinimum(0);
        }else{
            playback_title.setText(getString(R.string.playback_sensor_t_title));
            YLeft.setEnabled(false);
        }

        // Dataset order follows setVal (inside, external, humidity). With all three enabled, index
        // 0 is labelled inside, index 1 external, and index 2 gets "%". The time part goes on the
        // left and the date part on the right.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                String time = formatting(xValues.get((int) entry.getX()), 1);
                String date = formatting(xValues.get((int) entry.getX()), 0);

                if (highlight.getDataSetIndex() == 0) {
                    m_tempValue.setText(time + "\t\t" + entry.getY() + "(" + getString(R.string.dev_sensor_inside_temp) + ")");
                } else if (highlight.getDataSetIndex() == 1 && lineChart.getLineData().getDataSetCount() > 2) {
                    m_tempValue.setText(time + "\t\t" + entry.getY() + "(" + getString(R.string.dev_sensor_external_temp) + ")");
                } else {
                    m_tempValue.setText(time + "\t\t" + entry.getY() + "%");
                }
                m_tempValue_right.setText(date);
            }
            @Override
            public void onNothingSelected() {
                m_tempValue.setText("");
                m_tempValue_right.setText("");
            }
        });

    }
    /**光敏图表设置*/
    private void initChartlight(){
        Description description=new Description();
        description.setText("");
        lineChart1.setDescription(description);
        //是否可以缩放
        lineChart1.setScaleYEnabled(false);
        XAxis xAxis = lineChart1.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.parseColor("#808080"));
        xAxis.setAxisLineWidth(1f);
        // Same label rule as the temperature chart, but indexing lightxValues.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if(value < lightxValues.size()){
                    String time = lightxValues.get((int) value);
                    return time.substring(time.indexOf(" "));
                }else {
                    return "";
                }
            }
        });
        xAxis.setLabelRotationAngle(-60);
        xAxis.setEnabled(true);

        YAxis Yright= lineChart1.getAxisLeft();
        Yright.setAxisLineColor(Color.parseColor("#808080"));
        Yright.setAxisLineWidth(1f);
        Yright.setDrawGridLines(false);
        Yright.setAxisMinimum(0);
        YAxis YLeft = lineChart1.getAxisRight();
        YLeft.setEnabled(false);

        lineChart1.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                    String time = formatting(lightxValues.get((int) entry.getX()), 1);
                    String date = formatting(lightxValues.get((int) entry.getX()), 0);
                    m_tempValue1.setText(time + "\t\t" + entry.getY() + "lx");
                    m_tempValue1_right.setText(date);
            }

            @Override
            public void onNothingSelected() {
                m_tempValue1.setText("");
                m_tempValue1_right.setText("");
            }
        });

    }



    /*
       点击播放轨迹
       将周期转化为uct
    */
    private void toTemPlayback() {
        pointList_EX = new ArrayList<>();
        pointList_AT = new ArrayList<>();
        humidityList = new ArrayList<>();
        xValues = new ArrayList<>();
        lineChart.clear();
        m_tempLayout.setVisibility(View.GONE);
        m_noData.setVisibility(View.GONE);
        m_progressBar.setVisibility(View.VISIBLE);

        timeConversion timeConversion = new timeConversion();
        m_szDurationTo = timeConversion.parseLocaleTime2Uct(m_szDurationTo);
        m_szDurationFrom = timeConversion.parseLocaleTime2Uct(m_szDurationFrom);
        if (index != -1) {
            httpWrap.TrackSensor(m_szDevDid, m_szDurationFrom, m_szDurationTo, callback);
        }
    }
    /**
     * 光敏轨迹节点
     */
    private void toTemPlayback1() {
        lightxValues=new ArrayList<>();
        lightList=new ArrayList<>();
        lineChart1.clear();
        m_tempLayout1.setVisibility(View.GONE);
        m_noData1.setVisibility(View.GONE);
        m_progressBar1.setVisibility(View.VISIBLE);
        timeConversion timeConversion = new timeConversion();
        m_szDurationTo1 = timeConversion.parseLocaleTime2Uct(m_szDurationTo1);
        m_szDurationFrom1 = timeConversion.parseLocaleTime2Uct(m_szDurationFrom1);
        if (index != -1) {
            httpWrap.TrackSensor(m_szDevDid, m_szDurationFrom1, m_szDurationTo1, callback);
        }
    }

    /**
     * 按天数计算查询时间段
     */
    private void durationTime(int day) {
        Calendar instance = Calendar.getInstance(Locale.ENGLISH);
        long aDate=24*60*60000*day;
        long hourMillis = instance.get(Calendar.HOUR_OF_DAY)*60*60000;
        long minutesMillis = (instance.get(Calendar.MINUTE)*60000);
        long secondsMillis = (instance.get(Calendar.SECOND)*1000);
        long System_to;
        if(day==0){
            System_to=instance.getTimeInMillis();
        }else {
            System_to=instance.getTimeInMillis()-(aDate-(24*60*60000))-hourMillis-minutesMillis-secondsMillis-1000;
        }
        long System_from = instance.getTimeInMillis()-aDate-hourMillis-minutesMillis-secondsMillis;


        if(list_type){
            m_szDurationTo1 = timeConversion.date2StringFromSystem(new Date(System_to));
            m_szDurationFrom1 = timeConversion.date2StringFromSystem(new Date(System_from));
        }else {
            m_szDurationTo = timeConversion.date2StringFromSystem(new Date(System_to));
            m_szDurationFrom = timeConversion.date2StringFromSystem(new Date(System_from));

        }
    }

    /**
     * 查询从一天前到现在的传感器数据
     */
    private void selectAllData(int day) {
        Calendar instance = Calendar.getInstance(Locale.ENGLISH);
        long hourMillis = instance.get(Calendar.HOUR_OF_DAY)*60*60000;
        long minutesMillis = (instance.get(Calendar.MINUTE)*60000);
        long secondsMillis = (instance.get(Calendar.SECOND)*1000);
        long System_to;
        if(day==0){
            System_to=instance.getTimeInMillis();
        }else {
            System_to=instance.getTimeInMillis()-(24*60*60000*day-(24*60*60000))-hourMillis-minutesMillis-secondsMillis-1000;
        }
        instance.add(Calendar.DAY_OF_MONTH,-1);
        long System_from = instance.getTimeInMillis();

        String szTimeEnd="";
        String szTimeStart="";

        String osTime = timeConversion.date2StringFromSystem(new Date(System_from));
        String lastTime = timeConversion.date2StringFromSystem(new Date(System_to));
        timeConversion timeConversion = new timeConversion();

        szTimeStart= timeConversion.parseLocaleTime2Uct(osTime);
        szTimeEnd = timeConversion.parseLocaleTime2Uct(lastTime);

        httpWrap.TrackSensor(m_szDevDid, szTimeStart, szTimeEnd, callback);
        Log.i(TAG, "onSuccess: 开始查询中，开始时间为=" + szTimeEnd + "  结束时间为=" + szTimeStart);

    }

    /**
     * Collapses whichever chart sections exist and shows their separators. With both present only
     * the temperature icon changes, because the light title is hidden.
     */
    private  void HideView(){
        if(tempBool && lightBool){
            cutOffLines[3].setVisibility(View.VISIBLE);
            m_playbackTemp.setVisibility(View.GONE);
            m_playbackIvExpandIcon.setImageResource(R.mipmap.item_icon_expand_black);
            cutOffLines[4].setVisibility(View.VISIBLE);
            m_playbackTemp1.setVisibility(View.GONE);
        }else if(lightBool){
            cutOffLines[4].setVisibility(View.VISIBLE);
            m_playbackTemp1.setVisibility(View.GONE);
            m_playbackIvExpandIcon1.setImageResource(R.mipmap.item_icon_expand_black);
        }else {
            cutOffLines[3].setVisibility(View.VISIBLE);
            m_playbackTemp.setVisibility(View.GONE);
            m_playbackIvExpandIcon.setImageResource(R.mipmap.item_icon_expand_black);
        }
    }

    /**
     * Handles taps for the base, extended, diagnosis and temperature views. Each title toggles its
     * details and uses isShown to tell the current state.
     */
    private void procOnClick(View view)
    {
        switch (view.getId())
        {
            case R.id.name_edit_icon:
                if (isJurisdiction()) {
                    //设备图标点击
                    final Intent intent = new Intent(m_actParent, AppDevIconUpdate.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("devPic", pic);
                    bundle.putString("devDid", m_szDevDid);
                    intent.putExtras(bundle);
                    m_actParent.toIntent(intent, true, 12291, true);
                }
                break;
            /*
            点击设备名字
            */
            case R.id.name_edit:
                // The name dialog result is not handled here; an edited name comes back through
                // onActivityResult.
                if (isJurisdiction()) {
                    final AppMoreInfoTab actParent = m_actParent;
                    m_actParent.launchEditOneLineDlg(actParent,
                            getString(R.string.str_app_manage_edit_dev_name),
                            getString(R.string.str_app_manage_edit_dev_name_tip),
                            getString(R.string.str_app_manage_edit_dev_name_hint),

                            m_devName,
                            getString(R.string.str_edit_one_line_btn_left_cancel),
                            getString(R.string.str_edit_one_line_btn_right_ok));
                }
                break;
            case R.id.msg_base_title:
                if(m_baseLlDetails.isShown())
                {
                    cutOffLines[0].setVisibility(View.VISIBLE);
                    m_baseLlDetails.setVisibility(View.GONE);
                    m_baseIvExpandIcon.setImageResource(R.mipmap.item_icon_expand_black);
                }
                else
                {
                    cutOffLines[0].setVisibility(View.GONE);
                    m_baseLlDetails.setVisibility(View.VISIBLE);
                    m_baseIvExpandIcon.setImageResource(R.mipmap.item_icon_collapse_black);
                }
                break;
            case R.id.msg_extend_title:
                if(m_extendLlDetails.isShown())
                {
                    cutOffLines[1].setVisibility(View.VISIBLE);
                    m_extendLlDetails.setVisibility(View.GONE);
                    m_extendIvExpandIcon.setImageResource(R.mipmap.item_icon_expand_black);
                }
                else
                {
                    cutOffLines[1].setVisibility(View.GONE);
                    m_extendLlDetails.setVisibility(View.VISIBLE);
                    m_extendIvExpandIcon.setImageResource(R.mipmap.item_icon_collapse_black);
                }
                break;
            case R.id.msg_diagnosis_title:
                if(m_diagnosisLlDetails.isShown())
                {
                    cutOffLines[2].setVisibility(View.VISIBLE);
                    m_diagnosisLlDetails.setVisibility(View.GONE);
                    m_diagnosisIvExpandIcon.setImageResource(R.mipmap.item_icon_expand_black);
                }
                else
                {
                    cutOffLines[2].setVisibility(View.GONE);
                    m_diagnosisLlDetails.setVisibility(View.VISIBLE);
                    m_diagnosisIvExpandIcon.setImageResource(R.mipmap.item_icon_collapse_black);
                }
                break;
            // When both sections exist this one title toggles both, each by its own state. They
            // start collapsed together after HideView, so they stay in step.
            case R.id.msg_playback_title:
                if(m_playbackTemp!=null){//轨迹节点
                    if(m_playbackTemp.isShown())
                    {
                        cutOffLines[3].setVisibility(View.VISIBLE);
                        m_playbackTemp.setVisibility(View.GONE);
                        m_playbackIvExpandIcon.setImageResource(R.mipmap.item_icon_expand_black);
                    }
                    else
                    {
                        cutOffLines[3].setVisibility(View.GONE);
                        m_playbackTemp.setVisibility(View.VISIBLE);
                        m_playbackIvExpandIcon.setImageResource(R.mipmap.item_icon_collapse_black);
                    }
                }
                if(m_playbackTemp1!=null){ //光敏图表
                    if(m_playbackTemp1.isShown())
                    {
                        cutOffLines[4].setVisibility(View.VISIBLE);
                        m_playbackTemp1.setVisibility(View.GONE);
                    }
                    else
                    {
                        cutOffLines[4].setVisibility(View.GONE);
                        m_playbackTemp1.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.playback_tmp_time_picker:
                // Marks the temperature chart as the target before the dialog opens, so the chosen
                // range goes to it.
                list_type=false;
                launchPlaybackDurationPickerDialog(getString(R.string.str_msgdlg_playback_all_title));
                break;
            default:
                break;
        }
    }
    /**
     * 点击onclick1
     */
    private void procOnClick1(View view){
        if(view.getId() ==R.id.msg_playback_title1){
            if(m_playbackTemp1!=null){
                if(m_playbackTemp1.isShown())
                {
                    cutOffLines[4].setVisibility(View.VISIBLE);
                    m_playbackTemp1.setVisibility(View.GONE);
                    m_playbackIvExpandIcon1.setImageResource(R.mipmap.item_icon_expand_black);
                }
                else
                {
                    cutOffLines[4].setVisibility(View.GONE);
                    m_playbackTemp1.setVisibility(View.VISIBLE);
                    m_playbackIvExpandIcon1.setImageResource(R.mipmap.item_icon_collapse_black);
                }
            }
        }else if(view.getId() ==R.id.playback_tmp_time_picker){
            // Marks the light chart as the target of the chosen range.
            list_type=true;
            launchPlaybackDurationPickerDialog(getString(R.string.str_msgdlg_playback_all_title));
        }
    }

    /**
     * Positions 0 to 2 map to durationTime days 0 to 2 (today, yesterday, the day before), and
     * position 3 opens the custom picker. The dialog id 2 is what itemClickListener checks.
     */
    private void launchPlaybackDurationPickerDialog(String szTitle)
    {
        final ArrayList<String> al = new ArrayList<>();
        al.add(getString(R.string.playback_today));
        al.add(getString(R.string.playback_yesterday));
        al.add(getString(R.string.playback_day_before_yesterday));
        al.add(getString(R.string.str_app_main_popup_list_menu_usr_define));
        final DialogButton dialog = new DialogButton(m_actParent, al);
        dialog.setTitle(szTitle);
        dialog.setItemClickListener(itemClickListener);
        dialog.setId(2);
        dialog.show();
    }

    /**
     * Preset ranges set index before playback so message 788 redraws only the matching chart. The
     * custom choice opens a picker limited to TIME_LIMIT_HOUR hours whose result comes back as
     * request 1281.
     */
    private void onPlaybackDurationMenuItemClick(int iPosition)
    {
        if(3 != iPosition)
        {
            durationTime(iPosition);

            if(list_type){
                index=2;
                toTemPlayback1();
            }else{
                index=1;
                toTemPlayback();
            }
            Log.w(TAG, "Uct: " + m_szDurationFrom + " -> " + m_szDurationTo);
        }
        else
        {
            final Intent intent = new Intent(m_actParent, OptActPlayBackDurationSelector.class);

            final Bundle bundle = new Bundle();
            bundle.putString("msg_det", getString(R.string.str_msgdlg_playback_temperature_set_duration_limit));
            bundle.putString("actTitle", getString(R.string.str_msgdlg_playback_all_title));
            bundle.putInt("hours_cnt", TIME_LIMIT_HOUR);
            intent.putExtras(bundle);
            m_actParent.toIntent(intent, true, 1281, false);
        }
    }
    /**
     * TrackSensor callback
     */
    private MyCallback callback = new MyCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(String erroCode, Object query) {
            // query must be an OkHttp Call. A request tagged "lastestObd" stores the failure
            // marker, which updateHttpDiagnosis shows as placeholders and follows with a new
            // countdown.
            if ("lastestObd".equals(((Call) query).request().tag().toString())) {
                if (null != m_actParent.m_app.getErrorTips(erroCode)) {
                    Toast.makeText(m_actParent, m_actParent.m_app.getErrorTips(erroCode), Toast.LENGTH_SHORT).show();
                }
                m_actParent.m_szMsgDiagnosis = "OPT_HTTP_ON_FAILURE";
                updateHttpDiagnosis();
            } else {
                // Any other failure ends the spinner of each chart the config enables and shows
                // its no-data text.
                if (null != devCnf && devCnf.getPop().isTemp()) {
                    m_progressBar.setVisibility(View.GONE);
                    m_tempLayout.setVisibility(View.GONE);
                    m_noData.setVisibility(View.VISIBLE);
                }

                if (null != devCnf && devCnf.getAlm().getS_l() == 1) {
                    m_progressBar1.setVisibility(View.GONE);
                    m_tempLayout1.setVisibility(View.GONE);
                    m_noData1.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onSuccess(String tag, Object object) {
            switch (tag) {
                // The sensor history response is a List of Track. It fills both charts regardless
                // of index, and message 788 then redraws according to index.
                case "trackSensor_http":
                    ParsingSensorHistoryData((List<Track>) object);
                    break;
                case "playback":
                   m_tempValue_right.setText(formatting(m_szDurationTo,0));
                    procOnPbHttpFinish(object.toString(), 0);
                    break;
                case "playbackall":
                    procOnPbHttpFinish(object.toString(), 0);
                    break;
                case "playback1":
                    m_tempValue1_right.setText(formatting(m_szDurationTo1,0));
                    procOnPbHttpFinish(object.toString(), 1);
                    break;
                case "lastestObd":
                    // The response is stored in a field because procOnHttpFinish takes only an
                    // address argument; it relies on m_iHttpStatus still being 1.
                    m_szResponse = (String) object;
                    procOnHttpFinish("");
                    break;
                default:
                    break;
            }
        }
    };
    /*
        解析pointlist 数据
     */
    private void procOnPbHttpFinish(final String szResponse,int i) {
        new Thread(new TimerTask() {
            @Override
            public void run() {
                Gson gson = new Gson();
                Points points= gson.fromJson(szResponse,Points.class);

                if(points.getErrorcode() =="0"||points.getData().length>0){
                    Message tmp=m_handler.obtainMessage();
                    tmp.what=788;
                    tmp.arg1=i;
                    Pointfilter(i,points.getData());
                    tmp.sendToTarget();
                }
            }
        }).start();
    }
    /**
     * 温湿度图表数据
     * @param temperature
     * @param tmp1
     */
    private void setVal(List<Entry> temperature, List<Entry> tmp1){
        ArrayList<ILineDataSet> dataSetArrayList = new ArrayList<>();
        if(devCnf.getPop().getT()){
            LineDataSet set1 = new LineDataSet(temperature, isAdded()?getString(R.string.playback_tmp_description):"");
            set1.setColor(Color.BLUE);
            set1.setCircleColor(Color.GRAY);
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            dataSetArrayList.add(set1);
        }
        if(devCnf.getPop().getT1()){
            LineDataSet set2 = new LineDataSet(tmp1, isAdded()?getString(R.string.playback_tmp_description_ex):"");
            set2.setColor(Color.RED);
            set2.setCircleColor(Color.YELLOW);
            set2.setDrawCircles(false);
            set2.setDrawValues(false);
            dataSetArrayList.add(set2);
        }
        if(devCnf.getPop().getH()){
            LineDataSet set3 = new LineDataSet(humidityList, isAdded()?getString(R.string.playback_tmp_humidity):"");
            set3.setColor(m_actParent.getResources().getColor(R.color.color_usr_list_text_highlight));
            set3.setCircleColor(m_actParent.getResources().getColor(R.color.magenta));
            set3.setDrawCircles(false);
            set3.setDrawValues(false);
            set3.setAxisDependency(YAxis.AxisDependency.RIGHT);
            dataSetArrayList.add(set3);
        }

        LineData lineData = new LineData(dataSetArrayList);
        lineChart.clear();
        lineChart.setData(lineData);
        lineChart.notifyDataSetChanged();
    }
    /**给光敏*/
    private void setVal1(List<Entry> light,int Description){
        LineDataSet set1 = new LineDataSet(light, isAdded()?getString(Description):"");
        set1.setColor(Color.BLUE);
        set1.setCircleColor(Color.RED);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        ArrayList<ILineDataSet> dataSetArrayList = new ArrayList<>();
        dataSetArrayList.add(set1);
        LineData lineData = new LineData(dataSetArrayList);
        lineChart1.clear();
        lineChart1.setData(lineData);
        lineChart1.notifyDataSetChanged();
    }
    /**
     * 播放轨迹节点 过滤
     */
    private void Pointfilter( int TrackSensor,PlaybackPoint[] pointList){
        if(TrackSensor==1){//光敏图表
            setLightListValue(pointList);
        }else{//温湿度图表
            setTempHumListValue(pointList);
        }
    }
    /**
     * 给  lightList
     * 光敏
     */
    private void setLightListValue(PlaybackPoint[] pbList){
        lightList.clear();
        lightxValues.clear();
        timeConversion timeConversion=new timeConversion();
        //把第一个值给光敏集合
        lightList.add(new Entry(0, pbList[0].getLight()));
        String tmp = timeConversion.parseSvrTime2Locale(pbList[0].getTime());
        lightxValues.add(tmp);
        for(int i=0;i<pbList.length;i++){
            lightxValues.add(timeConversion.parseSvrTime2Locale(pbList[i].getTime()));
            lightList.add(new Entry(lightList.size(), pbList[i].getLight()));
        }
    }
    /**
     * 节点温湿度过滤
     * 给湿度
     */
    private void setTempHumListValue(PlaybackPoint[] pbList){
        pointList_AT.clear();
        pointList_EX.clear();
        humidityList.clear();
        xValues.clear();
        timeConversion timeConversion=new timeConversion();
        Float floatAT;
        Float floatEX;
        if(devCnf.getPop().getT() && pbList[0].getTemperature() != - 273.15f){//计理温湿度 false
            pointList_AT.add(new Entry(0, pbList[0].getTemperature()));
        }
        if(devCnf.getPop().getT1()&&pbList[0].getTmp1() != -273.15f){//外理温湿度 false
            pointList_EX.add(new Entry(0, pbList[0].getTmp1()));
        }
        if(devCnf.getPop().getH()){//湿度
            humidityList.add(new Entry(0, pbList[0].getHumidity()));//给humidityList集合 设置值,0角标
        }
        String tmp = timeConversion.parseSvrTime2Locale(pbList[0].getTime());
        xValues.add(tmp);
        for(int i=1;i<pbList.length;i++){
            floatAT = pbList[i].getTemperature();
            floatEX = pbList[i].getTmp1();
            xValues.add(timeConversion.parseSvrTime2Locale(pbList[i].getTime()));
            if(pointList_AT.size()>0){
                if (floatAT != -273.15f){
                    pointList_AT.add(new Entry(pointList_AT.size(), floatAT));
                }
            }
            if(pointList_EX.size()>0){
                if(floatEX != -273.15f){
                    pointList_EX.add(new Entry(pointList_EX.size(), floatEX));
                }
            }
            if(humidityList.size()>0){//humidityList集合大于0
                humidityList.add(new Entry(humidityList.size(), pbList[i].getHumidity()));
            }
        }

    }
    /**
     * MSG_OBD
     * @param iHttpCmd
     * @param gMapLat
     * @param gMapLng
     */
    private void httpQuery(int iHttpCmd, String gMapLat, String gMapLng)
    {
        m_iHttpStatus = iHttpCmd;
        if(0 == iHttpCmd)
        {
            // Copied to fields so the worker thread can read them.
            Glant = gMapLat;
            Glnge = gMapLng;
            (new Thread()
            {
                public void run()
                {
                    try
                    {
                        final String szAddr = Tools.Address_googleReverseGeocodeJson(m_googleGeoCoder.getFromLocation(Double.valueOf(Glant), Double.valueOf(Glnge), 1));
                        final Message msg = m_handler.obtainMessage();
                        msg.obj = szAddr;
                        msg.what = 792;
                        msg.sendToTarget();
                    }
                    catch(Exception e)
                    {
                        final LatLng ptCenter = new LatLng(Double.parseDouble(szBmapLat), Double.parseDouble(szBmapLng));
                        //can throws NullException, 百度国内 无百度地址 走直接百度获取
                        m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                    }
                }
            }).start();
            return;
        }
        else if(1 == iHttpCmd)
        {
            httpWrap.lastestObd(m_szDevDid, m_szDevProtocol,  callback);

        }

    }

    /**
     * Acts only after the Baidu geocoder exists. Status 0 caches and shows the address, then
     * starts the OBD query. Status 1 writes the raw response to HTTP_MSG_OBD.json in the log
     * folder, caches it on the parent and redraws the panel.
     */
    private void procOnHttpFinish(String szAddr)
    {
        if(null != m_baiduGeoCoder)
        {
            if(0 == this.m_iHttpStatus)
            {
                m_actParent.m_szMsgBaseAdr = szAddr;
                m_baseTvAddressVal.setText(m_actParent.m_szMsgBaseAdr);
                if(7 != m_iFrom && null != m_devFunSet && m_devFunSet.m_bObd())
                {
                    Log.i(TAG, "onFailure: 1263");
                    httpQuery(1, "", "");
                }
            }
            else if(1 == this.m_iHttpStatus)
            {
                Tools.saveFile(Tools.getLogPath(getActivity())+"HTTP_MSG_OBD.json",m_szResponse);
                AppMoreInfoTabMsg.this.m_actParent.m_szMsgDiagnosis = m_szResponse;
                updateHttpDiagnosis();
            }
            else
            {
                throw new IllegalStateException("un-kown http tag in onStart(" + this.m_iHttpStatus + ") [" + TAG + "]") ;
            }
        }
    }

    /**
     * Draws the OBD panel from the response cached on the parent. An empty response shows the
     * meter. The failure marker, or any response shorter than 16 characters, shows placeholders.
     * Otherwise the fields are reset to placeholders and then filled from the parsed record. Every
     * path ends by restarting the countdown while the fragment is attached.
     */
    private void updateHttpDiagnosis()//obd
    {
        if(m_actParent.m_szMsgDiagnosis.equals(""))
        {
            m_diagnosisMeter.setVisibility(View.VISIBLE);
        }
        else if(m_actParent.m_szMsgDiagnosis.equals("OPT_HTTP_ON_FAILURE") || m_actParent.m_szMsgDiagnosis.length() < 16)
        {
            m_diagnosisMeter.setVisibility(View.GONE);
            m_diagnosisTvTime.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvRMP.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvSpeed.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvBattery.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvCoolantTemp.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvOilTemp.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvRemainOil.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvMileage.setText(R.string.str_app_fragment_info_http_get_none);
        }
        else
        {
            m_diagnosisTvTime.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvRMP.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvSpeed.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvBattery.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvCoolantTemp.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvOilTemp.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvRemainOil.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvMileage.setText(R.string.str_app_fragment_info_http_get_none);
            m_diagnosisTvMeterTemp.setText(R.string.str_app_fragment_info_http_get_none);
            // The record's "tz" value replaces the time zone taken from the arguments.
            m_sTimeZone = JsonParser.getStrVal4Key(m_actParent.m_szMsgDiagnosis, "tz");
            final String szCmd = JsonParser.getStrVal4Key(m_actParent.m_szMsgDiagnosis, "cmd");
            String szData = JsonParser.getStrVal4Key(m_actParent.m_szMsgDiagnosis, "data");
            // cmd "23" data carries optional blocks that filtration removes before parsing.
            if("23".equals(szCmd)) {
             szData = filtration(szData);
            }
            Log.i(TAG, szData);
            // Data shorter than 16 characters leaves every field as the placeholder set above.
            if(null != szData && 16 <= szData.length())
            {
                m_diagnosisMeter.setVisibility(View.VISIBLE);
                m_diagnosisRlProgress.setVisibility(View.GONE);
                // Items are looked up by numeric id. A missing item keeps its placeholder, and so
                // do a fuel value of "0.0" and a trip value of "0".
                final ObdParser ob = new ObdParser(szData);
                final Date date = new Date(ob.timeStamp());
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String szDate = sdf.format(date);
                m_diagnosisTvTime.setText(szDate);
                final ObdItem obd_rmpIte=ob.getItem(12);
                if(null !=obd_rmpIte){
                    m_diagnosisTvRMP.setText(obd_rmpIte.m_szVal+"  "+getString(obd_rmpIte.m_unitId));
                    Bitmap yourBitmap_rpm =  Tools.rotateBitmapResource(m_actParent,R.mipmap.meter_arrow_rmp);
                    m_diagnosisIvRmpArrow.setImageBitmap(yourBitmap_rpm);
                }
                final ObdItem obd_tempIte=ob.getItem(5);
                if(null !=obd_tempIte){
                    m_diagnosisTvCoolantTemp.setText(obd_tempIte.m_szVal+"  "+getString(obd_tempIte.m_unitId));
                    m_diagnosisTvMeterTemp.setText(obd_tempIte.m_szVal);
                }

                final ObdItem obd_speedIte=ob.getItem(13);
                if(null != obd_speedIte){
                    m_diagnosisTvSpeed.setText(obd_speedIte.m_szVal+"  "+getString(obd_speedIte.m_unitId));
                    Bitmap yourBitmap_rpm =  Tools.rotateBitmapResource(m_actParent,R.mipmap.meter_arrow_speed);
                    m_diagnosisIvSpeedArrow.setImageBitmap(yourBitmap_rpm);
                }

                final ObdItem obd_vehicleBatteryIte=ob.getItem(66);
                if(null != obd_vehicleBatteryIte ){
                    m_diagnosisTvBattery.setText(obd_vehicleBatteryIte.m_szVal+"  "+getString(obd_vehicleBatteryIte.m_unitId));
                }

                final ObdItem OBD_EngineOilTemp=ob.getItem(92);
                if(null !=OBD_EngineOilTemp){
                    m_diagnosisTvOilTemp.setText(OBD_EngineOilTemp.m_szVal+"  "+getString(OBD_EngineOilTemp.m_unitId));
                }

                final ObdItem OBD_FuelLevel=ob.getItem(139);
                if(null != OBD_FuelLevel && !OBD_FuelLevel.m_szVal.equals("0.0")){
                    m_diagnosisTvRemainOil.setText(OBD_FuelLevel.m_szVal+"  "+getString(OBD_FuelLevel.m_unitId));
                }

                final ObdItem OBD_TripOdo=ob.getItem(138);
                if(null != OBD_TripOdo && !OBD_TripOdo.m_szVal.equals("0")){
                    m_diagnosisTvMileage.setText(OBD_TripOdo.m_szVal+"  "+getString(OBD_TripOdo.m_unitId));
                }
            }
        }
        // The countdown restarts only while attached, because it updates views; startTimer also
        // resets the tick count.
        if (isAdded())
        {
            updateLayoutDiagnosisTimer(1);
            startTimer(1000, 1000);
        }
    }

    /**
     * 去掉 cmd 23 数据中的标识位及其后按标识位占用的字节，并重写开头的长度字段
     */
    private String filtration(String hexResult) {
        // The 16-character timestamp prefix is kept. hexResult must have at least 18 characters,
        // and more when flag bits add skips, or substring throws.
        String result = hexResult.substring(0, 16);//时间戳
        //取出标识位 更改截取过滤掉obd位的后续字节
        int sub_index = 2;
        // The flag byte sits at characters 16 to 17. Its binary form is left-padded with zeros,
        // so the string always has 8 characters.
        String s = String.format("%8s", Integer.toBinaryString((Integer.parseInt(hexResult.substring(16, 18), 16)))).replace(' ', '0');
        int x = s.length() - 1;
        // i is a position in that string counted from its leftmost character. A '1' at position 0
        // adds 30 characters, at 1 adds 22, and at 2 or 3 adds 14; later positions add nothing.
        // Example: flag "B0" gives "10110000", so sub_index = 2 + 30 + 14 + 14 = 60 and copying
        // resumes at character 76.
        for (int i = x; i >= 0; i--) {
            char c = s.charAt(i);
            if (c == '1') {
                switch (i) {
                    case 0:
                        sub_index = sub_index + 30;
                        break;
                    case 1:
                        sub_index = sub_index + 22;
                        break;
                    case 2:
                    case 3:
                        sub_index = sub_index + 14;
                }
            }
        }
        // sub_index starts at 2 to step over the two flag characters, so with no bits set copying
        // resumes at character 18.
        result += hexResult.substring(16 + sub_index);
        // The first four characters are replaced by the byte count of the rest, padded to four hex
        // digits. An 80-character result gives (80 - 4) / 2 = 38, which is "26" and becomes
        // "0026".
        String hexString = Integer.toHexString((result.length() - 4) / 2);
        int pos = 4 - hexString.length();
        for (int i = 0; i < pos; i++) {
            hexString = "0" + hexString;
        }
        result = hexString + result.substring(4);
        return result;
    }
    /*
       调用百度API
       Thread线程开启方式
     */
    private void addRessReverseGeocode(String szBmapLat, String szBmapLng,
                                       String szGmapLat, String szGmapLng, boolean bSzIsGps)
    {
        // Without the Baidu pair nothing is queried and the address stays as it was.
        if(null != szBmapLat && null != szBmapLng)
        {
            final LatLng ptCenter = new LatLng(Double.parseDouble(szBmapLat), Double.parseDouble(szBmapLng));
            boolean bCanDoBaiduRgc = true;
            // The Baidu coordinates are converted to WGS. mx_inChina decides whether Baidu reverse
            // geocoding is used, with map type 1 when no config is loaded. Otherwise the other
            // lookup runs through httpQuery(0).
            if(bSzIsGps)
            {
                final E2lPoint e2lPoint = E2MxGeographic.mx_bd2wgs(new E2lPoint(ptCenter.latitude, ptCenter.longitude));
                bCanDoBaiduRgc = E2MxGeographic.mx_inChina(e2lPoint.m_dLat, e2lPoint.m_dLng, (null == m_actParent.m_app.m_cfg?1:m_actParent.m_app.m_cfg.m_mapType));
            }
            if(bCanDoBaiduRgc)
            {
                try
                {
                    //can throws NullException, 百度国内 无百度地址 走else 获取
                    m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                }
                catch(NullPointerException npe)
                {
                    // If the Baidu call throws, the address shows "--" and the OBD query starts
                    // directly, because no geocode callback will arrive to start it.
                    m_baseTvAddressVal.setText("--");
                    if(7 != m_iFrom && null != m_devFunSet && m_devFunSet.m_bObd())
                    {
                        httpQuery(1, "", "");
                    }
                }
            }
            else
            {
                httpQuery(0, szGmapLat, szGmapLng);
            }
        }
    }

    /**
     * Builds an address from a reverse geocode result. Any code other than 1000 shows an error
     * string. Success appends the first POI's district name, direction and distance, and then
     * starts the OBD query.
     */
    private GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener()
    {
        @Override
        public void onRegeocodeSearched(RegeocodeResult pRegeocodeResult, int iCode)
        {
            if (!AppMoreInfoTabMsg.this.isAdded()) return;
            final E2lDirection direction = new E2lDirection(m_actParent);
            String szAddr;
            //1000 为高德查询成功
            if(1000 != iCode)
            {
                szAddr = getString(R.string.str_mksearch_get_poi_error);
            }
            else
            {
                szAddr = pRegeocodeResult.getRegeocodeAddress().getFormatAddress();
                final List<PoiItem> list = pRegeocodeResult.getRegeocodeAddress().getPois();
                if(null != list && 0 != list.size())
                {
                    final LatLonPoint ptCenter = pRegeocodeResult.getRegeocodeQuery().getPoint();
                    // Runs at most once, so only the first POI is described.
                    for(int iIndex = 0; iIndex < 1; ++iIndex)
                    {
                        if (iIndex >= list.size()) break;

                        szAddr += list.get(iIndex).getAdName();
                        szAddr += direction.getDirection(list.get(iIndex).getLatLonPoint(), ptCenter);
                        szAddr += getString(R.string.str_map_distance_about);
                        szAddr += " ";
                        double dDistance = E2MxGeographic.mx_distance(ptCenter.getLongitude(), ptCenter.getLatitude(), list.get(iIndex).getLatLonPoint().getLongitude(), list.get(iIndex).getLatLonPoint().getLatitude());
                        // Below 1000 the distance is shown in whole meters (850.7 gives "850").
                        // From 1000 up it is shown in kilometers with two decimals (1234 gives
                        // "1.23").
                        if(dDistance - 1000 < 0)
                        {
                            szAddr += (int)dDistance;
                            szAddr += " " + getString(R.string.str_map_distance_meter);
                        }
                        else
                        {
                            final DecimalFormat df = new DecimalFormat("0.00");
                            szAddr += df.format(dDistance/1000);
                            szAddr += getString(R.string.str_map_distance_kilometre);
                        }
                    }
                }
            }
            m_actParent.m_szMsgBaseAdr = szAddr;
            m_baseTvAddressVal.setText(m_actParent.m_szMsgBaseAdr);
            if(7 != m_iFrom && null != m_devFunSet && m_devFunSet.m_bObd())
            {
                httpQuery(1,"","");
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult pGeocodeResult, int iCode){}
    };

    /**
     * Baidu reverse geocode result, built like the listener above but with the first POI's name
     * after a space. It caches the address on the parent and, when OBD applies, starts the OBD
     * query.
     */
    private OnGetGeoCoderResultListener m_OnBaiduGeoCoder = new OnGetGeoCoderResultListener()
    {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult pGeoCodeResult){}

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult pReverseGeoCodeResult)
        {
            // Results can arrive after the fragment is detached; getString would then fail, so
            // they are dropped.
            if (false == AppMoreInfoTabMsg.this.isAdded()) return;
            final E2lDirection direction = new E2lDirection(m_actParent);
            String szAddr;
            if(SearchResult.ERRORNO.NO_ERROR != pReverseGeoCodeResult.error)
            {
                szAddr = getString(R.string.str_mksearch_get_poi_error);
            }
            else
            {
                szAddr = pReverseGeoCodeResult.getAddress();
                final List<PoiInfo> list = pReverseGeoCodeResult.getPoiList();
                if(null != list && 0 != list.size())
                {
                    final LatLng ptCenter = pReverseGeoCodeResult.getLocation();
                    for(int iIndex = 0; iIndex < 1; ++iIndex)
                    {
                        if (iIndex >= list.size()) break;

                        szAddr += " ";
                        szAddr += list.get(iIndex).name;
                        szAddr += direction.getDirection(list.get(iIndex).location, ptCenter);
                        szAddr += getString(R.string.str_map_distance_about);
                        szAddr += " ";
                        double dDistance = E2MxGeographic.mx_distance(ptCenter.longitude, ptCenter.latitude, list.get(iIndex).location.longitude, list.get(iIndex).location.latitude);
                        if(dDistance - 1000 < 0)
                        {
                            szAddr += (int)dDistance;
                            szAddr += " " + getString(R.string.str_map_distance_meter);
                        }
                        else
                        {
                            final DecimalFormat df = new DecimalFormat("0.00");
                            szAddr += df.format(dDistance/1000);
                            szAddr += getString(R.string.str_map_distance_kilometre);
                        }
                    }
                }
            }
            m_actParent.m_szMsgBaseAdr = szAddr;
            m_baseTvAddressVal.setText(m_actParent.m_szMsgBaseAdr);
            if(7 != m_iFrom && null != m_devFunSet && m_devFunSet.m_bObd())
            {
                httpQuery(1,"","");
            }
        }
    };

    /**
     * Cancels both task and timer and resets the count, so the next countdown starts from 0.
     */
    private void stopTimer()
    {
        if(null != m_tTask)
        {
            m_tTask.cancel();
            m_tTask = null;
        }
        if(null != m_Timer)
        {
            m_Timer.cancel();
            m_Timer = null;
        }
        m_iTimerCnt = 0;
    }

    /**
     * Stops any earlier timer first, so only one countdown runs. The task runs on the timer thread
     * and only posts message 777, so the views change on the main thread.
     */
    private void startTimer(long delay, long period)
    {
        stopTimer();

        m_tTask = new TimerTask()
        {
            public void run()
            {
                final Message msg = new Message();
                msg.what = 777;
                m_handler.sendMessage(msg);
            }
        };
        m_Timer = new Timer("AppMoreInfoTabMsg");
        m_Timer.schedule(m_tTask, delay, period);
    }
    //google 逆地理编码坐标
    private String Glant;
    private String Glnge;
    /**
     * Runs on the main looper. 792 delivers a geocoded address. 777 is a countdown tick. 788
     * redraws charts. 801 follows the export statistics. 802 reports the export file result.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 792:
                    procOnHttpFinish(msg.obj.toString());
                    break;
                case 777:
                    // After 30 ticks the timer stops, the spinner shows and OBD data is queried
                    // again. The response redraws the panel and restarts the countdown, making a
                    // repeating cycle.
                    ++m_iTimerCnt;
                    if(OBD_HEART_BEAT <= m_iTimerCnt)
                    {
                        stopTimer();
                        updateLayoutDiagnosisTimer(2);
                        httpQuery(1,"","");
                    }
                    else
                    {
                       updateLayoutDiagnosisTimer(1);
                    }
                    break;
                case 788:
                    switch (index){
                        case 1://计理追踪
                            if(tempBool){
                                m_progressBar.setVisibility(View.GONE);
                                // A temperature chart with at most one point in both series counts
                                // as no data.
                                if(pointList_AT.size() <= 1 && pointList_EX.size() <= 1){
                                    m_tempLayout.setVisibility(View.GONE);
                                    m_noData.setVisibility(View.VISIBLE);
                                }else{
                                    m_tempLayout.setVisibility(View.VISIBLE);
                                    m_noData.setVisibility(View.GONE);
                                    setVal(pointList_AT,pointList_EX);
                                }
                            }
                            break;
                        case 2://光敏图表
                            if(lightBool){
                                m_progressBar1.setVisibility(View.GONE);
                                // A light chart with one point or fewer counts as no data.
                                if(lightList.size() <= 1){
                                    m_tempLayout1.setVisibility(View.GONE);
                                    m_noData1.setVisibility(View.VISIBLE);
                                }else{
                                    m_tempLayout1.setVisibility(View.VISIBLE);
                                    m_noData1.setVisibility(View.GONE);
                                    setVal1(lightList,R.string.playback_tmp_light);
                                }
                            }
                            break;
                        // Set by the initial 24-hour query, which loaded both charts at once.
                        case -1:
                            if(tempBool ){//温湿度图表
                                m_progressBar.setVisibility(View.GONE);
                                if(pointList_AT.size() <= 1 && pointList_EX.size() <= 1){
                                    m_tempLayout.setVisibility(View.GONE);
                                    m_noData.setVisibility(View.VISIBLE);
                                }else{
                                    m_tempLayout.setVisibility(View.VISIBLE);
                                    m_noData.setVisibility(View.GONE);
                                    setVal(pointList_AT,pointList_EX);
                                }
                            }
                            if(lightBool){//光敏图表
                                m_progressBar1.setVisibility(View.GONE);
                                if(lightList.size() <= 1){
                                    m_tempLayout1.setVisibility(View.GONE);
                                    m_noData1.setVisibility(View.VISIBLE);
                                }else{
                                    m_tempLayout1.setVisibility(View.VISIBLE);
                                    m_noData1.setVisibility(View.GONE);
                                    setVal1(lightList,R.string.playback_tmp_light);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 802:
                    m_actParent.loadingDialogDismiss();
                    String msg1 = msg.obj.toString();
                    // 1536 means the file was written; it is then media-scanned and the short path
                    // is shown.
                    if (msg.arg1==1536){
                        sysToScan(msg1);
                        m_actParent.showFileloading(getString(R.string.dev_export_file_succeed), getString(R.string.file_title_save) + getString(R.string.file_title) + getPathShort());
                    }else{
                        Toast.makeText(m_actParent, getString(R.string.dev_export_file_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 801:
                    // Export statistics are ready; fetch the alarm thresholds before writing the
                    // file.
                    startAlarmCmd();

                    break;
                default:
                    break;
            }

        }
    };
    /**
     * 导出 Excel / PDF
     */
    private DialogButtonExport.ButtonNewOnClick buttonNewOnClick = new DialogButtonExport.ButtonNewOnClick() {
        // Handles the export dialog's buttons.
        @Override
        public void onCancel(int viewId, int format, int time) {
            switch (viewId) {
                // Either custom button opens a picker limited to EXPORT_TIME_LIMIT_HOUR hours; its
                // result comes back as request 1539.
                case R.id.select_defined:
                case R.id.custom_time: {
                    //自定义dialog
                    final Intent intent = new Intent(m_actParent, OptActPlayBackDurationSelector.class);
                    final Bundle bundle = new Bundle();
                    bundle.putString("msg_det", getString(R.string.str_msgdlg_playback_export_sensor_duration_limit));
                    bundle.putString("actTitle", getString(R.string.str_msgdlg_playback_export_sensor_title));
                    bundle.putInt("hours_cnt", EXPORT_TIME_LIMIT_HOUR);
                    intent.putExtras(bundle);
                    m_actParent.toIntent(intent, true, 1539, false);
                    break;
                }
                case R.id.but_query:
                    //format 1 excel    0  pdf
                    Export_format = format == 1;
                    // Choice 3 uses the range stored by an earlier custom pick (both fields are
                    // empty if none was made). Other choices compute a whole-day range like
                    // durationTime.
                    switch (time) {
                        case 3:
                            doSubmitExportHttp();
                            break;
                        default:
                            durationTimeExport(time);
                            break;
                    }
                    dialogButtonExport.dismiss();
                    break;
                case R.id.but_cancel:
                    dialogButtonExport.dismiss();
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * 通知媒体库扫描导出的文件
     */
    public void sysToScan(String fileName) {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File file = new File(fileName);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        m_actParent.getApplicationContext().sendBroadcast(intent);

    }

    /**
     * A null or empty list returns before message 788 is posted, so the progress bars stay as they
     * are. Rows are parsed on a worker, and the lists are cleared and refilled on the main thread; every series uses
     * the row index i as x, so all stay aligned with xValues. Humidity and light are filled for
     * every row, temperatures only per config.
     */
    private void ParsingSensorHistoryData(List<Track> list) {
        if (null == list || list.size() == 0) return;
        new Thread(new TimerTask() {
            @Override
            public void run() {
                timeConversion timeConversion = new timeConversion();
                final ArrayList<String> times = new ArrayList<>();
                final ArrayList<Entry> humidity = new ArrayList<>();
                final ArrayList<Entry> inside = new ArrayList<>();
                final ArrayList<Entry> external = new ArrayList<>();
                final ArrayList<Entry> light = new ArrayList<>();
                // Float.valueOf throws on non-numeric strings, which would end this worker before
                // message 788 is posted.
                for (int i = 0; i < list.size(); i++) {
                    String localeTime = timeConversion.parseSvrTime2Locale(list.get(i).getTime());
                    times.add(localeTime);
                    humidity.add(new Entry(i, Float.valueOf(list.get(i).getHumidity())));//湿度
                    if (devCnf.getPop().getT()) {//计理温度
                        inside.add(new Entry(i, Float.valueOf(list.get(i).getTemperature())));
                    }
                    if (devCnf.getPop().getT1()) {//外理温度
                        external.add(new Entry(i, Float.valueOf(list.get(i).getTmp1())));
                    }
                    light.add(new Entry(i, Float.valueOf(list.get(i).getLight())));
                }
                // The shared lists are swapped on the main thread so a redraw never sees them
                // half-filled; both label lists get the same times.
                m_handler.post(() -> {
                    xValues.clear();
                    lightxValues.clear();
                    humidityList.clear();
                    pointList_EX.clear();
                    pointList_AT.clear();
                    lightList.clear();
                    xValues.addAll(times);
                    lightxValues.addAll(times);
                    humidityList.addAll(humidity);
                    pointList_EX.addAll(external);
                    pointList_AT.addAll(inside);
                    lightList.addAll(light);
                    Message message = m_handler.obtainMessage();
                    message.what =788;
                    message.sendToTarget();
                });
            }
        }).start();

    }
    //按天数计算导出时间段并查询
    private void durationTimeExport(int day) {
        timeConversion timeConversion = new timeConversion();
        Calendar instance = Calendar.getInstance(Locale.ENGLISH);
        long aDate = 24 * 60 * 60000 * day;
        long hourMillis = instance.get(Calendar.HOUR_OF_DAY) * 60 * 60000;
        long minutesMillis = (instance.get(Calendar.MINUTE) * 60000);
        long secondsMillis = (instance.get(Calendar.SECOND) * 1000);
        long System_to;
        if (day == 0) {
            System_to = instance.getTimeInMillis();
        } else {
            System_to = instance.getTimeInMillis() - (aDate - (24 * 60 * 60000)) - hourMillis - minutesMillis - secondsMillis - 1000;
        }
        long System_from = instance.getTimeInMillis() - aDate - hourMillis - minutesMillis - secondsMillis;
        m_ExportStartTime = timeConversion.date2StringFromSystem(new Date(System_from));
        m_ExportEndTime = timeConversion.date2StringFromSystem(new Date(System_to));
        m_ExportStartTime = timeConversion.parseLocaleTime2Uct(m_ExportStartTime);
        m_ExportEndTime = timeConversion.parseLocaleTime2Uct(m_ExportEndTime);
        //查询
        doSubmitExportHttp();
    }


    /**
     * 提交Http 导出轨迹
     */
    private void doSubmitExportHttp() {
        m_actParent.loadingDialogShow(getString(R.string.str_app_main_in_qureying), true);
        httpWrap.TrackSensor(m_szDevDid, m_ExportStartTime, m_ExportEndTime, new MyCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String erroCode, Object query) {
                m_actParent.loadingDialogDismiss();
                Toast.makeText(m_actParent, m_actParent.m_app.getErrorTips(erroCode),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String tag, Object object) {
                List<Track> tracks = (List<Track>) object;
                if (tracks.size() > 0) {
                    // A new entity per export keeps alarm values from an earlier export out of
                    // this one.
                    exportedEntity = new ExportedEntity();

                    //处理数据 发送
                    startExportInit(tracks);
                } else {
                    m_actParent.loadingDialogDismiss();
                    Toast.makeText(m_actParent, "无数据", Toast.LENGTH_SHORT).show();
                }

            }

        });

    }


    /**
     * Sends a device command to read alarm settings, then always calls ExportFileData. A failed
     * command or bad JSON only leaves the alarm fields unset, which getList writes as "/".
     */
    private void startAlarmCmd() {
        httpWrap.cmdNew(m_szDevDid, m_szDevProtocol, "", "31", m_szModelName, "0", new MyCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String erroCode, Object query) {
                ExportFileData();
            }

            @Override
            public void onSuccess(String tag, Object object) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(object.toString());
                    JSONArray array = jsonObject.getJSONArray("data");
                    // Array positions read: 1 humidity, 5 when both temperatures are enabled,
                    // otherwise 0 for inside and 4 for external.
                    if (devCnf.getPop().getH()) {//湿度
                        setCHLTAlarm(1, array);
                    }
                    if (devCnf.getPop().getT() && devCnf.getPop().getT1()) {
                        setCHLTAlarm(5, array);
                    } else {
                        if (devCnf.getPop().getT()) {//计理温度false
                            setCHLTAlarm(0, array);
                        }
                        if (devCnf.getPop().getT1()) {//外理温度false
                            setCHLTAlarm(4, array);
                        }
                    }
                    ExportFileData();
                } catch (org.json.JSONException e) {
                    ExportFileData();
                }
            }


        }, "GET", true);

    }


    /**
     * Divides with integers, so fractions are dropped. At position 0, hi 6400 gives "25 ℃". At
     * position 1, hi 855 gives "85 %RH". Position 5 formats hi/16 for the first label and hi/256
     * for the second. A missing entry or key leaves the fields unset.
     */
    private void setCHLTAlarm(int position, JSONArray array) {
        try {
            org.json.JSONObject object = array.getJSONObject(position);
            int hi = object.getInt("hi");
            int lo = object.getInt("lo");
            switch (position) {
                case 0:
                    exportedEntity.setTempAlarmUp(hi / 256 + " ℃");
                    exportedEntity.setTempAlarmLow(lo / 256 + " ℃");
                    break;
                case 1:
                    exportedEntity.setHumidityAlarmUp(hi / 10 + " %RH");
                    exportedEntity.setHumidityAlarmLow(lo / 10 + " %RH");
                    break;
                case 4:
                    exportedEntity.setTempAlarmUp(hi / 16 + " ℃");
                    exportedEntity.setTempAlarmLow(lo / 16 + " ℃");
                    break;
                case 5:
                    exportedEntity.setTempAlarmUp(getString(R.string.playback_tmp_description) + "(" + hi / 16 + " ℃)/" + getString(R.string.playback_tmp_description_ex) + "(" + hi / 256 + " ℃)");
                    exportedEntity.setTempAlarmLow(getString(R.string.playback_tmp_description) + "(" + lo / 16 + " ℃)/" + getString(R.string.playback_tmp_description_ex) + "(" + lo / 256 + " ℃)");
                    break;
            }
        } catch (org.json.JSONException e) {

        }
    }
    /**
     * 处理数据预导出
     */
    private void startExportInit(List<Track> tracks) {
        /*多线程处理数据*/
        new Thread() {
            // Start values of ±500 are replaced by the first reading inside that range. Sums for
            // disabled series stay 0.
            float max_temp = -500;
            float max_emp = -500;
            float max_hum = -500;
            float min_temp = 500;
            float min_emp = 500;
            float min_hum = 500;
            float average_temp = 0;
            float average_emp = 0;
            float average_hum = 0;
            @Override
            public void run() {
                DecimalFormat df = new DecimalFormat("##0.0");
                // size is above 0 because doSubmitExportHttp only calls this for a non-empty list,
                // so the averages below never divide by zero.
                int size = tracks.size();
                try {
                    for (Track track : tracks) {
                        //温度 R
                        if (devCnf.getPop().getT()) {
                            float temperature = Float.valueOf(track.getTemperature());
                            /*取最大值*/
                            if (temperature > max_temp) {
                                max_temp = temperature;
                            }
                            /*取最小值*/
                            if (temperature < min_temp) {
                                min_temp = temperature;
                            }
                            /*求和*/
                            average_temp += temperature;
                        }
                        if (devCnf.getPop().getT1()) {
                            //温度w
                            float emp = Float.valueOf(track.getTmp1());
                            /*取最大值*/
                            if (emp > max_emp) {
                                max_emp = emp;
                            }
                            /*取最小值*/
                            if (emp < min_emp) {
                                min_emp = emp;
                            }
                            /*求和*/
                            average_emp += emp;
                        }
                        //湿度
                        float humidity = Float.valueOf(track.getHumidity());
                        /*取最大值*/
                        if (humidity > max_hum) {
                            max_hum = humidity;
                        }
                        /*取最小值*/
                        if (humidity < min_hum) {
                            min_hum = humidity;
                        }
                        /*求和*/
                        average_hum += humidity;
                    }
                    average_temp = average_temp / (float) size;
                    average_emp = average_emp / (float) size;
                    average_hum = average_hum / (float) size;
                    String st_t_max = "";
                    String st_t_min = "";
                    String st_t_average = "";
                    // Both temperatures give labelled pairs, inside only gives plain values, and
                    // every other case uses the external series.
                    if (devCnf.getPop().getT() && devCnf.getPop().getT1()) {
                        st_t_max = getString(R.string.playback_tmp_description) + "(" + max_temp + ")/" + getString(R.string.playback_tmp_description_ex) + "(" + max_emp + ")";
                        st_t_min = getString(R.string.playback_tmp_description) + "(" + min_temp + ")/" + getString(R.string.playback_tmp_description_ex) + "(" + min_emp + ")";
                        st_t_average = getString(R.string.playback_tmp_description) + "(" + df.format(average_temp) + ")/" + getString(R.string.playback_tmp_description_ex) + "(" + df.format(average_emp) + ")";
                    } else if (devCnf.getPop().getT()) {
                        st_t_max = String.valueOf(max_temp);
                        st_t_min = String.valueOf(min_temp);
                        st_t_average = df.format(average_temp);
                    } else {
                        st_t_max = String.valueOf(max_emp);
                        st_t_min = String.valueOf(min_emp);
                        st_t_average = df.format(average_emp);
                    }
                    exportedEntity.setDevModel(m_szModelName);
                    exportedEntity.setDevImei(m_szDevDid);
                    exportedEntity.setTempMax(st_t_max);
                    exportedEntity.setHumidityMax(String.valueOf(max_hum));
                    exportedEntity.setHumidityMin(String.valueOf(min_hum));
                    /*温度最小值*/
                    exportedEntity.setTempMin(st_t_min);
                    /*温度平均值*/
                    exportedEntity.setTempAverage(st_t_average);
                    /*湿度平均值*/
                    exportedEntity.setHumidityAverage(df.format(average_hum));
                    /*开始时间*/
                    exportedEntity.setStartTime(tracks.get(0).getTime());
                    /*结束时间*/
                    exportedEntity.setEndTime(tracks.get(tracks.size() - 1).getTime());
                    /*数据条数*/
                    exportedEntity.setDataCount(String.valueOf(size));
                    /*温度单位*/
                    exportedEntity.setTempUnit("℃");
                    /*轨迹集合*/
                    exportedEntity.setTracks(tracks);
                    /*湿度显示*/
                    exportedEntity.setHumidityShow(devCnf.getPop().getH());
                    /*计里温度显示*/
                    exportedEntity.setTemperatureShow(devCnf.getPop().getT());
                    /*外理温度显示*/
                    exportedEntity.setTmp1Show(devCnf.getPop().getT1());
                    /*光敏显示*/
                    exportedEntity.setLightShow(devCnf.getPop().getL());
                    // Hands over to the main thread, where message 801 fetches the alarm
                    // thresholds before writing the file.
                    Message msg = m_handler.obtainMessage();
                    msg.what = 801;
                    msg.sendToTarget();
                } catch (Exception e) {
                    m_actParent.loadingDialogDismiss();
                }

            }
        }.start();
    }


    /**
     * 导出处理 默认PDF
     * Imei  年月日时分秒 excel / PDF 文件名称
     */
    private void ExportFileData() {
        String path = getPath(getActivity());
        List<String> settingList = new ArrayList<>();
        settingList.add(getString(R.string.str_app_main_fence_index));
        settingList.add(getString(R.string.clock_time));
        if (exportedEntity.isTemperatureShow()) {
            settingList.add(getString(R.string.dev_sensor_inside_temp));
        }
        if (exportedEntity.isTmp1Show()) {
            settingList.add(getString(R.string.dev_sensor_external_temp));
        }
        if (exportedEntity.isHumidityShow()) {
            settingList.add(getString(R.string.dev_sensor_humidity));
        }
        if (exportedEntity.isLightShow()) {
            settingList.add(getString(R.string.dev_sensor_));
        }

        // getList reads entries 2 to 11 of this array by position, so the order must not change.
        String[] descriptionList = {
                getString(R.string.dev_model),                   //型号
                getString(R.string.dev_id),                      //IMEI
                getString(R.string.dev_temp_max),//计里温度最大值
                getString(R.string.dev_humidity_max),                 //湿度最大值
                getString(R.string.dev_temp_min),                   //计里温度最小值
                getString(R.string.dev_humidity_min),        //计理湿度最小值
                getString(R.string.dev_temp_average),            //计理温平均
                getString(R.string.dev_humidity_average),              //湿度平均
                getString(R.string.dev_temp_alarm_up), //计理最大温警
                getString(R.string.dev_humidity_alarm_up),        //计理湿度最大
                getString(R.string.dev_temp_alarm_low),                  // 计理最小温警
                getString(R.string.dev_humidity_alarm_low),   //计理湿度最小值
                getString(R.string.str_full_dur_cfg_select_start),                  //开始时间
                getString(R.string.str_full_dur_cfg_select_end),                          //结束时间
                getString(R.string.dev_data_count),                   //数据条数
                getString(R.string.dev_temp_unit)                //温度单位
        };
        try {
            File dir = new File(path);
            if (!dir.exists()) {//判断文件目录是否存在
                dir.mkdirs();
            }
        } catch (Exception e) {
            m_actParent.loadingDialogDismiss();
            e.printStackTrace();
        }
        path = path + formatTime();
        if (Export_format) {
            path = path + ".xls";
            startExport(path, settingList, descriptionList, true);
        } else {
            path = path + ".pdf";
            startExport(path, settingList, descriptionList, false);
        }
    }

    /**
     * Display form of the folder getPath returns.
     */
    public String getPathShort() {
        if (isTargetVersions()) {
            return "/Android/data/com.lorvetix.tracker/files/DemoExcel";
        } else {
            return "/DemoExcel";
        }
    }
    /**
     * Android Q and later use the app's external files folder; older versions use the storage
     * root. The path ends with a slash so the file name can be appended directly.
     */
    public String getPath(Context context) {
        if (isTargetVersions()){
            return context.getExternalFilesDir("DemoExcel").getAbsolutePath() + "/" + m_szDevImei + "/";
        }else{
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DemoExcel/" + m_szDevImei + "/";
        }
    }

    public boolean isTargetVersions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * PDF is written by writePDF. Excel gets summary rows from getList, then initExcel and
     * writeObjListToExcel. The outcome goes to message 802 as 1536 (written) or 1537. An exception
     * only closes the loading dialog.
     */
    private void startExport(String filePath, List<String> settingTitles, String[] descriptionList, boolean pore) {
        int time = 0;
        try {
            List<List<String>> lists = null;
            boolean b = false;
            if (!pore) {
                b = writePDF(filePath, exportedEntity.getTracks(), settingTitles, exportedEntity, descriptionList);
            } else {
                lists = getList(exportedEntity, descriptionList);
                time = lists.size();
                ExcelUtil.initExcel(filePath, settingTitles, m_szDevDid, m_szModelName + getString(R.string.dev_sensor_data), time);
                b = ExcelUtil.writeObjListToExcel(lists, exportedEntity.getTracks(), filePath, exportedEntity, descriptionList);
            }
            Message msg = m_handler.obtainMessage();
            msg.what = 802;
            msg.obj = filePath;
            msg.arg1 = b ? 1536 : 1537;
            msg.sendToTarget();

        } catch (Exception e) {
            m_actParent.loadingDialogDismiss();
        }
    }

    /**
     * Appends label/value pairs through addLabel, two pairs per row. With temperature and humidity
     * shown, all ten pairs fill five rows. With temperature alone, four pairs (max, min, alarm
     * high, alarm low) fill two rows. The temperature average is included only when humidity is
     * shown too.
     */
    private List<List<String>> getList(ExportedEntity exportedEntity, String[] descriptionList) {
        List<List<String>> list = new ArrayList<>();
        if (exportedEntity.isTmp1Show() || exportedEntity.isTemperatureShow()) {
            addLabel(list, descriptionList[2]);
            addLabel(list, exportedEntity.getTempMax());
        }
        if (exportedEntity.isHumidityShow()) {
            addLabel(list, descriptionList[3]);
            addLabel(list, exportedEntity.getHumidityMax());
        }
        if (exportedEntity.isTmp1Show() || exportedEntity.isTemperatureShow()) {
            addLabel(list, descriptionList[4]);
            addLabel(list, exportedEntity.getTempMin());
        }
        if (exportedEntity.isHumidityShow()) {
            addLabel(list, descriptionList[5]);
            addLabel(list, exportedEntity.getHumidityMin());
        }
        if ((exportedEntity.isTmp1Show() || exportedEntity.isTemperatureShow()) && exportedEntity.isHumidityShow()) {
            addLabel(list, descriptionList[6]);
            addLabel(list, exportedEntity.getTempAverage());
        }
        if (exportedEntity.isHumidityShow()) {
            addLabel(list, descriptionList[7]);
            addLabel(list, exportedEntity.getHumidityAverage());
        }
        if (exportedEntity.isTmp1Show() || exportedEntity.isTemperatureShow()) {
            addLabel(list, descriptionList[8]);
            addLabel(list, exportedEntity.getTempAlarmUp() == null ? "/" : exportedEntity.getTempAlarmUp());
        }
        if (exportedEntity.isHumidityShow()) {
            addLabel(list, descriptionList[9]);
            addLabel(list, exportedEntity.getHumidityAlarmUp() == null ? "/" : exportedEntity.getHumidityAlarmUp());
        }
        if (exportedEntity.isTmp1Show() || exportedEntity.isTemperatureShow()) {
            addLabel(list, descriptionList[10]);
            addLabel(list, exportedEntity.getTempAlarmLow() == null ? "/" : exportedEntity.getTempAlarmLow());
        }
        if (exportedEntity.isHumidityShow()) {
            addLabel(list, descriptionList[11]);
            addLabel(list, exportedEntity.getHumidityAlarmLow() == null ? "/" : exportedEntity.getHumidityAlarmLow());
        }
        return list;
    }

    /**
     * Starts a new row whenever the last one already holds four cells.
     */
    public void addLabel(List<List<String>> list, String tag) {
        if (list.size() > 0) {
            List<String> list1 = list.get(list.size() - 1);
            if (list1.size() < 4) {
                list1.add(tag);
            } else {
                List<String> list2 = new ArrayList<>();
                list2.add(tag);
                list.add(list2);
            }
        } else {
            List<String> list1 = new ArrayList<>();
            list1.add(tag);
            list.add(list1);
        }

    }


    /**
     * Returns false on IOException or DocumentException; a writer opened before a
     * DocumentException is closed.
     */
    public boolean writePDF(String fileName, List<Track> tracks, List<String> settingTitles, ExportedEntity exportedEntity, String[] descriptionList) {
        PdfItextUtil pdfItextUtil;
        PdfItextUtil pdfOpened = null;
        try {
            pdfOpened = new PdfItextUtil(fileName);
            // Builds the title, the device info table and the data rows in sequence; the document
            // is closed only after all succeed.
            pdfItextUtil = pdfOpened.addTitleToPdf(m_szModelName + getString(R.string.dev_sensor_data)).writeTableDevinfo(exportedEntity,descriptionList).writeTable(tracks, settingTitles, exportedEntity);
        } catch (IOException e) {
            return false;
        } catch (DocumentException e) {
            if (pdfOpened != null) {
                pdfOpened.close();
            }
            return false;
        }
        if (pdfItextUtil != null) {
            pdfItextUtil.close();
        }
        return true;
    }

    /**
     * Builds year-month-day_hour_minute_second with no zero padding, so minute 7 appears as "7"
     * and not "07".
     */
    public String formatTime() {
        Calendar instance = Calendar.getInstance();
        int mYear = instance.get(Calendar.YEAR);

        int mMonth = instance.get(Calendar.MONTH) + 1;

        int mDay = instance.get(Calendar.DAY_OF_MONTH);

        int hour = instance.get(Calendar.HOUR_OF_DAY);

        int minutes = instance.get(Calendar.MINUTE);

        int seconds = instance.get(Calendar.SECOND);
        StringBuilder sb = new StringBuilder();
        sb.append(mYear);
        sb.append("-");
        sb.append(mMonth);
        sb.append("-");
        sb.append(mDay);
        sb.append("_");
        sb.append(hour);
        sb.append("_");
        sb.append(minutes);
        sb.append("_");
        sb.append(seconds);
        return sb.toString();
    }

    /**
     * 格式化字符串
     * @param time
     * @param type
     * @return
     */
    public String formatting(String time,int type){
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

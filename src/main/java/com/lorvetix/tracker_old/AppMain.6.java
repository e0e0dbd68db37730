package com.lorvetix.tracker_old;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.util.AppVerInfo_old;
import com.util.DevFunSet_old;
import com.util.PlaybackPoint_old;
import com.util.RecordMonitor;
import com.util.appcfg;
import com.util.timeConversion;
import com.util.tracker;
import com.util.trackerMonitor_old;
import com.util.trackerUsrGroup;
import com.widget.DialogButton;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppMain extends com.welveTo.AppBaseFragmentActivity
{
    public enum Scene
    {   none
    ,   launch, login_input, login_verify
    ,   qurey_all_dev
    ,   monitor
    ,   playback
    ,   first_bind
    ,   Scene
    ,   setting_bind     }

private void toMonitorFristVaild()
{
    for (int ig=0; ig<m_aryUsrData.size(); ++ig)
    {
        // Picks the first group whose first device passes both strIsAllSubStr checks, and always
        // monitors child 0 of it. The choice is stored as a RecordMonitor before switching. If no
        // group passes, nothing changes.
        if(   0!=m_aryUsrData.get(ig).usrSize()
           && !com.taltarex.contxt.strIsAllSubStr(m_aryUsrData.get(ig).usr(0).did(), "0")
           && !com.taltarex.contxt.strIsAllSubStr(m_aryUsrData.get(ig).usr(0).name(), "_empty"))
            {    m_rcMonitor = new RecordMonitor();
                m_iCurMonitorGroupId = ig;
                m_iCurMonitorChildId = 0;
                m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
                m_rcMonitor.m_szDid = m_aryUsrData.get(m_iCurMonitorGroupId).usr(m_iCurMonitorChildId).did();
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
            for (int ic=0; ic<m_aryUsrData.get(ig).usrSize(); ++ic)
        if (szDid.equalsIgnoreCase(m_aryUsrData.get(ig).usr(ic).did()))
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
    m_httpRequest.cancelRequests();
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
            com.alibaba.fastjson.JSONObject jObjModelFunction;
            try
            {
                jObjModelFunction = com.alibaba.fastjson.JSON.parseObject(m_curTracker.modelFuntion());
                m_curDevFunSet = new DevFunSet_old(jObjModelFunction);
            }
            catch (com.alibaba.fastjson.JSONException e)
            {
                e.printStackTrace();
            }

            m_httpRequest.setTimeOut(35);
            m_httpRequest.ahcToQueryPlayBack(m_curTracker.did(), m_szDurationFrom, m_szDurationTo, m_httpRspHdlr);
        }
    }
}
/**
 *  isPlaybackValid.
 */
private boolean isPlaybackValid()
{   boolean bRet = false;
    if (m_aryUsrData.size()>m_iCurPlayBackGroupId
     && m_aryUsrData.get(m_iCurPlayBackGroupId).usrSize()>m_iCurPlayBackChildId)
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
    m_httpRequest.cancelRequests();
    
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
    updateTitleCenter(m_curTracker.name() + getString(R.string.str_global_playback));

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

private DialogButton.IsNormalCancel normalCancel = new DialogButton.IsNormalCancel() {

    @Override
    public void onCancel(boolean normal) {
        if (!normal)
            updateTitleCenter(m_curTracker.name());
    }
};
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
            szBmapLat = m_lastTm.bLat();
            szBmapLng = m_lastTm.bLng();
            szGmapLat = m_lastTm.gLat();
            szGmapLng = m_lastTm.gLng();
            szTimeGps = m_lastTm.timeUpload();
        }
    }else{
        com.google.android.gms.maps.model.LatLng gLatLng = getMarkerLatlng();
        if (gLatLng != null&&m_lastTm!=null){
            szBmapLat = m_lastTm.bLat();
            szBmapLng = m_lastTm.bLng();
            szGmapLat = m_lastTm.gLat();
            szGmapLng = m_lastTm.gLng();
            szTimeGps = m_lastTm.timeUpload();
        }
    }

    bundle.putString("usrId", m_cfg.login_szUsr);
    if (null!=m_curTracker)
    {   bundle.putString("devName", m_curTracker.name());
        bundle.putString("devDid", m_curTracker.did());
        // devImei carries the did as well.
        bundle.putString("devImei", m_curTracker.did());

        // A live status from the last point wins over the stored tracker status.
        if(null!=m_lastTm) {
            bundle.putString("devStatus", m_lastTm.isOnline());
        }else{
            bundle.putString("devStatus", m_curTracker.status());
        }
        bundle.putString("devProtocol", m_curTracker.protocol());
        bundle.putString("modelId", m_curTracker.modelId());
        bundle.putString("modelName", m_curTracker.modelName());
        bundle.putString("modelFun", m_curTracker.modelFuntion());
        bundle.putString("timeRegister", m_curTracker.timeRegister());
        bundle.putString("timePay", m_curTracker.timePay());
        bundle.putString("timeExpired", m_curTracker.timeExpired());
        bundle.putString("timeZone", m_curTracker.timeZone());
        bundle.putBoolean("permission", m_curTracker.permission());
        bundle.putBoolean("cmdVersion", m_curTracker.cmdVersion());
        bundle.putBoolean("isNewCmd", m_curTracker.isNewCmd());
        bundle.putSerializable("devVersion", m_curDevFunSet);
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
        bundle.putString("state", m_lastTm.gpsTag());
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
private void playBackBlockShowNote(trackerMonitor_old tm)
{
    Bundle bundle = getCurUsrBundle();
   	
    // Replaces the current position and time in the bundle with the selected playback point. The
    // result comes back with request code 1335.
    bundle.putString("devBmapLat", tm.bLat());
    bundle.putString("devBmapLng", tm.bLng());
    bundle.putString("devGmapLat", tm.gLat());
    bundle.putString("devGmapLng", tm.gLng());
    bundle.putString("timeGps", tm.timeUpload());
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

    private Scene m_scene;
    private appcfg m_cfg;

    private timeConversion  m_tCov;

    ///	zoom.
    private double m_dMileage;
    private float m_fZoomDefault;

    /// Common Map
    private com.jalroLix.BaiduApi  m_baiduApi;

    private Button m_btn_map_switch_monitor;	//追踪时是回到中心点	、、播放时是速度切换
    private Button m_btn_map_zoom_up, m_btn_map_zoom_down;       // 地图放大/缩小
    private boolean m_bZoomOut, m_bZoomIn;      // 地图放大/缩小

    private SeekBar m_map_playback_seekBar;

    private View m_bMapMarker;              // 百度地图
    private LinearLayout m_bMapInfoWnd;
    private TextView m_tv_time, m_tv_direction, m_tv_address;
    private com.jalroLix.googleMapInvoke m_gMapInvoke;
    private SvrRequestParams m_httpRequest;

    private AppVerInfo_old m_appVerInfo;
    private List<trackerUsrGroup> m_aryUsrData;
    private tracker m_curTracker;
    private DevFunSet_old m_curDevFunSet;

    private int m_iCurMonitorGroupId;
    private int m_iCurMonitorChildId;
    private com.util.RecordMonitor m_rcMonitor;

    private Button position;
    private int m_iCurPlayBackGroupId;
    private int m_iCurPlayBackChildId;

    private int m_iPlayBackBlockId;
    private int m_ePlayBackStatus;
    private int m_eSpeedLevel;
    private String m_szDurationFrom;
    private String m_szDurationTo;

    private List<com.util.TrackerRange> m_lstSplitPbRange;
    private List<PlaybackPoint_old> m_lstRecordSplit;
    private List<String> m_aryAddr;

    private Fragment splitList;

    private OnDevListListener playbackListener;
    private int m_iIndexPos;
    private int m_iLoginType;

    private trackerMonitor_old m_lastTm;
    public int         m_pbmode;
    private Locationlistener Ltlistener;

}

package com.lorvetix.tracker_old;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalroLix.BaiduApi;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.util.DevFunSet_old;
import com.util.PlaybackPoint_old;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.timeConversion;
import com.util.trackerMonitor_old;
import com.widget.BatteryView;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class AppMain extends AppBaseFragmentActivity
{
    private int						SEEKBAR_MAX;
    /**
     * One shared listener routes every click to procOnClickListener.
     */
    private View.OnClickListener	m_OnClickListener             = new View.OnClickListener() {

                                                                      @Override
                                                                      public void onClick(View v)
                                                                      {
                                                                          procOnClickListener(v);
                                                                      }
                                                                  };

    private Scene					m_scene;
    private appcfg					m_cfg;
    private timeConversion			m_tCov;
    private BaiduApi				m_baiduApi;
    private MapView					m_BMapView;
    private SeekBar					m_map_playback_seekBar;
    private View					m_bMapMarker;
    // 百度地图popup
    private LinearLayout			m_bMapInfoWnd;
    private LinearLayout			m_ll_devName;
    private TextView				m_tv_time;
    private LinearLayout			m_ly_mileage;
    private Button					m_btn_detail;
    private LinearLayout			m_ly_speed;
    private TextView				m_tv_speed;
    private TextView				m_tv_direction;
    private LinearLayout			m_ly_address;
    private TextView				m_tv_address;
    private BatteryView				bat_info;
    private LinearLayout			m_ly_pbAddrFrom;
    private TextView                m_tv_pbAddrFrom;
    private LinearLayout			m_ly_pbAddrTo;
    private TextView                m_tv_pbAddrTo;
    private RelativeLayout			model_status;
    private TextView           		m_ly_saving;
    private TextView           		toSettingModel;

    private LinearLayout			m_ll_acc;
    private TextView                m_tv_acc;
    private TextView                playbackInfo;

    private googleMapInvoke			m_gMapInvoke;
    private googleConvertData		m_gMapCov;
    private DevFunSet_old			m_curDevFunSet;
    private Button					position;
    private int						m_iPlayBackBlockId;
    private int						m_ePlayBackStatus;
    private int						m_eSpeedLevel;
    private List<String>			m_aryAddr;
    // 百度地图播放的点位关系线
    private List<LatLng>			linePoint4Baidu;
    private List<com.google.android.gms.maps.model.LatLng> linePoint4Google;
    private TextView				m_tv_sensor;
    private List<TrackerRange>		m_lstSplitPbRange;
    private List<PlaybackPoint_old>	m_lstRecordSplit;

    private int						m_iIndexPos;

    private trackerMonitor_old		m_lastTm;

    private DrawBdListener			drawBListener;

    private RelativeLayout			m_rl_sensor;

    public enum Scene
    {
        none, launch, login_input, login_verify, qurey_all_dev, monitor, playback,first_bind,Scene,setting_bind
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
                options = m_baiduApi.getOverlayOptionsAblove(new LatLng(m_lstRecordSplit.get(m_iIndexPos + 0).getB_lat(), m_lstRecordSplit.get(m_iIndexPos + 0).getB_lng()), bitmap_start);
                optionses.add(options);

                int Index = 0;
                // Collects iBlockSize consecutive points from startIndex for the polyline.
                while (Index < iBlockSize) {
                    aryGps.add(new LatLng(m_lstRecordSplit.get(m_iIndexPos + Index).getB_lat(), m_lstRecordSplit.get(m_iIndexPos + Index).getB_lng()));
                    Index++;
                }

                // The end pin is placed at the range's endIndex, independently of how many points
                // the loop collected.
                options = m_baiduApi.getOverlayOptionsAblove(new LatLng(m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getB_lat(), m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getB_lng()), bitmap_end);
                optionses.add(options);
                m_baiduApi.drawManyMark(optionses);

                m_baiduApi.drawLine(aryGps);
            }
            else {
                List<com.google.android.gms.maps.model.LatLng> gLatLngLst = new ArrayList<com.google.android.gms.maps.model.LatLng>();
                resetGmap();
                m_gMapInvoke.addMarker(new MarkerOptions()
                        .position(new com.google.android.gms.maps.model.LatLng(m_lstRecordSplit.get(m_iIndexPos + 0).getG_lat(), m_lstRecordSplit.get(m_iIndexPos + 0).getG_lng()))
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap_start)).draggable(false));
                m_gMapInvoke.addMarker(new MarkerOptions()
                        .position(new com.google.android.gms.maps.model.LatLng(m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getG_lat(), m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getG_lng()))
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

                        OverlayOptions options = m_baiduApi.getOverlayOptions(new LatLng(m_lstRecordSplit.get(m_iIndexPos + 0).getB_lat(), m_lstRecordSplit.get(m_iIndexPos + 0).getB_lng()), bitmap_start);
                        optionses.add(options);

                        // Point 0 already carries the start pin, so the text icons begin at 1.
                        int Index = 1;
                        while (Index < iBlockSize) {
                            options = m_baiduApi.getOverlayOptionsAbloveTextIcon(getAssets(), new LatLng(m_lstRecordSplit.get(m_iIndexPos + Index).getB_lat(), m_lstRecordSplit.get(m_iIndexPos + Index).getB_lng()),getString(R.string.playback_point),
                                    getResources().getDimensionPixelSize(R.dimen.playback_point_size),getResources().getColor(R.color.gray));
                            optionses.add(options);
                            Index++;
                        }

                        options = m_baiduApi.getOverlayOptions(new LatLng(m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getB_lat(), m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getB_lng()), bitmap_end);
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
                        .position(new com.google.android.gms.maps.model.LatLng(m_lstRecordSplit.get(m_iIndexPos + 0).getG_lat(), m_lstRecordSplit.get(m_iIndexPos + 0).getG_lng()))
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap_start)).draggable(false));

                // Each intermediate point gets its own marker. The start and end points use the
                // pins instead.
                int Index = 1;
                while (Index < iBlockSize) {
                    addMarker2GoogleMap(m_lstRecordSplit.get(m_iIndexPos + Index).getMonitor(),false);
                    Index++;
                }

                m_gMapInvoke.addMarker(new MarkerOptions()
                        .position(new com.google.android.gms.maps.model.LatLng(m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getG_lat(), m_lstRecordSplit.get(m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getG_lng()))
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
            trackerMonitor_old curTm = m_lstRecordSplit.get(m_iIndexPos).getMonitor();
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
                PlaybackPoint_old point =  m_lstRecordSplit.get(i);
                latLngs.add(new LatLng(point.getB_lat(), point.getB_lng()));
            }
            m_baiduApi.zoom2Bounds(latLngs);
        }
        else {
           List<com.google.android.gms.maps.model.LatLng> latLngs = new ArrayList<>();
            for(int i = m_iIndexPos;i<m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex();i++){
                PlaybackPoint_old point =  m_lstRecordSplit.get(i);
                latLngs.add(new com.google.android.gms.maps.model.LatLng(point.getG_lat(), point.getG_lng()));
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
            transformBmapIconPosition(position, false);
        }
        return position;

    }

    /**
     * The view fields are re-bound from v on every call, so they always refer to the most recently
     * bound popup.
     */
    private void bandingBMapPopViewWidget(View v, trackerMonitor_old tm)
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
            m_tv_time.setText(m_tCov.parseSvrTime2Locale(tm.timeGps()));
            setLocation(tm);
        }
        else if ("0".equals(tm.isOnline()))
        {
            m_tv_speed.setText(R.string.str_global_offline);
            long timeDiff = timeConversion.utcSvrOffset2Locale(tm.timeGps());

            Log.w("AppMain", "timeDiff = " + timeDiff);

            // Devices whose m_bLive is set use a different elapsed-time wording.
            if (null != m_curDevFunSet && m_curDevFunSet.m_bLive)
                m_tv_direction.setText(getString(R.string.str_global_offline) + " " + timeConversion.time2Desp4Gpt09(timeDiff, this));
            else
                m_tv_direction.setText(getString(R.string.str_global_offline) + " " + timeConversion.time2Description(timeDiff, this));
            m_tv_time.setText(m_tCov.parseSvrTime2Locale(tm.timeGps()));
        }
        else
        {
            m_tv_speed.setText(R.string.str_global_online);
            setLocation(tm);
            // 上传时间
            m_tv_time.setText(m_tCov.parseSvrTime2Locale(tm.timeUpload()));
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
}

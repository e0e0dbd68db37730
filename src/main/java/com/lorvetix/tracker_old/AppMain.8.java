package com.lorvetix.tracker_old;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2lDirection;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.util.DevFunSet_old;
import com.util.PlaybackPoint_old;
import com.util.Tools;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.timeConversion;
import com.util.tmCmp;
import com.util.tracker;
import com.util.trackerMonitor_old;
import java.text.DecimalFormat;
import java.util.List;

public class AppMain extends AppBaseFragmentActivity {
    private String m_sInfoTime, m_sInfoSpeed, m_sInfoDirection;
    private tracker m_curTracker;             // tracker of current item in List

    private DevFunSet_old m_curDevFunSet;
    private appcfg m_cfg;

    private Button position;
    private TextView playbackInfo;        // Playback information view
    // BAIDU MAP
    private timeConversion m_tCov;   // Convert time string
    private BaiduApi m_baiduApi;
    private View m_bMapMarker;               // self defined view provide by baidu
    private MapViewLayoutParams.Builder m_lyParamBuilder;
    private LinearLayout m_bMapInfoWnd;
    private TextView m_tv_speed, m_tv_direction;
    private Overlay line4Baidu;
    private List<LatLng> linePoint4Baidu;
    // PLAYBACK
    private int m_iPlayBackBlockId;
    private List<TrackerRange> m_lstSplitPbRange;
    private List<PlaybackPoint_old> m_lstRecordSplit;
    private int m_iIndexPos;
    private double m_dMileage;
    private trackerMonitor_old m_lastTm;
    // Event listener
    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            procOnClickListener(view);
        }
    };
    // GOOGLE MAP
    private googleConvertData m_gMapCov;         // Convert google coordinate
    private Marker m_gMapMarker;
    private googleMapInvoke m_gMapInvoke;
    private Polyline line4Google;
    private List<com.google.android.gms.maps.model.LatLng> linePoint4Google;
    private DrawBdListener drawBListener;

    public int m_pbmode;                    // PB 1: line  0: Marker
    private Locationlistener Ltlistener;

    private Scene m_scene;                          // Store application's current scene

    private void setLocation(trackerMonitor_old tm) {
        // Tags are checked in sequence. A tag matching none of them keeps the previous
        // m_sInfoDirection.
        if (tm.gpsTag().equals("B") || tm.gpsTag().equals("L")) {
            m_sInfoDirection = getString(R.string.str_global_location_based_service);
        }
        if (tm.gpsTag().equals("A") || tm.gpsTag().equals("G")) {
            m_sInfoDirection = getString(R.string.str_global_location_GPS_service);
        }
        if (tm.gpsTag().equals("W")) {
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

    private void addMarker2Bmap(trackerMonitor_old tm) {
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
                LatLng latLng = new LatLng(m_curTracker.bLatF(), m_curTracker.bLngF());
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

    private void updateBmapMarkerIcon(trackerMonitor_old tm) {
        // 根据在线和离线，屏段选择白色和红色的图标
        if (m_bMapMarker == null || m_curTracker == null) {
            return;
        }
        int resId;
        // A null monitor is shown with the offline icon.
        if ((tm == null) || ("0".equals(tm.isOnline()))) {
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
                trackerMonitor_old t = m_lstRecordSplit.get(i).getMonitor();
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
            for (int i = m_iIndexPos; i <= last; i++) {
                if (linePoint4Google.size() > 0) {
                    linePoint4Google.remove(linePoint4Google.size() - 1);
                }
            }
        } else {
            for (int i = last; i <= m_iIndexPos; i++) {
                trackerMonitor_old t = m_lstRecordSplit.get(i).getMonitor();
                linePoint4Google.add(new com.google.android.gms.maps.model.LatLng(t.gLatF(), t.gLngF()));
            }
        }
        return linePoint4Google.size() < 2 ? null : linePoint4Google;
    }

    private void updateBMapOverlayPosition(trackerMonitor_old tMonitor, boolean isPlayback) {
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
    private void updateBMapOverlayStatus(trackerMonitor_old tMonitorLast, trackerMonitor_old tMonitorCur, boolean isPlayback) {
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
        if ("B".equals(tMonitorCur.gpsTag()) || "L".equals(tMonitorCur.gpsTag())) {
            szDirection = getString(R.string.str_global_location_based_service);
            if (isPlayback) {
                szSpeed = "";
            }
        }
        if ("W".equals(tMonitorCur.gpsTag())) {
            szDirection = getString(R.string.str_global_location_WIFI_service);
            if (isPlayback) {
                szSpeed = "";
            }
        }
        if ("A".equals(tMonitorCur.gpsTag()) || "G".equals(tMonitorCur.gpsTag())) {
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
            String sTime = m_tCov.parseSvrTime2Locale(tMonitorLast.timeGps());
            String sAddInfo4Tips = getString(R.string.str_map_popup_time_name) + sTime +
                    "\t\t" + getString(R.string.str_map_popup_speed_name) + szSpeed + szDirection;

            int sensorT = m_curDevFunSet.getSensorT();
            // A sensor type of 0, or a reading of "-273.15", leaves the temperature out of the
            // text.
            if ((m_curDevFunSet.getSensorT() != 0) && (!("-273.15".equals(tMonitorCur.getTemperature(sensorT))))) {
                sAddInfo4Tips +=
                        ("\t\t" + getString(R.string.playback_temperature_desc))
                                + tMonitorCur.getTemperature(sensorT) + "℃";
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

    private void addMarker2GoogleMap(trackerMonitor_old tm, boolean isCurPoint) {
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
            gLatLngCur = new com.google.android.gms.maps.model.LatLng(m_curTracker.gLatF(), m_curTracker.gLngF());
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

    private void updateGoogleOverlay(trackerMonitor_old tmCur, trackerMonitor_old tmLast) {
        Log.w("AppMain", "updateGoogleOverlay() -> Entry");
        com.google.android.gms.maps.model.LatLng gLatLngCur = m_gMapCov.tM2googleLatLng(tmCur);
        m_sInfoDirection = "";
        m_lastTm = tmCur;

        if (Scene.monitor == m_scene) {
            if (m_lastTm != null) {
                addRessReverseGeocode_AppMain(m_lastTm.bLat(), m_lastTm.bLng(), m_lastTm.gLat(), m_lastTm.gLng(), true);
            }

            m_sInfoSpeed = (getString(R.string.str_global_online));
            // Offline devices show the GPS time and how long ago it was. Online devices show the
            // upload time instead.
            if ("0".equals(tmCur.isOnline())) {
                m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.timeGps());
                m_sInfoSpeed = (getString(R.string.str_global_offline));

                long timeDiff = timeConversion.utcSvrOffset2Locale(tmCur.timeGps());
                Log.w("AppMain", "timeDiff = " + timeDiff);
                m_sInfoDirection = timeConversion.time2Description(timeDiff, this);
                if (m_curDevFunSet != null && m_curDevFunSet.m_bLive) {
                    m_sInfoDirection = m_sInfoSpeed + " " + timeConversion.time2Desp4Gpt09(timeDiff, this);
                } else {
                    m_sInfoDirection = (m_sInfoSpeed + " " + timeConversion.time2Description(timeDiff, this));
                }
                updateGoogleMarkerIcon(tmCur.isOnline());
                showGooglePopInfoWnd(true);
            } else { // ONLINE
                m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.timeUpload());
                // With zero Baidu coordinates the marker is moved and centred, but no speed or
                // direction text is built.
                if ((tmCur.bLatF() == 0) && (tmCur.bLngF() == 0)) {
                    m_gMapMarker.setPosition(gLatLngCur);
                    updateGoogleMarkerIcon(tmCur.isOnline());
                    pan2GmapCenter();
                } else {
                    if ("A".equals(tmCur.gpsTag()) || "G".equals(tmCur.gpsTag())) {
                        if ((tmCur.speedF() - 5) > 0) {
                            m_sInfoSpeed = new DecimalFormat("0.0").format(tmCur.speedF()) + " " + getString(R.string.str_map_unit_speed);
                            E2lDirection direction = new E2lDirection(this);
                            m_sInfoDirection = direction.getDirection(tmCur.directionF());
                            m_sInfoDirection = m_sInfoSpeed + m_sInfoDirection;
                        } else {
                            m_sInfoDirection = getString(R.string.str_global_location_GPS_service);
                        }
                    }
                    if (tmCur.gpsTag().equals("B") || tmCur.gpsTag().equals("L")) {
                        m_sInfoSpeed = getString(R.string.str_global_online);
                        m_sInfoDirection = getString(R.string.str_global_location_based_service);
                    }
                    if (tmCur.gpsTag().equals("W")) {
                        m_sInfoSpeed = getString(R.string.str_global_online);
                        m_sInfoDirection = getString(R.string.str_global_location_WIFI_service);
                    }
                    // The marker is moved only when a previous point exists.
                    if (tmLast != null) {
                        m_gMapMarker.setPosition(gLatLngCur);
                    }

                    updateGoogleMarkerIcon(tmCur.isOnline());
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
            m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.timeGps());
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
            if (tmCur.gpsTag().equals("B") || tmCur.gpsTag().equals("L")) {
                m_sInfoDirection = getString(R.string.str_global_location_based_service);
                m_sInfoSpeed = "";
            }
            if ("W".equals(tmCur.gpsTag())) {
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
            if ((m_curDevFunSet.getSensorT() != 0) && (!("-273.15".equals(tmCur.getTemperature(sensorT))))) {
                ss += ("\t\t" + getString(R.string.playback_temperature_desc))
                        + tmCur.getTemperature(sensorT) + "℃";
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

    public enum Scene {             // Pre-define Scene/Status of application
        none,                       // Initialized value/invalid scene
        launch,                     // Startup/Launching scene
        login_input,                // Login/User input account information
        login_verify,               // Login/Verify account information
        qurey_all_dev,              // Query all devices from Svr (association with output)
        monitor,                    // Monitoring scene
        playback,                   // PlayBack scene
        first_bind,
        Scene,
        setting_bind
    }
}

/*
 * Shows one push message on a Baidu MapView. onCreate creates the helpers, reads the pushMsg
 * parcel from the launching Intent and wires up the map and buttons. The marker view is inflated
 * only on the first window-focus gain after a message has been parsed. That step places a popup at
 * the message's coordinates, applies the zoom saved for the message's alias, marks the message
 * read in memory and in the database, and sends a broadcast. Map clicks toggle the popup, finished
 * map moves write the current zoom back to the same alias config, and the back key or left button
 * leaves through toExit.
 */
package com.melvirex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.lorvetix.tracker.R;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import com.zalneren.DbManger;
import com.util.appcfg;
import com.util.pushMsg;
import com.util.timeConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * @file PushViewBaidu.java
 * @brief
 * <Li>package：com.melvirex</Li>
 * <Li>description：推送消息Baidu地图展示</Li>
 */
public class PushViewBaidu extends AppBaseActivity
{
    /**
     * TAG
     */
    private static final String TAG = "PushViewBaidu";

    /**
     * Parsed from the Intent extras. It stays null when there are no extras or no "pushMsg" key,
     * and then no marker is ever added.
     */
    private pushMsg m_msg = null;
    private timeConversion m_tC = null;
    /**
     * Opened in initVal and closed in onDestroy. It serves both the per-alias zoom config and the
     * message read status.
     */
    private DbManger m_db = null;

    private TextView m_tvTitle = null;
    private BaiduApi m_baiduApi = null;
    private MapView m_BMapView = null;
    /**
     * Built in initVal with map-mode placement and wrap-content size. addMarker2Bmap only adds the
     * position before calling build, so initVal must run first.
     */
    private MapViewLayoutParams.Builder m_lyParamBuilder = null;
    /**
     * Converted message position. It is null until the marker is added, so the center button does
     * nothing before then.
     */
    private LatLng m_latlng = null;
    /**
     * Besides holding the popup, a non-null value marks that the marker was already added.
     */
    private View m_vMarker = null;
    private LinearLayout m_vInfoWnd = null;
    private TextView m_tvName = null;
    private TextView m_tvTime = null;
    private TextView m_tvContent = null;
    private Button m_btnCenter = null;

    /**
     * Helpers are created before the Intent is parsed and the widgets are looked up. Adding the
     * marker is deferred to onWindowFocusChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_view_baidu);

        initVal();
        parserBundle();
        initWidget();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Focus can be gained many times. The m_vMarker check stops the marker from being added,
        // the read status from being written and the broadcast from being sent more than once.
        if (hasFocus)
        {
            if (m_msg != null)
            {
                if (null == m_vMarker)
                {
                    addMarker2Bmap();
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume()
    {
        // Forwards the lifecycle to the MapView. The null check skips the call once onDestroy has
        // cleared the field.
        if (m_BMapView != null)
        {
            m_BMapView.onResume();
        }
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        Log.i(TAG, "onReStart");
    }

    @Override
    public void onPause()
    {
        if (m_BMapView != null)
        {
            m_BMapView.onPause();
        }
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy->Entry");
        // The database is closed first. The map view is then destroyed and nulled, so later
        // lifecycle calls skip it.
        if (m_db != null)
        {
            m_db.close();
        }
        if (m_BMapView != null)
        {
            m_BMapView.onDestroy();
            m_BMapView = null;
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy->Exit");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean bRet = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // A completed back press exits through toExit and consumes the event. A canceled
                // press falls back to the default handling.
                if (!event.isCanceled())
                {
                    toExit(0, null, true);
                    bRet = true;
                }
                else
                {
                    bRet = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                bRet = super.onKeyUp(keyCode, event);
                break;
        }
        return bRet;
    }

    /**
     * 解析Intent传过来的数据
     */
    private void parserBundle()
    {
        Log.w(TAG, "parserBundle() -> Entry");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (null == bundle)
        {
            Log.w(TAG, "(null == bundle)");
        }
        else
        {
            // "from" is only logged and is not otherwise used.
            Log.w(TAG, "from = " + bundle.getInt("from"));

            if (bundle.containsKey("pushMsg"))
            {
                // Only read when the key exists, so m_msg keeps its null default otherwise.
                m_msg = bundle.getParcelable("pushMsg");
                Log.w(TAG, "m_msg = " + m_msg);
            }
        }
        Log.w(TAG, "parserBundle() -> Exit");
    }

    private void initVal()
    {
        m_tC = new timeConversion();
        m_db = new DbManger(getApplicationContext());
        m_lyParamBuilder = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .width(ViewGroup.LayoutParams.WRAP_CONTENT).align(4, 16);

    }

    private void initWidget()
    {
        m_tvTitle = findViewById(R.id.app_items_textView_title);
        m_tvTitle.setText(R.string.str_push_msg_details_type_1_alarm);
        m_BMapView = findViewById(R.id.push_baidu_maps_view);
        // The listener fields are initialized before onCreate runs, so they are already non-null
        // when they are registered here.
        m_baiduApi = new BaiduApi(m_BMapView);
        m_baiduApi.setOnMapClickListener(m_OnMapClick);
        m_baiduApi.setOnMapStatusChangeListener(m_OnMapStatusChange);
        m_baiduApi.showZoomControls();

        m_btnCenter = findViewById(R.id.push_baidu_map_center);
        m_btnCenter.setOnClickListener(m_OnClick);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_OnClick);
    }

    /**
     * add a real marker within specified lat & lon to bmap
     */
    private void addMarker2Bmap()
    {
        Log.w(TAG, "addMarker2Bmap() -> Entry");
        m_vMarker = View.inflate(this, R.layout.push_marker_view, null);
        // On a null inflation nothing else happens, and m_vMarker stays null. A later focus gain
        // then tries again.
        if (null == m_vMarker)
        {
            Log.w(TAG, "(null == m_vMarker)");
        }
        else
        {
            m_vInfoWnd = m_vMarker.findViewById(R.id.push_marker_popup_layout);
            m_tvName = m_vMarker.findViewById(R.id.push_marker_popup_name_txt_val);
            m_tvTime = m_vMarker.findViewById(R.id.push_marker_popup_time_txt_val);
            m_tvContent = m_vMarker.findViewById(R.id.push_marker_popup_content_txt_val);

            // 标记位：地图中心
            E2lPoint pntCenter = new E2lPoint(Double.parseDouble(m_msg.m_szLat), Double.parseDouble(m_msg.m_szLng));
            // The parsed strings form the point in latitude, longitude order. For example, "22.5"
            // and "113.9" give (22.5, 113.9). That point is passed through mx_wgs2bd and
            // point4Baidu, and the result is also used as the popup's layout position.
            m_latlng = E2MxGeographic.mx_wgs2bd(pntCenter).point4Baidu();
            m_lyParamBuilder.position(m_latlng);

            // Zoom 12 is used only when the alias has no config row. If queryCfg throws, no zoom
            // level is set at all.
            float fZoom = 12;
            try
            {
                appcfg cfg = m_db.queryCfg(m_msg.m_szAlias);
                Log.w(TAG, "cfg = " + cfg);
                if (cfg == null)
                {
                    m_baiduApi.setZoomLevel(fZoom);
                }
                else
                {
                    m_baiduApi.setZoomLevel(cfg.m_fZoomBaidu);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // set push msg status readed.
            m_msg.m_iStatus = 1;

            // sava db
            List<String> lst = new ArrayList<>();
            // The database gets the same status value, 1, that was just set on the in-memory
            // message. The id goes in a single-element list because setMsgStatus takes a list.
            lst.add(m_msg.m_szId);
            m_db.setMsgStatus(lst, 1);
            sendBroadcast();

            // set data 2 widget.
            m_tvName.setText(m_msg.m_szDevName);
            // The raw server time string is shown in converted form through parseSvrTime2Locale.
            m_tvTime.setText(m_tC.parseSvrTime2Locale(m_msg.m_szTime));
            m_tvContent.setText(m_msg.m_szContxt);

            // 添加提示层到地图
            m_baiduApi.addView(m_vMarker, m_lyParamBuilder.build());
            //显示地图
            m_baiduApi.pan2(m_latlng);

            // set title.
            m_tvTitle.setText(m_msg.getM_szType().equals("1") ? R.string.str_push_msg_details_type_1_alarm : R.string.str_push_msg_details_type_2_report);
        }
        Log.w(TAG, "addMarker2Bmap() -> Exit");
    }

    /**
     * Sends an implicit Intent with the fixed action and no extras, so receivers learn that a read
     * happened but not which message.
     */
    private void sendBroadcast()
    {
        Intent intent = new Intent();
        intent.setAction("com.lorvetix.tracker.pushReaded2history");
        sendBroadcast(intent);
    }

    private final BaiduMap.OnMapClickListener m_OnMapClick = new BaiduMap.OnMapClickListener()
    {
        @Override
        public void onMapClick(LatLng point)
        {
            // Clicks before the marker exists are ignored because m_vInfoWnd is still null.
            // isShown also requires every ancestor to be visible.
            if (m_vInfoWnd != null)
            {
                if (m_vInfoWnd.isShown())
                {
                    m_vInfoWnd.setVisibility(View.GONE);
                }
                else
                {
                    m_vInfoWnd.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onMapPoiClick(MapPoi poi)
        {

        }
    };

    private final BaiduMap.OnMapStatusChangeListener m_OnMapStatusChange = new BaiduMap.OnMapStatusChangeListener()
    {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus)
        {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i)
        {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus)
        {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus)
        {
            Log.w(TAG, "MapStatus = " + BaiduApi.toString(mapStatus));

            // Status changes can arrive before a message is parsed, or when none was given.
            if (m_msg == null || m_db == null)
            {
                return;
            }

            try
            {
                appcfg cfg = m_db.queryCfg(m_msg.m_szAlias);
                Log.w(TAG, "cfg = " + cfg);
                // Only an existing config row is updated; none is created. An alias without a row
                // therefore keeps falling back to zoom 12 on every visit.
                if (cfg != null)
                {
                    cfg.m_fZoomBaidu = mapStatus.zoom;
                    m_db.addCfg(cfg);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener m_OnClick = v -> procOnClick(v);

    private void procOnClick(View v)
    {
        int id = v.getId();
        if (id == R.id.app_items_imageButton_left)
        {
            toExit(0, null, true);
        }
        else if (id == R.id.push_baidu_map_center)
        {
            // Re-pans to the stored marker position. Before the marker is added, the click is
            // ignored.
            if (null != m_latlng)
            {
                m_baiduApi.pan2(m_latlng);
            }
        }
    }
}

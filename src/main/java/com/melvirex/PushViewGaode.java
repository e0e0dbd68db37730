/*
 * Shows one push message on an AMap MapView. onCreate creates the time and database helpers, reads
 * the pushMsg parcel and configures the map. On the first window-focus gain with a message, a
 * non-draggable marker is placed at the converted coordinates and the camera moves there using the
 * alias's saved zoom or an app-wide default. The message is then marked read and saved, a
 * broadcast is sent, and the marker's info window is opened through GaodeInfoWindowAdapter. Map
 * clicks toggle a layout inside that window, finished camera moves save the zoom, and the buttons
 * exit or re-center.
 */
package com.melvirex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.R;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import com.jalroLix.GaodeApi;
import com.zalneren.DbManger;
import com.util.appcfg;
import com.util.pushMsg;
import com.util.timeConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * @file PushViewGaode.java
 * @brief
 * <Li>package：com.melvirex</Li>
 */
public class PushViewGaode extends AppBaseActivity
{
    /**
     * TAG
     */
    private static final String TAG = "PushViewGaode";

    /**
     * Set each time the adapter inflates an info window. It is null before then, so map clicks do
     * nothing.
     */
    private LinearLayout m_vInfoWnd = null;
    private Button m_btnCenter = null;
    private GaodeApi m_gaodeApi = null;
    private LatLng m_latlng = null;// 定义地图中心点坐标
    /**
     * Returned by addMarker. A non-null value also marks that the marker was already added.
     */
    private Marker m_gMapMarker = null; // 定义Maker坐标点
    private MapView m_GaodeMapView = null; // 高德地图组件
    private TextView m_tvTitle = null;

    private pushMsg m_msg = null;
    private timeConversion m_tC = null;
    private DbManger m_db = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_view_gaode);

        initVal();
        parserBundle();
        initWidget();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Relies on initWidget having assigned the map view during onCreate.
        m_GaodeMapView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_GaodeMapView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        m_GaodeMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus)
        {
            // The m_gMapMarker check means the read status and broadcast happen only once, however
            // often focus returns.
            if(m_msg != null)
            {
                if (null == m_gMapMarker)
                {
                    addMarker2GaodeMap();
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 此方法用于在地图上添加覆盖物标注
     */
    private void addMarker2GaodeMap()
    {
        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_position);
        // 定义Maker坐标点
        m_latlng = E2MxGeographic.mx_wgs2gcj(new E2lPoint(Double.parseDouble(m_msg.m_szLat), Double.parseDouble(m_msg.m_szLng))).point4Gaode();

        // Starts from the app's "defaultZoom" value, or 16 if that key is absent, and is replaced
        // by m_fZoomGaode when the alias has a config row. If queryCfg throws, the default is
        // kept.
        float fZoom = m_app.getIntVal4Key("defaultZoom", 16);
        try
        {
            appcfg cfg = m_db.queryCfg(m_msg.m_szAlias);
            if (cfg != null)
            {
                fZoom = cfg.m_fZoomGaode;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //地图移动到标记位置
        m_gaodeApi.pan2(m_latlng, fZoom);

        // 在地图上添加Marker，并显示
        m_gMapMarker = m_gaodeApi.addMarker(new MarkerOptions().position(m_latlng).icon(bitmap).draggable(false));

        // set push msg status readed.
        m_msg.m_iStatus = 1;

        // sava db
        List<String> lst = new ArrayList<>();
        lst.add(m_msg.m_szId);
        // The database gets the same status value, 1, that was just set in memory. A broadcast
        // without extras follows.
        m_db.setMsgStatus(lst, 1);
        sendBroadcast();

        // The marker was just created, so this normally takes the branch that installs the adapter
        // and shows the window.
        showGaodePopInfoWnd();

        // set title.
        m_tvTitle.setText(m_msg.getM_szType().equals("1") ? R.string.str_push_msg_details_type_1_alarm : R.string.str_push_msg_details_type_2_report);
    }

    /**
     * Sends an implicit Intent with the fixed action and no extras.
     */
    private void sendBroadcast()
    {
        Intent intent = new Intent();
        intent.setAction("com.lorvetix.tracker.pushReaded2history");
        sendBroadcast(intent);
    }

    private void initWidget()
    {
        m_GaodeMapView = findViewById(R.id.push_gaode_maps_view);
        m_gaodeApi = new GaodeApi(m_GaodeMapView);

        m_tvTitle = findViewById(R.id.app_items_textView_title);
        m_tvTitle.setText(R.string.str_push_msg_details_type_1_alarm);

        // init gaode map api.
        m_gaodeApi.setOnMapClickListener(gaodeMapClickListener);
        // The info window adapter is not set here. showGaodePopInfoWnd installs it just before
        // showing.
        m_gaodeApi.setOnCameraChangeListener(cameraChangeListener);
        m_gaodeApi.setZoomControlsEnabled(false);
        m_btnCenter = findViewById(R.id.push_gaode_map_center);
        m_btnCenter.setOnClickListener(m_OnClick);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_OnClick);
    }

    /**
     * 此方法弹出Maker悬浮窗
     */
    private void showGaodePopInfoWnd()
    {
        // Each call hides a shown window, or else installs a new adapter and then shows the
        // window.
        Log.i(TAG, "showGooglePopInfoWnd() -> Entry");
        if (m_gMapMarker != null)
        {
            if (m_gMapMarker.isInfoWindowShown())
            {
                m_gMapMarker.hideInfoWindow();
            }
            else
            {
                m_gaodeApi.setInfoWindowAdapter(new GaodeInfoWindowAdapter());
                m_gMapMarker.showInfoWindow();
            }
        }
        Log.i(TAG, "showGooglePopInfoWnd() -> Exit");
    }

    /**
     * gaode map click listener.
     */
    private AMap.OnMapClickListener gaodeMapClickListener = latLng -> showGaodemapInfo();

    /**
     * 显示或者隐藏高德地图自定义信息提示框
     */
    private void showGaodemapInfo()
    {
        // Toggles the layout inside the latest inflated info window, not the window itself.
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

    /**
     * A non-null view from getInfoWindow is used as the whole window, so getInfoContents is not
     * needed.
     */
    private class GaodeInfoWindowAdapter implements AMap.InfoWindowAdapter
    {
        @Override
        public View getInfoWindow(Marker marker)
        {
            View infoContent = null;
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            infoContent = inflater.inflate(R.layout.push_marker_info_window, null);
            // A new view is inflated on every call, and m_vInfoWnd is re-pointed to it so that map
            // clicks act on the current window.
            m_vInfoWnd = infoContent.findViewById(R.id.push_marker_popup_main_layout);
            //初始化界面
            if (infoContent != null)
            {
                TextView tvName = infoContent.findViewById(R.id.push_marker_popup_name_txt_val);
                TextView tvTime = infoContent.findViewById(R.id.push_marker_popup_time_txt_val);
                TextView tvContent = infoContent.findViewById(R.id.push_marker_popup_content_txt_val);

                // Reached only after addMarker2GaodeMap has run, so m_msg is non-null here.
                tvName.setText(m_msg.m_szDevName);
                tvTime.setText(m_tC.parseSvrTime2Locale(m_msg.m_szTime));
                tvContent.setText(m_msg.m_szContxt);
            }
            return infoContent;
        }

        @Override
        public View getInfoContents(Marker arg0)
        {
            return null;
        }
    }

    /**
     * gaode map camera change listener.
     */
    public AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener()
    {
        @Override
        public void onCameraChangeFinish(CameraPosition arg0)
        {
            // The guard covers camera moves that happen before a message exists. For example,
            // zooming to 15.5 stores m_fZoomGaode = 15.5, and the next visit pans with 15.5. Only
            // existing rows are updated.
            if (m_msg == null || m_db == null)
            {
                return;
            }

            try
            {
                appcfg cfg = m_db.queryCfg(m_msg.m_szAlias);
                Log.w(TAG, "cfg = " + cfg);
                if (cfg != null)
                {
                    cfg.m_fZoomGaode = arg0.zoom;
                    m_db.addCfg(cfg);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onCameraChange(CameraPosition arg0)
        {

        }
    };

    /**
     * Must run before addMarker2GaodeMap and the camera listener, because both read m_db.
     */
    private void initVal()
    {
        m_tC = new timeConversion();
        m_db = new DbManger(getApplicationContext());
    }

    /**
     * 控件单击响应
     */
    private View.OnClickListener m_OnClick = v -> procOnClick(v);

    private void procOnClick(View v)
    {
        int id = v.getId();
        if (id == R.id.app_items_imageButton_left)
        {
            toExit(0, null, true);
        }
        else if (id == R.id.push_gaode_map_center)
        {
            if (null != m_latlng)
            {
                // Uses the single-argument pan2, unlike the initial move, which also passes a
                // zoom.
                m_gaodeApi.pan2(m_latlng);
            }
        }
    }

    private void parserBundle()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras or the "pushMsg" key, m_msg stays null, and the marker is never added.
        if (bundle != null)
        {
            if (bundle.containsKey("pushMsg"))
            {
                m_msg = bundle.getParcelable("pushMsg");
            }
        }
    }
}

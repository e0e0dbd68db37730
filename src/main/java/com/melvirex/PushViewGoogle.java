/*
 * Reads a push message from the launching intent and, once both the map and window focus exist,
 * places it on the map. It converts the coordinates, pans at a zoom stored per device alias, adds
 * a marker, marks the message read in the database, broadcasts that, and opens an info window
 * showing device name, time and text. Whichever of onWindowFocusChanged and onMapReady runs second
 * does the placing, and a null m_gMapMarker keeps it to one time. Camera moves write the zoom back
 * to that alias's config, map taps toggle the info window, and the center button re-pans.
 */
package com.melvirex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welveTo.AppBaseFragmentActivity;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import com.jalroLix.googleMapInvoke;
import com.zalneren.DbManger;
import com.util.appcfg;
import com.util.pushMsg;
import com.util.timeConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one push message as a single marker on a Google map. The marker is placed once the
 * window has focus and the map, which arrives asynchronously through onMapReady, is there.
 */
public class PushViewGoogle extends AppBaseFragmentActivity  implements OnMapReadyCallback
{
   private static final String TAG = "PushViewGoogle";

   /**
    * Shared by the center button and the left title-bar button; procOnClick tells them apart by
    * view id.
    */
   private View.OnClickListener        m_OnClick    = new View.OnClickListener()
   {
      @Override
      public void onClick(View v )
      {
         procOnClick(v);
      }
   };

   /**
    * A tap anywhere on the map toggles the marker's info window; the tapped point itself is
    * ignored.
    */
   private GoogleMap.OnMapClickListener m_OnMapClick = new GoogleMap.OnMapClickListener()
   {
      @Override
      public void onMapClick(LatLng point)
      {
         showGooglePopInfoWnd();
      }
   };

   // Remembers the zoom level chosen by the user for this device
   private final GoogleMap.OnCameraChangeListener m_gOnCameraChange = new GoogleMap.OnCameraChangeListener()
   {
      @Override
      public void onCameraChange(CameraPosition position)
      {
         // Writes only when a config row already exists for the alias, and none is created here; a
         // database error is printed and that zoom is simply not kept.
         if(null != m_msg && null != m_db)
         {
            try
            {
               appcfg cfg = m_db.queryCfg(m_msg.m_szAlias);
               if(null != cfg)
               {
                  cfg.m_fZoomGoogle = position.zoom;
                  m_db.addCfg(cfg);
               }
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
         }
      }
   };

   /**
    * Supplies the whole info window view, so the map's default frame is not drawn; the Maps API
    * consults getInfoContents only when getInfoWindow returns null.
    */
   private class GoogleMapInfoWnd implements GoogleMap.InfoWindowAdapter
   {
      @Override
      public View getInfoContents(Marker marker)
      {
         return null;
      }

      @Override
      public View getInfoWindow(Marker marker)
      {
         // A fresh view is inflated on every call and filled from m_msg, which is non-null here
         // because a marker exists only after addMarker2GoogleMap ran with a message.
         LayoutInflater inflter = (LayoutInflater)PushViewGoogle.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View  pop = inflter.inflate(R.layout.push_marker_info_window, null);

         if(null != pop)
         {
            TextView devName     = (TextView)pop.findViewById(R.id.push_marker_popup_name_txt_val);
            TextView pos_time    = (TextView)pop.findViewById(R.id.push_marker_popup_time_txt_val);
            TextView pos_content = (TextView)pop.findViewById(R.id.push_marker_popup_content_txt_val);

            devName.setText(m_msg.m_szDevName);
            // The server time string is converted to local time for display.
            pos_time.setText(m_tC.parseSvrTime2Locale(m_msg.m_szTime));
            pos_content.setText(m_msg.m_szContxt);
         }

         return pop;
      }
   }

   private SupportMapFragment m_gSmfm          = null;
   private GoogleMap          m_gMapView       = null;
   private UiSettings         m_gMus           = null;
   /**
    * Wrapper that pans, adds markers and registers listeners; it stays null until onMapReady, so
    * every map action waits for it.
    */
   private googleMapInvoke    m_gMapInvoke     = null;
   /**
    * Non-null once the marker was added; both placement paths use it as the "already placed" flag.
    */
   private Marker             m_gMapMarker     = null;

   private pushMsg            m_msg            = null;
   private timeConversion     m_tC             = null;
   private DbManger           m_db             = null;

   /**
    * Marker position after any coordinate conversion; null until placement, so the center button
    * does nothing before then.
    */
   private LatLng             m_latlng         = null;

   private TextView           m_tvTitle        = null;
   private Button             m_btnCenter      = null;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.push_view_google);

      // The values and the message are set before initWidget requests the map, so the map callback
      // finds m_db and m_msg ready.
      initVal();
      parserBundle();
      initWidget();
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus)
   {
      // The null check on m_gMapMarker adds the marker only on the first focus gain, so later
      // focus changes never add duplicates. A map that arrives after the focus adds it in
      // onMapReady.
      if(hasFocus && null != m_msg)
      {
         if(null == m_gMapMarker && null != m_gMapInvoke) addMarker2GoogleMap();
      }

      super.onWindowFocusChanged(hasFocus);
   }

   @Override
   public void onResume()
   {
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
      super.onPause();

      Log.i(TAG, "onPause");
   }

   @Override
   public void onDestroy()
   {
      Log.i(TAG, "onDestroy->Entry");
      super.onDestroy();
      Log.i(TAG, "onDestroy->Exit");
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event)
   {
      // Back is handled on key release rather than press, and a canceled event falls through to
      // the default; exit uses the same toExit call as the title-bar button.
      if(KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
      {
         toExit(0, null, true);
         return true;
      }

      return super.onKeyUp(keyCode, event);
   }

   private void parserBundle()
   {
      Intent     it = getIntent();
      Bundle bundle = it.getExtras();
      // Without extras or a "pushMsg" key, m_msg stays null, both placement paths skip the marker,
      // and the map stays empty.
      if(null == bundle)   return;

      if(bundle.containsKey("pushMsg"))
         m_msg = bundle.getParcelable("pushMsg");
   }

   private void initVal()
   {
      m_tC = new timeConversion();
      m_db = new DbManger(getApplicationContext());
   }

   private void initWidget()
   {
      m_gSmfm = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.push_google_maps_view);
      // The map arrives later in onMapReady, so nothing that needs it may run before that
      // callback.
      m_gSmfm.getMapAsync(this);

      m_tvTitle   = (TextView) findViewById(R.id.app_items_textView_title);
      m_btnCenter = (Button) findViewById(R.id.push_google_map_center);
      m_btnCenter.setOnClickListener(this.m_OnClick);
      findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_OnClick);
   }

   private void sendBroadcast()
   {
      // Announces that a message became read; it is sent right after the database update in
      // addMarker2GoogleMap.
      Intent sendIntent = new Intent();
      sendIntent.setAction("com.lorvetix.tracker.pushReaded2history");
      sendBroadcast(sendIntent);
   }

   private void procOnClick(View v)
   {
      switch(v.getId())
      {
         case R.id.app_items_imageButton_left:
            toExit(0, null, true);
            break;

         case R.id.push_google_map_center:
            // m_gMapInvoke is non-null whenever m_latlng is, because m_latlng is set only inside
            // addMarker2GoogleMap, which runs only after the map exists.
            if(null != m_latlng) m_gMapInvoke.noAnimatePanTo(m_latlng);
            break;
      }
   }

   private void showGooglePopInfoWnd()
   {
      Log.i(TAG, "showGooglePopInfoWnd() -> Entry");

      if(null != m_gMapMarker)
      {
         // Works as a toggle: a visible window is hidden; otherwise the adapter is set again and
         // shown, so each opening builds a new view.
         if(m_gMapMarker.isInfoWindowShown())
         {
            this.m_gMapMarker.hideInfoWindow();
         }
         else
         {
            m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd());
            m_gMapMarker.showInfoWindow();
         }
      }

      Log.i(TAG, "showGooglePopInfoWnd() -> Exit");
   }
               
   private void addMarker2GoogleMap()
   {
      BitmapDescriptor bmpDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_position);
      // Latitude and longitude arrive as strings; text that is not a number throws
      // NumberFormatException out of this method.
      E2lPoint       e2lPoint = new E2lPoint(Double.parseDouble(m_msg.m_szLat), Double.parseDouble(m_msg.m_szLng));
      // Inside China the map expects GCJ-02 coordinates
      if(E2MxGeographic.mx_inChina(Double.parseDouble(m_msg.m_szLat), Double.parseDouble(m_msg.m_szLng), 2))
         m_latlng = E2MxGeographic.mx_wgs2gcj(e2lPoint).point4Google();
      else
         m_latlng = e2lPoint.point4Google();

      // Zoom starts from the app's "defaultZoom" value (16 when unset) and is replaced by the
      // alias's stored zoom; a database error keeps the start value. For example, with no config
      // row and no key set, the camera opens at 16.
      float zoom = m_app.getIntVal4Key("defaultZoom", 16);
      try {
         appcfg cfg = m_db.queryCfg(m_msg.m_szAlias);
         if(null != cfg) zoom = cfg.m_fZoomGoogle;
      } catch (Exception e) {
         e.printStackTrace();
      }

      m_gMapInvoke.panTo(m_latlng, zoom);
      m_gMapMarker = m_gMapInvoke.addMarker(new MarkerOptions().position(m_latlng).icon(bmpDescriptor).draggable(false));

      // Marks the message read in memory, then in the database for this one id, then broadcasts,
      // so listeners find the stored status already changed.
      m_msg.m_iStatus = 1;

      List<String> lstId = new ArrayList<>();
      lstId.add(m_msg.m_szId);
      m_db.setMsgStatus(lstId, 1);
      sendBroadcast();

      // The window is still hidden at this point, so this first toggle shows it.
      showGooglePopInfoWnd();

      // Type "1" picks the alarm title and any other type the report title; getM_szType() must not
      // return null here.
      m_tvTitle.setText(m_msg.getM_szType().equals("1") ? R.string.str_push_msg_details_type_1_alarm : R.string.str_push_msg_details_type_2_report);
   }

   @Override
   public void onMapReady(GoogleMap googleMap)
   {
      if(null == googleMap) return;
      this.m_gMapView = googleMap;
      m_gMapInvoke = new googleMapInvoke(m_gMapView);

      m_gMus = m_gMapView.getUiSettings();
      m_gMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      // Zoom buttons are turned off, and the tap and camera listeners are registered before any
      // marker exists.
      m_gMus.setZoomControlsEnabled(false);

      m_gMapInvoke.setListener(m_OnMapClick);
      m_gMapInvoke.setListener(m_gOnCameraChange);
      // Covers the case where focus came first: onWindowFocusChanged skipped the marker then
      // because m_gMapInvoke was still null.
      if(hasWindowFocus() && null != m_msg && null == m_gMapMarker) addMarker2GoogleMap();
   }
}

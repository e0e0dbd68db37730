package com.lorvetix.tracker_old;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import com.jalroLix.googleMapInvoke;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.util.AppVerInfo_old;
import com.util.OpenInfo;
import com.util.QqConnectJson;
import com.util.tracker;
import com.util.trackerMonitor_old;
import com.widget.BatteryView;
import com.widget.IconTextView;
import java.util.List;

public class AppMain extends AppBaseFragmentActivity {
	
	public static AppMain m_instance = null;
	
   // Ui enum Scene
	public enum Scene {
		none,					// None
		launch,					// 闪屏
		login_input,			// 输入
		login_verify,			// 验证
		qurey_all_dev,			// 所有设备列表
		monitor,				// 实时跟踪
		playback, 				// 轨迹回放
		
		first_bind,				// 初次绑定
		Scene,
		setting_bind,			// 设置绑定设备
	}
	private View view = null;
	private Scene m_scene;
	private  IconTextView m_btn_title_right;
	private  BaiduApi m_baiduApi;
	
	private  MapView m_BMapView;		// 百度地图
	private  View m_bMapMarker;			// 百度地图标记	
	private LinearLayout m_ll_devName ;
	private TextView m_tv_time;
	private LinearLayout m_ly_mileage ;
	private LinearLayout m_ly_speed ;
	private TextView m_tv_speed;
	private TextView m_tv_direction;       // 方向
	
	private LinearLayout m_ly_address ;
	private TextView m_tv_address;
	//电量
	private BatteryView bat_info;
	// 回放信息
	private LinearLayout m_ly_pbAddrFrom ;
	private TextView m_tv_pbAddrFrom;
	private LinearLayout m_ly_pbAddrTo;
	private TextView m_tv_pbAddrTo;
	private RelativeLayout model_status;
	private TextView  m_ly_saving;

	private TextView toSettingModel;
// 检测状态
private LinearLayout m_ll_acc ;          // acc
private TextView m_tv_acc;  
private Marker m_gMapMarker;
private googleMapInvoke m_gMapInvoke;

private String m_sInfoTime;
private String m_sInfoSpeed;
private String m_sInfoDirection;
private AppVerInfo_old m_appVerInfo;
private tracker m_curTracker;
private int tracks;
private Button position;
private boolean k30Frist;
private String countdown;

private TextView m_tv_sensor;

private List<String> m_aryAddr;
private trackerMonitor_old m_lastTm;
private RelativeLayout m_rl_sensor;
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
	 	
	private QqUsrInfoIUiListener m_qqUsrInfoListener;
	private Tencent m_tencent;
	private QqConnectJson m_QqLoginJson;
	
	private UserInfo m_qqUsrInfo;
	private QqConnectJson m_QqUsrInfoJson;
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
	}
	 	
	
	private Locationlistener Ltlistener;
	 	
}

/*
 * Lets the user place a circular geofence on a Baidu or Google map and send it to a device. The
 * fence center follows the middle of the map view and the radius follows the seek bar: each map
 * move or seek change redraws the overlay, writes the new center and radius into m_fenceUtil and
 * starts an address lookup. Committing sends a FENCE command, first querying "MYSELF" for a
 * password when the device protocol is "1". Only after an "OK" reply is the working fence copied
 * into commited, which sure2Exit hands back to the caller.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2lPoint;
import com.jalroLix.LatLngToPosition;
import com.jalroLix.googleMapInvoke;
import com.taltarex.DevPairListHongyuan;
import com.util.FenceName;
import com.util.FenceUtil;
import com.widget.DrawRound;
import com.widget.DrawShape;
import com.widget.DrawText;
import com.widget.PopWindowList;

import java.text.DecimalFormat;

@SuppressWarnings("deprecation")
public class AppFenceNew extends BaseCmdCacheActivity_old{
	private BaiduApi m_baiduApi;
	private googleMapInvoke m_gMapInvoke;
	private GoogleMap m_gMapView;
	private MapView m_BMapView;

	/**
	 * 0 means no map, so nothing is drawn; 1 selects Baidu; any other value loads Google.
	 */
	private int mapType = 0;

	private RelativeLayout drawLayout;

	/**
	 * Only set by hongyuanQueryFinish; toFenceSetCmd("1") reads its PASSWORD, so the query must
	 * finish before a protocol-"1" set command is built.
	 */
	private DevPairListHongyuan m_fenceDplHyMySelf;
	private SeekBar seekBar;
	private CheckBox[] fence_type;
	private EditText fence_name;
	private TextView address;
	private Button commit;

	private SvrRequestParams m_httpReq;

	/**
	 * Working fence, rewritten on every redraw; commited holds the copy that is returned when the
	 * screen closes.
	 */
	private FenceUtil m_fenceUtil;
	private FenceUtil commited;
	private FenceName names;
	/**
	 * Smallest radius in meters and the seek bar's zero point: radius = min_progress + progress.
	 */
	private int min_progress = 300;
	private int m_radiusPixelsFix;

	private LatLngToPosition toPosition;

	/**
	 * Stays false until the Baidu map has loaded, so status changes caused by setting up the map
	 * do not draw a circle.
	 */
	private boolean baiduLoad = false;
	/**
	 * When true, sure2Exit returns commited with RESULT_OK and onDestroy saves the fence name.
	 */
	private boolean isCommit = false;
	/**
	 * True when an existing fence came in the bundle; name edits then count as a change even
	 * without a new set command.
	 */
	private boolean isUpdate = false;
	private final int initSeekBar = 1;
	/**
	 * Runs 400 ms after a map finishes loading, so the first pan and zoom are done before the seek
	 * bar and the Google camera listener start redrawing.
	 */
	private Handler	handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case initSeekBar:
				if(mapType == 2)
					m_gMapInvoke.setListener(m_gOnCameraChange);
				// Uses the radius in commited, which parserBundle set before any map could load.
				initSeekBar(commited.roundRadius());
				break;
			}
		};
	};

	private GoogleMap.OnMapLoadedCallback m_OnGoogleLoaded = new GoogleMap.OnMapLoadedCallback() {
		
		@Override
		public void onMapLoaded() {
			
			// Google zoom is one below the level table, matching setMapZoom.
			m_gMapInvoke.noAnimatePanTo(m_fenceUtil.center4Google(), 
					setMaxText(m_fenceUtil.roundRadius(), false) - 1);	
			
			Message message = handler.obtainMessage();
			message.what = initSeekBar;
			handler.sendMessageDelayed(message, 400);
		}
	};
	
	private BaiduMap.OnMapStatusChangeListener m_onBaiduStatusChange = new BaiduMap.OnMapStatusChangeListener() {
		
		@Override
		public void onMapStatusChangeStart(MapStatus status) {}
		
		@Override
		public void onMapStatusChangeStart(MapStatus status, int reason) {}
		
		@Override
		public void onMapStatusChange(MapStatus status) {}
		
		@Override
		public void onMapStatusChangeFinish(MapStatus status) {

			if(baiduLoad){
				// Redraws at the current seek radius, which moves the fence center to the new map
				// center.
				drawRound(seekBar.getProgress() + min_progress);
			}else{
				Log.i(TAG,"BaiduApi: 成功拦截");
			}
				
		}
	};
	
	private GoogleMap.OnCameraChangeListener m_gOnCameraChange = new GoogleMap.OnCameraChangeListener() {
		
		@Override
		public void onCameraChange(CameraPosition position) {
			
			drawRound(seekBar.getProgress() + min_progress);
			
		}
	};

	private LatLngToPosition.GetPositionListener positionListener = new LatLngToPosition.GetPositionListener(){

		@Override
		public void position(String mAddInfo) {
			address.setText(mAddInfo);
		}

	};
	
	private SeekBar.OnSeekBarChangeListener m_OnSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Calls from setProgress fire here as well as drags, so initSeekBar's setProgress also
			// draws the first circle.
			drawRound(min_progress + progress);
			
		}
	};
	
	private CompoundButton.OnCheckedChangeListener m_OnCheckChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			check((CheckBox)buttonView, isChecked);
			
		}
	};
	
	private View.OnClickListener m_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.progress_max_txt:
				showLevels();
				break;
			case R.id.button_commit:
				commit();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_fence_new);

		// Order matters: initVal creates toPosition and reads min_progress, parserBundle needs
		// both, and initWidget needs m_fenceUtil and mapType from the bundle.
		initVal();
		parserBundle();
		initWidget();
	}
	
	private void initVal() {
		toPosition = new LatLngToPosition(getApplication());
		toPosition.setPosition(positionListener);
		
		m_httpReq = new SvrRequestParams(getApplication());
		m_httpRspHdlr = new ResponseHandler();

		// Falls back to 300 m when no "defaultRadius" is stored.
		min_progress = m_app.getIntVal4Key("defaultRadius", 300);
	}

	private void initWidget() {
		
		((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.safety_zone_set);
		drawLayout = (RelativeLayout) findViewById(R.id.drawer_layout);
		
		loaddingMap(mapType);

		address = (TextView) findViewById(R.id.fence_adress);
		seekBar = (SeekBar) findViewById(R.id.fence_seekbar);
		seekBar.setOnSeekBarChangeListener(m_OnSeekBarChange);
		
		fence_type = new CheckBox[2];
		fence_type[0] = (CheckBox) findViewById(R.id.in_fence_checkbox);
		fence_type[1] = (CheckBox) findViewById(R.id.out_fence_checkbox);
		fence_type[0].setOnCheckedChangeListener(m_OnCheckChange);
		fence_type[1].setOnCheckedChangeListener(m_OnCheckChange);
		// Matches the check boxes to the fence's current alarm type; setChecked(false) goes
		// through check(), which keeps at least one box checked.
		setFenceType(m_fenceUtil.alarm());
		
		fence_name = (EditText) findViewById(R.id.fence_name);
		initEdit();
		
		commit = (Button) findViewById(R.id.button_commit);
		commit.setOnClickListener(m_OnClick);
		
		max_txt = (TextView) findViewById(R.id.progress_max_txt);
		max_txt.setOnClickListener(m_OnClick);
		
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		max_txt.setTypeface(iconfont);

		
	}
	
	private void initEdit(){
		names = new FenceName(this, m_szDevDid);
		// Names are stored per fence index, used as a string key.
		String name = names.getName(m_fenceUtil.getIndex() + "");
		if(!"".equals(name))
			fence_name.setText(name);
		// Puts the cursor at the end of any loaded name.
		fence_name.setSelection(fence_name.getText().toString().length());
		fence_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// For a new fence only a successful set command enables returning a result; for an
				// existing one a name edit does.
				if(isUpdate) isCommit = true;
				commited.setName(s.toString());
			}
		});
	}
	
	@Override
	protected void onResume() {
		if(m_BMapView != null)
			m_BMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if(m_BMapView != null) {
			m_BMapView.onDestroy();
			m_BMapView = null;
		}
		// Name is saved here only when a result is being returned.
		if(isCommit) saveName();
		super.onDestroy();
	}
	
	private void saveName(){

		String name = fence_name.getText().toString();
		// An empty name is not saved.
		if(!"".equals(name))
			names.save(m_fenceUtil.getIndex()+"", name);
	}
	
	private TextView max_txt;
	private final static String[] levels = {"1km", "2km", "5km", "10km", "20km", "50km"};
	/**
	 * ids is either an index into the level tables (the popup passes its position) or a radius in
	 * meters; for a radius the first level at or above it is chosen, e.g. 3000 → index 2, max
	 * 5000, zoom 14. Updates the label, the seek bar range and, if isSet, the map zoom, and
	 * returns the zoom for the caller's pan.
	 */
	private int setMaxText(int ids, boolean isSet) {
		int[] progresses = {1000, 2000, 5000, 10000, 20000, 50000};
		int[] zooms = {16, 15, 14, 13, 12, 11};
		int index = ids;
		if(ids > 6){
			for(int i = 0; i < progresses.length; i++){
				if(progresses[i] >= ids){
					index = i;
					break;
				}
			}
		}
		// max_txt is null when the map loads before initWidget assigns it; the tag keeps the index
		// for showLevels.
		if(max_txt != null){
			max_txt.setText(levels[index] + getString(R.string.down));
			max_txt.setTag(index);
		}
		setMaxProgress(progresses[index]);
		if(isSet) setMapZoom(zooms[index]);
		
		return zooms[index];
	}
	private void setMapZoom(int zoom){
		if(mapType == 1){
			m_baiduApi.setZoomLevel(zoom);
		} else {
			m_gMapInvoke.setZoomLevel(zoom - 1);
		}		
	}
	private void setMaxProgress(int progress){
		// Seek range is relative to the minimum radius, e.g. 5000 with min_progress 300 gives a
		// maximum of 4700.
		if(seekBar != null) seekBar.setMax(progress - min_progress);
	}

	@Override
	protected void parserBundle() {
		super.parserBundle();
		
		if (m_bundle != null) {
			mapType = m_bundle.getInt("mapType");
			// parserBundle runs before initWidget, so fence_type is still null when setCommited is
			// first called here, and the alarm type is copied from m_fenceUtil then.
			toPosition.setMapType(mapType);
			if(m_bundle.containsKey("fence_util")) {
				// An existing fence keeps its stored center and radius; a new one starts at the
				// device position in the map's coordinate system with the minimum radius.
				isUpdate = true;
				m_fenceUtil = (FenceUtil) m_bundle.getParcelable("fence_util");
				Log.i("baidu latlng", "lat , lng = " + m_fenceUtil.center4Baidu().toString());
			}else {
				if(mapType == 1){
					m_fenceUtil = new FenceUtil(0, "bd_09ll");
					m_fenceUtil.roundLat(m_bundle.getString("devBmapLat"));
					m_fenceUtil.roundLng(m_bundle.getString("devBmapLng"));	
					
				}else{
					m_fenceUtil = new FenceUtil(0, "gcj_02");
					m_fenceUtil.roundLat(m_bundle.getString("devGmapLat"));
					m_fenceUtil.roundLng(m_bundle.getString("devGmapLng"));	
				}
				m_fenceUtil.shape("R");
				m_fenceUtil.roundRadius(min_progress);
			}
			
			if(m_bundle.containsKey("fence_id_key")){
				
				// Uses 1 when the value is missing or not an int.
				m_fenceUtil.setIndex(m_bundle.getInt("fence_id_key", 1));
			}
			// Creates commited from the starting fence, so its GPS type and coordinate type are
			// fixed here.
			setCommited();
			Log.i(TAG, "fence_id_key = " + m_fenceUtil.getIndex() );
		}
	}
	
	private void loaddingMap(int mapType) {
		// With no map type nothing is inflated and drawRound returns early.
		if (mapType == 0) {
			return;
		} else {
			ViewStub vs = (ViewStub) findViewById(R.id.map_layout);
			if (mapType == 1) {
				vs.setLayoutResource(R.layout.app_main_baidu_map_view);
				vs.inflate();
				m_BMapView = (MapView) findViewById(R.id.app_main_baidu_maps_view);
				m_baiduApi = new BaiduApi(m_BMapView);
				//设置当百度地图载入完成的监听
				Log.i(TAG,"BaiduApi: NO NULL");
				m_baiduApi.setOnMapLoadedCallback(new com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback() {
					
					@Override
					public void onMapLoaded() {
						baiduLoad = true;
						// Pans to the fence center at the zoom level whose range covers the stored
						// radius.
						m_baiduApi.pan2(m_fenceUtil.center4Baidu(), setMaxText(m_fenceUtil.roundRadius(), false));
						Message message = handler.obtainMessage();
						message.what = initSeekBar;
						handler.sendMessageDelayed(message, 400);
					}
				});
				m_baiduApi.setOnMapStatusChangeListener(m_onBaiduStatusChange);
			} else {
				vs.setLayoutResource(R.layout.app_main_google_map_view);
				vs.inflate();
				SupportMapFragment m_gSmfm = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.app_main_google_maps_view);
				// The Google map is taken from the fragment right after the stub is inflated, and
				// its load callback drives the first draw.
				m_gMapView = m_gSmfm.getMap();
				m_gMapInvoke = new googleMapInvoke(m_gMapView);
				m_gMapInvoke.setOnMapLoaded(m_OnGoogleLoaded);
			}
		}		
	}

	private void initSeekBar(int radius) {

		// A radius at or below the minimum is drawn directly instead of through the seek bar
		// listener.
		if(radius <= min_progress) {
			drawRound(min_progress);
		} else {
			seekBar.setProgress(radius - min_progress);
		}
	}

	/**
	 * Keeps at least one alarm type selected: unchecking a box while the other is unchecked shows
	 * a tip and checks it again. Checked boxes turn pale blue, unchecked gray.
	 */
	private void check(CheckBox box, boolean isCheck) {
		
		int color = R.color.gray;
		
		if(!isCheck){
			
			for (CheckBox box1 : fence_type) {
				if(box != box1 && box1.isChecked() == false){
					showTipDlg(getString(R.string.fence_type_limit));
					// This setChecked(true) calls check again, which colors the box blue, so
					// returning here skips nothing.
					box.setChecked(true);
					return;
				} 
			}
			
		}else{
			color = R.color.pale_blue;
		}
		
		box.setTextColor(getResources().getColor(color));
		
	}
	
	private PopWindowList windowList;
	private PopWindowList.Builder.ItemClick iClick = new PopWindowList.Builder.ItemClick() {
		
		@Override
		public void click(int position) {
			setMaxText(position, true);
		}
	};
	private void showLevels() {
		// The popup is built once with the level list; later calls reuse it and pass the current
		// index to mark as selected.
		if(windowList == null) {
			PopWindowList.Builder builder = new PopWindowList.Builder(this);
			windowList = builder.setList(levels)
					.setSize(new int[]{dp2px(100), dp2px(150)})
					.setIClick(iClick).setSeleted((Integer)max_txt.getTag()).create();
			// Shifts the popup left by half its 100 dp width relative to the label.
			windowList.showAsDropDown(max_txt, -(dp2px(100)/2), 0);
		} else {
			windowList.showAsDropDown((Integer) max_txt.getTag(), max_txt, -(dp2px(100)/2), 0);
		}
	}
	
	private void commit(){
		
		// Stores which map's coordinate system the center uses before the command converts it.
		m_fenceUtil.gpsType(mapType);
		// Protocol "1" needs a password query (status 2) before the set command; other protocols
		// send the set command at once (status 1).
		if (m_szDevProtocol.equals("1")) {
			
			doFenceHyCmd(2, "MYSELF", getString(R.string.fence_in_reset) + " ...");
			
		} else {
			
			doFenceE2linkCmd(toFenceSetCmd("4"), getString(R.string.fence_in_reset) + " ...");
			
		}
	}

	private void doFenceHyCmd(int httpStatus, String szCmdContext, String szTip) {
		// netFinish and netRetry use this status to pick the next step.
		m_ihttpStatus = httpStatus;
		m_httpReq.setTimeOut(45);
		// Cancels any request still pending so a retry or second step does not overlap it.
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmdContext, "5", m_httpRspHdlr);
		Log.i(TAG, "doFenceHyCmd() -> " + szCmdContext);
		loadingDialogShow(szTip, false);		
	}
	
	private void doFenceE2linkCmd(String szCmdContext, String szTip) {
		m_ihttpStatus = 1;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmdContext, "9", 
				m_cmdVersion, m_szDevName, "23", m_httpRspHdlr);
		Log.i(TAG, "doFenceE2linkCmd() -> " + szCmdContext);
		loadingDialogShow(szTip, false);		
	}
	
	/**
	 * Builds "FENCE,[password,]index,typeR,lng,lat,radius", with "#" appended for protocols other
	 * than "1"; e.g. index 1, inside only, 500 m gives "FENCE,1,IR,<lng>,<lat>,500#".
	 */
	private String toFenceSetCmd(String szProtocol) {
		StringBuffer szFenceCmd = new StringBuffer();
		szFenceCmd.append("FENCE,");
		if (szProtocol.equals("1")) {
			szFenceCmd.append(m_fenceDplHyMySelf.val4key("PASSWORD") + ",");
		}

		// Center is converted to WGS84 whatever map was used.
		E2lPoint epWgs84Round = m_fenceUtil.round2Wgs84();
		szFenceCmd.append((m_fenceUtil.getIndex()) + ",").append(getFenceType() + "R,")
				.append(epWgs84Round.m_dLng+ ",")
				.append(epWgs84Round.m_dLat + ",")
				.append(m_fenceUtil.roundRadius());
		if (!szProtocol.equals("1")) {
			szFenceCmd.append("#");
		}
		return szFenceCmd.toString();
	}
	
	/**
	 * Both boxes checked gives "C", only the inside box "I", otherwise "O"; it also stores the
	 * result as m_fenceUtil's alarm.
	 */
	private String getFenceType(){
		
		String s;
		
		if(fence_type[0].isChecked()){
			if(fence_type[1].isChecked()){
				s = "C";
				m_fenceUtil.alarm("C");
			}else{
				s = "I";
				m_fenceUtil.alarm("I");
			}
		}else{
			s = "O";
			m_fenceUtil.alarm("O");
		}
		
		return s;
		
	}
	private void setFenceType(String fenceType){
		// A missing type unchecks the outside box, as for "I"; other values such as "C" leave both
		// boxes unchanged.
		if(fenceType == null || "".equals(fenceType)){
			fence_type[1].setChecked(false);
			return;
		}
		
		if("I".equals(fenceType)){
			fence_type[1].setChecked(false);
		}else if("O".equals(fenceType)){
			fence_type[0].setChecked(false);
		}
	}
	
	/**
	 * Removes the previous overlay views before drawing, so only one circle is shown.
	 */
	private void drawRound(int meters) {
		if(mapType == 0) return;
		
		clearRound();
		
		// Keeps the last pixel radius; the conversion depends on the current zoom, so it is redone
		// on every draw.
		m_radiusPixelsFix = metersToPixels(meters);
		
		drawFence(m_radiusPixelsFix);
	}
	
	private int metersToPixels(int meters) {
		int metersEquatorPixels = 0;

		if (mapType == 1) {
			metersEquatorPixels = (int) m_baiduApi.metersToEquatorPixels(meters);
		} else {
			// Any non-Baidu map type reads from the Google helper.
			metersEquatorPixels = (int) m_gMapInvoke.metersToEquatorPixels(meters);
		}

		return metersEquatorPixels;
	}
	
	private void clearRound() {
		drawLayout.removeAllViews();
	}
	
	@SuppressWarnings("deprecation")
	private void drawFence(int pixelsRadius) {
		// Center of the overlay layout, which is also the point turned back into the fence's
		// latitude and longitude.
		int centerPixelsX = drawLayout.getWidth() / 2;
		int centerPixelsY = drawLayout.getTop() + (drawLayout.getBottom() - drawLayout.getTop()) / 2;
		
		fenceResetRoundRadius(centerPixelsX, centerPixelsY);
		
		Paint paintAround = new Paint();
		paintAround.setAntiAlias(true);
		paintAround.setColor(getResources().getColor(R.color.blue_transparent));
		paintAround.setStrokeWidth(dp2px(1));
		paintAround.setStyle(Paint.Style.STROKE);

		Paint paintTransparent = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintTransparent.setColor(getResources().getColor(R.color.twenty_pecent_blue_transparent));
		
		// Adds the outline, the translucent fill, the center icon and the radius label in that
		// order.
		drawLayout.addView(new DrawRound(this, paintAround, centerPixelsX,centerPixelsY, pixelsRadius));
		drawLayout.addView(new DrawRound(this, paintTransparent, centerPixelsX,centerPixelsY, pixelsRadius));
		drawLayout.addView(new DrawShape(this, R.drawable.fence_center_icon,centerPixelsX, centerPixelsY));
		drawLayout.addView(new DrawText(this, getRadiusStr(), centerPixelsX,centerPixelsY));
		
	}
	
	private String getRadiusStr() {
		String mText = "";
		mText += getString(R.string.fence_radius);
		// Below 1000 m the radius is shown in meters; otherwise in km with one decimal, e.g. 1500
		// → "1.5km".
		if(seekBar.getProgress() + min_progress < 1000){
			mText += (seekBar.getProgress() + min_progress) + " m";
		}else{
			float ps = (seekBar.getProgress() + min_progress) / 1000f;
			mText += new DecimalFormat("##0.0").format(ps) +  "km";
		}
		return mText;
	}
	/**
	 * Converts the overlay center to map coordinates and stores it, with its coordinate type and
	 * the seek radius, in m_fenceUtil. It then starts the address lookup that fills the address
	 * field.
	 */
	private void fenceResetRoundRadius(int pixelsX, int pixelsY) {
		if (mapType == 1) {
			LatLng gpCenter = m_baiduApi.fromScreenLocation(new Point(pixelsX, pixelsY));
			m_fenceUtil.roundLat("" + gpCenter.latitude);
			m_fenceUtil.roundLng("" + gpCenter.longitude);
			m_fenceUtil.setCurLatLng("bd_09ll");
		} else {
			com.google.android.gms.maps.model.LatLng gpCenter = m_gMapInvoke.fromScreenLocation(new Point(pixelsX, pixelsY));
			m_fenceUtil.roundLat("" + gpCenter.latitude);
			m_fenceUtil.roundLng("" + gpCenter.longitude);
			m_fenceUtil.setCurLatLng("gcj_02");
		}
		m_fenceUtil.shape("R");
		m_fenceUtil.roundRadius(seekBar.getProgress() + min_progress);
		
		toPosition.setUtil(m_fenceUtil);
		toPosition.startPosition();
	}

	@Override
	protected void sure2Exit(){
		// Hands back the last committed fence with the name currently in the field; otherwise the
		// result is canceled.
		if(commited != null && isCommit) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			commited.setName(fence_name.getText().toString());	
			bundle.putParcelable("fence_util", commited);	
			intent.putExtras(bundle);
			toExit(RESULT_OK, intent, true);
		}else {
			// Clears the changed flag so leaving without a result is not treated as an unsaved
			// change.
			isAltered = false;
			toExit(RESULT_CANCELED, true);
		}
	}
	
	@Override
	protected void noCache() {

	}

	@Override
	protected void hadCache() {
		
	}
	
	@Override
	protected void netRetry() {
		// Retries the step that was running: the password query for status 2, otherwise the set
		// command for the device's protocol.
		if (m_ihttpStatus == 2) {
			doFenceHyCmd(2, "MYSELF", getString(R.string.fence_in_reset) + " ...");
		} else if (m_szDevProtocol.equals("1")) {
			doFenceHyCmd(1, toFenceSetCmd(m_szDevProtocol), getString(R.string.fence_in_reset) + " ...");
		} else {
			doFenceE2linkCmd(toFenceSetCmd("4"), getString(R.string.fence_in_reset) + " ...");
		}
	}

	@Override
	protected void netStart() {
	}

	@Override
	protected void netFinish() {
		
		// Status 1 ends the set command for either protocol; status 2 ends the protocol-"1"
		// password query.
		switch (m_ihttpStatus) {
		case 1:
			setE2linkFinish();
			break;
		case 2:
			hongyuanQueryFinish();
			break;
		default:
			break;
		}
		
	}

	private void hongyuanQueryFinish(){
		
		m_fenceDplHyMySelf = new DevPairListHongyuan(m_szResponse);
		// Only an error code of "0" moves on to the set command, which then reads the password
		// from this parsed reply.
		if (m_fenceDplHyMySelf.optErrCode().equals("0")) {
			doFenceHyCmd(1, toFenceSetCmd("1"), getString(R.string.fence_in_reset) + " ...");
		}
	}
	
	private void setE2linkFinish(){
		// Any reply containing "OK" counts as success.
		if(m_szResponse.contains("OK")) {
			isCommit = true;
			setCommited();
			showTipDlg(getString(R.string.str_msgdlg_set_ok));
		}
	}
	
	/**
	 * Copies the working fence into commited so the caller receives only values the device
	 * accepted.
	 */
	private void setCommited() {
		if(commited == null) commited = new FenceUtil(m_fenceUtil.gpsType(), m_fenceUtil.getCurLatLng());
		// Once initWidget has run, the alarm type comes from the check boxes.
		if(fence_type!= null){
			commited.alarm(getFenceType());
		} else {
			commited.alarm(m_fenceUtil.alarm());
		}
		commited.shape(m_fenceUtil.shape());
		commited.setPosition(m_fenceUtil.getPosition());
		commited.setIndex(m_fenceUtil.getIndex());
		commited.roundRadius(m_fenceUtil.roundRadius());
		commited.roundLat(m_fenceUtil.roundLat());
		commited.roundLng(m_fenceUtil.roundLng());
	}
}

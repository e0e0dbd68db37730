/*
 * Lets the user place or edit a circular geofence for a device on a Baidu, AMap or Google map,
 * then sends it to the device as command "23". The bundle gives the map type and either an
 * existing fence or the device position. onCreate must run initVal, parserBundle and initWidget in
 * that order, because each step needs what the one before set up. The fence center is the map
 * point under the middle of the drawing layer, so panning the map moves the fence, while the seek
 * bar sets its radius. Each redraw writes both into m_fenceUtil and starts an address lookup, and
 * after a successful commit the snapshot in commited goes back to the caller.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.welveTo.BaseCmdCacheActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalroLix.BaiduApi;
import com.jalroLix.GaodeApi;
import com.jalroLix.LatLngToPosition;
import com.jalroLix.googleMapInvoke;
import com.util.FenceName;
import com.util.FenceUtil;
import com.widget.DrawRound;
import com.widget.DrawShape;
import com.widget.DrawText;
import com.widget.PopWindowList;

import java.text.DecimalFormat;

/**
 * Implements OnMapReadyCallback only for the Google map branch, where the support fragment hands
 * the map over asynchronously.
 */
public class AppFenceNew extends BaseCmdCacheActivity implements OnMapReadyCallback {

	private PopWindowList windowList;
	private CheckBox[] fence_type;
	private SeekBar seekBar;
	private TextView address;
	private Button commit;
	private MapView m_BMapView;
	private RelativeLayout drawLayout;
	private com.amap.api.maps.MapView m_GaodeMapView = null;
	/**
	 * m_fenceUtil is the fence being edited and is rewritten on every redraw; commited is a
	 * separate snapshot refreshed only at parse time and after a successful commit.
	 */
	private FenceUtil m_fenceUtil, commited;
	/**
	 * mapType 0 means no map (no stub is inflated and drawRound returns at once), 1 is Baidu, 3 is
	 * AMap, and any other value takes the Google path.
	 */
	private int mapType = 0;
	/**
	 * Labels for the popup list; each index lines up with the metersLevel and zoomLevel tables in
	 * setMaxText.
	 */
	private static final String levels[] = {"1km", "2km", "5km", "10km", "20km", "50km"};
	private BaiduApi m_baiduApi;
	private GaodeApi m_gaodeApi;
	private googleMapInvoke m_gMapInvoke;
	private int m_radiusPixelsFix;
	/**
	 * Set by both the Baidu and the AMap load callbacks; camera-finish listeners ignore moves that
	 * happen before the map has loaded.
	 */
	private boolean baiduLoad = false;
	private GoogleMap m_gMapView;
	/**
	 * True once a commit succeeds, or once the name is edited while updating an existing fence; it
	 * decides whether the name is saved and whether a result is returned.
	 */
	private boolean isCommit = false;
	private boolean isUpdate = false;
	private TextView max_txt;
	private LatLngToPosition toPosition;
	private EditText fence_name;
	private FenceName names;

	/**
	 * Smallest radius in meters and the offset of the seek bar, so radius = progress +
	 * min_progress; it is replaced from the stored "defaultRadius" value in initVal.
	 */
	private int min_progress = 300;
	private final int initSeekBar = 1;

	/**
	 * Runs the delayed initSeekBar message posted 400 ms after a map loads, so the seek bar is
	 * set, and the circle drawn, only after the first pan.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == initSeekBar) {
				// The Google camera listener is attached only at this point, so the camera moves
				// of the initial pan do not redraw the circle early.
				if (mapType == 2) {
					m_gMapInvoke.setListener(m_gOnCameraChange);
				}
				initSeekBar(commited.roundRadius());
			}
		};
	};


	private GoogleMap.OnMapLoadedCallback m_OnGoogleLoaded = new GoogleMap.OnMapLoadedCallback() {
		@Override
		public void onMapLoaded() {
			// Google zoom runs one step below the table value, matching the zoom - 1 in
			// setMapZoom.
			m_gMapInvoke.noAnimatePanTo(m_fenceUtil.center4Google(),
					setMaxText(m_fenceUtil.roundRadius(), false) - 1);
			android.os.Message msg = handler.obtainMessage();
			msg.what = initSeekBar;
			handler.sendMessageDelayed(msg, 400);
		}
	};

	private void initVal() {
		// Fence commands go out under code "23", the same code doFenceE2linkCmd passes to
		// httpWrap.
		cmdCode = "23";
		toPosition = new LatLngToPosition(getApplication());
		toPosition.setPosition(positionListener);
		// Must come before parserBundle, which creates new fences with this radius and uses
		// toPosition.
		min_progress = m_app.getIntVal4Key("defaultRadius", 300);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_fence_new);
		initVal();
		parserBundle();
		initWidget();
	}

	private void initWidget() {
		TextView title = (TextView) findViewById(R.id.app_items_textView_title);
		title.setText(R.string.safety_zone_set);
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
		// Applies the alarm type from the parsed fence; this needs m_fenceUtil, which parserBundle
		// has already filled.
		setFenceType(m_fenceUtil.alarm());
		fence_name = (EditText) findViewById(R.id.fence_name);
		initEdit();
		commit = (Button) findViewById(R.id.button_commit);
		commit.setOnClickListener(m_OnClick);
		max_txt = (TextView) findViewById(R.id.progress_max_txt);
		max_txt.setOnClickListener(m_OnClick);
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"iconfont/iconfont.ttf");
		max_txt.setTypeface(fontFace);
	}

	private void initEdit() {
		names = new FenceName(this,m_szDevDid);
		// Names are stored per device and keyed by the fence index as a string.
		String szName = names.getName("" + m_fenceUtil.getIndex());
		if (!"".equals(szName))
			fence_name.setText(szName);
		// Puts the cursor after any prefilled name.
		fence_name.setSelection(fence_name.getText().toString().length());
		fence_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing the name of an existing fence counts as a change, so onDestroy saves it
				// and sure2Exit returns commited even without a new commit.
				if (isUpdate)
					isCommit = true;
				commited.setName(s.toString());
			}
		});
	}

	@Override
	protected void onResume() {
		if (m_BMapView != null) {
			m_BMapView.onResume();
		}
		if (m_GaodeMapView != null)
			m_GaodeMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (m_GaodeMapView != null)
			m_GaodeMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (m_BMapView != null) {
			m_BMapView.onDestroy();
			m_BMapView = null;
		}
		if (m_GaodeMapView != null)
			m_GaodeMapView.onDestroy();
		if (isCommit)
			saveName();
		super.onDestroy();
	}

	private void saveName() {
		String name = fence_name.getText().toString();
		// An empty field falls back to the generic fence label, so a saved name is never blank.
		if (name == null || name.equals(""))
			name = getString(R.string.opt_push_type_fence);
		names.save(""+m_fenceUtil.getIndex(),name);
	}

	private SeekBar.OnSeekBarChangeListener m_OnSeekBarChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
			// Progress is an offset, so with min_progress 300 a progress of 1200 draws a 1500 m
			// circle.
			drawRound(progress + min_progress);
		}
	};

	private CompoundButton.OnCheckedChangeListener m_OnCheckChange = (box,
			checked) -> check((CheckBox) box, checked);

	private View.OnClickListener m_OnClick = (v) -> {
		switch (v.getId()) {
		case R.id.progress_max_txt:
			showLevels();
			break;
		case R.id.button_commit:
			commit();
			break;
		}
	};

	private GoogleMap.OnCameraChangeListener m_gOnCameraChange = (p) -> drawRound(seekBar
			.getProgress() + min_progress);

	/**
	 * Only the finish callback redraws, so the circle and fence center are recomputed once per pan
	 * rather than on every frame.
	 */
	private BaiduMap.OnMapStatusChangeListener m_onBaiduStatusChange = new BaiduMap.OnMapStatusChangeListener() {

		public void onMapStatusChangeStart(MapStatus status) {
		}

		@Override
		public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus status) {
			if (baiduLoad)
				drawRound(seekBar.getProgress() + min_progress);
		}

		@Override
		public void onMapStatusChange(MapStatus arg0) {
		}
	};

	private AMap.OnCameraChangeListener gaodeCameraListener = new AMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
		}

		@Override
		public void onCameraChangeFinish(CameraPosition cameraPosition) {
			if (baiduLoad)
				drawRound(seekBar.getProgress() + min_progress);
		}
	};

	/**
	 * Values of six or below are used directly as an index into the level tables; larger values
	 * are meters, matched to the first level at or above them. For example, 3000 m gives index 2
	 * (5 km), so the seek bar max becomes 5000 - min_progress and the returned zoom is 14. The
	 * chosen index is kept as the tag of max_txt so the popup can preselect it.
	 */
	private int setMaxText(int radius, boolean setZoom) {
		int metersLevel[] = {1000, 2000, 5000, 10000, 20000, 50000};
		int zoomLevel[] = {16, 15, 14, 13, 12, 11};
		if (radius > 6) {
			// radii above the largest level fall back to the last level
			int level = 5;
			for (int i = 0; i < 6; i++) {
				if (metersLevel[i] >= radius) {
					level = i;
					break;
				}
			}
			radius = level;
		}
		if (max_txt != null) {
			max_txt.setText(levels[radius] + getString(R.string.down));
			max_txt.setTag(radius);
		}
		setMaxProgress(metersLevel[radius]);
		// Callers that pan with the returned zoom pass false, so the zoom is not set twice.
		if (setZoom)
			setMapZoom(zoomLevel[radius]);
		return zoomLevel[radius];
	}

	private void setMapZoom(int zoom) {
		if (mapType == 1)
			m_baiduApi.setZoomLevel(zoom);
		else if (mapType == 3)
			m_gaodeApi.setZoomLevel(zoom);
		else
			m_gMapInvoke.setZoomLevel(zoom - 1);
	}

	private void setMaxProgress(int max) {
		// With min_progress 300 and the 5 km level, the bar runs from 0 to 4700, so radii span 300
		// to 5000 m.
		if (seekBar != null)
			seekBar.setMax(max - min_progress);
	}

	@Override
	protected void parserBundle() {
		super.parserBundle();
		if (m_bundle != null) {
			m_szDevDid = m_bundle.getString("devDid");
			m_szDevProtocol = m_bundle.getString("devProtocol");
			// A missing "mapType" reads as 0, the no-map case.
			mapType = m_bundle.getInt("mapType");
			toPosition.setMapType(mapType);
			// An incoming fence means update mode; otherwise a new fence is centered on the device
			// position.
			if (m_bundle.containsKey("fence_util")) {
				isUpdate = true;
				m_fenceUtil = m_bundle.getParcelable("fence_util");
			} else {
				// Baidu fences use bd_09ll coordinates from the devBmap values; every other map
				// type uses gcj_02 from the devGmap values.
				if (mapType == 1) {
					m_fenceUtil = new FenceUtil(0, "bd_09ll");
					m_fenceUtil.roundLat(m_bundle.getString("devBmapLat"));
					m_fenceUtil.roundLng(m_bundle.getString("devBmapLng"));
				} else {
					m_fenceUtil = new FenceUtil(0, "gcj_02");
					m_fenceUtil.roundLat(m_bundle.getString("devGmapLat"));
					m_fenceUtil.roundLng(m_bundle.getString("devGmapLng"));
				}
				m_fenceUtil.shape("R");
				m_fenceUtil.roundRadius(min_progress);
				m_fenceUtil.shape("R");
				m_fenceUtil.roundRadius(min_progress);
			}
			if (m_bundle.containsKey("fence_id_key"))
				m_fenceUtil.setIndex(m_bundle.getInt("fence_id_key", 1));
			// fence_type is still null here, so setCommited copies the alarm from the fence
			// itself.
			setCommited();
			Log.i(TAG, "fence_id_key = " + m_fenceUtil.getIndex());
		}
	}

	private void loaddingMap(int map_app) {
		if (map_app == 0)
			return;
		ViewStub stub = (ViewStub) findViewById(R.id.map_layout);
		if (map_app == 1) {
			stub.setLayoutResource(R.layout.app_main_baidu_map_view);
			stub.inflate();
			m_BMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.app_main_baidu_maps_view);
			Log.i(TAG, "百度m_BMapView=: " + m_BMapView);
			m_baiduApi = new BaiduApi(m_BMapView);
			// Pans to the saved center at the zoom for the saved radius, then posts the seek bar
			// setup.
			m_baiduApi.setOnMapLoadedCallback(() -> {
               baiduLoad = true;
               m_baiduApi.pan2(m_fenceUtil.center4Baidu(),
                                     setMaxText(m_fenceUtil.roundRadius(), false));
               android.os.Message msg = handler.obtainMessage();
               msg.what = initSeekBar;
               handler.sendMessageDelayed(msg, 400);
			});
			m_baiduApi.setOnMapStatusChangeListener(m_onBaiduStatusChange);
		} else if (map_app == 3) {
			stub.setLayoutResource(R.layout.app_main_gaode_map_view);
			stub.inflate();
			m_GaodeMapView = (com.amap.api.maps.MapView) findViewById(R.id.app_main_gaode_maps_view);
			m_gaodeApi = new GaodeApi(m_GaodeMapView);
			m_gaodeApi.setOnMapLoadedCallback(() -> {
               baiduLoad = true;
               m_gaodeApi.pan2(m_fenceUtil.center4Gaode(),
                                     setMaxText(m_fenceUtil.roundRadius(), false));
               android.os.Message msg = handler.obtainMessage();
               msg.what = initSeekBar;
               handler.sendMessageDelayed(msg, 400);
			});
			//地图移动监听
			m_gaodeApi.setOnCameraChangeListener(gaodeCameraListener);
		} else {
			stub.setLayoutResource(R.layout.app_main_google_map_view);
			stub.inflate();
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.app_main_google_maps_view);
			// The Google map arrives later through onMapReady.
			mapFragment.getMapAsync(this);
		}

	}

	private void initSeekBar(int meters) {
		// A radius at or below the minimum means progress 0, which may already be the current
		// value and so would not fire the listener; the circle is drawn directly instead.
		if (meters <= min_progress)
			drawRound(min_progress);
		else
			seekBar.setProgress(meters - min_progress);
	}

	/**
	 * Keeps at least one of the two alarm checkboxes checked: unchecking one while the other is
	 * already off shows a tip and checks it again. Checked boxes turn pale blue and unchecked ones
	 * gray.
	 */
	private void check(CheckBox checkBox, boolean isChecked) {
		int tint;
		if (isChecked)
			tint = R.color.pale_blue;
		else {
			for (CheckBox box : fence_type) {
				if (checkBox != box)
					if (!box.isChecked()) {
						showTipDlg(getString(R.string.fence_type_limit));
						checkBox.setChecked(true);
						return;
					}
			}
			tint = R.color.gray;
		}
		checkBox.setTextColor(getResources().getColor(tint));
	}

	private PopWindowList.Builder.ItemClick iClick = (index) -> {
		setMaxText(index, true);
	};

	private void showLevels() {
		if (windowList == null) {
			// The first call builds the popup with the current level preselected; later calls
			// reuse it and pass the current index.
			windowList = new PopWindowList.Builder(AppFenceNew.this)
					.setList(levels)
					.setSize(new int[]{dp2px(100), dp2px(150)})
					.setIClick(iClick)
					.setSeleted((Integer) max_txt.getTag()).create();
			windowList.showAsDropDown(max_txt,
					-(dp2px(100) / 2), 0);
		} else
			windowList.showAsDropDown((Integer) max_txt.getTag(),max_txt,
					-(dp2px(100) / 2), 0);
	}

	private void commit() {
		// Stores the map type on the fence before the command is built.
		m_fenceUtil.gpsType(mapType);
		String cmd = toFenceSetCmd();
		String szPrompt = getString(R.string.fence_in_reset) + " ...";
		doFenceE2linkCmd(cmd, szPrompt);
	}

	private void doFenceE2linkCmd(String cmd, String szPrompt) {
		// Marks a request as in flight before the command is sent and the loading dialog appears.
		m_ihttpStatus = 1;
		httpWrap.cmdNew(m_szDevDid, m_szDevProtocol, cmd,
				"23", m_szDevName, "0",
				httpCallback, "POST", m_cmdVersion);
		Log.i(TAG, "doFenceE2linkCmd() -> " + cmd);
		loadingDialogShow(szPrompt, false);
	}

	/**
	 * Builds JSON with backslash-escaped quotes, for example
	 * {\"num\":1,\"mType\":\"B\",\"fType\":\"R\",\"wType\":\"I\",\"p1\":{\"lat\":..,\"lng\":..},\"p2\":\"500\"}.
	 * mType is B only for Baidu, and the radius is sent as a quoted string.
	 */
	private String toFenceSetCmd() {
		String cmd = "{\\\"num\\\":" + m_fenceUtil.getIndex() + ",";
		cmd += "\\\"mType\\\":";
		cmd += "\\\"" + (mapType == 1 ? "B" : "G") + "\\\","; // Baidu or google gps
		cmd += "\\\"fType\\\":\\\"R\\\"" + ",";
		cmd += "\\\"wType\\\":";
		// getFenceType also writes the alarm into m_fenceUtil as a side effect.
		cmd += "\\\"" + getFenceType() + "\\\"" + ",";
		cmd += "\\\"p1\\\":{\\\"lat\\\":";
		cmd += m_fenceUtil.roundLat() + ",";
		cmd += "\\\"lng\\\":";
		cmd += m_fenceUtil.roundLng() + "}" + ",";
		cmd += "\\\"p2\\\":";
		cmd += "\\\"" + m_fenceUtil.roundRadius() + "\\\"}";
		return cmd;
	}

	/**
	 * Both boxes checked gives "C", only the first gives "I", and an unchecked first box gives
	 * "O".
	 */
	private String getFenceType() {
		if (fence_type[0].isChecked()) {
			if (fence_type[1].isChecked()) {
				m_fenceUtil.alarm("C");
				return "C";
			} else {
				m_fenceUtil.alarm("I");
				return "I";
			}
		} else {
			m_fenceUtil.alarm("O");
			return "O";
		}
	}

	private void setFenceType(String type) {
		// "C" or any other value leaves both boxes as the layout set them.
		if (type == null || "".equals(type))
			fence_type[1].setChecked(false);
		else if ("I".equals(type))
			fence_type[1].setChecked(false);
		else if ("O".equals(type))
			fence_type[0].setChecked(false);
	}

	private void drawRound(int meters) {
		if (mapType == 0)
			return;
		// The layer holds only the fence views, so clearing it before each redraw keeps a single
		// circle on screen.
		clearRound();
		m_radiusPixelsFix = metersToPixels(meters);
		drawFence(m_radiusPixelsFix);
	}

	private int metersToPixels(int meters) {
		Log.i(TAG, "百度==: " + m_baiduApi + "meters=:" + meters);

		return (int) (mapType == 1 ? m_baiduApi
				.metersToEquatorPixels(meters)
				: mapType == 3 ? m_gaodeApi
						.metersToEquatorPixels(meters)
						: m_gMapInvoke.metersToEquatorPixels(meters));
	}

	private void clearRound() {
		drawLayout.removeAllViews();
	}

	private void drawFence(int radius) {
		// The center is the horizontal middle of the layer and the midpoint between its top and
		// bottom.
		int of_x = drawLayout.getWidth() / 2;
		int of_y_top = drawLayout.getTop();
		int of_y_bottom = drawLayout.getBottom();
		int of_y = of_y_top + (of_y_bottom - of_y_top) / 2;
		// Converts that screen point to a map position before drawing, so the fence follows the
		// map center.
		fenceResetRoundRadius(of_x, of_y);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.blue_transparent)); // 画笔颜色
		paint.setStrokeWidth(dp2px(1)); // 画笔宽度
		paint.setStyle(Paint.Style.STROKE); // 空心效果

		Paint paint_solid = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint_solid.setColor(getResources().getColor(
				R.color.twenty_pecent_blue_transparent));

		// The first circle is the stroked outline and the second the translucent fill with the
		// same radius.
		drawLayout.addView(new DrawRound(this, paint, of_x, of_y, radius));
		drawLayout.addView(new DrawRound(this, paint_solid, of_x, of_y, radius));
		drawLayout.addView(new DrawShape(this, R.mipmap.fence_center_icon, of_x,
				of_y));
		drawLayout.addView(new DrawText(this, getRadiusStr(), of_x, of_y));
	}

	private String getRadiusStr() {
		String str = getString(R.string.fence_radius);
		// Radii under 1000 m are shown in meters; larger ones in km with one decimal, for example
		// 12345 gives "12.3km".
		if (seekBar.getProgress() + min_progress < 1000)
			return str + (seekBar.getProgress() + min_progress) + " m";
		float kmNum = (float) ((float) (seekBar.getProgress() + min_progress) / (float) 1000);
		DecimalFormat decimalFormat = new DecimalFormat("##0.0");
		return str + decimalFormat.format(kmNum) + "km";
	}

	private void fenceResetRoundRadius(int of_x, int of_y) {
		LatLng google = null;
		com.amap.api.maps.model.LatLng gaode = null;
		com.baidu.mapapi.model.LatLng baidu = null;
		if (mapType == 1) {
			baidu = m_baiduApi.fromScreenLocation(new android.graphics.Point(
					of_x, of_y));
			m_fenceUtil.roundLat("" + baidu.latitude);
			m_fenceUtil.roundLng("" + baidu.longitude);
			m_fenceUtil.setCurLatLng("bd_09ll");
		} else if (mapType == 3) {
			gaode = m_gaodeApi.fromScreenLocation(new android.graphics.Point(of_x, of_y));
			Log.i(TAG, "fenceResetRoundRadius: lat="+gaode.latitude+"long="+gaode.longitude);
			m_fenceUtil.roundLat("" + gaode.latitude);
			m_fenceUtil.roundLng("" + gaode.longitude);
			m_fenceUtil.setCurLatLng("gcj_02");

		} else {
			google = m_gMapInvoke.fromScreenLocation(new android.graphics.Point(
					of_x, of_y));
			m_fenceUtil.roundLat("" + google.latitude);
			m_fenceUtil.roundLng("" + google.longitude);
			m_fenceUtil.setCurLatLng("gcj_02");
		}
		m_fenceUtil.shape("R");
		m_fenceUtil.roundRadius(seekBar.getProgress() + min_progress);
		// Starts a reverse lookup; its result reaches positionListener, which writes it into the
		// address field.
		toPosition.setUtil(m_fenceUtil);
		toPosition.startPosition();
	}

	@Override
	protected void commitSuccess(Object obj) {
		super.commitSuccess(obj);
		// Marks the fence as committed and refreshes the snapshot from the fence as last drawn,
		// then leaves the screen.
		isCommit = true;
		setCommited();
		sure2Exit();
	}

	@Override
	protected void sure2Exit() {
		// With nothing committed or renamed, the screen exits with code 0 and no data.
		if (commited == null || !isCommit) {
			isAltered = false;
			toExit(0, true);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			commited.setName(fence_name.getText().toString());
			bundle.putParcelable("fence_util", commited);
			intent.putExtras(bundle);
			// Result code -1 equals Activity.RESULT_OK; the caller receives the snapshot under
			// "fence_util", carrying the current name.
			toExit(-1, intent, true);
		}
	}

	/**
	 * commited holds a copy of the last committed fence and is returned to the caller. The alarm
	 * comes from the checkboxes once they exist; the call from parserBundle copies the fence's own.
	 */
	private void setCommited() {
		if (commited == null)
			commited = new FenceUtil(m_fenceUtil.gpsType(),
					m_fenceUtil.getCurLatLng());
		if (fence_type != null)
			commited.alarm(getFenceType());
		else
			commited.alarm(m_fenceUtil.alarm());
		commited.shape(m_fenceUtil.shape());
		commited.setPosition(m_fenceUtil.getPosition());
		commited.setIndex(m_fenceUtil.getIndex());
		commited.roundRadius(m_fenceUtil.roundRadius());
		commited.roundLat(m_fenceUtil.roundLat());
		commited.roundLng(m_fenceUtil.roundLng());
	}

	@Override
	protected void noCache() {

	}

	@Override
	protected void hadCache() {

	}

	private LatLngToPosition.GetPositionListener positionListener = (position) -> {
		address.setText(position);
	};

	@Override
	protected void netStart() {

	}

	@Override
	protected void netRetry() {

	}

	@Override
	protected void netFinish() {

	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Nothing is set up for a null map, so no load callback or seek bar setup follows.
		if (map == null)
			return;
		m_gMapView = map;
		m_gMapInvoke = new googleMapInvoke(m_gMapView);
		m_gMapInvoke.setOnMapLoaded(m_OnGoogleLoaded);
	}
}

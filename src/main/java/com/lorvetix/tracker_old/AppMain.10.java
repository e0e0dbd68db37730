package com.lorvetix.tracker_old;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.AppBaseFragmentActivity;
import com.asyncHttp.AsyncHttpResponseHandler;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.lorvetix.tracker.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import com.jalroLix.googleMapInvoke;
import com.util.AppVerInfo_old;
import com.util.CmdEntity;
import com.util.DevFunSet_old;
import com.util.PlaybackPoint_old;
import com.util.Points_old;
import com.util.Tools;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.timeConversion;
import com.util.tracker;
import com.util.trackerMonitor_old;
import com.widget.BatteryView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

public class AppMain extends AppBaseFragmentActivity {

	public enum Scene {
		none, launch, login_input, login_verify, qurey_all_dev, monitor, playback, first_bind, Scene, setting_bind
	}

	private DrawerLayout drawer;    //侧滑菜单

	private BatteryView bat_info;    //电池电量的显示

	@Override
	public Fragment getDeviceFragment() {
		return deviceList;
	}

	/**
	 * Closes the drawer on the given side if it is open.
	 */
	@Override
	public void closeMenu(int gravity) {
		// Does nothing when the drawer is null or already closed.
		if (drawer != null && drawer.isDrawerOpen(gravity)) {
			drawer.closeDrawer(gravity);
		}
	}


	/**
	 * 打开指定侧的菜单
	 */
	public void openMenu(int gravity) {
		// 切换回列表
		if (Gravity.START == gravity) {
			if (null == deviceList) {
				deviceList = AppDevListFragment.newInstance(null);
			}

			FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
			// The search fragment is hidden only if the list is already added.
			// commitAllowingStateLoss() avoids an exception when this runs after the state has
			// been saved.
			if (deviceList.isAdded()) {
				Fragment fr = deviceList.getSearchFragment();
				if (null != fr) {
					fT.hide(fr).show(deviceList);
				}
			}
			fT.commitAllowingStateLoss();
		}

		if (null != drawer && !drawer.isDrawerOpen(gravity)) {
			drawer.openDrawer(gravity);
		}
	}

	private void saveCmdCache(String response) {
		try {
			JSONObject jsonobj = JSON.parseObject(response);
			// A missing or non-zero errorcode stores nothing. Unparseable JSON is caught below.
			if (jsonobj.containsKey("errorcode")) {
				// 如果成功
				if (0 == jsonobj.getIntValue("errorcode")) {
					String data = jsonobj.getString("data");
					if (!"".equals(data)) {
						// Any non-empty data is stored with the "0&9&" prefix. An existing
						// "AppDevTrace" entry for the same IMEI is updated in place and the method
						// returns, so this method adds at most one such entry per device.
						String content = "0&9&" + data;
						for (CmdEntity entity : m_app.getListCmd()) {
							if ("AppDevTrace".equals(entity.getType()) && m_curTracker.did().equals(entity.getImei())) {
								entity.setContent(content);
								entity.setTime(System.currentTimeMillis());
								return;
							}
						}
						CmdEntity cmdEntity = new CmdEntity(m_curTracker.did(), content, System.currentTimeMillis(), "AppDevTrace");
						m_app.getListCmd().add(cmdEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void rspHdlrOnMonitorFinish(String szResp) {
		Log.w("AppMain", "rspHdlrOnMonitorFinish() -> Entry");

		// An expired device skips parsing, but the trace query and the broadcast below still run.
		if (!m_curTracker.isExpire()) {
			// 过期设备不处理监控数据

			if (szResp.equals("OPT_HTTP_ON_FAILURE")) {
				// 网络访问失败
				Log.w("AppMain", "response.equals(AppMoreInfoTabOpt.OPT_HTTP_ON_FAILURE)");
			} else {
				// An empty body or "[]" means no data and only shows a toast.
				if ((0 == szResp.length()) || (szResp.equals("[]"))) {
					Toast.makeText(AppMain.this, R.string.str_monitor_query_data_none, Toast.LENGTH_SHORT).show();
				} else {
					// The "distance" setting defaults to 5000 when unset.
					trackerMonitor_old tMonitorCur = new trackerMonitor_old(szResp, m_app.getIntVal4Key("distance", 5000));
					//--解析功能集字串
					if (tMonitorCur.getm_sModelName() != null && !tMonitorCur.getm_sModelName().equals("")) {
						JSONObject jsonObject = JSON.parseObject(tMonitorCur.getm_sModelName());
						m_curDevFunSet = new DevFunSet_old(jsonObject);
					}

					// 上传时间与定位时间相差超过一年时，以定位时间为准
					Date parseTimeStr2DateUpload = timeConversion.parseTimeStr2Date(tMonitorCur.timeUpload());
					Date parseTimeStr2DateGps = timeConversion.parseTimeStr2Date(tMonitorCur.timeGps());
					long timeUpload = parseTimeStr2DateUpload.getTime();
					long timeGps = parseTimeStr2DateGps.getTime();
					// One year is 365*24*60*60*1000 = 31,536,000,000 ms, which is beyond the int
					// range. The long suffix on 1000 keeps the product from overflowing.
					if (Math.abs(timeUpload - timeGps) > (365 * 24 * 60 * 60 * 1000l)) {
						tMonitorCur.timeUpload(tMonitorCur.timeGps());
					}

					// 在线状态变化时更新设备列表
					if (!tMonitorCur.isOnline().equals(m_curTracker.status())) {
						m_curTracker.setStatus(tMonitorCur.isOnline());

						if (null != deviceList) {
							deviceList.dataChanged();
						}
					}

					// Map type 1 uses the Baidu handler; any other value uses Google.
					if (1 == m_cfg.m_mapType) {
						rspHdlrOnSuccessMonitorBaidu(tMonitorCur);
					} else {
						rspHdlrOnSuccessMonitorGoogle(tMonitorCur);
					}
				}
			}
		}

		if (isTrace() && m_curTracker.permission()) {
			analyticTrace();
		}

		// 向详情界面发送消息，传入设备返回的数据
		Bundle bundle = getToAppMoreInfoTabMsgBundle();
		// m_lastTm is not set in this method, so the bundle reflects the last stored monitor data.
		// It is sent only while that data reports online ("1").
		if (null != bundle && "1".equals(m_lastTm.isOnline())) {
			Intent intentToAMIT = new Intent("AppMoreInfoTabMsg");
			intentToAMIT.putExtras(bundle);
			localBroadcastManager.sendBroadcast(intentToAMIT);
		}
		Log.w("AppMain", "rspHdlrOnMonitorFinish() -> Exit");
	}

	private boolean isTrace() {
		if ("14".equals(m_curTracker.modelId()) || "16".equals(m_curTracker.modelId()) || "21".equals(m_curTracker.modelId())) {
			return true;
		} else {
			return false;
		}
	}

	private void queryTrace() {
		SvrRequestParams request = new SvrRequestParams(this.getApplicationContext());
		request.setTimeOut(45);
		// Model "21" is sent "GPS?" and other models "mtrace?". The eighth argument is "18" for
		// model "14" and "26" otherwise.
		request.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_curTracker.did(), m_curTracker.protocol(), "21".equals(m_curTracker.modelId()) ? "GPS?" : "mtrace?",
				"9", m_curTracker.cmdVersion(), m_curTracker.name(), "14".equals(m_curTracker.modelId()) ? "18" : "26", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// The tracker is checked again because m_curTracker may have switched to
						// another device before the response arrives.
						if (isTrace()) {
							Log.i("AppMain", "content = " + content);
							saveCmdCache(content);
						}
					}
				});
	}

	/**
	 * 获取向详情界面发送消息的Bundle
	 */
	private Bundle getToAppMoreInfoTabMsgBundle() {
		Bundle bundle = null;
		if (null != m_lastTm) {
			bundle = new Bundle();
			bundle.putString("devTime", m_tCov.parseSvrTime2Locale(m_lastTm.timeUpload()));
			bundle.putString("devExt", m_lastTm.getBat());
			bundle.putString("devAcc", m_lastTm.getAcc());
			bundle.putString("devBmapLat", m_lastTm.bLat());
			bundle.putString("devBmapLng", m_lastTm.bLng());
			bundle.putString("devGmapLat", m_lastTm.gLat());
			bundle.putString("devGmapLng", m_lastTm.gLng());
			bundle.putString("state", m_lastTm.gpsTag());
		}

		return bundle;
	}

	private TimerTask shimmerTask = null;
	private Timer shimmerTimer = null;
	private View view = null;

	private void setElectricity() {
		if (m_curTracker == null)
			return;
		if (null != m_curDevFunSet && m_curDevFunSet.m_bBattery) {
			Log.i("AppMain", "modelId -- " + m_curTracker.modelId());
			if (null != m_lastTm) {
				if (bat_info != null) {
					try {
						// A battery value that is not numeric returns before the view is shown and
						// before the shimmer state changes.
						bat_info.setElectricity(Double.parseDouble(m_lastTm.getBat()), "1".equals(m_lastTm.isOnline()));
					} catch (NumberFormatException e) {
						return;
					}

					bat_info.setVisibility(View.VISIBLE);

					// View type 1 never shimmers.
					if (getCurMapViewType() == 1) {
						stopShimmer();
					} else {
						// Shimmer runs only below 21, only when online and only once the info view
						// exists. A running timer is never started a second time.
						if (Double.parseDouble(m_lastTm.getBat()) < 21d) {
							if (shimmerTask != null || shimmerTimer != null)
								return;
							if (view != null) {
								if ("1".equals(m_lastTm.isOnline())) {
									startShimmer();
								}
							}
						} else {
							if (view != null) {
								View v = view.findViewById(R.id.bat_repeat);
								v.setVisibility(View.GONE);
							}
							stopShimmer();
						}
					}
				}
			}
		}
	}

	private void startShimmer() {
		shimmerTimer = new Timer();
		shimmerTask = new TimerTask() {
			@Override
			public void run() {
				Message mag = m_handler.obtainMessage();
				mag.what = 785;
				m_handler.sendMessage(mag);
			}
		};
		// The TimerTask runs on a background thread, so it only posts message 785 to m_handler
		// every 800 ms, starting after 800 ms, and the handler touches the views.
		shimmerTimer.schedule(shimmerTask, 800, 800);
	}

	private void stopShimmer() {
		// Both fields are nulled so setElectricity's "already running" check lets a later
		// startShimmer() run.
		if (shimmerTask != null) {
			shimmerTask.cancel();
			shimmerTask = null;
		}
		if (shimmerTimer != null) {
			shimmerTimer.cancel();
			shimmerTimer = null;
		}
	}

	private void googleInfoWindowShimmer() {
		m_gMapInvoke.setInfoWindow(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Every call toggles bat_repeat, so each repeated showInfoWindow() makes it blink.
				// The same shared view is returned for every marker.
				if (marker.equals(m_gMapMarker)) {
					View repeat = view.findViewById(R.id.bat_repeat);
					if (repeat.getVisibility() == View.GONE) {
						repeat.setVisibility(View.VISIBLE);
					} else {
						repeat.setVisibility(View.GONE);
					}
				}
				return AppMain.this.view;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		if (m_gMapMarker != null) {
			m_gMapMarker.showInfoWindow();
		}
	}

	/**
	 * 请求轨迹回放之后的数据返回的处理
	 */
	private void rspHdlrOnPlayBackFinish(final String response) {
		//进行查询数据的解析
		new Thread(new TimerTask() {    //启动线程进行数据过滤
					   @Override
					   public void run() {
						   Message message = m_handler.obtainMessage();
						   try {
							   String jsCode = m_app.readFileTxt("jsplayback");    //过滤轨迹的js代码
							   Log.i("AppMain", "start time = " + System.currentTimeMillis());
							   Gson gson = new Gson();
							   // 将返回的json数据封装到Points类中
							   Points_old point = gson.fromJson(response, Points_old.class);
							   // arg1 ends as -2 for empty data, -1 for any exception, and
							   // otherwise stays 0 from obtainMessage(). The handler reads it with
							   // what == 786.
							   if(point.getData() == null || point.getData().length == 0) {
								   message.arg1 = -2;
							   } else {
								   if(point.getPbtype() == 1 || point.getPbtype()==4||point.getPbtype()==5) {
									   m_pbmode = 0;
								   } else {
									   m_pbmode = 1;
								   }

								   Log.i("AppMain", "invoke time = " + System.currentTimeMillis() + ", size = " + point.getData().length);
								   // 进入Rhino执行上下文
								   org.mozilla.javascript.Context cxt = org.mozilla.javascript.Context.enter();
								   // Level -1 makes Rhino interpret the script instead of
								   // generating JVM bytecode, which Android cannot load at run
								   // time.
								   cxt.setOptimizationLevel(-1);
								   Scriptable scope = cxt.initStandardObjects();    // 得到Scriptable对象，保证标准的对象可以被加载
								   cxt.evaluateString(scope, jsCode, null, 1, null);
								   // 调用js的playBackFilter方法：数据、精度、平台
								   Object obj = scope.get("playBackFilter", scope);
								   if (obj instanceof Function) {
									   Function fct = (Function) obj;
									   // The arguments are the parsed points, the "distance"
									   // setting (5000 when unset) and the platform string
									   // "android".
									   Object result = fct.call(cxt, scope, scope, new Object[]{point, m_app.getIntVal4Key("distance", 5000), "android"});
									   Log.i("AppMain", "return time = " + System.currentTimeMillis());
									   // The lists are replaced only when "blocks" is non-empty,
									   // so an empty result leaves the previous playback lists in
									   // place.
									   parserJsObject((NativeObject)result);    //解析返回的数据
								   }
								   Log.i("AppMain", "end time = " + System.currentTimeMillis());
							   }


						   } catch (Exception e) {
							   message.arg1 = -1;
							   Log.e("AppMain", "ok" + e.getMessage());
						   } finally {
							   // When the data was empty (arg1 == -2), Context.enter() was never
							   // reached, so exit is skipped. An exit without a matching enter
							   // throws IllegalStateException, which is caught here.
							   if (message.arg1 != -2) {
								   try {
									   org.mozilla.javascript.Context.exit();
								   } catch (IllegalStateException e) {
									   e.printStackTrace();
								   }
							   }

						   }
						   message.what = 786;    //发送消息,更新UI
						   message.sendToTarget();
					   }
				   }
		).start();

	}

	@SuppressWarnings("unchecked")
	private void parserJsObject(NativeObject result) {
		NativeArray blocks = (NativeArray)result.get("blocks");
		if (blocks != null && !blocks.isEmpty() && blocks.size() != 0) {
			m_lstRecordSplit = new ArrayList<>();
			m_lstSplitPbRange = new ArrayList<>();
			for (Object obj : blocks) {
				m_lstSplitPbRange.add(new TrackerRange((NativeObject)obj));
			}

			NativeArray points = (NativeArray)result.get("points");
			for (Object obj : points) {
				m_lstRecordSplit.add(new PlaybackPoint_old((NativeObject)obj));
			}
		}
	}

	private void rspHdlrOnOpenFirstBindAccountFinish() {
		if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
			showErrDlg(getString(R.string.str_msgdlg_network_disconnected_server));
		} else {
			ResponseParser rP = new ResponseParser(m_szResponse);
			if (0 == rP.err()) {
				Toast.makeText(getApplicationContext(), getString(R.string.str_app_main_bind_succeed),
						Toast.LENGTH_SHORT).show();
				// Login type 1 reconnects with "Q", 3 with "M", 2 with "S". Any other type queries
				// the device list instead.
				if (1 == m_iLoginType) {

					toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
				} else if (3 == m_iLoginType) {
					toOpenConnectLogin("M", m_appVerInfo.m_openInfo.toString(), true);
				} else if (2 == m_iLoginType) {
					toOpenConnectLogin("S", m_appVerInfo.m_openInfo.toString(), true);
				} else {
					this.toQureyDevList();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.str_app_main_bind_fail), Toast.LENGTH_SHORT)
						.show();
				this.launchItem(1325, 6,
						com.lorvetix.tracker_old.AppInputAccount.class);
			}
		}
	}

	private void showTisDialog() {
		if (m_scene == Scene.first_bind || m_scene == Scene.login_verify) {
			loadingDialogShow(getString(R.string.str_app_main_in_linking), true);
		} else if (m_scene == Scene.qurey_all_dev) {
			loadingDialogShow(getString(R.string.str_app_main_in_qurey_dev_list), true);
		}else if(m_scene == Scene.playback){
			loadingDialogShow(getString(R.string.str_app_main_in_qureying),false);
		}
	}

	private void modeSet(boolean isAccurate) {
		if (null != m_ly_saving) {
			model_status.setVisibility(View.VISIBLE);
			if (isAccurate) {
				m_ly_saving.setText(countdown);
			} else {
				m_ly_saving.setText(R.string.lbs_mode);
			}
		}
	}

	private void addRessReverseGeocode_AppMain(String szBmapLat, String szBmapLng, String szGmapLat, String szGmapLng,
			boolean isOutside) {
		if (null != szBmapLat && null != szBmapLng) {
			boolean bIsInChina = true;
			LatLng bLatLng = new LatLng(Double.parseDouble(szBmapLat), Double.parseDouble(szBmapLng));
			// The Baidu coordinates are converted to WGS before the China test. Without isOutside,
			// the point is treated as inside China and Baidu is used.
			if (isOutside) {
				// 转成WGS坐标后判断是否在国内
				E2lPoint lPoint = E2MxGeographic.mx_bd2wgs(new E2lPoint(bLatLng.latitude, bLatLng.longitude));
				bIsInChina = E2MxGeographic.mx_inChina(lPoint.m_dLat, lPoint.m_dLng,
						null == m_app.m_cfg ? 1 : m_app.m_cfg.m_mapType);
			}
			if (bIsInChina) {
				try {
					main_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(bLatLng));
				} catch (NullPointerException e) {
					playbackInfo.setVisibility(View.GONE);
				}
			} else {
				// The coordinates are copied to fields because the anonymous thread below reads
				// them.
				Glant = szGmapLat;
				Glnge = szGmapLng;
				b_LatLng = bLatLng;
				// 国外使用google地理编码，失败时改用百度
				new Thread() {
					@Override
					public void run() {
						try {
							List<Address> googleAddress = main_googleGeoCoder.getFromLocation(Double.valueOf(Glant),
									Double.valueOf(Glnge), 1);
							Log.i("AppMain", "run: " + googleAddress.toString());
							String address = Tools.Address_googleReverseGeocodeJson(googleAddress);
							Message message = m_handler.obtainMessage();
							message.obj = address;
							// The address goes to m_handler as message 792 so the UI thread can
							// display it.
							message.what = 792;
							message.sendToTarget();
						} catch (Exception e) {
							// Any failure of the Google lookup, including an empty result or no
							// service, falls back to Baidu with the same point.
							main_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(b_LatLng));
						}
					}
				}.start();
			}
		}
	}

	/**
	 * 当前场景
	 */
	private Scene m_scene;

	/**
	 * 当前设备
	 */
	private tracker m_curTracker;

	/**
	 * 当前设备功能集
	 */
	private DevFunSet_old m_curDevFunSet;
	private trackerMonitor_old m_lastTm;

	/**
	 * httpsvr的返回值
	 */
	private String m_szResponse;

	/**
	 * 回放模式：0 或 1，由返回数据的pbtype决定
	 */
	public int m_pbmode;
	/**
	 * 登录类型
	 */
	private int m_iLoginType;

	private AppDevListFragment deviceList;    //设备列表fragment
	private LocalBroadcastManager localBroadcastManager;    //全局广播管理器

	private appcfg m_cfg;    //系统配置类
	/**百度地理编码**/
	private GeoCoder main_baiduGeoCoder;
	/**google地理编码**/
	private Geocoder  main_googleGeoCoder;
	/**设备预计开启时间显示**/
	private TextView m_ly_saving;    //节能的倒计时
	private Marker m_gMapMarker; //google地图上的标注
	private googleMapInvoke m_gMapInvoke;
	/**定位模式**/
	private RelativeLayout model_status;
	private TextView playbackInfo;
	/**预计开启的时间**/
	private String countdown;
	/**时间转换**/
	private timeConversion m_tCov;
	/**google地理编码使用的经纬度**/
	private String Glant, Glnge;
	LatLng b_LatLng;
	// 轨迹回放 - 分割块
	private List<TrackerRange> m_lstSplitPbRange;
	// 轨迹回放 - 回放点列表
	private List<PlaybackPoint_old> m_lstRecordSplit;//当前回放片段内的点

	private AppVerInfo_old m_appVerInfo;
}

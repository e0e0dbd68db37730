package com.lorvetix.tracker_old;
import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.model.LatLng;
import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.jalroLix.BaiduApi;
import com.jalroLix.googleMapInvoke;
import com.taltarex.DevPairList;
import com.util.AppUpdateTool;
import com.util.AppVerInfo_old;
import com.util.CmdEntity;
import com.util.DevFunSet_old;
import com.util.RecordMonitor;
import com.util.Tools;
import com.util.appcfg;
import com.util.loginUtil;
import com.util.timeConversion;
import com.util.tracker;
import com.util.trackerMonitor_old;
import com.util.trackerUsrGroup;
import com.widget.IconTextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class AppMain extends AppBaseFragmentActivity {

    private IconTextView m_btn_title_left;

	private AppDevListFragment deviceList;
    private Locationlistener Ltlistener;
	private googleMapInvoke m_gMapInvoke;

    private boolean m_bAppVerNew;
	private String m_szResponse;
	private loginUtil m_loginUtil;
	private int m_iLoginType;
	private appcfg m_cfg;
	private AppVerInfo_old m_appVerInfo;
	private float m_fZoomDefault;
	private trackerMonitor_old m_lastTm;
	private tracker m_curTracker;
	private boolean m_bActivityFirstLogin;
    private float monitor_zoom;
	public enum Scene {
		none, launch, login_input, login_verify, qurey_all_dev, monitor, playback, first_bind,Scene, setting_bind
	}
    private Scene m_scene;
	private DevFunSet_old m_curDevFunSet;
    private BaiduApi m_baiduApi;

	private RecordMonitor m_rcMonitor;
	private TextView m_tv_time, m_tv_speed, m_tv_direction, m_tv_acc;
	private timeConversion m_tCov;
	private RelativeLayout model_status;

	private int tracks;
	private boolean k30Frist;
	private String countdown;
    private RelativeLayout m_rl_sensor;
	private TextView m_tv_sensor;
    private LinearLayout m_ll_acc;

    private void pan2PhoneCenter() {
		// Does nothing until the phone's own location is known.
		if (null == Ltlistener || null == Ltlistener.getE2lp()) {
			return;
		}

        // View type 1 is the Baidu map and 2 is the Google map; the phone marker is created lazily
        // on first use.
        if (1 == getCurMapViewType()) {
            if (null == Ltlistener.phoneMarker) {
                Ltlistener.initBdMyPosition(Ltlistener.getE2lp().point4Baidu());
            }
            m_baiduApi.pan2(Ltlistener.getE2lp().point4Baidu());
        } else if (2 == getCurMapViewType()) {
            if (null == Ltlistener.google_marker) {
                Ltlistener.GgAddMarker();
            }
            m_gMapInvoke.panTo(Ltlistener.getE2lp().point4Google());
        }
	}

	private void saveLoginData() {
		m_loginUtil.setLoginType(m_iLoginType);
		m_loginUtil.activity(true);

		// Login type 0 is an account login, so the third-party profile fields are cleared; other
		// types take their identity from the server reply.
		if (0 == m_iLoginType) {
			m_loginUtil.setNickName("");
			m_loginUtil.setOpenId("");
			m_loginUtil.setPicUrl("");
			m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
		} else {
			m_loginUtil.setUsr(m_appVerInfo.loginUsr());
			m_loginUtil.setPassW(m_appVerInfo.loginPassW());
			m_loginUtil.setVer(m_app.m_szVersion);
			m_loginUtil.setNickName(m_appVerInfo.nickName());
			m_loginUtil.setOpenId(m_appVerInfo.openId());
			m_loginUtil.setPicUrl(m_appVerInfo.pic());

			m_cfg = m_app.readUsrCfg(m_appVerInfo.loginUsr());
		}

		m_app.writeLoginUtil(m_loginUtil);
		// The default zoom is 16 when no value is stored.
		m_fZoomDefault = m_app.getIntVal4Key("defaultZoom", 16);
		if (null == m_cfg) {
			m_cfg = new appcfg(m_fZoomDefault);
		}
		m_cfg.m_iLoginType = m_appVerInfo.loginTypeId();
		if (0 == m_iLoginType) {
			m_cfg.login_szUsr = m_loginUtil.getUsr();
            AppContext.logUser = m_loginUtil.getUsr();
			m_cfg.login_szPassw = m_loginUtil.getPassW();
			m_cfg.m_szOpenId = "";
			m_cfg.m_szNickName = "";
			m_cfg.m_szPicUrl = "";

		} else {
            AppContext.logUser = m_appVerInfo.loginUsr();
			m_cfg.login_szUsr = m_appVerInfo.loginUsr();
			m_cfg.login_szPassw = m_appVerInfo.loginPassW();
			m_cfg.m_szOpenId = m_appVerInfo.openId();
			m_cfg.m_szNickName = m_appVerInfo.nickName();
			m_cfg.m_szPicUrl = m_appVerInfo.pic();
		}

		// Without Google Play services the map is always Baidu (1). Otherwise the type is chosen
		// by language only on the first login, and the flag is cleared so later logins keep the
		// saved choice.
		if (!m_app.m_isGmsAct) {
			m_cfg.m_mapType = 1;
		} else {
			if (m_bActivityFirstLogin) {
				if (Tools.isChineseLang()) {
					m_cfg.m_mapType = 1;
				} else {
					m_cfg.m_mapType = 2;
				}
				m_app.setBoolVal4Key("SPKEY_FIRST_LOGIN_MAIN", false);
			}
		}
		// The switch happens before the config is written, so the stored map type and the visible
		// view agree.
		if (m_cfg.m_mapType != getCurMapViewType()) {
			switchMapType(m_cfg.m_mapType, false);
		}

		m_app.writeUsrCfg(m_cfg);
        initPushTag();

	}

	
	private void showDlg(int id, String tips) {
        super.showDlg(id, tips, dialogClick, getString(R.string.str_edit_one_line_btn_right_ok));
    }

	
	private void rspHdlrOnLoginFinish(boolean fromLogin) {
		Tools.saveFile(Tools.getLogPath()+"login.txt", m_szResponse);
		if (fromLogin) {
			// The empty reply, the 404 page and the failure marker are checked before parsing, so
			// none of them reach the parser. When fromLogin is false, the previously parsed result
			// is reused.
			if (0 == m_szResponse.length()) {
				showDlg(804, getString(R.string.str_msgdlg_login_fail));
				return;
			}

			if (m_szResponse.contains("404.htm") ) {
				showDlg(804, getString(R.string.str_msgdlg_php_not_exist));
				return;
			}
			if(m_szResponse.equals("OPT_HTTP_ON_FAILURE")){
                showDlg(804, getString(R.string.str_msgdlg_network_disconnected_server));
			    return;
            }

			m_appVerInfo.parser(m_szResponse,"apk");//解析服务器返回的数据
			Log.w("AppMain", "m_appVerInfo = " + m_appVerInfo);
		}

		if (m_appVerInfo.enterCode()) {

			//设置devlist 的power
			updateInfo();

			saveLoginData();
            if(hasNewBmapOffline()||hasNewVersion()){
                m_btn_title_left.setCircle(true);
            }else{
                m_btn_title_left.setCircle(false);
            }

			if (0 == m_iLoginType) {
				toQureyDevList();
			} else {
				// A third-party login that is not yet bound must enter an account before devices
				// are queried.
				if (!m_appVerInfo.bind()) {
					launchItem(1325, 6, AppInputAccount.class);
				} else {
					toQureyDevList();
				}
			}

            Log.e("login success","sdk version = "+ Build.VERSION.RELEASE);
            Log.e("login success","sdk version = "+ android.os.Build.MODEL);
		} else {
            Log.e("login fail","sdk version = "+ Build.VERSION.SDK_INT);
            Log.e("login fail","lang = "+getResources().getConfiguration().locale.getLanguage());
            Log.e("login fail","server response = "+m_szResponse);
            
			String szMsg = getString(R.string.str_msgdlg_login_fail);
			// Only error codes 2, 3 and 4 get specific messages; every other code shows the
			// generic failure text.
			if (2 == m_appVerInfo.errCode()) {
				szMsg = getString(R.string.str_msgdlg_login_fail_2);
			} else if (3 == m_appVerInfo.errCode()) {
				szMsg = getString(R.string.str_msgdlg_login_fail_3);
			}else if(4 == m_appVerInfo.errCode()){
				szMsg = getString(R.string.str_msgdlg_login_fail_4);
			}
			showDlg(804, szMsg);
		}
	}
	/*
	 *设置devList power属性
	 */
    
	private void updateInfo(){
		Intent i = new Intent();
		i.putExtra("power", m_appVerInfo.power());
		i.setAction("com.lorvetix.tracker_old.UpdateInfoService_old");
        // Setting the package keeps the service intent inside this app; Android 5.0 and later
        // reject implicit service intents.
        i.setPackage(getPackageName());
        startService(i);
	}
	private void rspHdlrOnQureyAllDevFinish() {
		Tools.saveFile(Tools.getLogPath()+"AllDevFinish.json", m_szResponse);
		// The list and monitor state are cleared first, so a failed query leaves no stale devices
		// on screen.
		setUsrListData(new ArrayList<trackerUsrGroup>(), 0, "");
		reset4Monitor();

		if (null == m_szResponse || ((null!= m_szResponse && 0 == m_szResponse.length()) || "OPT_HTTP_ON_FAILURE".equals(m_szResponse))) {
			showConfirmDlg(801,
					getString(R.string.str_app_main_in_send_timeout), dialogClick,getString(R.string.network_retry),
					getString(R.string.network_check));

		} else if (m_szResponse.contains("404.htm") ) {
			showDlg(801, getString(R.string.str_msgdlg_php_not_exist));

		} else {
			final ArrayList<tracker> remindTracker = new ArrayList<tracker>();
			final List<trackerUsrGroup> aryData = trackerUsrGroup.parser(m_szResponse, remindTracker);
	        // No devices on a bound account sends the user to device management instead of the
	        // monitor.
	        if(aryData.size()==0 && m_appVerInfo.bind()){
	            launchItem(1320, 6, AppDevManage.class);
	        } else {
		        if(remindTracker.size()>0){
		           // Runs off the UI thread; the 5 second delay lets the main screen settle before
		           // the expiry notification is posted.
		           new Thread(new TimerTask() {
		                @Override
		                public void run() {
		                    try {
		                        Thread.sleep(5000);
		                    } catch (InterruptedException e) {
		                        e.printStackTrace();
		                    }
		                    remindExpire(remindTracker);
		                }
		            }).start();
		        }

		        setUsrListData(aryData, 1, "");

		        m_rcMonitor = m_app.m_db.queryRecordMonitor(m_cfg.login_szUsr);
		        // Falls back to the first valid device when no device was recorded for this user
		        // or the recorded one cannot be monitored.
		        if (null == m_rcMonitor || !toMonitorDid(m_rcMonitor.m_szDid)) {
		            Log.i("AppMain", "----> toMonitorFristVaild()...");
		            toMonitorFristVaild();
		        }
	        }
		}

        setDevlistForSlidingMenuLeft();
		checkNewVersion();

	}
	private void checkNewVersion() {
        if (Build.VERSION.SDK_INT < 23) {
            checkVersion();
        } else {
            // Each check returns 0 when granted and -1 when denied, so the sum equals
            // PERMISSION_GRANTED only when all three are granted. Request code 2 marks this
            // request; READ_EXTERNAL_STORAGE is requested as well, though it is not part of the
            // check.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    + checkSelfPermission(Manifest.permission.WRITE_SETTINGS)
                    + checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS,
                        Manifest.permission.READ_CONTACTS},
                        2);
            } else {
                checkVersion();
            }
        }
    }
	private void checkVersion(){
        AppUpdateTool appUpdateTool = new AppUpdateTool(this);
        appUpdateTool.setUpdate(new AppUpdateTool.OnVersionUpdate() {
            @Override
            public void hasNew(boolean hasNew) {
                m_bAppVerNew = hasNew;
                if (m_bAppVerNew) {
                    m_btn_title_left.setCircle(true);
                    if(deviceList!=null){
                        deviceList.newVersion();
                    }
                }
            }
			@Override
			public void exitApp() {
				AppMain.this.exitApp();
			}
		});
        appUpdateTool.startUpdate(getAppVer());
    }

    private String getAppVer() {
        PackageManager manager = getPackageManager();
        // Reports "0" when the package info cannot be read.
        String vCode = "0";
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            vCode = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vCode;
    }
	private void remindExpire(ArrayList<tracker> remindTracker) {
		Log.i("AppMain", "remindExpire --> entry");
		for (tracker tk : remindTracker) {
			if (tk.getExpireDay() > 0 && !tk.isExpire()) {
                // The whole list is saved, but only one notification is posted, for the first
                // tracker that has days left and is not yet expired.
                SavePushInfo(remindTracker);
                 Intent mIntent = new Intent(this, ExpireRecord.class);
                 // FLAG_ONE_SHOT lets the notification's intent fire only once.
                 PendingIntent pIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
                Tools.pushMessage(this, getString(R.string.str_app_main_remind_expire), getString(R.string.str_app_main_remind_str), pIntent);
                    break;
			}
		}
	}

    private void SavePushInfo(ArrayList<tracker> remindTracker) {
        try {
            FileOutputStream fps = openFileOutput("expire.push",MODE_PRIVATE);
            Tools.putSerializable(remindTracker,fps);
            m_app.setBoolVal4Key("read_key", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void rspHdlrOnSuccessMonitorBaiduPosition(trackerMonitor_old tM) {
        if (null == tM || "0".equals(tM.gpsTag())) {
            Toast.makeText(this, R.string.str_monitor_gps_unlocated, Toast.LENGTH_LONG).show();
        } else {

            LatLng postion = new LatLng(tM.bLatF(), tM.bLngF());
            if (null != postion) {
                addRessReverseGeocode_AppMain(tM.bLat(), tM.bLng(),
                        tM.gLat(), tM.gLng(), true);
            }

            // A null last monitor means this is the first fix for the device, so the marker is
            // created; later fixes only move or restyle it.
            if (null == m_lastTm) {
                // -1 means no pending zoom. A stored zoom is applied to the first pan only and
                // then cleared, so later pans keep the map's current zoom.
                if (-1 != monitor_zoom) {
                    m_baiduApi.pan2(postion, monitor_zoom);
                    monitor_zoom = -1;

                } else {
                    m_baiduApi.pan2(postion);
                }
                addMarker2Bmap(tM);
                showPopInfo(tM);

            } else {

                updateBmapMarkerIcon(tM);
                if ("0".equals(tM.isOnline())) {
                    m_tv_speed.setText(getString(R.string.str_global_offline));
                    long timeDiff = timeConversion.utcSvrOffset2Locale(tM.timeGps());
                    Log.w("AppMain", "timeDiff = " + timeDiff);
                    if(m_curDevFunSet != null && m_curDevFunSet.m_bLive) {
                        m_tv_direction.setText(getString(R.string.str_global_offline) + " "+ timeConversion.time2Desp4Gpt09(timeDiff, this));
                    } else {
                        m_tv_direction.setText(getString(R.string.str_global_offline) + " " + timeConversion.time2Description(timeDiff, this));
                    }
                    String time = m_tCov.parseSvrTime2Locale(tM.timeGps());
                    m_tv_time.setText(time);

                } else {
                    // 0.不在线（查不到数据）1.在线（保持连接）2.轨迹回放
                    if ("1".equals(tM.isOnline())) {
                        m_tv_speed.setText(getString(R.string.str_global_online));
                    }

                    trackerMonitor_old tMonitorLast = null;
                    if (null != m_lastTm) {
                        tMonitorLast = m_lastTm;
                    }

                    // Overlay and popup are redrawn only when the fix differs from the previous
                    // one.
                    if (!tM.equals(tMonitorLast)) {

                        off2Online(tM, tMonitorLast);
                        if (!"0".equals(tM.isOnline())) {
                            String time = m_tCov.parseSvrTime2Locale(tM.timeUpload());
                            m_tv_time.setText(time);
                        }

                        updateBMapOverlayStatus(tMonitorLast, tM, false);
                        showPopInfo(tM);
                    }
                }
            }
        }

        // Set even when tM is null or unlocated, so the next located fix goes through the
        // first-fix path again.
        m_lastTm = tM;
        setElectricity();
        Log.i("AppMain", "rspHdlrOnSuccessMonitorBaiduPosition->tracks(" + tracks + ")");
    }

    private void showPopInfo(trackerMonitor_old monitor) {
        if(!m_curTracker.isExpire()){
            int sensorT = m_curDevFunSet.getSensorT();
            boolean isAcc = m_curDevFunSet.m_bAcc;
            String temperatureValue = monitor.getTemperature(sensorT);
            // A sensor type of 0, or a reading of "-273.15", means no temperature to show, so only
            // the ACC row may be visible.
            if(m_curDevFunSet.getSensorT() == 0
                    ||"-273.15".equals(temperatureValue)){
                m_rl_sensor.setVisibility(View.GONE);
                if(isAcc){
                    m_ll_acc.setVisibility(View.VISIBLE);
                    int accRes = R.string.str_app_setting_acc_off;
                    // ACC codes: "0" is no status, "2" is on, any other value is shown as off.
                    if ("0".equals(monitor.getAcc())){
                        accRes = R.string.str_app_setting_acc_no_status;
                    }else if("2".equals(monitor.getAcc())){
                        accRes = R.string.str_app_setting_acc_on;
                    }
                    m_tv_acc.setText(accRes);
                }else{
                    m_ll_acc.setVisibility(View.GONE);
                }
            }else{
                m_rl_sensor.setVisibility(View.VISIBLE);
                String mnInfo = getString(R.string.playback_temperature_desc) + monitor.getTemperature(sensorT) + "\u2103";
                if(isAcc){
                    int accRes = R.string.str_app_setting_acc_off;
                    if ("0".equals(monitor.getAcc())){
                        accRes = R.string.str_app_setting_acc_no_status;
                    }else if("2".equals(monitor.getAcc())){
                        accRes = R.string.str_app_setting_acc_on;
                    }
                    // When the sensor row is shown, the ACC state is appended to its text and the
                    // separate ACC row is hidden.
                    mnInfo += "\t\t" + getString(R.string.msg_acc_name) + getString(accRes);
                }
                m_tv_sensor.setText(mnInfo);
                m_ll_acc.setVisibility(View.GONE);
            }
        }

    }

    private void off2Online(trackerMonitor_old cur, trackerMonitor_old last) {
    	if(null == last || null == cur){
    		return;
    	}
        Log.i("AppMain", "cur.isOnline() = " + cur.isOnline() + ", last.isOnline() = " + last.isOnline());
        // Acts only on changes. Going online ("1") re-centres and may restart the trace query; any
        // other new state hides the status panel. With an unchanged online state, only a change of
        // GPS tag while online re-centres.
        if (!cur.isOnline().equals(last.isOnline())) {
            if ("1".equals(cur.isOnline())) {

            	setLocation(cur);


                if (null != m_curDevFunSet && isTrace() && m_curTracker != null && m_curTracker.permission()) {
                    queryTrace();
                }

            } else {
                model_status.setVisibility(View.GONE);
            }

        } else {
            if (!cur.gpsTag().equals(last.gpsTag()) && "1".equals(cur.isOnline())) {
            	setLocation(cur);
            }
        }
    }
    private void rspHdlrOnSuccessMonitorGooglePosition(trackerMonitor_old tM) {

        if (null == tM || "0".equals(tM.gpsTag())) {
            Toast.makeText(this, R.string.str_monitor_gps_unlocated, Toast.LENGTH_LONG).show();

        } else {

            if (null == m_lastTm) {
                // The marker must exist before panning, because the pan target is read from the
                // marker position.
                addMarker2GoogleMap(tM, false);

            	if (-1 != monitor_zoom) {
            		m_gMapInvoke.panTo(getMarkerLatlng(), monitor_zoom);
            		monitor_zoom = -1;

                } else {
            		pan2GmapCenter();
            	}

            	updateGoogleOverlay(tM, null);

            } else {

            	updateGoogleOverlay(tM, m_lastTm);
            }
        }
    }

    private void rspHdlrOnSuccessMonitorBaidu(trackerMonitor_old tMonitorCur) {
    	rspHdlrOnSuccessMonitorBaiduPosition(tMonitorCur);
    }

    private void rspHdlrOnSuccessMonitorGoogle(trackerMonitor_old tMonitorCur) {
    	rspHdlrOnSuccessMonitorGooglePosition(tMonitorCur);
    }


    private void analyticTrace() {
        if (null == m_lastTm || "0".equals(m_lastTm.isOnline())) {
            return;
        }

        CmdEntity cmd = null;
        for (CmdEntity entity : m_app.getListCmd()) {
            if ("AppDevTrace".equals(entity.getType()) && m_curTracker.did().equals(entity.getImei())) {
                cmd = entity;
                break;
            }
        }


        // With no stored trace command for this device, tracking is treated as off but the UI
        // below is still refreshed.
        if (null == cmd) {
            tracks = 0;
        } else {
            DevPairList elDpl = new DevPairList(cmd.getContent());
            // An empty pair list or fewer than three fields returns before the map UI is touched,
            // so the previous tracks value stays.
            if (0 == elDpl.val().size()) {
				return;
            }
            String[] values = ((String) elDpl.val().get(0)).split(",");
            if (null == values || values.length < 3) {
                return;
            }

            // Model "21" with the first field "1" is smart mode, which counts as tracking with no
            // countdown.
            if("21".equals(m_curTracker.modelId()) && values[0].equals("1")){
                k30Frist =true;
                tracks = 1;
                countdown = getString(R.string.smart_mode);
            } else {
                int mtrace = 0;
                if("21".equals(m_curTracker.modelId())){
                    // For model "21" only a negative difference counts, and it is used as its
                    // absolute value; otherwise the remaining trace time is 0. Example:
                    // values[3]=30 and values[6]=10 give -20, so mtrace is 20.
                    mtrace =Integer.parseInt(values[6])-Integer.parseInt(values[3]);
                    if(mtrace<0){
                        mtrace= Math.abs(mtrace);
                    }else{
                        mtrace=0;
                    }
                }else{
                    mtrace = Integer.parseInt(values[2], 10);
                }
                // Whole minutes since the command was stored, truncated. Example: mtrace 20 with
                // the command sent 5.5 minutes ago leaves 15, so tracks becomes 1.
                int time = (int) ((System.currentTimeMillis() - cmd.getTime()) / (1000 * 60));
                mtrace -= time;
                if (mtrace <= 0) {
                    tracks = 0;
                } else {
                    tracks = 1;
                }
                k30Frist =true;
                countdown = getString(R.string.gps_mode) + cmd.getCutdown(mtrace,this);
            }
        }
        // Playback uses its own overlays, so the trace indicator is left alone there. Map type 1
        // shows the Baidu mode state; any other type uses the Google info window.
        if (Scene.playback != m_scene) {
			if (1 == m_cfg.m_mapType) {
				modeSet(1 == tracks);
			} else {
				showGooglePopInfoWnd(true);
			}
		}


    }

}

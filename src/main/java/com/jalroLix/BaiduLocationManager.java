package com.jalroLix;

import android.app.Activity;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/*
 * 百度定位封装：手机位置以国测局坐标(gcj02)交给监听者
 */
public class BaiduLocationManager {

	// Interval between fixes while positioning runs.
	private static final int SCAN_SPAN_MS = 5000;

	private LocationClient m_client;

	// The listener is registered at once; positioning begins only with startPosition.
	public BaiduLocationManager(BDLocationListener listener, Activity activity) {

		m_client = new LocationClient(activity.getApplicationContext());

		LocationClientOption option = new LocationClientOption();
		option.setCoorType("gcj02");
		option.setOpenGps(true);
		option.setScanSpan(SCAN_SPAN_MS);
		m_client.setLocOption(option);

		registerLocation(listener);
	}

	public void registerLocation(BDLocationListener listener) {

		m_client.registerLocationListener(listener);

	}

	// Removes the listener and stops positioning; startPosition starts it again.
	public void unregisterLocation(BDLocationListener listener) {

		m_client.unRegisterLocationListener(listener);

		m_client.stop();

	}

	// Starts positioning if it is not running, and asks for a fix now (the last known one, if any).
	public void startPosition() {

		if (!m_client.isStarted()) {

			m_client.start();

		}

		m_client.requestLocation();

	}
}

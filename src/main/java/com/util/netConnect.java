/*
 * Answers connectivity questions through Android's ConnectivityManager: whether any network is
 * connected, and whether Wi-Fi or mobile data is connected or connecting, with the per-type checks
 * built on getgetNetworkState. toSetNetwork opens the system wireless settings screen.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

/************************************
 * Description: 获取网络状态工具类
 ***********************************/

public class netConnect {
	private ConnectivityManager m_cm;
	private Context m_cxt;
	
	public netConnect(Context cxt)
	{
		// Keeping the application context means the helper holds no reference to the caller's
		// activity.
		m_cxt = cxt.getApplicationContext();
		m_cm = (ConnectivityManager)m_cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		
	}
	public boolean isNetworkAvailable()
	{
		if(null == m_cm)return false;
		// Scans every network and returns true at the first CONNECTED one; a null cached manager
		// gives false.
		NetworkInfo [] info = m_cm.getAllNetworkInfo();
		for (NetworkInfo netInfo : info) {
			if(netInfo.getState() == NetworkInfo.State.CONNECTED)
			{
				return true;
			}
			
		}
		return false;
	}
	public void toSetNetwork()
	{
		// FLAG_ACTIVITY_NEW_TASK is needed because the stored context is the application context,
		// not an activity.
		m_cxt.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	public  State getgetNetworkState(int connectivityStyle)
	{
		// Fetches the manager again on each call instead of reusing the one cached by the
		// constructor. A type with no NetworkInfo reports UNKNOWN.
		getConnM();
		
		NetworkInfo netInfo = m_cm.getNetworkInfo(connectivityStyle);
		return (null == netInfo) ? State.UNKNOWN : netInfo.getState();
	}
	public boolean isWifiConnected()
	{
		State networkState = getgetNetworkState(ConnectivityManager.TYPE_WIFI);
		return (State.CONNECTED == networkState);
	}
	public boolean isWifiConnecting()
	{
		State networkState = getgetNetworkState(ConnectivityManager.TYPE_WIFI);
		return (State.CONNECTING == networkState);
	}
	public boolean isDataConnected()
	{
		State networkState = getgetNetworkState(ConnectivityManager.TYPE_MOBILE);
		return (State.CONNECTED == networkState);
	}
	public boolean isDataConnecting()
	{
		
		State networkState = getgetNetworkState(ConnectivityManager.TYPE_MOBILE);
		return (State.CONNECTING == networkState);
	}

	public String toString()
	{
		String szTmp = "";
		szTmp = "Wifi: "+getgetNetworkState(ConnectivityManager.TYPE_WIFI);
		szTmp += "; "+ "Data: "+getgetNetworkState(ConnectivityManager.TYPE_MOBILE);
		
		return szTmp;
	}
	private void getConnM()
	{
		m_cm = (ConnectivityManager)m_cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

}

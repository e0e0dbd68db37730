/*
 * Turns map SDK error broadcasts into toast messages. It uses the current Wi-Fi and mobile network
 * state to decide whether a permission check error is shown.
 */
package com.jalroLix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lorvetix.tracker.R;

/**
 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
 */
public class BaiduSdkReceiver extends BroadcastReceiver {
	
	public static final String TAG = "BaiduSdkReceiver";

    /**
     * 监听广播：SDK 通过 Broadcast 告知上层 SDK 使用过程中遇到的问题，上层可监听广播后自行处理
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Defaults to connected, so with a null context the check is skipped and the device counts
        // as online.
        boolean isNetConnect = true;
        if (null != context) {
        	
        	ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        	// 设备可能不支持某种网络类型，此时取不到网络信息
        	android.net.NetworkInfo.State wifi = (null == wifiInfo) ? null : wifiInfo.getState();
        	android.net.NetworkInfo.State mobile = (null == mobileInfo) ? null : mobileInfo.getState();
        	// Online means at least one of the two states is CONNECTED; a null state, from a
        	// missing network type, never matches.
        	if ((android.net.NetworkInfo.State.CONNECTED == wifi)
        		|| (android.net.NetworkInfo.State.CONNECTED == mobile)) {
        		
        		isNetConnect = true;
        		
        	} else {
        		
        		isNetConnect = false;
        	}
        }
        	
        // The action must not be null, since equals is called on it; actions other than the three
        // below show nothing.
        if (action.equals("network error")) {
            
        	Toast.makeText(context, 
        			R.string.str_map_general_error_map_server_connect_fail,
        			Toast.LENGTH_SHORT).show();
        	
        } else if (action.equals("permission check error")) {
        	
        	// A permission check failure is reported as a server connection failure only when
        	// neither network is connected; otherwise it shows nothing.
        	if (!isNetConnect) {
        		
        		Toast.makeText(context, 
        				R.string.str_map_general_error_map_server_connect_fail,
        				Toast.LENGTH_SHORT).show();
        		
        	}
            
        } else if (action.equals("error_code")) {
        	
        	// Uses the long duration and the network message, unlike the two short server-error
        	// toasts above.
        	Toast.makeText(context, 
        			R.string.str_map_general_error_network_connect,
                    Toast.LENGTH_LONG).show();
        }
    }
}

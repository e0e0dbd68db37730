/*
 * A service that refuses binding, since onBind returns null; its inner QyjBinder only hands back
 * the enclosing service instance.
 */
package com.http;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class QyjService extends Service {

	/**
	 * 不提供绑定接口
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public class QyjBinder extends Binder {
		
		/**
		 * 获取所属的Service
		 */
		QyjService getService() {
			return QyjService.this;
			
		}
		
	}
}

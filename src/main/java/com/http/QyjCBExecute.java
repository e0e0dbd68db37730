/*
 * Holds one static callback; setCallBack must run before doCallBack, which otherwise throws
 * NullPointerException.
 */
package com.http;

public class QyjCBExecute {
	
	private static QyjCallBack myCallBack = null;

	public static void setCallBack(QyjCallBack cb) {
		myCallBack = cb;
	}

	public static void doCallBack() {
		myCallBack.onCallBack();
	}
}

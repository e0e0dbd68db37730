package com.http;

/** The callback QyjCBExecute holds and runs. */
public interface QyjCallBack {
	void onCallBack();
}

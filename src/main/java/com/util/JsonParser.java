/*
 * Reads single values out of JSON with fastjson, offering each lookup for either raw text or an
 * already parsed JSONObject, and groups key name constants in DevInfoKey and ObdInfoKey. Every
 * lookup returns a fixed default (-1, "", false or null) when the key is missing. Each also
 * catches fastjson's JSONException, prints it and returns that default.
 */
package com.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public final class JsonParser {
	/**
	 * The text is parsed again on every call, so reading several keys from one payload costs less
	 * through the JSONObject overload. Empty or null text makes parseObject return null, which
	 * yields -1. A key holding JSON null gives 0 from getIntValue, not -1.
	 */
	public static final int getIntVal4Key(String mStrJsonObj, String mKey) {
		int rc = -1;
		try {
			JSONObject obj = JSON.parseObject(mStrJsonObj);
			if (obj != null && obj.containsKey(mKey)) {
				rc = obj.getIntValue(mKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * mJsonObj must not be null, because the NullPointerException from containsKey is not a
	 * JSONException and is not caught.
	 */
	public static final int getIntVal4Key(JSONObject mJsonObj, String mKey) {
		int rc = -1;
		try {
			if (mJsonObj.containsKey(mKey)) {
				rc = mJsonObj.getIntValue(mKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Returns "" when the key is absent, but null when the key holds JSON null, since getString
	 * passes that through. Non-string values come back in their string form.
	 */
	public static final String getStrVal4Key(String mStrJsonObj, String mKey) {
		String rc = "";
		try {
			JSONObject obj = JSON.parseObject(mStrJsonObj);
			if (obj != null && obj.containsKey(mKey)) {
				rc = obj.getString(mKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rc;
	}

	public static final String getStrVal4Key(JSONObject mJsonObj, String mKey) {
		String rc = "";
		try {

			if (mJsonObj.containsKey(mKey)) {
				rc = mJsonObj.getString(mKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rc;
	}

	/**
	 * The result is boxed, so a key holding JSON null returns null rather than false. A value
	 * fastjson cannot turn into a boolean throws JSONException and gives false.
	 */
	public static final Boolean getBooleanKey(String mStrJsonObj, String mKey) {
		Boolean rc = false;
		try {
			JSONObject obj = JSON.parseObject(mStrJsonObj);
			if (obj != null && obj.containsKey(mKey)) {
				rc = obj.getBoolean(mKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rc;
	}

	public static final Boolean getBooleanKey(JSONObject mJsonObj, String mKey) {
		Boolean rc = false;
		try {
			if (mJsonObj.containsKey(mKey)) {
				rc = mJsonObj.getBoolean(mKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Returns null both when the key is missing and when its value is null. A non-object value
	 * that cannot be converted throws JSONException, which is printed, and also gives null.
	 */
	public static final JSONObject getObj4Key(String mStrJsonObj, String mKey) {
		JSONObject rc = null;
		try {
			JSONObject obj = JSON.parseObject(mStrJsonObj);
			if (obj != null && obj.containsKey(mKey)) {
				rc = obj.getJSONObject(mKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rc;
	}

	public static final JSONObject getObj4Key(JSONObject mJsonObj, String mKey) {
		JSONObject rc = null;
		try {
			if (mJsonObj.containsKey(mKey)) {
				rc = mJsonObj.getJSONObject(mKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Key names exactly as they appear in the JSON. Each constant's value equals its field name.
	 */
	public static final class DevInfoKey {
		// /////////////////////////////////
		// 设备基本信息
		// /////////////////////////////////
		public static final String csh = "csh";
		public static final String did = "did";
		public static final String imei = "imei";
		public static final String type = "type";
		public static final String name = "name";
		public static final String ali = "ali";
		public static final String state = "state";
		public static final String lan = "lan";
		public static final String pic = "pic";
		public static final String rmk = "rmk";
		public static final String car = "car";
		public static final String mpn = "mpn";
		public static final String mdl = "mdl";
		public static final String vld = "vld";
		public static final String man = "man";

		public static final String lgn = "lgn";
		public static final String tz = "tz";
	}

	public static final class ObdInfoKey {
		public static final String mPids = "pids";
		public static final String mSrvT = "srvT";
		/**
		 * Holds the same key "tz" as DevInfoKey.tz, so both classes refer to one JSON field name.
		 */
		public static final String mTimeZone = "tz";
		public static final String cmd = "cmd";
		public static final String data = "data";
		public static final String cont = "cont";
		public static final String time = "time";
	}
}

/*
 * Wraps a JSON reply as either an object or an array and pulls string values out of it by key.
 * newInstance parses the text and, unless it is a push, accepts it only as an object whose
 * "errorcode" is 0. In that mode key lookups read from the "data" object, while a push reads keys
 * from the root. The array readers walk the "data" array, or the root array, and return one row of
 * strings per element.
 */
package com.taltarex;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevCmdPush {
	private boolean isObj = true;
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private boolean ispush= false;
	
	private DevCmdPush(String json,boolean is_obj) throws JSONException {
		isObj = is_obj;
		// Parsing happens during construction, so malformed text throws JSONException before any
		// field is checked.
		parser(json);
	}
	
	/*
	 * json 查询json字符串 ispush 为 true 时不检查 errorcode objorarr json字符串是对象 true  否则是 数组 false
	 */
	public static final DevCmdPush newInstance(String json, boolean ispush, boolean objorarr) {
		// Any JSONException, including a non-numeric "errorcode", is printed and gives null; a
		// non-push reply also gives null when it is an array, lacks "errorcode", or has a nonzero
		// one.
		try {
			DevCmdPush dcp = new DevCmdPush(json,objorarr);
			dcp.ispush = ispush;
			if (!ispush) {
				if (dcp.isObj && dcp.jsonObject.has("errorcode")) {
					if (dcp.jsonObject.getInt("errorcode") == 0) {
						return dcp;
					}
				}
			} else {
				return dcp;
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return null;
	}

	private void parser(String json) throws JSONException {
		if(isObj)
			this.jsonObject = new JSONObject(json);
		else
			this.jsonArray = new JSONArray(json);
	}

	public String[] getObjVal(String ... keys) throws JSONException {
		// Outside push mode, a reply without a "data" object throws JSONException.
		return getObjVal(ispush ? jsonObject: jsonObject.getJSONObject("data"),keys);
	}

	private String[] getObjVal(JSONObject jsonobj,String ... keys) throws JSONException {
		// A key missing from the object throws JSONException; for an empty object every slot stays
		// null, e.g. keys ("a","b") on {} give [null, null].
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			if("{}".equals( jsonobj.toString() ) )
				continue;
			values[i] = jsonobj.getString(keys[i]);
		}
		return values;
	}

	// keys[0] holds a {"g":...,"b":...} object; isGetB picks "b", otherwise "g"
	private String[] getObjVal(boolean isGetB  ,JSONObject jsonobj,
			String... keys) throws JSONException {
		// The keys[0] value is read as text and parsed again as JSON:
		// {"p":{"g":"x","b":"y"},"t":"z"} with keys ("p","t") and isGetB true yields ["y","z"].
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			if("{}".equals(jsonobj.toString()))
				continue;
			if(i==0)  // 代表经纬度数据
				values[i] = new JSONObject(jsonobj.getString(keys[i]))
						.getString(isGetB?"b":"g");
			else 
				values[i] = jsonobj.getString(keys[i]);
		}
		return values;
	}

	public String[] getArrVal() throws JSONException {
		JSONArray jsonArray = isObj ? this.jsonObject.getJSONArray("data"): this.jsonArray;
		// Each element is returned as its string form, one entry per array position.
		String[] values = new String[jsonArray.length()];
		for(int i=0; i<jsonArray.length() ;i++){
			values[i] = jsonArray.getString(i);
		}
		return values;
	}

	public String[][] getArrVal(String ... keys) throws JSONException {
		JSONArray jsonArray = isObj ? this.jsonObject.getJSONArray("data"): this.jsonArray;
		// Every row is allocated up front, so a skipped "{}" or "[]" element leaves a row of nulls
		// rather than a null row; any other element that is not an object throws from
		// getJSONObject.
		String[][] values = new String[jsonArray.length()][keys.length];
		for(int i=0; i<jsonArray.length() ;i++){
			if("{}".equals(jsonArray.getString(i))||"[]".equals(jsonArray.getString(i)))
				continue;
			values[i] = getObjVal(jsonArray.getJSONObject(i),keys);
		}
		return values;
	}
	public String[][] getArrVal(boolean isGetB,String ... keys) throws JSONException {
		JSONArray jsonArray = isObj ? this.jsonObject.getJSONArray("data"): this.jsonArray;
		String[][] values = new String[jsonArray.length()][keys.length];
		for(int i=0; i<jsonArray.length() ;i++){
			if("{}".equals(jsonArray.getString(i))||"[]".equals(jsonArray.getString(i)))
				continue;
			values[i] = getObjVal(isGetB,jsonArray.getJSONObject(i),keys);
		}
		return values;
	}
	/**
	 * Builds the same result as getArrVal(keys).
	 */
	public String[][] getArrValSZ(String ... keys) throws JSONException {
		JSONArray jsonArray = isObj ? this.jsonObject.getJSONArray("data"): this.jsonArray;
		String[][] values = new String[jsonArray.length()][keys.length];
		for(int i=0; i<jsonArray.length() ;i++){
			if("{}".equals(jsonArray.getString(i))||"[]".equals(jsonArray.getString(i)))
				continue;
			values[i] = getObjVal(jsonArray.getJSONObject(i),keys);
		}
		return values;
	}
	/**
	 * Builds the same result as getArrVal(isGetB, keys).
	 */
	public String[][] getArrValSZ(boolean isGetB,String ... keys) throws JSONException {
		JSONArray jsonArray = isObj ? this.jsonObject.getJSONArray("data"): this.jsonArray;
		String[][] values = new String[jsonArray.length()][keys.length];
		for(int i=0; i<jsonArray.length() ;i++){
			if("{}".equals(jsonArray.getString(i))||"[]".equals(jsonArray.getString(i)))
				continue;
			values[i] = getObjVal(isGetB,jsonArray.getJSONObject(i),keys);
		}
		return values;
	}

}

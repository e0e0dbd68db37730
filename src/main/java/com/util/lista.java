/*
 * Carries a type, an error code and a JSON string that getData turns into a table of strings.
 */
package com.util;

import com.google.gson.Gson;

public class lista {
	private String errorcode;
	private String data;
	private int type;
	public void setPbtype(int type){
		this.type = type;
	}
	public void setData(String data){
		this.data = data;
	}
	public String getErrorcode(){
		return errorcode;
	}
	public String[][] getData(){
		// Null, empty or [""] data gives an empty array without reaching Gson; anything else must
		// be a JSON array of string arrays.
		if(this.data==null || this.data.equals("") || this.data.equals("[\"\"]")){
			return new String[0][];
		}else {
			return new Gson().fromJson(data, String[][].class);
		}
		
	}
	public int getPbtype(){
		return this.type;
	}
	
	@Override
	public String toString() {
		return "Points [errorcode=" + errorcode + ", data=" + data + ", pbtype=" + type + "]";
	}
	
}

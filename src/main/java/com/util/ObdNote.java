/*
 * Parses one OBD trip record from a server JSON object into mileage, fuel and three time strings,
 * converting the times to local format through timeConversion.parseSvrTime2Locale.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ObdNote {

	private final String KEY_MILEAGE = "mil";
	private final String KEY_FUEL = "oil";
	private final String KEY_TIME_START = "stime";
	private final String KEY_TIME_END = "etime";
	private final String KEY_TIME_RECODE = "dt";

	private String m_szMileage	= "";
	private String m_szFuel		= "";
	private String m_szTimeStart= "";
	private String m_szTimeEnd	= "";
	private String m_szTimeRecode="";
		
	/**
	 * Parsing happens once, here, and the class has no setters, so the values stay fixed
	 * afterwards.
	 */
	public ObdNote( JSONObject jobj ) {
		parser(jobj);
	}

	public String Mileage() {
		return m_szMileage;
	}

	public String Fuel() {
		return m_szFuel;
	}
	public String TimeEnd() {
		return m_szTimeEnd;
	}
	
	public String toString()
	{
		String szRet = "{";
		
		szRet += "mil: " 		+ m_szMileage	+ ", "; 
		szRet += "oil: " 		+ m_szFuel	+ ", "; 
		szRet += "stime: " 	+ m_szTimeStart	+ ", "; 
		szRet += "etime: " 	+ m_szTimeEnd	+ ", "; 
		szRet += "dt: " 	+ m_szTimeRecode;
		
		szRet += "}";

		return szRet;
	}

	/**
	 * Any missing key makes getString throw, and the catch only logs it. Fields read before the
	 * failure keep their raw values and the rest stay empty. No time conversion runs in that case,
	 * because conversion comes after all five reads.
	 */
	private void parser(JSONObject object) {

		timeConversion timeCvt = new timeConversion();
		
		try {

			m_szMileage = object.getString(KEY_MILEAGE);
			m_szFuel = object.getString(KEY_FUEL);
			m_szTimeStart= object.getString(KEY_TIME_START);
			m_szTimeEnd = object.getString(KEY_TIME_END);
			m_szTimeRecode = object.getString(KEY_TIME_RECODE);
			
			m_szTimeStart 	= timeCvt.parseSvrTime2Locale(m_szTimeStart);
			m_szTimeEnd 		= timeCvt.parseSvrTime2Locale(m_szTimeEnd);
			m_szTimeRecode 	= timeCvt.parseSvrTime2Locale(m_szTimeRecode);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



}

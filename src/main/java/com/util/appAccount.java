/*
 * Wraps an account record parsed from JSON: the constructor hands the string to parser, which
 * copies each known key into a field, and the getters expose the fields. Only name and contact
 * have setters. Err reports the err key, or -1 when that key is absent or the JSON could not be
 * read.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class appAccount {
	public static final String ACC_INFO_UID  = "uid";		
	public static final String ACC_INFO_PW  = "pw";					//密码
	public static final String ACC_INFO_NAME = "uname";
	public static final String ACC_INFO_POWER = "power";
	public static final String ACC_INFO_TEL  = "tel";
	public static final String ACC_INFO_BIRTHDAY = "bir";
	public static final String ACC_INFO_REG  =	"logon";		//注册时间
	public static final String ACC_INFO_ERR  = "err";
	private int m_iErr;
	private String m_szUid;
	private String m_szName;
	private String m_szPassW;
	private String m_szContact;
	private String m_szBirthDay;
	private String m_szRegTime;
	private int m_szPower;
	
	public appAccount(String szJsonInfoData)
	{
		parser(szJsonInfoData);
	}
	/*
	 * 解析账号信息JSON，缺少的字段保持不变
	 */
	public appAccount parser(String szJsonInfoData)
	{
		// Reset on every call so a reused object never reports the previous reply's code; it stays
		// -1 unless this JSON carries err.
		m_iErr = -1;
		JSONObject jo;
		try {
			// For {"err":0,"uid":"a1"} on a new object, Err gives 0 and UsrId gives a1, the other
			// strings stay null and Power stays 0.
			jo = new JSONObject(szJsonInfoData);
			if(jo.has(ACC_INFO_ERR))
				m_iErr = jo.getInt(ACC_INFO_ERR);
			if(jo.has(ACC_INFO_UID))
				m_szUid = jo.getString(ACC_INFO_UID);
			if(jo.has(ACC_INFO_PW))
				m_szPassW = jo.getString(ACC_INFO_PW);
			if(jo.has(ACC_INFO_NAME))
				m_szName =jo.getString(ACC_INFO_NAME);
			if(jo.has(ACC_INFO_POWER))
				m_szPower= jo.getInt(ACC_INFO_POWER);
			if(jo.has(ACC_INFO_TEL))
				m_szContact = jo.getString(ACC_INFO_TEL);
			if(jo.has(ACC_INFO_BIRTHDAY))
				m_szBirthDay = jo.getString(ACC_INFO_BIRTHDAY);
			if(jo.has(ACC_INFO_REG))
				m_szRegTime = jo.getString(ACC_INFO_REG);
		} catch (JSONException e) {
			// A malformed string or a key of the wrong type lands here. Fields read before the
			// failure keep their new values and the rest keep their old ones.
			e.printStackTrace();
		}
		return this;
	}
	public int Err(){return m_iErr;}
	public String UsrId(){return m_szUid;}
	public String PassW(){return m_szPassW;}
	public String UsrName(){return m_szName;}
	public void UsrName(String name){m_szName = name;}
	public int Power(){return m_szPower;}
	public String Contact(){return m_szContact;}
	public void Contact(String contack){m_szContact = contack;}
	public String BirthDay(){return m_szBirthDay;}
	public String RegTime(){return m_szRegTime;}
	
	
	
}

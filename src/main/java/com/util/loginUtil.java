/*
 * Records one login: the user, password and version, third-party identity fields and an activity
 * flag, with the time stamped at construction through timeConversion. toDbObject turns the record
 * into an eight-slot row, and toString lists the same values except the activity flag.
 */
package com.util;

public class loginUtil {
	private String m_sUsr;
	private String m_sPassW;
	private String m_sVer;
	private String m_sTime;
	private boolean m_bActivity;
	private String m_szOpenId;
	private String m_szNickName;
	private String m_szPicUrl;
	private int m_iLoginType;
	public void setUsr(String usr){
		this.m_sUsr = usr;
	}
	public void setPassW(String passW){
		this.m_sPassW = passW;
	}
	public void setVer(String ver){
		this.m_sVer = ver;
	}
	public void setTime(String time){
		this.m_sTime = time;
	}
	public void setOpenId(String openId) { this.m_szOpenId = openId;}
	public void setNickName(String nickName) {this.m_szNickName = nickName;}
	public void setPicUrl(String picUrl) {this.m_szPicUrl = picUrl;}
	public void setLoginType(int loginType) {this.m_iLoginType = loginType;}

	public loginUtil(){
		// Stamping the time here gives every record a time even if setTime is never called;
		// setTime can still overwrite it.
		m_sTime = timeConversion.getCurTime();
	}
	public String getUsr(){return m_sUsr;}
	public String getPassW(){return m_sPassW;}
	public String getVer(){return m_sVer;}
	public String getTime(){return m_sTime;}
	public boolean activity(){return m_bActivity;}
	public void activity(boolean bActivity){m_bActivity = bActivity;}
	public String getOpenId(){return m_szOpenId;}
	public String getNickName(){return m_szNickName;}
	public String getPicUrl(){return m_szPicUrl;}
	public int getLoginType(){return m_iLoginType;}
	public Object [] toDbObject()
	{
		int index = 0;
		// The password is not among the eight slots, and the activity flag is stored as 1 or 0.
		// The order is positional, so moving a line shifts every later value.
		Object [] object = new Object[8];
		object[index++] = m_sUsr;
		object[index++] = m_sVer;
		object[index++] = m_sTime;
		object[index++] = m_bActivity?1:0;

		object[index++] = m_iLoginType;
		object[index++] = m_szOpenId;
		object[index++] = m_szNickName;
		object[index++] = m_szPicUrl;
		return object;
	}	
	@Override
	public String toString() {
		return "loginUtil[" + m_sUsr + ", " + m_sVer + ", " + m_sTime + ", " + m_iLoginType + ", " + m_szOpenId + ", "  + m_szNickName + ", " + m_szPicUrl + "]";
	}

}

/*
 * Holds the app's per-user settings: login credentials, a timer duration, map type and zoom
 * levels, push settings and UI expand and tab state. Both constructors fill defaults through
 * reset. toDbObject flattens the settings into an 18-slot positional row with the password passed
 * through Des.encrypt, and toString gives a readable dump.
 */
package com.util;

import com.crypto.Des;
import com.lorvetix.tracker.AppContext;

public class appcfg {
	public String m_szNickName;
	public String m_szOpenId;
	public String m_szPicUrl;
	public String login_szUsr;
	public String login_szPassw;
	public int timerDuration;
	public int m_mapType;
	public PushSetting pushSetting;
	
	/**
	 * These zooms are set by field initialisers, not by reset, so calling reset later leaves them
	 * unchanged.
	 */
	public float m_fZoomBaidu = 16;
	public float m_fZoomGoogle = 16;
	public float m_fZoomGaode = 16;
	public String m_szDevListExpand;
	public int m_iInfoTabIndex;
	public String m_szInfoTabMsgExpand;
	public int m_iLoginType;
	
	public appcfg(){reset();}
	public appcfg(float fzoom){resetWithZoom(fzoom);}
	public void reset()
	{

		login_szUsr = "";
		login_szPassw = "";
		timerDuration = 20;
		m_mapType = AppContext.getDefaultMapType();
		m_szDevListExpand = "";
		m_iInfoTabIndex = 0;
		m_szInfoTabMsgExpand = "";
		m_szOpenId = "";
		m_iLoginType = 0;
		m_szNickName = "";
		m_szPicUrl = "";
		// A fresh PushSetting is created here. toDbObject and toString read its fields, so
		// pushSetting must not be null when they run.
		pushSetting = new PushSetting();
	}
	private void resetWithZoom(float fzoom)
	{
		reset();
		// Only the Baidu and Google zooms take the given value; Gaode keeps its initial 16.
		m_fZoomBaidu = fzoom;
		m_fZoomGoogle= fzoom;
	}	
	public Object [] toDbObject() throws Exception
	{
		int i=0;
		int pushEnable = 1;
		// The slots are positional: user, encrypted password, timer, map type, the push enable
		// flag and its four fields, two zooms, the three UI-state values, then open id, login
		// type, nickname and picture URL. Gaode zoom is not included, and moving a line shifts
		// every later slot.
		Object[] objs = new Object[18];
		objs[i++] = login_szUsr;
		// Des.encrypt can throw, which is why the method declares throws Exception.
		objs[i++] = Des.encrypt(login_szPassw, "ELSKY200");
		objs[i++] = timerDuration;
		objs[i++] = m_mapType;
		
		pushEnable = pushSetting.m_bEnable?1:0;
		objs[i++] = pushEnable;
		objs[i++] = pushSetting.m_iWeekBit;
		objs[i++] = pushSetting.m_iHourStart;
		objs[i++] = pushSetting.m_iHourEnd;
		objs[i++] = pushSetting.m_iReserveCnt;
		objs[i++] = m_fZoomBaidu;
		objs[i++] = m_fZoomGoogle;
		objs[i++] = m_szDevListExpand;
		objs[i++] = m_iInfoTabIndex;
		objs[i++] = m_szInfoTabMsgExpand;
		
		objs[i++] = m_szOpenId;
		objs[i++] = m_iLoginType;
		objs[i++] = m_szNickName;
		objs[i++] = m_szPicUrl;
		return objs;

		
		
	}
	public String toString(){
		String szContent;
    	szContent = "[login_szUsr:"+login_szUsr+", ";
    	szContent += "login_szPassw:"+login_szPassw+", ";
    	szContent += "timerDuration:"+timerDuration+", ";
    	szContent += "m_mapType:"+m_mapType+", ";
    	szContent += "PushSetting:{";
    	szContent += "m_bEnable:"+pushSetting.m_bEnable+", ";
    	szContent += "m_iWeekBit:"+pushSetting.m_iWeekBit+", ";
    	szContent += "m_iHourStart:"+pushSetting.m_iHourStart+", ";
    	szContent += "m_iHourEnd:"+pushSetting.m_iHourEnd+", ";
    	szContent += "m_iReserveCnt:"+pushSetting.m_iReserveCnt+"},";
    	
    	szContent += "m_fZoomBaidu:"+m_fZoomBaidu+", ";
    	szContent += "m_fZoomGoogle:"+m_fZoomGoogle+", ";
    	
    	szContent += "m_szDevListExpand:"+m_szDevListExpand+", ";
    	szContent += "m_iInfoTabIndex:"+m_iInfoTabIndex+", ";
    	szContent += "m_szInfoTabMsgExpand:"+m_szInfoTabMsgExpand+", ";
    	szContent += "m_szOpenId:"+m_szOpenId+", ";
    	szContent += "m_iLoginType:"+m_iLoginType+", ";
    	szContent += "m_szNickName:"+m_szNickName+", ";
    	szContent += "m_szPicUrl:"+m_szPicUrl+"]";
    	

		return szContent;
	}
	
}

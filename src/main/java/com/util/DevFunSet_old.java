/*
 * Holds a device's feature and alarm switches read from a fastjson object. For each known key that
 * is present, the matching public boolean is true only when the value equals 1; absent keys leave
 * the field at Java's default of false. getSensorT reduces the two sensor-related flags to one of
 * the SENSOR_ constants. The class is Serializable, so the fields can be stored or passed as they
 * are.
 */
package com.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class DevFunSet_old implements Serializable
{
	public static final String TAG = DevFunSet.class.getSimpleName();

	private static final String KEY_GPS = "gps";			// 定位方式常规
	private static final String KEY_BRK = "brk";			// 防拆功能
	private static final String KEY_LISTEN = "lst";			// 定时监听
	private static final String KEY_ACC = "acc";			// acc口检测
	private static final String KEY_OBD = "obd";			// obd功能
	private static final String KEY_HEALTH = "health";		// 健康功能
	private static final String KEY_BAT = "bat";			// 电池电量
	private static final String KEY_EPD = "epd";			// 紧急求助
	private static final String KEY_LOW = "low";			// 低电告警
	private static final String KEY_SOS = "sos";			// sos告警
	private static final String KEY_SPEED = "spd";			// 超速告警
	private static final String KEY_SHIFT = "shf";			// 位移告警
	private static final String KEY_COLLIDE = "crh";		// 碰撞告警
	private static final String KEY_FALL = "fall";			// 翻到告警
	private static final String KEY_VIBRATE = "vib";		// 震动告警
	private static final String KEY_EFC = "efc";			// 电围告警
	private static final String KEY_LIVE = "live";			// 点亮方式
	private static final String KEY_K30 = "k30";			// 灯常亮
	public static final String KEY_PDM = "pdm";             // 切换工作模式
	private static final String KEY_SENSOR_L = "sensor_l";
	private static final String KEY_SENSOR_T = "sensor_t";
	private static final String TEMP = "temp";				// 温度传感器

	/**
	 * This fixed serialVersionUID lets stored instances be read back after the class changes;
	 * changing it makes earlier serialized data fail to load.
	 */
	private static final long serialVersionUID = 123456L;

	// 功能参数
	public boolean m_bGps;
	public boolean m_bBrk;
	public boolean m_bListen;
	public boolean m_bAcc;
	public boolean m_bObd;
	public boolean m_bHealth;
	public boolean m_bBattery;
	public boolean m_bAlarmEpd;
	public boolean m_bAlarmLow;
	public boolean m_bAlarmSos;
	public boolean m_bAlarmSpeed;
	public boolean m_bAlarmShift;
	public boolean m_bAlarmCollide;
	public boolean m_bAlarmFall;
	public boolean m_bAlarmVib;
	public boolean m_bAlarmFence;
	public boolean m_bLive;
	public boolean m_bk30;
	public boolean m_pdm;
	public boolean m_bsensor_l;
	public boolean m_bsensor_t;
	public boolean m_btemp;//温度传感器开关


	public DevFunSet_old(JSONObject obj)
	{
		parser(obj);
	}

	/**
	 * Values other than 1, such as 0 or 2, give false. A null object returns at once and leaves
	 * every flag false.
	 */
	private void parser(JSONObject obj)
	{
		if(obj == null)
			return;
		try
		{
			if (obj.containsKey(KEY_GPS))
				m_bGps = 1 == obj.getIntValue(KEY_GPS);
			if (obj.containsKey(KEY_BRK))
				m_bBrk = 1 == obj.getIntValue(KEY_BRK);
			if (obj.containsKey(KEY_LISTEN))
				m_bListen = 1 == obj.getIntValue(KEY_LISTEN);
			if (obj.containsKey(KEY_ACC))
				m_bAcc = 1 == obj.getIntValue(KEY_ACC);
			if (obj.containsKey(KEY_OBD))
				m_bObd = 1 == obj.getIntValue(KEY_OBD);

			if (obj.containsKey(KEY_HEALTH))
				m_bHealth = 1 == obj.getIntValue(KEY_HEALTH);

			if (obj.containsKey(KEY_BAT))
				m_bBattery = 1 == obj.getIntValue(KEY_BAT);
			if (obj.containsKey(KEY_EPD))
				m_bAlarmEpd = 1 == obj.getIntValue(KEY_EPD);
			if (obj.containsKey(KEY_LOW))
				m_bAlarmLow = 1 == obj.getIntValue(KEY_LOW);

			if (obj.containsKey(KEY_SOS))
				m_bAlarmSos = 1 == obj.getIntValue(KEY_SOS);
			if (obj.containsKey(KEY_SPEED))
				m_bAlarmSpeed = 1 == obj.getIntValue(KEY_SPEED);
			if (obj.containsKey(KEY_SHIFT))
				m_bAlarmShift = 1 == obj.getIntValue(KEY_SHIFT);
			if (obj.containsKey(KEY_COLLIDE))
				m_bAlarmCollide = 1 == obj.getIntValue(KEY_COLLIDE);
			if (obj.containsKey(KEY_FALL))
				m_bAlarmFall = 1 == obj.getIntValue(KEY_FALL);
			if (obj.containsKey(KEY_VIBRATE))
				m_bAlarmVib = 1 == obj.getIntValue(KEY_VIBRATE);
			if (obj.containsKey(KEY_EFC))
				m_bAlarmFence = 1 == obj.getIntValue(KEY_EFC);

			if (obj.containsKey(KEY_LIVE))
				m_bLive = 1 == obj.getIntValue(KEY_LIVE);

			if (obj.containsKey(KEY_K30))
				m_bk30 = 1 == obj.getIntValue(KEY_K30);

			if(obj.containsKey(KEY_PDM))
				m_pdm = 1 == obj.getIntValue(KEY_PDM);

			if(obj.containsKey(KEY_SENSOR_L))
				m_bsensor_l = 1 == obj.getIntValue(KEY_SENSOR_L);
			if(obj.containsKey(KEY_SENSOR_T))
				m_bsensor_t = 1 == obj.getIntValue(KEY_SENSOR_T);

			if(obj.containsKey(TEMP))
				m_btemp = 1 == obj.getIntValue(TEMP);
		} catch (JSONException e)
		{
			// On a parse error, flags read before the failing key keep their values and later ones
			// stay false.
			e.printStackTrace();
		}
	}

	/**
	 * These are the values getSensorT can return; the value 3 is declared here but is not produced
	 * by that method.
	 */
	public static final int SENSOR_NONE = 0;//无功能
	public static final int SENSOR_INSIDE = 1;//进出站告警
	public static final int SENSOR_OUTSIDE = 2;//室内外温度显示
	public static final int SENSOR_BOTH = 3;//进出站告警  室内外温度显示

	/**获取传感器功能类型
	 */
    public int getSensorT(){
	    // m_bsensor_t takes priority: it gives 1 even when m_btemp is also true. If only m_btemp
	    // is true the result is 2, and if neither is true it is 0.
	    return m_bsensor_t ? SENSOR_INSIDE : (m_btemp ? SENSOR_OUTSIDE : SENSOR_NONE);
    }

	/**
	 * These three setters change a flag after parsing; getSensorT reads the two sensor flags
	 * afresh on each call.
	 */
	public void setM_bsensor_l(boolean m_bsensor_l) {
		this.m_bsensor_l = m_bsensor_l;
	}

	public void setM_bsensor_t(boolean m_bsensor_t) {
		this.m_bsensor_t = m_bsensor_t;
	}

	public void setM_btemp(boolean m_btemp) {
		this.m_btemp = m_btemp;
	}
}

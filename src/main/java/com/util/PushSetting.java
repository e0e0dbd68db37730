/*
 * Stores a push schedule as public fields: an enable flag, a weekday mask, a start and end hour,
 * and a count.
 */
package com.util;

public class PushSetting {
	public boolean m_bEnable;
	/**
	 * Each weekday takes one hex digit, so each day's bit is 16 times the bit of the day listed
	 * just before it, from Saturday at 0x1 up to Sunday at 0x1000000.
	 */
	public static final int BIT_SATURDAY	= 0x00000001;
	public static final int BIT_FRIDAY		= 0x00000010;
	public static final int BIT_THURSDAY	= 0x00000100;
	public static final int BIT_WEDNESDAY	= 0x00001000;
	public static final int BIT_TUESDAY		= 0x00010000;
	public static final int BIT_MONDAY		= 0x00100000;
	public static final int BIT_SUNDAY		= 0x01000000;
	public int m_iWeekBit;
	public int m_iHourStart;
	public int m_iHourEnd;
	public int m_iReserveCnt;
	
	public PushSetting()
	{
		m_bEnable		= true;
		// 0x01111111 is the OR of all seven day bits, so every day is enabled by default.
		m_iWeekBit		= 0x01111111;
		m_iHourStart	= 00;
		m_iHourEnd		= 23;
		m_iReserveCnt	= 5;
	}
	
	public PushSetting(PushSetting pushSetting)
	{
		m_bEnable		= pushSetting.m_bEnable;
		m_iWeekBit		= pushSetting.m_iWeekBit;
		m_iHourStart	= pushSetting.m_iHourStart;
		m_iHourEnd		= pushSetting.m_iHourEnd;
		m_iReserveCnt	= pushSetting.m_iReserveCnt;
	}

	@Override
    public String toString() {
        String szInfo;
        szInfo = "{";
        szInfo += "Enable:" + m_bEnable + ", ";
        szInfo += "WeekBit: 0x" + Integer.toHexString(m_iWeekBit) + ", ";
        szInfo += "Start:" + m_iHourStart + ", ";
        szInfo += "End:" + m_iHourEnd + ", ";
        szInfo += "Cnt:" + m_iReserveCnt;
        szInfo += "}";
        return szInfo;
    }
};

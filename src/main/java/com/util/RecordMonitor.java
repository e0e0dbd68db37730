/*
 * Carries a user, a did and a timestamp taken from timeConversion.getCurTime() when the object is
 * created.
 */
package com.util;

public class RecordMonitor {
	public String m_szUsr;
	public String m_szDid;
	public String m_szTime;
	
	public RecordMonitor() {
		m_szTime = timeConversion.getCurTime();
	}
	
	/**
	 * The array order is m_szUsr, m_szDid, m_szTime at indexes 0 to 2.
	 */
	public Object[] toDbObject() {
		Object[] data = new Object[3];
		
		data[0] = m_szUsr;
		data[1] = m_szDid;
		data[2] = m_szTime;
		
		return data;
	}

	@Override
	public String toString() {
		return "{m_szDsr:"+m_szUsr + "; "
				+ "m_szDid:"+ m_szDid + "; "
				+ "m_szTime:" + m_szTime + ";}";
	}
	

}

/*
 * Plain holder pairing an icon resource id and a name resource id with an assigned flag.
 */
package com.util;

public class CarType {
	
	public int m_iconId;
	public int m_nameId;
	public boolean m_bAssigned;
	
	public CarType() {
		m_iconId = 0;
		m_nameId = 0;
		m_bAssigned = false;
	}
	
	public CarType(int iconId, int nameId, boolean bAssigned) {
		m_iconId = iconId;
		m_nameId = nameId;
		m_bAssigned = bAssigned;
	}
}

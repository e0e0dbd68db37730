package com.util;

/**
 * One value read by ObdParser: its pid, the string ids of its name and unit, and the value text.
 */
public class ObdItem {
    public int m_pid;
    public int m_nameId;
    public int m_unitId;
    public String m_szVal = "";
}

package com.util;

/**
 * One diagnostic trouble code: its key (e.g. "P0300"), category and description.
 */
public class Dtc {
    public String m_szKey = "";
    public String m_szCtg = "";
    public String m_szDscr = "";
}

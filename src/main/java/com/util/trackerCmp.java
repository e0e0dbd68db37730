package com.util;

/**
 * Result of tracker.cmpOther: distance in metres, time in milliseconds, speed in km/h.
 * m_bValid is false when either tracker was invalid, and then nothing else is set.
 */
public class trackerCmp {
    public boolean m_bValid = false;
    public double m_distance = 0;
    public long m_time = 0;
    public float m_speed = 0;
}

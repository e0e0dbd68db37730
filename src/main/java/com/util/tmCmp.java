package com.util;

/**
 * Result of comparing two position samples (Monitor.cmpOther, trackerMonitor.cmpOther). Distances
 * are in metres (b: Baidu, g: Google coordinates, w*: to the other sample's LBS position), time in
 * milliseconds, speed in km/h, direction in degrees. m_bValid is false when either sample was
 * invalid, and then nothing else is set.
 */
public class tmCmp {
    public boolean m_bValid = false;
    public double m_distance = 0;
    public double m_distanceg = 0;
    public double m_distance_wb = 0;
    public double m_distance_wg = 0;
    public long m_time = 0;
    public float m_speed = 0;
    public float m_direction = 0;
}

package com.util;

/**
 * One sensor record of the "devices/track/sensor" reply. The values are kept as the server sends
 * them (text); callers turn them into numbers.
 */
public class Track {
    private String time;
    private String temperature;
    private String tmp1;
    private String humidity;
    private String light;

    public String getTime() {
        return time;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTmp1() {
        return tmp1;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getLight() {
        return light;
    }
}

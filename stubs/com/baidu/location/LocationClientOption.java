// Stand-in for the Baidu location SDK's LocationClientOption (not served): coordinate type ("wgs84" or
// "gcj02"), update interval and whether GPS is used.
package com.baidu.location;

public class LocationClientOption {
    String coorType = "wgs84";
    int scanSpan;
    boolean openGps;

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }
}

/*
 * Plain holder pairing an array of Device objects with an int num. The two are set separately and
 * nothing here ties num to the array length.
 */
package com.util;

public class DeviceSaler {
    private com.util.Device[] devs;
    private int num;

    public com.util.Device[] getDevs() {
        return devs;
    }

    public void setDevs(com.util.Device[] devs) {
        this.devs = devs;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}

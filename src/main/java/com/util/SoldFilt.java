/*
 * Mutable holder for six filter values, set either all at once through the full constructor or one
 * by one through setters after the empty constructor.
 */
package com.util;

public class SoldFilt {
    String gname;
    String imei;
    String is_expire;
    /**
     * The fields have package access, so other classes in com.util can read and write them without
     * the accessors.
     */
    int    model;
    String orderid;
    String target;

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIs_expire(String is_expire) {
        this.is_expire = is_expire;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public SoldFilt(String gname, String imei, String is_expire, int model, String orderid, String target) {
        this.gname = gname;
        this.imei = imei;
        this.is_expire = is_expire;
        this.model = model;
        this.orderid = orderid;
        this.target = target;
    }

    /**
     * Leaves every string null and model at 0 until the setters run.
     */
    public SoldFilt() {
    }

    public String getGname() {
        return gname;
    }

    public String getImei() {
        return imei;
    }

    public String getIs_expire() {
        return is_expire;
    }

    public int getModel() {
        return model;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getTarget() {
        return target;
    }
}

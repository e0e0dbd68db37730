/*
 * Holds one device's descriptive fields and a DevFunSet built from JSON, and lets the object
 * travel through an Android Parcel. writeToParcel defines the wire order: seventeen strings, then
 * mval, then sim, then the four ints. The Parcel constructor reads back in exactly that order. The
 * no-arg constructor plus the setters is the other way to fill an instance. sim has a getter but
 * no setter, so it is only filled when the object is read from a Parcel.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable bean. Every field except mval is a plain String or int passed through unchanged by its
 * getter and setter.
 */
public class DeviceInfo implements Parcelable{
    private String jname;
    private String dname;
    private String imei;
    private String sta;
    private String speed;
    private String pname;
    private String status;
    private String car;
    private String man;
    private String logon;
    private String valid;
    private String lang;
    private String tz;
    private String rmk;
    private String mpn;
    private String carnum;
    private String registered;
    private int pay;
    private int act;
    private int dtype;
    private int ver;
    /**
     * Stored as a parsed DevFunSet, while setMval takes the raw JSONObject. Null until setMval
     * runs or a Parcel supplies it.
     */
    private DevFunSet mval;
    private String sim;
    public String getSim() {
        return sim;
    }

    public int getPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public int getDtype() {
        return dtype;
    }

    public void setDtype(int dtype) {
        this.dtype = dtype;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getJname() {
        return jname;
    }

    public void setJname(String jname) {
        this.jname = jname;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSta() {
        return sta;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getMan() {
        return man;
    }

    public void setMan(String man) {
        this.man = man;
    }

    public String getLogon() {
        return logon;
    }

    public void setLogon(String logon) {
        this.logon = logon;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTz() {
        return tz;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public String getRmk() {
        return rmk;
    }

    public void setRmk(String rmk) {
        this.rmk = rmk;
    }

    public String getMpn() {
        return mpn;
    }

    public void setMpn(String mpn) {
        this.mpn = mpn;
    }

    public String getCarnum() {
        return carnum;
    }

    public String getRegistered() {
        return registered;
    }

    public void setCarnum(String carnum) {
        this.carnum = carnum;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }

    public DevFunSet getMval() {
        return mval;
    }

    /**
     * Builds a fresh DevFunSet from the JSON on every call and replaces any earlier one.
     * JSONException is declared, so callers must handle a failure while building it.
     */
    public void setMval(JSONObject mval) throws JSONException {
        this.mval = new DevFunSet(mval);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors or other special objects are flagged in the parcelled
        // contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the wire format. The Parcel constructor must read the same fields
        // at the same positions, or every later value shifts.
        dest.writeString(jname);
        dest.writeString(dname);
        dest.writeString(imei);
        dest.writeString(sta);
        dest.writeString(speed);
        dest.writeString(pname);
        dest.writeString(status);
        dest.writeString(car);
        dest.writeString(man);
        dest.writeString(logon);
        dest.writeString(valid);
        dest.writeString(lang);
        dest.writeString(tz);
        dest.writeString(rmk);
        dest.writeString(mpn);
        dest.writeString(carnum);
        dest.writeString(registered);
        // writeParcelable records the class name before the content, so a null mval can be written
        // and is read back as null.
        dest.writeParcelable(mval, flags);
        dest.writeString(sim);
        // The ints come after sim. Their order pay, act, dtype, ver must match the reads at the
        // end of the constructor.
        dest.writeInt(pay);
        dest.writeInt(act);
        dest.writeInt(dtype);
        dest.writeInt(ver);
    }

    /**
     * Leaves strings and mval null and the ints 0 until the setters are called.
     */
    public DeviceInfo(){

    }

    /**
     * Mirrors writeToParcel field by field. A new field has to be added to both methods at the
     * same position.
     */
    protected DeviceInfo(Parcel in){
        jname = in.readString();
        dname = in.readString();
        imei = in.readString();
        sta = in.readString();
        speed = in.readString();
        pname = in.readString();
        status = in.readString();
        car = in.readString();
        man = in.readString();
        logon = in.readString();
        valid = in.readString();
        lang = in.readString();
        tz = in.readString();
        rmk = in.readString();
        mpn = in.readString();
        carnum = in.readString();
        registered = in.readString();
        // DevFunSet's class loader is passed so the class name stored by writeParcelable can be
        // resolved when the object is unparcelled.
        mval = in.readParcelable(DevFunSet.class.getClassLoader());
        sim = in.readString();
        pay = in.readInt();
        act = in.readInt();
        dtype = in.readInt();
        ver = in.readInt();
    }
}

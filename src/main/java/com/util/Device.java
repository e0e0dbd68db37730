/*
 * Holds a device's listing data so it can be passed between Android components as a Parcelable.
 * Fields are set through setters or the three-argument constructor, or restored by the Parcel
 * constructor. That constructor must read values in exactly the order writeToParcel writes them.
 * Some fields, such as speed, end, has_data, imei and expireDay, have no setter and get values
 * only from a parcel.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {
    private String jname;
    private String dname;
    private String did;
    private String sta;
    private int speed;
    private String pname;
    private String mdl;
    private int end;
    private int has_data;
    private DeviceInfo deviceInfo;
    private String pay;
    private String model;
    private String ptime;
    private String atime;
    private String utime;
    private String vtime;
    private String pnum;
    private String son;
    private String platform;
    private String imei;
    /**
     * Set only by the three-argument constructor. It is not written to or read from the parcel, so
     * a restored Device reports true.
     */
    private boolean isWrite2Db = true;
    private int expireDay = 0;

    private boolean pcode = false;
    private String protocol = "";

    private String pic = "0";

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPnum() {
        return pnum;
    }

    public String getImei() {
        return imei;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public String getAtime() {
        return atime;
    }

    public void setAtime(String atime) {
        this.atime = atime;
    }

    public String getUtime() {
        return utime;
    }

    public void setUtime(String utime) {
        this.utime = utime;
    }

    public String getVtime() {
        return vtime;
    }

    public void setVtime(String vtime) {
        this.vtime = vtime;
    }

    public String getSon() {
        return son;
    }

    public void setSon(String son) {
        this.son = son;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setPcode(boolean code){
        pcode = code;
    }

    public void setProtocol(String protocol){
        this.protocol = protocol;
    }
    public boolean getPcode() {
        return pcode;
    }

    public int getExpireDay() {
        return expireDay;
    }

    public Device() {}

    /**
     * Leaves every other field at its default: pic "0", protocol "", pcode false, expireDay 0.
     */
    public Device(String did,String dname,boolean isW2Db){
        this.did = did;
        this.dname = dname;
        this.isWrite2Db = isW2Db;
    }

    /**
     * Reads must mirror writeToParcel field for field; adding, removing or reordering one on
     * either side shifts every later value. The nested DeviceInfo is read with its own class
     * loader.
     */
    protected Device(Parcel in) {
        jname = in.readString();
        dname = in.readString();
        did = in.readString();
        sta = in.readString();
        speed = in.readInt();
        pname = in.readString();
        mdl = in.readString();
        end = in.readInt();
        has_data = in.readInt();
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        expireDay = in.readInt();
        // pcode travels inverted: writeToParcel stores 0 for true and 1 for false, and this line
        // maps 0 back to true. The value survives a round trip only while both sides keep this
        // convention.
        pcode = in.readInt() == 0;
        protocol = in.readString();
        pay = in.readString();
        model = in.readString();
        ptime = in.readString();
        atime = in.readString();
        utime = in.readString();
        vtime = in.readString();
        pnum = in.readString();
        son = in.readString();
        platform = in.readString();
        imei = in.readString();
        pic = in.readString();
    }

    /**
     * Lets Android rebuild Device objects, and arrays of them, from a Parcel.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public boolean isWrite2Db() {
        return isWrite2Db;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public String getJname() {
        return jname;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname){
        this.dname = dname;
    }

    public String getDid() {
        return did;
    }

    public String getSta() {
        return sta;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setDid(String did){
        this.did = did;
    }

    public void setJname(String jname) {
        this.jname = jname;
    }
    public int getSpeed() {
        return speed;
    }

    public String getPname() {
        return pname;
    }

    public String getMdl() {
        return mdl;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * An end value of exactly 1 means expired; 0 or any other value means not expired. isHasData
     * uses the same rule on has_data.
     */
    public boolean isExpire(){
        return 1 == this.end;
    }

    public boolean isHasData(){
        return 1 == this.has_data;
    }

    /**
     * Returns the same flag as getPcode.
     */
    public boolean permission(){
        return pcode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; isWrite2Db is not included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jname);
        dest.writeString(dname);
        dest.writeString(did);
        dest.writeString(sta);
        dest.writeInt(speed);
        dest.writeString(pname);
        dest.writeString(mdl);
        dest.writeInt(end);
        dest.writeInt(has_data);
        dest.writeParcelable(deviceInfo, flags);
        dest.writeInt(expireDay);
        // true is written as 0 and false as 1, matching the inverted read in the Parcel
        // constructor.
        dest.writeInt(pcode?0:1);
        dest.writeString(protocol);
        dest.writeString(pay);
        dest.writeString(model);
        dest.writeString(ptime);
        dest.writeString(atime);
        dest.writeString(utime);
        dest.writeString(vtime);
        dest.writeString(pnum);
        dest.writeString(son);
        dest.writeString(platform);
        dest.writeString(imei);
        dest.writeString(pic);
    }
}

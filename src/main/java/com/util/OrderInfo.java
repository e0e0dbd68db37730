/*
 * Carries four strings between Android components as a Parcelable, exposing them read-only through
 * getters.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable {
    private String did;/** 对方用户id */
    private String dname;/** 对方用户名 */
    private String pname;/** 操作数据 */
    private String updateVal;/** 更新值 */

    public String getDid() {
        return did;
    }

    public String getDname() {
        return dname;
    }

    public String getPname() {
        return pname;
    }

    public String getUpdateVal() {
        return updateVal;
    }

    /**
     * This is the only constructor. It reads did, dname, pname and updateVal in the same order
     * writeToParcel writes them, so both must change together.
     */
    protected OrderInfo(Parcel in) {
        did = in.readString();
        dname = in.readString();
        pname = in.readString();
        updateVal = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeString(dname);
        dest.writeString(pname);
        dest.writeString(updateVal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds OrderInfo objects from a Parcel through this static CREATOR field.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}

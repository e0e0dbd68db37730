/*
 * Parcelable record of three strings did, limit and dname. They are written to and read from a
 * Parcel in that order, and only limit can be changed after construction.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ExDevice implements Parcelable{
    private String did;
    private String limit;
    private String dname;

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getDid() {
        return did;
    }

    public String getDname() {
        return dname;
    }
    /**
     * The only constructor reads from a Parcel, in the same order writeToParcel writes. Instances
     * therefore come through CREATOR.
     */
    protected ExDevice(Parcel in) {
        did = in.readString();
        limit = in.readString();
        dname = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the constructor reads: did, limit, dname. A value set through setLimit is
        // written in the second position.
        dest.writeString(did);
        dest.writeString(limit);
        dest.writeString(dname);
    }

    public static final Creator<ExDevice> CREATOR = new Creator<ExDevice>() {
        @Override
        public ExDevice createFromParcel(Parcel in) {
            return new ExDevice(in);
        }

        @Override
        public ExDevice[] newArray(int size) {
            return new ExDevice[size];
        }
    };


}

/*
 * Parcelable wrapper for a list of SoldDev records plus an int count. The list is written first
 * and the count second, and the Parcel constructor reads them in that same order.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DeviceSell implements Parcelable{
    private List<SoldDev> data;
    private int count;

    /**
     * The only constructor reads from a Parcel, so instances are made through CREATOR.
     */
    protected DeviceSell(Parcel in) {
        data = in.createTypedArrayList(SoldDev.CREATOR);
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores each element through its own writeToParcel without class names.
        // That is why the reader needs SoldDev.CREATOR.
        dest.writeTypedList(data);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceSell> CREATOR = new Creator<DeviceSell>() {
        @Override
        public DeviceSell createFromParcel(Parcel in) {
            return new DeviceSell(in);
        }

        @Override
        public DeviceSell[] newArray(int size) {
            return new DeviceSell[size];
        }
    };

    public List<SoldDev> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }
}

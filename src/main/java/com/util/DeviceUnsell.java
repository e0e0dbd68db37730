/*
 * Parcelable wrapper for a list of UnsoldDev records plus an int count. writeToParcel writes the
 * typed list then the count, and the Parcel constructor reads them back in that order.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DeviceUnsell implements Parcelable{
    private List<UnsoldDev> data;
    private int count;

    /**
     * The only constructor reads from a Parcel, so instances are made through CREATOR.
     */
    protected DeviceUnsell(Parcel in) {
        data = in.createTypedArrayList(UnsoldDev.CREATOR);
        count = in.readInt();
    }

    public static final Creator<DeviceUnsell> CREATOR = new Creator<DeviceUnsell>() {
        @Override
        public DeviceUnsell createFromParcel(Parcel in) {
            return new DeviceUnsell(in);
        }

        @Override
        public DeviceUnsell[] newArray(int size) {
            return new DeviceUnsell[size];
        }
    };

    public List<UnsoldDev> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores elements without class names, which is why the constructor
        // rebuilds them with UnsoldDev.CREATOR.
        dest.writeTypedList(data);
        dest.writeInt(count);
    }
}

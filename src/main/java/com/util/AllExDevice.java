/*
 * Bundles three lists, for expiring devices, expiring SIMs and SIM flow, and carries them across
 * Android components as a Parcelable. The only constructor builds the object from a Parcel. The
 * three lists are written and read back in the same order.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AllExDevice implements Parcelable {

    private List<ExDevice> device_expire = null;
    private List<ExSim> sim_expire = null;
    private List<FlSim> sim_flow = null;

    public List<ExDevice> getDevice_expire() {
        return device_expire;
    }

    public List<ExSim> getSim_expire() {
        return sim_expire;
    }

    public List<FlSim> getSim_flow() {
        return sim_flow;
    }

    protected AllExDevice(Parcel in) {
        // Each list is read with its element class's loader so its entries can be restored. A list
        // that was written as null is read back as null, so the getters can return null.
        device_expire = in.readArrayList(ExDevice.class.getClassLoader());
        sim_expire = in.readArrayList(ExSim.class.getClassLoader());
        sim_flow = in.readArrayList(FlSim.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(device_expire);
        dest.writeList(sim_expire);
        dest.writeList(sim_flow);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AllExDevice> CREATOR = new Creator<AllExDevice>() {
        @Override
        public AllExDevice createFromParcel(Parcel in) {
            return new AllExDevice(in);
        }

        @Override
        public AllExDevice[] newArray(int size) {
            return new AllExDevice[size];
        }
    };
}

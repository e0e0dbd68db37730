package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One device group of the "list" reply ({jname, dnum, online_num}). The devices are not part of
 * that reply: they stay null until a "devices" reply for this group is set. Two groups are equal
 * when their names are, because the server knows a group only by its name.
 */
public class Group implements Parcelable {
    private String jname;
    private int dnum;
    private int online_num;
    private List<Device> devices;

    public String getJname() {
        return jname;
    }

    public int getDnum() {
        return dnum;
    }

    public int getOnline_num() {
        return online_num;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Group)) return false;
        return jname == null ? ((Group) o).jname == null : jname.equals(((Group) o).jname);
    }

    @Override
    public int hashCode() {
        return jname == null ? 0 : jname.hashCode();
    }

    protected Group(Parcel in) {
        jname = in.readString();
        dnum = in.readInt();
        online_num = in.readInt();
        devices = in.createTypedArrayList(Device.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jname);
        dest.writeInt(dnum);
        dest.writeInt(online_num);
        dest.writeTypedList(devices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}

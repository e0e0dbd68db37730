/*
 * Parcelable record of a dealer's nid, phone, address and did strings, built from a Parcel; only
 * did can be changed afterwards.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class Dealer implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All four start as empty strings, and the Parcel constructor overwrites every one of them.
     */
    private String nid="";
    private String phone="";
    private String address="";
    private String did="";

    public String getNid() {
        return nid;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }


    /**
     * Reads in the order writeToParcel writes. Changing one side alone shifts every later field.
     */
    protected Dealer(Parcel in) {
        nid = in.readString();
        phone = in.readString();
        address = in.readString();
        did = in.readString();
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDid() {
        return did;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nid);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(did);
    }

    public static final Creator<Dealer> CREATOR = new Creator<Dealer>() {
        @Override
        public Dealer createFromParcel(Parcel in) {
            return new Dealer(in);
        }

        @Override
        public Dealer[] newArray(int size) {
            return new Dealer[size];
        }
    };


}

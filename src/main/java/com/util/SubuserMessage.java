package com.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sub-account of the "subuser/list" reply. power is the account kind ("group", "agency" or
 * other), sum the number of its devices.
 */
public class SubuserMessage implements Parcelable {
    private String uid;
    private String customer;
    private String phone;
    private String address;
    private String remark;
    private String power;
    private int sum;

    public String getUid() {
        return uid;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPower() {
        return power;
    }

    public int getSum() {
        return sum;
    }

    protected SubuserMessage(Parcel in) {
        uid = in.readString();
        customer = in.readString();
        phone = in.readString();
        address = in.readString();
        remark = in.readString();
        power = in.readString();
        sum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(customer);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(remark);
        dest.writeString(power);
        dest.writeInt(sum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubuserMessage> CREATOR = new Creator<SubuserMessage>() {
        @Override
        public SubuserMessage createFromParcel(Parcel in) {
            return new SubuserMessage(in);
        }

        @Override
        public SubuserMessage[] newArray(int size) {
            return new SubuserMessage[size];
        }
    };
}

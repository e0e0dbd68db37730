/*
 * Carries six strings describing an unsold device between Android components as a Parcelable.
 * Instances are built only from a Parcel through CREATOR and expose getters only.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class UnsoldDev implements Parcelable {
	private String did;		//设备编号
	private String imei;	//设备号
	private String dname;	//设备名称
	private String pname;	//方案名称
	private String pttime;	//生产时间
	private String pnum;	//批号

	/**
	 * Fields are read in the order writeToParcel writes them; adding or reordering a field means
	 * changing both methods, or values land in the wrong fields.
	 */
	protected UnsoldDev(Parcel in) {
		did=in.readString();
		imei=in.readString();
		dname=in.readString();
		pname=in.readString();
		pttime=in.readString();
		pnum=in.readString();
	}

	public static final Creator<UnsoldDev> CREATOR=new Creator<UnsoldDev>() {
		@Override
		public UnsoldDev createFromParcel(Parcel in) {
			return new UnsoldDev(in);
		}

		@Override
		public UnsoldDev[] newArray(int size) {
			return new UnsoldDev[size];
		}
	};

	public String getDid() {
		return did;
	}

	public String getImei() {
		return imei;
	}

	public String getDname() {
		return dname;
	}

	public String getPname() {
		return pname;
	}

	public String getPttime() {
		return pttime;
	}

	public String getPnum() {
		return pnum;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(did);
		dest.writeString(imei);
		dest.writeString(dname);
		dest.writeString(pname);
		dest.writeString(pttime);
		dest.writeString(pnum);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}

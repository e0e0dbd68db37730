/*
 * Holds seventeen string fields with read-only getters and moves them through a Parcel. Its only
 * constructor reads from a Parcel, so instances here come from CREATOR. No setters exist, so
 * values stay as they were read.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class SoldDev implements Parcelable {
	private String orderid;
	private String tradetime;
	private String uuid;
	private String operator;
	private String updateVal;
	private String behavior;
	private String remark;
	private String did;
	private String dname;
	private String imei;
	private String pname;
	private String pnum;
	private String touuid;
	private String operand;
	private String pid;
	private String topid;
	private String utime;

	public String getOrderid() {
		return orderid;
	}

	public String getTradetime() {
		return tradetime;
	}

	public String getUuid() {
		return uuid;
	}

	public String getOperator() {
		return operator;
	}

	public String getUpdateVal() {
		return updateVal;
	}

	public String getBehavior() {
		return behavior;
	}

	public String getRemark() {
		return remark;
	}

	public String getDid() {
		return did;
	}

	public String getDname() {
		return dname;
	}

	public String getImei() {
		return imei;
	}

	public String getPname() {
		return pname;
	}

	public String getPnum() {
		return pnum;
	}

	public String getTouuid() {
		return touuid;
	}

	public String getOperand() {
		return operand;
	}

	public String getPid() {
		return pid;
	}

	public String getTopid() {
		return topid;
	}

	public String getUtime() {
		return utime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every field as a string in declaration order. The Parcel constructor must read the
	 * same seventeen fields in the same order, or values shift: dropping remark here would put
	 * did's value into remark on the reading side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.orderid);
		dest.writeString(this.tradetime);
		dest.writeString(this.uuid);
		dest.writeString(this.operator);
		dest.writeString(this.updateVal);
		dest.writeString(this.behavior);
		dest.writeString(this.remark);
		dest.writeString(this.did);
		dest.writeString(this.dname);
		dest.writeString(this.imei);
		dest.writeString(this.pname);
		dest.writeString(this.pnum);
		dest.writeString(this.touuid);
		dest.writeString(this.operand);
		dest.writeString(this.pid);
		dest.writeString(this.topid);
		dest.writeString(this.utime);
	}

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them; null strings written
	 * there come back as null.
	 */
	protected SoldDev(Parcel in) {
		this.orderid = in.readString();
		this.tradetime = in.readString();
		this.uuid = in.readString();
		this.operator = in.readString();
		this.updateVal = in.readString();
		this.behavior = in.readString();
		this.remark = in.readString();
		this.did = in.readString();
		this.dname = in.readString();
		this.imei = in.readString();
		this.pname = in.readString();
		this.pnum = in.readString();
		this.touuid = in.readString();
		this.operand = in.readString();
		this.pid = in.readString();
		this.topid = in.readString();
		this.utime = in.readString();
	}

	/**
	 * Lets Android rebuild a SoldDev or an array of them from a Parcel; newArray returns an array
	 * of nulls of the given size.
	 */
	public static final Parcelable.Creator<SoldDev> CREATOR = new Parcelable.Creator<SoldDev>() {
		@Override
		public SoldDev createFromParcel(Parcel source) {
			return new SoldDev(source);
		}

		@Override
		public SoldDev[] newArray(int size) {
			return new SoldDev[size];
		}
	};
}

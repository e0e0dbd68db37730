/*
 * Holds six strings about a SIM: sim, limit, did, dname, usedgprs and totalgprs. It is read-only
 * from outside. It can only be built from a Parcel, through CREATOR, because there are no setters
 * and no public constructor.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class FlSim implements Parcelable {

	private String sim;
	private String limit;
	private String did;
	private String dname;
	private String usedgprs;
	private String totalgprs;
	public String getSim() {
		return sim;
	}
	public String getLimit() {
		return limit;
	}
	public String getDid() {
		return did;
	}
	public String getDname() {
		return dname;
	}
	public String getUsedgprs() {
		return usedgprs;
	}
	public String getTotalgprs() {
		return totalgprs;
	}
	
	/**
	 * Reads the six strings in the same order writeToParcel writes them. The two methods must stay
	 * in step.
	 */
	protected FlSim(Parcel in) {
		sim = in.readString();
		limit = in.readString();
		did = in.readString();
		dname = in.readString();
		usedgprs = in.readString();
		totalgprs = in.readString();
	}
	
	/**
	 * Android uses this to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<FlSim> CREATOR = new Creator<FlSim>() {
		@Override
		public FlSim createFromParcel(Parcel in) {
			return new FlSim(in);
		}

		@Override
		public FlSim[] newArray(int size) {
			return new FlSim[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: sim, limit, did, dname, usedgprs, totalgprs, matching the protected constructor.
		dest.writeString(sim);
		dest.writeString(limit);
		dest.writeString(did);
		dest.writeString(dname);
		dest.writeString(usedgprs);
		dest.writeString(totalgprs);
	}
		

}

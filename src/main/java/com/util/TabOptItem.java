/*
 * Describes one tab option with an id, an icon, a name and optional cmd, function and alert
 * values; items sort by id and can travel in a Parcel.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class TabOptItem implements Comparable,Parcelable {

	public static final String TAG = "TabOptItem";
	private int id;
	private int icon;
	private String name;
	private String cmd;
	private String alert;
	private boolean isDealer = false;
	private String function;

	public TabOptItem(int id, int icon, String name) {
		super();
		this.id = id;
		this.icon = icon;
		this.name = name;
	}

	protected TabOptItem(Parcel in) {
		id = in.readInt();
		icon = in.readInt();
		name = in.readString();
		cmd = in.readString();
		function = in.readString();
	}

	public static final Creator<TabOptItem> CREATOR = new Creator<TabOptItem>() {
		@Override
		public TabOptItem createFromParcel(Parcel in) {
			return new TabOptItem(in);
		}

		@Override
		public TabOptItem[] newArray(int size) {
			return new TabOptItem[size];
		}
	};

	/**
	 * This constructor is the only way to set isDealer to true; the three-argument constructor
	 * leaves it false and leaves cmd and function null.
	 */
	public TabOptItem(int id, int icon, String name,String cmd,String function) {
		this(id,icon,name);
		this.cmd = cmd;
		this.function = function;
		this.isDealer = true;
	}
	
	public boolean isDealer(){
		return isDealer;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public void setName(String string) {
		this.name = string;
	}

	public String getName() {
		return this.name;
	}

	public String getCmd() {
		return this.cmd;
	}

	public String getAlert() {
		return this.alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getFunction() {
		return this.function;
	}
	
	/**
	 * Orders items by ascending id through subtraction: ids 3 and 7 give -4, so 3 sorts first. The
	 * argument must be a TabOptItem, or the cast throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return this.id - ((TabOptItem) another).id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, icon, name, cmd and function in the order the Parcel constructor reads them.
	 * alert and isDealer are not written, so a rebuilt item has a null alert and isDealer false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.icon);
		dest.writeString(this.name);
		dest.writeString(this.cmd);
		dest.writeString(this.function);
	}
}

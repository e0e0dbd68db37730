/*
 * Holds one recorded track point: two coordinate pairs (b and g), their lbs counterparts, speed,
 * direction, GpsS and GpsT strings, a time, a state and sensor readings. A point comes from a
 * script object, from setters, or from a Parcel when passed between Android components.
 * writeToParcel and the Parcel constructor must move the same nineteen fields in the same order.
 * The sensor getters parse stored strings into floats and return -273.15 when parsing fails.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.mozilla.javascript.NativeObject;

public class PlaybackPoint implements Parcelable {
	
	static final String TAG = "PlaybackPoint";
	
	private double blat;
	private double blng;
	private double glat;
	private double glng;
	private int spd;
	private int drct;
    public String GpsS;
    public String GpsT;
	/**
	 * Only set through setTime or a Parcel, because the script-object constructor leaves it null;
	 * getGpsT returns it when GpsT is null.
	 */
	private String time;
	/**
	 * tmp1, temperature and light are kept as raw strings and parsed again on each getter call.
	 */
	private String tmp1;
	private String temperature;
	private float humidity;
	private float co2;
	private String light;
	private String state;

	//lbs
	private double lbs_blat;
	private double lbs_blng;
	private double lbs_glat;
	private double lbs_glng;

	public double getLbs_blng() {
		return lbs_blng;
	}

	public void setLbs_blng(double lbs_blng) {
		this.lbs_blng = lbs_blng;
	}

	public double getLbs_blat() {
		return lbs_blat;
	}

	public void setLbs_blat(double lbs_blat) {
		this.lbs_blat = lbs_blat;
	}

	public double getLbs_glng() {
		return lbs_glng;
	}

	public void setLbs_glng(double lbs_glng) {
		this.lbs_glng = lbs_glng;
	}

	public double getLbs_glat() {
		return lbs_glat;
	}

	public void setLbs_glat(double lbs_glat) {
		this.lbs_glat = lbs_glat;
	}

	public void setBlng(double blng) {
		this.blng = blng;
	}

	public double getBlat() {
		return blat;
	}

	public double getBlng() {
		return blng;
	}

	public double getGlng() {
		return glng;
	}

	public void setBlat(double blat) {
		this.blat = blat;
	}

	public void setGlng(double glng) {
		this.glng = glng;
	}

	public double getGlat() {
		return glat;
	}

	public void setGlat(double glat) {
		this.glat = glat;
	}

	public int getSpd() {
		return spd;
	}

	public void setSpd(int spd) {
		this.spd = spd;
	}

	public int getDrct() {
		return drct;
	}

	public void setDrct(int drct) {
		this.drct = drct;
	}

	public String getGpsS() {
		return GpsS;
	}

	public void setGpsS(String gpsS) {
		this.GpsS = gpsS;
	}

	/**
	 * Falls back to time when GpsT is null.
	 */
	public String getGpsT() {
		if (GpsT == null) {
			return this.time;
		}
		return GpsT;
	}

	public void setGpsT(String gpsT) {
		this.GpsT = gpsT;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

    /**
     * A null or non-numeric string makes parseFloat throw, and the catch returns -273.15 instead:
     * "21.5" gives 21.5f, "n/a" gives -273.15f.
     */
    public float getTemperature() {
		float temp = -273.15f;
		try
		{
			temp = Float.parseFloat(temperature);
		}
		catch(Exception e)
		{
			temp = -273.15f;
		}
		return temp;
	}

	/**
	 * Uses the same parse-or-fallback rule as getTemperature, applied to tmp1.
	 */
	public float getTmp1() {
		float temp = -273.15f;
		try
		{
			temp = Float.parseFloat(tmp1);
		}
		catch(Exception e)
		{
			temp = -273.15f;
		}
		return temp;
	}



	/**
	 * The script-object constructor never sets light, so such points return -273.15 here unless
	 * setLight is called.
	 */
	public float getLight() {
		float temp = -273.15f;
		try
		{
			temp = Float.parseFloat(light);
		}
		catch(Exception e)
		{
			temp = -273.15f;
		}
		return temp;
	}

	public void setLight(String light) {
		this.light = light;
	}

	public float getHumidity() {
		return humidity;
	}

	public void setHumidity(float humidity) {
		this.humidity = humidity;
	}

	public float getCo2() {
		return co2;
	}

	public void setCo2(float co2) {
		this.co2 = co2;
	}

	/**
	 * Maps GpsS to a code string: "B" and "L" give "0", "W" gives "3", and any other value keeps
	 * the default "1".
	 */
	public String getSource(){
		String strSource = "1";
		String gs = this.getGpsS();
		switch(gs) {
			case "B":
				strSource = "0";
				break;
			case "W":
				strSource = "3";
				break;
			case "L":
				strSource = "0";
				break;
		}
		return strSource;
	}

	/**
	 * A point counts as usable only when both blat and blng are non-zero; glat and glng are not
	 * checked.
	 */
	public boolean validated() {
		if(this.blat == 0 || this.blng == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Builds a new Monitor from this point on each call; nothing is cached.
	 */
	public Monitor getMonitor() {
		Monitor monitor = new Monitor(this);
		return monitor;
	}
	
	/**
	 * Keys b_lat, b_lng, g_lat, g_lng, GpsT, GpsS, spd and drct are read with direct casts, so
	 * they must be present, with number values for the coordinates. spd and drct arrive as Double
	 * and intValue truncates them, e.g. 12.9 becomes 12.
	 */
	public PlaybackPoint (NativeObject nativeObject) {
		this.blat = (double) nativeObject.get("b_lat");
		this.blng = (double) nativeObject.get("b_lng");
		this.glat = (double) nativeObject.get("g_lat");
		this.glng = (double) nativeObject.get("g_lng");
		this.GpsT = nativeObject.get("GpsT").toString();
		this.GpsS = nativeObject.get("GpsS").toString();
		this.spd = ((Double) nativeObject.get("spd")).intValue();
		this.drct = ((Double) nativeObject.get("drct")).intValue();

		// tmp1, temperature and humidity are optional, and an absent key leaves the field null or
		// 0. humidity is parsed from the value's string form.
		if (nativeObject.containsKey("tmp1")) {
			this.tmp1 = nativeObject.get("tmp1").toString();
		}

		if(nativeObject.containsKey("temperature")) {
			this.temperature = nativeObject.get("temperature").toString();
		}

		if(nativeObject.containsKey("humidity")) {
			this.humidity = Float.valueOf(nativeObject.get("humidity").toString());
		}
	}

    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This field order is the wire format. The Parcel constructor reads in exactly this order, so
	 * adding or reordering a field needs the same change in both places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.time);
		dest.writeFloat(this.co2);
		dest.writeFloat(this.humidity);
		dest.writeString(this.light);
		dest.writeString(this.temperature);
		dest.writeString(this.tmp1);
		dest.writeDouble(this.blat);
		dest.writeDouble(this.blng);
		dest.writeDouble(this.glat);
		dest.writeDouble(this.glng);
		dest.writeInt(this.spd);
		dest.writeInt(this.drct);
		dest.writeString(this.GpsS);
		dest.writeString(this.GpsT);
		dest.writeString(this.state);
		dest.writeDouble(this.lbs_blat);
		dest.writeDouble(this.lbs_blng);
		dest.writeDouble(this.lbs_glat);
		dest.writeDouble(this.lbs_glng);
	}

	protected PlaybackPoint(Parcel in) {
		this.time = in.readString();
		this.co2 = in.readFloat();
		this.humidity = in.readFloat();
		this.light = in.readString();
		this.temperature = in.readString();
		this.tmp1 = in.readString();
		this.blat = in.readDouble();
		this.blng = in.readDouble();
		this.glat = in.readDouble();
		this.glng = in.readDouble();
		this.spd = in.readInt();
		this.drct = in.readInt();
		this.GpsS = in.readString();
		this.GpsT = in.readString();
		this.state = in.readString();
		this.lbs_blat = in.readDouble();
		this.lbs_blng = in.readDouble();
		this.lbs_glat = in.readDouble();
		this.lbs_glng = in.readDouble();
	}

	public static final Parcelable.Creator<PlaybackPoint> CREATOR = new Parcelable.Creator<PlaybackPoint>() {
		@Override
		public PlaybackPoint createFromParcel(Parcel source) {
			return new PlaybackPoint(source);
		}

		@Override
		public PlaybackPoint[] newArray(int size) {
			return new PlaybackPoint[size];
		}
	};

	/**
	 * Prints only the coordinates, GpsT, speed and direction. It reads GpsT directly, so there is
	 * no fallback to time.
	 */
	@Override
	public String toString() {
		return "[" + "blat:" + blat +",blng:" + blng +",glat:" + glat +",glng:" + glng +",GpsT:" + GpsT+",spd:" + spd +",drct:" + drct +"]";
	}

}

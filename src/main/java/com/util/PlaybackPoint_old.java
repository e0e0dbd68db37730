/*
 * Holds one playback track point built from a Rhino JavaScript object: coordinate pairs, GPS time
 * and status, speed, direction and optional sensor strings. Sensor strings are parsed only when
 * read, and those getters return -273.15 when a value is absent or not numeric.
 */
package com.util;

import org.mozilla.javascript.NativeObject;

public class PlaybackPoint_old {
	private double b_lat;
	private double b_lng;
	private double g_lat;
	private double g_lng;
	/**
	 * The constructor never fills these lbs coordinates, so they stay 0.0 until their setters are
	 * called.
	 */
	private double lbs_blng,lbs_blat,lbs_glat,lbs_glng;
	public String GpsT;//GPS时间
	public String GpsS;//GPS状态
	private int spd;//速度
	private int drct;//方向
	/**
	 * Sensor values are kept as raw strings, so bad input gives the fallback on read instead of an
	 * exception in the constructor.
	 */
	private String temperature;//温度
	private String tmp1;//温度
	private String light;//光照
	public String time;//时间，GpsT为空时使用
	public String state;//状态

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
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public void setState(String state){
		this.state=state;
	}
	
	public String getState(){
		return state;
	}

	public void setLbs_glat(double lbs_glat) {
		this.lbs_glat = lbs_glat;
	}

	public double getB_lng() {
		return b_lng;
	}

	public void setB_lng(double b_lng) {
		this.b_lng = b_lng;
	}

	public double getB_lat() {
		return b_lat;
	}

	public void setB_lat(double b_lat) {
		this.b_lat = b_lat;
	}

	public double getG_lng() {
		return g_lng;
	}

	public void setG_lng(double g_lng) {
		this.g_lng = g_lng;
	}

	public double getG_lat() {
		return g_lat;
	}

	public void setG_lat(double g_lat) {
		this.g_lat = g_lat;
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
		GpsS = gpsS;
	}

	public float getTemperature() {
		// -273.15 is returned when temperature is null (parseFloat(null) throws) or not numeric,
		// e.g. "abc"; "21.5" gives 21.5.
		float f = -273.15f;
		try {
			f=Float.parseFloat(temperature);
		} catch(Exception e) {
			
		}
		return f;
	}
	
	public float getTmp1() {
		float f = -273.15f;
		try {
			f=Float.parseFloat(tmp1);
		} catch(Exception e) {
			
		}
		return f;
	}
	
	public float getLight() {
		// Light uses the same -273.15 fallback as the temperature getters.
		float f = -273.15f;
		try {
			f=Float.parseFloat(light);
		} catch(Exception e) {
			
		}
		return f;
	}


	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	
	public void setTmp1(String tmp1) {
		this.tmp1 = tmp1;
	}
	
	public void setLight(String light) {
		this.light = light;
	}

	
	public String getGpsT() {
		// The constructor always sets GpsT, so time is returned only after setGpsT(null).
		return GpsT==null?time:GpsT;
	}


	public void setGpsT(String gpsT) {
		GpsT = gpsT;
	}




	public trackerMonitor_old getMonitor() {
		// Each call returns a new object wrapping this point.
		return new trackerMonitor_old(this);
	}

	public PlaybackPoint_old(NativeObject nObject) {
		// Rhino hands JavaScript numbers over as Double, so these keys must hold numbers.
		this.b_lat = (Double) nObject.get("b_lat");
		this.b_lng = (Double) nObject.get("b_lng");
		this.g_lat = (Double) nObject.get("g_lat");
		this.g_lng = (Double) nObject.get("g_lng");
		// GpsT and GpsS are read without a containsKey check, so they must be present.
		this.GpsT = nObject.get("GpsT").toString();
		this.GpsS = nObject.get("GpsS").toString();
		// intValue truncates toward zero, so a speed of 12.7 becomes 12.
		this.spd = ((Double) nObject.get("spd")).intValue();
		this.drct = ((Double) nObject.get("drct")).intValue();
		// An absent optional key leaves its field null.
		if(nObject.containsKey("temperature")) this.temperature = nObject.get("temperature").toString();
		if(nObject.containsKey("tmp1")) this.tmp1 = nObject.get("tmp1").toString();
		if(nObject.containsKey("light")) this.light = nObject.get("light").toString();
		if(nObject.containsKey("time")) this.time = nObject.get("time").toString();
		if(nObject.containsKey("state")) this.state = nObject.get("state").toString();
		
	}


}

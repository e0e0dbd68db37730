/*
 * A plain mutable holder for one history playback record. Every value, including speed, heading
 * and all coordinates, is kept as a String with no parsing or checks, so callers must convert and
 * validate numbers themselves. Each field has only a matching getter and setter, and a field never
 * set reads as null.
 */
package com.util;

/**
 * 历史回放
 */

public class Playback {
	/**
	 * GpsT and GpsS start with capitals, so their setters assign without this, relying on the
	 * parameter names differing in case.
	 */
	private String GpsT;//gps有效无效
	private String GpsS;//gps保留字节
	private String spd;//速度
	private String degree;//方向
	/**
	 * Coordinates stay as text, so precision is whatever the source string held; no conversion
	 * between the Baidu, GPS and LBS pairs happens here.
	 */
	private String blng;//百度经度
	private String blat;//百度纬度
	private String glng;//gps经度
	private String glat;//gps纬度
	private String lbs_blng;//lbs百度经度
	private String lbs_blat;//lbs百度纬度
	private String lbs_glng;//lbs非0经度
	private String lbs_glat;//lbs非0纬度
	
	public String getBlng() {
		return blng;
	}
	public void setBlng(String blng) {
		this.blng = blng;
	}
	public String getBlat() {
		return blat;
	}
	public void setBlat(String blat) {
		this.blat = blat;
	}
	public String getGlng() {
		return glng;
	}
	public void setGlng(String glng) {
		this.glng = glng;
	}
	public String getGlat() {
		return glat;
	}
	public void setGlat(String glat) {
		this.glat = glat;
	}
	public String getLbs_blng() {
		return lbs_blng;
	}
	public void setLbs_blng(String lbs_blng) {
		this.lbs_blng = lbs_blng;
	}
	public String getLbs_blat() {
		return lbs_blat;
	}
	public void setLbs_blat(String lbs_blat) {
		this.lbs_blat = lbs_blat;
	}
	public String getLbs_glng() {
		return lbs_glng;
	}
	public void setLbs_glng(String lbs_glng) {
		this.lbs_glng = lbs_glng;
	}
	public String getLbs_glat() {
		return lbs_glat;
	}
	public void setLbs_glat(String lbs_glat) {
		this.lbs_glat = lbs_glat;
	}
	public String getGpsT() {
		return GpsT;
	}
	public void setGpsT(String gpsT) {
		GpsT = gpsT;
	}
	public String getGpsS() {
		return GpsS;
	}
	public void setGpsS(String gpsS) {
		GpsS = gpsS;
	}
	public String getSpd() {
		return spd;
	}
	public void setSpd(String spd) {
		this.spd = spd;
	}
	public String getDegree() {
		return degree;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}


}

/*
 * Mutable latitude/longitude pair that the geographic helpers use and that can be turned into the
 * LatLng types of the Baidu, Google and AMap map libraries.
 */
package com.jalroLix;

import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;

public class E2lPoint
{
	/**
	 * Public and mutable; mx_gcj2wgs adjusts these fields in place on its own copy.
	 */
	public double m_dLng;// 	经度
	public double m_dLat;	// 	纬度
	
	/**
	 * Latitude comes first, the reverse of the {lng, lat} table rows.
	 */
	public	E2lPoint(double la, double lo) {
		this.m_dLat = la;
		this.m_dLng = lo;
	}

	/**
	 * 获得百度坐标LatLng
	 */
	public	LatLng point4Baidu() {
		
		// Copies the numbers as they are, with no coordinate-system shift; point4Google and
		// point4Gaode do the same.
		return (new LatLng(this.m_dLat, this.m_dLng));
	}

	/**
	 * 获得谷歌坐标LatLng
	 */
	public	com.google.android.gms.maps.model.LatLng point4Google() {
		
		return (new com.google.android.gms.maps.model.LatLng(this.m_dLat, this.m_dLng));
	}

	/**
	 * 获得高德坐标LatLng
	 */
	public	com.amap.api.maps.model.LatLng point4Gaode() {
		
		return (new com.amap.api.maps.model.LatLng(this.m_dLat, this.m_dLng));
	}
	
  /************************************************************************
  * 功  能：输出点信息
  ************************************************************************/
  @Override
  public String toString() {
  	
		// Always prints 11 decimals, so 39.9 becomes 39.90000000000 in the conversion logs.
		DecimalFormat df = new DecimalFormat("0.00000000000");		
  	
    String str = "";
    
    str += "{";
    str += "lat: " + df.format(m_dLat) + ", ";
    str += "lng: " + df.format(m_dLng);
    str += "}";
    
    return str;
  }  
  

}

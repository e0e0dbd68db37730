/*
 * Helpers for Google-map coordinates that turn tracker data objects into Google LatLng values,
 * look up postal addresses for a point with Android's Geocoder, log those addresses field by
 * field, and measure the distance between two points. The only state is the Context handed to the
 * constructor, which getAddress needs to build the Geocoder.
 */
package com.jalroLix;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.util.Monitor;
import com.util.tracker;
import com.util.trackerMonitor;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class googleConvertData {
	private static final String TAG = "googleConvertData";
	private static final double DOUBLE_ZERO = 0.00000000001D;
	public static final int    GEO_MAX_RESULTS = 5;
	private static final double MAX_RADIUS = 6378245.0d;
	private static final double MIN_RADIUS = 6356752.3142d;
	
	private Context m_context = null;
	
	public googleConvertData(Context c) {
		m_context = c;
	}
	
	//Monitor或trackerMonitor转换为Google坐标，为null时返回null
	public LatLng tM2googleLatLng(Object o) {
		if (o == null)
			return null;
		
		double latD;
		double lngD;
		// Any non-null object that is not a Monitor is cast to trackerMonitor, so other types
		// throw ClassCastException.
		if (o instanceof Monitor) {
			Monitor m = (Monitor) o;
			latD = m.gLatF();
			lngD = m.gLngF();
		} else {
			trackerMonitor m = (trackerMonitor) o;
			latD = m.gLatF();
			lngD = m.gLngF();
		}
		
		LatLng ll = new LatLng(latD, lngD);
		return ll;
	}
		
	//返回结果为null或者有错误，均返回为null
	public LatLng tR2googleLatLng(tracker t) {
		if (t == null)
			return null;
		if (t.isInvalid()) 
			return null;
		LatLng ll = new LatLng(t.gLatF(), t.gLngF());
		return ll;
	}
	
	/**
	 * Asks for at most num results in the given locale. If the lookup throws IOException, the
	 * exception is logged and null is returned instead of a list.
	 */
	public List<Address> getAddress(LatLng l, Locale local, int num) {
		Geocoder g = new Geocoder(m_context, local);
		List<Address> list = null;
		
		Log.i(TAG, "getAddress(" + l + ", " + local + ")");
		try {
			list = g.getFromLocation(l.latitude, l.longitude, num);
			Log.i(TAG, "getAddress(" + l + ") -> "+ list.size());
		} catch (IOException e) {
			Log.i(TAG, "getAddress() -> "+ e.getMessage());
			e.printStackTrace();
		}
	
		return list;
	}
	
	public void printfAddress(Address add) {
		// Lines run from index 0 to getMaxAddressLineIndex inclusive, so an address with one line
		// logs index 0 only.
		int index = add.getMaxAddressLineIndex();
		Log.i(TAG, "getMaxAddressLineIndex() = " + index);
		for (int i = 0; i <= index; i++) {
			Log.i(TAG, "LineIndex(" + i +") = " + add.getAddressLine(i));
		}
		Log.i(TAG, "getAdminArea() = " + add.getAdminArea());
		Log.i(TAG, "getCountryCode() = " + add.getCountryCode());
		Log.i(TAG, "getCountryName() = " + add.getCountryName());
		Log.i(TAG, "getCountryCode() = " + add.getCountryCode());
		Log.i(TAG, "getExtras() = " + add.getExtras());
		Log.i(TAG, "getFeatureName() = " + add.getFeatureName());
		Log.i(TAG, "getLatitude() = " + add.getLatitude());
		Log.i(TAG, "getLongitude() = " + add.getLongitude());
		Log.i(TAG, "getLocale() = " + add.getLocale());
		Log.i(TAG, "getLocality() = " + add.getLocality());
		Log.i(TAG, "getPhone() = " + add.getPhone());
		Log.i(TAG, "getPostalCode() = " + add.getPostalCode());
		Log.i(TAG, "getPremises() = " + add.getPremises());
		Log.i(TAG, "getSubAdminArea() = " + add.getSubAdminArea());
		Log.i(TAG, "getSubLocality() = " + add.getSubLocality());
		Log.i(TAG, "getSubThoroughfare() = " + add.getSubThoroughfare());
		Log.i(TAG, "getThoroughfare() = " + add.getThoroughfare());
		Log.i(TAG, "getUrl() = " + add.getUrl());
		Log.i(TAG, "toString() = " + add.toString());
	}
	
	
	/**
	 * Logs each address in the list through printfAddress; the returned string does not depend on
	 * l or on the addresses.
	 */
	public String parserGeocoder(LatLng l, List<Address> list) {
		Address myAddress = null;
		Log.i(TAG, "parserGeocoder(" + list.size() + ")");
		for (int i = 0; i < list.size(); i ++) {
			myAddress = list.get(i);
			printfAddress(myAddress);
		}
		return "";
	}
	
	/**
	 * Location.distanceBetween writes the distance in meters to results[0], with bearings in the
	 * other slots, and the cast truncates it, so 12.9 m becomes 12.
	 */
	public int getDistance(LatLng l1, LatLng l2) {
		float []results  = new float[3];
		Location.distanceBetween(l1.latitude, l1.longitude, l2.latitude, l2.longitude, results);
		return (int) results[0];
	}

}

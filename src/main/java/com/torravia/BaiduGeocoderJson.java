/*
 * Parses a reverse-geocoding JSON reply into string fields during construction and exposes them
 * through getters. The constructor stores the raw text and runs parser. parser first resets every
 * field to an empty string through init, then copies status, location, formatted address,
 * business, city code and address components. Any JSONException, such as a missing key, resets all
 * fields again, so a reply that fails partway yields only empty values.
 */
package com.torravia;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduGeocoderJson {
    private final String TAG = "BaiduGeocoderJson";
    private String m_szJson;

    private String m_szStatus;
    private String m_szLng;
    private String m_szLat;
    private String m_szFormattedAddress;
    private String m_szBusiness;
    private String m_szaddressComponentProvince;
    private String m_szaddressComponentCity;
    private String m_szaddressComponentDistrict;
    private String m_szaddressComponentStreet;
    private String m_szaddressComponentStreet_number;
    private String m_szCityCode;


    public BaiduGeocoderJson(String json){
        m_szJson = json;
        parser();
    }

    /**
     * The comparison ignores case, so "ok" also passes. After a failed or empty parse the status
     * is "" and this returns false.
     */
    public boolean statusOk(){
        return (m_szStatus.equalsIgnoreCase("OK"));
    }


    public String lng(){ return m_szLng; }
    public String lat() { return m_szLat;  }
    public String formattedAddress() { return m_szFormattedAddress; }
    public String business() { return m_szBusiness; }
    public String addressComponentProvince() { return m_szaddressComponentProvince; }
    public String addressComponentCity() { return m_szaddressComponentCity; }
    public String addressComponentDistrict() { return m_szaddressComponentDistrict; }
    public String addressComponentStreet() { return m_szaddressComponentStreet; }
    public String addressComponentStreetNumber() { return m_szaddressComponentStreet_number; }
    public String cityCode() { return m_szCityCode; }

    /**
     * Returns the raw JSON text given to the constructor.
     */
    public String context(){ return m_szJson; }

    private void init(){
        m_szStatus = "";
        m_szLng = "";
        m_szLat = "";
        m_szFormattedAddress = "";
        m_szBusiness = "";
        m_szaddressComponentProvince = "";
        m_szaddressComponentCity = "";
        m_szaddressComponentDistrict = "";
        m_szaddressComponentStreet = "";
        m_szaddressComponentStreet_number = "";
        m_szCityCode = "";
    }

    /**
     * Builds a JSON-like summary for logs; values are not quoted, so the result is not valid JSON.
     */
    @Override
    public String toString(){
        String sz = "{";
        sz += "status: " + m_szStatus + ", ";
        sz += "result: {location: {lng: " + m_szLng + ", lat: " + m_szLat + "}, ";
        sz += "formatted_address: "     + m_szFormattedAddress    + ", ";
        sz += "business: "              + m_szBusiness            + ", ";
        sz += "addressComponent: {province: " + m_szaddressComponentProvince + ", city: " + m_szaddressComponentCity;
        sz += ", district: "             + m_szaddressComponentDistrict    + ", street:" + m_szaddressComponentStreet;
        sz += ", street_number:"         + m_szaddressComponentStreet_number + "}, ";
        sz += "cityCode: "      + m_szCityCode;
        sz += "}";

        return sz;
    }
    /**
     * Expected shape: {status, result: {formatted_address, business, cityCode, location: {lng,
     * lat}, addressComponent: {province, city, district, street, street_number}}}. Null or empty
     * input only logs and keeps the empty defaults.
     */
    private void parser(){
        try{
            // Runs first so every field has a non-null default before any lookup can throw.
            init();
            if(null == m_szJson){
                Log.i(TAG, "(null == m_szJson)");
                return ;
            }else if(0 == m_szJson.length()){
                Log.i(TAG, "(0 == m_szJson.length())");
                return ;
            }
            JSONObject jsonObject = new JSONObject(m_szJson);
            // status is read before result, but a failure later in the method still clears it
            // through the catch.
            m_szStatus = jsonObject.getString("status");

            JSONObject result = jsonObject.getJSONObject("result");
            if(null == result) {
                Log.i(TAG, "(null == result)");
                return ;
            }
            this.m_szFormattedAddress = result.getString("formatted_address");
            this.m_szBusiness = result.getString("business");
            this.m_szCityCode = result.getString("cityCode");

            JSONObject location = result.getJSONObject("location");
            if(null == location){
                Log.i(TAG, "(null == location)");
            }else{
                this.m_szLng = location.getString("lng");
                this.m_szLat = location.getString("lat");
            }


            JSONObject addressComponent = result.getJSONObject("addressComponent");
            if(null == addressComponent){
                Log.i(TAG, "(null == addressComponent)");
                return ;
            }
            this.m_szaddressComponentProvince = addressComponent.getString("province");
            this.m_szaddressComponentCity = addressComponent.getString("city");
            this.m_szaddressComponentDistrict = addressComponent.getString("district");
            this.m_szaddressComponentStreet = addressComponent.getString("street");
            this.m_szaddressComponentStreet_number = addressComponent.getString("street_number");
        }catch (JSONException e){
            e.printStackTrace();
            // Resets everything so the object never mixes values from a reply that failed halfway
            // with empty ones.
            init();
        }
    }
}

// Stand-in for the Baidu map SDK's PoiInfo (not served): a point of interest near a searched place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String uid;
    public String address;
    public String city;
    public String phoneNum;
    public String postCode;
    public int type;
    public LatLng location;
    public boolean hasCaterDetails;
    public boolean isPano;
}

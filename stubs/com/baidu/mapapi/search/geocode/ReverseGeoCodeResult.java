// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (not served): the description of a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province = "";
        public String city = "";
        public String district = "";
        public String street = "";
        public String streetNumber = "";
    }

    LatLng location;
    String address;
    final AddressComponent addressDetail = new AddressComponent();
    final List<PoiInfo> poiList = new ArrayList<>();

    public LatLng getLocation() { return location; }

    public String getAddress() { return address; }

    public AddressComponent getAddressDetail() { return addressDetail; }

    public String getBusinessCircle() { return ""; }

    public List<PoiInfo> getPoiList() { return poiList; }
}

// Stand-in for the Baidu map SDK's MKOLSearchRecord (not served): one city (or province with its cities)
// of the offline map list.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public long dataSize;
    public ArrayList<MKOLSearchRecord> childCities;

    MKOLSearchRecord(int cityID, String cityName, long dataSize, MKOLSearchRecord... children) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.dataSize = dataSize;
        if (children.length > 0) {
            childCities = new ArrayList<>();
            for (MKOLSearchRecord c : children) childCities.add(c);
        }
    }
}

// Stand-in for the Baidu map SDK's MapStatusUpdate (not served): a change BaiduMap applies to its status.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    interface Change {
        MapStatus apply(BaiduMap map, MapStatus from);
    }

    final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }
}

// Stand-in for the Baidu map SDK's Overlay (not served): one drawn item kept by its BaiduMap with the
// options it was made from, until removed.
package com.baidu.mapapi.map;

public class Overlay {
    private final BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}

// Stand-in for the Baidu map SDK's OverlayOptions (not served): base of the marker, text and line options.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

// Stand-in for the Baidu map SDK's MapViewLayoutParams (not served): FrameLayout params that can also pin
// a child view to a map position; the MapView stand-in places such children there.
package com.baidu.mapapi.map;

import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public final class MapViewLayoutParams extends FrameLayout.LayoutParams {
    public enum ELayoutMode { mapMode, absoluteMode }

    final ELayoutMode layoutMode;
    final LatLng position;
    final int alignX;
    final int alignY;

    MapViewLayoutParams(Builder b) {
        super(b.width, b.height);
        layoutMode = b.layoutMode;
        position = b.position;
        alignX = b.alignX;
        alignY = b.alignY;
    }

    public static final class Builder {
        private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
        private LatLng position;
        private int width = WRAP_CONTENT, height = WRAP_CONTENT, alignX, alignY;

        public Builder layoutMode(ELayoutMode mode) { layoutMode = mode; return this; }

        public Builder position(LatLng p) { position = p; return this; }

        public Builder width(int w) { width = w; return this; }

        public Builder height(int h) { height = h; return this; }

        /** x 4: centred on the point, else starting at it; y 16: bottom on the point, else top on it. */
        public Builder align(int x, int y) { alignX = x; alignY = y; return this; }

        public MapViewLayoutParams build() { return new MapViewLayoutParams(this); }
    }
}

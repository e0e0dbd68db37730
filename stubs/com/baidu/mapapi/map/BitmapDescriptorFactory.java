// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (not served): wraps a bitmap as an icon.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap b) {
        return new BitmapDescriptor(b);
    }
}

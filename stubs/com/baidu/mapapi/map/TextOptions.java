// Stand-in for the Baidu map SDK's TextOptions (not served): keeps the text label settings given.
package com.baidu.mapapi.map;

import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    Typeface typeface;
    LatLng position;
    String text;
    int fontSize, fontColor, zIndex;

    public TextOptions typeface(Typeface t) { typeface = t; return this; }

    public TextOptions position(LatLng p) { position = p; return this; }

    public TextOptions text(String t) { text = t; return this; }

    public TextOptions fontSize(int s) { fontSize = s; return this; }

    public TextOptions fontColor(int c) { fontColor = c; return this; }

    public TextOptions zIndex(int z) { zIndex = z; return this; }
}

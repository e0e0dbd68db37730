// Stand-in for the Baidu map SDK's GeoCoder (not served): no address data. A reverse look-up answers, on
// the main looper, with the point itself written as the address ("39.91500°N, 116.40400°E") and no
// nearby POIs (RESULT_NOT_FOUND for a point off the globe); an address look-up answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption o) {
        final OnGetGeoCoderResultListener l = listener;
        if (destroyed || l == null || o.location == null) return false;
        ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        r.location = o.location;
        double lat = o.location.latitude, lng = o.location.longitude;
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            r.address = String.format(Locale.US, "%.5f°%s, %.5f°%s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lng), lng < 0 ? "W" : "E");
        }
        handler.post(() -> l.onGetReverseGeoCodeResult(r));
        return true;
    }

    public boolean geocode(GeoCodeOption o) {
        final OnGetGeoCoderResultListener l = listener;
        if (destroyed || l == null) return false;
        GeoCodeResult r = new GeoCodeResult();
        r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        handler.post(() -> l.onGetGeoCodeResult(r));
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}

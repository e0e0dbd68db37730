/*
 * Turns a Baidu coordinate into a readable location line by reverse geocoding it with a GeoCoder
 * that is created on first use. startPosition() geocodes the center reported by the FenceUtil and
 * remembers it, skipping the request when that center has not changed. startPosition(Object)
 * geocodes a given point with no such check. The reply arrives later in OnGetResultListener, which
 * builds the text and hands the same string to the FenceUtil and to the registered
 * GetPositionListener, each only if set.
 */
package com.jalroLix;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lorvetix.tracker.R;
import com.util.FenceUtil;

import java.text.DecimalFormat;
import java.util.List;

public class LatLngToPosition {
    public static interface GetPositionListener{
        public void position(String s);
    };
    private static final String TAG = "LatLngToPosition";
    private Context context = null;
    private FenceUtil util;
    private GeoCoder m_baiduGeoCoder = null;
    private int mapType = 1;
    private GetPositionListener position;
    /**
     * Last center sent by startPosition(). It stays null until the first such request, which makes
     * compareEx report a change.
     */
    private E2lPoint e2lPoint;

    public LatLngToPosition(Context context) {
        this.context = context;
    }

    public LatLngToPosition(Context context, FenceUtil util, int mapType) {
        this(context);
        this.util = util;
        this.mapType = mapType;
    }

    public void setUtil(FenceUtil util) {
        this.util = util;
    }

    public void setPosition(GetPositionListener position) {
        this.position = position;
    }

    private String getString(int id) {
        return context.getString(id);
    }

    private void initBD() {
        m_baiduGeoCoder = GeoCoder.newInstance();

        OnGetResultListener listener = new OnGetResultListener();
        m_baiduGeoCoder.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Requires util to be set, because the center is read from it both in compareEx and for the
     * request itself.
     */
    private void positionBD() {
        if (m_baiduGeoCoder == null) {
            initBD();
        }

        if (compareEx(true)) {
            LatLng lng = util.center4Baidu();
            m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(lng));
            e2lPoint = new E2lPoint(lng.latitude, lng.longitude);
        }
    }

    private void positionBD(LatLng lng) {
        if (m_baiduGeoCoder == null) {
            initBD();
        }

        m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(lng));
    }

    /**
     * Returns true when no center has been recorded yet or when the current center's string form
     * differs from the recorded one. flag picks the Baidu center when true and the Google center
     * when false, and both are compared against a point that startPosition() stored from the Baidu
     * center.
     */
    private boolean compareEx(boolean flag) {
        if (e2lPoint == null) {
            return true;
        }
        boolean b = true;
        if (flag) {
            LatLng latLng = util.center4Baidu();
            E2lPoint point = new E2lPoint(latLng.latitude, latLng.longitude);
            if (e2lPoint.toString().equals(point.toString())) {
                b  = false;
            }
        } else {
            com.google.android.gms.maps.model.LatLng latLng = util.center4Google();
            E2lPoint point = new E2lPoint(latLng.latitude, latLng.longitude);
            if (e2lPoint.toString().equals(point.toString())) {
                b = false;
            }
        }

        return b;
    }


    public void startPosition() {
        positionBD();
    }

    /**
     * The argument must be a Baidu LatLng; any other type fails the cast with ClassCastException.
     */
    public void startPosition(Object o) {
        positionBD((LatLng) o);
    }

    public void setMapType(int t) {
        mapType = t ;
    }

    private class OnGetResultListener implements OnGetGeoCoderResultListener {
        private E2lDirection e2Dirc = new E2lDirection(context);

        public OnGetResultListener() {
            super();
        }

        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            StringBuilder builder = new StringBuilder();
            // Any error code replaces the whole text with the localized error string, and no
            // address or POI is added.
            if (SearchResult.ERRORNO.NO_ERROR != result.error) {
                builder.append(getString(R.string.str_mksearch_get_poi_error));
            } else {
                builder.append(result.getAddress());
                List<PoiInfo> poiInfos = result.getPoiList();
                if (poiInfos != null && poiInfos.size() != 0) {
                    LatLng point = result.getLocation();
                    Log.i(TAG, "ReverseGeoCodeResult = " + BaiduApi.toString(result));
                    // The bound of 1 limits the text to the first POI even when the list holds
                    // more.
                    for (int i = 0; i < 1 && i < poiInfos.size(); i++) {
                        builder.append(" ");
                        builder.append(poiInfos.get(i).name);
                        builder.append(e2Dirc.getDirection(poiInfos.get(i).location, point));
                        builder.append(getString(R.string.str_map_distance_about) + " ");

                        double distance = E2MxGeographic
                                .mx_distance(point.longitude, point.latitude,
                                        poiInfos.get(i).location.longitude, poiInfos.get(i).location.latitude);

                        // Under 1000 the distance is truncated to whole meters, so 742.6 gives
                        // 742. Otherwise it is shown in kilometers with two decimals, so 2468
                        // gives 2.47.
                        if ((distance - 1000) < 0) {
                            builder.append((int)distance);
                            builder.append(" " + getString(R.string.str_map_distance_meter));
                        } else {
                            DecimalFormat format = new DecimalFormat("0.00");
                            builder.append(format.format(distance/1000));
                            builder.append(getString(R.string.str_map_distance_kilometre));
                        }
                    }
                }
            }

            // Both receivers get the same text, including the error text when the lookup failed.
            if (util != null) {
                util.setPosition(builder.toString());
            }

            if (position != null) {
                position.position(builder.toString());
            }
        }

    }
}

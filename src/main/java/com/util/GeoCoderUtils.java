/*
 * Runs one-shot Baidu geocoding requests. Each call creates its own GeoCoder and registers a
 * wrapping listener that forwards the result and then destroys that GeoCoder. If the request call
 * returns false, the GeoCoder is destroyed at once and the caller's listener is never called.
 * AbsGetGeoCoderResultListener is an optional base listener that drops null or failed results
 * before handing them on.
 */
package com.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 地址地理位置的转换
 */
public class GeoCoderUtils {

    /**
     * Subclasses get only results with error NO_ERROR. Failures and null results are dropped
     * without any callback.
     */
    public static abstract class AbsGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {//地址转换为经纬度
            if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            getGeoCodeResult(geoCodeResult);
        }

        private void getGeoCodeResult(GeoCodeResult geoCodeResult) {
            //TODO 地址转换为经纬度
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {//经纬度转换为位置信息
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            getReverseGeoCodeResult(result);
        }

        /**
         * Override to receive reverse-geocode results that passed the null and error check.
         */
        protected void getReverseGeoCodeResult(ReverseGeoCodeResult result) {
            //TODO 经纬度转换为位置信息
        }
    }

    /**
     * The listener is registered before the request is sent, so a result arriving right away is
     * still caught and the GeoCoder is released.
     */
    public static void getAddressFromLocation(LatLng location, OnGetGeoCoderResultListener listener) {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(destroyAfterResult(geoCoder, listener));
        // A false return means the request did not start. No callback will come, so the GeoCoder
        // is destroyed here.
        if (!geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location))) {
            destroyGeoCoder(geoCoder);
        }
    }

    /**
     * Forward lookup by city and address. It follows the same release rules as
     * getAddressFromLocation.
     */
    public static void getLatLngFromLocation(String city, String address, OnGetGeoCoderResultListener listener) {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(destroyAfterResult(geoCoder, listener));
        if (!geoCoder.geocode(new GeoCodeOption().city(city).address(address))) {
            destroyGeoCoder(geoCoder);
        }
    }

    /**
     * Forwards the result to the listener, then releases the geocoder.
     */
    private static OnGetGeoCoderResultListener destroyAfterResult(final GeoCoder geoCoder, final OnGetGeoCoderResultListener listener) {
        // Ties each wrapper to one GeoCoder. A null listener is allowed and then only the cleanup
        // runs. The destroy call runs after the caller's callback returns.
        return new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                if (listener != null) {
                    listener.onGetGeoCodeResult(geoCodeResult);
                }
                destroyGeoCoder(geoCoder);
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
                destroyGeoCoder(geoCoder);
            }
        };
    }


    /**
     * Accepts null and then does nothing.
     */
    public static void destroyGeoCoder(GeoCoder geoCoder) {
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }
}

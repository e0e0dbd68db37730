// Stand-in for the Baidu location SDK's LocationClient (not served): hands on to Android's LocationManager.
// start() asks the network provider (and GPS when the option opens it) for updates on the main looper;
// requestLocation() reports the newest last-known fix as a cached one. Fixes are WGS-84, moved to GCJ-02
// inside China when the option asks for "gcj02". Without the location permission nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationListener androidListener = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void unRegisterLocationListener(BDLocationListener l) {
        listeners.remove(l);
    }

    public void setLocOption(LocationClientOption o) {
        option = o;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, option.scanSpan, 0, androidListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: nothing from it
            }
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(androidListener);
    }

    public void requestLocation() {
        Location newest = null;
        for (String provider : providers()) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
            } catch (SecurityException | IllegalArgumentException e) {
                // as in start()
            }
        }
        if (newest != null) report(BDLocation.TypeCacheLocation, newest);
    }

    private List<String> providers() {
        List<String> p = new ArrayList<>();
        if (option.openGps) p.add(LocationManager.GPS_PROVIDER);
        p.add(LocationManager.NETWORK_PROVIDER);
        return p;
    }

    private void deliver(Location l) {
        report(LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation, l);
    }

    private void report(int type, Location l) {
        double lat = l.getLatitude(), lng = l.getLongitude();
        if ("gcj02".equals(option.coorType) && lng > 72.004 && lng < 137.8347 && lat > 0.8293 && lat < 55.8271) {
            // the published WGS-84 to GCJ-02 offset (Krasovsky ellipsoid)
            double x = lng - 105, y = lat - 35, a = 6378245.0, ee = 0.00669342162296594323;
            double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                    + (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
                    + (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
                    + (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
            double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                    + (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
                    + (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
                    + (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
            double rad = Math.toRadians(lat), magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sqrtMagic = Math.sqrt(magic);
            lat += dLat * 180 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
            lng += dLng * 180 / (a / sqrtMagic * Math.cos(rad) * Math.PI);
        }
        BDLocation loc = new BDLocation(type, lat, lng);
        for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(loc);
    }
}

// Stand-in for the Baidu map SDK's MKOfflineMap (not served): a plain in-memory list of a few cities to
// download. start() downloads a city in four steps posted on the main looper (100 ms apart), calling the
// listener with TYPE_DOWNLOAD_UPDATE and the city id at the start and after each step; pause() stops it,
// remove() drops it. Nothing is fetched or stored.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_VER_UPDATE = 4;
    public static final int TYPE_NEW_OFFLINE = 6;
    private static final int STEPS = 4;

    private final List<MKOLSearchRecord> cities = Arrays.asList(
            new MKOLSearchRecord(1, "全国基础包", 4_200_000),
            new MKOLSearchRecord(131, "北京市", 95_000_000),
            new MKOLSearchRecord(289, "上海市", 80_000_000),
            new MKOLSearchRecord(5, "广东省", 130_000_000,
                    new MKOLSearchRecord(257, "广州市", 70_000_000),
                    new MKOLSearchRecord(340, "深圳市", 60_000_000)),
            new MKOLSearchRecord(2912, "香港特别行政区", 12_000_000),
            new MKOLSearchRecord(2911, "澳门特别行政区", 2_000_000));
    private final List<MKOLUpdateElement> elements = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    /** Imports packages copied to the device: there are none here, so 0. */
    public int importOfflineData(boolean hint) {
        return 0;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return new ArrayList<>(cities);
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        ArrayList<MKOLSearchRecord> hot = new ArrayList<>();
        for (int id : new int[]{131, 289, 257, 340}) hot.add(find(id));
        return hot;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<>(elements);
    }

    public boolean start(int cityID) {
        MKOLSearchRecord r = find(cityID);
        if (r == null) return false;
        MKOLUpdateElement e = element(cityID);
        if (e == null) {
            e = new MKOLUpdateElement();
            e.cityID = cityID;
            e.cityName = r.cityName;
            e.serversize = (int) r.dataSize;
            elements.add(e);
        } else if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.FINISHED && !e.update) {
            return false;
        }
        if (e.status == MKOLUpdateElement.FINISHED) e.size = 0;
        e.status = MKOLUpdateElement.DOWNLOADING;
        e.update = false;
        notifyUpdate(e);
        handler.removeCallbacksAndMessages(e);
        step(e);
        return true;
    }

    public boolean pause(int cityID) {
        MKOLUpdateElement e = element(cityID);
        if (e == null || e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING) return false;
        e.status = MKOLUpdateElement.SUSPENDED;
        return true;
    }

    public boolean remove(int cityID) {
        return elements.remove(element(cityID));
    }

    private void step(MKOLUpdateElement e) {
        handler.postAtTime(() -> {
            if (e.status != MKOLUpdateElement.DOWNLOADING || !elements.contains(e)) return;
            e.size = Math.min(e.serversize, e.size + (e.serversize + STEPS - 1) / STEPS);
            e.ratio = e.serversize == 0 ? 100 : (int) (100L * e.size / e.serversize);
            if (e.size >= e.serversize) e.status = MKOLUpdateElement.FINISHED;
            else step(e);
            notifyUpdate(e);
        }, e, SystemClock.uptimeMillis() + 100);
    }

    private void notifyUpdate(MKOLUpdateElement e) {
        if (listener != null) listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
    }

    private MKOLUpdateElement element(int cityID) {
        for (MKOLUpdateElement e : elements) if (e.cityID == cityID) return e;
        return null;
    }

    private MKOLSearchRecord find(int cityID) {
        for (MKOLSearchRecord r : cities) {
            if (r.cityID == cityID) return r;
            if (r.childCities != null) for (MKOLSearchRecord c : r.childCities) if (c.cityID == cityID) return c;
        }
        return null;
    }
}

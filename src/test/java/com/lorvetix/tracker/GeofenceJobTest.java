package com.lorvetix.tracker;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lDirection;
import com.jalroLix.E2lPoint;
import com.util.FenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the fence list of a device's alarm settings (cmd 23 query and delete, names kept per device) and a new fence set on the map. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobTest {
    @Test
    public void fenceIsAddedOnTheMapAndDeleted() throws Exception {
        SafetyZone zone = fences("cold@example.com", "Fridge Van");
        ListView list = zone.findViewById(R.id.safety_list);
        AppDriver.waitFor(() -> rows(list).size() == 1);
        assertEquals("[" + text(R.string.opt_push_type_fence) + ", Radius: 500m, 22.55660°N, 114.07950°E]", rows(list).get(0));

        AppDriver.tapButton(zone, "Add");
        Intent i = AppDriver.nextIntent();
        assertEquals(2, i.getIntExtra(SafetyZone.FENCE_ID_KEY, 0)); // the lowest free slot
        ActivityController<AppFenceNew> c = Robolectric.buildActivity(AppFenceNew.class, i).setup().windowFocusChanged(true);
        AppFenceNew fence = c.get();
        TextView address = fence.findViewById(R.id.fence_adress);
        AppDriver.waitFor(() -> address.getText().length() > 0);
        // the ring (two circles, centre mark, radius text) is drawn over the map, which stays
        assertEquals(4, ((ViewGroup) fence.findViewById(R.id.drawer_layout)).getChildCount());
        ((SeekBar) fence.findViewById(R.id.fence_seekbar)).setProgress(400); // 300 m minimum + 400
        fence.findViewById(R.id.in_fence_checkbox).performClick();
        ((TextView) fence.findViewById(R.id.fence_name)).setText("Cold store");
        fence.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(fence::isFinishing);
        c.pause().stop().destroy(); // as the system ends a finished screen: the name is saved then
        AppDriver.back(zone, fence);

        query(zone); // the device's fences again, names from this phone
        assertEquals(2, rows(list).size());
        assertTrue(rows(list).get(1), rows(list).get(1).startsWith("[Cold store, Radius: 700m"));

        ViewGroup row = (ViewGroup) list.getChildAt(2); // after the header
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick(); // the swipe menu's delete
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppDriver.waitFor(() -> rows(list).size() == 1);
        query(zone);
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).contains("Radius: 500m"));
    }

    private static void query(SafetyZone zone) {
        ShadowToast.reset();
        zone.findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.waitFor(() -> AppDriver.app().getString(R.string.str_msgdlg_query_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 50148: the device has no fence; the list stays empty. */
    @Test
    public void deviceWithoutFences() throws Exception {
        SafetyZone zone = fences("family@example.com", "Family Car");
        AppDriver.waitForTip(AppDriver.app().getString(R.string.err_50148));
        assertEquals(View.VISIBLE, zone.findViewById(R.id.number_notset_tips).getVisibility());
        assertTrue(rows(zone.findViewById(R.id.safety_list)).isEmpty());
    }

    /** Logs in, opens the device's alarm settings from the details' Operate tab and taps its Geofence row. */
    private static SafetyZone fences(String uid, String name) throws Exception {
        AppMoreInfoTabOptAlarmAll all = (AppMoreInfoTabOptAlarmAll) AppDriver.operate(uid, name, text(R.string.str_app_fragment_info_tab_opt_alarm));
        AppDriver.waitFor(() -> !all.loadingDialogInShowing());
        ViewGroup rows = all.findViewById(R.id.alarm_linearlayout);
        for (int k = 0; k < rows.getChildCount(); k++) {
            TextView title = rows.getChildAt(k).findViewById(R.id.opt_sub_alarm_all_type_txt);
            if (title.getText().toString().equals(text(R.string.opt_alarm_all_type_fence))) title.performClick();
        }
        return (SafetyZone) AppDriver.next();
    }

    /** The centre handed to each map: converted into its datum only inside China (for Baidu also Hong Kong, Macao, Taiwan). */
    @Test
    public void fenceCentreInEachDatum() {
        FenceUtil bd = fence(FenceUtil.BD_09LL, 22.5566, 114.0795);
        E2lPoint gcj = E2MxGeographic.mx_bd2gcj(new E2lPoint(22.5566, 114.0795));
        assertEquals(22.5566, bd.center4Baidu().latitude, 0);
        assertEquals(gcj.m_dLat, bd.center4Google().latitude, 0);
        assertEquals(gcj.m_dLng, bd.center4Gaode().longitude, 0);
        FenceUtil g = fence(FenceUtil.GCJ_02, 22.5566, 114.0795);
        assertEquals(22.5566 + 0.006, g.center4Baidu().latitude, 5e-4); // Baidu lies about 0.006 N, 0.0065 E of gcj-02
        assertEquals(114.0795 + 0.0065, g.center4Baidu().longitude, 5e-4);
        assertEquals(114.0795, g.center4Google().longitude, 0);
        FenceUtil w = fence(FenceUtil.WGS_84, 22.5566, 114.0795);
        E2lPoint wg = E2MxGeographic.mx_wgs2gcj(new E2lPoint(22.5566, 114.0795));
        assertEquals(wg.m_dLat, w.center4Gaode().latitude, 0);
        assertEquals(E2MxGeographic.mx_gcj2bd(wg).m_dLng, w.center4Baidu().longitude, 0);
        FenceUtil hk = fence(FenceUtil.WGS_84, 22.28, 114.16);
        assertNotEquals(22.28, hk.center4Baidu().latitude, 1e-4);
        assertEquals(22.28, hk.center4Google().latitude, 0);
        FenceUtil paris = fence(FenceUtil.GCJ_02, 48.8566, 2.3522);
        assertEquals(48.8566, paris.center4Baidu().latitude, 0);
        // the device takes wgs-84: from gcj-02 for gps type 2, from bd-09 for type 1
        assertEquals(22.5566, fence(2, FenceUtil.GCJ_02, wg.m_dLat, wg.m_dLng).round2Wgs84().m_dLat, 1e-5);
        E2lPoint b = E2MxGeographic.mx_wgs2bd(new E2lPoint(22.5566, 114.0795));
        assertEquals(114.0795, fence(1, FenceUtil.BD_09LL, b.m_dLat, b.m_dLng).round2Wgs84().m_dLng, 1e-5);
        // the text form: alarm and shape, lng, lat, radius capped at 50 km
        FenceUtil t = fence(FenceUtil.GCJ_02, 0, 0);
        assertTrue(t.parser("23OR,113.9,22.5,62000.7"));
        assertEquals("O", t.alarm());
        assertEquals("22.5", t.roundLat());
        assertEquals(50000, t.roundRadius());
        assertFalse(t.parser("23OS,113.9,22.5,500,1"));
    }

    @Test
    public void directionText() {
        E2lDirection d = new E2lDirection(AppDriver.app());
        assertEquals(text(R.string.str_map_direction_north), d.getDirection(5));
        assertEquals(text(R.string.str_map_direction_north_east), d.getDirection(20));
        assertEquals(text(R.string.str_map_direction_east), d.getDirection(450));
        LatLng c = new LatLng(22.5, 114.0);
        double[][] to = {{1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}, {1, 0}, {0, 0}};
        int[] want = {R.string.str_map_direction_northeast, R.string.str_map_direction_east, R.string.str_map_direction_southeast,
                R.string.str_map_direction_south, R.string.str_map_direction_southwest, R.string.str_map_direction_west,
                R.string.str_map_direction_northwest, R.string.str_map_direction_north, R.string.str_map_direction_north};
        for (int k = 0; k < to.length; k++)
            assertEquals(text(want[k]), d.getDirection(c, new LatLng(22.5 + to[k][0] / 1000, 114.0 + to[k][1] / 1000)));
    }

    @Test
    public void datumConversionsAndDistance() {
        E2lPoint wgs = new E2lPoint(22.5431, 113.9342), gcj = E2MxGeographic.mx_wgs2gcj(wgs);
        double shift = E2MxGeographic.mx_distance(wgs.m_dLng, wgs.m_dLat, gcj.m_dLng, gcj.m_dLat);
        assertTrue(shift > 100 && shift < 1000);
        E2lPoint back = E2MxGeographic.mx_gcj2wgs(gcj);
        assertEquals(wgs.m_dLat, back.m_dLat, 1e-5);
        assertEquals(wgs.m_dLng, back.m_dLng, 1e-5);
        E2lPoint round = E2MxGeographic.mx_bd2gcj(E2MxGeographic.mx_gcj2bd(gcj));
        assertEquals(gcj.m_dLat, round.m_dLat, 1e-5);
        assertEquals(gcj.m_dLng, round.m_dLng, 1e-5);
        assertEquals(wgs.m_dLng, E2MxGeographic.mx_bd2wgs(E2MxGeographic.mx_wgs2bd(wgs)).m_dLng, 1e-5);
        assertTrue(E2MxGeographic.mx_inChina(39.9, 116.4, 2));
        assertFalse(E2MxGeographic.mx_inChina(35.68, 139.69, 1)); // Tokyo
        assertFalse(E2MxGeographic.mx_inChina(25.03, 121.56, 2)); // Taipei: only with IsHmt 1
        assertTrue(E2MxGeographic.mx_inChina(25.03, 121.56, 1));
        assertEquals(111195, E2MxGeographic.mx_distance(114, 22, 114, 23), 1);
    }

    private static FenceUtil fence(String datum, double lat, double lng) {
        return fence(0, datum, lat, lng);
    }

    private static FenceUtil fence(int gps, String datum, double lat, double lng) {
        FenceUtil f = new FenceUtil(gps, datum);
        f.roundLat("" + lat);
        f.roundLng("" + lng);
        return f;
    }

    private static String text(int id) {
        return AppDriver.app().getString(id);
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) return out;
        for (int p = 1; p < list.getAdapter().getCount(); p++)
            out.add(AppDriver.texts(list.getAdapter().getView(p, null, list)).toString());
        return out;
    }
}

package com.lorvetix.tracker;

import static android.Manifest.permission.*;
import static com.lorvetix.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    private static Activity openOfflineMaps() throws Exception {
        openSettings("misc@example.com").findViewById(R.id.app_setting_items_offline_map_layout).performClick();
        return next();
    }

    /** Runs what is due on the main looper, without moving its clock, until cond holds. */
    private static void settle(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** The user looks a moment: the list refreshes of the last taps end. */
    private static void look() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void tab(Activity off, int id) {
        ((RadioButton) off.findViewById(id)).setChecked(true);
    }

    @Test
    public void aHotCityIsDownloadedListedAndDeleted() throws Exception {
        Activity off = openOfflineMaps();
        assertTrue(texts(off.getWindow().getDecorView()).contains("No offline maps downloaded"));
        tab(off, R.id.app_setting_items_offline_rb_local_map_tab_city_list);
        ListView hot = off.findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_top_listView);
        waitFor(() -> hot.getAdapter() != null);
        assertEquals(List.of("北京市", "90.6M", "上海市", "76.3M", "广州市", "66.8M", "深圳市", "57.2M"), adapterTexts(hot));
        ExpandableListView all = off.findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_entire_country_expand_list);
        ExpandableListAdapter ea = all.getExpandableListAdapter();
        List<String> provinces = new ArrayList<>();
        for (int g = 0; g < ea.getGroupCount(); g++) provinces.addAll(texts(ea.getGroupView(g, false, null, all)));
        assertTrue(provinces.toString(), provinces.containsAll(List.of("全国基础包", "4.0M", "广东省", "澳门特别行政区", "1.9M")));
        assertEquals(List.of("广州市", "66.8M"), texts(ea.getChildView(3, 0, false, null, all)));

        hot.getAdapter().getView(0, null, hot).performClick();
        waitFor(() -> adapterTexts(hot).get(1).equals("(downloaded)"));
        tab(off, R.id.app_setting_items_offline_rb_local_map_tab_download_list);
        ListView down = off.findViewById(R.id.local_map_download_list_view);
        waitFor(() -> down.getAdapter() != null && down.getAdapter().getCount() == 1);
        assertEquals(List.of("北京市", "90.6M", "Up to date"), adapterTexts(down));
        look();

        View row = down.getAdapter().getView(0, null, down);
        row.findViewById(R.id.local_map_download_list_city_delete).performClick();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, off.findViewById(R.id.local_map_download_list_empty).getVisibility());
        tab(off, R.id.app_setting_items_offline_rb_local_map_tab_city_list);
        waitFor(() -> adapterTexts(hot).get(1).equals("90.6M"));
    }

    @Test
    public void leavingDuringADownloadAsksAndPausesItAndStartAllResumesIt() throws Exception {
        Activity off = openOfflineMaps();
        tab(off, R.id.app_setting_items_offline_rb_local_map_tab_city_list);
        ListView hot = off.findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_top_listView);
        settle(() -> hot.getAdapter() != null);
        hot.getAdapter().getView(1, null, hot).performClick(); // 上海市
        tab(off, R.id.app_setting_items_offline_rb_local_map_tab_download_list);
        ListView down = off.findViewById(R.id.local_map_download_list_view);
        settle(() -> down.getAdapter() != null && adapterTexts(down).contains("Downloading"));

        off.findViewById(R.id.app_setting_items_offline_imageButton_left).performClick();
        assertTrue(texts(waitForDialog().getWindow().getDecorView()).contains("Downloads are running. Pause them and leave?"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertTrue(off.isFinishing());

        // back on the screen: paused where it was; start all finishes it
        Activity again = start(AppSettingOfflineMap.class, off.getIntent());
        ListView down2 = again.findViewById(R.id.local_map_download_list_view);
        waitFor(() -> down2.getAdapter() != null);
        assertEquals(List.of("上海市", "76.3M", "Paused"), adapterTexts(down2));
        again.findViewById(R.id.local_map_download_list_start_all).performClick();
        waitFor(() -> adapterTexts(down2).contains("Up to date"));
    }
}

package com.lorvetix.tracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 26: the dealer's main screen (groups, paged devices, moving devices between groups, search). */
@RunWith(RobolectricTestRunner.class)
public class DealerMainJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grant();
    }

    @Test
    public void dealerLoginListsStockAndSwitchesGroup() throws Exception {
        AppMainSaler m = AppDriver.dealer();
        AppDriver.waitFor(() -> ((ListView) m.findViewById(R.id.listview)).getCount() > 1);
        ListView lv = m.findViewById(R.id.listview);
        assertEquals("Stock", ((TextView) m.findViewById(R.id.app_items_textView_title)).getText().toString());
        // stock devices are unsold and have no position yet
        assertTrue(AppDriver.shown(lv), AppDriver.shown(lv).contains("Tracker 21 868120000000021 GT06 No data Unsold"));
        assertEquals(-1, AppDriver.rowWith(lv, "Car 1"));

        ListView groups = drawer(m);
        assertEquals("Customers 1/3", String.join(" ", AppDriver.texts(AppDriver.row(groups, 1))).replace("> ", ""));
        AppDriver.tapRow(groups, "Customers");
        AppDriver.waitFor(() -> AppDriver.rowWith(lv, "Car 1") >= 0);
        assertEquals("Customers", ((TextView) m.findViewById(R.id.app_items_textView_title)).getText().toString());
        assertTrue(AppDriver.shown(lv).contains("Car 1 868120000000011 GT06 Online Sold"));
        assertTrue(AppDriver.shown(lv).contains("Bike 868120000000012 K30 Offline Sold"));

        // a device's details, and its position on a map
        AppDriver.tapRow(lv, "Car 1");
        Activity det = AppDriver.next();
        assertEquals(java.util.List.of("868120000000011", "Car 1", "GT06", "user@example.com"), AppDriver.texts(det.getWindow().getDecorView()).subList(1, 5));
        AbsListView grid = det.findViewById(R.id.opt_item_list);
        AppDriver.waitFor(() -> grid.getAdapter() != null);
        AppDriver.tapRow(grid, "Location");
        Activity map = AppDriver.next();
        assertTrue(map.getClass().getSimpleName(), map.getClass().getSimpleName().startsWith("LocationView"));
        assertEquals("868120000000011", map.getIntent().getStringExtra("devDid"));
        assertEquals(22.5, Double.parseDouble(map.getIntent().getStringExtra("devGmapLat")), 0.1);
    }

    @Test
    public void movesDevicesToAnotherGroupFromListAndFromDetails() throws Exception {
        AppMainSaler m = AppDriver.dealer();
        AppDriver.waitFor(() -> ((ListView) m.findViewById(R.id.listview)).getCount() > 1);
        ListView lv = m.findViewById(R.id.listview);
        int k = AppDriver.rowWith(lv, "Tracker 41");
        // a long press selects, a second one unselects: moving nothing is refused
        lv.getOnItemLongClickListener().onItemLongClick(lv, AppDriver.row(lv, k), k, 0);
        lv.getOnItemLongClickListener().onItemLongClick(lv, AppDriver.row(lv, k), k, 0);
        m.findViewById(R.id.app_items_imageButton_right).performClick();
        assertEquals("Please select a device first", ShadowToast.getTextOfLatestToast());
        lv.getOnItemLongClickListener().onItemLongClick(lv, AppDriver.row(lv, k), k, 0);
        m.findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.waitForDialog().findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl).performClick();
        Activity pick = AppDriver.next();
        ListView names = pick.findViewById(R.id.add_dev_group_list);
        assertEquals(-1, AppDriver.rowWith(names, "Stock")); // not the group it is in
        AppDriver.tapRow(names, "Customers");
        AppDriver.handBack(pick, m);
        AppDriver.waitFor(() -> AppDriver.rowWith(lv, "Tracker 41") < 0 && AppDriver.rowWith(lv, "Tracker 21") >= 0);

        // the device is now in Customers; its details move it back to Stock
        AppDriver.tapRow(drawer(m), "Customers");
        AppDriver.waitFor(() -> AppDriver.rowWith(lv, "Tracker 41") >= 0);
        AppDriver.tapRow(lv, "Tracker 41");
        Activity det = AppDriver.next();
        AbsListView grid = det.findViewById(R.id.opt_item_list);
        AppDriver.waitFor(() -> grid.getAdapter() != null);
        AppDriver.tapRow(grid, "Move to group");
        Activity pick2 = AppDriver.next();
        ListView names2 = pick2.findViewById(R.id.add_dev_group_list);
        assertEquals(-1, AppDriver.rowWith(names2, "Customers"));
        AppDriver.tapRow(names2, "Stock");
        AppDriver.handBack(pick2, det);
        Dialog done = AppDriver.waitForDialog();
        assertTrue(AppDriver.texts(done.getWindow().getDecorView()).contains("Done"));
        det.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.handBack(det, m);
        AppDriver.waitFor(() -> AppDriver.rowWith(lv, "Car 1") >= 0 && AppDriver.rowWith(lv, "Tracker 41") < 0);
    }

    @Test
    public void searchFindsTheDealersDevicesOrSaysNone() throws Exception {
        AppMainSaler m = AppDriver.dealer();
        AppDriver.waitFor(() -> ((ListView) m.findViewById(R.id.listview)).getCount() > 1);
        m.findViewById(R.id.app_items_imageButton_right).performClick();
        Activity s = AppDriver.next();
        ListView found = s.findViewById(R.id.search_device_list);
        View none = s.findViewById(R.id.search_device_result_nodata);
        ((TextView) s.findViewById(R.id.search_keywork)).setText("Tracker 2");
        AppDriver.waitFor(() -> found.getAdapter().getCount() == 2);
        assertTrue(AppDriver.shown(found).contains("Tracker 22 868120000000022 K30 No data Unsold"));
        ((TextView) s.findViewById(R.id.search_keywork)).setText("Lorry");
        AppDriver.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.getVisibility());
    }

    /** Opens the side menu; returns its group list. */
    private static ListView drawer(AppMainSaler m) {
        return AppDriver.dealerDrawer(m).findViewById(R.id.group_list);
    }
}

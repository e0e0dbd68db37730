package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 26: the dealer's main screen (groups, paged devices, moving devices between groups, search). */
@RunWith(RobolectricTestRunner.class)
public class DealerMainJobTest {
    @Before
    public void allowPermissions() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void dealerLoginListsStockAndSwitchesGroup() throws Exception {
        AppMainSaler m = dealer();
        ListView lv = m.findViewById(R.id.listview);
        assertEquals("Stock", ((TextView) m.findViewById(R.id.app_items_textView_title)).getText().toString());
        // stock devices are unsold and have no position yet
        assertTrue(shown(lv), shown(lv).contains("Tracker 21 868120000000021 GT06 No data Unsold"));
        assertEquals(-1, at(lv, "Car 1"));

        ListView groups = drawer(m);
        assertEquals("Customers 1/3", String.join(" ", AppDriver.texts(row(groups, 1))).replace("> ", ""));
        tap(groups, "Customers");
        AppDriver.waitFor(() -> at(lv, "Car 1") >= 0);
        assertEquals("Customers", ((TextView) m.findViewById(R.id.app_items_textView_title)).getText().toString());
        assertTrue(shown(lv).contains("Car 1 868120000000011 GT06 Online Sold"));
        assertTrue(shown(lv).contains("Bike 868120000000012 K30 Offline Sold"));

        // a device's details, and its position on a map
        tap(lv, "Car 1");
        Activity det = AppDriver.next();
        assertEquals(java.util.List.of("868120000000011", "Car 1", "GT06", "user@example.com"), AppDriver.texts(det.getWindow().getDecorView()).subList(1, 5));
        AbsListView grid = det.findViewById(R.id.opt_item_list);
        AppDriver.waitFor(() -> grid.getAdapter() != null);
        tap(grid, "Location");
        Activity map = AppDriver.next();
        assertTrue(map.getClass().getSimpleName(), map.getClass().getSimpleName().startsWith("LocationView"));
        assertEquals("868120000000011", map.getIntent().getStringExtra("devDid"));
        assertEquals(22.5, Double.parseDouble(map.getIntent().getStringExtra("devGmapLat")), 0.1);
    }

    @Test
    public void movesDevicesToAnotherGroupFromListAndFromDetails() throws Exception {
        AppMainSaler m = dealer();
        ListView lv = m.findViewById(R.id.listview);
        int k = at(lv, "Tracker 41");
        // a long press selects, a second one unselects: moving nothing is refused
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, k), k, 0);
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, k), k, 0);
        m.findViewById(R.id.app_items_imageButton_right).performClick();
        assertEquals("Please select a device first", ShadowToast.getTextOfLatestToast());
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, k), k, 0);
        m.findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.waitForDialog().findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl).performClick();
        Activity pick = AppDriver.next();
        ListView names = pick.findViewById(R.id.add_dev_group_list);
        assertEquals(-1, at(names, "Stock")); // not the group it is in
        tap(names, "Customers");
        back(pick, m);
        AppDriver.waitFor(() -> at(lv, "Tracker 41") < 0 && at(lv, "Tracker 21") >= 0);

        // the device is now in Customers; its details move it back to Stock
        tap(drawer(m), "Customers");
        AppDriver.waitFor(() -> at(lv, "Tracker 41") >= 0);
        tap(lv, "Tracker 41");
        Activity det = AppDriver.next();
        AbsListView grid = det.findViewById(R.id.opt_item_list);
        AppDriver.waitFor(() -> grid.getAdapter() != null);
        tap(grid, "Move to group");
        Activity pick2 = AppDriver.next();
        ListView names2 = pick2.findViewById(R.id.add_dev_group_list);
        assertEquals(-1, at(names2, "Customers"));
        tap(names2, "Stock");
        back(pick2, det);
        Dialog done = AppDriver.waitForDialog();
        assertTrue(AppDriver.texts(done.getWindow().getDecorView()).contains("Done"));
        det.findViewById(R.id.app_items_imageButton_left).performClick();
        back(det, m);
        AppDriver.waitFor(() -> at(lv, "Car 1") >= 0 && at(lv, "Tracker 41") < 0);
    }

    @Test
    public void searchFindsTheDealersDevicesOrSaysNone() throws Exception {
        AppMainSaler m = dealer();
        m.findViewById(R.id.app_items_imageButton_right).performClick();
        Activity s = AppDriver.next();
        ListView found = s.findViewById(R.id.search_device_list);
        View none = s.findViewById(R.id.search_device_result_nodata);
        ((TextView) s.findViewById(R.id.search_keywork)).setText("Tracker 2");
        AppDriver.waitFor(() -> found.getAdapter().getCount() == 2);
        assertTrue(shown(found).contains("Tracker 22 868120000000022 K30 No data Unsold"));
        ((TextView) s.findViewById(R.id.search_keywork)).setText("Lorry");
        AppDriver.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.getVisibility());
    }

    /** Logs in as the dealer; the phone runs the UpdateInfoService that AppLogin starts first. */
    private static AppMainSaler dealer() throws Exception {
        AppDriver.startServer();
        AppLogin l = AppDriver.start(AppLogin.class, new Intent(AppDriver.app(), AppLogin.class));
        ((TextView) l.findViewById(R.id.login_usr_input_account)).setText("dealer@example.com");
        ((TextView) l.findViewById(R.id.login_usr_password_input_val)).setText("123456");
        l.findViewById(R.id.login_button_act_login).performClick();
        Intent[] in = new Intent[1];
        AppDriver.waitFor(() -> (in[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null && in[0].getComponent() != null);
        for (Intent s; (s = shadowOf(AppDriver.app()).getNextStartedService()) != null; )
            if (UpdateInfoService.ACTION_UPDATE.equals(s.getAction())) Robolectric.buildService(UpdateInfoService.class, s).create().startCommand(0, 1);
        AppMainSaler m = (AppMainSaler) AppDriver.follow(in[0]);
        AppDriver.waitFor(() -> ((ListView) m.findViewById(R.id.listview)).getCount() > 1);
        return m;
    }

    /** Opens the side menu; returns its group list. */
    private static ListView drawer(AppMainSaler m) {
        m.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.waitFor(() -> m.getDeviceFragment() != null && m.getDeviceFragment().getView() != null);
        return m.getDeviceFragment().getView().findViewById(R.id.group_list);
    }

    /** Hands the result of a finished screen to the one that opened it, as the system does. */
    private static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static View row(AbsListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    private static int at(AbsListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (AppDriver.texts(row(lv, i)).contains(text)) return i;
        return -1;
    }

    private static void tap(AbsListView lv, String text) {
        int i = at(lv, text);
        lv.performItemClick(row(lv, i), i, 0);
    }

    private static String shown(AbsListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(String.join(" ", AppDriver.texts(row(lv, i)))).append('\n');
        return b.toString();
    }
}

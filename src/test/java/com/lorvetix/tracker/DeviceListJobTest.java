package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    /** Logs in and opens the drawer with the title's left key; returns the device list in it. */
    static AppDevListFragment drawer(String uid) throws Exception {
        AppMain m = AppDriver.mainWithDevices(uid);
        m.findViewById(R.id.app_items_imageButton_left).performClick();
        DrawerLayout d = m.findViewById(R.id.drawer_layout);
        // the slide moves on as frames are drawn
        AppDriver.waitFor(() -> {
            d.computeScroll();
            return d.isDrawerOpen(Gravity.START);
        });
        return (AppDevListFragment) m.getDeviceFragment();
    }

    static void clickGroup(ExpandableListView lv, int g) {
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
    }

    @Test
    public void drawerShowsGroupsLoadsDevicesAndSearches() throws Exception {
        AppDevListFragment f = drawer("user@example.com");
        AppMain m = (AppMain) f.getActivity();
        ExpandableListView lv = f.getExpandableListView();
        List<String> r = AppDriver.rows(lv);
        assertTrue(r.toString(), r.containsAll(List.of("Default", "[0/1]", "Cars", "[1/1]")));

        // a group not opened yet is fetched when tapped, then shown open
        clickGroup(lv, 1);
        AppDriver.waitFor(() -> lv.isGroupExpanded(1));
        r = AppDriver.rows(lv);
        assertTrue(r.toString(), r.containsAll(List.of("Car 1", "868120000000011", m.getString(R.string.str_global_online))));
        clickGroup(lv, 0);
        AppDriver.waitFor(() -> lv.isGroupExpanded(0));
        r = AppDriver.rows(lv);
        assertTrue(r.toString(), r.containsAll(List.of("Bike", m.getString(R.string.str_global_expire))));

        // search: the server's matches by name; a tap monitors the device found
        f.getView().findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.waitFor(() -> f.getSearchFragment() != null && f.getSearchFragment().getView() != null);
        View s = f.getSearchFragment().getView();
        ((EditText) s.findViewById(R.id.search_keywork)).setText("Car");
        ListView found = s.findViewById(R.id.search_device_list);
        AppDriver.waitFor(() -> AppDriver.rows(found).contains("868120000000011"));
        assertTrue(AppDriver.rows(found).contains("Car 1"));
        found.performItemClick(null, AppDriver.rows(found).indexOf("Car 1") / 3, 0);
        AppDriver.waitFor(() -> f.getSearchFragment().isHidden() && !f.isHidden());
        assertEquals("Car 1", ((TextView) m.findViewById(R.id.app_items_textView_title)).getText().toString());
    }

    @Test
    public void theDemoAccountCannotSearchOrEdit() throws Exception {
        AppDevListFragment f = drawer("demo@demo.example");
        f.getView().findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.waitFor(() -> true);
        assertNull(f.getSearchFragment());
        f.getView().findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit).performClick();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(f.getString(R.string.err_50031)));
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }
}

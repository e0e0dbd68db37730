package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 14: the device's details page, renaming the device and choosing its icon. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    /** The details page of the device the main map shows, from the Details button of its popup. */
    private static AppMoreInfoTab details(AppMain m) {
        AppDriver.waitFor(() -> m.getMainScene() == AppMain.Scene.monitor && m.findViewById(R.id.map_overlay_popup_title_btn_detail) != null);
        m.findViewById(R.id.map_overlay_popup_title_btn_detail).performClick();
        return (AppMoreInfoTab) AppDriver.next();
    }

    /** Finishes a screen started for a result and hands its result to the screen that started it. */
    private static void back(Activity from, Activity to) {
        ShadowActivity.IntentForResult started = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void renameAndNewIconReachTheServer() throws Exception {
        AppDriver.startServer();
        AppMain m = (AppMain) AppDriver.login("rider@example.com", "123456");
        AppMoreInfoTab tab = details(m);
        assertTrue(AppDriver.screenTexts(tab).toString(), AppDriver.screenTexts(tab).contains("868120000000051"));

        // an empty name is refused before anything is sent
        tab.findViewById(R.id.name_edit).performClick();
        Activity edit = AppDriver.typeInEditDialog("");
        back(edit, tab);
        assertTrue(AppDriver.texts(AppDriver.waitForDialog().getWindow().getDecorView())
                .contains(tab.getString(R.string.str_app_manage_edit_dev_name_tip)));

        String name = "Scooter " + System.nanoTime() % 1000;
        tab.findViewById(R.id.name_edit).performClick();
        edit = AppDriver.typeInEditDialog(name);
        back(edit, tab);
        AppDriver.waitFor(() -> AppDriver.screenTexts(tab).contains(name));

        tab.findViewById(R.id.name_edit_icon).performClick();
        Activity icons = AppDriver.next();
        int old = icons.findViewById(R.id.select_icon2).getVisibility() == View.VISIBLE ? 2 : 5, now = 7 - old;
        icons.findViewById(getId("item_id" + now)).performClick();
        icons.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(AppDriver.waitForDialog().getWindow().getDecorView())
                .contains(tab.getString(R.string.str_msgdlg_push_tip_ok)));
        icons.findViewById(R.id.app_items_imageButton_left).performClick();
        back(icons, tab);
        tab.findViewById(R.id.app_items_imageButton_left).performClick();
        back(tab, m);

        // the refreshed device list has the new name; the device picked from it has the new icon
        AppDevListFragment list = (AppDevListFragment) m.getDeviceFragment();
        list.getView().findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(list.getView()).contains(name));
        ExpandableListView l = list.getExpandableListView();
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        AppMoreInfoTab again = details(m);
        again.findViewById(R.id.name_edit_icon).performClick();
        assertEquals(View.VISIBLE, AppDriver.next().findViewById(getId("select_icon" + now)).getVisibility());
    }

    private static int getId(String name) {
        return AppDriver.app().getResources().getIdentifier(name, "id", AppDriver.app().getPackageName());
    }

    @Test
    public void aSharedDeviceCannotBeRenamed() throws Exception {
        AppDriver.startServer();
        AppMain m = (AppMain) AppDriver.login("demo@demo.example", "<demo-password>");
        AppMoreInfoTab tab = details(m);
        tab.findViewById(R.id.name_edit).performClick();
        assertTrue(AppDriver.texts(AppDriver.waitForDialog().getWindow().getDecorView()).contains(tab.getString(R.string.str_app_fragment_info_tab_opt_tip_permission)));
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }
}

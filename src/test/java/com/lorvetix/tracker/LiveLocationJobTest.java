package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the live position of a device on the main map, and navigation to it with a map app. */
@RunWith(RobolectricTestRunner.class)
public class LiveLocationJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    /** Opens "Car 1" from the drawer's device list; waits for its popup on the map. */
    private static void tapCar1(AppMain m) {
        AppDriver.tapDevice(m, "Car 1");
        AppDriver.waitFor(() -> m.findViewById(R.id.map_overlay_popup_time_txt_val) != null);
    }

    private static String text(AppMain m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    @Test
    public void expiredDeviceIsOnlyMarkedAndTheChosenCarIsFollowed() throws Exception {
        AppMain m = AppDriver.loginAndRunServices("user@example.com");
        // the first group holds the expired "Bike": a marker with the expiry note, no monitoring
        AppDriver.waitFor(() -> "Bike".equals(text(m, R.id.app_items_textView_title)));
        assertTrue(AppDriver.texts(m.findViewById(R.id.app_main_view_flipper)).contains("This device has expired"));
        assertNotEquals(AppMain.Scene.monitor, m.getMainScene());

        tapCar1(m);
        assertEquals("Car 1", text(m, R.id.app_items_textView_title));
        String first = text(m, R.id.map_overlay_popup_time_txt_val);
        assertTrue(AppDriver.texts(m.findViewById(R.id.app_main_view_flipper)).contains("Online"));
        // the server moves the car along its track; the screen asks again after the poll interval
        AppDriver.waitFor(() -> first.compareTo(text(m, R.id.map_overlay_popup_time_txt_val)) < 0);

        // zoomed in to the map's closest level, zoom-in turns off; one step out turns it on again
        android.view.View in = m.findViewById(R.id.app_map_view_bt_zoom_up);
        for (int i = 0; i < 25 && in.isEnabled(); i++) in.performClick();
        assertFalse(in.isEnabled());
        m.findViewById(R.id.app_map_view_bt_zoom_down).performClick();
        assertTrue(in.isEnabled());
    }

    @Test
    public void navigationHandsPhoneAndCarPositionsToTheMapApp() throws Exception {
        AppMain m = AppDriver.loginAndRunServices("user@example.com");
        tapCar1(m);
        // no map app installed: the store page of the Baidu map is offered
        m.findViewById(R.id.app_map_view_btn_navi).performClick();
        Dialog d = AppDriver.waitForDialog();
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("百度地图（需下载）"));
        d.findViewById(1).performClick();
        // without a fix of the phone nothing can be routed
        assertTrue(AppDriver.texts(AppDriver.waitForDialog().getWindow().getDecorView()).contains("The phone has no position yet."));
        assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(114.0);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        m.findViewById(R.id.app_map_view_btn_navi).performClick();
        AppDriver.waitForDialog().findViewById(1).performClick();
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(AppDriver.app()).getNextStartedActivity().getDataString());

        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(m.getPackageManager()).installPackage(baidu);
        m.findViewById(R.id.app_map_view_btn_navi).performClick();
        d = AppDriver.waitForDialog();
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("百度地图"));
        d.findViewById(1).performClick();
        Intent route = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        String uri = route.getDataString();
        // origin: the phone (in Baidu coordinates, a little north-east of the GCJ fix); destination: the car
        assertTrue(uri, uri.matches(".*origin=latlng:22\\.50\\d*,114\\.01\\d*\\|.*"));
        assertTrue(uri, uri.matches(".*destination=latlng:22\\.5\\d*,11[34]\\.\\d+\\|.*"));
    }

    @Test
    public void addedDeviceWithoutAPositionIsToldToHaveNoData() throws Exception {
        // the user adds a device that never reported a position (device management, Add)
        AppMain m = AppDriver.mainWithDevices("13700000007");
        m.getDeviceFragment().getView().findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit).performClick();
        AppDriver.next().findViewById(R.id.app_items_imageButton_right).performClick();
        AppDevRegister r = (AppDevRegister) AppDriver.next();
        ((EditText) r.findViewById(R.id.app_new_dev_register_sub_ed_imei)).setText("868120000000021");
        ((EditText) r.findViewById(R.id.app_new_dev_register_sub_ed_code)).setText("210021");
        r.findViewById(R.id.app_dev_register_button_submit).performClick();
        Activity groups = AppDriver.next();
        ((ListView) groups.findViewById(R.id.add_dev_group_list)).performItemClick(null, 0, 0);
        AppDriver.back(r, groups);
        AppDriver.waitFor(r::isFinishing);

        // the main screen monitors it: the server has no position, the screen says so
        AppMain main = AppMain.m_instance;
        AppDriver.waitFor(() -> "Tracker 21".equals(text(main, R.id.app_items_textView_title)));
        AppDriver.waitFor(() -> main.getString(R.string.str_monitor_query_data_none).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
    }
}

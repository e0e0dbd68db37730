package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the live position of a device on the main map, and navigation to it with a map app. */
@RunWith(RobolectricTestRunner.class)
public class LiveLocationJobTest {
    @Before
    public void allowPermissions() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_CONTACTS);
    }

    /** Logs in as user@example.com and runs the start-up service the login starts (it stores the poll rate). */
    private static AppMain login() throws Exception {
        AppDriver.startServer();
        AppMain m = (AppMain) AppDriver.login("user@example.com", "123456");
        Intent s;
        while ((s = shadowOf(AppDriver.app()).getNextStartedService()) != null)
            if (UpdateInfoService.ACTION_UPDATE.equals(s.getAction())) {
                UpdateInfoService u = Robolectric.buildService(UpdateInfoService.class, s).create().startCommand(0, 1).get();
                AppDriver.waitFor(() -> shadowOf(u).isStoppedBySelf());
            }
        return m;
    }

    /** Opens the group "Cars" in the drawer's device list and taps its device "Car 1". */
    private static void tapCar1(AppMain m) {
        AppDriver.waitFor(() -> m.getDeviceFragment() != null && m.getDeviceFragment().getView() != null);
        ExpandableListView list = ((AppDevListFragment) m.getDeviceFragment()).getExpandableListView();
        AppDriver.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
        AppDriver.waitFor(() -> list.isGroupExpanded(1));
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        AppDriver.waitFor(() -> m.getMainScene() == AppMain.Scene.monitor && m.findViewById(R.id.map_overlay_popup_time_txt_val) != null);
    }

    private static String text(AppMain m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    @Test
    public void expiredDeviceIsOnlyMarkedAndTheChosenCarIsFollowed() throws Exception {
        AppMain m = login();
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
    }

    @Test
    public void navigationHandsPhoneAndCarPositionsToTheMapApp() throws Exception {
        AppMain m = login();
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
}

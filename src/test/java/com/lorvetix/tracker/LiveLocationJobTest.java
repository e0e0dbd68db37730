package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the live position of a device on the main map, and navigation to it with a map app. */
@RunWith(RobolectricTestRunner.class)
public class LiveLocationJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    /** Opens "Car 1" from the drawer's device list; waits for its popup on the map. */
    private static void tapCar1(AppMain m) {
        AppDriver.tapCar1(m);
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
}

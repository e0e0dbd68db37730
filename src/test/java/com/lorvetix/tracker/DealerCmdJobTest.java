package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.AbsListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 27: a dealer runs a command of the server's script on a device and reads the answer as a page. */
@RunWith(RobolectricTestRunner.class)
public class DealerCmdJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grant();
    }

    @Test
    public void scriptCommandShowsTheDevicesAnswer() throws Exception {
        AbsListView grid = details("Customers", "Car 1");
        AppDriver.tapRow(grid, "Firmware version");
        assertEquals("<html><body><h3>Firmware</h3><p>GT06_V2.1_20230110</p></body></html>", page(AppDriver.next()));
    }

    @Test
    public void commandWithAnAlertAsksFirstAndOfflineDevicesRefuse() throws Exception {
        AbsListView grid = details("Customers", "Car 1");
        AppDriver.tapRow(grid, "Device parameters");
        Dialog ask = AppDriver.waitForDialog();
        assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("Read all parameters from the device?"));
        ask.findViewById(R.id.custom_dialog_negative).performClick();
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        AppDriver.tapRow(grid, "Device parameters");
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertTrue(page(AppDriver.next()).contains("<tr><td>SOS</td><td>13800000001</td></tr>"));

        // a device with no position (offline) gets no command
        AbsListView stock = details("Stock", "Tracker 22");
        AppDriver.tapRow(stock, "Firmware version");
        Dialog off = AppDriver.waitForDialog();
        assertTrue(AppDriver.texts(off.getWindow().getDecorView()).toString(),
                AppDriver.texts(off.getWindow().getDecorView()).contains(AppDriver.app().getString(R.string.str_app_fragment_info_tab_opt_offline_tip)));
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    /** The page the command screen shows once the answer is in. */
    private static String page(Activity cmd) {
        WebView web = cmd.findViewById(R.id.show_info_web);
        AppDriver.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Logs in as the dealer, opens a group from the side menu and a device's details; returns their entries. */
    private static AbsListView details(String group, String name) throws Exception {
        AbsListView grid = AppDriver.dealerDeviceOptions(group, name);
        // the phone ran the UpdateInfoService that AppLogin starts: it fetched the dealer's script
        AppDriver.waitFor(() -> AppDriver.app().readFileTxt("js").contains("Firmware version"));
        return grid;
    }
}

package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 27: a dealer runs a command of the server's script on a device and reads the answer as a page. */
@RunWith(RobolectricTestRunner.class)
public class DealerCmdJobTest {
    @Before
    public void allowPermissions() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void scriptCommandShowsTheDevicesAnswer() throws Exception {
        AbsListView grid = details("Customers", "Car 1");
        tap(grid, "Firmware version");
        assertEquals("<html><body><h3>Firmware</h3><p>GT06_V2.1_20230110</p></body></html>", page(AppDriver.next()));
    }

    @Test
    public void commandWithAnAlertAsksFirstAndOfflineDevicesRefuse() throws Exception {
        AbsListView grid = details("Customers", "Car 1");
        tap(grid, "Device parameters");
        Dialog ask = AppDriver.waitForDialog();
        assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("Read all parameters from the device?"));
        ask.findViewById(R.id.custom_dialog_negative).performClick();
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        tap(grid, "Device parameters");
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertTrue(page(AppDriver.next()).contains("<tr><td>SOS</td><td>13800000001</td></tr>"));

        // a device with no position (offline) gets no command
        AbsListView stock = details("Stock", "Tracker 22");
        tap(stock, "Firmware version");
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
        AppDriver.startServer();
        AppLogin l = AppDriver.start(AppLogin.class, new Intent(AppDriver.app(), AppLogin.class));
        ((TextView) l.findViewById(R.id.login_usr_input_account)).setText("dealer@example.com");
        ((TextView) l.findViewById(R.id.login_usr_password_input_val)).setText("123456");
        l.findViewById(R.id.login_button_act_login).performClick();
        Intent[] in = new Intent[1];
        AppDriver.waitFor(() -> (in[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null && in[0].getComponent() != null);
        // the phone runs the UpdateInfoService that AppLogin starts: it fetches the dealer's script
        for (Intent s; (s = shadowOf(AppDriver.app()).getNextStartedService()) != null; )
            if (UpdateInfoService.ACTION_UPDATE.equals(s.getAction())) Robolectric.buildService(UpdateInfoService.class, s).create().startCommand(0, 1);
        AppDriver.waitFor(() -> AppDriver.app().readFileTxt("js").contains("Firmware version"));
        AppMainSaler m = (AppMainSaler) AppDriver.follow(in[0]);
        ListView lv = m.findViewById(R.id.listview);
        AppDriver.waitFor(() -> lv.getCount() > 1 && m.getDeviceFragment() != null);
        m.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.waitFor(() -> m.getDeviceFragment().getView() != null);
        tap(m.getDeviceFragment().getView().findViewById(R.id.group_list), group);
        AppDriver.waitFor(() -> at(lv, name) >= 0);
        tap(lv, name);
        Activity det = AppDriver.next();
        AbsListView grid = det.findViewById(R.id.opt_item_list);
        AppDriver.waitFor(() -> grid.getAdapter() != null);
        return grid;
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
}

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

/** Job 30: binding management of a device with MAC binding (AppBindingManage, AppAddBinding). */
@RunWith(RobolectricTestRunner.class)
public class DealerBindingJobTest {
    @Before
    public void allowPermissions() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void addsMacAddressesToADevice() throws Exception {
        tap(details("Customers", "Car 1"), "Binding management");
        Activity manage = AppDriver.next();
        assertEquals("Car 1", ((TextView) manage.findViewById(R.id.app_items_textView_title)).getText().toString());
        manage.findViewById(R.id.app_items_imageButton_right).performClick();
        Activity add = AppDriver.next();
        ((TextView) add.findViewById(R.id.et_content1)).setText("A1B2C3D4E5F6");
        add.findViewById(R.id.ibn_add1).performClick();
        boxes(add).get(1).setText("0A1B2C3D4E5F");
        add.findViewById(R.id.button_commit).performClick();
        back(add, manage);
        ListView macs = manage.findViewById(R.id.bind_mac_list);
        assertEquals(2, macs.getAdapter().getCount());
        assertEquals("0A1B2C3D4E5F", macs.getAdapter().getItem(1));
    }

    @Test
    public void checksAddressesAndScansAndOffersBindingOnlyWhereTheDeviceHasIt() throws Exception {
        assertEquals(-1, at(details("Stock", "Tracker 21"), "Binding management"));
        tap(details("Customers", "Car 1"), "Binding management");
        Activity manage = AppDriver.next();
        manage.findViewById(R.id.app_items_imageButton_right).performClick();
        Activity add = AppDriver.next();
        ((TextView) add.findViewById(R.id.et_content1)).setText("A1B2C3");
        add.findViewById(R.id.button_commit).performClick();
        assertEquals("Each MAC address has 12 characters", tip());

        // a scanned code fills the next empty box; a code without a MAC is refused
        ((TextView) add.findViewById(R.id.et_content1)).setText("A1B2C3D4E5F6");
        scan(add, "{\"MAC\":\"A1B2C3D4E5F6\"}");
        assertEquals("A1B2C3D4E5F6", boxes(add).get(1).getText().toString());
        add.findViewById(R.id.button_commit).performClick();
        assertEquals(AppDriver.app().getString(R.string.dev_bind_list_repetition), tip());
        scan(add, "{\"IMEI\":\"868120000000011\"}");
        assertEquals(AppDriver.app().getString(R.string.str_dev_register_err_scan_data_imei_null), tip());
        assertEquals(0, shadowOf(add).getResultCode());
    }

    /** The QR button opens the scanner; it answers with what it read. */
    private static void scan(Activity add, String code) {
        add.findViewById(R.id.app_items_imageButton_right).performClick();
        Intent scanner = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals("com.zxing.activity.CaptureActivity", scanner.getComponent().getClassName());
        shadowOf(add).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("scan_result", code));
    }

    /** The MAC boxes of the add screen, top to bottom. */
    private static java.util.List<TextView> boxes(Activity add) {
        java.util.List<TextView> out = new java.util.ArrayList<>();
        collect(add.findViewById(R.id.content_view), out);
        return out;
    }

    private static void collect(View v, java.util.List<TextView> out) {
        if (v instanceof android.widget.EditText) out.add((TextView) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    private static String tip() {
        Dialog d = AppDriver.waitForDialog();
        String text = AppDriver.texts(d.getWindow().getDecorView()).get(1);
        d.dismiss();
        return text;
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
        for (Intent s; (s = shadowOf(AppDriver.app()).getNextStartedService()) != null; )
            if (UpdateInfoService.ACTION_UPDATE.equals(s.getAction())) Robolectric.buildService(UpdateInfoService.class, s).create().startCommand(0, 1);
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
}

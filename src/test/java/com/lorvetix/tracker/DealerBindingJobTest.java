package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 30: binding management of a device with MAC binding (AppBindingManage, AppAddBinding). */
@RunWith(RobolectricTestRunner.class)
public class DealerBindingJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grant(Manifest.permission.CAMERA);
    }

    @Test
    public void addsMacAddressesToADevice() throws Exception {
        AppDriver.tapRow(AppDriver.dealerDeviceOptions("Customers", "Car 1"), "Binding management");
        Activity manage = AppDriver.next();
        assertEquals("Car 1", ((TextView) manage.findViewById(R.id.app_items_textView_title)).getText().toString());
        manage.findViewById(R.id.app_items_imageButton_right).performClick();
        Activity add = AppDriver.next();
        ((TextView) add.findViewById(R.id.et_content1)).setText("A1B2C3D4E5F6");
        add.findViewById(R.id.ibn_add1).performClick();
        boxes(add).get(1).setText("0A1B2C3D4E5F");
        add.findViewById(R.id.button_commit).performClick();
        AppDriver.handBack(add, manage);
        ListView macs = manage.findViewById(R.id.bind_mac_list);
        assertEquals(2, macs.getAdapter().getCount());
        assertEquals("0A1B2C3D4E5F", macs.getAdapter().getItem(1));
    }

    @Test
    public void checksAddressesAndScansAndOffersBindingOnlyWhereTheDeviceHasIt() throws Exception {
        assertEquals(-1, AppDriver.rowWith(AppDriver.dealerDeviceOptions("Stock", "Tracker 21"), "Binding management"));
        AppDriver.tapRow(AppDriver.dealerDeviceOptions("Customers", "Car 1"), "Binding management");
        Activity manage = AppDriver.next();
        manage.findViewById(R.id.app_items_imageButton_right).performClick();
        Activity add = AppDriver.next();
        ((TextView) add.findViewById(R.id.et_content1)).setText("A1B2C3");
        add.findViewById(R.id.button_commit).performClick();
        assertEquals("Each MAC address has 12 characters", AppDriver.tipMessage());

        // a scanned code fills the next empty box; a code without a MAC is refused
        ((TextView) add.findViewById(R.id.et_content1)).setText("A1B2C3D4E5F6");
        scan(add, "{\"MAC\":\"A1B2C3D4E5F6\"}");
        assertEquals("A1B2C3D4E5F6", boxes(add).get(1).getText().toString());
        add.findViewById(R.id.button_commit).performClick();
        assertEquals(AppDriver.app().getString(R.string.dev_bind_list_repetition), AppDriver.tipMessage());
        scan(add, "{\"IMEI\":\"868120000000011\"}");
        assertEquals(AppDriver.app().getString(R.string.str_dev_register_err_scan_data_imei_null), AppDriver.tipMessage());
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
}

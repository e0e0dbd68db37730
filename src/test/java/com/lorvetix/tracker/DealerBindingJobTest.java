package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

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
        AddDeviceJobTest.camera();
    }

    /** The dealer opens Car 1's binding management; returns it. */
    private static Activity manage() throws Exception {
        AppDriver.tapRow(AppDriver.dealerDeviceOptions("Customers", "Car 1"), "Binding management");
        return AppDriver.next();
    }

    @Test
    public void addsMacAddressesToADevice() throws Exception {
        Activity manage = manage();
        assertEquals("Car 1", ((TextView) manage.findViewById(R.id.app_items_textView_title)).getText().toString());
        manage.findViewById(R.id.app_items_imageButton_right).performClick();
        Activity add = AppDriver.next();
        // + on the first row, twice: each new box comes right under it
        add.findViewById(R.id.ibn_add1).performClick();
        add.findViewById(R.id.ibn_add1).performClick();
        List<TextView> boxes = boxes(add);
        assertEquals(3, boxes.size());
        String[] macs = {"A1B2C3D4E5F6", "0A1B2C3D4E5F", "112233445566"};
        for (int i = 0; i < 3; i++) boxes.get(i).setText(macs[i]);
        add.findViewById(R.id.button_commit).performClick();
        AppDriver.back(manage, add);
        ListView list = manage.findViewById(R.id.bind_mac_list);
        assertEquals(List.of(macs), AppDriver.rows(list));
    }

    @Test
    public void checksAddressesAndScansAndOffersBindingOnlyWhereTheDeviceHasIt() throws Exception {
        assertEquals(-1, AppDriver.rowWith(AppDriver.dealerDeviceOptions("Stock", "Tracker 21"), "Binding management"));
        Activity manage = manage();
        manage.findViewById(R.id.app_items_imageButton_right).performClick();
        Activity add = AppDriver.next();
        ((TextView) add.findViewById(R.id.et_content1)).setText("A1B2C3");
        add.findViewById(R.id.button_commit).performClick();
        assertEquals("Each MAC address has 12 characters", AppDriver.tipMessage());

        // a scanned code fills the next empty box (a new one when all are filled); a code without a MAC is refused
        ((TextView) add.findViewById(R.id.et_content1)).setText("A1B2C3D4E5F6");
        AddDeviceJobTest.scan(add, "{\"MAC\":\"A1B2C3D4E5F6\"}");
        assertEquals("A1B2C3D4E5F6", boxes(add).get(1).getText().toString());
        add.findViewById(R.id.button_commit).performClick();
        assertEquals(AppDriver.app().getString(R.string.dev_bind_list_repetition), AppDriver.tipMessage());
        AddDeviceJobTest.scan(add, "{\"IMEI\":\"868120000000011\"}");
        assertEquals(AppDriver.app().getString(R.string.str_dev_register_err_scan_data_imei_null), AppDriver.tipMessage());
        assertEquals(2, boxes(add).size());
        assertEquals(0, shadowOf(add).getResultCode());
    }

    /** The MAC boxes of the add screen, top to bottom. */
    private static List<TextView> boxes(Activity add) {
        List<TextView> out = new java.util.ArrayList<>();
        collect(add.findViewById(R.id.content_view), out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof android.widget.EditText) out.add((TextView) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }
}

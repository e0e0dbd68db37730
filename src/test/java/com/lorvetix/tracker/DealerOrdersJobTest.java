package com.lorvetix.tracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.quarevex.SellDeviceFragment;
import com.quarevex.UnsoldDeviceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 28: the dealer's orders: selling stock, changing the end of service, revoking, filters. */
@RunWith(RobolectricTestRunner.class)
public class DealerOrdersJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grant();
    }

    @Test
    public void sellsStockToASubAccountAndRevokesTheSale() throws Exception {
        AppOrderManagement om = orders();
        ListView orders = om.findViewById(R.id.order_list);
        ListView stock = list(om, SellDeviceFragment.class);
        om.findViewById(R.id.btn3).performClick();
        AppDriver.waitFor(() -> AppDriver.rowWith(stock, "Tracker 41") >= 0);
        AppDriver.row(stock, AppDriver.rowWith(stock, "Tracker 41")).performClick();
        om.findViewById(R.id.app_items_imageButton_right).performClick();
        Dialog sell = AppDriver.waitForDialog();
        AppDriver.settle();
        // no buyer chosen yet: nothing is sent
        sell.findViewById(R.id.submit).performClick();
        assertTrue(sell.isShowing());
        Spinner buyer = sell.findViewById(R.id.sold_tag_val);
        buyer.setSelection(((android.widget.ArrayAdapter<String>) buyer.getAdapter()).getPosition("shop@example.com"), false);
        AppDriver.settle();
        ((TextView) sell.findViewById(R.id.remark_val)).setText("first sale");
        int ordersBefore = orders.getAdapter().getCount(); // the newest order already is a sale to shop@example.com
        sell.findViewById(R.id.submit).performClick();
        AppDriver.waitForTip("The order was created.").dismiss();
        AppDriver.waitFor(() -> AppDriver.rowWith(stock, "Tracker 41") < 0 && orders.getAdapter().getCount() > ordersBefore && String.join(" ", AppDriver.texts(AppDriver.row(orders, 0))).contains("shop@example.com Sale"));

        // the new order lists the device; revoking it puts it back in stock
        om.findViewById(R.id.btn1).performClick();
        AppOrderDetails od = details(om, 0);
        ListView devs = od.findViewById(R.id.order_info);
        AppDriver.waitFor(() -> AppDriver.texts(AppDriver.row(devs, 0)).contains("868120000000041"));
        press(od.findViewById(R.id.app_items_imageButton_right));
        AppDriver.row(devs, 0).performClick();
        press(od.findViewById(R.id.app_items_imageButton_right));
        AppDriver.waitForDialog().findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_delete_rl).performClick();
        remark(od, "returned");
        AppDriver.handBack(od, om);
        AppDriver.waitForTip("Done").dismiss();
        AppDriver.waitFor(() -> AppDriver.rowWith(stock, "Tracker 41") >= 0 && String.join(" ", AppDriver.texts(AppDriver.row(orders, 0))).contains("shop@example.com Revoke"));
    }

    @Test
    public void orderDetailsChangeTheEndOfService() throws Exception {
        AppOrderManagement om = orders();
        ListView orders = om.findViewById(R.id.order_list);
        AppOrderDetails od = details(om, AppDriver.rowWith(orders, "O2024060101"));
        ListView devs = od.findViewById(R.id.order_info);
        press(od.findViewById(R.id.app_items_imageButton_right));
        press(od.findViewById(R.id.app_items_imageButton_right));
        assertEquals("Please select a device first", ShadowToast.getTextOfLatestToast());
        AppDriver.row(devs, AppDriver.rowWith(devs, "Tracker 42")).performClick();
        press(od.findViewById(R.id.app_items_imageButton_right));
        AppDriver.waitForDialog().findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl).performClick();
        DatePickerDialog date = (DatePickerDialog) AppDriver.waitForDialog();
        date.updateDate(2032, 0, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        remark(od, "renewed");
        AppDriver.handBack(od, om);
        AppDriver.waitForTip("Done").dismiss();
        ListView sold = list(om, UnsoldDeviceFragment.class);
        AppDriver.waitFor(() -> AppDriver.shown(sold).contains("Tracker 42 K30 868120000000042 2032-01-15"));
        AppDriver.waitFor(() -> String.join(" ", AppDriver.texts(AppDriver.row(orders, 0))).contains("shop@example.com Renewal"));

        // only a sale can be changed
        AppOrderDetails renewal = details(om, 0);
        assertEquals(View.GONE, renewal.findViewById(R.id.app_items_imageButton_right).getVisibility());
    }

    @Test
    public void filtersNarrowOrdersAndSoldDevices() throws Exception {
        AppOrderManagement om = orders();
        ListView orders = om.findViewById(R.id.order_list);
        om.findViewById(R.id.app_items_imageButton_right).performClick();
        Dialog f = AppDriver.waitForDialog();
        ((TextView) f.findViewById(R.id.did_val)).setText("868120000000011");
        ((MaterialSpinner) f.findViewById(R.id.order_type_val)).setSelectedIndex(1); // sale
        f.findViewById(R.id.inquire_order).performClick();
        AppDriver.waitFor(() -> orders.getAdapter().getCount() == 1);
        assertTrue(AppDriver.shown(orders).contains("O2023030201"));

        // sold devices: expired ones only
        om.findViewById(R.id.btn2).performClick();
        ListView sold = list(om, UnsoldDeviceFragment.class);
        AppDriver.waitFor(() -> AppDriver.rowWith(sold, "Car 1") >= 0);
        om.findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != f && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialSpinner) ShadowDialog.getLatestDialog().findViewById(R.id.expiration_val)).setSelectedIndex(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.inquire_order).performClick();
        AppDriver.waitFor(() -> AppDriver.rowWith(sold, "Car 1") < 0 && AppDriver.rowWith(sold, "Bike") >= 0);
        assertEquals(1, sold.getAdapter().getCount());
    }

    /** In stock, select all after unticking one device ticks every device again. */
    @Test
    public void selectAllAfterUntickingOneTicksEveryDevice() throws Exception {
        AppOrderManagement om = orders();
        ListView stock = list(om, SellDeviceFragment.class);
        View page = (View) stock.getParent().getParent();
        om.findViewById(R.id.btn3).performClick();
        AppDriver.waitFor(() -> stock.getAdapter().getCount() > 1);
        int n = stock.getAdapter().getCount();
        press(AppDriver.row(stock, 0));
        press(page.findViewById(R.id.select_all_group));
        press(AppDriver.row(stock, 1));
        press(page.findViewById(R.id.select_all_group));
        AppDriver.row(stock, 0); // drawing a row refreshes the count
        assertEquals("Selected(" + n + ")", ((TextView) page.findViewById(R.id.select_count)).getText().toString());
    }

    /** Logs in as the dealer and opens Edit > Orders from the side menu. */
    private static AppOrderManagement orders() throws Exception {
        // the phone runs the UpdateInfoService that AppLogin starts (it records the dealer's power)
        AppMainSaler m = AppDriver.dealer();
        AppDriver.waitFor(() -> m.getDeviceFragment() != null);
        AppDriver.dealerDrawer(m).findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit).performClick();
        AppDriver.next().findViewById(R.id.app_order_manage).performClick();
        AppOrderManagement om = (AppOrderManagement) AppDriver.next();
        ListView orders = om.findViewById(R.id.order_list);
        AppDriver.waitFor(() -> AppDriver.rowWith(orders, "O2023030201") >= 0);
        return om;
    }

    private static AppOrderDetails details(AppOrderManagement om, int i) {
        ListView orders = om.findViewById(R.id.order_list);
        orders.performItemClick(AppDriver.row(orders, i), i, 0);
        AppOrderDetails od = (AppOrderDetails) AppDriver.next();
        AppDriver.waitFor(() -> ((ListView) od.findViewById(R.id.order_info)).getAdapter().getCount() > 0);
        return od;
    }

    /** Picks the change in the remark dialog the screen opens, and hands its answer back. */
    private static void remark(Activity screen, String text) {
        AppDriver.handBack(AppDriver.typeInEditDialog(text), screen);
        AppDriver.waitFor(screen::isFinishing);
    }

    private static ListView list(AppOrderManagement om, Class<? extends Fragment> page) {
        for (Fragment f : om.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return f.getView().findViewById(R.id.order_list);
        throw new AssertionError(page);
    }

    /** A tap; the looper runs before the next one (ButterKnife ignores taps within one frame). */
    private static void press(View v) {
        v.performClick();
        AppDriver.settle();
    }
}

package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.valmezo.WheelView;
import com.widget.CustomDialog;
import com.widget.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 20: the switches of a device from its details' Operate tab: remote shutdown (cmd 21), timer switch (20, slots 1-2),
 * fuel / power cut (7), Bluetooth switch (37) and iButton keys (testcmd 40/41), set and read back.
 */
// the JDK's TLS for the push socket: it trusts the server stand-in through javax.net.ssl.trustStore
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class DeviceSwitchesJobTest {

    @Test
    public void watchTimerSwitchAndShutdown() throws Exception {
        AppMoreInfoTab watch = AppDriver.details("family@example.com", "Kid Watch");
        AppMoreInfoTabOptTimerSwitch timer = timer(watch);
        assertEquals("[true, 07:30, 22:00, Every day]", timerShown(timer));
        wheel(timer, R.id.opt_working_hours_switch_on_wheelview_hour).setCurrentItem(6);
        timer.findViewById(R.id.custom_sinnper).performClick();
        AppDriver.tapRow((ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView(), "Weekdays");
        timer.findViewById(R.id.button_commit).performClick(); // power on (slot 1), then power off (slot 2)
        AppDriver.waitFor(() -> AppDriver.screenTexts(timer).contains(AppDriver.app().getString(R.string.str_app_main_in_send_success)));
        AppDriver.handBack(leave(timer), watch);
        assertEquals("[true, 06:30, 22:00, Weekdays]", timerShown(timer(watch)));

        Activity off = AppDriver.operate(watch, "Remote shutdown");
        off.findViewById(R.id.app_fragment_info_tab_opt_shutdown_sv_ll_rl).performClick();
        dialog().findViewById(R.id.custom_dialog_positive).performClick(); // "Shut the device down?"
        AppDriver.waitForTip("Done");
    }

    @Test
    public void carCutBluetoothAndIButtonKeys() throws Exception {
        AppMoreInfoTab car = AppDriver.details("family@example.com", "Family Car");
        ServiceController<JWebSocketClientService> ws = AppDriver.pushService(); // the device's answers to queries come pushed

        Activity cut = AppDriver.operate(car, "Fuel / power cut");
        AppDriver.waitFor(() -> cut.findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_link).getVisibility() == View.VISIBLE);
        cut.findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_cut).performClick();
        cut.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> cut.findViewById(R.id.popupwindow) == null); // "Sent" shown (until the device's answer)
        AppDriver.handBack(leave(cut), car);
        Activity cutAgain = AppDriver.operate(car, "Fuel / power cut");
        AppDriver.waitFor(() -> cutAgain.findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_cut).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cutAgain.findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_link).getVisibility());
        AppDriver.handBack(leave(cutAgain), car);

        AppDevBluetoothSwitch ble = (AppDevBluetoothSwitch) AppDriver.operate(car, "Bluetooth switch");
        AppDriver.waitFor(() -> !ble.loadingDialogInShowing());
        SwitchView on = ble.findViewById(R.id.alarmm_call_ble);
        assertFalse(on.isChecked());
        on.performClick();
        ble.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> ble.findViewById(R.id.popupwindow) == null);
        AppDriver.handBack(leave(ble), car);
        Activity bleAgain = AppDriver.operate(car, "Bluetooth switch");
        AppDriver.waitFor(() -> ((SwitchView) bleAgain.findViewById(R.id.alarmm_call_ble)).isChecked());
        AppDriver.handBack(leave(bleAgain), car);

        AppiButtonActivity keys = keys(car);
        assertEquals("A1B2C3D4E5F60708\n", AppDriver.shown(keys.findViewById(R.id.ibutton_list)));
        assertTrue(((Switch) keys.findViewById(R.id.switch_ibutton)).isChecked());
        Activity add = addKey(keys, "0011223344556677");
        AppDriver.waitFor(add::isFinishing);
        AppDriver.handBack(add, keys);
        assertEquals("A1B2C3D4E5F60708\n0011223344556677\n", AppDriver.shown(keys.findViewById(R.id.ibutton_list)));
        AppDriver.handBack(leave(keys), car);
        assertEquals("A1B2C3D4E5F60708\n0011223344556677\n", AppDriver.shown(keys(car).findViewById(R.id.ibutton_list)));
        ws.destroy();
    }

    @Test
    public void wrongValuesAreRefusedBeforeSending() throws Exception {
        AppMoreInfoTabOptTimerSwitch timer = timer(AppDriver.details("family@example.com", "Kid Watch"));
        wheel(timer, R.id.opt_working_hours_switch_off_wheelview_hour).setCurrentItem(wheel(timer, R.id.opt_working_hours_switch_on_wheelview_hour).getCurrentItem());
        wheel(timer, R.id.opt_working_hours_switch_off_wheelview_minute).setCurrentItem(wheel(timer, R.id.opt_working_hours_switch_on_wheelview_minute).getCurrentItem());
        timer.findViewById(R.id.button_commit).performClick();
        AppDriver.waitForTip("Power on and off times must differ");

        AppMoreInfoTab car = AppDriver.details("family@example.com", "Family Car");
        ServiceController<JWebSocketClientService> ws = AppDriver.pushService();
        Activity add = addKey(keys(car), "0011-2233");
        AppDriver.waitForTip("The ID must be 16 hex digits");
        ViewGroup rows = add.findViewById(R.id.addlayout);
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        add.findViewById(R.id.surebutton).performClick();
        AppDriver.waitForTip("Enter an iButton ID");
        assertFalse(add.isFinishing());
        ws.destroy();
    }

    private static AppMoreInfoTabOptTimerSwitch timer(AppMoreInfoTab tab) {
        AppMoreInfoTabOptTimerSwitch a = (AppMoreInfoTabOptTimerSwitch) AppDriver.operate(tab, "Timer switch");
        AppDriver.waitFor(() -> !a.loadingDialogInShowing());
        return a;
    }

    /** What the timer switch shows: its switch, the power-on and power-off times on the wheels and the repeat mode. */
    private static String timerShown(Activity a) {
        SwitchView on = (SwitchView) ((ViewGroup) a.findViewById(R.id.opt_sub_timer_swith_switch)).getChildAt(0);
        return "[" + on.isChecked() + ", " + time(a, R.id.opt_working_hours_switch_on_wheelview_hour, R.id.opt_working_hours_switch_on_wheelview_minute)
                + ", " + time(a, R.id.opt_working_hours_switch_off_wheelview_hour, R.id.opt_working_hours_switch_off_wheelview_minute)
                + ", " + ((TextView) a.findViewById(R.id.custom_sinnper)).getText() + "]";
    }

    // the wheels list the hours and the minutes in 10-minute steps
    private static String time(Activity a, int hour, int minute) {
        return String.format("%02d:%02d", wheel(a, hour).getCurrentItem(), wheel(a, minute).getCurrentItem() * 10);
    }

    private static WheelView wheel(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Opens the iButton keys; returns once they show (the switch's state, then the list, come pushed). */
    private static AppiButtonActivity keys(AppMoreInfoTab car) {
        AppiButtonActivity a = (AppiButtonActivity) AppDriver.operate(car, "iButton keys");
        AppDriver.waitFor(() -> !a.loadingDialogInShowing());
        return a;
    }

    /** Taps Add in the keys' menu, one more row there, types the id and taps OK; returns the add screen. */
    private static Activity addKey(AppiButtonActivity keys, String id) {
        keys.findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.tapRow((ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView(),
                AppDriver.app().getString(R.string.app_ibutton_add_title) + "  ");
        Activity add = AppDriver.follow(shadowOf(keys).getNextStartedActivityForResult().intent);
        add.findViewById(R.id.app_items_imageButton_right).performClick();
        ((TextView) ((ViewGroup) add.findViewById(R.id.addlayout)).getChildAt(0).findViewById(R.id.edittext)).setText(id);
        add.findViewById(R.id.surebutton).performClick();
        return add;
    }

    /** Taps the screen's back key; returns the screen, finished. */
    private static Activity leave(Activity a) {
        a.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.waitFor(a::isFinishing);
        return a;
    }

    private static Dialog dialog() {
        Dialog[] box = new Dialog[1];
        AppDriver.waitFor(() -> (box[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof CustomDialog && d.isShowing()).reduce((a, b) -> b).orElse(null)) != null);
        return box[0];
    }
}

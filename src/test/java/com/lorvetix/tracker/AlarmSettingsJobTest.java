package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: a device's alarm settings (cmd 22 with the push flags), the screens of their rows and the push switches, from the details' Operate tab. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsJobTest {

    @Test
    public void alarmSwitchIsSetWithItsPushFlagAndReadBack() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("family@example.com", "Family Car");
        AppMoreInfoTabOptAlarmAll all = alarms(tab);
        ViewGroup rows = all.findViewById(R.id.alarm_linearlayout);
        assertEquals("[SOS, Power cut, Low battery, Vibration, Overspeed, Displacement, Geofence, Temperature, Humidity]", titles(rows).toString());
        boolean was = switchOf(rows, 3).isChecked();
        switchOf(rows, 3).performClick(); // Vibration; switched on, it alarms by push
        all.findViewById(R.id.button_commit).performClick();
        AppDriver.waitForTip(text(R.string.str_msgdlg_set_ok));

        all.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.back(tab, all);
        ViewGroup again = alarms(tab).findViewById(R.id.alarm_linearlayout); // read back from the device and the push flags
        assertEquals(!was, switchOf(again, 3).isChecked());
        assertEquals(!was, ((CheckBox) again.getChildAt(3).findViewById(R.id.check_push)).isChecked());
    }

    /** Vibration (cmd 9, picked in a list) and Displacement (cmd 30) are set and read back; Overspeed (cmd 11) shows the device's limits. */
    @Test
    public void rowsOpenTheirAlarmsSettings() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("family@example.com", "Family Car");
        AppMoreInfoTabOptAlarmAll all = alarms(tab);
        Activity motion = row(all, "Vibration");
        AppDriver.waitFor(() -> AppDriver.screenTexts(motion).contains("10 s"));
        motion.findViewById(R.id.alarm_up_rl).performClick();
        Activity levels = AppDriver.next();
        AppDriver.tapRow((ListView) levels.findViewById(R.id.list_view), "5 (level)");
        AppDriver.back(motion, levels);
        motion.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.screenTexts(motion).contains(text(R.string.str_app_main_in_send_success)));
        close(all, motion);
        Activity motion2 = row(all, "Vibration");
        AppDriver.waitFor(() -> AppDriver.screenTexts(motion2).contains("5 (level)"));
        assertEquals("10 s", ((TextView) motion2.findViewById(R.id.alarm_down_val)).getText().toString());
        close(all, motion2);

        Activity speed = row(all, "Overspeed");
        AppDriver.waitFor(() -> AppDriver.screenTexts(speed).contains("80 km/h"));
        assertEquals("10 km/h", ((TextView) speed.findViewById(R.id.alarm_down_val)).getText().toString());
        close(all, speed);

        Activity shift = row(all, "Displacement");
        TextView radius = shift.findViewById(R.id.setting_shift_txt);
        AppDriver.waitFor(() -> radius.getText().toString().equals("500m"));
        ((SeekBar) shift.findViewById(R.id.shift_seekbar)).setProgress(8);
        shift.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.screenTexts(shift).contains(text(R.string.str_app_main_in_send_success)));
        close(all, shift);
        Activity shift2 = row(all, "Displacement");
        AppDriver.waitFor(() -> AppDriver.screenTexts(shift2).contains("800m"));
    }

    /**
     * The CO2 entry of the Operate tab (a device with sensor_c): its limits are kept by the device in 1/256 and read back as set.
     * A device that keeps no sensor limits (no cmd 31) shows its Temperature row's limits as none.
     */
    @Test
    public void sensorLimitsFromTheOperateTabAndOfADeviceWithoutAny() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("cold@example.com", "Fridge Van");
        Activity co2 = AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_sensor_c));
        AppDriver.waitFor(() -> !((AppAlarmCHLT) co2).loadingDialogInShowing());
        ((TextView) co2.findViewById(R.id.alarm_down_val)).setText("400");
        ((TextView) co2.findViewById(R.id.alarm_up_val)).setText("2000");
        ((TextView) co2.findViewById(R.id.alarm_time_val)).setText("10");
        co2.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.screenTexts(co2).contains(text(R.string.str_app_main_in_send_success)));
        co2.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.back(tab, co2);
        Activity again = AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_sensor_c));
        AppDriver.waitFor(() -> ((TextView) again.findViewById(R.id.alarm_time_val)).getText().toString().equals("10"));
        assertEquals("[400, 2000]", limits(again).subList(0, 2).toString());

        Activity t = row(alarms(AppDriver.details("cold@example.com", "Reefer 2")), "Temperature");
        AppDriver.waitFor(() -> ((TextView) t.findViewById(R.id.alarm_time_val)).length() > 0);
        assertEquals("[0, 0, 0]", limits(t).toString());
    }

    @Test
    public void pushSwitchIsSetAndReadBack() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("user@example.com", "Car 1");
        Activity push = AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_push));
        SwitchView accOn = pushSwitch(push);
        AppDriver.waitFor(() -> !((AppMoreInfoTabOptPush) push).loadingDialogInShowing());
        boolean was = accOn.isChecked();
        accOn.performClick();
        push.findViewById(R.id.opt_sub_push_button_commit).performClick();
        AppDriver.waitForTip(text(R.string.str_msgdlg_set_ok));
        push.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.back(tab, push);

        Activity again = AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_push));
        AppDriver.waitFor(() -> !((AppMoreInfoTabOptPush) again).loadingDialogInShowing());
        assertEquals(!was, pushSwitch(again).isChecked());
    }

    /** The ACC-on switch of the push settings (an OBD device with ACC shows the Travel and ACC rows only). */
    private static SwitchView pushSwitch(Activity push) {
        return (SwitchView) ((LinearLayout) push.findViewById(R.id.opt_sub_push_type_acc_on_ll)).getChildAt(0);
    }

    /** Taps the Operate tab's Alarm settings; returns the screen once it shows the device's alarms. */
    private static AppMoreInfoTabOptAlarmAll alarms(AppMoreInfoTab tab) {
        AppMoreInfoTabOptAlarmAll a = (AppMoreInfoTabOptAlarmAll) AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_alarm));
        AppDriver.waitFor(() -> !a.loadingDialogInShowing());
        return a;
    }

    /** Taps the title of the alarm settings' row; returns the screen it opens. */
    private static Activity row(AppMoreInfoTabOptAlarmAll all, String title) {
        ViewGroup rows = all.findViewById(R.id.alarm_linearlayout);
        rows.getChildAt(titles(rows).indexOf(title)).findViewById(R.id.opt_sub_alarm_all_type_txt).performClick();
        return AppDriver.next();
    }

    /** Taps the screen's back key and hands its result to the alarm settings. */
    private static void close(Activity all, Activity screen) {
        screen.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.back(all, screen);
    }

    private static SwitchView switchOf(ViewGroup rows, int row) {
        return (SwitchView) ((LinearLayout) rows.getChildAt(row).findViewById(R.id.my_switch)).getChildAt(0);
    }

    private static List<String> titles(ViewGroup rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) out.add(((TextView) rows.getChildAt(i).findViewById(R.id.opt_sub_alarm_all_type_txt)).getText().toString());
        return out;
    }

    /** Low, high and delay as a sensor alarm screen shows them. */
    private static List<String> limits(Activity a) {
        return List.of(((TextView) a.findViewById(R.id.alarm_down_val)).getText().toString(), ((TextView) a.findViewById(R.id.alarm_up_val)).getText().toString(),
                ((TextView) a.findViewById(R.id.alarm_time_val)).getText().toString());
    }

    private static String text(int id) {
        return AppDriver.app().getString(id);
    }
}

package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.widget.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: the alarm settings of a device, read from it and set on it through the server. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsJobTest {
    private static final String DID = "868120000000181";

    @Test
    public void alarmSwitchesAreReadAndSetAndTheirDetailScreensShowTheDeviceValues() throws Exception {
        AppDriver.startServer();
        AppDriver.signIn("family@example.com");
        AppMoreInfoTabOptAlarmAll all = open();
        ViewGroup rows = all.findViewById(R.id.alarm_linearlayout);
        assertEquals("[SOS, Power cut, Low battery, Vibration, Overspeed, Displacement, Geofence, Temperature, Humidity]", titles(rows).toString());
        SwitchView motion = switchOf(rows, 3);
        boolean was = motion.isChecked();
        motion.performClick();
        all.findViewById(R.id.button_commit).performClick();
        AppDriver.waitForTip("Saved");

        all = open(); // read back from the device
        rows = all.findViewById(R.id.alarm_linearlayout);
        assertEquals(!was, switchOf(rows, 3).isChecked());
        assertTrue(switchOf(rows, 0).isChecked());

        // the rows with details open the alarm's own screen, which asks the device for its values
        String[][] details = {{"Vibration", "3 (level)", "10 s"}, {"Overspeed", "80 km/h", "10 km/h"}, {"Displacement", "500m"}};
        for (String[] d : details) {
            ViewGroup r = rows;
            int i = titles(rows).indexOf(d[0]);
            r.getChildAt(i).findViewById(R.id.opt_sub_alarm_all_type_txt).performClick();
            Activity screen = AppDriver.next();
            AppDriver.waitFor(() -> AppDriver.texts(screen.getWindow().getDecorView()).contains(d[d.length - 1]));
            for (int k = 1; k < d.length; k++) assertTrue(d[0], AppDriver.texts(screen.getWindow().getDecorView()).contains(d[k]));
        }
    }

    private static AppMoreInfoTabOptAlarmAll open() throws Exception {
        AppMoreInfoTabOptAlarmAll a = AppDriver.start(AppMoreInfoTabOptAlarmAll.class, opt(AppMoreInfoTabOptAlarmAll.class));
        ViewGroup rows = a.findViewById(R.id.alarm_linearlayout);
        AppDriver.waitFor(() -> switchOf(rows, 0).isChecked() && !a.loadingDialogInShowing()); // SOS is on with push and SMS
        return a;
    }

    private static SwitchView switchOf(ViewGroup rows, int row) {
        return (SwitchView) ((LinearLayout) rows.getChildAt(row).findViewById(R.id.my_switch)).getChildAt(0);
    }

    private static java.util.List<String> titles(ViewGroup rows) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) out.add(((TextView) rows.getChildAt(i).findViewById(R.id.opt_sub_alarm_all_type_txt)).getText().toString());
        return out;
    }

    /** The intent AppMoreInfoTab.launchTabOpt builds for an item of the options list (the device's monitor has cmd_v 5). */
    private static Intent opt(Class<?> c) throws Exception {
        return AppDriver.cmdIntent(c, DID, "4", true, "Family Car", "{\"gps\":1,\"sos\":1,\"epd\":1,\"low\":1,\"vib\":1,\"spd\":1,\"shf\":1,\"efc\":1,\"lst\":1,\"wlist\":1,\"smart\":1,\"acc\":1,\"bat\":1,\"brk\":1}");
    }
}

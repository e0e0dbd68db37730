package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the working modes of a device, read from it and set on it through the server. */
@RunWith(RobolectricTestRunner.class)
public class PowerModesJobTest {
    private static final String CAR = "868120000000181", WATCH = "868120000000182";

    @Test
    public void workingModesAreSetAndReadBack() throws Exception {
        AppDriver.startServer();
        AppDriver.signIn("family@example.com");
        // a new-command device: positioning mode (command 26)
        AppDevTrace trace = openTrace();
        trace.findViewById(R.id.smart_mode).performClick();
        trace.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> trace.findViewById(R.id.popupwindow) == null); // the request went out: "sent" shows
        assertEquals(View.VISIBLE, openTrace().findViewById(R.id.smart_mode_select).getVisibility());

        AppDevTrace again = openTrace();
        again.findViewById(R.id.gps_mode).performClick();
        again.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> again.findViewById(R.id.popupwindow) == null);
        AppDevTrace gps = openTrace();
        assertEquals(View.VISIBLE, gps.findViewById(R.id.gps_mode_select).getVisibility());
        assertTrue(((TextView) gps.findViewById(R.id.gps_mode_countdown)).getText().toString().matches("\\((1h|59min)\\)"));

        // an older device: power saving mode (command 14)
        AppMoreInfoTabOptPowerSave save = openPowerSave();
        RadioGroup modes = save.findViewById(R.id.opt_sub_power_save_model_rg);
        assertEquals(R.id.opt_sub_power_save_model_2, modes.getCheckedRadioButtonId());
        modes.check(R.id.opt_sub_power_save_model_3);
        save.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> save.findViewById(R.id.popupwindow) == null);
        assertEquals(R.id.opt_sub_power_save_model_3, ((RadioGroup) openPowerSave().findViewById(R.id.opt_sub_power_save_model_rg)).getCheckedRadioButtonId());
    }

    private static AppDevTrace openTrace() throws Exception {
        AppDevTrace a = AppDriver.start(AppDevTrace.class, opt(AppDevTrace.class, CAR));
        AppDriver.waitFor(() -> !a.loadingDialogInShowing());
        return a;
    }

    private static AppMoreInfoTabOptPowerSave openPowerSave() throws Exception {
        AppMoreInfoTabOptPowerSave a = AppDriver.start(AppMoreInfoTabOptPowerSave.class, opt(AppMoreInfoTabOptPowerSave.class, WATCH));
        AppDriver.waitFor(() -> ((RadioGroup) a.findViewById(R.id.opt_sub_power_save_model_rg)).getCheckedRadioButtonId() != -1);
        return a;
    }

    /** The intent AppMoreInfoTab.launchTabOpt builds for an item of the options list (monitor cmd_v: car 5, watch 1). */
    private static Intent opt(Class<?> c, String did) throws Exception {
        boolean car = did.equals(CAR);
        return AppDriver.cmdIntent(c, did, car ? "4" : "5", car, car ? "Family Car" : "Kid Watch", car ? "{\"gps\":1,\"smart\":1}" : "{\"gps\":1}");
    }
}

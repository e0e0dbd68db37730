package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misarex.HttpWrap;
import com.welveTo.BaseCmdCacheActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import server.TrackerServer;

/**
 * Job 20: the working modes of a device from its details' Operate tab: positioning mode (AppDevTrace, cmd 26), power saving
 * modes (26 with the timing 32 in one batch; 14 on older devices) and standby (33 with 26), set and read back; the standby
 * count-down (AppStandbyModeCountDownService) and the question it asks (AppUserShowDlg).
 */
// the JDK's TLS for the push socket: it trusts the server stand-in through javax.net.ssl.trustStore
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class PowerModesJobTest {
    private static final String MODE = "Working mode", STANDBY = "Standby mode";

    @Test
    public void workingModesAreSetAndReadBack() throws Exception {
        // a new-command car has two "Working mode" entries; the first is its positioning mode
        AppMoreInfoTab car = AppDriver.details("family@example.com", "Family Car");
        AppDevTrace trace = (AppDevTrace) open(car, MODE, 0);
        trace.findViewById(R.id.smart_mode).performClick();
        trace.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.screenTexts(trace).contains("Sent"));
        AppDevTrace smart = (AppDevTrace) open(car, MODE, 0); // with periodic wake-ups the device reports flag 0x31
        assertEquals(View.VISIBLE, smart.findViewById(R.id.smart_mode_select).getVisibility());
        smart.findViewById(R.id.gps_mode).performClick();
        smart.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.screenTexts(smart).contains("Sent"));
        AppDevTrace gps = (AppDevTrace) open(car, MODE, 0);
        assertEquals(View.VISIBLE, gps.findViewById(R.id.gps_mode_select).getVisibility());
        assertEquals("(1h)", ((TextView) gps.findViewById(R.id.gps_mode_countdown)).getText().toString()); // the hour of GPS, counting down
        gps.findViewById(R.id.button_commit).performClick();
        AppDriver.waitForTip("GPS mode is already on. Start it again?").findViewById(R.id.custom_dialog_positive).performClick();
        AppDriver.waitFor(() -> AppDriver.screenTexts(gps).contains("Sent"));

        // the second entry: the mode (26) and the smart mode's timing (32) set in one batch
        AppMoreInfoTabOptPowerSavingMode saving = (AppMoreInfoTabOptPowerSavingMode) open(car, MODE, 1);
        saving.findViewById(R.id.brainpower_but).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_query).performClick(); // the timing as offered: every 3 min
        saving.findViewById(R.id.submit).performClick();
        AppDriver.waitForTip("Saved");
        AppMoreInfoTabOptPowerSavingMode saved = (AppMoreInfoTabOptPowerSavingMode) open(car, MODE, 1);
        AppDriver.waitFor(() -> lit(saved) == R.id.brainpower_but); // 26 answers smart, then 32 its timing
        assertEquals("Smart(3 min)", ((TextView) saved.findViewById(R.id.brainpower_but)).getText().toString());

        // an older watch: its power saving mode (14) as a number
        AppMoreInfoTab watch = AppDriver.details("family@example.com", "Kid Watch");
        AppMoreInfoTabOptPowerSave save = (AppMoreInfoTabOptPowerSave) open(watch, MODE, 0);
        assertEquals(R.id.opt_sub_power_save_model_2, ((RadioGroup) save.findViewById(R.id.opt_sub_power_save_model_rg)).getCheckedRadioButtonId());
        save.findViewById(R.id.opt_sub_power_save_model_3).performClick();
        save.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.screenTexts(save).contains("Sent"));
        AppMoreInfoTabOptPowerSave sleep = (AppMoreInfoTabOptPowerSave) open(watch, MODE, 0);
        assertEquals(R.id.opt_sub_power_save_model_3, ((RadioGroup) sleep.findViewById(R.id.opt_sub_power_save_model_rg)).getCheckedRadioButtonId());

        // a K20 (model 7): 26 and 32 in one batch
        AppMoreInfoTab k20 = AppDriver.details("modes@example.com", "K20 Tracker");
        AppMoreInfoTabOptPowerSavingK20Mode k = (AppMoreInfoTabOptPowerSavingK20Mode) open(k20, MODE, 0);
        k.findViewById(R.id.brainpower_but).performClick();
        k.findViewById(R.id.submit).performClick();
        AppDriver.waitForTip("Saved");
        AppMoreInfoTabOptPowerSavingK20Mode k2 = (AppMoreInfoTabOptPowerSavingK20Mode) open(k20, MODE, 0);
        AppDriver.waitFor(() -> lit(k2) == R.id.brainpower_but);

        // an M8 (model 61): two entries only; its screen shows no answer of a new-command device, the stand-in tells what it keeps
        AppMoreInfoTab m8 = AppDriver.details("modes@example.com", "M8 Tracker");
        assertEquals(List.of("Alarm settings", MODE), entries(m8));
        AppMoreInfoTabOptPowerSavingM8Mode m = (AppMoreInfoTabOptPowerSavingM8Mode) open(m8, MODE, 0);
        m.findViewById(R.id.submit).performClick();
        AppDriver.waitForTip("Choose a mode first").dismiss();
        m.findViewById(R.id.precise_but).performClick();
        m.findViewById(R.id.submit).performClick();
        AppDriver.waitForTip("Saved");
        assertEquals(0, kept("868120000000072", 26).getInt("flag")); // precise
        JSONObject timing = kept("868120000000072", 32);
        assertEquals("180 60", timing.getInt("interval") + " " + timing.getInt("active"));
    }

    @Test
    public void standbyEmergencyCountsDownAndAsksToSendItAgain() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("modes@example.com", "Asset Tracker");
        ServiceController<JWebSocketClientService> ws = AppDriver.pushService(); // the device's answer to the set comes pushed: the count-down waits for it
        emergencyGps(tab); // 33 "XLIFE,60,1440,2#", 26 "GPS,2,0,60,60,1,1#"
        ServiceController<AppStandbyModeCountDownService> count = Robolectric.buildService(AppStandbyModeCountDownService.class, countDown()).create().startCommand(0, 1);
        TrackerServer.ahead = Duration.ofMinutes(54); // the device has been on GPS for 54 of its 60 minutes
        try {
            later(AppUserShowDlg.class); // the service asks the device its time left (~30 s on); at 5 minutes it asks the user
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("Asset Tracker\tMode", AppDriver.texts(ask.getWindow().getDecorView()).get(1));
            ask.findViewById(R.id.custom_dialog_positive).performClick(); // send the emergency mode again
            later(AppUserShowDlg.class);
            AppDriver.waitForTip("Saved");
            AppMoreInfoTabOptStandbyMode again = (AppMoreInfoTabOptStandbyMode) open(tab, STANDBY, 0);
            AppDriver.waitFor(() -> again.findViewById(R.id.opt_sub_standby_mode_sub_emergency_gps_img).getVisibility() == View.VISIBLE);
            assertEquals(R.id.opt_sub_standby_mode_emergency, ((RadioGroup) again.findViewById(R.id.opt_sub_standby_mode_rg)).getCheckedRadioButtonId());
        } finally {
            TrackerServer.ahead = Duration.ZERO;
            count.destroy();
            ws.destroy();
        }
    }

    /** Opens Standby mode, picks emergency GPS and commits it; returns the screen once it shows "Saved". */
    private static AppMoreInfoTabOptStandbyMode emergencyGps(AppMoreInfoTab tab) throws Exception {
        AppMoreInfoTabOptStandbyMode standby = (AppMoreInfoTabOptStandbyMode) open(tab, STANDBY, 0);
        standby.findViewById(R.id.opt_sub_standby_mode_emergency).performClick();
        standby.findViewById(R.id.opt_sub_standby_mode_sub_emergency_gps_layout).performClick();
        standby.findViewById(R.id.opt_sub_standby_mode_button_commit).performClick();
        AppDriver.waitForTip("Saved");
        return standby;
    }

    /** After a count-down has run and ended, committing the emergency mode again on the same screen starts a new count-down. */
    @Test
    public void standbyEmergencyCountsDownAgainAfterTheLastOneEnded() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("modes@example.com", "Asset Tracker");
        AppMoreInfoTabOptStandbyMode standby = emergencyGps(tab);
        ShadowDialog.getLatestDialog().dismiss();
        Robolectric.buildService(AppStandbyModeCountDownService.class, countDown()).create().startCommand(0, 1).destroy(); // it runs, tells the screen, and ends
        AppDriver.settle();
        standby.findViewById(R.id.opt_sub_standby_mode_button_commit).performClick();
        AppDriver.waitForTip("Saved");
        countDown();
    }

    @Test
    public void standbyCustomTimesAreSentAndReadBack() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("modes@example.com", "Asset Tracker");
        AppMoreInfoTabOptStandbyMode standby = (AppMoreInfoTabOptStandbyMode) open(tab, STANDBY, 0);
        standby.findViewById(R.id.opt_sub_standby_mode_sub_long_custom_layout).performClick();
        Activity times = AppDriver.follow(shadowOf(standby).getNextStartedActivityForResult().intent);
        ((TextView) times.findViewById(R.id.editOneValue)).setText("90");
        ((TextView) times.findViewById(R.id.editTwoValue)).setText("5");
        times.findViewById(R.id.dialogRightBtn).performClick();
        AppDriver.back(standby, times);
        standby.findViewById(R.id.opt_sub_standby_mode_button_commit).performClick(); // 33 "XLIFE,0,90,5#"
        AppDriver.waitForTip("Saved");
        AppMoreInfoTabOptStandbyMode again = (AppMoreInfoTabOptStandbyMode) open(tab, STANDBY, 0);
        AppDriver.waitFor(() -> AppDriver.screenTexts(again).contains("Sleep:90 min")); // none of the offered modes: shown as custom
        assertEquals(View.VISIBLE, again.findViewById(R.id.opt_sub_standby_mode_sub_long_custom_img).getVisibility());
        assertEquals("Work:5 min", ((TextView) again.findViewById(R.id.starting_time)).getText().toString());
    }

    /** Taps the entry that is the n-th (from 0) of the Operate entries with the title, in the list's order; returns its screen once loaded. */
    private static Activity open(AppMoreInfoTab tab, String title, int n) {
        AbsListView list = operate(tab);
        for (int i = 0, k = 0; i < list.getAdapter().getCount(); i++)
            if (AppDriver.texts(AppDriver.row(list, i)).contains(title) && k++ == n) {
                list.performItemClick(AppDriver.row(list, i), i, 0);
                BaseCmdCacheActivity a = (BaseCmdCacheActivity) AppDriver.next();
                AppDriver.waitFor(() -> !a.loadingDialogInShowing());
                return a;
            }
        throw new AssertionError("no entry " + n + " titled " + title);
    }

    /** The titles of the details' Operate entries. */
    private static List<String> entries(AppMoreInfoTab tab) {
        AbsListView list = operate(tab);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(AppDriver.texts(AppDriver.row(list, i)));
        return out;
    }

    /** Taps the details' Operate tab; returns its entry list, filled. */
    private static AbsListView operate(AppMoreInfoTab tab) {
        tab.findViewById(R.id.operate_layout).performClick();
        AbsListView list = tab.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.opt_item_list);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The mode button shown selected (its highlighted background), or 0. */
    private static int lit(Activity a) {
        for (int id : new int[]{R.id.precise_but, R.id.brainpower_but, R.id.power_saving_but}) {
            View b = a.findViewById(id);
            if (b != null && b.getBackground().getConstantState() == a.getDrawable(R.drawable.color_with_actionbar_button_selector).getConstantState()) return id;
        }
        return 0;
    }

    /** What the stand-in's device keeps for the command, as it answers a query. */
    private static JSONObject kept(String did, int cmd) throws Exception {
        String token = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), "en").getToken();
        return new JSONObject(new String(new java.net.URL(AppDriver.server.baseUrl() + "udpcmd?cmd_num=" + cmd + "&did=" + did + "&token=" + token)
                .openStream().readAllBytes())).getJSONObject("data");
    }

    /** The intent the standby screen started its count-down service with. */
    private static Intent countDown() {
        for (Intent i; (i = shadowOf(AppDriver.app()).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AppStandbyModeCountDownService.class.getName())) return i;
        throw new AssertionError("the count-down service was not started");
    }

    /** Waits for the app to start an activity of the class as long as the count-down's timers take (they run on the clock); starts it. */
    private static Activity later(Class<?> cls) {
        for (int k = 0; ; k++)
            try {
                return AppDriver.nextOf(cls);
            } catch (AssertionError e) {
                if (k == 2) throw e;
            }
    }
}

package com.lorvetix.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.misarex.HttpWrap;
import com.util.cmd_arr;
import com.util.pushMsg;
import com.widget.SwitchView;
import com.zalneren.DbManger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The values the command screens send (val1..valN, batches, masks, limits) and what they make of the answers, also
 * when these come pushed on the websocket as the server sends them ({type cmd, data: {errorcode, data: [content, number,
 * did, ..., get|set, ...]}}), parsed by JWebSocketClientService.parserCmd/cmd2db.
 */
@RunWith(RobolectricTestRunner.class)
public class CmdRulesTest {
    private static final String CAR = "868120000000181", WATCH = "868120000000183";

    @Test
    public void batchEntriesCarryTheTextAfterTheCommandWord() {
        assertArrayEquals(new String[]{"0", "360", "2"}, new cmd_arr("33", "XLIFE,0,360,2#", 1, true).getPar()); // 33 split into values
        assertArrayEquals(new String[]{"2,0,2880,360,1,1"}, new cmd_arr("26", "GPS,2,0,2880,360,1,1#", 1, false).getPar());
        assertEquals("[32,300,0,30,60,1,7,false]", new cmd_arr("32", "300,0,30,60,1", 7, false).getCmdArr());
    }

    @Test
    public void alarmMasksAndSensorLimitsGoOutInTheDeviceForm() throws Exception {
        Activity all = operate(AppDriver.details("family@example.com", "Family Car"), R.string.str_app_fragment_info_tab_opt_alarm);
        ViewGroup rows = all.findViewById(R.id.alarm_linearlayout);
        AppDriver.waitFor(() -> ((CheckBox) rows.getChildAt(0).findViewById(R.id.check_sms)).isChecked());
        CheckBox fenceSms = alarmRow(all, R.string.opt_alarm_all_type_fence).findViewById(R.id.check_sms); // mask bits 0x400 and 0x800
        if (fenceSms.isChecked()) fenceSms.performClick();
        all.findViewById(R.id.button_commit).performClick();
        AppDriver.waitForTip("Saved");
        JSONObject kept = new JSONObject(ask("udpcmd?cmd_num=22&did=" + CAR)).getJSONObject("data"); // sent as "0,<hex SMS-off bits>"
        assertEquals(0, kept.getInt("mask"));
        assertEquals(0xC00, kept.getInt("msg") & 0xC01);

        Activity t = openAlarm(all, R.string.str_app_fragment_info_tab_opt_sensor_at);
        TextView lo = t.findViewById(R.id.alarm_down_val), hi = t.findViewById(R.id.alarm_up_val), delay = t.findViewById(R.id.alarm_time_val);
        AppDriver.waitFor(() -> !((AppAlarmCHLT) t).loadingDialogInShowing());
        lo.setText("-25");
        hi.setText("8");
        t.findViewById(R.id.button_commit).performClick();
        AppDriver.waitForTip("Values out of range"); // -20 to 100 degrees
        lo.setText("2.5");
        delay.setText("5");
        t.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(t.getWindow().getDecorView()).contains("Sent"));
        assertEquals("{\"hi\":\"2048\",\"lo\":\"640\",\"delay\":\"5\"}", new JSONObject(ask("udpcmd?cmd_num=31&did=" + CAR)).getJSONArray("data").get(0).toString());
        lo.setText("");
        t.findViewById(R.id.app_items_imageButton_right).performClick(); // read again: kept in 1/256 degrees
        AppDriver.waitFor(() -> lo.getText().length() > 0);
        assertEquals("[2, 8, 5]", java.util.List.of(lo.getText().toString(), hi.getText().toString(), delay.getText().toString()).toString());
    }

    @Test
    public void numbersAndLimitsAreReadBackAsSet() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("family@example.com", "Grandpa Watch");
        Activity sos = operate(tab, R.string.str_app_fragment_info_tab_opt_sos_manage_num);
        TextView second = sos.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02);
        AppDriver.waitFor(() -> !((AppMoreInfoTabOptSosNum) sos).loadingDialogInShowing());
        second.setText("13800000042");
        sos.findViewById(R.id.button_commit).performClick(); // a DELETE of all three, then the numbers
        AppDriver.waitFor(() -> AppDriver.texts(sos.getWindow().getDecorView()).contains("Sent"));
        sos.finish();
        Activity again = operate(tab, R.string.str_app_fragment_info_tab_opt_sos_manage_num);
        AppDriver.waitFor(() -> ((TextView) again.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02)).length() > 0);
        assertEquals("13800000041", ((TextView) again.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01)).getText().toString());
        assertEquals("13800000042", ((TextView) again.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02)).getText().toString());

        Activity all = operate(tab, R.string.str_app_fragment_info_tab_opt_alarm);
        Activity speed = openAlarm(all, R.string.opt_alarm_all_type_speed);
        AppDriver.waitFor(() -> !((AppMoreInfoTabOptAlarmSpeed) speed).loadingDialogInShowing());
        pick(speed, R.id.alarm_up_rl, "60 km/h");
        pick(speed, R.id.alarm_down_rl, "10 km/h");
        speed.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(speed.getWindow().getDecorView()).contains("Sent"));
        speed.finish();
        Activity read = openAlarm(all, R.string.opt_alarm_all_type_speed);
        AppDriver.waitFor(() -> AppDriver.texts(read.getWindow().getDecorView()).contains("60 km/h"));
        assertEquals("10 km/h", ((TextView) read.findViewById(R.id.alarm_down_val)).getText().toString());
    }

    @Test
    public void pushedAnswersReachTheScreenWaitingForThem() throws Exception {
        AppDriver.startServer();
        AppDriver.typeLogin("family@example.com", AppDriver.password("family@example.com"));
        AppMain m = (AppMain) AppDriver.nextOf(AppMain.class);
        // TLS from the JDK, which takes the trust store AppDriver sets (Robolectric's Conscrypt does not)
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        java.security.Security.removeProvider("Conscrypt");
        try {
            pushes(m);
        } finally {
            java.security.Security.insertProviderAt(conscrypt, 1);
        }
    }

    private static void pushes(AppMain m) throws Exception {
        JWebSocketClientService ws = AppDriver.pushService().get();
        AppMoreInfoTab car = AppDriver.details(m, "Family Car");

        // a query the device answers later (tcpcmd): cached under its number and shown ("0" linked)
        Activity cut = operate(car, R.string.str_app_fragment_info_tab_opt_cut_link);
        AppDriver.waitFor(() -> cut.findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_link).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cut.findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_cut).getVisibility());
        cut.finish();

        // the call white list (testcmd 34): the query comes back as a get, the new list as a set on the white-list channel
        AppDevCallWhiteList list = (AppDevCallWhiteList) operate(car, R.string.white_list_title);
        AppDriver.waitFor(() -> AppDriver.entries(list).contains("Mum"));
        assertEquals("[Dad, 13800000022, Mum, 13800000021]", AppDriver.entries(list).toString());
        assertTrue(((SwitchView) list.findViewById(R.id.alarmm_call_while)).isChecked());
        AppDriver.tapButton(list, "Add");
        Activity entry = AppDriver.next();
        ((TextView) entry.findViewById(R.id.content_name)).setText("Ann");
        ((TextView) entry.findViewById(R.id.content_Phone)).setText("138 0000 0023");
        entry.findViewById(R.id.commit_button).performClick();
        AppDriver.back(list, entry);
        AppDriver.waitFor(() -> AppDriver.entries(list).contains("Ann"));
        assertEquals("[Ann, 13800000023, Dad, 13800000022, Mum, 13800000021]", AppDriver.entries(list).toString());
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Saved"));
        list.finish();
        car.finish();

        // a set of another command: kept in the push history, and the screen's "sent" note goes when it arrives
        Activity speed = openAlarm(operate(AppDriver.details(m, "Grandpa Watch"), R.string.str_app_fragment_info_tab_opt_alarm), R.string.opt_alarm_all_type_speed);
        AppDriver.waitFor(() -> !((AppMoreInfoTabOptAlarmSpeed) speed).loadingDialogInShowing());
        speed.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(speed.getWindow().getDecorView()).contains("Sent"));
        AppDriver.waitFor(() -> !AppDriver.texts(speed.getWindow().getDecorView()).contains("Sent"));
        java.util.List<pushMsg> kept = new DbManger(AppDriver.app()).queryMsg(AppDriver.app().getStringVal4Key("loginUsr", ""));
        assertTrue(kept.stream().anyMatch(p -> p.m_szContxt.startsWith("[\"OK\",\"11\",\"" + WATCH + "\"")));
        ws.onDestroy();
    }

    @Test
    public void clockDaysPickedInTheEditorAreTheDaysTheWatchKeeps() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("family@example.com", "Grandpa Watch");
        AppAlarmClock list = clocks(tab);
        assertEquals("[Medicine, 08:30, (Every day)]", AppDriver.entries(list).toString());
        AppDriver.tapRow(list.findViewById(R.id.safety_list), "Medicine");
        Activity edit = AppDriver.follow(parcelled(AppDriver.nextIntent())); // as Android hands it on: the clock goes through a Parcel
        TextView repeat = edit.findViewById(R.id.repeat_val);
        assertEquals("Every day", repeat.getText().toString());
        edit.findViewById(R.id.clock_repeat_mode).performClick();
        Activity days = AppDriver.next(); // the days selector: all seven ticked, tapping one unticks it
        ListView dl = days.findViewById(R.id.list_view);
        for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}) AppDriver.tapRow(dl, day);
        days.findViewById(R.id.app_items_imageButton_left).performClick(); // back hands the days on
        AppDriver.back(edit, days);
        assertEquals("Sun", repeat.getText().toString());
        edit.findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.waitFor(edit::isFinishing);
        AppDriver.back(list, edit);
        assertEquals("[Medicine, 08:30, (Sun)]", AppDriver.entries(list).toString());
        list.finish();
        assertEquals("[Medicine, 08:30, (Sun)]", AppDriver.entries(clocks(tab)).toString());
    }

    private static Intent parcelled(Intent i) {
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    /** Taps the details' Operate entry "Alarm clock"; returns the list once it shows the clocks, loaded. */
    private static AppAlarmClock clocks(AppMoreInfoTab tab) {
        AppAlarmClock a = (AppAlarmClock) operate(tab, R.string.clock_title);
        AppDriver.waitFor(() -> a.findViewById(R.id.safety_list).getVisibility() == View.VISIBLE && !a.loadingDialogInShowing());
        return a;
    }

    /** Taps the details' Operate entry with the title; returns the screen it opens. */
    private static Activity operate(AppMoreInfoTab tab, int title) {
        return AppDriver.operate(tab, AppDriver.app().getString(title));
    }

    /** The row of the alarm settings with the title. */
    private static View alarmRow(Activity all, int title) {
        ViewGroup rows = all.findViewById(R.id.alarm_linearlayout);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppDriver.texts(rows.getChildAt(i)).contains(AppDriver.app().getString(title))) return rows.getChildAt(i);
        throw new AssertionError(AppDriver.app().getString(title) + " is not an alarm row");
    }

    /** Taps the title of the alarm settings' row; returns the screen it opens. */
    private static Activity openAlarm(Activity all, int title) {
        alarmRow(all, title).findViewById(R.id.opt_sub_alarm_all_type_txt).performClick();
        return AppDriver.next();
    }

    /** Taps the row, then the value in the ItemSelector it opens, and hands the choice back. */
    private static void pick(Activity a, int row, String value) {
        a.findViewById(row).performClick();
        Activity selector = AppDriver.next();
        AppDriver.tapRow(selector.findViewById(R.id.list_view), value);
        AppDriver.back(a, selector);
    }

    /** A raw query of the server with the app's session, as the command screens send it. */
    private static String ask(String q) throws Exception {
        String token = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), "en").getToken();
        return new String(new java.net.URL(AppDriver.server.baseUrl() + q + "&token=" + token).openStream().readAllBytes());
    }
}

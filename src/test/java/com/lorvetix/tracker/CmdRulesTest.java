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
        AppDriver.startServer();
        AppDriver.signIn("family@example.com");
        Activity all = AppDriver.start(AppMoreInfoTabOptAlarmAll.class, opt(AppMoreInfoTabOptAlarmAll.class, CAR));
        ViewGroup rows = all.findViewById(R.id.alarm_linearlayout);
        AppDriver.waitFor(() -> ((CheckBox) rows.getChildAt(0).findViewById(R.id.check_sms)).isChecked());
        CheckBox fenceSms = rows.getChildAt(6).findViewById(R.id.check_sms); // Geofence: mask bits 0x400 and 0x800
        if (fenceSms.isChecked()) fenceSms.performClick();
        all.findViewById(R.id.button_commit).performClick();
        AppDriver.waitForTip("Saved");
        JSONObject kept = new JSONObject(ask("udpcmd?cmd_num=22&did=" + CAR)).getJSONObject("data"); // sent as "0,<hex SMS-off bits>"
        assertEquals(0, kept.getInt("mask"));
        assertEquals(0xC00, kept.getInt("msg") & 0xC01);

        ((TextView) rows.getChildAt(7).findViewById(R.id.opt_sub_alarm_all_type_txt)).performClick(); // Temperature
        Activity t = AppDriver.next();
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
        AppDriver.startServer();
        AppDriver.signIn("family@example.com");
        Activity sos = AppDriver.start(AppMoreInfoTabOptSosNum.class, opt(AppMoreInfoTabOptSosNum.class, WATCH));
        TextView second = sos.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02);
        AppDriver.waitFor(() -> !((AppMoreInfoTabOptSosNum) sos).loadingDialogInShowing());
        second.setText("13800000042");
        sos.findViewById(R.id.button_commit).performClick(); // a DELETE of all three, then the numbers
        AppDriver.waitFor(() -> AppDriver.texts(sos.getWindow().getDecorView()).contains("Sent"));
        Activity again = AppDriver.start(AppMoreInfoTabOptSosNum.class, opt(AppMoreInfoTabOptSosNum.class, WATCH));
        AppDriver.waitFor(() -> ((TextView) again.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02)).length() > 0);
        assertEquals("13800000041", ((TextView) again.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01)).getText().toString());
        assertEquals("13800000042", ((TextView) again.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02)).getText().toString());

        Activity speed = AppDriver.start(AppMoreInfoTabOptAlarmSpeed.class, opt(AppMoreInfoTabOptAlarmSpeed.class, WATCH));
        AppDriver.waitFor(() -> !((AppMoreInfoTabOptAlarmSpeed) speed).loadingDialogInShowing());
        pick(speed, R.id.alarm_up_rl, 3); // 60 km/h
        pick(speed, R.id.alarm_down_rl, 2); // 10 km/h
        speed.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(speed.getWindow().getDecorView()).contains("Sent"));
        Activity read = AppDriver.start(AppMoreInfoTabOptAlarmSpeed.class, opt(AppMoreInfoTabOptAlarmSpeed.class, WATCH));
        AppDriver.waitFor(() -> AppDriver.texts(read.getWindow().getDecorView()).contains("60 km/h"));
        assertEquals("10 km/h", ((TextView) read.findViewById(R.id.alarm_down_val)).getText().toString());
    }

    @Test
    public void pushedAnswersReachTheScreenWaitingForThem() throws Exception {
        AppDriver.startServer();
        AppDriver.signIn("family@example.com");
        // TLS from the JDK, which takes the trust store AppDriver sets (Robolectric's Conscrypt does not)
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        java.security.Security.removeProvider("Conscrypt");
        try {
            pushes();
        } finally {
            java.security.Security.insertProviderAt(conscrypt, 1);
        }
    }

    private static void pushes() throws Exception {
        JWebSocketClientService ws = connect();

        // a query the device answers later (tcpcmd): cached under its number and shown ("0" linked)
        Activity cut = AppDriver.start(AppMoreInfoTabOptCutLink.class, opt(AppMoreInfoTabOptCutLink.class, CAR));
        AppDriver.waitFor(() -> cut.findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_link).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cut.findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_cut).getVisibility());

        // the call white list (testcmd 34): the query comes back as a get, the new list as a set on the white-list channel
        AppDevCallWhiteList list = AppDriver.start(AppDevCallWhiteList.class, opt(AppDevCallWhiteList.class, CAR));
        AppDriver.waitFor(() -> AppDriver.entries(list).contains("Mum"));
        assertEquals("[Dad, 13800000022, Mum, 13800000021]", AppDriver.entries(list).toString());
        assertTrue(((SwitchView) list.findViewById(R.id.alarmm_call_while)).isChecked());
        list.toSet1(null);
        Intent toDetails = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity details = AppDriver.follow(toDetails);
        ((TextView) details.findViewById(R.id.content_name)).setText("Ann");
        ((TextView) details.findViewById(R.id.content_Phone)).setText("138 0000 0023");
        details.findViewById(R.id.commit_button).performClick();
        shadowOf(list).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        AppDriver.waitFor(() -> AppDriver.entries(list).contains("Ann"));
        assertEquals("[Ann, 13800000023, Dad, 13800000022, Mum, 13800000021]", AppDriver.entries(list).toString());
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Saved"));

        // a set of another command: kept in the push history, and the screen's "sent" note goes when it arrives
        Activity speed = AppDriver.start(AppMoreInfoTabOptAlarmSpeed.class, opt(AppMoreInfoTabOptAlarmSpeed.class, WATCH));
        AppDriver.waitFor(() -> !((AppMoreInfoTabOptAlarmSpeed) speed).loadingDialogInShowing());
        speed.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(speed.getWindow().getDecorView()).contains("Sent"));
        AppDriver.waitFor(() -> !AppDriver.texts(speed.getWindow().getDecorView()).contains("Sent"));
        java.util.List<pushMsg> kept = new DbManger(AppDriver.app()).queryMsg(AppDriver.app().getStringVal4Key("loginUsr", ""));
        assertTrue(kept.stream().anyMatch(m -> m.m_szContxt.startsWith("[\"OK\",\"11\",\"" + WATCH + "\"")));
        ws.onDestroy();
    }

    /** Starts the push service as the main screen does once logged in. */
    private static JWebSocketClientService connect() {
        Intent i = new Intent("com.lorvetix.tracker.JWebSocketClientService").setPackage(AppDriver.app().getPackageName());
        i.putExtra("websocket_origin", AppContext.GetWebSocketOrigin());
        i.putExtra("websocket_url", AppContext.GetWebSocketURL());
        i.putExtra("websocket_type", true);
        JWebSocketClientService s = Robolectric.buildService(JWebSocketClientService.class, i).create().startCommand(0, 1).get();
        AppDriver.waitFor(() -> s.client != null && s.client.isOpen());
        long bound = System.currentTimeMillis() + 1500; // its init message and the bind request
        AppDriver.waitFor(() -> System.currentTimeMillis() > bound);
        return s;
    }

    @Test
    public void clockDaysPickedInTheEditorAreTheDaysTheWatchKeeps() throws Exception {
        AppDriver.startServer();
        AppDriver.signIn("family@example.com");
        AppAlarmClock list = clocks();
        assertEquals("[Medicine, 08:30, (Every day)]", AppDriver.entries(list).toString());
        ListView l = list.findViewById(R.id.safety_list);
        l.performItemClick(l.getChildAt(1), 1, 0);
        Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity edit = AppDriver.follow(parcelled(toEdit)); // as Android hands it on: the clock goes through a Parcel
        TextView repeat = edit.findViewById(R.id.repeat_val);
        assertEquals("Every day", repeat.getText().toString());
        edit.findViewById(R.id.clock_repeat_mode).performClick();
        Intent toSelector = shadowOf(edit).getNextStartedActivityForResult().intent;
        java.util.ArrayList<Integer> sunday = new java.util.ArrayList<>(java.util.List.of(0));
        shadowOf(edit).receiveResult(toSelector, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("values", sunday));
        assertEquals("Sun", repeat.getText().toString());
        edit.findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.waitFor(edit::isFinishing);
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("[Medicine, 08:30, (Sun)]", AppDriver.entries(list).toString());
        assertEquals("[Medicine, 08:30, (Sun)]", AppDriver.entries(clocks()).toString());
    }

    private static Intent parcelled(Intent i) {
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    private static AppAlarmClock clocks() throws Exception {
        return AppDriver.openEntryList(AppAlarmClock.class, opt(AppAlarmClock.class, WATCH));
    }

    /** Picks entry value in the ItemSelector a row opens. */
    private static void pick(Activity a, int row, int value) {
        a.findViewById(row).performClick();
        Intent selector = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("value", value));
    }

    /** A raw query of the server with the app's session, as the command screens send it. */
    private static String ask(String q) throws Exception {
        String token = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), "en").getToken();
        return new String(new java.net.URL(AppDriver.server.baseUrl() + q + "&token=" + token).openStream().readAllBytes());
    }

    /** The intent AppMoreInfoTab.launchTabOpt builds for an item of the options list (monitor cmd_v: car 5, watch 1). */
    private static Intent opt(Class<?> c, String did) throws Exception {
        boolean car = did.equals(CAR);
        return AppDriver.cmdIntent(c, did, car ? "4" : "5", car, car ? "Family Car" : "Grandpa Watch", car
                ? "{\"gps\":1,\"sos\":1,\"epd\":1,\"low\":1,\"vib\":1,\"spd\":1,\"shf\":1,\"efc\":1,\"wlist\":1}" : "{\"gps\":1,\"spd\":1}");
    }
}

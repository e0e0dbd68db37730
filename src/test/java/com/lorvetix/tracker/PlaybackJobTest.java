package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 13: playback of a day's track, split into trips at the stops, with the server's jsplayback script. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() {
        AppDriver.grantAll();
        // a phone set to China time: the server's track times are UTC
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }


    /** The playback button, then a line of the period menu. */
    private static void pickPeriod(AppMain m, String line) {
        AppDriver.waitFor(() -> m.findViewById(R.id.map_overlay_popup_time_txt_val) != null);
        m.findViewById(R.id.app_map_btn_status_monitor).performClick();
        Dialog d = AppDriver.waitForDialog();
        d.findViewById(AppDriver.texts(d.getWindow().getDecorView()).indexOf(line)).performClick();
    }

    /** The title and the rows of the trip list. */
    private static List<String> split(AppMain m) {
        ListView list = m.findViewById(R.id.app_fragment_playback_linear_layout_middle_list_view);
        List<String> out = new ArrayList<>(List.of(((TextView) m.findViewById(R.id.playback_divi_title)).getText().toString()));
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    private static String yesterday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
    }

    @Test
    public void yesterdayIsSplitAtTheStopsAndATripPlays() throws Exception {
        AppMain m = AppDriver.loginAndRunServices("user@example.com");
        AppDriver.tapDevice(m, "Car 1");
        pickPeriod(m, "Yesterday");
        AppDriver.waitFor(() -> m.findViewById(R.id.playback_divi_title) != null);
        // local 00:00-24:00 is 16:00-16:00 UTC: 16-20h, (stop 10 h), 6-12h, (stop 2 h), 14-15h
        List<String> texts = split(m);
        assertTrue(texts.toString(), texts.contains("Trips: total 3 trips"));
        assertTrue(texts.toString(), texts.contains("Stopped for 10 h") && texts.contains("Stopped for 2 h"));
        assertTrue(texts.toString(), texts.contains(yesterday() + " 14:00:00") && texts.contains(yesterday() + " 20:00:00"));

        ((ListView) m.findViewById(R.id.app_fragment_playback_linear_layout_middle_list_view)).performItemClick(null, 3, 3);
        SeekBar bar = m.findViewById(R.id.app_map_func_control_sub_playback_seekBar);
        TextView info = m.findViewById(R.id.playback_info_show);
        AppDriver.waitFor(() -> bar.getProgress() == 100);
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("Time: " + yesterday() + " 19:00:00"));

        // without a shortest stop the day is one trip
        m.findViewById(R.id.filter).performClick();
        m.findViewById(R.id.item_id0).performClick();
        AppDriver.waitFor(() -> split(m).contains("Trips: total 1 trips"));

        // back: the map follows the car again
        m.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.waitFor(() -> m.getMainScene() == AppMain.Scene.monitor);
        assertEquals("Car 1", ((TextView) m.findViewById(R.id.app_items_textView_title)).getText().toString());
    }

    @Test
    public void aSingleFixIsShownOnTheLocationMap() throws Exception {
        AppMain m = AppDriver.loginAndRunServices("rider@example.com");
        pickPeriod(m, "Yesterday");
        AppDriver.waitFor(() -> m.findViewById(R.id.playback_divi_title) != null);
        assertTrue(split(m).contains("Trips: total 1 trips"));
        ((ListView) m.findViewById(R.id.app_fragment_playback_linear_layout_middle_list_view)).performItemClick(null, 1, 1);
        Activity v = AppDriver.next();
        assertEquals(LocationViewBaidu.class, v.getClass());
        List<String> texts = AppDriver.texts(v.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Playback") && texts.contains(yesterday() + " 17:30:00"));
    }

    @Test
    public void aChosenPeriodIsCheckedAndAnEmptyOneGoesBackToMonitoring() throws Exception {
        AppMain m = AppDriver.loginAndRunServices("user@example.com");
        AppDriver.tapDevice(m, "Car 1");
        pickPeriod(m, "Custom");
        Activity p = AppDriver.next();
        String[] y = yesterday().split("-");
        DatePicker from = p.findViewById(R.id.start_dtpicker), to = p.findViewById(R.id.end_dtpicker);
        TimePicker fromT = p.findViewById(R.id.start_tipicker), toT = p.findViewById(R.id.end_tipicker);
        to.updateDate(Integer.parseInt(y[0]), Integer.parseInt(y[1]) - 1, Integer.parseInt(y[2]));
        from.updateDate(Integer.parseInt(y[0]), Integer.parseInt(y[1]) - 1, Integer.parseInt(y[2]));
        fromT.setHour(13);
        fromT.setMinute(0);
        toT.setHour(8);
        toT.setMinute(0);
        p.findViewById(R.id.button_commit).performClick();
        assertTrue(AppDriver.texts(AppDriver.waitForDialog().getWindow().getDecorView()).contains("The start must not be after the end."));

        from.updateDate(Integer.parseInt(y[0]) - 1, Integer.parseInt(y[1]) - 1, 1);
        p.findViewById(R.id.button_commit).performClick();
        assertTrue(AppDriver.texts(AppDriver.waitForDialog().getWindow().getDecorView()).contains("The period can be at most 5 days."));

        // 05:00-13:00 local is 21:00-05:00 UTC: the car sends no fix then
        from.updateDate(Integer.parseInt(y[0]), Integer.parseInt(y[1]) - 1, Integer.parseInt(y[2]));
        fromT.setHour(5);
        toT.setHour(13);
        p.findViewById(R.id.button_commit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
        shadowOf(m).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        AppDriver.waitFor(() -> AppDriver.texts(AppDriver.waitForDialog().getWindow().getDecorView()).contains("There is no track in this period."));
        AppDriver.waitForDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppDriver.waitFor(() -> m.getMainScene() == AppMain.Scene.monitor);
    }
}

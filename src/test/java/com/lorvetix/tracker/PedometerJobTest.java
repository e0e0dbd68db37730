package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zalneren.DbManger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the watch's steps: today's from the device (command 19), the two days before from the server, kept in table pedom. */
@RunWith(RobolectricTestRunner.class)
public class PedometerJobTest {
    private static final String DID = "868120000000182";

    @Test
    public void todayAndTheTwoDaysBeforeAreShownAndThePastDaysKept() throws Exception {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC")); // the days of the server's data are UTC days
        Pedometer4k30 p = (Pedometer4k30) AppDriver.operate("family@example.com", "Kid Watch", AppDriver.app().getString(R.string.str_app_fragment_info_tab_opt_pedometer));
        View w = p.getWindow().getDecorView();
        AppDriver.waitFor(() -> AppDriver.texts(w).contains("3512") && AppDriver.texts(w).contains("10422"));
        java.util.List<String> t = AppDriver.texts(w);
        assertEquals("[Today, 3512, 2.40, 1 h 5 min, 0.15, Yesterday, 8123, 5.6 km, 1 h 10 min, 0.31 kcal, "
                + "Day before yesterday, 10422, 7.3 km, 1 h 30 min, 0.40 kcal]", t.subList(t.indexOf("Today"), t.indexOf("Update")).toString());

        JSONObject kept = new JSONObject(new DbManger(AppDriver.app()).queryPedom(DID));
        assertEquals(8123, kept.getJSONObject(day(-1)).getInt("t_step"));
        assertEquals(10422, kept.getJSONObject(day(-2)).getInt("t_step"));
    }

    private static String day(int offset) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(new java.util.Date(System.currentTimeMillis() + offset * 86400000L));
    }
}

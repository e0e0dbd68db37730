package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.util.DevFunSet;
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
        AppDriver.startServer();
        signIn();
        Pedometer4k30 p = AppDriver.start(Pedometer4k30.class, opt());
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

    /** Logs in as the family into AppMain. */
    private static void signIn() {
        AppLogin l = AppDriver.start(AppLogin.class, new Intent(AppDriver.app(), AppLogin.class));
        ((TextView) l.findViewById(R.id.login_usr_input_account)).setText("family@example.com");
        ((TextView) l.findViewById(R.id.login_usr_password_input_val)).setText("123456");
        l.findViewById(R.id.login_button_act_login).performClick();
        Intent[] in = new Intent[1];
        AppDriver.waitFor(() -> (in[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null && in[0].getComponent() != null);
        AppDriver.follow(in[0]);
        AppDriver.waitFor(() -> AppDriver.app().m_cfg != null);
    }

    /** The intent AppMoreInfoTab.launchTabOpt builds for the pedometer item (the watch's monitor has cmd_v 1). */
    private static Intent opt() throws Exception {
        Bundle b = new Bundle();
        b.putInt("from", 2);
        b.putString("devStatus", "1");
        b.putString("devDid", DID);
        b.putString("devProtocol", "3");
        b.putString("modelId", "5");
        b.putBoolean("cmdVersion", true);
        b.putBoolean("isNewCmd", false);
        b.putString("devName", "Kid Watch");
        b.putParcelable("devCnf", AppDriver.app().DevCnfIndex("5"));
        b.putParcelable("modelFun", new DevFunSet(new JSONObject("{\"gps\":1,\"pdm\":1}")));
        return new Intent(AppDriver.app(), Pedometer4k30.class).putExtras(b);
    }
}

package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.util.DevFunSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the alarm clocks of a watch, read from it and added through the server (command 20). */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockJobTest {
    private static final String DID = "868120000000182";

    @Test
    public void anAlarmIsAddedInTheFirstFreeSlot() throws Exception {
        AppDriver.startServer();
        signIn();
        AppAlarmClock list = open();
        assertEquals("[Get up, 07:05, (Weekdays)]", rows(list));

        list.toSet(null); // the Add button
        Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
        Parcel p = Parcel.obtain(); // as Android hands it on: the clock goes through a Parcel
        toEdit.writeToParcel(p, 0);
        p.setDataPosition(0);
        Activity edit = AppDriver.follow(Intent.CREATOR.createFromParcel(p));
        assertEquals("01:00", ((TextView) edit.findViewById(R.id.time_val_txt)).getText().toString());
        edit.findViewById(R.id.app_items_imageButton_right).performClick(); // save
        AppDriver.waitFor(edit::isFinishing);
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("[Get up, 07:05, (Weekdays), Get up, 01:00, (Every day)]", rows(list));
        assertEquals("[Get up, 07:05, (Weekdays), Get up, 01:00, (Every day)]", rows(open())); // the watch keeps it
    }

    private static AppAlarmClock open() throws Exception {
        AppAlarmClock a = AppDriver.start(AppAlarmClock.class, opt(AppAlarmClock.class));
        AppDriver.waitFor(() -> a.findViewById(R.id.safety_list).getVisibility() == View.VISIBLE && !a.loadingDialogInShowing());
        return a;
    }


    private static String rows(Activity a) {
        ListView l = a.findViewById(R.id.safety_list);
        l.measure(0, 0);
        l.layout(0, 0, 1000, 2000);
        return AppDriver.texts(l).toString();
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

    /** The intent AppMoreInfoTab.launchTabOpt builds for an item of the options list (the watch's monitor has cmd_v 1). */
    private static Intent opt(Class<?> c) throws Exception {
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
        return new Intent(AppDriver.app(), c).putExtras(b);
    }
}

package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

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
        AppDriver.signIn("family@example.com");
        AppAlarmClock list = open();
        assertEquals("[Get up, 07:05, (Weekdays)]", AppDriver.entries(list).toString());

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
        assertEquals("[Get up, 07:05, (Weekdays), Get up, 01:00, (Every day)]", AppDriver.entries(list).toString());
        assertEquals("[Get up, 07:05, (Weekdays), Get up, 01:00, (Every day)]", AppDriver.entries(open()).toString()); // the watch keeps it
    }

    private static AppAlarmClock open() throws Exception {
        return AppDriver.openEntryList(AppAlarmClock.class, opt(AppAlarmClock.class));
    }


    /** The intent AppMoreInfoTab.launchTabOpt builds for an item of the options list (the watch's monitor has cmd_v 1). */
    private static Intent opt(Class<?> c) throws Exception {
        return AppDriver.cmdIntent(c, DID, "5", false, "Kid Watch", "{\"gps\":1,\"pdm\":1}");
    }
}

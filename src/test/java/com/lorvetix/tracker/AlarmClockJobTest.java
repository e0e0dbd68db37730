package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.widget.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the alarm clocks of a watch, read from it and added through the server (command 20). */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockJobTest {
    /** Add, with the hour wheel turned to its first hour, saves a 00:00 alarm that the list and the watch show. */
    @Test
    public void anAlarmIsAddedInTheFirstFreeSlot() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("family@example.com", "Kid Watch");
        AppAlarmClock list = open(tab);
        assertEquals("[Get up, 07:05, (Weekdays)]", AppDriver.entries(list).toString());

        AppDriver.tapButton(list, "Add");
        Parcel p = Parcel.obtain(); // as Android hands it on: the clock goes through a Parcel
        AppDriver.nextIntent().writeToParcel(p, 0);
        p.setDataPosition(0);
        Activity edit = AppDriver.follow(Intent.CREATOR.createFromParcel(p));
        assertEquals("01:00", ((TextView) edit.findViewById(R.id.time_val_txt)).getText().toString());
        ((WheelView) edit.findViewById(R.id.time_hour_val)).setCurrentItem(0); // the hour wheel turned to its first hour, midnight
        edit.findViewById(R.id.app_items_imageButton_right).performClick(); // save
        AppDriver.waitFor(edit::isFinishing);
        AppDriver.back(list, edit);
        assertEquals("[Get up, 07:05, (Weekdays), Get up, 00:00, (Every day)]", AppDriver.entries(list).toString());
        list.finish();
        assertEquals("[Get up, 07:05, (Weekdays), Get up, 00:00, (Every day)]", AppDriver.entries(open(tab)).toString()); // the watch keeps it
    }

    /** Taps the Operate entry "Alarm clock"; returns the list once it shows the clocks, loaded. */
    private static AppAlarmClock open(AppMoreInfoTab tab) {
        AppAlarmClock a = (AppAlarmClock) AppDriver.operate(tab, AppDriver.app().getString(R.string.clock_title));
        AppDriver.waitFor(() -> a.findViewById(R.id.safety_list).getVisibility() == View.VISIBLE && !a.loadingDialogInShowing());
        return a;
    }
}

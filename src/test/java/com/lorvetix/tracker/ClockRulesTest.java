package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;

import com.util.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** util.Clock: alarm slots as the device reports them (command 20), their repeat codes and labels. */
@RunWith(RobolectricTestRunner.class)
public class ClockRulesTest {
    @Test
    public void repeatCodesNameTheDaysSundayFirst() {
        Context ctx = AppDriver.app();
        String[][] hex = {{"7F", "Every day"}, {"5", "Thu,Sat"}, {"00", ""}};
        for (String[] h : hex) assertEquals(h[0], h[1], clock(h[0], false).getRepeat(ctx));
        String[][] dec = {{"62", "Weekdays"}, {"3", "Fri,Sat"}};
        for (String[] d : dec) assertEquals(d[0], d[1], clock(d[0], true).getRepeat(ctx));
        assertEquals("[0]", clock("40", false).getRepeat().toString()); // the selector's day indices
        assertEquals("[6, 5, 4, 3, 2, 1, 0]", clock("00", false).getRepeat().toString());

        // a clock read from the device (decimal) keeps its days when handed to the editor
        Parcel p = Parcel.obtain();
        clock("62", true).writeToParcel(p, 0);
        p.setDataPosition(0);
        assertEquals("Weekdays", Clock.CREATOR.createFromParcel(p).getRepeat(ctx));
    }

    private static Clock clock(String repeat, boolean fromDevice) {
        Clock c = new Clock(new String[]{"3", "7", "0", "", repeat}, 3);
        c.setM_cmdVersion(fromDevice);
        return c;
    }
}

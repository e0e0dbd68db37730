package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    public void slotsAreReadAsClocks() {
        Clock free = new Clock(new String[]{"0", "00", "00", "", "00"}, 4);
        assertTrue(free.isNew_clock());
        assertEquals("01:00", free.getCtime());
        assertTrue(new Clock(new String[]{"0", "00", "00", "", "127"}, 5).isNew_clock());
        assertFalse(new Clock(new String[]{"0", "00", "00", "", "62"}, 5).isNew_clock());

        Clock c = new Clock(new String[]{"3", "7", "5", "School", "3E"}, 3);
        assertTrue(c.isOpen());
        assertEquals("07:05", c.getCtime());
        assertEquals("School", c.getTag());
        assertEquals("3,3,07:05,3E,School", c.toCommitCmd());
        Clock off = new Clock(new String[]{"1", "22", "00", "", "7F"}, 4);
        assertFalse(off.isOpen()); // only flag 3 is on
        assertEquals("4,0,22:00,7F,", off.toCommitCmd());
    }

    @Test
    public void repeatCodesNameTheDaysSundayFirst() {
        Context ctx = AppDriver.app();
        String[][] hex = {{"7F", "Every day"}, {"3e", "Weekdays"}, {"41", "Weekends"}, {"40", "Sun"}, {"5", "Thu,Sat"}, {"00", ""}};
        for (String[] h : hex) assertEquals(h[0], h[1], clock(h[0], false).getRepeat(ctx));
        String[][] dec = {{"127", "Every day"}, {"62", "Weekdays"}, {"65", "Weekends"}, {"64", "Sun"}, {"3", "Fri,Sat"}};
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

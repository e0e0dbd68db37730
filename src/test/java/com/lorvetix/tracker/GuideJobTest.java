package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {
    /** Opens the guide as its caller does (AppStart: from 1; the settings' introduction row: from 18). */
    private static ActivityController<AppGuide> open(int from) {
        Intent i = new Intent(AppDriver.app(), AppGuide.class).putExtra("from", from);
        return Robolectric.buildActivity(AppGuide.class, i).setup().windowFocusChanged(true);
    }

    /** Swipes to the last page; returns its view. */
    private static View lastPage(AppGuide g) {
        ViewPager pager = g.findViewById(R.id.app_guide_pager);
        int last = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(last, false);
        AppDriver.waitFor(() -> true);
        Fragment f = g.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.app_guide_pager + ":" + last);
        return f.getView();
    }

    private static int color(Activity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void firstLaunchGuideEndsOnTheMainScreen() {
        ActivityController<AppGuide> c = open(1);
        AppGuide g = c.get();
        assertEquals(View.GONE, g.findViewById(R.id.page5).getVisibility());
        View last = lastPage(g);
        assertEquals(4, ((ViewPager) g.findViewById(R.id.app_guide_pager)).getAdapter().getCount());
        assertEquals(0xFFFF0000, color(g, R.id.page4));
        assertEquals(0xFF888888, color(g, R.id.page1));
        assertEquals(View.VISIBLE, last.findViewById(R.id.click_on_txt).getVisibility());

        // in this mode the back key does not leave the guide; a tap on the last page does
        g.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(g.isFinishing());
        last.performClick();
        Intent main = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(AppMain.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("from", 0));
        assertTrue(g.isFinishing());
        c.pause().stop().destroy();
        assertFalse(AppDriver.app().getBoolVal4Key("SPKEY_FIRST_LAUNCH_APP", true));
    }

    @Test
    public void guideFromTheSettingsGoesBack() {
        AppGuide g = open(18).get();
        View last = lastPage(g);
        assertEquals(6, ((ViewPager) g.findViewById(R.id.app_guide_pager)).getAdapter().getCount());
        assertEquals(0xFFFF0000, color(g, R.id.page6));
        assertEquals("Back", AppDriver.texts(last).get(0));
        last.findViewById(R.id.button_entry_main).performClick();
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        AppGuide again = open(18).get();
        again.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}

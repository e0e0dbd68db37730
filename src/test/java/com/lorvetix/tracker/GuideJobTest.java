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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    /** Starts the guide the app opened next (its own intent). */
    private static ActivityController<AppGuide> open() {
        Intent i = AppDriver.nextIntentOf(AppGuide.class);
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
    public void firstLaunchGuideEndsOnTheMainScreen() throws Exception {
        // a fresh install: the app's start opens the guide
        AppDriver.startServer();
        AppDriver.start(AppStart.class, new Intent(AppDriver.app(), AppStart.class));
        ActivityController<AppGuide> c = open();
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
        assertTrue(g.isFinishing());
        c.pause().stop().destroy();
        // the next start goes straight to the main screen
        AppDriver.start(AppStart.class, new Intent(AppDriver.app(), AppStart.class));
        AppDriver.nextIntentOf(AppMain.class);
    }

    @Test
    public void guideFromTheSettingsGoesBack() throws Exception {
        Activity settings = AppDriver.openSettings("user@example.com");
        settings.findViewById(R.id.app_setting_items_introduce_layout).performClick();
        AppGuide g = open().get();
        View last = lastPage(g);
        assertEquals(6, ((ViewPager) g.findViewById(R.id.app_guide_pager)).getAdapter().getCount());
        assertEquals(0xFFFF0000, color(g, R.id.page6));
        assertEquals("Back", AppDriver.texts(last).get(0));
        last.findViewById(R.id.button_entry_main).performClick();
        assertTrue(g.isFinishing());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        AppDriver.back(settings, g);
        assertFalse(settings.isFinishing());

        // the back key leaves it too
        settings.findViewById(R.id.app_setting_items_introduce_layout).performClick();
        AppGuide again = open().get();
        again.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}

package com.lorvetix.tracker;

import static android.Manifest.permission.*;
import static com.lorvetix.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutJobTest {
    @Before
    public void allowPermissions() {
        shadowOf(app()).grantPermissions(READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE, WRITE_SETTINGS, READ_CONTACTS);
    }

    private static Activity openSettings() throws Exception {
        startServer();
        Activity main = login("user@example.com", "123456");
        main.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting).performClick();
        return next();
    }

    private static List<String> rows(ListView lv) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
        return out;
    }

    private static Activity tap(Activity help, int pos) {
        ListView lv = help.findViewById(R.id.list_view);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
        return next();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void helpPagesAndAboutOpenFromTheSettings() throws Exception {
        Activity set = openSettings();
        set.findViewById(R.id.app_setting_items_Userhelp_layout).performClick();
        Activity help = next();
        assertEquals(List.of("Common problems", "Push messages", "Starting the device"), rows(help.findViewById(R.id.list_view)));

        List<String> common = rows(tap(help, 0).findViewById(R.id.problem_title_list));
        assertEquals(8, common.size());
        assertTrue(common.containsAll(List.of("The device is offline", "I cannot add a device")));
        List<String> push = rows(tap(help, 1).findViewById(R.id.problem_title_list));
        assertEquals(16, push.size());
        assertTrue(push.containsAll(List.of("No push messages arrive", "Messages after logging out")));
        Activity boot = tap(help, 2);
        assertEquals(View.VISIBLE, boot.findViewById(R.id.boot).getVisibility());
        assertNotNull(boot.findViewById(R.id.boot).getBackground());

        set.findViewById(R.id.app_setting_items_about_layout).performClick();
        List<String> about = texts(next().getWindow().getDecorView());
        assertTrue(about.toString(), about.containsAll(List.of("About", "V1.0",
                "Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " ExampleCo. All rights reserved.")));
    }

    @Test
    public void englishHasNoHelpRowAndFourVersionTapsTurnOnDeveloperMode() throws Exception {
        Activity set = openSettings();
        assertEquals(View.GONE, set.findViewById(R.id.app_setting_items_Userhelp_layout).getVisibility());

        set.findViewById(R.id.app_setting_items_about_layout).performClick();
        Activity about = next();
        View ver = about.findViewById(R.id.app_setting_items_about_sub_app_version_val);
        for (int i = 0; i < 3; i++) ver.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(about).getBoolean(AppSettingAbout.IS_DEVELOPER, false));
        ver.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(about).getBoolean(AppSettingAbout.IS_DEVELOPER, false));
    }
}

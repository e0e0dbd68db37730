package com.lorvetix.tracker;

import static android.Manifest.permission.*;
import static com.lorvetix.tracker.AppDriver.*;
import static org.junit.Assert.*;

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
        AppDriver.grantAll();
    }

    private static Activity tap(Activity help, int pos) {
        ListView lv = help.findViewById(R.id.list_view);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
        return next();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void helpPagesAndAboutOpenFromTheSettings() throws Exception {
        Activity set = openSettings("user@example.com");
        set.findViewById(R.id.app_setting_items_Userhelp_layout).performClick();
        Activity help = next();
        assertEquals(List.of("Common problems", "Push messages", "Starting the device"), adapterTexts(help.findViewById(R.id.list_view)));

        List<String> common = adapterTexts(tap(help, 0).findViewById(R.id.problem_title_list));
        assertTrue(common.containsAll(List.of("The device is offline", "I cannot add a device")));
        List<String> push = adapterTexts(tap(help, 1).findViewById(R.id.problem_title_list));
        assertTrue(push.containsAll(List.of("No push messages arrive", "Messages after logging out")));
        Activity boot = tap(help, 2);
        assertEquals(View.VISIBLE, boot.findViewById(R.id.boot).getVisibility());

        set.findViewById(R.id.app_setting_items_about_layout).performClick();
        List<String> about = texts(next().getWindow().getDecorView());
        assertTrue(about.toString(), about.containsAll(List.of("About", "V1.0",
                "Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " ExampleCo. All rights reserved.")));
    }

    @Test
    public void englishHasNoHelpRowAndFourVersionTapsTurnOnDeveloperMode() throws Exception {
        Activity set = openSettings("user@example.com");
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

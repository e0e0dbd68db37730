package com.lorvetix.tracker;

import static android.Manifest.permission.*;
import static com.lorvetix.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.ListView;

import com.widget.SwitchView;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Before
    public void allowPermissions() {
        shadowOf(app()).grantPermissions(READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE, WRITE_SETTINGS, READ_CONTACTS);
    }

    /** Hands the finished child's result back to the parent. */
    private static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void pick(ListView lv, int pos) {
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
    }

    private static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    @Test
    public void mapTypeLanguageAndSoundAreSetFromTheSettingsList() throws Exception {
        startServer();
        // the start screen takes the map choices from the server (mapCnf: bd, gg, gd)
        app().setBoolVal4Key("SPKEY_FIRST_LAUNCH_APP", false);
        start(AppStart.class, new Intent(app(), AppStart.class));
        waitFor(() -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(AppMain.class.getName());
        });
        AppMain main = (AppMain) login("user@example.com", "123456");
        main.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting).performClick();
        Activity set = next();
        assertTrue(shown(set).toString(), shown(set).contains("Baidu map"));

        // map type: Gaode; Google is shown but can't be chosen without Play services
        set.findViewById(R.id.app_setting_items_map_type_layout).performClick();
        Activity type = next();
        assertTrue(shown(type).containsAll(List.of("Baidu map", "Gaode map", "Google map (not available)")));
        assertFalse(type.findViewById(R.id.app_setting_items_map_type_google_layout).isClickable());
        type.findViewById(R.id.app_setting_items_map_type_gaode_layout).performClick();
        back(set, type);
        set.onWindowFocusChanged(true);
        assertTrue(shown(set).contains("Gaode map"));
        assertFalse(shown(set).contains("Offline map")); // only with the Baidu map

        // sound off
        assertTrue(app().getBoolVal4Key("SPKEY_APP_DEV_MANAGE_GROUP", true));
        set.findViewById(R.id.app_setting_items_sound_witch).performClick();
        assertFalse(((SwitchView) set.findViewById(R.id.app_setting_items_sound_witch)).isChecked());
        assertFalse(app().getBoolVal4Key("SPKEY_APP_DEV_MANAGE_GROUP", true));

        // language: English, confirmed: saved and the app starts again from the start screen
        set.findViewById(R.id.app_setting_items_language_layout).performClick();
        Activity lang = next();
        assertEquals(List.of("Back", "Language", "Automatic", "Chinese", "English"), shown(lang));
        pick((ListView) lang.findViewById(R.id.list_view), 4);
        back(set, lang);
        Dialog d = waitForDialog();
        d.findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals(2, app().getIntVal4Key("language_app", 0));
        assertEquals(AppStart.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // leaving the settings switches the main screen to the chosen map, and keeps it
        set.findViewById(R.id.app_items_imageButton_left).performClick();
        back(main, set);
        assertEquals(3, app().m_cfg.m_mapType);
        app().setIntVal4Key("language_app", 0);
        app().setBoolVal4Key("SPKEY_APP_DEV_MANAGE_GROUP", true);
    }

    @Test
    public void unchangedChoicesChangeNothing() throws Exception {
        startServer();
        Activity main = login("demo@example.com", "123456");
        main.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting).performClick();
        Activity set = next();

        // the map type in use, tapped again: no result
        set.findViewById(R.id.app_setting_items_map_type_layout).performClick();
        Activity type = next();
        int inUse = app().m_cfg.m_mapType;
        type.findViewById(inUse == 1 ? R.id.app_setting_items_map_type_baidu_layout : R.id.app_setting_items_map_type_gaode_layout).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(type).getResultCode());

        // the language in use: no question; another one declined: kept
        Dialog before = ShadowDialog.getLatestDialog();
        set.findViewById(R.id.app_setting_items_language_layout).performClick();
        Activity lang = next();
        pick((ListView) lang.findViewById(R.id.list_view), 2);
        back(set, lang);
        assertSame(before, ShadowDialog.getLatestDialog());
        set.findViewById(R.id.app_setting_items_language_layout).performClick();
        lang = next();
        pick((ListView) lang.findViewById(R.id.list_view), 3);
        back(set, lang);
        waitForDialog().findViewById(R.id.custom_dialog_negative).performClick();
        assertEquals(0, app().getIntVal4Key("language_app", 0));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}

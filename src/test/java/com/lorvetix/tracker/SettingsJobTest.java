package com.lorvetix.tracker;

import static android.Manifest.permission.*;
import static com.lorvetix.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.ListView;

import com.taltarex.contxt;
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
        AppDriver.grantAll();
    }

    private static void pick(ListView lv, int pos) {
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
    }

    @Test
    public void mapTypeLanguageAndSoundAreSetFromTheSettingsList() throws Exception {
        startServer();
        // the start screen takes the map choices from the server (mapCnf: bd, gg, gd)
        app().setBoolVal4Key("SPKEY_FIRST_LAUNCH_APP", false);
        start(AppStart.class, new Intent(app(), AppStart.class));
        nextIntentOf(AppMain.class);
        AppMain main = (AppMain) login("user@example.com", "123456");
        Activity set = settingsOf(main);
        assertTrue(screenTexts(set).toString(), screenTexts(set).contains("Baidu map"));

        // map type: Gaode; Google is shown but can't be chosen without Play services
        set.findViewById(R.id.app_setting_items_map_type_layout).performClick();
        Activity type = next();
        assertTrue(screenTexts(type).containsAll(List.of("Baidu map", "Gaode map", "Google map (not available)")));
        assertFalse(type.findViewById(R.id.app_setting_items_map_type_google_layout).isClickable());
        type.findViewById(R.id.app_setting_items_map_type_gaode_layout).performClick();
        AppDriver.back(set, type);
        set.onWindowFocusChanged(true);
        assertTrue(screenTexts(set).contains("Gaode map"));
        assertFalse(screenTexts(set).contains("Offline map")); // only with the Baidu map

        // sound off
        assertTrue(app().getBoolVal4Key(contxt.SpKey.SPKEY_APP_SETTING_SOUND_VIBRATION, true));
        set.findViewById(R.id.app_setting_items_sound_witch).performClick();
        assertFalse(((SwitchView) set.findViewById(R.id.app_setting_items_sound_witch)).isChecked());
        assertFalse(app().getBoolVal4Key(contxt.SpKey.SPKEY_APP_SETTING_SOUND_VIBRATION, true));

        // language: English, confirmed: saved and the app starts again from the start screen
        set.findViewById(R.id.app_setting_items_language_layout).performClick();
        Activity lang = next();
        assertEquals(List.of("Back", "Language", "Automatic", "Chinese", "English"), screenTexts(lang));
        pick((ListView) lang.findViewById(R.id.list_view), 4);
        AppDriver.back(set, lang);
        Dialog d = waitForDialog();
        d.findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals(2, app().getIntVal4Key("language_app", 0));
        assertEquals(AppStart.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // leaving the settings switches the main screen to the chosen map, and keeps it
        set.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.back(main, set);
        assertEquals(3, app().m_cfg.m_mapType);
        app().setIntVal4Key("language_app", 0);
        app().setBoolVal4Key(contxt.SpKey.SPKEY_APP_SETTING_SOUND_VIBRATION, true);
    }

    @Test
    public void unchangedChoicesChangeNothing() throws Exception {
        Activity set = openSettings("demo@demo.example");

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
        AppDriver.back(set, lang);
        assertSame(before, ShadowDialog.getLatestDialog());
        set.findViewById(R.id.app_setting_items_language_layout).performClick();
        lang = next();
        pick((ListView) lang.findViewById(R.id.list_view), 3);
        AppDriver.back(set, lang);
        waitForDialog().findViewById(R.id.custom_dialog_negative).performClick();
        assertEquals(0, app().getIntVal4Key("language_app", 0));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}

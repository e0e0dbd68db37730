package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void allowPermissions() {
        AppDriver.grant();
    }

    @Test
    public void firstLaunchTakesASessionAndOpensTheGuide() throws Exception {
        AppDriver.startServer();
        AppContext.sid = null;
        AppDriver.start(AppStart.class, new Intent(AppDriver.app(), AppStart.class));
        Activity next = AppDriver.next();
        assertEquals(AppGuide.class, next.getClass());
        assertTrue(AppContext.sid != null && !AppContext.sid.isEmpty());
    }

    @Test
    public void laterLaunchOpensTheMainScreen() throws Exception {
        AppDriver.startServer();
        AppDriver.app().setBoolVal4Key("SPKEY_FIRST_LAUNCH_APP", false);
        AppDriver.start(AppStart.class, new Intent(AppDriver.app(), AppStart.class));
        AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
        assertEquals(AppMain.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noServerOffersRetryOrExit() throws Exception {
        AppDriver.startServer();
        AppDriver.pointAt("http://127.0.0.1:1/");
        Activity a = AppDriver.start(AppStart.class, new Intent(AppDriver.app(), AppStart.class));
        Dialog d = AppDriver.waitForDialog();
        List<String> texts = AppDriver.texts(d.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(AppDriver.app().getErrorTips("unknow")));
        assertTrue(texts.contains("Retry") && texts.contains("Exit"));

        // retry asks again (still no server); exit closes the app
        d.findViewById(R.id.custom_dialog_positive).performClick();
        Dialog again = AppDriver.waitForDialog();
        AppDriver.waitFor(() -> again != d || d.isShowing());
        again.findViewById(R.id.custom_dialog_negative).performClick();
        AppDriver.waitFor(a::isFinishing);
    }
}

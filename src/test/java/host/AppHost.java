package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lorvetix.tracker.AppDriver;
import com.lorvetix.tracker.AppStart;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host of the app (a phone stands in for by Robolectric), not a test: the README's start command runs it.
 * Starts the server stand-in, launches AppStart, lets the app go on by its own flow, and prints each
 * screen it shows with its texts; pictures go to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void run() throws Exception {
        System.out.println("server stand-in at " + AppDriver.startServer().baseUrl());
        File dir = new File("target/screens");
        dir.mkdirs();
        // -Dhost.firstLaunch=false: a phone on which the app has run before (guide seen)
        if (!Boolean.parseBoolean(System.getProperty("host.firstLaunch", "true")))
            AppDriver.app().setBoolVal4Key("SPKEY_FIRST_LAUNCH_APP", false);
        // a phone whose user has allowed what the app asks for
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity a = AppDriver.start(AppStart.class, new Intent(AppDriver.app(), AppStart.class));
        Dialog shown = null;
        for (int step = 1; step <= Integer.getInteger("host.screens", 4); step++) {
            show(step, a.getClass().getSimpleName(), a.getWindow().getDecorView(), dir);
            Intent[] next = new Intent[1];
            try {
                Dialog last = shown;
                AppDriver.waitFor(() -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null
                        || (ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().isShowing()));
            } catch (AssertionError timedOut) {
                System.out.println("(the app stays on this screen)");
                return;
            }
            if (next[0] == null) {
                shown = ShadowDialog.getLatestDialog();
                show(++step, "dialog over " + a.getClass().getSimpleName(), shown.getWindow().getDecorView(), dir);
                return;
            }
            a = AppDriver.follow(next[0]);
        }
    }

    private static void show(int step, String name, View root, File dir) {
        System.out.println("== screen " + step + ": " + name);
        for (String t : AppDriver.texts(root)) System.out.println("   " + t);
        File png = new File(dir, step + "-" + name.replace(' ', '_') + ".png");
        if (AppDriver.picture(root, png.getPath())) System.out.println("   picture: " + png);
    }
}

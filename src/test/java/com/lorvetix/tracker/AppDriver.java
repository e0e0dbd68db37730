package com.lorvetix.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.TrackerServer;

/** Test helper: runs the app under Robolectric against the server stand-in of stubs/server. */
public class AppDriver {
    public static TrackerServer server;
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static Object startedIn;

    /** Ends the activities an earlier test started (their timers and receivers), once per test. */
    private static void fresh() {
        if (startedIn == RuntimeEnvironment.getApplication()) return;
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (Throwable ignored) {
                // already ended by the app
            }
        }
        started.clear();
        startedIn = RuntimeEnvironment.getApplication();
    }

    /** Starts the server on free ports and points the app at it (setting server_base). */
    public static TrackerServer startServer() throws Exception {
        fresh();
        if (server == null) {
            server = TrackerServer.start(0, "stubs/server/data.json");
            System.setProperty("javax.net.ssl.trustStore", server.trustStore);
            System.setProperty("javax.net.ssl.trustStorePassword", TrackerServer.STORE_PASS);
        }
        pointAt(server.baseUrl());
        // a phone with its shared storage mounted (the app's logs go there)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        return server;
    }

    /** Writes the setting as a user would, and the value the app read from it at start. */
    public static void pointAt(String base) {
        app().getSharedPreferences("AppContext", Context.MODE_PRIVATE).edit().putString("server_base", base).commit();
        AppContext.svrBase = base;
    }

    public static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        fresh();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        // a shown window gets the focus, as on a phone
        return c.setup().windowFocusChanged(true).get();
    }

    /** Logs in through AppLogin as a user types it; returns the main screen it opens. */
    public static Activity login(String uid, String pw) {
        AppLogin a = start(AppLogin.class, new Intent(app(), AppLogin.class));
        ((TextView) a.findViewById(R.id.login_usr_input_account)).setText(uid);
        ((TextView) a.findViewById(R.id.login_usr_password_input_val)).setText(pw);
        a.findViewById(R.id.login_button_act_login).performClick();
        return next();
    }

    /** Runs the main looper (moving its clock on) until the condition holds, at most 20 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, and starts it. */
    public static Activity next() {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return follow(i[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity follow(Intent i) {
        try {
            return start((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Dialog waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The texts shown in a view tree, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Draws the view into a PNG file (with Robolectric's native graphics); false where nothing was drawn. */
    public static boolean picture(View v, String file) {
        if (v.getWidth() == 0 || v.getHeight() == 0) return false;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            return b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}

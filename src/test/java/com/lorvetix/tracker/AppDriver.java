package com.lorvetix.tracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;


import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;



import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.TrackerServer;

/** Test helper: runs the app under Robolectric against the server stand-in of stubs/server. */
public class AppDriver {
    public static TrackerServer server;
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static Object startedIn;

    /** Ends the activities an earlier test started (their timers and receivers) and gives the server its data file's state, once per test. */
    private static void fresh() {
        if (startedIn == RuntimeEnvironment.getApplication()) return;
        // the replies still due reach the screens that asked, before these end (OkHttp names its threads by the URL while calling)
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (Throwable ignored) {
                // already ended by the app
            }
        }
        started.clear();
        startedIn = RuntimeEnvironment.getApplication();
        try {
            if (server != null) server.reset();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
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

    /** The stand-in's password of the account: the app's default demo account has its own, the others 123456. */
    public static String password(String uid) {
        return uid.equals("demo@demo.example") ? "<demo-password>" : "123456";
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
        typeLogin(uid, pw);
        return next();
    }

    // Starts AppLogin, types the account and password and taps the login key.
    public static void typeLogin(String uid, String pw) {
        AppLogin a = start(AppLogin.class, new Intent(app(), AppLogin.class));
        ((TextView) a.findViewById(R.id.login_usr_input_account)).setText(uid);
        ((TextView) a.findViewById(R.id.login_usr_password_input_val)).setText(pw);
        a.findViewById(R.id.login_button_act_login).performClick();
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
        return follow(nextIntent());
    }

    // Waits for the next activity the app starts; returns its intent, not started.
    public static Intent nextIntent() {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return i[0];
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

    // Steps several tests share.

    // Grants phone state and location (what the app asks for at start), plus the permissions given.
    public static void grant(String... more) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app()).grantPermissions(more);
    }

    // Grants what the main screen asks for: grant() plus storage, settings and contacts (and the ones given).
    public static void grantAll(String... more) {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_CONTACTS);
        shadowOf(app()).grantPermissions(more);
    }

    // Logs in through AppLogin as the account (its stand-in password); returns the intent of the screen it opens, not started.
    public static Intent loginIntent(String uid) {
        typeLogin(uid, password(uid));
        Intent[] in = new Intent[1];
        waitFor(() -> (in[0] = shadowOf(app()).getNextStartedActivity()) != null && in[0].getComponent() != null);
        return in[0];
    }

    // Logs in as the account and starts AppMain; returns once it has read the user's settings.
    public static AppMain signIn(String uid) {
        AppMain m = (AppMain) follow(loginIntent(uid));
        waitFor(() -> app().m_cfg != null);
        return m;
    }

    // Logs in as the dealer, runs the start-up services the login started and starts AppMainSaler.
    public static AppMainSaler dealer() throws Exception {
        startServer();
        Intent in = loginIntent("dealer@example.com");
        runUpdateServices();
        return (AppMainSaler) follow(in);
    }

    // Opens the side menu of the dealer's main screen; returns the view of its device list.
    public static View dealerDrawer(AppMainSaler m) {
        m.findViewById(R.id.app_items_imageButton_left).performClick();
        waitFor(() -> m.getDeviceFragment() != null && m.getDeviceFragment().getView() != null);
        return m.getDeviceFragment().getView();
    }

    // Logs in as the dealer, opens a group from the side menu and a device's details; returns their entries.
    public static AbsListView dealerDeviceOptions(String group, String name) throws Exception {
        AppMainSaler m = dealer();
        ListView lv = m.findViewById(R.id.listview);
        waitFor(() -> lv.getCount() > 1 && m.getDeviceFragment() != null);
        tapRow(dealerDrawer(m).findViewById(R.id.group_list), group);
        waitFor(() -> rowWith(lv, name) >= 0);
        tapRow(lv, name);
        AbsListView grid = next().findViewById(R.id.opt_item_list);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    // Taps the settings key under the main screen's device list; returns the settings screen it opens.
    public static Activity settingsOf(Activity main) {
        int key = R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting;
        // the device list (and its settings key) comes with a fragment the main screen adds after login
        waitFor(() -> main.findViewById(key) != null);
        main.findViewById(key).performClick();
        return next();
    }

    // Logs in as the account (its stand-in password) and opens the settings from the main screen.
    public static Activity openSettings(String uid) throws Exception {
        startServer();
        return settingsOf(login(uid, password(uid)));
    }

    // Logs in (its stand-in password) and starts AppMain; once it monitors a device it goes to the background, as under a screen opened over it.
    public static void loginToMonitor(String uid) {
        typeLogin(uid, password(uid));
        ActivityController<AppMain> main = Robolectric.buildActivity(AppMain.class, nextIntentOf(AppMain.class)).setup().windowFocusChanged(true);
        TextView title = main.get().findViewById(R.id.app_items_textView_title);
        waitFor(() -> title.getText().length() > 0 && !title.getText().toString().equals(app().getString(R.string.app_name)));
        main.pause().stop();
    }

    // Waits for the app to start an activity of the class (skipping others) and starts it.
    public static Activity nextOf(Class<?> cls) {
        return follow(nextIntentOf(cls));
    }

    // Waits for the app to start an activity of the class (skipping others); returns its intent.
    public static Intent nextIntentOf(Class<?> cls) {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null
                && i[0].getComponent() != null && i[0].getComponent().getClassName().equals(cls.getName()));
        return i[0];
    }

    // Taps the device's row in the main screen's device list (opening its group first); waits until the map follows it.
    public static void tapDevice(AppMain m, String name) {
        waitFor(() -> m.getDeviceFragment() != null && m.getDeviceFragment().getView() != null);
        ExpandableListView list = ((AppDevListFragment) m.getDeviceFragment()).getExpandableListView();
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        TextView title = m.findViewById(R.id.app_items_textView_title);
        for (int g = 0; g < a.getGroupCount(); g++) {
            int group = g;
            if (!list.isGroupExpanded(g)) {
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
                waitFor(() -> list.isGroupExpanded(group));
            }
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (texts(a.getChildView(g, c, false, null, list)).contains(name)) {
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    waitFor(() -> m.getMainScene() == AppMain.Scene.monitor && title.getText().toString().equals(name));
                    return;
                }
        }
        throw new AssertionError(name + " is not in the device list");
    }

    // Logs in as the account, taps the device in the main screen's list, then Details on its popup on the map; returns the details screen.
    public static AppMoreInfoTab details(String uid, String name) throws Exception {
        startServer();
        typeLogin(uid, password(uid));
        return details((AppMain) nextOf(AppMain.class), name);
    }

    // Taps the device in the main screen's list, then Details on its popup on the map; returns the details screen.
    public static AppMoreInfoTab details(AppMain m, String name) {
        tapDevice(m, name); // the map is cleared: the popup comes with the device's first position
        waitFor(() -> m.findViewById(R.id.map_overlay_popup_title_btn_detail) != null);
        m.findViewById(R.id.map_overlay_popup_title_btn_detail).performClick();
        return (AppMoreInfoTab) nextOf(AppMoreInfoTab.class);
    }

    // Taps the details' Operate tab, then its entry with the title; returns the screen the entry opens.
    public static Activity operate(AppMoreInfoTab tab, String title) {
        tab.findViewById(R.id.operate_layout).performClick();
        AbsListView list = tab.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.opt_item_list);
        waitFor(() -> list.getAdapter() != null && rowWith(list, title) >= 0);
        tapRow(list, title);
        return next();
    }

    // Logs in as the account, opens the device's details and taps the Operate entry with the title; returns its screen.
    public static Activity operate(String uid, String name, String title) throws Exception {
        return operate(details(uid, name), title);
    }

    // Logs in as the account; once AppMain lists the devices, runs the first UpdateInfoService start.
    public static AppMain mainWithDevices(String uid) throws Exception {
        startServer();
        AppMain m = (AppMain) login(uid, password(uid));
        waitFor(() -> m.getDeviceFragment() != null && m.getDeviceFragment().getView() != null && m.getUsrListData() != null
                && !m.getUsrListData().isEmpty() && m.getUsrListData().get(0).getDevices() != null);
        // the main screen hands the login's power to the start-up service, which runs
        Intent i = shadowOf(app()).getNextStartedService();
        while (!UpdateInfoService.ACTION_UPDATE.equals(i.getAction())) i = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(UpdateInfoService.class, i).create().startCommand(0, 1);
        return m;
    }

    // Logs in as the account (its stand-in password) and runs the start-up services the login started; returns AppMain.
    public static AppMain loginAndRunServices(String uid) throws Exception {
        startServer();
        AppMain m = (AppMain) login(uid, password(uid));
        runUpdateServices();
        return m;
    }

    // Takes the push service the main screen started once logged in, runs it and waits until its socket is open and bound to the user.
    public static ServiceController<JWebSocketClientService> pushService() throws InterruptedException {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(app()).getNextStartedService()) != null && JWebSocketClientService.ACTION_UPDATE.equals(i[0].getAction()));
        ServiceController<JWebSocketClientService> s = Robolectric.buildService(JWebSocketClientService.class, i[0]).create().startCommand(0, 1);
        waitFor(() -> s.get().client != null && s.get().client.isOpen());
        Thread.sleep(1000); // its init message and the bind request
        return s;
    }

    // Runs the UpdateInfoService starts the app made, each until it stops itself.
    public static void runUpdateServices() {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
            if (UpdateInfoService.ACTION_UPDATE.equals(i.getAction())) runService(i);
    }

    // Runs one start of UpdateInfoService until it stops itself.
    public static void runService(Intent started) {
        ServiceController<UpdateInfoService> c = Robolectric.buildService(UpdateInfoService.class, started).create().startCommand(0, 1);
        waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
    }

    // Hands a finished screen's result back to the screen that started it; the child must be finishing.
    public static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        handBack(child, parent);
    }

    // The rows a list shows, laid out on a phone-sized area.
    public static List<String> rows(ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 3000);
        return texts(lv);
    }

    // Starts a command screen that lists entries (safety_list); returns once it shows them, loaded.
    public static <T extends com.welveTo.BaseCmdCacheActivity> T openEntryList(Class<T> cls, Intent intent) {
        T a = start(cls, intent);
        waitFor(() -> a.findViewById(R.id.safety_list).getVisibility() == View.VISIBLE && !a.loadingDialogInShowing());
        return a;
    }

    // The texts of a command screen's entry list (safety_list).
    public static List<String> entries(Activity a) {
        ListView l = a.findViewById(R.id.safety_list);
        l.measure(0, 0);
        l.layout(0, 0, 1000, 2000);
        return texts(l);
    }

    // The texts of every row the list's adapter makes, in order (none while it has no adapter).
    public static List<String> adapterTexts(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
        return out;
    }

    // The texts a screen shows.
    public static List<String> screenTexts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    // Waits for a shown dialog (the latest) that shows the text.
    public static Dialog waitForTip(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    // Waits for the tip dialog (title, message, buttons) shown last; returns it.
    public static Dialog waitForTipDialog() {
        Dialog[] d = new Dialog[1];
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && texts(d[0].getWindow().getDecorView()).size() > 2);
        return d[0];
    }

    // The message of the tip dialog shown last; closes it.
    public static String tipMessage() {
        Dialog d = waitForTipDialog();
        String text = texts(d.getWindow().getDecorView()).get(1);
        d.dismiss();
        return text;
    }

    // Types the text into the one-line edit dialog the app opened next and confirms it; returns that dialog screen.
    public static Activity typeInEditDialog(String text) {
        Activity d = next();
        ((TextView) d.findViewById(R.id.dialogEdit)).setText(text);
        d.findViewById(R.id.dialogRightBtn).performClick();
        return d;
    }

    // Hands the result of a finished screen to the one that started it, as the system does.
    public static void handBack(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    // Runs the main looper a few rounds.
    public static void settle() {
        int[] n = {0};
        waitFor(() -> n[0]++ > 5);
    }

    // Row i of a list, as its adapter makes it.
    public static View row(AbsListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    // The position of the first row showing the text, or -1.
    public static int rowWith(AbsListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (texts(row(lv, i)).contains(text)) return i;
        return -1;
    }

    // Taps the first row showing the text.
    public static void tapRow(AbsListView lv, String text) {
        int i = rowWith(lv, text);
        lv.performItemClick(row(lv, i), i, 0);
    }

    // Taps the button showing the text on the screen.
    public static void tapButton(Activity a, String text) {
        View b = button(a.getWindow().getDecorView(), text);
        if (b == null) throw new AssertionError("no button " + text);
        b.performClick();
    }

    private static View button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    // The texts of every row, a line per row.
    public static String shown(AbsListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(String.join(" ", texts(row(lv, i)))).append('\n');
        return b.toString();
    }
}

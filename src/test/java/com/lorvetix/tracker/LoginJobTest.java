package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.misarex.HttpWrap;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import com.widget.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Before
    public void setUp() throws Exception {
        allow();
    }

    /** Permissions as granted on the phone; the server stand-in. */
    static void allow() throws Exception {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_CONTACTS);
        AppDriver.startServer();
    }

    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The login screen as the app shows it when nobody is logged in, with the account and password typed. */
    static AppLogin openLogin(String usr, String pw) {
        AppLogin a = AppDriver.start(AppLogin.class, new Intent(AppDriver.app(), AppLogin.class));
        type(a, usr, pw);
        return a;
    }

    static void type(AppLogin a, String usr, String pw) {
        set(a, R.id.login_usr_input_account, usr);
        set(a, R.id.login_usr_password_input_val, pw);
    }

    /** The next screen started, which must be of the class given. */
    static Intent next(Class<?> screen) {
        Intent i = AppDriver.nextIntent();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Presses a button at the foot of the main screen's device list. */
    static void listButton(AppMain m, int id) {
        AppDriver.waitFor(() -> m.getDeviceFragment() != null && m.getDeviceFragment().getView() != null);
        m.getDeviceFragment().getView().findViewById(id).performClick();
    }

    /** Waits for a message box; returns its message and presses its OK button. */
    static String tip() {
        Dialog[] box = new Dialog[1];
        AppDriver.waitFor(() -> (box[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof CustomDialog && d.isShowing()).reduce((a, b) -> b).orElse(null)) != null);
        Dialog d = box[0];
        String msg = ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString();
        d.findViewById(R.id.custom_dialog_positive).performClick();
        return msg;
    }

    @Test
    public void signInOpensTheMainScreenForTheAccount() {
        AppLogin a = openLogin("user@example.com", "123456");
        click(a, R.id.login_button_act_login);

        Intent main = next(AppMain.class);
        assertEquals(0, main.getIntExtra("loginType", -1));
        assertEquals("user@example.com", main.getStringExtra("m_szUsr"));
        assertEquals("123456", main.getStringExtra("m_szPassw"));
        assertEquals(1, AppDriver.app().getIntVal4Key("user_power", 0));
        assertNotNull(AppDriver.app().DevCnfIndex("2")); // the device config of both models

        Intent service = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(1, service.getIntExtra("power", 0));
        AppDriver.runService(service);
        assertEquals("demo@demo.example", AppDriver.app().getStringVal4Key("demoAccount1", ""));
        assertEquals(10, AppDriver.app().getIntVal4Key("refreshRate", 0));
    }

    @Test
    public void dealerAndMobileNumberAccounts() {
        AppLogin a = openLogin("", "");
        type(a, "dealer@example.com", "123456");
        click(a, R.id.login_button_act_login);
        next(AppMainSaler.class);
        assertEquals(3, AppDriver.app().getIntVal4Key("user_power", 0));

        // an 11-digit mobile number is an account too; spaces typed in it are dropped
        a = openLogin("", "");
        type(a, "137 0000 0007", "123456");
        click(a, R.id.login_button_act_login);
        assertEquals("13700000007", AppDriver.nextIntent().getStringExtra("m_szUsr"));
    }

    @Test
    public void wrongInputIsRefusedOnThePhone() {
        AppLogin a = openLogin("", "");
        String badAccount = AppDriver.app().getString(R.string.str_msgdlg_login_usr_invalid_email1);
        String badPassword = AppDriver.app().getString(R.string.str_msgdlg_login_passw_invalid);
        String[][] cases = {{"user@example", "123456", badAccount}, {"12000000000", "123456", badAccount},
                {"1380000000", "123456", badAccount}, {"user@example.com", "12345", badPassword},
                {"user@example.com", "12345678901234567890123", badPassword}};
        for (String[] c : cases) {
            type(a, c[0], c[1]);
            click(a, R.id.login_button_act_login);
            assertEquals(c[0], c[2], tip());
        }
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void theServerRefusesWrongAccounts() {
        AppLogin a = openLogin("", "");
        type(a, "user@example.com", "654321");
        click(a, R.id.login_button_act_login);
        assertEquals("The password is wrong.", tip());
        type(a, "nobody@example.com", "123456");
        click(a, R.id.login_button_act_login);
        assertEquals("There is no such account.", tip());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        // an account not activated yet leads to the activation mail
        type(a, "new@example.com", "123456");
        click(a, R.id.login_button_act_login);
        assertEquals(AppDriver.app().getString(R.string.err_56200), tip());
        Intent verify = next(AppVerifyEmail.class);
        assertEquals("new@example.com", verify.getStringExtra("loginUsr"));
    }

    /** Go on the keyboard for an account not activated yet shows its message; after Cancel, a tap on Sign in with the right account opens the main screen. */
    @Test
    public void signInStillTapsAfterTheKeyboardGoBroughtAMessage() {
        AppLogin a = openLogin("new@example.com", "123456");
        ((TextView) a.findViewById(R.id.login_usr_password_input_val)).onEditorAction(EditorInfo.IME_ACTION_GO);
        AppDriver.waitForTip(AppDriver.app().getString(R.string.err_56200)).findViewById(R.id.custom_dialog_negative).performClick();
        type(a, "user@example.com", "123456");
        View signIn = a.findViewById(R.id.login_button_act_login);
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) signIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 1, 1, 0));
        next(AppMain.class);
    }

    @Test
    public void startUpConfigIsFetchedOnlyWhenNewer() {
        // the demo account's login starts the start-up service with its power
        AppDriver.loginIntent("demo@demo.example");
        AppDriver.runUpdateServices();
        assertEquals(2, AppContext.power);
        assertEquals(1.0f, AppDriver.app().getSharedPreferences("UpdateInfoService", Context.MODE_PRIVATE).getFloat("config_en", 0), 0);
        // the version kept is sent along: the same config is not taken again
        AppDriver.app().setStringVal4Key("demoAccount1", "kept@example.com");
        AppDriver.loginIntent("demo@demo.example");
        AppDriver.runUpdateServices();
        assertEquals("kept@example.com", AppDriver.app().getStringVal4Key("demoAccount1", ""));
    }

    /** A later start of the app (the guide seen before), in a new process (nothing kept in memory): AppStart opens the main screen. */
    static AppMain relaunch() {
        HttpWrap.clearHttp();
        AppDriver.app().m_cfg = null;
        AppDriver.app().setBoolVal4Key("SPKEY_FIRST_LAUNCH_APP", false);
        AppDriver.start(AppStart.class, new Intent(AppDriver.app(), AppStart.class));
        return (AppMain) AppDriver.nextOf(AppMain.class);
    }

    @Test
    public void laterStartsLogInWithTheSavedAccount() {
        AppDriver.login("user@example.com", "123456");
        AppMain m = relaunch();
        for (int k = 0; k < 3; k++) m.findViewById(R.id.app_main_tutorial_image_view).performClick(); // first start: the tutorial
        AppDriver.waitFor(() -> m.getDeviceFragment() != null && m.getDeviceFragment().getView() != null
                && AppDriver.texts(m.getDeviceFragment().getView()).contains("Cars"));
        assertFalse(HttpWrap.getInstance(35, "", "en").getToken().isEmpty());
        for (Intent i; (i = shadowOf(AppDriver.app()).getNextStartedActivity()) != null; )
            assertNotEquals(i.toString(), AppLogin.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
    }

    @Test
    public void switchingUserEndsTheAutoLogin() {
        AppMain m = (AppMain) AppDriver.login("user@example.com", "123456");
        listButton(m, R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting);
        Intent toSettings = AppDriver.nextIntent();
        AppSettingItems s = AppDriver.start(AppSettingItems.class, toSettings);
        click(s, R.id.app_setting_items_refresh_new_usr_layout);
        shadowOf(m).receiveResult(toSettings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());

        Intent login = next(AppLogin.class);
        assertEquals("user@example.com", login.getStringExtra("loginUsr"));
        assertEquals("123456", login.getStringExtra("loginPassW"));
        // the next start asks for an account instead of logging in
        AppMain again = relaunch();
        for (int k = 0; k < 3; k++) click(again, R.id.app_main_tutorial_image_view);
        next(AppLogin.class);
    }

    @Test
    public void loginOnAnotherPhoneLeadsBackToTheLoginScreen() throws Exception {
        Activity settings = AppDriver.settingsOf(AppDriver.loginAndRunServices("user@example.com"));
        // the same account logs in on another phone
        HttpClient web = HttpClient.newHttpClient();
        String base = AppDriver.server.baseUrl(), sid = new JSONObject(web.send(HttpRequest.newBuilder(URI.create(base
                + "source?cid=other")).build(), HttpResponse.BodyHandlers.ofString()).body()).getString("sid");
        web.send(HttpRequest.newBuilder(URI.create(base + "auth/login?uid=user@example.com&pw=123456&sid=" + sid))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());

        // the next request of this phone (my account asks for the user's details) is refused: a message, then the login screen
        click(settings, R.id.app_setting_items_my_account_layout);
        AppDriver.nextOf(AppSettingMyAccount.class);
        AppDriver.start(AppUserShowDlg.class, AppDriver.nextIntent());
        assertEquals("Your account has logged in on another phone. Please log in again.", tip());
        Intent login = next(AppLogin.class);
        assertEquals("user@example.com", login.getStringExtra("loginUsr"));
    }
}

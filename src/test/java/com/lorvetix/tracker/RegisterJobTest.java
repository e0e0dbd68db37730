package com.lorvetix.tracker;

import static com.lorvetix.tracker.LoginJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    @Before
    public void setUp() throws Exception {
        allow();
    }

    /** Hands the result of the child screen to the screen that started it. */
    private static void result(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for a new picture code to be shown (the one before it: old). */
    private static Drawable newPicture(Activity a, Drawable old) {
        ImageView iv = a.findViewById(R.id.app_new_usr_register_sub_iv_msmvc);
        AppDriver.waitFor(() -> iv.getDrawable() != null && iv.getDrawable() != old);
        return iv.getDrawable();
    }

    /** Registration as AppLogin opens it after the device step (from 0: e-mail, 1: mobile number). */
    private static Intent usrIntent(int from) {
        return new Intent(AppDriver.app(), AppUsrRegister.class).putExtra("from", from).putExtra("loginUsr", "868120000000011")
                .putExtra("devImei", "868120000000011").putExtra("devSn", "110011").putExtra("errorcode", "0").putExtra("share_p", "1");
    }

    /** Moves the focus from the account field on, as the user does after typing it. */
    private static void leaveAccount(Activity a) {
        a.findViewById(R.id.app_new_usr_register_sub_ed_account).requestFocus();
        a.findViewById(R.id.app_new_usr_register_sub_ed_password).requestFocus();
    }

    @Test
    public void newAccountIsRegisteredWithItsDevice() {
        AppLogin login = openLogin("", "");
        click(login, R.id.login_rl_ll_sub_register);
        Intent toDev = AppDriver.nextIntent();
        AppDevRegister dev = AppDriver.start(AppDevRegister.class, toDev);
        set(dev, R.id.app_new_dev_register_sub_ed_imei, "868120000000091");
        set(dev, R.id.app_new_dev_register_sub_ed_code, "910091");
        click(dev, R.id.app_dev_register_button_submit);
        AppDriver.waitFor(dev::isFinishing);
        result(login, toDev, dev);

        Intent toUsr = next(AppUsrRegister.class);
        AppUsrRegister usr = AppDriver.start(AppUsrRegister.class, toUsr);
        assertEquals("E-mail address", text(usr, R.id.app_items_textView_title));
        set(usr, R.id.app_new_usr_register_sub_ed_account, "owner91@example.com");
        set(usr, R.id.app_new_usr_register_sub_ed_password, "abc123");
        set(usr, R.id.app_new_usr_register_sub_ed_verify_password, "abc123");
        click(usr, R.id.button_commit);
        assertEquals(usr.getString(R.string.str_usr_register_from_email_success), tip());
        result(login, toUsr, usr);
        assertEquals("owner91@example.com", text(login, R.id.login_usr_input_account));

        // the new account logs in and finds the device in its list
        AppMain m = (AppMain) AppDriver.login("owner91@example.com", "abc123");
        AppDriver.waitFor(() -> m.getDeviceFragment() != null && m.getDeviceFragment().getView() != null
                && AppDriver.texts(m.getDeviceFragment().getView()).contains("Default"));
        ((AppDevListFragment) m.getDeviceFragment()).getExpandableListView().expandGroup(0);
        AppDriver.waitFor(() -> AppDriver.texts(m.getDeviceFragment().getView()).contains("Tracker 91"));
    }

    @Test
    public void phoneRegistrationTakesThePictureAndTextCodes() {
        // as AppLogin opens it after the device step when the phone is not set to English
        AppUsrRegister a = AppDriver.start(AppUsrRegister.class, usrIntent(1));
        Drawable first = newPicture(a, null);
        set(a, R.id.app_new_usr_register_sub_ed_account, "13900000123");
        leaveAccount(a); // the number is checked, and a new picture is drawn
        newPicture(a, first);
        set(a, R.id.app_new_usr_register_sub_ed_password, "abc123");
        set(a, R.id.app_new_usr_register_sub_ed_verify_password, "abc123");
        set(a, R.id.app_new_usr_register_sub_ed_img_code, AppDriver.server.code("img"));
        click(a, R.id.app_new_usr_register_get_smscode);
        assertEquals("The SMS code has been sent.", tip());

        set(a, R.id.app_new_usr_register_sub_ed_phone, AppDriver.server.code("sms:13900000123"));
        click(a, R.id.button_commit);
        assertEquals(a.getString(R.string.str_usr_register_from_phone_success), tip());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13900000123", shadowOf(a).getResultIntent().getStringExtra("loginUsr"));
        assertEquals("abc123", shadowOf(a).getResultIntent().getStringExtra("loginPassW"));
    }

    @Test
    public void wrongRegistrationInputIsRefused() {
        AppDevRegister dev = AppDriver.start(AppDevRegister.class, new Intent(AppDriver.app(), AppDevRegister.class).putExtra("from", 4));
        set(dev, R.id.app_new_dev_register_sub_ed_imei, "86812000000009");
        click(dev, R.id.app_dev_register_button_submit);
        assertEquals("The IMEI must have 15 digits.", tip());
        set(dev, R.id.app_new_dev_register_sub_ed_imei, "868120000000091");
        set(dev, R.id.app_new_dev_register_sub_ed_code, "9100");
        click(dev, R.id.app_dev_register_button_submit);
        assertEquals("The key must have 6 letters or digits.", tip());

        // (the check on leaving the field reads the field once answered: a taken address goes first)
        AppUsrRegister mail = AppDriver.start(AppUsrRegister.class, usrIntent(0));
        String[][] cases = {{"me@example.com", "abc123", "abc123", "This account is already registered."},
                {"me@example", "abc123", "abc123", "Please enter a valid e-mail address"},
                {"x@example.com", "abc12", "abc12", "The password must have 6 to 22 characters."},
                {"x@example.com", "abc123", "abc124", "The two passwords are not the same."}};
        for (String[] c : cases) {
            set(mail, R.id.app_new_usr_register_sub_ed_account, c[0]);
            set(mail, R.id.app_new_usr_register_sub_ed_password, c[1]);
            set(mail, R.id.app_new_usr_register_sub_ed_verify_password, c[2]);
            click(mail, R.id.button_commit);
            assertEquals(c[0], c[3], tip());
            if (c == cases[0]) {
                leaveAccount(mail); // a taken address is told as soon as the field is left
                assertEquals("This account is already registered.", tip());
            }
        }

        AppUsrRegister phone = AppDriver.start(AppUsrRegister.class, usrIntent(1));
        newPicture(phone, null);
        set(phone, R.id.app_new_usr_register_sub_ed_account, "13900000124");
        set(phone, R.id.app_new_usr_register_sub_ed_password, "abc123");
        set(phone, R.id.app_new_usr_register_sub_ed_verify_password, "abc123");
        set(phone, R.id.app_new_usr_register_sub_ed_img_code, "x" + AppDriver.server.code("img").substring(1));
        click(phone, R.id.app_new_usr_register_get_smscode);
        assertEquals("The code is wrong.", tip());
        set(phone, R.id.app_new_usr_register_sub_ed_img_code, "123");
        click(phone, R.id.button_commit);
        assertEquals("Please enter the 4-character picture code.", tip());
        set(phone, R.id.app_new_usr_register_sub_ed_img_code, AppDriver.server.code("img"));
        click(phone, R.id.button_commit);
        assertEquals("Please enter the 4-digit SMS code.", tip());
        set(phone, R.id.app_new_usr_register_sub_ed_phone, "0000");
        click(phone, R.id.button_commit);
        assertEquals("The code is wrong.", tip());
    }

    @Test
    public void activationMailIsSentOnRequest() {
        Intent i = new Intent(AppDriver.app(), AppVerifyEmail.class).putExtra("loginUsr", "new@example.com");
        AppVerifyEmail a = AppDriver.start(AppVerifyEmail.class, i);
        assertTrue(text(a, R.id.mail_detail).endsWith("new@example.com"));
        assertEquals("The activation mail has been sent.", tip());
        click(a, R.id.send_mail_again);
        assertEquals("The activation mail has been sent.", tip());

        i.putExtra("loginUsr", "nobody@example.com");
        AppDriver.start(AppVerifyEmail.class, i);
        assertEquals("The activation mail could not be sent.", tip());
    }

    @Test
    public void accountToBindIsHandedToTheMainScreen() {
        // as AppMain.launchItem(1325, 6, ...) opens it
        Intent i = new Intent(AppDriver.app(), AppInputAccount.class).putExtra("from", 6).putExtra("tabId", 0)
                .putExtra("openNickName", "QQ user").putExtra("user_power", 1);
        AppInputAccount a = AppDriver.start(AppInputAccount.class, i);
        set(a, R.id.app_bind_account_sub_ed_account, "user@example");
        click(a, R.id.app_bind_account_button_submit);
        assertEquals("Please enter a valid mobile number.", tip());
        set(a, R.id.app_bind_account_sub_ed_account, "user@example.com");
        set(a, R.id.app_bind_account_sub_ed_password, "123456");
        click(a, R.id.app_bind_account_button_submit);
        assertEquals("The password must not be digits only.", tip());
        set(a, R.id.app_bind_account_sub_ed_password, "abc123");
        click(a, R.id.app_bind_account_button_submit);
        assertEquals(8194, shadowOf(a).getResultCode());
        assertEquals("user@example.com", shadowOf(a).getResultIntent().getStringExtra("loginUsr"));
        assertEquals("abc123", shadowOf(a).getResultIntent().getStringExtra("loginPassW"));

        // a new account: its details and device go back for the main screen to register
        AppInputAccount n = AppDriver.start(AppInputAccount.class, i);
        ((RadioGroup) n.findViewById(R.id.app_bind_account_choose_button)).check(R.id.app_bind_account_new);
        set(n, R.id.app_new_usr_register_sub_ed_account, "qq@example.com");
        set(n, R.id.app_new_usr_register_sub_ed_password, "abc123");
        set(n, R.id.app_new_usr_register_sub_ed_verify_password, "abc123");
        set(n, R.id.app_new_usr_register_sub_ed_imei, "86812000000009");
        click(n, R.id.app_bind_account_button_submit);
        assertEquals("The IMEI must have 15 digits.", tip());
        set(n, R.id.app_new_usr_register_sub_ed_imei, "868120000000091");
        set(n, R.id.app_new_usr_register_sub_ed_key, "910091");
        click(n, R.id.app_bind_account_button_submit);
        assertEquals(8194, shadowOf(n).getResultCode());
        assertEquals("868120000000091", shadowOf(n).getResultIntent().getStringExtra("imei"));
        assertEquals("qq@example.com", shadowOf(n).getResultIntent().getStringExtra("uid"));
    }
}

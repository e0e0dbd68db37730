package com.lorvetix.tracker;

import static com.lorvetix.tracker.LoginJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.misarex.HttpWrap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    @Before
    public void setUp() throws Exception {
        allow();
    }

    /** On the login screen: the register key, then the device's IMEI and key; returns the account screen the login screen opens next. */
    private static AppUsrRegister register(AppLogin login, String imei, String key) {
        click(login, R.id.login_rl_ll_sub_register);
        AppDevRegister dev = (AppDevRegister) AppDriver.next();
        set(dev, R.id.app_new_dev_register_sub_ed_imei, imei);
        set(dev, R.id.app_new_dev_register_sub_ed_code, key);
        click(dev, R.id.app_dev_register_button_submit);
        AppDriver.waitFor(dev::isFinishing);
        AppDriver.back(login, dev);
        return (AppUsrRegister) AppDriver.start(AppUsrRegister.class, next(AppUsrRegister.class));
    }

    /** Waits for a new picture code to be shown (the one before it: old). */
    private static Drawable newPicture(Activity a, Drawable old) {
        ImageView iv = a.findViewById(R.id.app_new_usr_register_sub_iv_msmvc);
        AppDriver.waitFor(() -> iv.getDrawable() != null && iv.getDrawable() != old);
        return iv.getDrawable();
    }

    /** Moves the focus from the account field on, as the user does after typing it. */
    private static void leaveAccount(Activity a) {
        a.findViewById(R.id.app_new_usr_register_sub_ed_account).requestFocus();
        a.findViewById(R.id.app_new_usr_register_sub_ed_password).requestFocus();
    }

    @Test
    public void newAccountIsRegisteredWithItsDevice() {
        AppLogin login = openLogin("", "");
        AppUsrRegister usr = register(login, "868120000000091", "910091");
        assertEquals("E-mail address", text(usr, R.id.app_items_textView_title));
        set(usr, R.id.app_new_usr_register_sub_ed_account, "owner91@example.com");
        set(usr, R.id.app_new_usr_register_sub_ed_password, "abc123");
        set(usr, R.id.app_new_usr_register_sub_ed_verify_password, "abc123");
        click(usr, R.id.button_commit);
        assertEquals(usr.getString(R.string.str_usr_register_from_email_success), tip());
        AppDriver.back(login, usr);
        assertEquals("owner91@example.com", text(login, R.id.login_usr_input_account));

        // the new account logs in and finds the device in its list
        AppMain m = (AppMain) AppDriver.login("owner91@example.com", "abc123");
        AppDriver.waitFor(() -> m.getDeviceFragment() != null && m.getDeviceFragment().getView() != null
                && AppDriver.texts(m.getDeviceFragment().getView()).contains("Default"));
        ((AppDevListFragment) m.getDeviceFragment()).getExpandableListView().expandGroup(0);
        AppDriver.waitFor(() -> AppDriver.texts(m.getDeviceFragment().getView()).contains("Tracker 91"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneRegistrationTakesThePictureAndTextCodes() {
        // a phone not set to English registers by mobile number
        AppLogin login = openLogin("", "");
        AppUsrRegister a = register(login, "868120000000011", "110011");
        assertEquals("Mobile number", text(a, R.id.app_items_textView_title));
        Drawable first = newPicture(a, null);
        set(a, R.id.app_new_usr_register_sub_ed_account, "13900000123");
        leaveAccount(a); // the number is checked, and a new picture is drawn
        newPicture(a, first);
        set(a, R.id.app_new_usr_register_sub_ed_password, "abc123");
        set(a, R.id.app_new_usr_register_sub_ed_verify_password, "abc123");
        set(a, R.id.app_new_usr_register_sub_ed_img_code, "x" + AppDriver.server.code("img").substring(1));
        click(a, R.id.app_new_usr_register_get_smscode);
        assertEquals("The code is wrong.", tip());
        set(a, R.id.app_new_usr_register_sub_ed_img_code, "123");
        click(a, R.id.button_commit);
        assertEquals("Please enter the 4-character picture code.", tip());
        set(a, R.id.app_new_usr_register_sub_ed_img_code, AppDriver.server.code("img"));
        click(a, R.id.button_commit);
        assertEquals("Please enter the 4-digit SMS code.", tip());
        click(a, R.id.app_new_usr_register_get_smscode);
        assertEquals("The SMS code has been sent.", tip());
        set(a, R.id.app_new_usr_register_sub_ed_phone, "0000");
        click(a, R.id.button_commit);
        assertEquals("The code is wrong.", tip());

        set(a, R.id.app_new_usr_register_sub_ed_phone, AppDriver.server.code("sms:13900000123"));
        click(a, R.id.button_commit);
        assertEquals(a.getString(R.string.str_usr_register_from_phone_success), tip());
        AppDriver.back(login, a);
        assertEquals("13900000123", text(login, R.id.login_usr_input_account));
        assertEquals("abc123", text(login, R.id.login_usr_password_input_val));

        // the server takes the new account
        click(login, R.id.login_button_act_login);
        assertEquals("13900000123", next(AppMain.class).getStringExtra("m_szUsr"));
    }

    @Test
    public void wrongRegistrationInputIsRefused() {
        AppLogin login = openLogin("", "");
        click(login, R.id.login_rl_ll_sub_register);
        AppDevRegister dev = (AppDevRegister) AppDriver.next();
        set(dev, R.id.app_new_dev_register_sub_ed_imei, "86812000000009");
        click(dev, R.id.app_dev_register_button_submit);
        assertEquals("The IMEI must have 15 digits.", tip());
        set(dev, R.id.app_new_dev_register_sub_ed_imei, "868120000000091");
        set(dev, R.id.app_new_dev_register_sub_ed_code, "9100");
        click(dev, R.id.app_dev_register_button_submit);
        assertEquals("The key must have 6 letters or digits.", tip());
        assertFalse(dev.isFinishing());

        // (the check on leaving the field reads the field once answered: a taken address goes first)
        AppUsrRegister mail = register(login, "868120000000011", "110011");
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
        assertFalse(mail.isFinishing());
    }

    @Test
    public void activationMailIsSentOnRequest() {
        // an account not activated yet: the login screen offers the activation mail
        AppLogin login = openLogin("", "");
        type(login, "new@example.com", "123456");
        click(login, R.id.login_button_act_login);
        assertEquals(AppDriver.app().getString(R.string.err_56200), tip());
        Intent toVerify = next(AppVerifyEmail.class);
        AppVerifyEmail a = AppDriver.start(AppVerifyEmail.class, toVerify);
        assertTrue(text(a, R.id.mail_detail).endsWith("new@example.com"));
        assertEquals("The activation mail has been sent.", tip());
        click(a, R.id.send_mail_again);
        assertEquals("The activation mail has been sent.", tip());

        // without a network the mail cannot be sent
        HttpWrap.clearHttp();
        AppDriver.pointAt("http://127.0.0.1:1/");
        try {
            AppDriver.start(AppVerifyEmail.class, toVerify);
            assertEquals("The activation mail could not be sent.", tip());
        } finally {
            HttpWrap.clearHttp();
            AppDriver.pointAt(AppDriver.server.baseUrl());
        }
    }
}

package com.lorvetix.tracker;

import static com.lorvetix.tracker.LoginJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {
    @Before
    public void setUp() throws Exception {
        allow();
    }

    /** On the login screen: "Forgot password?", then the way picked in the list (0 e-mail, 1 mobile number). */
    private static Intent forgot(AppLogin login, int way) {
        click(login, R.id.login_rl_ll_sub_forget);
        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals("[By e-mail, By mobile number]", AppDriver.texts(list.findViewById(R.id.navi_type)).toString());
        list.findViewById(way + 1).performClick();
        Intent i = next(AppForgotPassword.class);
        return i;
    }

    /** The phone screen once its picture code has arrived. */
    private static AppForgotPassword phoneScreen(Intent i) {
        AppForgotPassword a = AppDriver.start(AppForgotPassword.class, i);
        ImageView iv = a.findViewById(R.id.app_new_usr_register_sub_iv_msmvc);
        AppDriver.waitFor(() -> iv.getDrawable() != null);
        return a;
    }

    @Test
    public void resetMailIsSentToTheAccount() {
        AppLogin login = openLogin("", "");
        AppForgotPassword a = AppDriver.start(AppForgotPassword.class, forgot(login, 0));
        set(a, R.id.app_forgot_password_sub_ed_account, "user@example.com");
        click(a, R.id.app_forgot_password_button_submit);
        assertEquals("A mail to reset your password has been sent to your e-mail address.", tip());

        set(a, R.id.app_forgot_password_sub_ed_account, "user@example");
        click(a, R.id.app_forgot_password_button_submit);
        assertEquals("Please enter a valid e-mail address", tip());
        set(a, R.id.app_forgot_password_sub_ed_account, "nobody@example.com");
        click(a, R.id.app_forgot_password_button_submit);
        assertEquals("There is no such account.", tip());
    }

    @Test
    public void newPasswordIsSetWithTheTextCode() {
        AppLogin login = openLogin("", "");
        Intent toForgot = forgot(login, 1);
        AppForgotPassword a = phoneScreen(toForgot);
        set(a, R.id.app_forgot_password_sub_ed_account, "13700000008");
        set(a, R.id.app_new_usr_register_sub_ed_img_code, AppDriver.server.code("img"));
        click(a, R.id.app_new_usr_register_get_smscode);
        assertEquals("The SMS code has been sent.", tip());
        set(a, R.id.app_new_usr_register_sub_ed_phone, AppDriver.server.code("sms:13700000008"));
        click(a, R.id.button_commit);
        AppDriver.waitFor(() -> a.findViewById(R.id.reset_pwd_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.app_forgot_password_LinearLayout).getVisibility());
        set(a, R.id.edit_new_password, "new12");
        click(a, R.id.button_commit);
        assertEquals("Passwords need at least 6 characters.", tip());
        set(a, R.id.edit_new_password, "new1234567890abcd");
        click(a, R.id.button_commit);
        assertEquals("Password (6 to 16 characters)", tip());
        set(a, R.id.edit_new_password, "new123");
        click(a, R.id.button_commit);
        assertEquals("Your password has been changed.", tip());

        // back on the login screen with the account and the new password, which the server takes
        assertTrue(a.isFinishing());
        shadowOf(login).receiveResult(toForgot, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("new123", text(login, R.id.login_usr_password_input_val));
        click(login, R.id.login_button_act_login);
        assertEquals("13700000008", AppDriver.nextIntent().getStringExtra("m_szUsr"));
    }

    @Test
    public void wrongPhoneStepsAreRefused() {
        AppForgotPassword a = phoneScreen(forgot(openLogin("", ""), 1));
        String[][] cases = {{"1370000000", "1234", "Please enter a valid mobile number."},
                {"13700000007", "123", "Please enter the 4-character picture code."},
                {"13700000007", "x" + AppDriver.server.code("img").substring(1), "The code is wrong."}};
        for (String[] c : cases) {
            set(a, R.id.app_forgot_password_sub_ed_account, c[0]);
            set(a, R.id.app_new_usr_register_sub_ed_img_code, c[1]);
            click(a, R.id.app_new_usr_register_get_smscode);
            assertEquals(c[0] + " " + c[1], c[2], tip());
        }
        set(a, R.id.app_new_usr_register_sub_ed_img_code, AppDriver.server.code("img"));
        set(a, R.id.app_new_usr_register_sub_ed_phone, "12345");
        click(a, R.id.button_commit);
        assertEquals("Please enter the 4-digit SMS code.", tip());
        set(a, R.id.app_new_usr_register_sub_ed_phone, "0000");
        click(a, R.id.button_commit);
        assertEquals("The code is wrong.", tip());
        assertEquals(View.GONE, a.findViewById(R.id.reset_pwd_view).getVisibility());
    }
}

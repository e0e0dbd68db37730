package com.lorvetix.tracker;

import static com.lorvetix.tracker.LoginJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoJobTest {
    @Before
    public void setUp() throws Exception {
        allow();
    }

    @Test
    public void trialButtonSignsInWithTheDemoAccount() {
        // a fresh install: no start-up config fetched yet, the app's own default demo account
        AppLogin a = openLogin("", "");
        click(a, R.id.login_button_act_trial);
        assertEquals("demo@demo.example", text(a, R.id.login_usr_input_account));

        Intent main = next(AppMain.class);
        assertEquals("demo@demo.example", main.getStringExtra("m_szUsr"));
        assertEquals(2, AppDriver.app().getIntVal4Key("user_power", 0));
        // the shared demo account does not decide which server later logins use
        assertFalse(AppDriver.app().getSharedPreferences("AppContext", Context.MODE_PRIVATE).contains("serverbase"));
        AppDriver.runUpdateServices();
        assertEquals(2, AppContext.power);
    }

    @Test
    public void demoAccountIsLimited() {
        AppMain m = (AppMain) AppDriver.login("demo@demo.example", "<demo-password>");
        AppDriver.runUpdateServices();
        listButton(m, R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit);
        assertEquals("The demo account cannot do this.", tip());

        listButton(m, R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting);
        AppSettingItems s = AppDriver.start(AppSettingItems.class, AppDriver.nextIntent());
        click(s, R.id.app_setting_items_my_account_layout);
        assertEquals("The demo account cannot do this.", tip());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        // leaving: the demo account is not offered on the login screen
        listButton(m, R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit);
        Intent login = next(AppLogin.class);
        assertEquals("", login.getStringExtra("loginUsr"));
    }
}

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
        // the demo account comes with the start-up config (fetched after an earlier login)
        AppDriver.runService(new Intent(UpdateInfoService.ACTION_UPDATE).putExtra("power", 1));
        AppLogin a = openLogin("", "");
        click(a, R.id.login_button_act_trial);
        assertEquals("demo@example.com", text(a, R.id.login_usr_input_account));

        Intent main = next(AppMain.class);
        assertEquals("demo@example.com", main.getStringExtra("m_szUsr"));
        assertEquals(2, AppDriver.app().getIntVal4Key("user_power", 0));
        // the shared demo account does not decide which server later logins use
        assertFalse(AppDriver.app().getSharedPreferences("AppContext", Context.MODE_PRIVATE).contains("serverbase"));
        AppDriver.runUpdateServices();
        assertEquals(2, AppContext.power);
    }

    @Test
    public void demoAccountIsLimited() {
        AppMain m = (AppMain) AppDriver.login("demo@example.com", "123456");
        AppDriver.runUpdateServices();
        listButton(m, R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit);
        assertEquals("The demo account cannot do this.", tip());

        listButton(m, R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting);
        AppSettingItems s = AppDriver.start(AppSettingItems.class, AppDriver.nextIntent());
        click(s, R.id.app_setting_items_my_account_layout);
        assertEquals("The demo account cannot do this.", tip());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        // the server refuses changes too
        ModifyPassword p = AppDriver.start(ModifyPassword.class, new Intent(AppDriver.app(), ModifyPassword.class));
        set(p, R.id.edit_old_password, "123456");
        set(p, R.id.edit_new_password, "abcdef");
        set(p, R.id.edit_comfirm_password, "abcdef");
        click(p, R.id.button_commit);
        assertEquals("Your account is not allowed to do this.", tip());

        // leaving: the demo account is not offered on the login screen
        listButton(m, R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit);
        Intent login = next(AppLogin.class);
        assertEquals("", login.getStringExtra("loginUsr"));
    }
}

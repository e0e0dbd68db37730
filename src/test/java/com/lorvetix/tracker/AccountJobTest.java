package com.lorvetix.tracker;

import static com.lorvetix.tracker.LoginJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    private AppMain main;
    private Intent toSettings, toAccount;
    private AppSettingItems settings;

    @Before
    public void setUp() throws Exception {
        allow();
    }

    /** Logs in, opens the settings from the device list and "My account" there. */
    private AppSettingMyAccount myAccount(String uid) {
        main = (AppMain) AppDriver.login(uid, "123456");
        AppDriver.runUpdateServices();
        listButton(main, R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting);
        settings = AppDriver.start(AppSettingItems.class, toSettings = AppDriver.nextIntent());
        click(settings, R.id.app_setting_items_my_account_layout);
        AppSettingMyAccount a = AppDriver.start(AppSettingMyAccount.class, toAccount = AppDriver.nextIntent());
        AppDriver.waitFor(() -> !text(a, R.id.app_setting_items_my_account_sub_account_time_val_textView).isEmpty());
        return a;
    }

    @Test
    public void myAccountShowsAndSavesTheDetails() {
        AppSettingMyAccount a = myAccount("me@example.com");
        assertEquals("me@example.com", text(a, R.id.app_setting_items_my_account_sub_account_name_val_textView));
        assertEquals("Wang Fang", text(a, R.id.app_setting_items_my_account_sub_account_nickname_val_textView));
        assertEquals("User", text(a, R.id.app_setting_items_my_account_sub_account_authority_val_textView));
        assertEquals("2024-02-03 08:00:00", text(a, R.id.app_setting_items_my_account_sub_account_time_val_textView));
        assertEquals("13700000009", text(a, R.id.app_setting_items_my_account_sub_account_contact_val_textView));

        click(a, R.id.button_commit);
        assertEquals("Nothing was changed", tip());
        set(a, R.id.app_setting_items_my_account_sub_account_nickname_val_textView, "Wang F.");
        set(a, R.id.app_setting_items_my_account_sub_account_contact_val_textView, "13700000019");
        click(a, R.id.button_commit);
        AppDriver.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        AppSettingMyAccount again = AppDriver.start(AppSettingMyAccount.class, toAccount);
        AppDriver.waitFor(() -> "Wang F.".equals(text(again, R.id.app_setting_items_my_account_sub_account_nickname_val_textView)));
        assertEquals("13700000019", text(again, R.id.app_setting_items_my_account_sub_account_contact_val_textView));
    }

    @Test
    public void changedPasswordIsTheOneToLogInWith() {
        AppSettingMyAccount a = myAccount("me2@example.com");
        click(a, R.id.app_items_imageButton_right);
        Intent toPw = AppDriver.nextIntent();
        ModifyPassword p = AppDriver.start(ModifyPassword.class, toPw);
        String[][] cases = {{"123456", "abc12", "abc12", "Passwords need at least 6 characters."},
                {"123456", "abc123", "abc124", "The two passwords are not the same."},
                {"123456", "123456", "123456", "Nothing was changed"}, {"654321", "abc123", "abc123", "The old password is wrong."}};
        for (String[] c : cases) {
            set(p, R.id.edit_old_password, c[0]);
            set(p, R.id.edit_new_password, c[1]);
            set(p, R.id.edit_comfirm_password, c[2]);
            click(p, R.id.button_commit);
            assertEquals(c[3], tip());
        }
        set(p, R.id.edit_old_password, "123456");
        click(p, R.id.button_commit);
        AppDriver.waitFor(p::isFinishing);

        // the new password goes back through my account and the settings to the main screen,
        // which opens the login screen with it
        shadowOf(a).receiveResult(toPw, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        shadowOf(settings).receiveResult(toAccount, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Intent toLogin = AppDriver.nextIntent();
        assertEquals("abc123", toLogin.getStringExtra("loginPassW"));
        AppLogin login = AppDriver.start(AppLogin.class, toLogin);
        click(login, R.id.login_button_act_login);
        assertEquals("me2@example.com", AppDriver.nextIntent().getStringExtra("m_szUsr"));
    }
}

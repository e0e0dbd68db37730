package com.lorvetix.tracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 29: the dealer's sub-accounts: list, add, edit, reset the password, delete. */
@RunWith(RobolectricTestRunner.class)
public class DealerSubUsersJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grant();
    }

    @Test
    public void listsAndAddsSubAccounts() throws Exception {
        Activity am = accounts();
        ListView users = am.findViewById(R.id.user_list);
        assertTrue(AppDriver.shown(users).contains("user@example.com 2 Individual account"));
        Activity add = addDialog(am, "kiosk@example.com", "654321");
        ((Spinner) add.findViewById(R.id.admin_userType)).setSelection(1, false); // admin account
        AppDriver.settle();
        add.findViewById(R.id.dialogRightBtn).performClick();
        AppDriver.handBack(add, am);
        AppDriver.waitFor(() -> AppDriver.shown(users).contains("kiosk@example.com 0 Admin account"));
    }

    @Test
    public void checksInputResetsPasswordsAndKeepsAccountsWithDevices() throws Exception {
        Activity am = accounts();
        ListView users = am.findViewById(R.id.user_list);
        Activity add = addDialog(am, "temp", "654321");
        add.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals("Please enter a valid e-mail address", AppDriver.tipMessage());
        ((TextView) add.findViewById(R.id.admin_userName)).setText("temp@example.com");
        ((TextView) add.findViewById(R.id.admin_userPwd)).setText("12345");
        add.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals("The password must have 6 to 22 characters.", AppDriver.tipMessage());
        ((TextView) add.findViewById(R.id.admin_userPwd)).setText("123456");
        add.findViewById(R.id.dialogRightBtn).performClick();
        AppDriver.handBack(add, am);
        AppDriver.waitFor(() -> AppDriver.rowWith(users, "temp@example.com") >= 0);

        menu(users, "temp@example.com", R.id.app_dev_opt_menu_dlg_rl_ll_resetpwd_rl);
        assertTrue(AppDriver.tipMessage().matches("The password was reset. New password: \\d{6}"));

        // an account that still has devices stays; one without goes
        menu(users, "user@example.com", R.id.app_dev_opt_menu_dlg_rl_ll_delete_rl);
        assertEquals("This account still has devices and cannot be deleted", AppDriver.tipMessage());
        menu(users, "temp@example.com", R.id.app_dev_opt_menu_dlg_rl_ll_delete_rl);
        AppDriver.waitFor(() -> AppDriver.rowWith(users, "temp@example.com") < 0);
        assertTrue(AppDriver.rowWith(users, "user@example.com") >= 0);
    }

    @Test
    public void editsCustomerDetails() throws Exception {
        Activity am = accounts();
        ListView users = am.findViewById(R.id.user_list);
        Activity add = addDialog(am, "desk@example.com", "123456");
        add.findViewById(R.id.dialogRightBtn).performClick();
        AppDriver.handBack(add, am);
        AppDriver.waitFor(() -> AppDriver.rowWith(users, "desk@example.com") >= 0);
        menu(users, "desk@example.com", R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl);
        Activity ed = AppDriver.next();
        ed.findViewById(R.id.app_items_imageButton_right).performClick();
        assertEquals("Nothing was changed", ShadowToast.getTextOfLatestToast());
        ((TextView) ed.findViewById(R.id.customer_name_edit)).setText("Front Desk");
        ((TextView) ed.findViewById(R.id.phone_edit)).setText("13800000099");
        ed.findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        ed.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.handBack(ed, am);
        // the list is read again: the details come back from the server
        AppDriver.settle();
        menu(users, "desk@example.com", R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl);
        Activity again = AppDriver.next();
        assertEquals("Front Desk", ((TextView) again.findViewById(R.id.customer_name_edit)).getText().toString());
        assertEquals("13800000099", ((TextView) again.findViewById(R.id.phone_edit)).getText().toString());
    }

    /** Logs in as the dealer and opens Edit > Sub-accounts from the side menu. */
    private static Activity accounts() throws Exception {
        // the phone runs the UpdateInfoService that AppLogin starts (it records the dealer's power)
        AppMainSaler m = AppDriver.dealer();
        AppDriver.waitFor(() -> m.getDeviceFragment() != null);
        AppDriver.dealerDrawer(m).findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit).performClick();
        AppDriver.next().findViewById(R.id.app_dev_user).performClick();
        Activity am = AppDriver.next();
        ListView users = am.findViewById(R.id.user_list);
        AppDriver.waitFor(() -> users.getAdapter() != null && AppDriver.rowWith(users, "user@example.com") >= 0);
        return am;
    }

    private static Activity addDialog(Activity am, String uid, String pw) {
        am.findViewById(R.id.app_items_imageButton_right).performClick();
        Activity add = AppDriver.next();
        ((TextView) add.findViewById(R.id.admin_userName)).setText(uid);
        ((TextView) add.findViewById(R.id.admin_userPwd)).setText(pw);
        return add;
    }

    /** Opens a user's menu, picks an entry and confirms it where asked. */
    private static void menu(ListView users, String uid, int entry) {
        int i = AppDriver.rowWith(users, uid);
        users.performItemClick(AppDriver.row(users, i), i, 0);
        Dialog m = AppDriver.waitForDialog();
        m.findViewById(entry).performClick();
        if (entry == R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl) return;
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != m);
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.custom_dialog_positive).performClick();
        if (entry == R.id.app_dev_opt_menu_dlg_rl_ll_delete_rl || entry == R.id.app_dev_opt_menu_dlg_rl_ll_resetpwd_rl)
            AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != sure || AppDriver.rowWith(users, uid) < 0);
    }
}

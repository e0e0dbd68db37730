package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareDeviceJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    /** Logs in, opens device management (drawer, Edit), taps the device and Share in its menu. */
    private static Activity share(String uid, String group, String device) throws Exception {
        AppMain m = AppDriver.mainWithDevices(uid);
        m.getDeviceFragment().getView().findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit).performClick();
        Activity dm = AppDriver.next();
        ExpandableListView lv = dm.findViewById(R.id.app_dev_manage_sub_rl_pull_to_refresh_expandable_list_view);
        int g = 0;
        while (!group.equals(lv.getExpandableListAdapter().getGroup(g))) g++;
        int gg = g;
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
        AppDriver.waitFor(() -> lv.isGroupExpanded(gg));
        int c = 0;
        while (!device.equals(lv.getExpandableListAdapter().getChild(g, c))) c++;
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
        Activity menu = AppDriver.next();
        menu.findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_share_rl).performClick();
        shadowOf(dm).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        return AppDriver.next();
    }

    private static List<String> rows(ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 2000);
        return AppDriver.texts(lv);
    }

    /** The tip dialog shown next (title, message, buttons): its message; the dialog is returned in d[0]. */
    private static String tip(Dialog[] d) {
        d[0] = AppDriver.waitForTipDialog();
        return AppDriver.texts(d[0].getWindow().getDecorView()).get(1);
    }

    private static void shareWith(Activity s, String who) {
        ((EditText) s.findViewById(R.id.app_items_textView_Share_value)).setText(who);
        s.findViewById(R.id.button_commit_share).performClick();
    }

    /** Logs in as the account; the devices its list shows in its first group, once listed. */
    private static List<String> listed(String uid) throws Exception {
        AppMain m = AppDriver.mainWithDevices(uid);
        ExpandableListView list = ((AppDevListFragment) m.getDeviceFragment()).getExpandableListView();
        AppDriver.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        AppDriver.settle();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int c = 0; c < a.getChildrenCount(0); c++) out.addAll(AppDriver.texts(a.getChildView(0, c, false, null, list)));
        return out;
    }

    @Test
    public void sharesADeviceAndStopsSharing() throws Exception {
        Activity s = share("fleet@example.com", "Default", "Van 2");
        Dialog[] d = new Dialog[1];
        ListView lv = s.findViewById(R.id.setting_list);
        shareWith(s, "me@example.com");
        assertEquals(s.getString(R.string.str_msgdlg_success), tip(d));
        d[0].dismiss();
        AppDriver.waitFor(() -> rows(lv).contains("me@example.com"));
        // the account shared to finds the device in its list
        assertTrue(listed("me@example.com").contains("Van 2"));

        Activity again = share("fleet@example.com", "Default", "Van 2");
        ListView lv2 = again.findViewById(R.id.setting_list);
        AppDriver.waitFor(() -> rows(lv2).contains("me@example.com"));
        lv2.getChildAt(0).findViewById(R.id.app_items_textView_Share_listview_items).performClick();
        assertEquals(again.getString(R.string.Sharing_tips), tip(d));
        d[0].findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals(again.getString(R.string.str_app_button_success), tip(d));
        AppDriver.waitFor(() -> lv2.getAdapter().getCount() == 0);
        assertFalse(listed("me@example.com").contains("Van 2"));
    }

    @Test
    public void onlyKnownAccountsGetIt() throws Exception {
        Activity s = share("fleet@example.com", "Default", "Van 2");
        Dialog[] d = new Dialog[1];
        for (String bad : new String[]{"fleet", "fleet@example", "1380000000", "10800000000"}) {
            shareWith(s, bad);
            assertEquals(bad, s.getString(R.string.str_msgdlg_login_usr_invalid_email1), tip(d));
            d[0].dismiss();
        }
        shareWith(s, "nobody@example.com");
        assertEquals(s.getString(R.string.err_50012), tip(d));
    }
}

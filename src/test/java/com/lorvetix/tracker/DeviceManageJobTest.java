package com.lorvetix.tracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltarex.contxt;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    /** Logs in and opens device management from the drawer's Edit key. */
    private static AppDevManage manage(String uid) throws Exception {
        AppMain m = AppDriver.mainWithDevices(uid);
        m.getDeviceFragment().getView().findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit).performClick();
        return (AppDevManage) AppDriver.next();
    }

    /** Types into the one-line edit dialog the screen opened and confirms it. */
    private static void enter(Activity parent, String text) {
        AppDriver.back(parent, AppDriver.typeInEditDialog(text));
    }

    private static int group(ExpandableListView lv, String name) {
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) if (name.equals(lv.getExpandableListAdapter().getGroup(g))) return g;
        throw new AssertionError("no group " + name);
    }

    /** Opens the group (its devices are fetched when not loaded yet) and taps its first device. */
    private static void tapFirstDevice(ExpandableListView lv, String groupName) {
        int g = group(lv, groupName);
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
        AppDriver.waitFor(() -> lv.isGroupExpanded(g));
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
    }

    /** Waits for a shown dialog with this text; returns it. */
    private static android.app.Dialog tip(String text) {
        android.app.Dialog[] d = new android.app.Dialog[1];
        AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(x -> x.isShowing()
                && AppDriver.texts((d[0] = x).getWindow().getDecorView()).contains(text)));
        return d[0];
    }

    private static void click(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void renamesAndMovesADevice() throws Exception {
        AppDevManage dm = manage("fleet@example.com");
        ExpandableListView lv = dm.findViewById(R.id.app_dev_manage_sub_rl_pull_to_refresh_expandable_list_view);
        tapFirstDevice(lv, "Vans");
        Activity menu = AppDriver.next();
        menu.findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_modify_rl).performClick();
        AppDriver.back(dm, menu);
        enter(dm, "Van One");
        // the list is read again: groups closed, devices fetched on opening
        AppDriver.waitFor(() -> !lv.isGroupExpanded(group(lv, "Vans")));
        tapFirstDevice(lv, "Vans");
        assertTrue(AppDriver.rows(lv).toString(), AppDriver.rows(lv).contains("Van One"));

        // move it to Default
        menu = AppDriver.next();
        menu.findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_move_rl).performClick();
        ListView groups = menu.findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_listView);
        groups.performItemClick(null, 0, 0);
        AppDriver.back(dm, menu);
        AppDriver.waitFor(() -> !lv.isGroupExpanded(group(lv, "Vans")));
        int d = group(lv, "Default");
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(d)), d);
        AppDriver.waitFor(() -> lv.isGroupExpanded(d));
        assertTrue(AppDriver.rows(lv).toString(), AppDriver.rows(lv).containsAll(List.of("Van One", "Van 2")));

        // Exit hands the groups back to the main screen's device list
        dm.findViewById(R.id.app_dev_manage_button_exit).performClick();
        AppDriver.back(AppMain.m_instance, dm);
        ExpandableListView drawer = ((AppDevListFragment) AppMain.m_instance.getDeviceFragment()).getExpandableListView();
        drawer.expandGroup(group(drawer, "Default"));
        assertTrue(AppDriver.rows(drawer).contains("Van One"));
    }

    /** Taps a swipe-menu item of the row showing rowText. */
    private static void menu(ListView lv, String rowText, String item) {
        for (int i = 0; i < lv.getChildCount(); i++)
            if (AppDriver.texts(lv.getChildAt(i)).contains(rowText)) {
                click(lv.getChildAt(i), item);
                return;
            }
        throw new AssertionError(rowText + " not in " + AppDriver.rows(lv));
    }

    @Test
    public void addsRenamesAndDeletesAGroup() throws Exception {
        AppDevManage dm = manage("fleet@example.com");
        dm.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDevManageGroup g = (AppDevManageGroup) AppDriver.next();
        ListView lv = g.findViewById(R.id.app_dev_manage_group_sub_rl_list_view);
        tip(g.getString(R.string.str_edit_one_line_title_edit_Grouping_title));
        g.findViewById(R.id.app_dev_manage_group_sub_rl_ll_add).performClick();
        enter(g, "Trucks");
        AppDriver.waitFor(() -> AppDriver.rows(lv).contains("Trucks"));
        menu(lv, "Trucks", g.getString(R.string.str_dev_opt_menu_modify));
        enter(g, "Lorries");
        AppDriver.waitFor(() -> AppDriver.rows(lv).contains("Lorries") && !AppDriver.rows(lv).contains("Trucks"));
        menu(lv, "Lorries", g.getString(R.string.str_dev_opt_menu_del));
        tip(g.getString(R.string.str_edit_one_line_title_edit_Grouping_confirm)).findViewById(R.id.custom_dialog_positive).performClick();
        AppDriver.waitFor(() -> !AppDriver.rows(lv).contains("Lorries"));
        assertTrue(AppDriver.rows(lv).containsAll(List.of("Default", "Vans")));

        // back on the device screen, with the groups handed back
        g.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.back(dm, g);
        ExpandableListView dl = dm.findViewById(R.id.app_dev_manage_sub_rl_pull_to_refresh_expandable_list_view);
        assertEquals(lv.getAdapter().getCount(), dl.getExpandableListAdapter().getGroupCount());
        // the group list's one-time swipe tip has its own flag: Sound stays on
        assertFalse(AppDriver.app().getBoolVal4Key("SPKEY_APP_DEV_MANAGE_GROUP", true));
        assertTrue(AppDriver.app().getBoolVal4Key(contxt.SpKey.SPKEY_APP_SETTING_SOUND_VIBRATION, true));
    }

    @Test
    public void namesAreChecked() throws Exception {
        AppDevManage dm = manage("fleet@example.com");
        // a device name may not be empty
        ExpandableListView dl = dm.findViewById(R.id.app_dev_manage_sub_rl_pull_to_refresh_expandable_list_view);
        tapFirstDevice(dl, "Default");
        Activity m = AppDriver.next();
        m.findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_modify_rl).performClick();
        AppDriver.back(dm, m);
        enter(dm, "");
        tip(dm.getString(R.string.str_app_manage_edit_dev_name_tip));

        // a group name may not be blank
        dm.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDevManageGroup g = (AppDevManageGroup) AppDriver.next();
        g.findViewById(R.id.app_dev_manage_group_sub_rl_ll_add).performClick();
        enter(g, "   ");
        tip(g.getString(R.string.str_edit_one_line_title_edit_group));
    }
}

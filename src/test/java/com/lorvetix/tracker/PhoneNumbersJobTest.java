package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

/**
 * Job 19: the phone numbers of a device, each screen reached as a user does (the device in the main screen's list,
 * Details, Operate, the entry), its command sent to the server and its result shown.
 */
// the JDK's TLS for the push socket: it trusts the server stand-in through javax.net.ssl.trustStore
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class PhoneNumbersJobTest {
    private static final String FAMILY = "family@example.com";

    @Test
    public void aGuardianAddedToTheCarIsShownOnReopening() throws Exception {
        AppMoreInfoTab tab = AppDriver.details(FAMILY, "Family Car");
        AppGurdianshipNum list = (AppGurdianshipNum) loaded(AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_sos_num)));
        assertEquals("[Mum, 13800000021]", AppDriver.entries(list).toString());

        AppDriver.tapButton(list, "Add"); // the first free slot (2)
        Activity edit = AppDriver.next();
        ((TextView) edit.findViewById(R.id.sos_num_text_01)).setText("Dad");
        ((TextView) edit.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01)).setText("13800000022");
        edit.findViewById(R.id.commit_button).performClick(); // command 27: slot, number, name
        AppDriver.waitFor(edit::isFinishing);
        AppDriver.back(list, edit);
        assertEquals("[Mum, 13800000021, Dad, 13800000022]", AppDriver.entries(list).toString());
        assertEquals("[Mum, 13800000021, Dad, 13800000022]", AppDriver.entries(reopen(tab, list, R.string.str_app_fragment_info_tab_opt_sos_num)).toString());
    }

    @Test
    public void numbersTooShortAreNotSent() throws Exception {
        AppMoreInfoTab tab = AppDriver.details(FAMILY, "Family Car");
        Activity listen = AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_listen));
        TextView number = listen.findViewById(R.id.app_more_info_tab_opt_sub_listen_sv_ll_rl_et);
        View call = listen.findViewById(R.id.app_more_info_tab_opt_sub_listen_button_commit);
        for (String tooShort : new String[]{"", "138000"}) { // more than 6 characters make a number
            number.setText(tooShort);
            call.performClick();
            assertFalse("sent: \"" + tooShort + "\"", ((BaseCmdCacheActivity) listen).loadingDialogInShowing()); // each send shows "Sending…"
        }
        number.setText("1380002");
        call.performClick(); // command 10
        AppDriver.waitForTip("Saved");
        AppDriver.back(tab, back(listen));

        // the device's SIM number: read from the server, 3 characters at least
        Activity sim = AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_terminal_number_opt));
        TextView simNumber = sim.findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_sv_ll_rl_et);
        AppDriver.waitFor(() -> simNumber.getText().toString().equals("13900000051"));
        simNumber.setText("13");
        sim.findViewById(R.id.button_commit).performClick();
        assertEquals(text(R.string.input_device_phone_hint), AppDriver.tipMessage());
        simNumber.setText("13900000099");
        sim.findViewById(R.id.button_commit).performClick();
        AppDriver.waitForTip("Saved");
        AppDriver.back(tab, back(sim));
        Activity again = AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_terminal_number_opt));
        TextView shown = again.findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_sv_ll_rl_et);
        AppDriver.waitFor(() -> shown.getText().length() > 0);
        assertEquals("13900000099", shown.getText().toString());
    }

    @Test
    public void clearedNumbersLeaveTheWatch() throws Exception {
        AppMoreInfoTab tab = AppDriver.details(FAMILY, "Kid Watch");
        // SOS numbers (command 6): the commit clears all three, then sends the fields
        Activity sos = loaded(AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_sos_manage_num)));
        assertEquals("[13800000031, 13800000032, ]", sosNumbers(sos).toString());
        ((TextView) sos.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02)).setText("");
        commit(sos);
        assertEquals("[13800000031, , ]", sosNumbers(reopen(tab, sos, R.string.str_app_fragment_info_tab_opt_sos_manage_num)).toString());

        // master number (command 5): an empty field deletes it, a number sets it
        Activity master = loaded(AppDriver.operate(tab, text(R.string.str_app_fragment_info_tab_opt_master_num)));
        assertEquals("13800000033", masterNumber(master).getText().toString());
        masterNumber(master).setText("");
        commit(master);
        master = reopen(tab, master, R.string.str_app_fragment_info_tab_opt_master_num);
        assertEquals("", masterNumber(master).getText().toString());
        masterNumber(master).setText("13800000034");
        commit(master);
        assertEquals("13800000034", masterNumber(reopen(tab, master, R.string.str_app_fragment_info_tab_opt_master_num)).getText().toString());
    }

    @Test
    public void theWhiteListRefusesANumberItHolds() throws Exception {
        AppMoreInfoTab tab = AppDriver.details(FAMILY, "Family Car");
        ServiceController<JWebSocketClientService> ws = AppDriver.pushService(); // the list comes back pushed on it
        AppDevCallWhiteList list = (AppDevCallWhiteList) AppDriver.operate(tab, text(R.string.white_list_title));
        AppDriver.waitFor(() -> AppDriver.entries(list).contains("Dad"));
        assertTrue(AppDriver.entries(list).containsAll(List.of("Dad", "13800000022", "Mum", "13800000021")));

        AppDriver.tapRow((ListView) list.findViewById(R.id.safety_list), "Dad");
        Activity details = AppDriver.next();
        TextView name = details.findViewById(R.id.content_name), phone = details.findViewById(R.id.content_Phone);
        assertEquals("[Dad, 13800000022]", List.of(name.getText().toString(), phone.getText().toString()).toString());
        name.setText("");
        details.findViewById(R.id.commit_button).performClick();
        assertEquals(text(R.string.str_Phone_Empty), AppDriver.tipMessage());
        name.setText("Dad");
        phone.setText("138 0000 0021"); // Mum's
        details.findViewById(R.id.commit_button).performClick();
        AppDriver.back(list, details);
        assertEquals(text(R.string.name_phonde_not_repeated), AppDriver.tipMessage());
        assertFalse(list.loadingDialogInShowing()); // nothing sent
        assertTrue(AppDriver.entries(list).containsAll(List.of("Dad", "13800000022", "Mum", "13800000021")));
        ws.destroy();
    }

    private static String text(int id) {
        return AppDriver.app().getString(id);
    }

    // Waits until a command screen has its query answered.
    private static Activity loaded(Activity a) {
        AppDriver.waitFor(() -> !((BaseCmdCacheActivity) a).loadingDialogInShowing());
        return a;
    }

    // Taps the screen's back key; returns the screen, finishing.
    private static Activity back(Activity a) {
        a.findViewById(R.id.app_items_imageButton_left).performClick();
        AppDriver.waitFor(a::isFinishing);
        return a;
    }

    // Leaves the command screen by its back key and opens the entry again from the details' Operate tab; returns it loaded.
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T reopen(AppMoreInfoTab tab, T screen, int entry) {
        AppDriver.back(tab, back(screen));
        return (T) loaded(AppDriver.operate(tab, text(entry)));
    }

    // Taps the screen's commit key; waits for its note that the device was sent the command.
    private static void commit(Activity a) {
        a.findViewById(R.id.button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.screenTexts(a).contains("Sent"));
    }

    private static TextView masterNumber(Activity master) {
        return master.findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_01);
    }

    private static List<String> sosNumbers(Activity sos) {
        return List.of(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01, R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02,
                R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_03).stream().map(id -> ((TextView) sos.findViewById(id)).getText().toString()).toList();
    }
}

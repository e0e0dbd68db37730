package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the phone numbers of a device (guardians, its SIM number), read and set through the server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumbersJobTest {
    private static final String DID = "868120000000181";

    @Test
    public void aGuardianNumberIsAddedAndTheSimNumberChanged() throws Exception {
        AppDriver.startServer();
        AppDriver.signIn("family@example.com");
        AppGurdianshipNum list = openGuardians();
        assertEquals("[Mum, 13800000021]", AppDriver.entries(list).toString());

        list.toSet(null); // the Add button
        Intent toEdit = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity edit = AppDriver.next();
        ((TextView) edit.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01)).setText("13800000022");
        ((TextView) edit.findViewById(R.id.sos_num_text_01)).setText("Dad");
        edit.findViewById(R.id.commit_button).performClick();
        AppDriver.waitFor(edit::isFinishing);
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("[Mum, 13800000021, Dad, 13800000022]", AppDriver.entries(list).toString());
        assertEquals("[Mum, 13800000021, Dad, 13800000022]", AppDriver.entries(openGuardians()).toString()); // the device keeps it

        AppMoreInfoTabOptTerminalNumber sim = AppDriver.start(AppMoreInfoTabOptTerminalNumber.class, opt(AppMoreInfoTabOptTerminalNumber.class));
        TextView number = sim.findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_sv_ll_rl_et);
        sim.findViewById(R.id.app_items_imageButton_right).performClick(); // read from the server
        AppDriver.waitFor(() -> number.getText().toString().equals("13900000051"));
        number.setText("13900000099");
        sim.findViewById(R.id.button_commit).performClick();
        AppDriver.waitForTip("Saved");
        number.setText("");
        sim.findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.waitFor(() -> number.getText().toString().equals("13900000099"));
    }

    private static AppGurdianshipNum openGuardians() throws Exception {
        return AppDriver.openEntryList(AppGurdianshipNum.class, opt(AppGurdianshipNum.class));
    }


    /** The intent AppMoreInfoTab.launchTabOpt builds for an item of the options list (the device's monitor has cmd_v 5). */
    private static Intent opt(Class<?> c) throws Exception {
        return AppDriver.cmdIntent(c, DID, "4", true, "Family Car", "{\"gps\":1,\"sos\":1,\"lst\":1,\"wlist\":1}");
    }
}

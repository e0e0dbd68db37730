package com.lorvetix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.util.DevFunSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: the phone numbers of a device (guardians, its SIM number), read and set through the server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumbersJobTest {
    private static final String DID = "868120000000181";

    @Test
    public void aGuardianNumberIsAddedAndTheSimNumberChanged() throws Exception {
        AppDriver.startServer();
        signIn();
        AppGurdianshipNum list = openGuardians();
        assertEquals("[Mum, 13800000021]", rows(list));

        list.toSet(null); // the Add button
        Intent toEdit = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity edit = AppDriver.next();
        ((TextView) edit.findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01)).setText("13800000022");
        ((TextView) edit.findViewById(R.id.sos_num_text_01)).setText("Dad");
        edit.findViewById(R.id.commit_button).performClick();
        AppDriver.waitFor(edit::isFinishing);
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("[Mum, 13800000021, Dad, 13800000022]", rows(list));
        assertEquals("[Mum, 13800000021, Dad, 13800000022]", rows(openGuardians())); // the device keeps it

        AppMoreInfoTabOptTerminalNumber sim = AppDriver.start(AppMoreInfoTabOptTerminalNumber.class, opt(AppMoreInfoTabOptTerminalNumber.class));
        TextView number = sim.findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_sv_ll_rl_et);
        sim.findViewById(R.id.app_items_imageButton_right).performClick(); // read from the server
        AppDriver.waitFor(() -> number.getText().toString().equals("13900000051"));
        number.setText("13900000099");
        sim.findViewById(R.id.button_commit).performClick();
        tip("Saved");
        number.setText("");
        sim.findViewById(R.id.app_items_imageButton_right).performClick();
        AppDriver.waitFor(() -> number.getText().toString().equals("13900000099"));
    }

    private static AppGurdianshipNum openGuardians() throws Exception {
        AppGurdianshipNum a = AppDriver.start(AppGurdianshipNum.class, opt(AppGurdianshipNum.class));
        ListView l = a.findViewById(R.id.safety_list);
        AppDriver.waitFor(() -> l.getVisibility() == View.VISIBLE && !a.loadingDialogInShowing());
        return a;
    }

    private static String rows(Activity a) {
        ListView l = a.findViewById(R.id.safety_list);
        l.measure(0, 0);
        l.layout(0, 0, 1000, 2000);
        return AppDriver.texts(l).toString();
    }


    private static void tip(String text) {
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
    }

    /** Logs in as the family into AppMain. */
    private static void signIn() {
        AppLogin l = AppDriver.start(AppLogin.class, new Intent(AppDriver.app(), AppLogin.class));
        ((TextView) l.findViewById(R.id.login_usr_input_account)).setText("family@example.com");
        ((TextView) l.findViewById(R.id.login_usr_password_input_val)).setText("123456");
        l.findViewById(R.id.login_button_act_login).performClick();
        Intent[] in = new Intent[1];
        AppDriver.waitFor(() -> (in[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null && in[0].getComponent() != null);
        AppDriver.follow(in[0]);
        AppDriver.waitFor(() -> AppDriver.app().m_cfg != null);
    }

    /** The intent AppMoreInfoTab.launchTabOpt builds for an item of the options list (the device's monitor has cmd_v 5). */
    private static Intent opt(Class<?> c) throws Exception {
        Bundle b = new Bundle();
        b.putInt("from", 2);
        b.putString("devStatus", "1");
        b.putString("devDid", DID);
        b.putString("devProtocol", "3");
        b.putString("modelId", "4");
        b.putBoolean("cmdVersion", true);
        b.putBoolean("isNewCmd", true);
        b.putString("devName", "Family Car");
        b.putParcelable("devCnf", AppDriver.app().DevCnfIndex("4"));
        b.putParcelable("modelFun", new DevFunSet(new JSONObject("{\"gps\":1,\"sos\":1,\"lst\":1,\"wlist\":1}")));
        return new Intent(AppDriver.app(), c).putExtras(b);
    }
}

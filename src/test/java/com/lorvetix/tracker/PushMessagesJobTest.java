package com.lorvetix.tracker;

import static android.Manifest.permission.*;
import static com.lorvetix.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.melvirex.*;
import com.misarex.*;
import com.util.PushSetting;
import com.valmezo.WheelView;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.*;

// the JDK's TLS: it trusts the server stand-in through javax.net.ssl.trustStore
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class PushMessagesJobTest {
    static final String DID = "868120000000252";

    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    private static void tap(ListView lv, int pos) {
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
    }

    private static Activity history(Activity main) {
        settingsOf(main).findViewById(R.id.app_setting_items_push_layout).performClick();
        next().findViewById(R.id.app_setting_items_button_ok).performClick();
        return next();
    }

    /** The push SDK (JPush) delivers a notification with these extras. */
    private static void jpush(String extra, String alert) {
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setClass(app(), OwerPushReceiver.class)
                .putExtra("cn.jpush.android.EXTRA", extra).putExtra("cn.jpush.android.ALERT", alert).putExtra("cn.jpush.android.NOTIFICATION_ID", 7001));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCommandResultArrivesByWebsocketAndIsReadInTheHistory() throws Exception {
        startServer();
        Activity main = login("misc@example.com", "123456");
        ServiceController<JWebSocketClientService> svc = pushService(); // the push service the main screen starts
        // SOS numbers set (as AppMoreInfoTabOptSosNum sends them): the device's answer comes as a push
        HttpWrap.getInstance(35, AppContext.GetServiceAddress(), "en").cmdNew(DID, "0", "{\"val1\":\"13800000092\"}", "6", "Pet Tag", "1",
                new MyCallback() {
                    public void onStart() {}

                    public void onSuccess(String tag, Object data) {}

                    public void onFailure(String tag, Object data) {}
                }, "POST", false);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
        String result = "SOS numbers / Guardian numbers\t set at ";
        assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.extras.getString(Notification.EXTRA_TEXT).startsWith(result)));

        ListView lv = history(main).findViewById(android.R.id.list);
        List<String> row = adapterTexts(lv);
        assertEquals(4, row.size());
        assertTrue(row.toString(), row.get(0).equals("Pet Tag") && row.get(2).startsWith(result) && row.get(3).equals("Unread"));
        tap(lv, 0);
        List<String> d = screenTexts(next());
        assertTrue(d.toString(), d.get(0).equals("Report") && d.get(1).equals("Pet Tag") && d.get(3).startsWith(result));
        waitFor(() -> adapterTexts(lv).get(3).equals("Read"));
        svc.destroy();
    }

    @Test
    public void anAlarmWithAPositionShowsOnTheMapAndInTheDevicePushTab() throws Exception {
        startServer();
        Activity main = login("misc@example.com", "123456");
        jpush("{\"time\":\"2024-06-01 08:30:00\",\"mt\":\"1\",\"dname\":\"Pet Tag\",\"lat\":\"22.5431\",\"lng\":\"113.9342\",\"alias\":[\"u9201\"]}",
                "SOS alarm");
        Activity h = history(main);
        ListView lv = h.findViewById(android.R.id.list);
        assertEquals(List.of("Pet Tag", "2024-06-01 08:30:00", "SOS alarm", "Unread"), adapterTexts(lv));
        tap(lv, 0); // the Baidu map is the one in use
        Activity map = next();
        assertEquals(PushViewBaidu.class, map.getClass());
        assertEquals(List.of("Alarm", "Pet Tag", "2024-06-01 08:30:00", "SOS alarm", "Center on the alarm"), screenTexts(map));
        h.finish();

        // the push tab of the device screen lists it, read now
        main.findViewById(R.id.app_items_imageButton_right).performClick(); // details of the device
        Activity tab = next();
        tab.findViewById(R.id.notify_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> t = screenTexts(tab);
        assertTrue(t.toString(), t.containsAll(List.of("Pet Tag", "2024-06-01 08:30:00", "SOS alarm", "Read")));
    }

    @Test
    public void pushHoursAndDaysAreSavedAndEqualHoursRefused() throws Exception {
        Activity set = openSettings("misc@example.com");
        set.findViewById(R.id.app_setting_items_push_layout).performClick();
        Activity push = next();
        ViewGroup sw = push.findViewById(R.id.app_setting_items_sub_ll_switch), mon = push.findViewById(R.id.app_setting_items_sub_ll_monday);
        sw.getChildAt(sw.getChildCount() - 1).performClick(); // off
        mon.getChildAt(mon.getChildCount() - 1).performClick(); // Monday off

        push.findViewById(R.id.app_setting_items_sub_duration_rl).performClick();
        AlertDialog hours = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) hours.findViewById(R.id.app_setting_items_push_duration_picker_start_wheelview)).setCurrentItem(9);
        ((WheelView) hours.findViewById(R.id.app_setting_items_push_duration_picker_end_wheelview)).setCurrentItem(8); // 09:00 - 09:00
        hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The start and end hours must differ."));
        push.findViewById(R.id.app_setting_items_sub_duration_rl).performClick();
        hours = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) hours.findViewById(R.id.app_setting_items_push_duration_picker_start_wheelview)).setCurrentItem(8);
        ((WheelView) hours.findViewById(R.id.app_setting_items_push_duration_picker_end_wheelview)).setCurrentItem(19);
        hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("08:00 - 20:00", ((TextView) push.findViewById(R.id.app_setting_items_sub_duration_rl_val_tv)).getText().toString());

        push.findViewById(R.id.app_items_imageButton_right).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        PushSetting saved = app().m_db.queryCfg("misc@example.com").pushSetting; // as stored
        assertFalse(saved.m_bEnable);
        assertEquals(8, saved.m_iHourStart);
        assertEquals(20, saved.m_iHourEnd);
        assertEquals(0x1011111, saved.m_iWeekBit);
        set.onWindowFocusChanged(true);
        assertTrue(screenTexts(set).containsAll(List.of("Push", "Off")));
    }

    @Test
    public void pushesWithoutTimeTypeOrDeviceAreDropped() throws Exception {
        startServer();
        login("misc@example.com", "123456");
        jpush("{\"time\":\"2024-06-01\",\"mt\":\"1\",\"dname\":\"Pet Tag\"}", "short time");
        jpush("{\"time\":\"2024-06-01 08:30:00\",\"dname\":\"Pet Tag\"}", "no type");
        jpush("{\"time\":\"2024-06-01 08:30:00\",\"mt\":\"1\",\"dname\":\"\"}", "no device");
        jpush("{}", "nothing");
        assertNull(app().m_db.queryMsg("misc@example.com"));
        jpush("{\"time\":\"2024-06-01 08:30:00\",\"mt\":\"2\",\"dname\":\"Pet Tag\"}", "Low battery");
        assertEquals("Low battery", app().m_db.queryMsg("misc@example.com").get(0).m_szContxt);
    }
}

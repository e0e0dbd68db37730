package com.lorvetix.tracker;

import static android.Manifest.permission.*;
import static com.lorvetix.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.misarex.HttpWrap;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpiryRecordJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    /** The rows of the list on page n, as shown. */
    private static List<String> page(ExpireRecord r, int n) {
        String[] cls = {"ExpireDeviceOutFragment", "ExpireDeviceSoonFragment", "ExpireSimOutFragment", "ExpireSimSoonFragment"};
        Fragment f = r.getSupportFragmentManager().getFragments().stream().filter(x -> x.getClass().getSimpleName().equals(cls[n])).findFirst().get();
        ListView lv = f.getView().findViewById(n == 1 ? R.id.exdevsoon : R.id.exdevout);
        List<String> out = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
        return out;
    }

    /** Logs in as the owner of a device whose service ends in 20 days; returns what the reminder notification opens. */
    private static Intent reminder() throws Exception {
        startServer();
        login("misc@example.com", "123456");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.str_app_main_remind_str), n.extras.getString(Notification.EXTRA_TEXT));
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void expiredAndValidDevicesAndSimDataArePaged() throws Exception {
        ExpireRecord r = (ExpireRecord) follow(reminder());
        ViewPager pager = r.findViewById(R.id.expire_pager);
        waitFor(() -> pager.getAdapter() != null);
        waitFor(() -> r.getSupportFragmentManager().getFragments().size() == 4);

        assertEquals(List.of("Old Tracker", "868120000000251", "2021-03-31"), page(r, 0));
        assertEquals(List.of("Pet Tag", "868120000000252", LocalDate.now(ZoneOffset.UTC).plusDays(20).toString()), page(r, 1));
        assertEquals(List.of("868120000000251", "13900000251"), page(r, 2));
        assertEquals(List.of("868120000000252", "13900000252", "380.0M"), page(r, 3));

        // the tabs and the pages follow each other
        RadioGroup tabs = r.findViewById(R.id.expire_tabs);
        assertEquals(R.id.expire_tab_dev_out, tabs.getCheckedRadioButtonId());
        tabs.check(R.id.expire_tab_sim_out);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(R.id.expire_tab_dev_soon, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void noServerShowsTheErrorAndNoPages() throws Exception {
        Intent tapped = reminder();
        HttpWrap.clearHttp(); // a new connection, to a server that is not there
        pointAt("http://127.0.0.1:1/");
        try {
            ExpireRecord r = (ExpireRecord) follow(tapped);
            List<String> t = texts(waitForDialog().getWindow().getDecorView());
            assertTrue(t.toString(), t.contains(app().getErrorTips("unknow")));
            assertNull(((ViewPager) r.findViewById(R.id.expire_pager)).getAdapter());
        } finally {
            HttpWrap.clearHttp();
            startServer();
        }
    }
}

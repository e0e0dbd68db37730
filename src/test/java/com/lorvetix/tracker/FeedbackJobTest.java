package com.lorvetix.tracker;

import static android.Manifest.permission.*;
import static com.lorvetix.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.*;
import android.widget.TextView;

import com.icegreen.greenmail.util.*;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {
    private GreenMail smtp;

    @Before
    public void setUp() {
        AppDriver.grantAll();
        // the receiving mail server, with the account the app signs in with
        smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        smtp.setUser("feedback@tracker-app.example", "feedback@tracker-app.example", "YOUR_EMAIL_PASSWORD");
        smtpAt("127.0.0.1:" + smtp.getSmtp().getPort());
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    /** The setting as a user writes it, and the value the app read from it at start. */
    private static void smtpAt(String hostPort) {
        app().getSharedPreferences("AppContext", Context.MODE_PRIVATE).edit().putString("smtp_host", hostPort).commit();
        AppContext.smtpHost = hostPort;
    }

    private static Activity openFeedback() throws Exception {
        openSettings("user@example.com").findViewById(R.id.app_setting_items_feedback_layout).performClick();
        return next();
    }

    private static void submit(Activity fb, String text) {
        ((TextView) fb.findViewById(R.id.app_setting_items_feedback_content_edit)).setText(text);
        ((TextView) fb.findViewById(R.id.app_setting_items_feedback_contact_edit)).setText("13800000001");
        fb.findViewById(R.id.app_setting_items_feedback_submit_button).performClick();
    }

    @Test
    public void feedbackIsMailedToSupport() throws Exception {
        Activity fb = openFeedback();
        submit(fb, "The map does not move");
        waitFor(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) fb.findViewById(R.id.app_setting_items_feedback_content_edit)).getText().toString());

        // one mail to the feedback box, one more with a copy to support
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(3, got.length);
        MimeMessage last = got[got.length - 1];
        assertEquals("support@tracker-app.example", last.getRecipients(Message.RecipientType.CC)[0].toString());
        String body = GreenMailUtil.getBody(last);
        assertTrue(body, body.contains("Feedback: The map does not move") && body.contains("Contact: 13800000001")
                && body.contains("Usr:user@example.com"));
    }

    @Test
    public void emptyTextNoNetworkAndNoMailServerAreReported() throws Exception {
        Activity fb = openFeedback();
        submit(fb, "");
        assertTrue(texts(waitForDialog().getWindow().getDecorView()).contains("Please enter your feedback."));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] on = cm.getAllNetworkInfo();
        for (NetworkInfo i : on)
            shadowOf(cm).setNetworkInfo(i.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, i.getType(), 0, false,
                    NetworkInfo.State.DISCONNECTED));
        submit(fb, "Hello");
        assertTrue(texts(waitForDialog().getWindow().getDecorView()).contains("There is no network connection."));
        for (NetworkInfo i : on) shadowOf(cm).setNetworkInfo(i.getType(), i);

        smtp.stop();
        submit(fb, "Hello");
        waitFor(() -> "Sending failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Hello", ((TextView) fb.findViewById(R.id.app_setting_items_feedback_content_edit)).getText().toString());
    }
}

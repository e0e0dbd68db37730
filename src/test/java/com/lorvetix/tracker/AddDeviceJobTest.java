package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobTest {
    private static final int W = 320, H = 240;

    @Before
    public void allowPermissions() {
        AppDriver.grantAll(Manifest.permission.CAMERA);
        camera();
    }

    /** The phone's back camera gives W x H preview frames. */
    static void camera() {
        Camera c = Camera.open();
        Camera.Parameters p = c.getParameters();
        p.setPreviewSize(W, H);
        c.setParameters(p);
        c.release();
    }

    /** Logs in, opens device management from the drawer's Edit key and taps its Add key. */
    private static AppDevRegister addScreen(String uid) throws Exception {
        AppMain m = AppDriver.mainWithDevices(uid);
        m.getDeviceFragment().getView().findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit).performClick();
        AppDriver.next().findViewById(R.id.app_items_imageButton_right).performClick();
        return (AppDevRegister) AppDriver.next();
    }

    /** A camera frame (NV21) showing this text as a QR code, or an empty scene for null. */
    private static byte[] frame(String text) throws Exception {
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, (byte) 128);
        Arrays.fill(f, 0, W * H, (byte) 230);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++)
                for (int x = 0; x < 200; x++) f[(y + 20) * W + x + 60] = (byte) (qr.get(x, y) ? 20 : 230);
        }
        return f;
    }

    /** Taps the screen's Scan key, shows the camera this code and hands the scanner's answer back. */
    static void scan(Activity r, String code) throws Exception {
        r.findViewById(R.id.app_items_imageButton_right).performClick();
        CaptureActivity cap = (CaptureActivity) AppDriver.next();
        SurfaceView sv = (SurfaceView) ((ViewGroup) cap.findViewById(android.R.id.content)).getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(sv.getHolder());
        cap.onPreviewFrame(frame(null), null);
        assertFalse(cap.isFinishing());
        cap.onPreviewFrame(frame(code), null);
        AppDriver.back(r, cap);
    }

    private static void submit(AppDevRegister r, String imei, String key) {
        ((EditText) r.findViewById(R.id.app_new_dev_register_sub_ed_imei)).setText(imei);
        ((EditText) r.findViewById(R.id.app_new_dev_register_sub_ed_code)).setText(key);
        r.findViewById(R.id.app_dev_register_button_submit).performClick();
    }

    @Test
    public void scansTheCodeAndBindsTheDeviceIntoAGroup() throws Exception {
        AppDevRegister r = addScreen("fleet@example.com");
        scan(r, "{\"imei\":\"868120000000953\",\"key\":\"953953\"}");
        assertEquals("868120000000953", ((TextView) r.findViewById(R.id.app_new_dev_register_sub_ed_imei)).getText().toString());
        assertEquals("953953", ((TextView) r.findViewById(R.id.app_new_dev_register_sub_ed_code)).getText().toString());

        r.findViewById(R.id.app_dev_register_button_submit).performClick();
        Activity groups = AppDriver.next();
        ListView gl = groups.findViewById(R.id.add_dev_group_list);
        gl.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        gl.layout(0, 0, 1080, 2000);
        assertEquals(List.of("01", "Default", "02", "Vans"), AppDriver.texts(gl));
        gl.performItemClick(null, 0, 0);
        AppDriver.back(r, groups);

        // bound: back on the main screen, which lists again and shows the new device
        AppDriver.waitFor(r::isFinishing);
        assertEquals(r.getString(R.string.str_dev_register_success), ShadowToast.getTextOfLatestToast());
        AppMain m = AppMain.m_instance;
        AppDriver.waitFor(() -> ((TextView) m.findViewById(R.id.app_items_textView_title)).getText().toString().equals("Tracker 953"));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && AppDriver.texts(d.getWindow().getDecorView()).contains(m.getString(R.string.characteristic_tips))));
    }

    @Test
    public void entriesAreCheckedAndBoundDevicesRefused() throws Exception {
        AppDevRegister r = addScreen("fleet@example.com");
        submit(r, "86812000000095", "953953");
        assertEquals(r.getString(R.string.str_dev_register_err_imei), AppDriver.tipMessage());
        submit(r, "868120000000953", "95395");
        assertEquals(r.getString(R.string.str_dev_register_err_activate_code), AppDriver.tipMessage());
        submit(r, "868120000000953", "000000");
        assertEquals(r.getString(R.string.str_app_manage_group_name_add_failure), AppDriver.tipMessage());
        submit(r, "868120000000952", "952952");
        assertEquals(r.getString(R.string.error_52301), AppDriver.tipMessage());
        submit(r, "868120000000011", "110011");
        assertEquals(r.getString(R.string.err_info_net) + "user@example.com" + r.getString(R.string.err_info), AppDriver.tipMessage());

        // scanned codes must hold both values
        scan(r, "{\"imei\":\"868120000000953\"}");
        assertEquals(r.getString(R.string.str_dev_register_err_scan_data_key_null), AppDriver.tipMessage());
        scan(r, "{\"key\":\"953953\"}");
        assertEquals(r.getString(R.string.str_dev_register_err_scan_data_imei_null), AppDriver.tipMessage());
    }
}

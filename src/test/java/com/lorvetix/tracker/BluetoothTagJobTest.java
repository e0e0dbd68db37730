package com.lorvetix.tracker;

import static android.bluetooth.BluetoothGatt.GATT_SUCCESS;
import static android.bluetooth.BluetoothProfile.*;
import static android.Manifest.permission.*;
import static com.lorvetix.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.*;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.*;

import com.lanvovia.msgDlg;
import com.taltarex.contxt;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTagJobTest {
    static final String DID = "868120000000252";
    static final List<String> FOUND = List.of("Back", "Bluetooth tag", "Pet Tag", "Not connected", "Connect"),
            CONNECTED = List.of("Back", "Bluetooth tag", "Pet Tag", "Connected", "Disconnect");
    AppBluetooth bt;
    ServiceController<AppBluetoothService> svc;

    @Before
    public void phone() {
        AppDriver.grantAll();
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(adapter()).setEnabled(true);
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** What the tag of a device advertises: flags, a service, then "EL" + the IMEI's last 8 digits + 6 hex digits of their MD5. */
    static byte[] advert(String did) throws Exception {
        String last8 = did.substring(7), md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(("eelink" + last8 + "eelink").getBytes())));
        byte[] id = ("EL" + last8 + md5.substring(0, 6)).getBytes();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xa0, (byte) 0xee, (byte) (id.length + 1), 0x09});
        b.write(id);
        return b.toByteArray();
    }

    /** Logs in, opens Pet Tag's details and taps its Operate entry "Bluetooth tag"; returns the tag screen. */
    private static AppBluetooth tagScreen() throws Exception {
        return (AppBluetooth) operate("misc@example.com", "Pet Tag", app().getString(R.string.str_app_fragment_info_tab_opt_bluetooth));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the tag screen and runs the service it starts after its 2 s wait. */
    private void open() throws Exception {
        bt = tagScreen();
        Intent[] s = new Intent[1];
        waitFor(() -> (s[0] = shadowOf(app()).getNextStartedService()) != null && s[0].getComponent() != null
                && s[0].getComponent().getClassName().equals(AppBluetoothService.class.getName()));
        svc = Robolectric.buildService(AppBluetoothService.class, s[0]).create().startCommand(0, 1);
    }

    /** The phone's Bluetooth stack reports a tag advertising the record. */
    private static BluetoothDevice seen(String mac, byte[] record) {
        BluetoothDevice tag = adapter().getRemoteDevice(mac);
        ScanResult r = new ScanResult(tag, ScanRecord.parseFromBytes(record), -60, 0);
        for (ScanCallback cb : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
        idle();
        return tag;
    }

    /** The link of the tag's latest connection changes. */
    private static void link(BluetoothDevice tag, int status, int state) {
        BluetoothGatt g = shadowOf(tag).getBluetoothGatts().get(shadowOf(tag).getBluetoothGatts().size() - 1);
        shadowOf(g).getGattCallback().onConnectionStateChange(g, status, state);
        idle();
    }

    private void connect(BluetoothDevice tag) {
        bt.findViewById(R.id.button_commit).performClick();
        idle();
        link(tag, GATT_SUCCESS, STATE_CONNECTED);
    }

    private List<String> shown() {
        return texts(bt.getWindow().getDecorView());
    }

    private static boolean vibrating() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void theTagIsFoundAndConnectedAndLosingItAlarms() throws Exception {
        open();
        BluetoothDevice tag = seen("00:11:22:33:AA:BB", advert(DID));
        assertEquals(FOUND, shown());
        connect(tag);
        assertEquals(CONNECTED, shown());

        // out of range: alarm screen, vibration (ringer on vibrate), a notification, a message in the history
        link(tag, 8, STATE_DISCONNECTED);
        assertEquals(FOUND, shown());
        Activity alarm = next();
        assertEquals(List.of("Tip", "The tag is out of range", "OK"), texts(alarm.getWindow().getDecorView()));
        assertTrue(vibrating());
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("The tag is out of range", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("The tag is out of range", app().m_db.queryMsg("misc@example.com").get(0).m_szContxt);

        // back in range: the service connects again by itself and the alarm closes
        link(tag, GATT_SUCCESS, STATE_CONNECTED);
        assertTrue(alarm.isFinishing());
        assertEquals(CONNECTED, shown());
        svc.destroy();
    }

    /** A watch is also connected to the phone: losing the tag still brings the out-of-range notification and alarm screen. */
    @Test
    public void losingTheTagAlarmsWhileAnotherDeviceIsConnected() throws Exception {
        shadowOf((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).addDevice(GATT, STATE_CONNECTED, adapter().getRemoteDevice("00:11:22:33:AA:DD"));
        open();
        try {
            BluetoothDevice tag = seen("00:11:22:33:AA:BB", advert(DID));
            connect(tag);
            link(tag, 8, STATE_DISCONNECTED);
            assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                    .anyMatch(n -> "The tag is out of range".equals(n.extras.getString(Notification.EXTRA_TEXT))));
            assertEquals(List.of("Tip", "The tag is out of range", "OK"), texts(next().getWindow().getDecorView()));
        } finally {
            svc.destroy();
        }
    }

    @Test
    public void otherTagsAreIgnoredAndTheUserMayDisconnectAndSoundOffIsSilent() throws Exception {
        open();
        seen("00:11:22:33:AA:CC", advert("868120000000251"));
        assertFalse(shown().contains("Pet Tag"));
        BluetoothDevice tag = seen("00:11:22:33:AA:BB", advert(DID));
        connect(tag);

        // the user cuts the link: no alarm
        shadowOf((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).addDevice(GATT, STATE_CONNECTED, tag);
        bt.findViewById(R.id.button_commit).performClick();
        idle();
        ShadowBluetoothManager.reset();
        link(tag, GATT_SUCCESS, STATE_DISCONNECTED);
        assertEquals(FOUND, shown());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // connected again, then lost with Sound off: the alarm screen without vibration
        app().setBoolVal4Key(contxt.SpKey.SPKEY_APP_SETTING_SOUND_VIBRATION, false);
        connect(tag);
        link(tag, 8, STATE_DISCONNECTED);
        assertEquals(msgDlg.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(vibrating());
        svc.destroy();
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndLeavesWhenDeclined() throws Exception {
        shadowOf(adapter()).setEnabled(false);
        AppBluetooth bt = tagScreen();
        ShadowActivity.IntentForResult[] ask = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (ask[0] = shadowOf(bt).getNextStartedActivityForResult()) != null
                && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(ask[0].intent.getAction()));
        shadowOf(bt).receiveResult(ask[0].intent, Activity.RESULT_CANCELED, null);
        assertTrue(bt.isFinishing());
    }
}

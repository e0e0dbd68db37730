package com.lorvetix.tracker;

import static android.Manifest.permission.*;
import static com.lorvetix.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {
    @Before
    public void allowPermissions() {
        AppDriver.grantAll();
    }

    /** The versionCode of the app on this phone. */
    private static void installed(int versionCode) {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = versionCode;
    }

    @Test
    public void anOlderAppGetsTheServersPackageAtLoginAndInstallsIt() throws Exception {
        startServer();
        installed(0); // the server has 1.0 (versionCode 1)
        start(AppLogin.class, new Intent(app(), AppLogin.class));
        AlertDialog d = (AlertDialog) waitForDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("A new version is available: 1.0"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the download service asks the download manager for the server's file
        Intent[] svc = new Intent[1];
        waitFor(() -> (svc[0] = shadowOf(app()).getNextStartedService()) != null);
        Robolectric.buildService(DownloadFileService.class, svc[0]).create().startCommand(0, 1);
        ShadowDownloadManager dm = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request r = null;
        long id = 0;
        while (r == null) r = dm.getRequest(id++);
        assertEquals(server.baseUrl() + "download/tracker-1.0.apk", shadowOf(r).getUri().toString());

        // the download manager fetches the file to the place asked for and reports it done
        long done = id - 1;
        File apk = new File(shadowOf(r).getDestination().getPath());
        HttpResponse<byte[]> got = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(shadowOf(r).getUri().toString())).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, got.statusCode());
        Files.write(apk.toPath(), got.body());
        shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, done));
        Intent[] in = new Intent[1];
        waitFor(() -> (in[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, in[0].getAction());
        assertEquals("application/vnd.android.package-archive", in[0].getType());
        assertEquals("content://com.lorvetix.tracker.fileprovider/download/KeelinLog/keelin_update.apk", in[0].getData().toString());
        // the package handed over is the server's (an APK is a zip)
        byte[] head = Arrays.copyOf(Files.readAllBytes(apk.toPath()), 2);
        assertEquals("PK", new String(head, StandardCharsets.US_ASCII));
    }

    @Test
    public void settingsVersionRowTellsUpToDateOrOffersTheUpdate() throws Exception {
        startServer();
        installed(1);
        Activity set = settingsOf(login("user@example.com", "123456"));
        set.findViewById(R.id.app_setting_items_version_layout).performClick();
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No new version is available"));

        // declined (not a forced update): nothing is fetched, the app goes on
        installed(0);
        set.findViewById(R.id.app_setting_items_version_layout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService())
            assertNotEquals(DownloadFileService.class.getName(), String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName()));
        assertFalse(set.isFinishing());
    }
}

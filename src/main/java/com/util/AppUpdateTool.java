package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.DownloadFileService;
import com.lorvetix.tracker.R;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;

import java.io.File;
import java.util.HashMap;

/**
 * Checks the server for a newer app and installs it on the user's yes.
 * The check is the version request appconf (type "apk", par = current versionCode); its reply is
 * read by AppVerInfo with the mark "apk": {"errorcode":0, "apk":{"versionCode", "versionName",
 * "minSdkVersion", "url", "enter", ...}}. A version is new when its versionCode is higher, it has
 * a url and this device meets its minSdkVersion. apk.enter false means the old version may not be
 * used any more: declining then calls exitApp().
 * The file is fetched by DownloadFileService; its result broadcast gives the path (kept in
 * APK_PATH), which is handed to Android's package installer.
 */
public class AppUpdateTool {
    private static final String TAG = "AppUpdateTool";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Path of the last downloaded package, "" until a download has finished.
     */
    public static String APK_PATH = "";

    private final Activity m_act;
    private OnVersionUpdate m_listener;

    public interface OnVersionUpdate {
        void hasNew(boolean hasNew);

        void exitApp();
    }

    public AppUpdateTool(Activity act) {
        m_act = act;
    }

    public void setUpdate(OnVersionUpdate listener) {
        m_listener = listener;
    }

    public void startUpdate(final String appVer) {
        HttpWrap httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(),
                ((AppContext) m_act.getApplication()).getLangVal());
        httpWrap.appconf("apk", appVer, new MyCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, Object response) {
                onVersionReply(appVer, response instanceof String ? (String) response : "");
            }

            @Override
            public void onFailure(String tag, Object response) {
                Log.i(TAG, "version check failed: " + tag);
                if (m_listener != null)
                    m_listener.hasNew(false);
            }
        }, new HashMap<String, Object>());
    }

    private void onVersionReply(String appVer, String reply) {
        // AppVerInfo cannot parse an empty text
        AppVerInfo info = "".equals(reply) ? new AppVerInfo("", "", null) : new AppVerInfo(reply, "apk", null);
        boolean hasNew = toInt(info.versionCode()) > toInt(appVer) && !"".equals(info.url())
                && Build.VERSION.SDK_INT >= toInt(info.minSdkVersion());
        if (m_listener != null)
            m_listener.hasNew(hasNew);
        if (hasNew && !m_act.isFinishing())
            showUpdateDlg(info);
    }

    private void showUpdateDlg(final AppVerInfo info) {
        final boolean bForced = !info.enterCode();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    download(info.url());
                } else if (bForced && m_listener != null) {
                    m_listener.exitApp();
                }
            }
        };
        AlertDialog dlg = new AlertDialog.Builder(m_act)
                .setTitle(R.string.tips_title)
                .setMessage(m_act.getString(R.string.str_app_update_new_version) + " " + info.versionName())
                .setPositiveButton(R.string.str_msg_dlg_btn_ok, listener)
                .setNegativeButton(R.string.str_msg_dlg_btn_cancel, listener)
                .create();
        dlg.setCancelable(!bForced);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    private void download(String url) {
        final Context app = m_act.getApplicationContext();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(app).unregisterReceiver(this);
                String path = intent.getStringExtra(DownloadFileService.DOWNLOAD_FILENAME);
                if (path == null) {
                    Toast.makeText(app, R.string.str_app_update_download_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                APK_PATH = path;
                installAPK(path, m_act);
            }
        }, new IntentFilter(DownloadFileService.ACTION_DOWNLOAD_RESULT));

        Intent intent = new Intent(m_act, DownloadFileService.class);
        intent.putExtra(DownloadFileService.EXTRA_URL, url);
        intent.putExtra(DownloadFileService.EXTRA_TITLE, m_act.getString(R.string.app_name));
        m_act.startService(intent);
    }

    /**
     * Opens Android's installer on the package at path. From Android 7 the file goes out through
     * the app's FileProvider (authority <package>.fileprovider); from Android 8 the installer itself
     * asks the user to allow installs from this app the first time.
     */
    public static void installAPK(String path, Activity act) {
        File file = new File(path);
        if ("".equals(path) || !file.exists()) {
            Log.i(TAG, "installAPK: no file at " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }

    private static int toInt(String sz) {
        try {
            return Integer.parseInt(sz.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

/*
 * Queues a system DownloadManager download into a fixed file name under a caller-given directory.
 * When a download-complete broadcast arrives, it reports success with the local path, or reports
 * failure, to a listener. One lazily created instance is shared and keeps the Context passed on
 * the first get call.
 */
package com.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private Context mContext;
    /**
     * Creates the instance on the first call only. Later calls return it and ignore their own
     * context argument.
     */
    public static DownloadUtil get(Context context){
        if (downloadUtil == null){
            downloadUtil = new DownloadUtil(context);
        }
        return downloadUtil;
    }

    private DownloadUtil(Context context){
        mContext = context;
    }

    public void download(String url,String fileDir,OnDownloadListener listener){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file name is always keelin_update.apk inside fileDir, whatever the URL's own name
        // is.
        request.setDestinationUri(Uri.fromFile(new java.io.File(fileDir, "keelin_update.apk")));
        final DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id that the receiver later uses to query this download's row.
        final long downloadId = downloadManager.enqueue(request);
        // The receiver listens for every ACTION_DOWNLOAD_COMPLETE broadcast. It unregisters itself
        // on the first one it receives and then checks its own download by id.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mContext.unregisterReceiver(this);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // If the query finds no row for the id, no listener method is called.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String path = null;
                    String localUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // Above Android M the path comes from parsing COLUMN_LOCAL_URI, which may be
                    // null. At M and below it is read from COLUMN_LOCAL_FILENAME.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        if (localUrl != null) {
                            path = Uri.parse(localUrl).getPath();
                        }
                    } else {
                        path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    // Paused, pending and running states report nothing. The receiver is already
                    // unregistered at this point, so no later callback follows for this download.
                    switch(status){
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            listener.onDownloadSuccess(path);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            listener.onDownloadFailed();
                            break;
                    }
                }
                c.close();
            }
        },new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private String getNameFromUrl(String url){
        return url.substring(url.lastIndexOf("/")+1);
    }

    /**
     * Callback for download outcomes. Success receives the resolved local path, which can be null
     * when the local URI was null.
     */
    public interface OnDownloadListener{
        void onDownloadSuccess(String filepath);
        void onDownloadFailed();
        void onDownloading(int progress);
    }
}

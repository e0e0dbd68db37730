/*
 * Runs file downloads in a started service and reports each result to the app through a local
 * broadcast. Each start with a "url" extra increments activeDownloads and hands the URL and the
 * app's SD-card directory to DownloadUtil. A shared listener updates a progress notification under
 * NOTIFY_ID. On success or failure it broadcasts ACTION_DOWNLOAD_RESULT and decrements the count,
 * and the service stops itself once the count reaches zero. A "title" extra puts the service in
 * the foreground and sets the notification title.
 */
package com.lorvetix.tracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicInteger;

import com.util.DownloadUtil;
import com.util.Tools;

/**
 * 后台下载文件的Service
 * <p>
 * 该Service的生命周期为:
 * 页面开始下载文件时开启Service
 * 下载结束后通过广播通知页面并关闭Service
 */
public class DownloadFileService extends Service {

    public final static String ACTION_DOWNLOAD = "com.lorvetix.tracker.DownloadFileService";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    public static final String DOWNLOAD_FILENAME = "filename";
    /**
     * This is the result broadcast action. A success carries the saved path under
     * DOWNLOAD_FILENAME; a failure carries no extra.
     */
    public static final String ACTION_DOWNLOAD_RESULT = "action.download.result";
    // 下载工具类
    private DownloadUtil dldUtil;
    // 通知标题
    private String notifyTitle = "";
    // 当前进度的Notification
    private NotificationManager manager;
    /**
     * The same id serves the foreground notification and the progress updates, so each update
     * replaces the one shown.
     */
    public static final int NOTIFY_ID = 1;
    // 正在进行的下载数量
    private final AtomicInteger activeDownloads = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();
        dldUtil = DownloadUtil.get(this);
    }

    /**
     * 开启下载任务
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 从Intent中获取URL和通知标题
        Bundle bundle = intent.getExtras();

        // URL必须不为空
        if (bundle.containsKey(EXTRA_URL)) {
            // 开启下载
            activeDownloads.incrementAndGet();
            // The count is atomic, so the increment here and the decrement in sendResult stay
            // consistent whatever thread the download callbacks run on.
            dldUtil.download(
                    bundle.getString(EXTRA_URL),
                    Tools.getAppSdCardDirAbsolutePath(this),
                    onDownloadListener);
        } else {
            // Without a URL, nothing is counted and the service is asked to stop.
            stopSelf();
        }

        // 获取通知的头部
        if (bundle.containsKey(EXTRA_TITLE)) {
            // The title is stored in one field, so a later start with a title renames the
            // notification for every running download.
            notifyTitle = bundle.getString(EXTRA_TITLE);
            startForeground(NOTIFY_ID, getForgroundNotify(0));
        }

        // The system does not recreate the service after killing it, so unfinished downloads are
        // not restarted.
        return Service.START_NOT_STICKY;
    }

    /**
     * 下载回调
     */
    private DownloadUtil.OnDownloadListener onDownloadListener =
            new DownloadUtil.OnDownloadListener() {

                @Override
                public void onDownloadSuccess(String dssFilePath) {
                    // 下载完成,通知页面
                    sendResult(true, dssFilePath);
                }

                @Override
                public void onDownloading(int progress) {
                    // 修改下载进度
                    Notification notification = getForgroundNotify(progress);

                    // 开启Notification
                    if (manager == null) {
                        // The manager is fetched lazily on the first progress update.
                        // getForgroundNotify also uses its null state to decide on sound.
                        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    manager.notify(NOTIFY_ID, notification);
                }

                @Override
                public void onDownloadFailed() {
                    stopForeground(NOTIFY_ID);
                    sendResult(false, "");
                }
            };

    /**
     * 向外发送执行Rst广播,通知外部页面下载结果
     *
     * @param isSuccess
     */
    private void sendResult(boolean isSuccess, String dssFilePath) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent(ACTION_DOWNLOAD_RESULT);
        if (isSuccess) {
            intent.putExtra(DOWNLOAD_FILENAME, dssFilePath);
        }
        broadcastManager.sendBroadcast(intent);
        // Every result, success or failure, ends the service after the broadcast once no other download is running.
        if (activeDownloads.decrementAndGet() <= 0) {
            stopSelf();
        }
    }

    /**
     * 获取下载通知栏对象
     *
     * @param progress
     * @return
     */
    private Notification getForgroundNotify(final int progress) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(notifyTitle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setWhen(System.currentTimeMillis());
        Notification mNotification = builder.build();

        // Sound is added only while manager is still null. That covers the first foreground
        // notification and the first progress update, so later updates stay silent.
        if (manager == null) {
            mNotification.defaults = Notification.DEFAULT_SOUND;
        }
        return mNotification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding returns no interface.
        return null;
    }
}

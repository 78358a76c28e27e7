/*
 * Downloads an APK over HTTP to the file prepared by DownloadFileUtils and shows its progress in
 * one status-bar notification. onStartCommand reads the app name and URL, builds the notification,
 * then starts a worker thread. The worker streams the body to disk, rewriting the notification's
 * RemoteViews as bytes arrive, and posts success or failure to the handler. The handler turns the
 * same entry into a tap-to-install or failure entry and stops the service. The manager,
 * notification and views are fields shared by all three, so showDownloadNotification must run
 * before the download starts.
 */
package com.android.comicsisland.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.FileSizeUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.comics.hotoon.oversea.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationService extends Service {
    private static final String TAG = NotificationService.class.getSimpleName();

    /**
     * Assigned in showDownloadNotification; downloadFile and the handler use it afterwards.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    private String downloadUrl;
    private String appName;
    /**
     * Only assigned in the success branch of the handler, so the failure branch reuses whatever
     * this field last held.
     */
    private PendingIntent contentIntent;
    private RemoteViews remoteViews;
    private static final int MSG_FAILED = 0; // 下载失败
    private static final int MSG_SUCCESS = 1; // 下载成功
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int UNUSED_RETRY_COUNT = 3;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 该方法是Service初始化完成后调用的方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, skips the whole download.
        if (intent != null) {
            appName = intent.getStringExtra("appName");
            downloadUrl = intent.getStringExtra("downUrl");

            DownloadFileUtils.prepareDownloadFile(appName);

            // Without external storage the service stops before any notification or thread is
            // created.
            if (DownloadFileUtils.externalStorageReady) {
                showDownloadNotification();
                startDownloadThread();
            } else {
                stopSelf();
                ToastUtil.showLong(this, getString(R.string.no_sdcard));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始下载线程
     */
    public void startDownloadThread() {
        new ApkDownloadThread().start();
    }

    /**
     * app下载的线程类
     */
    private class ApkDownloadThread extends Thread {
        public void run() {
            Message message = new Message();
            try { // 如果文件下载成功
                // The return value is the byte count written. An empty body gives 0, which sends
                // no message, so the handler never runs for this download.
                if (downloadFile(downloadUrl, DownloadFileUtils.downloadApkFile.toString()) > 0) {
                    message.what = MSG_SUCCESS;
                    handler.sendMessage(message);
                }
            } catch (Exception e) { // 文件下载失败
                e.printStackTrace();
                // Any exception lands here, including the one downloadFile throws for a 404.
                message.what = MSG_FAILED;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 下载完成，app刷新数据后点击该notification会进行softWero的安装程序
     */
    private final Handler handler = new Handler() {
        // Runs on the main thread, because the handler is built while the service is constructed.
        // Both branches notify under the id used for progress, so the ongoing entry is replaced
        // rather than duplicated, and both stop the service.
        public void handleMessage(Message msg) {
            Intent intent = null;
            Uri uri = null;
            switch (msg.what) {
                case MSG_FAILED:
                    // Replacing FLAG_ONGOING_EVENT with FLAG_AUTO_CANCEL lets the user dismiss the
                    // entry, and a tap removes it.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.tickerText = appName + getString(R.string.down_fail);
                    notification.contentIntent = contentIntent;
                    notificationManager.notify(R.layout.notification_item, notification);
                    stopSelf();
                    break;
                case MSG_SUCCESS:
                    uri = Uri.fromFile(DownloadFileUtils.downloadApkFile);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Tapping the notification then sends ACTION_VIEW with the APK MIME type,
                    // which opens the package installer for the downloaded file.
                    contentIntent = PendingIntent.getActivity(NotificationService.this, 0, intent, 0);
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.tickerText = appName + getString(R.string.down_success);
                    notification.contentIntent = contentIntent;
                    notificationManager.notify(R.layout.notification_item, notification);
                    ToastUtil.showLong(getApplicationContext(), "【" + appName + "】" + "下载完成,请在通知栏点击安装");
                    stopSelf();
                    break;
            }
        }

    };

    /**
     * 显示notification，在通知栏显示当前的下载进度
     */
    public void showDownloadNotification() {
        notification = new Notification(R.drawable.icon, getString(R.string.downing) + appName, System.currentTimeMillis());
        // Ongoing, so the user cannot clear the entry while bytes are still arriving.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);

        remoteViews.setImageViewResource(R.id.notificationIcon, R.drawable.icon);
        remoteViews.setTextViewText(R.id.notificationTitle, appName + getString(R.string.downing));
        // Placeholder scale of 0 out of 100 until the first refresh in downloadFile supplies the
        // real size.
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        remoteViews.setTextViewText(R.id.notificationDownloadSize, getString(R.string.undownload));
        remoteViews.setTextViewText(R.id.notificationTotalSize, getString(R.string.unknown_totalsize));
        notification.contentView = remoteViews;

        // downloadFile and the handler read this field, so this method must run before either of
        // them.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.notification_item, notification);
    }

    /**
     * 开始下载任务
     *
     * @param strUrl
     * @return 0 -fail !=0 success
     * @throws Exception
     */
    public long downloadFile(String strUrl, String downFileName) throws Exception {
        long totalSize = 0;
        int downLoadFileSize = 0;
        // 这个属性是用来记录下载文件当前的进度，进度需要展现每下载2%更新一次操作
        int updatedFileSize = 0;
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // 下载文件的超时时间
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        // 下载文件读取超时时间
        conn.setReadTimeout(CONNECT_TIMEOUT);

        // 下载文件的总大小
        int fileSize = conn.getContentLength();
        // 每当下载文件的2%之后需要更新通知栏中的当前下载进度
        int recordSize = (fileSize * 2) / 100;

        // Only a 404 is treated as failure here. Other statuses go on to getInputStream.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }

        // 对下载的文件接收，并保存在本地sdcard中
        InputStream is = conn.getInputStream();
        // false truncates any earlier partial file instead of appending to it.
        OutputStream os = new FileOutputStream(downFileName, false);
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = is.read(buffer)) != -1) {
            os.write(buffer, 0, length);
            totalSize += length;
            downLoadFileSize += length;
            // 每下载2%，就刷新一次notification
            if (updatedFileSize == 0 || updatedFileSize == fileSize || (downLoadFileSize - updatedFileSize) >= recordSize
                    || (fileSize - downLoadFileSize) < recordSize) {

                // Refreshes on the first chunk, after each recordSize new bytes, and on every
                // chunk within the final recordSize bytes. For a fileSize of 5,000,000, recordSize
                // is 100,000, which gives about fifty refreshes plus one for each chunk of the
                // last 100,000 bytes. With no reported length, fileSize is -1 and recordSize is 0,
                // so every chunk refreshes.
                remoteViews.setProgressBar(R.id.notificationProgress, fileSize, downLoadFileSize, false);
                remoteViews.setTextViewText(R.id.notificationDownloadSize, getString(R.string.downloaded) + FileSizeUtils.formatSize(downLoadFileSize));
                remoteViews.setTextViewText(R.id.notificationTotalSize, getString(R.string.totalsize) + FileSizeUtils.formatSize(fileSize));
                notification.contentView = remoteViews;
                // Same id as showDownloadNotification, so the existing entry is updated in place.
                // This runs on the download thread.
                notificationManager.notify(R.layout.notification_item, notification);

                updatedFileSize = downLoadFileSize;
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
        is.close();
        os.close();
        return totalSize;
    }
}

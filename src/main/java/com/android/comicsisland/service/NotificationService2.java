/*
 * Downloads an APK to the file prepared by DownloadFileUtils, shows progress in a notification,
 * and launches the installer when the byte count reaches the reported length. onStartCommand reads
 * the extras and creates the notification, through a channel on Android 8.0 and later, then starts
 * a worker thread. The worker streams the body to disk and posts throttled progress messages. The
 * main-thread handler applies them to the shared RemoteViews, and on completion cancels the
 * notification and starts the install activity.
 */
package com.android.comicsisland.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.FileSizeUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.comics.hotoon.oversea.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationService2 extends Service {
    private static final String TAG = NotificationService.class.getSimpleName();

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Set from the isThirdApk extra, false when absent. When true, the icon view keeps whatever
     * the layout defines.
     */
    private boolean thirdPartyApk = false;

    private String downloadUrl;
    /**
     * Static, so the handler and other classes see the name from the most recent start; a second
     * start overwrites it.
     */
    public static String appName;
    private RemoteViews remoteViews;

    /**
     * One id for the first post, every progress update and the final cancel, so only one entry
     * ever exists.
     */
    private static final int NOTIFICATION_ID = 101;

    private static final int MSG_FAILED = -1; // 下载失败
    private static final int MSG_SUCCESS = 1; // 下载成功
    private static final int MSG_PROGRESS = 2; // 实时进度

    /**
     * Connect timeout only; downloadFile sets a separate 60-second read timeout.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int MAX_RETRIES = 3;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            appName = intent.getStringExtra("appName");
            downloadUrl = intent.getStringExtra("downUrl");
            thirdPartyApk = intent.getBooleanExtra("isThirdApk", false);

            // Called before externalStorageReady is checked and before the worker thread reads
            // downloadApkFile.
            DownloadFileUtils.prepareDownloadFile(appName);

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
            try {
                downloadFile(downloadUrl,
                        DownloadFileUtils.downloadApkFile.toString());
            } catch (Exception e) { // 文件下载失败
                e.printStackTrace();
                // Delayed by 500 ms, so a progress message already queued is applied before the
                // notification is cancelled.
                handler.sendEmptyMessageDelayed(MSG_FAILED, 500);
            }
        }
    }

    /**
     * 处理下载失败、下载完成及进度更新的消息
     */
    private final Handler handler = new Handler() {
        // Every branch is wrapped, so an exception thrown inside it is caught here and does not
        // reach the main looper.
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_FAILED:
                        // Removes the progress entry entirely; only the toast reports the failure.
                        notificationManager.cancel(NOTIFICATION_ID);

                        ToastUtil.showLong(getApplicationContext(), "【"
                                + appName + "】" + "Download Failed");
                        break;
                    case MSG_SUCCESS:
                        try {
                            notificationManager.cancel(NOTIFICATION_ID);

                            // Rebuilds the path from external storage, appDownload and appName
                            // instead of reading DownloadFileUtils.downloadApkFile. The two must
                            // name the same file for the installer to find the package.
                            String apkPath = Environment
                                    .getExternalStorageDirectory()
                                    + "/appDownload/"
                                    + appName
                                    + ".apk";
                            File apkFile = new File(apkPath);
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // 7.0及以上通过FileProvider提供安装包的Uri
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The authority has to match a FileProvider declared by the app
                                // whose paths cover this file, or getUriForFile throws.
                                Uri contentUri = FileProvider.getUriForFile(NotificationService2.this, getPackageName() + ".takephoto.fileprovider", apkFile);
                                intent.setDataAndType(contentUri,"application/vnd.android.package-archive");
                            }else{
                                intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }

                            // Both branches set FLAG_ACTIVITY_NEW_TASK, which is required when an
                            // activity is started from a Service context.
                            startActivity(intent);

                            // Clears the downloading flag under TabSelectActivity's keys. This
                            // happens only on this path, after startActivity returns.
                            PrefsUtils.putBoolean(NotificationService2.this, TabSelectActivity.downloadPrefs,
                                    TabSelectActivity.isDownloadingKey, false);
                        } catch (Throwable e) {

                        }

                        break;
                    case MSG_PROGRESS:
                        try {
                            // arg1 carries the reported length and arg2 the bytes written so far,
                            // both set by downloadFile.
                            int totalLength = msg.arg1;
                            int downLoadLength = msg.arg2;

                            remoteViews.setProgressBar(R.id.notificationProgress,
                                    totalLength, downLoadLength, false);
                            remoteViews
                                    .setTextViewText(
                                            R.id.notificationDownloadSize,
                                            getString(R.string.downloaded)
                                                    + FileSizeUtils
                                                    .formatSize(downLoadLength));
                            remoteViews
                                    .setTextViewText(
                                            R.id.notificationTotalSize,
                                            getString(R.string.totalsize)
                                                    + FileSizeUtils
                                                    .formatSize(totalLength));
                            notification.contentView = remoteViews;
                            // Same NOTIFICATION_ID, so the ongoing entry is updated in place.
                            notificationManager.notify(NOTIFICATION_ID,
                                    notification);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        break;
                }
            } catch (Throwable e) {
            }
        }

    };

    /**
     * 创建通知的Builder
     */
    @TargetApi(26)
    public Notification.Builder buildNotification(String title, String desc, int icon) {
        Context context = getApplicationContext();
        // The channel id must match the one created in showDownloadNotification. This two-argument
        // constructor exists only from API 26, so it is called only inside that method's 8.0
        // branch.
        Notification.Builder builder = new Notification.Builder(context, "mhd_notify_id");
        builder.setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(icon)
                .setAutoCancel(true);
        return builder;

    }

    /**
     * 显示notification，在通知栏显示当前的下载进度
     */
    @TargetApi(26)
    public void showDownloadNotification() {
        final String channelId = "mhd_notify_id";
        final String channelName = "mhd_notify_name";

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0. Creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = buildNotification("Updates version", getString(R.string.downing) + appName, R.drawable.icon);
            notification = builder.build();
        } else {
            // Older releases use the deprecated constructor, which takes an icon, ticker text and
            // timestamp.
            notification = new Notification(R.drawable.icon,
                    getString(R.string.downing) + " " + appName,
                    System.currentTimeMillis());
        }

        // Assigning flags replaces those the builder set, including auto-cancel, so the entry
        // stays ongoing during the download.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_item);

        if (!thirdPartyApk) {
            remoteViews.setImageViewResource(R.id.notificationIcon,
                    R.drawable.icon);
        }

        remoteViews.setTextViewText(R.id.notificationTitle,
                appName + getString(R.string.downing));
        // Starts at 0 out of 100 with placeholder texts until the first progress message brings
        // real sizes.
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        remoteViews.setTextViewText(R.id.notificationDownloadSize,
                getString(R.string.undownload));
        remoteViews.setTextViewText(R.id.notificationTotalSize,
                getString(R.string.unknown_totalsize));
        notification.contentView = remoteViews;

        notificationManager.notify(NOTIFICATION_ID, notification);

    }

    /**
     * 开始下载任务
     *
     * @param strUrl
     * @return 0 -fail !=0 success
     * @throws Exception
     */
    public long downloadFile(String strUrl, String downFileName)
            throws Exception {
        long totalSize = 0;
        int downLoadFileSize = 0;
        int updatedFileSize = 0;
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        // A read may stall for up to 60 seconds before failing, six times the connect timeout.
        conn.setReadTimeout(60 * 1000);

        int fileSize = conn.getContentLength();
        // Two percent of the reported length: 10,000,000 bytes gives 200,000. With an unknown
        // length, getContentLength returns -1 and this is 0, so the byte check passes on every
        // chunk.
        int recordSize = (fileSize * 2) / 100;

        // The exception reaches ApkDownloadThread, which posts MSG_FAILED.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail 404 !");
        }

        InputStream is = conn.getInputStream();
        OutputStream os = new FileOutputStream(downFileName, false);
        byte[] buffer = new byte[1024];
        int length = 0;
        // Starts at 0, so the first progress message always passes the 300 ms check.
        long lastSendMsgTime = 0;

        while ((length = is.read(buffer)) != -1) {
            os.write(buffer, 0, length);
            totalSize += length;
            downLoadFileSize += length;

            int leaveSize = fileSize - downLoadFileSize;
            // True on the first chunk, on the last byte, after recordSize new bytes, and on every
            // chunk within the final recordSize bytes.
            boolean needRecord = (updatedFileSize == 0
                    || downLoadFileSize == fileSize
                    || downLoadFileSize - updatedFileSize >= recordSize || leaveSize < recordSize);

            if (needRecord) {
                long currentTime = System.currentTimeMillis();

                // A second filter keeps messages at least 300 ms apart. The exception is the
                // message for the final byte, which always goes out so the bar reaches full.
                if (handler != null
                        && (currentTime - lastSendMsgTime >= 300 || downLoadFileSize == fileSize)) {
                    Message message = handler.obtainMessage();
                    message.arg1 = fileSize;
                    message.arg2 = downLoadFileSize;
                    message.what = MSG_PROGRESS;
                    handler.sendMessage(message);
                    lastSendMsgTime = currentTime;
                }
                // Advances even when the time filter skipped the message, so the next byte check
                // counts from here.
                updatedFileSize = downLoadFileSize;
            }
        }

        // Success is posted only when the byte count equals the reported length, so a length of -1
        // or a shorter body starts no install. The 1500 ms delay lets queued progress messages
        // land first.
        if (downLoadFileSize == fileSize && handler != null) {
            handler.sendEmptyMessageDelayed(MSG_SUCCESS, 1500);
        }

        if (conn != null) {
            conn.disconnect();
        }
        is.close();
        os.close();
        return totalSize;
    }


    private void installApk(File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);

            PrefsUtils.putBoolean(NotificationService2.this, TabSelectActivity.downloadPrefs,
                    TabSelectActivity.isDownloadingKey, false);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

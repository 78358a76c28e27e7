package com.android.comicsisland.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;

/**
 * A promoted APK downloaded in the background: a notification offers to install it (with the
 * app's icon), and it is withdrawn once the package is installed.
 */
public class FileCopyUtils {

    private static int notificationId(String apkName) {
        return ("apk:" + apkName).hashCode();
    }

    /** Shows "tap to install" for {@code dir/apkName}, with the icon file if present. */
    public static void processApk(Context context, String dir, String apkName, String iconPath) {
        File apk = new File(dir, apkName);
        if (!apk.exists()) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, notificationId(apkName), install,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(apkName)
                .setContentText("Tap to install")
                .setAutoCancel(true)
                .setContentIntent(pending);
        Bitmap icon = iconPath == null ? null : BitmapFactory.decodeFile(iconPath);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(notificationId(apkName), builder.build());
        }
    }

    /** The APK was installed: withdraws its install notification. */
    public static void copyFile(Context context, String dir, String apkName) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notificationId(apkName));
        }
    }
}

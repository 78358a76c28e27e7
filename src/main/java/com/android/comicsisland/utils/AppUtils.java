/*
 * Gathers static helpers that share no state apart from the enabled flag. They cover package
 * lookups through the package manager and process checks through the activity manager. They also
 * cover intents that start other apps or the installer, files under the game-centre folder on
 * external storage, size formatting, and event calls. Many public methods are aliases of a single
 * implementation. Changing isAppInstalled, openApp, fileExists, getVersionCode or trackEvent
 * therefore changes every alias with it.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * App, package and process facts; the game-centre files; opening other apps; the app's event
 * tracking (no statistics service is called: events are written to the log).
 */
public class AppUtils {

    /** When set, book files are read without checking their signature (off: checked). */
    public static boolean enabled = false;

    private static final String TAG = "AppUtils";

    /** Folder of the game centre's downloads and its "idandurl" list. */
    private static String gameDir() {
        // Rebuilt on every call from the current external storage root, and ends in a slash so
        // file names can be appended directly.
        return Environment.getExternalStorageDirectory() + "/manhuadao/gamecenter/";
    }

    // ---------------------------------------------------------------- version and device

    private static PackageInfo packageInfo(Context context) {
        // Any failure, not only a missing package, yields null, which the version getters turn
        // into an empty name or code 0.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The version number sent as "appversionno": the version code. */
    public static int getAppVersion(Context context) {
        return getVersionCode(context);
    }

    public static int getAppVersionNo(Context context) {
        return getVersionCode(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /** A new random id (e.g. one search session's event id). */
    public static String generateUniqueId() {
        // A UUID's 36 characters lose their four dashes, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getEventId() {
        return generateUniqueId();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    // ---------------------------------------------------------------- processes

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Null when the manager or its process list cannot be had; that case counts as the main
        // process.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // The main process is named exactly as the package, so a secondary process named
                // with a colon suffix returns false.
                return context.getPackageName().equals(process.processName);
            }
        }
        // A pid missing from the list also defaults to main.
        return true;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the first process named exactly as the package is checked; secondary processes
            // are ignored.
            if (context.getPackageName().equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static String topActivityName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            // Any error or missing task yields an empty string, which no suffix check matches.
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static boolean isSplashActivityOnTop(Context context) {
        // Matches by class-name suffix, so an activity with that simple name in any package
        // counts.
        return topActivityName(context).endsWith(".SplashLogoActivity");
    }

    /** Whether the connected network is a mobile (not Wi-Fi) one. */
    public static boolean isReadingOnMobileData(Context context) {
        // Any connected network other than Wi-Fi counts here.
        return NetworkSettingsUtils.isNetworkAvailable(context) && !NetworkSettingsUtils.isWifi(context);
    }

    // ---------------------------------------------------------------- packages

    public static boolean isAppInstalled(Context context, String packageName) {
        // Null or empty names return false before the package manager is asked.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Both aliases below share isAppInstalled's result and its null and empty rules.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /** Starts another app's launcher activity; false if it has none. */
    public static boolean openApp(Context context, String packageName) {
        Intent intent = packageName == null ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // Always added, since the context may be a service or the application, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean launchApp(Context context, String packageName) {
        return openApp(context, packageName);
    }

    /** Opens the system installer for an APK file. */
    public static void installApk(File apk, Context context) {
        if (apk == null || !apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "no installer for " + apk, e);
        }
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs a new task; an activity context
        // keeps the page in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + url, e);
        }
    }

    /**
     * Each of these three opens a fixed web page through openUrl.
     */
    public static void openFacebookPage(Context context) {
        openUrl(context, "https://www.facebook.com/");
    }

    public static void openTwitterPage(Context context) {
        openUrl(context, "https://twitter.com/");
    }

    public static void openInstagramPage(Context context) {
        openUrl(context, "https://www.instagram.com/");
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip gets a fixed label, and nothing is copied when the manager is missing.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        // Same task rule as openUrl: a new task only for a non-activity context.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    // ---------------------------------------------------------------- files

    /** The last path segment of a URL. */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        // The query is cut first, so a slash inside it cannot split the name: "dir/img.png?v=2"
        // gives "img.png". A name with no slash comes back whole, because lastIndexOf gives -1.
        int q = url.indexOf('?');
        String path = q >= 0 ? url.substring(0, q) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Whether the game centre folder holds this file. */
    public static boolean fileExists(String fileName) {
        // The name is joined to the folder as given, with no extension added, unlike in
        // readGameFile.
        return fileName != null && new File(gameDir() + fileName).exists();
    }

    public static boolean hasGameFile(String fileName) {
        return fileExists(fileName);
    }

    /** The text of {@code name}.txt in the game centre folder, or null. */
    public static String readGameFile(String name) {
        File file = new File(gameDir() + name + ".txt");
        // A missing file gives null without readFile being called.
        return file.exists() ? CommonUtils.readFile(file.getPath()) : null;
    }

    /** Writes {@code content} to {@code name}.txt in the game centre folder. */
    public static boolean writeFile(String content, String name) {
        return CommonUtils.writeFile(gameDir(), name, content);
    }

    /** Deletes a file of the game centre folder. */
    public static boolean deleteFile(String fileName) {
        // Returns false when the file does not exist or cannot be removed.
        return new File(gameDir() + fileName).delete();
    }

    /** Free bytes on external storage. */
    public static long getAvailableExternalSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Any failure reports 0, which a caller cannot tell apart from full storage.
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Bytes as "12.34 MB", "1.20 GB", "512 KB" or "100 B". */
    public static String formatSize(long bytes) {
        // Units are 1024-based and Locale.US keeps the decimal separator a dot: 1,572,864 bytes
        // gives "1.50 MB".
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2f GB", bytes / (1024f * 1024 * 1024));
        }
        if (bytes >= 1024L * 1024) {
            return String.format(Locale.US, "%.2f MB", bytes / (1024f * 1024));
        }
        if (bytes >= 1024) {
            // Kilobytes use integer division, so 1,536 bytes shows as "1 KB"; below 1,024 the raw
            // count is shown, as in "1023 B".
            return (bytes / 1024) + " KB";
        }
        return bytes + " B";
    }

    public static String[] splitByComma(String text) {
        // String.split drops trailing empty pieces, so "a,b," gives two elements, while empty
        // pieces in the middle are kept.
        return text == null ? new String[0] : text.split(",");
    }

    // ---------------------------------------------------------------- views

    /** Hides the views beside the content view in the window (a dialog theme's title). */
    public static void hideSiblingViews(Activity activity) {
        // Works on the parent of the window's content frame: the content stays visible and only
        // its siblings are set to GONE.
        View content = activity.findViewById(android.R.id.content);
        if (content == null || !(content.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) content.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != content) {
                child.setVisibility(View.GONE);
            }
        }
    }

    // ---------------------------------------------------------------- events

    /**
     * Records a statistics event: its id, position id and values. The statistics service is not
     * part of this build, so the event goes to the log.
     */
    public static void trackEvent(Context context, Object... values) {
        // The context is unused; the values are written in order as one debug line, such as event
        // [app_start, ch, 1.0].
        Log.d(TAG, "event " + Arrays.toString(values));
    }

    /**
     * This method and every one down to reportChapterRead forward their values unchanged to
     * trackEvent.
     */
    public static void trackEvent2(Context context, Object... values) {
        trackEvent(context, values);
    }

    public static void reportEvent(Context context, Object... values) {
        trackEvent(context, values);
    }

    public static void reportEventWithValue(Context context, Object... values) {
        trackEvent(context, values);
    }

    public static void reportPageStart(Context context, Object... values) {
        trackEvent(context, values);
    }

    public static void recordEvent(Context context, Object... values) {
        trackEvent(context, values);
    }

    public static void logSearchEvent(Context context, Object... values) {
        trackEvent(context, values);
    }

    public static void reportChapterRead(Context context, Object... values) {
        trackEvent(context, values);
    }

    /** Sends the collected reading events (to the log, see trackEvent) and empties the list. */
    public static void uploadEvents(List<?> events) {
        // Clears the caller's list, so the list must be mutable; a null or empty list is left
        // alone and nothing is logged.
        if (events != null && !events.isEmpty()) {
            Log.d(TAG, "read events " + events.size());
            events.clear();
        }
    }
}

/*
 * Gathers stateless static helpers used across the app. They cover JSON field reads with org.json
 * and Gson, string empty and compare checks, UTF-8 text files saved as name.txt, bitmap decoding
 * and JPEG saving, MD5 hex keys, date text in yyyy-MM-dd form, and TextView and window settings.
 * No state is kept in the class; the effects of a call last only in files, system settings or
 * window attributes. Readers return "" or null instead of throwing, so callers test the result
 * rather than catch, and ComicFileCache can pass readFile's text straight into getJsonValue.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers: JSON field reads, empty checks, text files under the download folder,
 * bitmaps, dates, MD5 keys and a few view/window settings. The app calls most jobs under several
 * names; each job is written once and the other names call it.
 */
public class CommonUtils {

    /**
     * Patterns are used with Locale.US, so the digits are ASCII in any device language; isToday
     * relies on DATE being the first ten characters of DATE_TIME.
     */
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    // ---------------------------------------------------------------- JSON

    /** The value of a top-level key of a JSON object text as a string ("" if absent or not JSON). */
    public static String getJsonValue(String json, String key) {
        if (json == null || key == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(json);
            // An explicit JSON null is treated like a missing key, so callers never get the text
            // "null" from here.
            if (!object.has(key) || object.isNull(key)) {
                return "";
            }
            // A nested object or array comes back as its JSON text, so the result can be passed to
            // getJsonValue again; numbers and booleans come back as text, so {"code":200} with key
            // code gives "200".
            return object.get(key).toString();
        } catch (Exception e) {
            // Text that is not a JSON object, such as an array, empty text or an HTML page, ends
            // up here and gives "".
            return "";
        }
    }

    public static String getJsonString(String json, String key) {
        return getJsonValue(json, key);
    }

    public static String getJsonField(String json, String key) {
        return getJsonValue(json, key);
    }

    public static String extractField(String json, String key) {
        return getJsonValue(json, key);
    }

    public static String extractInfo(String json, String key) {
        return getJsonValue(json, key);
    }

    public static String extractJsonField(String json, String key) {
        return getJsonValue(json, key);
    }

    /**
     * A new Gson is made for each call; malformed text or a type mismatch gives null instead of an
     * exception.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the text is empty or an empty JSON array/object. */
    public static boolean isEmptyJson(String json) {
        if (isEmpty(json)) {
            return true;
        }
        // The text is trimmed first, so " [] " counts as empty, but "[ ]" with a space inside does
        // not.
        String t = json.trim();
        return "[]".equals(t) || "{}".equals(t);
    }

    // ---------------------------------------------------------------- empty / compare

    /** Null, empty, blank or the text "null" (what JSON gives for a missing value). */
    public static boolean isEmpty(String s) {
        // Trimming comes first, so "  " and " null " are both empty, and any real value spelled
        // "null" is treated as empty too.
        return s == null || s.trim().length() == 0 || "null".equals(s.trim());
    }

    public static boolean isBlank(String s) {
        return isEmpty(s);
    }

    public static boolean isEmptyString(String s) {
        return isEmpty(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isUidEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isValidString(String s) {
        return isEmpty(s);
    }

    public static boolean fileExists(String s) {
        return isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isListEmpty(Collection<?> list) {
        // True for a null collection as well as for one with no elements.
        return list == null || list.isEmpty();
    }

    /** Null-safe: "" for null, else the text itself (names shown in lists). */
    public static String formatName(String s) {
        return s == null ? "" : s;
    }

    public static String formatScreenName(String s) {
        return formatName(s);
    }

    public static String toDisplayText(String s) {
        return formatName(s);
    }

    public static String toDisplayName(String s) {
        return formatName(s);
    }

    public static String safeText(String s) {
        return formatName(s);
    }

    public static String nullToEmpty(String s) {
        return formatName(s);
    }

    /** Whether {@code text} holds {@code part}, e.g. a top activity's class name and ".LoginDialogActivity". */
    public static boolean contains(String text, String part) {
        // A plain, case-sensitive substring test; a null on either side gives false rather than an
        // exception.
        return text != null && part != null && text.contains(part);
    }

    public static boolean containsText(String text, String part) {
        return contains(text, part);
    }

    public static boolean containsString(String text, String part) {
        return contains(text, part);
    }

    public static boolean isTopActivity(String text, String part) {
        return contains(text, part);
    }

    public static boolean isActivityMatch(String text, String part) {
        return contains(text, part);
    }

    public static boolean matches(String text, String part) {
        return contains(text, part);
    }

    public static boolean matchesName(String text, String part) {
        return contains(text, part);
    }

    public static boolean matchesText(String text, String part) {
        return contains(text, part);
    }

    public static boolean isSameActivity(String text, String part) {
        return contains(text, part);
    }

    public static boolean isMatch(String text, String part) {
        return contains(text, part);
    }

    public static boolean isSameTab(String text, String part) {
        return contains(text, part);
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal, but null and "" do not.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSameText(String a, String b) {
        return isEqual(a, b);
    }

    /** {@code text} with {@code insert} put in at {@code index} (clamped to the text). */
    public static String insertAt(String text, String insert, int index) {
        if (text == null) {
            text = "";
        }
        if (insert == null) {
            insert = "";
        }
        // The index is clamped, so a negative index prepends and one past the end appends:
        // insertAt("abc", "X", 9) gives "abcX", and insertAt("abc", "X", -2) gives "Xabc".
        index = Math.max(0, Math.min(index, text.length()));
        return text.substring(0, index) + insert + text.substring(index);
    }

    public static String insertText(String text, String insert, int index) {
        return insertAt(text, insert, index);
    }

    public static String insertString(String text, String insert, int index) {
        return insertAt(text, insert, index);
    }

    public static String insertEmoticon(String text, String insert, int index) {
        return insertAt(text, insert, index);
    }

    public static String insertSuffix(String text, String insert, int index) {
        return insertAt(text, insert, index);
    }

    public static String insertBeforeExtension(String text, String insert, int index) {
        return insertAt(text, insert, index);
    }

    /** The compressed copy of a downloaded page: "_" before the extension (see DownloadService). */
    public static String getCompressedFilePath(String url) {
        if (url == null) {
            return null;
        }
        int dot = url.lastIndexOf('.');
        // A dot counts only when it comes after the last slash, so a dot in a folder name is
        // ignored: "a/b.jpg" gives "a/b_.jpg", while "a.d/page" gives "a.d/page_".
        return insertAt(url, "_", dot < url.lastIndexOf('/') ? url.length() : dot);
    }

    public static String toCompressedFileUrl(String url) {
        return getCompressedFilePath(url);
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable(Context context) {
        return NetworkSettingsUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkSettingsUtils.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return NetworkSettingsUtils.isWifi(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkSettingsUtils.isWifi(context);
    }

    // ---------------------------------------------------------------- files

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        return hasSdCard();
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The whole text file as UTF-8, or "" if it cannot be read. */
    public static String readFile(String path) {
        if (path == null) {
            return "";
        }
        File file = new File(path);
        // isFile is false for a folder and for a missing path; both return "" like a read error,
        // so callers cannot tell them from an empty file.
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two 8192-byte reads is not broken.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            // Runs on both success and failure, and any error from close is swallowed.
            close(in);
        }
    }

    public static String readFileContent(String path) {
        return readFile(path);
    }

    public static String readFileText(String path) {
        return readFile(path);
    }

    public static String readFileToString(String path) {
        return readFile(path);
    }

    public static String readTextFile(String path) {
        return readFile(path);
    }

    public static String resolvePath(String path) {
        return readFile(path);
    }

    /** Writes {@code content} to {@code dir/name.txt}, creating the folder; returns whether it worked. */
    public static boolean writeFile(String dir, String name, String content) {
        OutputStream out = null;
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                // The result of mkdirs is not checked; if the folder is still missing, opening the
                // file throws and the method returns false.
                folder.mkdirs();
            }
            // The file is opened without append, so any earlier file of that name is replaced and
            // only the latest content is kept.
            out = new FileOutputStream(new File(folder, name + ".txt"));
            // Null content writes an empty file rather than failing.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean writeTextFile(String dir, String name, String content) {
        return writeFile(dir, name, content);
    }

    public static boolean saveToFile(String dir, String name, String content) {
        return writeFile(dir, name, content);
    }

    public static boolean saveTextFile(String dir, String name, String content) {
        return writeFile(dir, name, content);
    }

    public static boolean saveTextToFile(String dir, String name, String content) {
        return writeFile(dir, name, content);
    }

    public static boolean saveFile(String dir, String name, String content) {
        return writeFile(dir, name, content);
    }

    public static boolean writeToFile(String dir, String name, String content) {
        return writeFile(dir, name, content);
    }

    public static boolean deleteFile(String path) {
        // Gives false for null, for a missing file and for a non-empty folder, because File.delete
        // removes only files and empty folders.
        return path != null && new File(path).delete();
    }

    /** Deletes a folder with everything in it. */
    public static void deleteFolder(String path) {
        if (path != null) {
            deleteRecursively(new File(path));
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles is null for a plain file, which ends the recursion; children are deleted first
        // because a folder that still has entries cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- bitmaps

    /** Decodes an image file scaled down (power of two) so that its longer side is at most 1280 px. */
    public static Bitmap decodeBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight; no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // With integer division, 4000x3000 gives 4000, 2000 and then 1000, so sample 4 (about
        // 1000x750), while a 2561 px side stops at sample 2, since 2561/2 is 1280; an unreadable
        // file leaves a size of zero or below and sample 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        // This must be reset, or the second call would again return only the size and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeBitmapFile(String path) {
        return decodeBitmap(path);
    }

    public static Bitmap decodeFile(String path) {
        return decodeBitmap(path);
    }

    public static Bitmap decodeScaledBitmap(String path) {
        return decodeBitmap(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeBitmap(path);
    }

    public static Bitmap loadCompressedBitmap(String path) {
        return decodeBitmap(path);
    }

    public static Bitmap compressBitmap(String path) {
        return decodeBitmap(path);
    }

    /** Saves the bitmap as a JPEG (quality 80) at {@code path}. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Calls the private File overload with quality 80, which also creates the parent folder
        // when it is missing.
        return saveBitmap(bitmap, new File(path), 80);
    }

    /**
     * Saves the bitmap as a JPEG of the given quality in the folder {@code dir} and returns the
     * file's path, or null on failure.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, int quality) {
        File folder = new File(dir);
        folder.mkdirs();
        // The file is named by the current time in milliseconds, so each call makes a new file
        // unless two calls fall in the same millisecond.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        // The absolute path is returned only when compress reports success.
        return saveBitmap(bitmap, file, quality) ? file.getAbsolutePath() : null;
    }

    private static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            // compress writes the JPEG into the stream and returns its own success flag, which
            // becomes the result; quality runs from 0 to 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        } finally {
            close(out);
        }
    }

    // ---------------------------------------------------------------- MD5

    /** Lower-case hex MD5 of the bytes. */
    public static String md5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff turns the signed byte into 0-255, so %02x always prints two digits:
                // byte -1 gives "ff"; 16 digest bytes give 32 hex characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If the MD5 digest cannot be obtained, the result is "".
            return "";
        }
    }

    public static String hashBytes(byte[] bytes) {
        return md5(bytes);
    }

    public static String digest(byte[] bytes) {
        return md5(bytes);
    }

    public static String md5Hex(byte[] bytes) {
        return md5(bytes);
    }

    public static String encode(byte[] bytes) {
        return md5(bytes);
    }

    public static String computeKey(byte[] bytes) {
        return md5(bytes);
    }

    // ---------------------------------------------------------------- dates

    /** "yyyy-MM-dd HH:mm:ss" of the given date. */
    public static String formatDate(Date date) {
        // A new formatter is made for each call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(date);
    }

    public static String getCurrentTime() {
        return formatDate(new Date());
    }

    public static String currentTime() {
        return getCurrentTime();
    }

    public static String currentTimeString() {
        return getCurrentTime();
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    public static String getToday() {
        return getCurrentDate();
    }

    public static String getTodayDate() {
        return getCurrentDate();
    }

    /** Whether a stored date or time text ("yyyy-MM-dd..." ) is of today. */
    public static boolean isToday(String time) {
        // Compares the first ten characters with today's yyyy-MM-dd text, so a stored value must
        // begin with the date in that form; shorter text is never today.
        return time != null && time.length() >= 10 && time.substring(0, 10).equals(getCurrentDate());
    }

    /** A dismissal time stays in force for the rest of the day it was made. */
    public static boolean isDateValid(String time) {
        return isToday(time);
    }

    public static boolean isRecentTime(String time) {
        return isToday(time);
    }

    public static boolean isDeleteTimeValid(String time) {
        return isToday(time);
    }

    private static Date parseTime(String time) {
        if (time == null) {
            return null;
        }
        // 'T' is replaced with a space, so a date and time joined by T parses with the
        // space-separated patterns.
        String t = time.trim().replace('T', ' ');
        // The longest pattern comes first because parse ignores text after what a pattern matches,
        // so the date-only pattern would also accept a full timestamp and drop its time.
        String[] patterns = {DATE_TIME, "yyyy-MM-dd HH:mm", DATE};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(t);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Whether now lies between the two times; an unreadable bound does not limit. */
    public static boolean isInTimeRange(String start, String end) {
        Date now = new Date();
        Date from = parseTime(start);
        Date to = parseTime(end);
        // Both bounds are inclusive; with both bounds unreadable, the result is always true.
        return (from == null || !now.before(from)) && (to == null || !now.after(to));
    }

    /**
     * A post's time for lists: "just now", minutes or hours ago, "yesterday", else the date
     * (with the year only when it is not this year). Unreadable text is shown as given.
     */
    public static String formatTime(String time) {
        Date date = parseTime(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        long minutes = diff / 60000L;
        // A time in the future gives a negative difference and so shows as "just now".
        if (minutes < 1) {
            return "just now";
        }
        if (minutes < 60) {
            // Minutes are rounded down: 90 seconds gives "1 minute ago".
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        }
        // From 60 minutes on, hours are shown only while the post's date is today: posted at 08:00
        // and seen at 21:30 is 810 minutes, shown as "13 hours ago".
        if (isToday(formatDate(date))) {
            long hours = minutes / 60;
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        // Adding one day to the post time and comparing the date with today finds yesterday: a
        // post at 22:00 seen at 09:00 the next day is 11 hours old but not today, so it reads
        // "yesterday".
        if (formatDate(new Date(date.getTime() + 24L * 3600 * 1000)).startsWith(getCurrentDate())) {
            return "yesterday";
        }
        String year = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
        // Older posts show month, day and time when the year is the current one, and otherwise the
        // full date without a time.
        String pattern = formatDate(date).startsWith(year) ? "MM-dd HH:mm" : DATE;
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    // ---------------------------------------------------------------- views and window

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static float getTextWidth(TextView textView) {
        // Measures the whole text on one line with the view's current paint; padding and line
        // breaks are not counted.
        return textView.getPaint().measureText(textView.getText().toString());
    }

    /** Puts a drawable to the left of the text (praise and collect buttons). */
    public static void setTextDrawable(Context context, TextView view, int drawableRes) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds it would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }

    public static void setDrawable(Context context, TextView view, int drawableRes) {
        setTextDrawable(context, view, drawableRes);
    }

    public static void setCompoundDrawable(Context context, TextView view, int drawableRes) {
        setTextDrawable(context, view, drawableRes);
    }

    /** Puts a drawable above the text (menu tabs). */
    public static void setTabIcon(Context context, TextView view, int drawableRes) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, drawable, null, null);
    }

    public static void setDrawableAndText(Context context, TextView view, int drawableRes, int textRes) {
        // Sets the icon exactly as setTabIcon does, then sets the text from a string resource.
        setTabIcon(context, view, drawableRes);
        view.setText(textRes);
    }

    /** The system brightness, 0-255. */
    public static int getScreenBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            // Returns 125 when the setting cannot be read.
            return 125;
        }
    }

    /** Sets this window's brightness to a level 0-255. */
    public static void setBrightness(Activity activity, int level) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The level is clamped to 1-255 and scaled to 0-1, so 0 gives 1/255 (about 0.004), 128
        // gives about 0.5 and 300 gives 1.0; only this window changes, and the system setting
        // stays as it was.
        lp.screenBrightness = Math.max(1, Math.min(level, 255)) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public static int getScreenOffTimeout(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
            // Returns 60000 ms (60 s) when the setting cannot be read.
            return 60000;
        }
    }

    /** Sets the system screen-off timeout in ms (needs the settings permission; ignored without it). */
    public static void setScreenOffTimeout(Context context, int millis) {
        try {
            // putInt throws without the permission to write settings; the error is swallowed, so
            // callers cannot tell whether the change was made.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, millis);
        } catch (Exception ignored) {
        }
    }

    /** The bullet-comment layer draws on hardware-accelerated views, available from Android 4.1. */
    public static boolean isDanmakuSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}

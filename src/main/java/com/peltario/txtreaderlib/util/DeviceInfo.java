/*
 * Collects device and network descriptors from the telephony and Wi-Fi system services, the SMS
 * inbox provider, Build fields, the default locale and display metrics, and offers helpers to trim
 * and validate mobile numbers. The methods keep no state and do not depend on each other. The
 * telephony getters catch nothing, so a SecurityException raised by the platform when a permission
 * is missing reaches the caller.
 */
package com.peltario.txtreaderlib.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {

    /**
     * Falls back to the SIM serial number when the line number is null or blank; the result may
     * still be null.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE);
        String no = tm.getLine1Number();
        if (no == null || no.trim().equals("")) {
            no = tm.getSimSerialNumber();
        }
        return no;
    }

    /**
     * Blank values become null, so callers need only one null check; getSubscriberId2 does the
     * same.
     */
    public static String getDeviceId5(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE);
        String no = tm.getDeviceId();
        if (no == null || no.trim().equals("")) {
            no = null;
        }
        return no;
    }

    public static String getSubscriberId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE);
        String no = tm.getSubscriberId();
        if (no == null || no.trim().equals("")) {
            no = null;
        }
        return no;
    }

    public static String getLocaleName() {
        Locale loc = Locale.getDefault();
        String s = loc.toString();

        return s;
    }

    /**
     * Reads service_center from the newest inbox message, ordered by date descending. Returns the
     * empty string when the inbox is empty or the query fails, a null cursor included, since the
     * resulting NullPointerException is caught; may return null when that message has no service
     * center.
     */
    public static String getSmsServiceCenter(Context context) {
        String[] projection = new String[]{"_id", "address", "person", "body",
                "service_center"};
        String strSMSCenter = "";
        try {
            Uri uri = Uri.parse("content://sms/inbox");
            Cursor cusor = context.getContentResolver().query(uri,
                    projection, null, null, "date desc");

            if (cusor.moveToFirst()) {
                strSMSCenter = cusor.getString(cusor
                        .getColumnIndex("service_center"));
            }
            cusor.close();
        } catch (Exception e) {
        }
        return strSMSCenter;
    }

    /**
     * Joins the values as "MODEL,SDK,RELEASE", where SDK is the API level as a string.
     */
    public static String getDeviceModelInfo() {
        return Build.MODEL + "," + Build.VERSION.SDK + ","
                + Build.VERSION.RELEASE;
    }

    /**
     * Height comes first, so a portrait display 1080 wide and 1920 tall gives "1920x1080"; the
     * values follow the current orientation.
     */
    public static String getScreenResolution(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels + "x"
                + context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Null when the address is blank or any exception occurs, such as a missing Wi-Fi service.
     */
    public static String getMacAddress4(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            if (macAddress == null || macAddress.trim().equals("")) {
                macAddress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Keeps the last 11 characters of inputs longer than 10, so "+8613000000000" becomes
     * "13000000000"; shorter inputs pass through, and input that ByteArrayUtils.isEmpty reports
     * empty gives "".
     */
    public static String trimPhoneNumber(String src) {
        String no = "";
        if (ByteArrayUtils.isEmpty(src)) {
            return no;
        }
        int len = src.length();
        if (len > 10) {
            no = src.substring(len - 11, len);
        } else {
            no = src;
        }

        return no;
    }

    /**
     * The whole string must be a three-character prefix from the listed groups followed by exactly
     * eight digits, e.g. "13000000000" matches; a null argument throws NullPointerException from
     * matcher.
     */
    public static boolean isValidPhoneNumber(String no) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(no);
        return m.matches();
    }
}

/*
 * Collects device facts for requests from Settings, TelephonyManager, Build, network interfaces
 * and display resources. Each getter is independent and turns missing data or caught exceptions
 * into "" (or 0 for the status bar height). The id getters all delegate to
 * DeviceUtils.getDeviceId, so they share its stored fallback id, whereas getAndroidId returns the
 * raw ANDROID_ID.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Device facts sent with requests: id, MAC, phone number, model, system version, IP address.
 * What the system withholds (no permission, no such hardware) comes back as "".
 */
public class DeviceInfo {

    /**
     * Anchored match: a 1, then a digit from 3 to 9, then nine more digits, 11 in all; a second
     * digit of 2, or a twelfth digit, fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    public static String getDeviceId3(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    public static String getDeviceId4(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /**
     * Unlike getDeviceId there is no stored fallback: a null ANDROID_ID yields "", and no value is
     * rejected.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The Wi-Fi interface's MAC address, "" when the system hides it. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 (any case) counts; if there is none, the loop
                // ends and "" is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking with 0xff makes the byte unsigned, so -1 prints as "FF"; six bytes
                    // give the form "AA:BB:CC:DD:EE:FF".
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getMacAddress3(Context context) {
        return getMacAddress(context);
    }

    public static String getWifiMacAddress(Context context) {
        return getMacAddress(context);
    }

    /** Not readable without the Bluetooth permission on current systems: "". */
    public static String getBluetoothAddress() {
        return "";
    }

    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService may return null. Reading the number without permission throws, and
            // that is caught below, so both cases give "".
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the text is an 11-digit mobile number starting with 1. */
    public static boolean isMobileNumber(String phone) {
        // Surrounding whitespace is trimmed before matching; null gives false.
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** The first non-loopback IPv4 address of the device, or "". */
    public static String getIpAddress2(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A 4-byte raw address means IPv4 (IPv6 has 16), so IPv6 addresses are
                    // skipped. The first match in the system's interface order wins, and it need
                    // not be Wi-Fi.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name. Identifier 0 means it was
        // not found, and that yields 0 instead of a resource exception.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** "width*height" in pixels. */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Gives for example "1080*1920"; width and height follow the current orientation.
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}

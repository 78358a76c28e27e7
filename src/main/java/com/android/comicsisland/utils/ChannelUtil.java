/*
 * Looks up two manifest meta-data keys through the package manager on first use and keeps them in
 * static fields for the rest of the process; getPromoteId returns the same value as getCpsId.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The distribution channel and promoter (CPS) id, read once from the application's meta-data
 * ("CHANNEL", "CPS_ID") of the manifest.
 */
public class ChannelUtil {

    private static final String DEFAULT_CHANNEL = "official";
    private static String channel;
    private static String cpsId;

    private static String metaData(Context context, String key) {
        try {
            // GET_META_DATA must be passed, or info.metaData comes back null; any exception during
            // the lookup gives null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            // toString is used because a numeric value in the manifest arrives as a number object
            // rather than a String: CHANNEL 1001 gives "1001".
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChannel(Context context) {
        // A null channel means it has not been read yet; after the first call it is never null, so
        // the lookup runs once per process, and a missing or empty CHANNEL becomes "official".
        if (channel == null) {
            String value = metaData(context, "CHANNEL");
            channel = value == null || value.length() == 0 ? DEFAULT_CHANNEL : value;
        }
        return channel;
    }

    /** The promoter id a build was made for, "" for none. */
    public static String getCpsId(Context context) {
        // A missing CPS_ID is cached as "", which is not null, so it is also looked up only once.
        if (cpsId == null) {
            String value = metaData(context, "CPS_ID");
            cpsId = value == null ? "" : value;
        }
        return cpsId;
    }

    public static String getPromoteId(Context context) {
        return getCpsId(context);
    }
}

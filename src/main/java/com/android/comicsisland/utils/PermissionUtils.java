/*
 * These are thin wrappers over the support library. A screen can filter the list first and request
 * only what is still missing. The answer then arrives in the activity's onRequestPermissionsResult
 * under the same request code.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The call returns at once; the user's choice comes back later through the activity's
        // result callback.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** The permissions of the list that are not granted yet. */
    public static String[] filterUngrantedPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        // The input order is kept, and duplicates stay duplicated. If all permissions are granted,
        // the result is an empty array, so a length of 0 means nothing needs to be requested. A
        // null array throws.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }
}

// Stand-in for the client auth SDK's ClientInfo (imported by the app from com.secure.auth/api/client,
// com.security.client/token, com.client.auth, com.encrypt.client and com.sdk.core; all point here).
// It keeps the request token and the AES key that the app saves (SharedPreferences, cached in static
// fields). The SDK's built-in key/salt constants are not part of the project: the stand-in has none
// and answers "" for them; it decodes nothing.
package com.client.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class ClientInfo {
    private static final String PREFS = "client_auth";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_AES = "aes_key";

    private static String token;
    private static String aesKey;

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- token ----

    public static synchronized String getToken(Context context) {
        if (token == null && context != null) {
            token = prefs(context).getString(KEY_TOKEN, null);
        }
        return token;
    }

    public static synchronized void saveToken(Context context, String value) {
        token = value;
        if (context != null) {
            prefs(context).edit().putString(KEY_TOKEN, value).commit();
        }
    }

    public static void setToken(Context context, String value) {
        saveToken(context, value);
    }

    public static String getEncryptedToken(Context context) {
        return getToken(context);
    }

    public static void saveEncryptedToken(Context context, String value) {
        saveToken(context, value);
    }

    public static String getDeviceToken(Context context) {
        return getToken(context);
    }

    // ---- AES key ----

    public static synchronized String getAesKey(Context context) {
        if (aesKey == null && context != null) {
            aesKey = prefs(context).getString(KEY_AES, null);
        }
        return aesKey;
    }

    public static synchronized void saveAesKey(Context context, String value) {
        aesKey = value;
        if (context != null) {
            prefs(context).edit().putString(KEY_AES, value).commit();
        }
    }

    public static void setAesKey(Context context, String value) {
        saveAesKey(context, value);
    }

    public static String getSecretKey(Context context) {
        return getAesKey(context);
    }

    // ---- the SDK's constants (none in the stand-in) ----

    public static String getEncodeKey() {
        return "";
    }

    public static String getSignSalt() {
        return "";
    }

    public static String getPublicKey() {
        return "";
    }

    public static String getAppKey() {
        return "";
    }

    public static String getEncryptKey() {
        return "";
    }

    public static String getSignPrefix() {
        return "";
    }

    public static String getTokenPrefix() {
        return "";
    }
}

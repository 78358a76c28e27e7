package com.peltario.comic.encrypt;

import android.content.Context;

import com.client.auth.ClientInfo;

/**
 * The session values of the device registration: the key/iv pair the server returns (32
 * characters, key then iv) and the token; both are kept by ClientInfo, like the app's own
 * registration keeps them.
 */
public class SessionStore {

    public static String getEncryptKey() {
        return ClientInfo.getEncryptKey();
    }

    public static String getSignSalt() {
        return ClientInfo.getSignSalt();
    }

    public static void saveSessionKeyIv(Context context, String keyIv) {
        ClientInfo.saveAesKey(context, keyIv);
    }

    public static String getSessionKeyIv(Context context) {
        return ClientInfo.getAesKey(context);
    }

    public static void saveSessionToken(Context context, String token) {
        ClientInfo.saveToken(context, token);
    }

    public static String getSessionToken(Context context) {
        return ClientInfo.getToken(context);
    }
}

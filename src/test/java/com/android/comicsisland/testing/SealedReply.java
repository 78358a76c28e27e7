/*
 * Shares the AES key, IV and a token between tests that talk to the app's encrypted API. signIn()
 * stores KEY + IV as one key string along with token "T1". ok() builds a sealed success reply, and
 * open() runs a captured request body through the app's own reply decryption.
 */
package com.android.comicsisland.testing;

import android.content.Context;

import com.android.comicsisland.crypto.CryptoUtil;
import com.client.auth.ClientInfo;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Test support for requests the app sends encrypted (ApiClient.requestWithToken): saves a key and token,
 * seals a reply's "info" the way the server does and opens a request body the way the server would.
 */
public class SealedReply {
    public static final String KEY = "0123456789abcdef";
    public static final String IV = "FEDCBA9876543210";

    public static void signIn(Context context) {
        ClientInfo.saveAesKey(context, KEY + IV);
        ClientInfo.saveToken(context, "T1");
    }

    /** {"code":"200","info":sealed(info)}. */
    public static String ok(String info) throws Exception {
        // encryptAndEncodeUrl returns URL-encoded text, so it is decoded back to the raw sealed
        // form that a reply's info carries.
        String sealed = URLDecoder.decode(CryptoUtil.encryptAndEncodeUrl(KEY, IV, info), "UTF-8");
        return new JSONObject().put("code", "200").put("info", sealed).toString();
    }

    /** The JSON a sealed request body carries. */
    public static String open(Context context, String body) throws Exception {
        // Wrapping the body in the same {"code":"200","info":...} shape as a reply lets
        // decryptResponse open it; only the context is passed to it, not KEY.
        String wrapped = new JSONObject().put("code", "200").put("info", URLDecoder.decode(body, "UTF-8")).toString();
        return CryptoUtil.decryptResponse(wrapped, context);
    }
}

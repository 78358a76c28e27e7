/*
 * Gives tests the client's encryption from both sides: it saves a fixed key and token, builds
 * replies whose info is sealed as the client expects, and opens request bodies the client sealed.
 * KEY's first 16 characters are the AES key and the last 16 the IV, the split reply uses. body
 * relies on signIn having saved KEY.
 */
package com.android.comicsisland.testing;

import android.content.Context;

import com.android.comicsisland.crypto.CryptoUtil;
import com.client.auth.ClientInfo;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Test support for the app's encrypted calls (ApiClient.postEncrypted*): a known AES key and token
 * for the client, replies whose "info" is encrypted the way the client decrypts it, and the
 * decrypted body of a request.
 */
public class EncryptedApi {
    public static final String KEY = "0123456789abcdefFEDCBA9876543210";

    public static void signIn(Context context) {
        ClientInfo.saveAesKey(context, KEY);
        ClientInfo.saveToken(context, "T1");
    }

    /** {"code":"200","info":<info encrypted>}. */
    public static String reply(String info) throws Exception {
        // The encrypted text is URL-decoded because replies carry it raw.
        String sealed = URLDecoder.decode(CryptoUtil.encryptAndEncodeUrl(KEY.substring(0, 16), KEY.substring(16), info),
                "utf-8");
        return new JSONObject().put("code", "200").put("info", sealed).toString();
    }

    /** The JSON the client encrypted into a request body. */
    public static JSONObject body(Context context, String body) throws Exception {
        String sealed = URLDecoder.decode(body, "utf-8");
        String json = new JSONObject().put("code", "200").put("info", sealed).toString();
        // decryptResponse opens a reply envelope, so the body is wrapped in one and decrypted with
        // the saved key.
        return new JSONObject(CryptoUtil.decryptResponse(json, context));
    }
}

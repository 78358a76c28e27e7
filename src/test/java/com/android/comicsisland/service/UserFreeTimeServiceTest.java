/*
 * Checks that UserFreeTimeService posts the user id from its DATA extra to /comic_v2/userinfo and
 * stores the decrypted "newusertime" in the static CURRENT_USER. The reply's info is encrypted
 * with the same key the client is given in setUp. After the value appears, the request body is
 * URL-decoded and wrapped in a code/info envelope so decryptResponse can open it and expose the
 * sent id. newusertime is cleared both before and after, because CURRENT_USER outlives a single
 * test.
 */
package com.android.comicsisland.service;

import android.content.Context;
import android.content.Intent;

import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.client.auth.ClientInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** J01: the user's free reading time comes back encrypted from /comic_v2/userinfo and lands in CURRENT_USER. */
@RunWith(RobolectricTestRunner.class)
public class UserFreeTimeServiceTest {
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "FEDCBA9876543210";
    private LocalServer server;
    private String savedBase;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        context = RuntimeEnvironment.getApplication();
        ClientInfo.saveAesKey(context, KEY + IV);
        ClientInfo.saveToken(context, "T1");
        // Starting from null lets the wait below detect when the service has written the value.
        ApiConstants.CURRENT_USER.newusertime = null;
    }

    @After
    public void tearDown() {
        server.stop();
        ApiConstants.API_BASE_URL = savedBase;
        ClientInfo.saveAesKey(RuntimeEnvironment.getApplication(), null);
        ClientInfo.saveToken(RuntimeEnvironment.getApplication(), null);
        ApiConstants.CURRENT_USER.newusertime = null;
    }

    @Test
    public void encryptedAnswerIsDecryptedIntoCurrentUser() throws Exception {
        String info = URLDecoder.decode(CryptoUtil.encryptAndEncodeUrl(KEY, IV, "{\"newusertime\":\"3600\"}"), "UTF-8");
        server.reply("/comic_v2/userinfo", 200, new JSONObject().put("code", "200").put("info", info).toString());

        // The DATA extra "42" must come back as the "id" inside the encrypted request.
        Intent intent = new Intent(context, UserFreeTimeService.class).putExtra("DATA", "42");
        Robolectric.buildService(UserFreeTimeService.class, intent).create().startCommand(0, 1);
        // The wait's result is not asserted; if it times out, the equality check below fails on
        // null.
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return ApiConstants.CURRENT_USER.newusertime != null;
            }
        }, 15000);

        assertEquals("3600", ApiConstants.CURRENT_USER.newusertime);
        // the request body is the encrypted JSON with the user id
        String body = URLDecoder.decode(server.hits("/comic_v2/userinfo").get(0).body, "UTF-8");
        // decryptResponse reads the "info" of a reply envelope, so the request body is wrapped in
        // one to reuse the client's own decryption with the saved key.
        String sent = CryptoUtil.decryptResponse(new JSONObject().put("code", "200").put("info", body).toString(), context);
        assertEquals("42", new JSONObject(sent).getString("id"));
    }
}

/*
 * Checks RoleLevelSync against a LocalServer standing in for the API. setUp points both
 * ApiConstants base URLs at the server, stores the key and an "OLD" token, and sets the current
 * uid to "42". tearDown puts every static back so later test classes do not reach a stopped
 * server. Replies are sealed with the same KEY and IV that setUp saved, so the app can decrypt
 * them.
 */
package com.android.comicsisland.userfunction;

import android.content.Context;

import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.client.auth.ClientInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J01: roles and level of the signed-in user from /comic_v2/expinfo (encrypted, signed with the token). */
@RunWith(RobolectricTestRunner.class)
public class RoleLevelSyncTest {
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "FEDCBA9876543210";
    private LocalServer server;
    private String savedBase;
    private String savedUid;
    private String savedSignedBase;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        savedSignedBase = ApiConstants.BASE_URL;
        ApiConstants.BASE_URL = server.url();
        savedUid = ApiConstants.CURRENT_USER.uid;
        context = RuntimeEnvironment.getApplication();
        ClientInfo.saveAesKey(context, KEY + IV);
        ClientInfo.saveToken(context, "OLD");
        ApiConstants.CURRENT_USER.uid = "42";
    }

    @After
    public void tearDown() {
        server.stop();
        ApiConstants.API_BASE_URL = savedBase;
        ClientInfo.saveAesKey(RuntimeEnvironment.getApplication(), null);
        ClientInfo.saveToken(RuntimeEnvironment.getApplication(), null);
        ApiConstants.BASE_URL = savedSignedBase;
        ApiConstants.CURRENT_USER.uid = savedUid;
    }

    /**
     * URL-decodes encryptAndEncodeUrl's output so that info holds the raw sealed text, wrapped as
     * a code 200 reply.
     */
    private static String encrypted(String json) throws Exception {
        String info = URLDecoder.decode(CryptoUtil.encryptAndEncodeUrl(KEY, IV, json), "UTF-8");
        return new JSONObject().put("code", "200").put("info", info).toString();
    }

    @Test
    public void expiredTokenIsRenewedOnceAndTheAnswerDecrypted() throws Exception {
        // Queue order matters here. The first expinfo call (token OLD) gets code 901, the gettoken
        // call returns NEW, and the repeated expinfo call gets the sealed level, which would also
        // answer any further call.
        server.reply("/comic_v2/expinfo", 200, "{\"code\":\"901\"}");
        server.reply("/comic_v2/expinfo", 200, encrypted("{\"level\":\"3\"}"));
        server.reply("/comic_v2/gettoken", 200, "{\"code\":\"200\",\"info\":\"NEW\"}");

        String result = RoleLevelSync.requestUserInfo(context);

        assertEquals("{\"level\":\"3\"}", new JSONObject(result).getString("info"));
        assertEquals("NEW", ClientInfo.getToken(context));
        // The exact query "token=OLD" shows that expinfo sends nothing but the token in its URL.
        assertEquals("token=OLD", server.hits("/comic_v2/expinfo").get(0).query);
        assertEquals("token=NEW", server.hits("/comic_v2/expinfo").get(1).query);
    }

    @Test
    public void refreshReplacesTheRoleList() throws Exception {
        server.reply("/comic_v2/expinfo", 200,
                encrypted("{\"level\":\"2\",\"rolelist\":[{\"name\":\"host\",\"level\":\"2\"}]}"));
        // roles is static, so entries left by another test would end the wait before refreshRoles
        // answers.
        RoleLevelSync.roles.clear();

        // refreshRoles returns before the answer arrives; the wait below runs the main looper
        // until roles fills.
        RoleLevelSync.refreshRoles(context);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !RoleLevelSync.roles.isEmpty();
            }
        }, 15000));
        assertEquals("host", RoleLevelSync.roles.get(0).name);
    }
}

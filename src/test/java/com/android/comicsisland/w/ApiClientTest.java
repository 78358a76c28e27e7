/*
 * Robolectric tests that drive ApiClient, and in the last test HttpClient2, against a LocalServer
 * on 127.0.0.1. They check request parameters, which cookies are kept, token fetch and renewal,
 * failure callbacks, and whether connections are reused after requests are cancelled. setUp points
 * the static ApiConstants.API_BASE_URL at the server, stores a fixed AES key and clears the token.
 * tearDown restores the URL and clears both values. Each test starts a call with the recorder()
 * callback, waits through answered() until either slot of result is set, then asserts on result
 * and on the hits the server recorded.
 */
package com.android.comicsisland.w;

import android.content.Context;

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

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J01/J46: the app's HTTP path (ApiClient) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * A 32-character key stored in ClientInfo before each test; the key-expiry test also serves
     * this same value from its local /key path.
     */
    private static final String AES_KEY = "0123456789abcdefFEDCBA9876543210";

    private LocalServer server;
    private String savedBase;
    private Context context;
    /**
     * Slot 0 receives a success body and slot 1 receives "fail:" plus the failure text. answered()
     * returns as soon as either slot is non-null, so a test that waits twice must clear the slot
     * the first reply filled.
     */
    private final String[] result = new String[2];

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The base URL is a static field, so it is saved here and put back in tearDown; otherwise
        // later tests would still point at a stopped server.
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        context = RuntimeEnvironment.getApplication();
        // Every test starts with the same key and no token, so a test either saves a token itself
        // or expects the client to fetch one from /comic_v2/gettoken.
        ClientInfo.saveAesKey(context, AES_KEY);
        ClientInfo.saveToken(context, null);
    }

    @After
    public void tearDown() {
        server.stop();
        ApiConstants.API_BASE_URL = savedBase;
        // Clears the stored key and token so ClientInfo state does not carry over into the next
        // test.
        ClientInfo.saveAesKey(RuntimeEnvironment.getApplication(), null);
        ClientInfo.saveToken(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Builds a callback that only records what it receives. It never asserts, so any checks happen
     * in the test after answered() returns.
     */
    private ResponseCallback recorder() {
        return new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                result[0] = response;
            }

            @Override
            public void onResponseFail(Throwable error, String response) {
                result[1] = "fail:" + response;
            }
        };
    }

    /**
     * Polls the two result slots through LocalServer.await with a 15000 limit. The tests assert on
     * the returned value, so a reply that never arrives makes the test fail instead of hang.
     */
    private boolean answered() throws Exception {
        return LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null || result[1] != null;
            }
        }, 15000);
    }

    @Test
    public void getWithParamsSendsCommonAndCallerParamsAndReturnsBody() throws Exception {
        server.reply("/comic_v2/getproad", 200, "{\"code\":\"200\",\"info\":\"[]\"}");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("adgroupid", "159");
        ApiClient.getWithParams(context, ApiConstants.API_BASE_URL + "/comic_v2/getproad", params, recorder());

        assertTrue(answered());
        assertEquals("{\"code\":\"200\",\"info\":\"[]\"}", result[0]);
        // The query must carry the client's own parameters (appType=6 and a channel key) merged
        // with the caller's adgroupid=159.
        String query = server.hits("/comic_v2/getproad").get(0).query;
        assertTrue(query, query.contains("appType=6") && query.contains("adgroupid=159")
                && query.contains("channel="));
    }

    @Test
    public void cookiesForAnotherDomainOrPathAreNotKept() throws Exception {
        // Of these three cookies only session matches the request host and path: foreign names
        // another domain, and elsewhere is limited to /other, which does not cover /comic_v2/
        // paths.
        server.header("Set-Cookie", "session=own; Path=/")
                .header("Set-Cookie", "foreign=1; Domain=.other.example; Path=/")
                .header("Set-Cookie", "elsewhere=1; Path=/other");
        server.reply("/comic_v2/getproad", 200, "{\"code\":\"200\",\"info\":\"[]\"}");
        server.reply("/comic_v2/userinfo", 200, "{\"code\":\"200\",\"info\":\"ok\"}");
        // A stored token lets the following post go out without a token fetch.
        ClientInfo.saveToken(context, "T1");
        ApiClient.getWithParams(context, ApiConstants.API_BASE_URL + "/comic_v2/getproad", null, recorder());
        assertTrue(answered());
        // Without this reset the second answered() would return at once on the first reply.
        result[0] = null;
        ApiClient.postPlainString(context, ApiConstants.API_BASE_URL + "/comic_v2/userinfo", "{}", recorder());
        assertTrue(answered());

        java.util.List<String> names = new java.util.ArrayList<String>();
        // A new PersistentCookieStore over the same context reads back what the client stored for
        // that context.
        for (org.apache.http.cookie.Cookie cookie : new PersistentCookieStore(context).getCookies()) {
            names.add(cookie.getName());
        }
        assertEquals("[session]", names.toString());
    }

    @Test
    public void serverDownEndsInFailureCallback() throws Exception {
        // The port comes from LocalServer.closedPort(), so the connection cannot succeed; the test
        // demands a failure callback rather than no callback at all.
        ApiClient.getWithParams(context, "http://127.0.0.1:" + LocalServer.closedPort() + "/comic_v2/getproad",
                null, recorder());
        assertTrue("no callback: the request hangs", answered());
        assertNull(result[0]);
    }

    @Test
    public void errorStatusEndsInFailureCallback() throws Exception {
        // An HTTP 500 with a body that is not JSON must still reach onResponseFail.
        server.reply("/comic_v2/userinfo", 500, "oops");
        ClientInfo.saveToken(context, "T1");
        ApiClient.postPlainJson(context, ApiConstants.API_BASE_URL + "/comic_v2/userinfo", new JSONObject(), recorder());
        assertTrue(answered());
        assertNull(result[0]);
    }

    @Test
    public void missingTokenIsFetchedThenSentWithTheCall() throws Exception {
        // No token is stored (see setUp), so the client has to call gettoken first and then use
        // the token TOKEN1 it receives.
        server.reply("/comic_v2/gettoken", 200, "{\"code\":\"200\",\"info\":\"TOKEN1\"}");
        server.reply("/comic_v2/userinfo", 200, "{\"code\":\"200\",\"info\":\"ok\"}");
        ApiClient.postPlainJson(context, ApiConstants.API_BASE_URL + "/comic_v2/userinfo",
                new JSONObject().put("id", "7"), recorder());

        assertTrue(answered());
        assertEquals("{\"code\":\"200\",\"info\":\"ok\"}", result[0]);
        assertEquals("TOKEN1", ClientInfo.getToken(context));
        LocalServer.Hit call = server.hits("/comic_v2/userinfo").get(0);
        // Expects the token as the first query parameter and apptype=6 as the last, with apptype
        // "6" also merged into the JSON body beside the caller's id.
        assertTrue(call.query, call.query.startsWith("token=TOKEN1&") && call.query.endsWith("&apptype=6"));
        JSONObject body = new JSONObject(call.body);
        assertEquals("7", body.getString("id"));
        assertEquals("6", body.getString("apptype"));
    }

    @Test
    public void expiredToken901IsRenewedAndTheCallRepeated() throws Exception {
        ClientInfo.saveToken(context, "OLD");
        // Two replies are registered for the same path; the test expects the first call, made with
        // OLD, to get code 901 and the repeated call to get 200.
        server.reply("/comic_v2/userinfo", 200, "{\"code\":\"901\"}");
        server.reply("/comic_v2/userinfo", 200, "{\"code\":\"200\",\"info\":\"ok\"}");
        server.reply("/comic_v2/gettoken", 200, "{\"code\":\"200\",\"info\":\"NEW\"}");
        ApiClient.postPlainString(context, ApiConstants.API_BASE_URL + "/comic_v2/userinfo", "{}", recorder());

        assertTrue(answered());
        assertEquals("{\"code\":\"200\",\"info\":\"ok\"}", result[0]);
        // Exactly two userinfo hits are expected: the first sent with OLD and the repeat sent with
        // the renewed token NEW.
        assertEquals(2, server.hits("/comic_v2/userinfo").size());
        assertTrue(server.hits("/comic_v2/userinfo").get(1).query.startsWith("token=NEW&"));
    }

    @Test
    public void otherErrorCodeFailsWithoutRetry() throws Exception {
        ClientInfo.saveToken(context, "T1");
        // HTTP 200 with body code 500 counts as a failure and must not trigger renewal, so
        // userinfo is hit only once.
        server.reply("/comic_v2/userinfo", 200, "{\"code\":\"500\",\"code_msg\":\"x\"}");
        ApiClient.postPlainString(context, ApiConstants.API_BASE_URL + "/comic_v2/userinfo", "{}", recorder());
        assertTrue(answered());
        assertNull(result[0]);
        assertEquals(1, server.hits("/comic_v2/userinfo").size());
    }

    @Test
    public void keyExpired902OnTheTokenCallEndsAfterRetries() throws Exception {
        String savedKeyUrl = ApiConstants.ENCRYPTION_KEY_URL;
        // The key URL is also static, hence the save here and the restore in finally.
        ApiConstants.ENCRYPTION_KEY_URL = server.url() + "/key";
        try {
            server.reply("/key", 200, "{\"code\":\"200\",\"info\":\"" + AES_KEY + "\"}");
            // Every gettoken call answers 902. The test requires a callback and at most 3 gettoken
            // hits, so the key and token retries have to stop.
            server.reply("/comic_v2/gettoken", 200, "{\"code\":\"902\"}");
            ApiClient.postPlainString(context, ApiConstants.API_BASE_URL + "/comic_v2/userinfo", "{}", recorder());

            assertTrue("no callback: key and token are fetched for ever", answered());
            assertNull(result[0]);
            assertTrue(server.hits("/comic_v2/gettoken").size() <= 3);
        } finally {
            ApiConstants.ENCRYPTION_KEY_URL = savedKeyUrl;
        }
    }

    @Test
    public void checkOkReplyWithoutOkFieldFails() throws Exception {
        server.reply("/activity/hongbao/reading", 200, "{\"code\":\"200\"}");
        // The body has code 200 but no ok field; postJsonCheckOk, called here with 1, is expected
        // to report failure.
        ApiClient.postJsonCheckOk(context, server.url() + "/activity/hongbao/reading", new JSONObject(), 1, recorder());

        assertTrue("no callback for a reply without ok", answered());
        assertNull(result[0]);
    }

    @Test
    public void requestsCancelledWhileTheirAnswerArrivesLeaveConnectionsForLaterRequests() throws Exception {
        // A server that answers each request only once the test lets it (a slow page load).
        final java.util.concurrent.Semaphore arrived = new java.util.concurrent.Semaphore(0);
        final java.util.concurrent.Semaphore release = new java.util.concurrent.Semaphore(0);
        // Port 0 picks any free port. The cached thread pool gives each blocked handler its own
        // thread, so later requests still get through while earlier ones wait.
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        slow.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
                // The handler signals that a request has arrived, then blocks until the test
                // grants a permit for one reply.
                arrived.release();
                release.acquireUninterruptibly();
                byte[] body = "{\"code\":\"200\"}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        slow.start();
        HttpClient2 client = new HttpClient2();
        client.setTimeout(3000);
        try {
            // Ten screens close while their loads are answered (the client holds ten connections).
            for (int i = 0; i < 10; i++) {
                // A new wrapper on each pass gives each request its own context, and
                // cancelRequests is called with that context.
                Context screen = new android.content.ContextWrapper(context);
                client.get(screen, "http://127.0.0.1:" + slow.getAddress().getPort() + "/list", null, null);
                // Waiting here until the request has reached the server ensures the cancel happens
                // while the request is in flight. The release that follows then lets the reply
                // arrive for a request that is already cancelled.
                assertTrue(arrived.tryAcquire(5, java.util.concurrent.TimeUnit.SECONDS));
                client.cancelRequests(screen, true);
                release.release();
            }
            // After ten such cancellations an ordinary request must still succeed, which shows the
            // connections were handed back.
            server.reply("/comic_v2/getproad", 200, "{\"code\":\"200\"}");
            client.get(context, server.url() + "/comic_v2/getproad", null, new ResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    result[0] = content;
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    result[1] = "fail:" + error;
                }
            });
            assertTrue(answered());
            assertEquals("{\"code\":\"200\"}", result[0]);
        } finally {
            // Frees any handler still blocked so stop(0) can shut the server down without waiting.
            release.release(10);
            slow.stop(0);
        }
    }
}

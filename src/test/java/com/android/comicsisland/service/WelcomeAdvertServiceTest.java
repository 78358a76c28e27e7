/*
 * Checks that WelcomeAdvertService requests the splash ad group and keeps the reply's info in the
 * "welcomeadinfo" preferences. Each case queues one reply, runs the service until it stops itself,
 * then reads the preference and the recorded query. Here "info" is a plain JSON array, not an
 * encrypted string, and it is stored as its compact text. A null info still costs one request but
 * stores nothing.
 */
package com.android.comicsisland.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01: the splash ad is fetched from /comic_v2/getproad and its "info" kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAdvertServiceTest {
    private LocalServer server;
    private String savedBase;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        // The same preferences file the service writes to, opened here so the tests can read what
        // it stored.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("welcomeadinfo", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
        ApiConstants.API_BASE_URL = savedBase;
    }

    private void runService() throws Exception {
        final WelcomeAdvertService service = Robolectric.buildService(WelcomeAdvertService.class).create().startCommand(0, 1).get();
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Stopping itself marks the end of the service's work, so the preference can be
                // read once this holds.
                return shadowOf(service).isStoppedBySelf();
            }
        }, 15000);
    }

    @Test
    public void adInfoIsRequestedForGroup159AndStored() throws Exception {
        server.reply("/comic_v2/getproad", 200, "{\"code\":\"200\",\"info\":[{\"id\":\"5\",\"imageurl\":\"a.png\"}]}");
        runService();

        // The array is stored re-serialised without spaces, exactly as given in the reply.
        assertEquals("[{\"id\":\"5\",\"imageurl\":\"a.png\"}]", prefs.getString("welcomeAdInfo", null));
        String query = server.hits("/comic_v2/getproad").get(0).query;
        // Both parameters are checked on one line, with the full query as the failure message.
        assertTrue(query, query.contains("adgroupid=159") && query.contains("platformtype=1"));
    }

    @Test
    public void nothingIsStoredWhenTheAnswerHasNoInfo() throws Exception {
        server.reply("/comic_v2/getproad", 200, "{\"code\":\"200\",\"info\":null}");
        runService();
        assertEquals(1, server.hits("/comic_v2/getproad").size());
        // contains() tells an absent key apart from one stored as an empty value.
        assertFalse(prefs.contains("welcomeAdInfo"));
    }
}

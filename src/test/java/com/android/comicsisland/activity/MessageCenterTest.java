/*
 * Drives the message-center screens under Robolectric against a LocalServer and checks both the
 * request each screen sends and what it shows. One server lives for the whole class. Its URL goes
 * into the "api.host" system property and into ApiConstants.API_BASE_URL, so every screen's
 * requests reach it. setUp signs in and sets uid "1234" before each test. Tests either read the
 * recorded request bodies through hits, or stub a reply and poll the UI with LocalServer.await
 * until it matches or 15 seconds pass.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** J36: each message-center list asks for its own kind of notice; official notices are listed. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    /**
     * Shared by every test of the class; tearDown resets it so recorded hits and stubbed replies
     * do not leak into the next test.
     */
    static final LocalServer SERVER;

    static {
        try {
            SERVER = new LocalServer();
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so a failed server start is
            // rethrown unchecked and fails class loading.
            throw new RuntimeException(e);
        }
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() {
        ApiConstants.CURRENT_USER.cleanUser();
        // API_BASE_URL is static and may still hold another test class's server URL, so it is
        // pointed back at this class's server before each test.
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        // Set after signIn so the userid sent in every notice request is "1234", which the first
        // test checks.
        ApiConstants.CURRENT_USER.uid = "1234";
    }

    @After
    public void tearDown() {
        ApiConstants.CURRENT_USER.cleanUser();
        SERVER.reset();
    }

    @Test
    public void eachListAsksForItsNoticeType() throws Exception {
        // A LinkedHashMap keeps the screens in insertion order, so the loop always builds them in
        // the order listed here.
        Map<Class<? extends Activity>, String> types = new LinkedHashMap<Class<? extends Activity>, String>();
        types.put(RingOfficialActivity.class, "7");
        types.put(RingDiscussActivity.class, "1");
        types.put(RingAtActivity.class, "3");
        types.put(RingPraiseActivity.class, "5");
        for (Map.Entry<Class<? extends Activity>, String> e : types.entrySet()) {
            // Cleared for each screen so that get(0) below is the request of the screen just
            // built, not one left over from the previous screen.
            SERVER.reset();
            Robolectric.buildActivity(e.getKey()).setup();
            assertTrue("no request from " + e.getKey().getSimpleName(), LocalServer.await(new Callable<Boolean>() {
                public Boolean call() {
                    return !SERVER.hits(ApiConstants.NOTICE_INFO_LIST_PATH).isEmpty();
                }
            }, 15000));
            JSONObject body = new JSONObject(SERVER.hits(ApiConstants.NOTICE_INFO_LIST_PATH).get(0).body);
            assertEquals(e.getKey().getSimpleName(), e.getValue(), body.getString("type"));
            assertEquals("1234", body.getString("userid"));
        }
    }

    @Test
    public void officialNoticesAreListed() throws Exception {
        SERVER.reply(ApiConstants.NOTICE_INFO_LIST_PATH, 200, "{\"code\":\"200\",\"info\":["
                + "{\"id\":\"1\",\"title\":\"Maintenance tonight\"},{\"id\":\"2\",\"title\":\"New season\"}]}");
        RingOfficialActivity official = Robolectric.buildActivity(RingOfficialActivity.class).setup().get();
        final ListView list = (ListView) official.findViewById(R.id.listview);
        assertTrue("notices not listed", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // two notices + the end-of-list footer
                return list.getAdapter().getCount() == 3;
            }
        }, 15000));
    }
}

/*
 * Checks that the developer screen can start, and that its book-detail request is answered by
 * posting the first book to the overview through the default EventBus. setUp points both the
 * api.host system property and ApiConstants.API_BASE_URL at a fresh LocalServer and signs the app
 * in. The test registers a Collector after the screen is built, calls requestBookDetail directly
 * and polls until a message arrives. It then opens the sealed request body to check the book id
 * that was sent.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.testing.SealedReply;
import com.android.comicsisland.utils.ApiConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** J47: the developer screen opens (its domain walk ends) and its book-detail request hands the first book to the overview. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private LocalServer server;
    private Application app;

    /** Receives what the screen posts on the bus. */
    public static class Collector {
        /**
         * Filled on whatever thread the bus delivers on; the test reads it only after await has
         * seen it non-empty.
         */
        final List<EventMessage> messages = new ArrayList<EventMessage>();

        /**
         * EventBus finds this handler by its onEvent name and its EventMessage parameter type.
         */
        public void onEvent(EventMessage message) {
            messages.add(message);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Set before the activity is built, so code that reads the host from the system property
        // also reaches the local server.
        System.setProperty("api.host", server.url());
        ApiConstants.API_BASE_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        SealedReply.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bookDetailGoesToTheOverview() throws Exception {
        server.reply("/comic_v2/comicsdetail_v2", 200, SealedReply.ok(
                "{\"comicsdetail\":[{\"bigbook_id\":\"900\",\"bigbook_name\":\"Sky Pirates\"},{\"bigbook_id\":\"901\"}]}"));
        TestActivity screen = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup().get();
        final Collector collector = new Collector();
        // Registered only after setup, so anything posted while the screen starts is not collected
        // and cannot inflate the count checked below.
        EventBus.getDefault().register(collector);
        try {
            screen.bigBookId = "900";
            screen.requestBookDetail();
            assertTrue(LocalServer.await(new Callable<Boolean>() {
                public Boolean call() {
                    return !collector.messages.isEmpty();
                }
            }, 15000));
        } finally {
            // Unregistering in finally keeps a timed-out wait from leaving the collector on the
            // process-wide default bus.
            EventBus.getDefault().unregister(collector);
        }
        assertEquals("900", new JSONObject(SealedReply.open(app, server.hits("/comic_v2/comicsdetail_v2").get(0).body)).getString("bigbookid"));
        // Exactly one message: the reply holds two books and only the first, id 900, is posted.
        assertEquals(1, collector.messages.size());
        EventMessage message = collector.messages.get(0);
        assertEquals("BookOverviewFragment", message.target);
        JSONObject book = new JSONObject(message.data);
        assertEquals("900", book.getString("bigbook_id"));
        assertEquals("Sky Pirates", book.getString("bigbook_name"));
    }
}

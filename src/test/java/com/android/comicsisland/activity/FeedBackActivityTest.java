/*
 * Tests FeedBackActivity against a fresh LocalServer per test, with user id 7 and API_BASE_URL
 * pointing at the server. One test checks three things: empty text is refused with a toast, the
 * trimmed text is posted as JSON together with the book id, the from extra and the user id, and
 * the page then closes. The other test checks which of the reply's cookies are kept in the
 * persistent cookie store.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.w.PersistentCookieStore;
import com.comics.hotoon.oversea.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J45: feedback about the book it was opened for is sent to /comic/addfeedback; empty feedback is not sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Both the api.host property and the static base URL are pointed at this server.
        System.setProperty("api.host", server.url());
        ApiConstants.API_BASE_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        // Sent back as userid in the posted JSON.
        ApiConstants.CURRENT_USER.uid = "7";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsFeedbackAboutTheBookAndCloses() throws Exception {
        server.reply("/comic/addfeedback", 200, "{\"code\":\"200\"}");
        Intent intent = new Intent(app, FeedBackActivity.class).putExtra("from", "detail")
                .putExtra("bigbookid", "123").putExtra("bigbookname", "Moon Tale");
        final FeedBackActivity page = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        TextView about = (TextView) page.findViewById(R.id.extraFeedback_about);
        assertEquals(View.VISIBLE, about.getVisibility());
        assertTrue(about.getText().toString().contains("Moon Tale"));

        page.findViewById(R.id.extraFeedback_send).performClick();
        // Empty text is refused with a toast; the later hit count of 1 shows that this click sent
        // no request.
        assertEquals(page.getString(R.string.extra_ui_feedback_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.extraFeedback_content)).setText(" Chapter 3 is missing ");
        page.findViewById(R.id.extraFeedback_send).performClick();
        // The page finishing marks the end of the round trip, so the recorded hit is read only
        // after it.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        }, 15000));
        assertEquals(1, server.hits("/comic/addfeedback").size());
        JSONObject sent = new JSONObject(server.hits("/comic/addfeedback").get(0).body);
        // The leading and trailing spaces typed into the field are trimmed before sending.
        assertEquals("Chapter 3 is missing", sent.getString("content"));
        assertEquals("123", sent.getString("bookid"));
        // from and bookid come from the intent's from and bigbookid extras.
        assertEquals("detail", sent.getString("from"));
        assertEquals("7", sent.getString("userid"));
        assertEquals(page.getString(R.string.extra_ui_feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackSentKeepsNoCookieOfAnotherDomainOrPath() throws Exception {
        // Three cookies are sent: one for this host at path /, one for another domain, and one for
        // path /other; only the first may be kept.
        server.header("Set-Cookie", "session=own; Path=/")
                .header("Set-Cookie", "foreign=1; Domain=.other.example; Path=/")
                .header("Set-Cookie", "elsewhere=1; Path=/other");
        server.reply("/comic/addfeedback", 200, "{\"code\":\"200\"}");
        final FeedBackActivity page = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(app, FeedBackActivity.class)).setup().get();
        ((EditText) page.findViewById(R.id.extraFeedback_content)).setText("Chapter 3 is missing");
        page.findViewById(R.id.extraFeedback_send).performClick();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        }, 15000));
        java.util.List<String> names = new java.util.ArrayList<String>();
        // A new PersistentCookieStore on the application reads back the cookies kept for it.
        for (org.apache.http.cookie.Cookie cookie : new PersistentCookieStore(app).getCookies()) {
            names.add(cookie.getName());
        }
        assertEquals("[session]", names.toString());
    }
}

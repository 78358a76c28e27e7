/*
 * Drives WeiboHomeActivity under Robolectric against one LocalServer that every test in the class
 * shares; the server is started once in a static block and made known to the app through both the
 * api.host system property and ApiConstants.API_BASE_URL. Each test registers canned replies for
 * the API paths it needs and builds the activity. It then polls views, or the hits the server
 * recorded, with LocalServer.await until a condition holds or 15 seconds pass. setUp signs the
 * user out and signs in to the encrypted API before every test, and tearDown signs out and resets
 * the server so one test's replies and hits do not reach the next.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.fragment.WeiboAttentionFragment;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J28: community home: opens on the topic square, polls the unread count, login-gated buttons. */
@RunWith(RobolectricTestRunner.class)
public class CommunityHomeTest {
    /**
     * Static, so the server is created once per class and every test reuses it, which is why
     * tearDown resets it rather than stopping it.
     */
    static final LocalServer SERVER;

    static {
        // A static initializer cannot throw checked exceptions, so a failure to start the server
        // is rethrown unchecked and fails loading of the whole class.
        try {
            SERVER = new LocalServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Set once, before any test builds an activity.
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() {
        // Clears the user before each test, so a test runs signed out unless it assigns a uid
        // itself; signedOutButtonsLeadToLogin relies on this.
        ApiConstants.CURRENT_USER.cleanUser();
        // API_BASE_URL is a static field that other test classes may point elsewhere, so it is
        // moved back to this server whenever it differs; the assertion then fails early if the
        // change did not take.
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ApiConstants.CURRENT_USER.cleanUser();
        SERVER.reset();
    }

    @Test
    public void homeOpensOnTheSquareAndShowsTheUnreadCount() throws Exception {
        // A signed-in uid; the notice request must carry it as userid=1234, as checked further
        // down.
        ApiConstants.CURRENT_USER.uid = "1234";
        SERVER.reply(ApiConstants.NOTICE_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"noticenum\":\"3\","
                + "\"praisenum\":\"2\",\"atnum\":\"1\",\"replynum\":\"4\",\"follownum\":\"5\"}}");
        SERVER.reply(ApiConstants.TOPIC_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"9\",\"content\":\"Cats\"}]}");
        WeiboHomeActivity home = Robolectric.buildActivity(WeiboHomeActivity.class).setup().get();
        // Index 2 of fragments holds the topic square, whose list fills once the canned one-topic
        // reply arrives.
        final RecyclerView topics = (RecyclerView) home.fragments.get(2).getView().findViewById(R.id.recyclerView);
        assertTrue("topic list not loaded", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return topics.getAdapter() != null && topics.getAdapter().getItemCount() > 0;
            }
        }, 15000));
        assertTrue(((RadioButton) home.findViewById(R.id.bar_ground)).isChecked());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        final TextView badge = (TextView) home.findViewById(R.id.ring_count);
        assertTrue("unread count not shown", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        }, 15000));
        // The badge shows the sum of the five counts in the notice reply: 3 + 2 + 1 + 4 + 5 = 15.
        assertEquals("15", badge.getText().toString());
        // The first recorded notice request must carry the user id in its query string; the query
        // itself is the failure message, so a mismatch shows what was actually sent.
        String query = SERVER.hits(ApiConstants.NOTICE_LIST_PATH).get(0).query;
        assertTrue(query, query.contains("userid=1234"));

        // Signed in, the discuss button opens the post editor directly; signed out it leads to
        // login instead, as signedOutButtonsLeadToLogin shows.
        home.findViewById(R.id.home_discuss).performClick();
        assertEquals(BlogNoticeSendActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedListsThePostsTheServerSends() throws Exception {
        ApiConstants.CURRENT_USER.uid = "1234";
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"userlistposition\":\"2\",\"list\":["
                + "{\"id\":\"1\",\"userid\":\"7\",\"screenname\":\"Mika\",\"content\":\"great art\",\"type\":\"1\",\"viewType\":\"0\"}]}}");
        WeiboHomeActivity home = Robolectric.buildActivity(WeiboHomeActivity.class).setup().get();
        // Index 1 of fragments is the feed that this test fills.
        RecyclerView feed = (RecyclerView) home.fragments.get(1).getView().findViewById(R.id.recyclerView);
        final HeaderFooterAdapter rows = (HeaderFooterAdapter) feed.getAdapter();
        assertTrue("feed lists no post", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one row is expected for the one post in the reply, and it must be bound
                // as a WeiboItem.
                return rows.getDataCount() == 1 && rows.getData().get(0) instanceof WeiboItem;
            }
        }, 15000));
    }

    @Test
    public void followingFeedRefreshesAgainAfterAFailedPage() throws Exception {
        ApiConstants.CURRENT_USER.uid = "1234";
        // Topics answer with an empty list, so only the blog list fails.
        SERVER.reply(ApiConstants.TOPIC_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[]}");
        // Every blog list request fails with status 500 and an empty body, so the first following
        // page cannot load.
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 500, "");
        WeiboHomeActivity home = Robolectric.buildActivity(WeiboHomeActivity.class).setup().get();
        assertTrue("following page not asked", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                for (LocalServer.Hit hit : SERVER.hits(ApiConstants.BLOG_LIST_PATH)) {
                    // Matches only a blog list request whose body carries type 0, which is the
                    // request the following feed sends.
                    if (hit.body.contains("\"type\":\"0\"")) return true;
                }
                return false;
            }
        }, 15000));
        LocalServer.await(new Callable<Boolean>() { // the failed replies land
            public Boolean call() {
                return false;
            }
        }, 1000);
        // After the failure has been handled, the recorded replies are cleared and both paths are
        // registered again, this time with a successful one-post page.
        SERVER.reset();
        SERVER.reply(ApiConstants.TOPIC_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[]}");
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"recommendlist\":{\"recommendtopicindex\":\"0\",\"recommendtopiclist\":[]},"
                + "\"list\":[{\"id\":\"1\",\"userid\":\"7\",\"screenname\":\"Mika\",\"content\":\"great art\",\"type\":\"1\",\"viewType\":\"0\"}]}}");
        // Index 0 of fragments is the following feed.
        final WeiboAttentionFragment following = (WeiboAttentionFragment) home.fragments.get(0);
        final HeaderFooterAdapter rows = (HeaderFooterAdapter)
                ((RecyclerView) following.getView().findViewById(R.id.recyclerView)).getAdapter();
        // Calls the refresh listener directly in place of a swipe; the test passes only if a
        // refresh after the failed page starts a new request and binds its post.
        following.refreshListener.onRefresh();
        assertTrue("pull to refresh no longer loads", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getDataCount() > 0 && rows.getData().get(0) instanceof WeiboItem;
            }
        }, 15000));
    }

    @Test
    public void followingFeedKeepsItsPostsWhenTheTopicsRowIsPlacedPastThem() throws Exception {
        ApiConstants.CURRENT_USER.uid = "1234";
        SERVER.reply(ApiConstants.TOPIC_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[]}");
        StringBuilder posts = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            posts.append(i > 1 ? "," : "").append("{\"id\":\"" + i + "\",\"userid\":\"7\",\"content\":\"post " + i + "\",\"type\":\"1\",\"viewType\":\"0\"}");
        }
        // The topics row is requested at index 9, which lies past the end of the six posts.
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"recommendlist\":{\"recommendtopicindex\":\"9\","
                + "\"recommendtopiclist\":[{\"id\":\"3\",\"content\":\"#Cats#\"}]},\"list\":[" + posts + "]}}");
        WeiboHomeActivity home = Robolectric.buildActivity(WeiboHomeActivity.class).setup().get();
        final HeaderFooterAdapter rows = (HeaderFooterAdapter)
                ((RecyclerView) home.fragments.get(0).getView().findViewById(R.id.recyclerView)).getAdapter();
        assertTrue("following posts dropped", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Seven rows are the six posts plus the recommended-topics row, so no post is
                // dropped when the index lies beyond the list.
                return rows.getDataCount() == 7;
            }
        }, 15000));
    }

    @Test
    public void signedOutButtonsLeadToLogin() {
        // No uid is assigned, so the user stays signed out from setUp.
        WeiboHomeActivity home = Robolectric.buildActivity(WeiboHomeActivity.class).setup().get();
        home.findViewById(R.id.ring).performClick();
        // Login is started for a result, so the for-result queue is read here, not the plain
        // started-activity queue.
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Besides opening login, the ring button shows a toast asking the user to sign in.
        assertEquals(home.getString(R.string.login_home_ring), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.home_discuss).performClick();
        next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backLeavesTheHomeOpenedOnItsOwn() {
        WeiboHomeActivity home = Robolectric.buildActivity(WeiboHomeActivity.class).setup().get();
        // Both key actions are sent, in the order a real back press delivers them: down, then up.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}

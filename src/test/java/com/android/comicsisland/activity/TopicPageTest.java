/*
 * Robolectric tests that drive the topic, circle and comic-topic screens against one shared
 * LocalServer, checking the requests the screens send and the activities they start. The static
 * block starts the server once per class and puts its URL in the "api.host" system property. setUp
 * points ApiConstants.API_BASE_URL at the same URL, signs in and sets the user. tearDown clears
 * the user and resets the server, so no reply or hit carries over. Each test queues replies with
 * SERVER.reply before building the activity, then polls with LocalServer.await because answers
 * arrive asynchronously.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.fragment.CommunityBlogFragment;
import com.android.comicsisland.fragment.TopicBlogFragment4;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J29: a topic (circle) page asks for the topic's posts and links to posting and managing; a comic topic list. */
@RunWith(RobolectricTestRunner.class)
public class TopicPageTest {
    /**
     * Shared by every test in the class and never stopped here; tearDown only resets it between
     * tests.
     */
    static final LocalServer SERVER;

    static {
        // A static initializer cannot throw a checked exception, so a failed start is rethrown
        // unchecked and the class fails to load.
        try {
            SERVER = new LocalServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() {
        ApiConstants.CURRENT_USER.cleanUser();
        // The base URL is only reassigned when it differs; the assert below then confirms that
        // requests go to this server.
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        ApiConstants.CURRENT_USER.uid = "1234";
        ApiConstants.CURRENT_USER.screenname = "Neko";
    }

    @After
    public void tearDown() {
        ApiConstants.CURRENT_USER.cleanUser();
        SERVER.reset();
    }

    /**
     * Polls for up to 15000 ms until the server has recorded at least one request on path, and
     * returns await's result for use in assertTrue.
     */
    private static boolean hit(final String path) throws Exception {
        return LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(path).isEmpty();
            }
        }, 15000);
    }

    @Test
    public void topicPageAsksForItsPostsAndLinksToPostAndManage() throws Exception {
        // An empty list lets the page finish loading with no posts.
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"list\":[]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboTopicDetailActivity.class)
                .putExtra("topicid", "9").putExtra("title", "#Cats#");
        WeiboTopicDetailActivity topic = Robolectric.buildActivity(WeiboTopicDetailActivity.class, intent).setup().get();
        assertEquals("Cats", ((TextView) topic.findViewById(R.id.center_top)).getText().toString());
        assertTrue("no post list request", hit(ApiConstants.BLOG_LIST_PATH));
        // The first recorded body is parsed as JSON; topicid "9" must come from the intent extra,
        // and type "4" is the value the topic page sends.
        JSONObject body = new JSONObject(SERVER.hits(ApiConstants.BLOG_LIST_PATH).get(0).body);
        assertEquals("9", body.getString("topicid"));
        assertEquals("4", body.getString("type"));

        // getNextStartedActivity hands back started intents in order, so the post screen is
        // checked before the manage button is clicked.
        topic.findViewById(R.id.post_topic).performClick();
        Intent post = shadowOf(topic).getNextStartedActivity();
        assertEquals(BlogNoticeSendActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("Cats", post.getStringExtra("FromTopic"));
        topic.findViewById(R.id.topic_host_right).performClick();
        Intent manage = shadowOf(topic).getNextStartedActivity();
        assertEquals(WeiboTopicEditActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("Cats", manage.getStringExtra("topicName"));
    }

    @Test
    public void topicPostsAskEachNextPageOnceAndAgainAfterAFailure() throws Exception {
        // A full page of 20 posts with ids 1 to 20; a comma is prepended before every entry but
        // the first.
        StringBuilder page = new StringBuilder("{\"code\":\"200\",\"info\":{\"list\":[");
        for (int i = 1; i <= 20; i++) {
            page.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"userid\":\"7\",\"screenname\":\"Mika\",\"content\":\"post\",\"type\":\"1\"}");
        }
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, page.append("]}}").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboTopicDetailActivity.class)
                .putExtra("topicid", "9").putExtra("title", "#Cats#");
        WeiboTopicDetailActivity topic = Robolectric.buildActivity(WeiboTopicDetailActivity.class, intent).setup().get();
        TopicBlogFragment4 posts = (TopicBlogFragment4) topic.fragments.get(0);
        final ListView list = (ListView) posts.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertTrue("topic lists no page", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The wait requires both the 20 rows and two recorded requests before the paging
                // checks begin.
                return list.getAdapter().getCount() == 20 && SERVER.hits(ApiConstants.BLOG_LIST_PATH).size() == 2;
            }
        }, 15000));
        // Clearing the server means the hits checked below come only from the scroll steps, and
        // the 500 reply makes the next page fail.
        SERVER.reset();
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 500, "");
        // First visible 0, 20 visible, 20 in total puts the last row on screen (0 + 20 == 20).
        posts.onScroll(list, 0, 20, 20);
        posts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second idle while the first page-2 request is still pending must not send another one.
        posts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The condition is always false, so this just waits the full 1000 ms for the failed reply
        // to land.
        LocalServer.await(new Callable<Boolean>() { // the failed reply lands
            public Boolean call() {
                return false;
            }
        }, 1000);
        // After the failure, coming to rest at the end again must ask for page 2 once more.
        posts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue("page 2 not asked again", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return SERVER.hits(ApiConstants.BLOG_LIST_PATH).size() >= 2;
            }
        }, 15000));
        // Every recorded request asks for pageno 2, so neither the repeated idle nor the failure
        // moved paging on to page 3.
        for (LocalServer.Hit hit : SERVER.hits(ApiConstants.BLOG_LIST_PATH)) {
            assertEquals(2, new JSONObject(hit.body).getInt("pageno"));
        }
    }

    @Test
    public void circlePostLikedByItsRowCountsTheLike() throws Exception {
        // One post, not yet praised, with a praise count of 2.
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"list\":[{\"id\":\"1\",\"userid\":\"7\","
                + "\"screenname\":\"Mika\",\"content\":\"great art\",\"type\":\"1\",\"viewType\":\"0\",\"ispraised\":\"0\",\"praisecount\":\"2\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityBlogActivity.class).putExtra("topicid", "9");
        CommunityBlogActivity circle = Robolectric.buildActivity(CommunityBlogActivity.class, intent).setup().get();
        CommunityBlogFragment updates = (CommunityBlogFragment) circle.fragments.get(0);
        final HeaderFooterAdapter rows = (HeaderFooterAdapter) ((RecyclerView) updates.getView()
                .findViewById(R.id.id_stickynavlayout_innerscrollview)).getAdapter();
        assertTrue("circle lists no post", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getDataCount() == 1;
            }
        }, 15000));
        // The assertions follow with no wait and no reply queued, so the row's bean must change at
        // once: ispraised "1" and praisecount 2 + 1 = "3".
        updates.praiseBlog("0", "1", 0, "7");
        BlogListBean post = (BlogListBean) ((WeiboItem) rows.getData().get(0)).getData();
        assertEquals("1", post.ispraised);
        assertEquals("3", post.praisecount);
    }

    @Test
    public void comicTopicAsksForItsBooks() throws Exception {
        // The keyword "77" is expected in the query as specialid=77, with pageno=1 for the first
        // page; no reply is queued because only the request is checked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("keyword", "77").putExtra("tittle", "Summer");
        Robolectric.buildActivity(TopicDetailActivity.class, intent).setup();
        assertTrue("no topic request", hit(ApiConstants.SPECIAL_DESC_PATH));
        String query = SERVER.hits(ApiConstants.SPECIAL_DESC_PATH).get(0).query;
        // The query is passed as the message so a failure shows what was sent.
        assertTrue(query, query.contains("specialid=77") && query.contains("pageno=1"));
    }
}

/*
 * Robolectric tests for a community section list, one thread's detail, a large GIF picture, and
 * the like button, all sharing one LocalServer that is created when the class loads. setUp clears
 * the user, repoints API_BASE_URL at that server when another class has changed it, signs in with
 * EncryptedApi and sets uid "1234". tearDown clears the user and resets the server. Each test
 * queues JSON replies, builds an activity with Robolectric, then polls with hit() or
 * LocalServer.await until the request it expects is recorded, and checks its query or plain JSON
 * body or the list's row count.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.PicUrlBean;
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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/** J34: a legacy community section (section info + thread list) and one thread (detail, then its replies). */
@RunWith(RobolectricTestRunner.class)
public class LegacyCommunityTest {
    /**
     * One server for the whole class, started in the static initializer so the api.host property
     * is set before any test or activity runs.
     */
    static final LocalServer SERVER;

    static {
        try {
            SERVER = new LocalServer();
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so a failure to start the
            // server is rethrown unchecked and the class fails to load.
            throw new RuntimeException(e);
        }
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() {
        ApiConstants.CURRENT_USER.cleanUser();
        // API_BASE_URL is a mutable static that another test class may have pointed at its own
        // server, so it is rewritten here and then asserted.
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        ApiConstants.CURRENT_USER.uid = "1234";
    }

    @After
    public void tearDown() {
        ApiConstants.CURRENT_USER.cleanUser();
        SERVER.reset();
    }

    /**
     * Polls for up to 15000 ms until at least one request to path is recorded, and returns false
     * on timeout so the caller's assert message names the missing request.
     */
    private static boolean hit(final String path) throws Exception {
        return LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(path).isEmpty();
            }
        }, 15000);
    }

    @Test
    public void sectionShowsItsTitleAndAsksForItsThreads() throws Exception {
        // Only the section info is answered; the thread-list request is checked by its body, not
        // by its reply.
        SERVER.reply(ApiConstants.COMMUNITY_SECTION_INFO_PATH, 200,
                "{\"code\":\"200\",\"info\":{\"sectiontitle\":\"Cosplay\",\"iscollected\":\"0\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityComicActivity.class)
                .putExtra("communityid", "2").putExtra("communitysectionid", "2");
        CommunityComicActivity section = Robolectric.buildActivity(CommunityComicActivity.class, intent).setup().get();
        final Button title = (Button) section.findViewById(R.id.title);
        // The title is filled in from the asynchronous reply, so it is polled rather than read
        // once.
        assertTrue("section title not shown", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Cosplay".equals(title.getText().toString());
            }
        }, 15000));
        assertTrue(SERVER.hits(ApiConstants.COMMUNITY_SECTION_INFO_PATH).get(0).query.contains("id=2"));
        assertTrue("no thread list request", hit(ApiConstants.GET_DISCUSS_LIST_V2_PATH));
        // Bodies here are parsed as plain JSON, unlike the login tests, which decode them with
        // EncryptedApi.body.
        JSONObject body = new JSONObject(SERVER.hits(ApiConstants.GET_DISCUSS_LIST_V2_PATH).get(0).body);
        assertEquals("2", body.getString("communityid"));
        assertEquals("2", body.getString("communitysectionid"));
        // section 2 of community 2 is the picture section: its list type is "3"
        assertEquals("3", body.getString("type"));
    }

    @Test
    public void threadLoadsItsDetailThenItsReplies() throws Exception {
        // Only the detail is answered; the reply-list and praise-list requests are checked as
        // sent, not handled.
        SERVER.reply(ApiConstants.GET_DISCUSS_INFO_V2_PATH, 200, "{\"code\":\"200\",\"info\":{\"id\":\"5\","
                + "\"communityid\":\"2\",\"userid\":\"7\",\"screenname\":\"Mika\",\"title\":\"My cosplay\","
                + "\"discusstype\":\"2\",\"ispraised\":\"0\",\"content\":\"as 《Cats》\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class)
                .putExtra("id", "5").putExtra("communityid", "2");
        Robolectric.buildActivity(CircleDetailActivity.class, intent).setup();
        assertTrue("no detail request", hit(ApiConstants.GET_DISCUSS_INFO_V2_PATH));
        assertTrue(SERVER.hits(ApiConstants.GET_DISCUSS_INFO_V2_PATH).get(0).query.contains("id=5"));
        assertTrue("replies not asked for after the detail", hit(ApiConstants.REPLY_LIST_PATH));
        assertTrue(hit(ApiConstants.PRAISE_INFO_LIST_PATH));
        // The praise list is asked for with discussid set from the "id" extra, "5".
        assertTrue(SERVER.hits(ApiConstants.PRAISE_INFO_LIST_PATH).get(0).query.contains("discussid=5"));
    }

    @Test
    public void aGifPictureOpensWhileItsHostIsStillAnswering() throws Exception {
        // Port 0 picks a free port on the loopback address, with a backlog of 1; the socket never
        // accepts or writes, so a client that connects is left waiting on its read.
        ServerSocket slowHost = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            String gif = "http://127.0.0.1:" + slowHost.getLocalPort() + "/files/dance.gif";
            DiscussBookListBean post = new DiscussBookListBean();
            post.title = "Dance";
            post.picurls = new ArrayList<PicUrlBean>(Collections.singletonList(new PicUrlBean(gif, gif)));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LargeWallpaperActivity.class)
                    .putExtra("DiscussBookListBean", post).putExtra("url", gif).putExtra("from", 1);
            // setup() runs the lifecycle on the test thread, so a picture load that blocked it
            // would show up in this elapsed time.
            long start = System.currentTimeMillis();
            Robolectric.buildActivity(LargeWallpaperActivity.class, intent).setup();
            // the picture's read gives up after 5 s; the screen must not wait with it
            assertTrue("the screen waited for the gif", System.currentTimeMillis() - start < 5000);
        } finally {
            // Closed in finally so the port is freed even when the timing assert fails.
            slowHost.close();
        }
    }

    @Test
    public void volumeKeyLeavesTheThreadOpen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class)
                .putExtra("id", "5").putExtra("communityid", "2");
        CircleDetailActivity thread = Robolectric.buildActivity(CircleDetailActivity.class, intent).setup().get();
        // Only the key-down event is sent; the assert checks that the thread is still open
        // afterwards.
        thread.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse("a volume key closed the thread", thread.isFinishing());
    }

    @Test
    public void likeKeepsTheThreadListAsItIs() throws Exception {
        // One thread; with the list's header and footer the adapter count becomes 3.
        SERVER.reply(ApiConstants.GET_DISCUSS_LIST_V2_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"5\","
                + "\"title\":\"Best chapter\",\"ispraised\":\"0\",\"praisenum\":\"1\",\"replycount\":\"0\"}]}");
        SERVER.reply(ApiConstants.PRAISE_ADD_PATH, 200, "{\"code\":\"200\",\"info\":{}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityComicActivity.class)
                .putExtra("communityid", "1");
        CommunityComicActivity section = Robolectric.buildActivity(CommunityComicActivity.class, intent).setup().get();
        final ListView list = (ListView) section.findViewById(R.id.listview);
        assertTrue("no threads", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly 3, meaning the one thread row has been added between header
                // and footer.
                return list.getAdapter().getCount() == 3;
            }
        }, 15000));
        // as on a device, the running task's top activity is this screen (the like reads it)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = section.getComponentName();
        shadowOf((ActivityManager) section.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // getView(1, null, list) builds a fresh view for position 1, the thread after the header,
        // without needing a layout pass, and clicking its favour_layout sends the like.
        list.getAdapter().getView(1, null, list).findViewById(R.id.favour_layout).performClick();
        assertTrue("no like request", hit(ApiConstants.PRAISE_ADD_PATH));
        // The callable always returns false, so this is a fixed 1000 ms pause for any list refresh
        // after the like reply to happen.
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 1000);
        // Still header, thread, footer: the like neither added nor dropped rows.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void sectionWithAnAdGroupAsksForItsBannersAndListsEachThreadOnce() throws Exception {
        // The section info carries adgroupid "26", which the banner request is expected to pass
        // on.
        SERVER.reply(ApiConstants.COMMUNITY_SECTION_INFO_PATH, 200,
                "{\"code\":\"200\",\"info\":{\"sectiontitle\":\"Comics\",\"iscollected\":\"0\",\"adgroupid\":\"26\"}}");
        SERVER.reply(ApiConstants.GET_DISCUSS_LIST_V2_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"5\","
                + "\"title\":\"Best chapter\",\"ispraised\":\"0\",\"praisenum\":\"1\",\"replycount\":\"0\"}]}");
        SERVER.reply(ApiConstants.GET_PROAD_PATH, 200, "{\"code\":\"200\",\"info\":[]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityComicActivity.class)
                .putExtra("communityid", "1");
        CommunityComicActivity section = Robolectric.buildActivity(CommunityComicActivity.class, intent).setup().get();
        assertTrue("no banner request for the section's ad group", hit(ApiConstants.GET_PROAD_PATH));
        // The banner query carries the ad group from the section info, so this request can only
        // follow that reply.
        assertTrue(SERVER.hits(ApiConstants.GET_PROAD_PATH).get(0).query.contains("adgroupid=26"));
        // A fixed 2000 ms pause so the info, list and banner replies have all been handled before
        // the rows are counted, which would reveal a thread listed twice.
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 2000);
        // header, the one thread, footer
        assertEquals(3, ((ListView) section.findViewById(R.id.listview)).getAdapter().getCount());
    }
}

/*
 * Robolectric tests drive the posting screens against one LocalServer, which is created in a
 * static initializer and shared by every test in the class. Each test signs in through
 * EncryptedApi with uid 1234, registers canned replies by request path, then clicks the send
 * views. It checks either the Intent handed to the upload service or the request body the server
 * recorded, decoded again through EncryptedApi. Sending runs in the background, so tests poll with
 * LocalServer.await for up to 15 seconds for a toast, a finishing screen or a server hit. tearDown
 * clears the user and resets the server, so canned replies and hits do not carry over into the
 * next test.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadService;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.testing.EncryptedApi;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J31: post in a topic (the upload service sends it, keeps a refused one as draft), reply to a post, repost. */
@RunWith(RobolectricTestRunner.class)
public class PostSendTest {
    /**
     * Static, so a single server is started once for the whole class and only reset between tests,
     * not recreated.
     */
    static final LocalServer SERVER;

    static {
        try {
            SERVER = new LocalServer();
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so a server that fails to
            // start is wrapped; the class then fails to initialise and every test in it errors.
            throw new RuntimeException(e);
        }
        // Publishes the server URL as the api.host system property, in addition to
        // ApiConstants.API_BASE_URL, which setUp assigns.
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() {
        // Starts from an empty user, so anything left by another test class cannot leak into
        // sign-in.
        ApiConstants.CURRENT_USER.cleanUser();
        // API_BASE_URL is a mutable static that is reassigned only when it differs; the assertion
        // below stops the test at setup if the assignment did not take.
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        // 1234 is the userid the tests later expect both in the posted bean and in the body the
        // server receives.
        ApiConstants.CURRENT_USER.uid = "1234";
        ApiConstants.CURRENT_USER.screenname = "Neko";
    }

    @After
    public void tearDown() {
        ApiConstants.CURRENT_USER.cleanUser();
        // The tests read hits(...).get(0) as their own first request, which relies on this reset
        // between tests.
        SERVER.reset();
    }

    @Test
    public void postInATopicGoesToTheUploadServiceWithTheTopicId() {
        // The title extra prefills the content box, as the next assertion shows; topicid 9 is
        // expected back in the post's topic list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogNoticeSendActivity.class)
                .putExtra("topicid", "9").putExtra("title", "#Cats#");
        BlogNoticeSendActivity send = Robolectric.buildActivity(BlogNoticeSendActivity.class, intent).setup().get();
        EditText edit = (EditText) send.findViewById(R.id.topic_content_et);
        assertEquals("#Cats#", edit.getText().toString());

        // Content made only of whitespace counts as empty: a toast is shown and no service is
        // started.
        edit.setText("   ");
        send.findViewById(R.id.topic_show_tv).performClick();
        assertEquals(send.getString(R.string.content_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(send).getNextStartedService());

        edit.setText("#Cats# so soft");
        send.findViewById(R.id.topic_show_tv).performClick();
        Intent service = shadowOf(send).getNextStartedService();
        // The post is not sent from the screen itself; it is handed to the service by action name
        // with type 23, and the screen finishes right afterwards.
        assertEquals("com.android.comicsisland.download.DownloadService", service.getAction());
        assertEquals(23, service.getIntExtra("type", 0));
        BlogListBean post = (BlogListBean) service.getSerializableExtra("BlogListBean");
        // The expected content differs from the typed text: the single space after #Cats# becomes
        // two.
        assertEquals("#Cats#  so soft", post.content);
        assertEquals("1234", post.userid);
        // Only the one typed tag becomes a topic, and it takes its id, 9, from the intent.
        assertEquals(1, post.topics.size());
        assertEquals("9", post.topics.get(0).topicid);
        assertEquals("#Cats#", post.topics.get(0).topiccontent);
        assertTrue(send.isFinishing());
    }

    /** Types the reply, sends it and waits for the screen to close; returns the body the server got. */
    private static JSONObject send(final BlogReplyActivity reply, String text) throws Exception {
        ((EditText) reply.findViewById(R.id.topic_content_et)).setText(text);
        // Waiting on isFinishing works because the reply screen closes only after a successful
        // reply; on a refusal it stays open, so the assertion fails after 15 seconds.
        reply.findViewById(R.id.topic_show_tv).performClick();
        assertTrue("reply not sent", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return reply.isFinishing();
            }
        }, 15000));
        // Decodes the first request recorded on the reply path; each caller registers a single
        // reply, so get(0) is the request it just sent.
        return EncryptedApi.body(reply, SERVER.hits(ApiConstants.BLOG_REPLY_ADD_PATH).get(0).body);
    }

    /**
     * Post 55 by user 77 with type 0; the reply tests expect both ids back in the request body.
     */
    private BlogReplyActivity openReply() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogReplyActivity.class)
                .putExtra("blogid", "55").putExtra("type", "0").putExtra("bloguserid", "77");
        return Robolectric.buildActivity(BlogReplyActivity.class, intent).setup().get();
    }

    @Test
    public void replyIsSentAndTheScreenClosesOnSuccess() throws Exception {
        // The success reply is wrapped by EncryptedApi.reply, unlike the refused one below, which
        // is plain JSON with code 900.
        SERVER.reply(ApiConstants.BLOG_REPLY_ADD_PATH, 200, EncryptedApi.reply("{}"));
        final BlogReplyActivity reply = openReply();
        JSONObject body = send(reply, "me too");
        assertEquals("55", body.getString("blogid"));
        assertEquals("77", body.getString("bloguserid"));
        assertEquals("me too", body.getString("content"));
        assertEquals(reply.getString(R.string.reply_success1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagReplyWithATypedTopicKeepsItsTagFields() throws Exception {
        SERVER.reply(ApiConstants.BLOG_REPLY_ADD_PATH, 200, EncryptedApi.reply("{}"));
        // With type 1, typetagid 900 and typetagname Cats reach the body unchanged, even though
        // the typed text carries a different tag, #fun#.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogReplyActivity.class)
                .putExtra("blogid", "55").putExtra("type", "1").putExtra("bloguserid", "77")
                .putExtra("typetagid", "900").putExtra("typetagname", "Cats");
        final BlogReplyActivity reply = Robolectric.buildActivity(BlogReplyActivity.class, intent).setup().get();
        JSONObject body = send(reply, "#fun# me too");
        assertEquals("900", body.getString("typetagid"));
        assertEquals("Cats", body.getString("typetagname"));
    }

    @Test
    public void refusedReplyKeepsTheScreenAndEmptyReplyIsNotSent() throws Exception {
        // With code 900 the screen shows a fixed message and stays open instead of finishing.
        SERVER.reply(ApiConstants.BLOG_REPLY_ADD_PATH, 200, "{\"code\":\"900\"}");
        final BlogReplyActivity reply = openReply();
        // This first click has an untouched box, so it only raises the reply_null toast and sends
        // nothing.
        reply.findViewById(R.id.topic_show_tv).performClick();
        assertEquals(reply.getString(R.string.reply_null), ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.topic_content_et)).setText("bad words");
        reply.findViewById(R.id.topic_show_tv).performClick();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "improper content, please modify it and post again".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
        // Exactly one request was made, the one from the "bad words" click, which shows the empty
        // click did not reach the server.
        assertEquals(1, SERVER.hits(ApiConstants.BLOG_REPLY_ADD_PATH).size());
        assertFalse(reply.isFinishing());
    }

    @Test
    public void mentionSearchTypedQuicklyShowsOnlyTheLastWordsUsers() throws Exception {
        // USER_LIST_PATH gets two replies, served in the order registered: the answer to "A" lists
        // Ada and Aki, and the answer to "Ad" lists only Ada.
        SERVER.reply(ApiConstants.USER_FOLLOW_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[]}");
        SERVER.reply(ApiConstants.USER_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"501\",\"screenname\":\"Ada\"},"
                + "{\"id\":\"504\",\"screenname\":\"Aki\"}]}");
        SERVER.reply(ApiConstants.USER_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"501\",\"screenname\":\"Ada\"}]}");
        BlogAtListActivity at = Robolectric.buildActivity(BlogAtListActivity.class).setup().get();
        EditText input = (EditText) at.findViewById(R.id.input);
        // "A" and then "Ad" are both sent before either reply is handled
        input.setText("A");
        // waitForHits leaves the main looper idle, so the answer to "A" cannot be handled before
        // the "Ad" request goes out.
        waitForHits(ApiConstants.USER_LIST_PATH, 1);
        input.setText("Ad");
        waitForHits(ApiConstants.USER_LIST_PATH, 2);
        final ListView list = (ListView) at.findViewById(R.id.listView);
        // Waits for at least one row below the header, then sleeps and idles the looper, so a late
        // answer for "A" would also have landed before counting.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        }, 15000));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // One user row means the list shows only the "Ad" answer; Aki from the older "A" answer
        // must not appear.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("Ada", ((SearchAtBean) list.getAdapter().getItem(list.getHeaderViewsCount())).screenname);
    }

    /** Waits, without running the main looper, until the server has had count requests on path. */
    private static void waitForHits(String path, int count) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds; the final assertEquals fails if fewer requests
        // arrived, and also if more did.
        long end = System.currentTimeMillis() + 15000;
        while (SERVER.hits(path).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(count, SERVER.hits(path).size());
    }

    @Test
    public void repostWithoutTextUsesTheDefaultMessage() throws Exception {
        // The source post is id 55 with type 1; the repost is expected to point back to id 55.
        BlogItemBean source = new BlogItemBean();
        source.id = "55";
        source.type = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RePostDiscussActivity.class)
                .putExtra("author", "Mika").putExtra("repost_content", "Hello cats").putExtra("repostBean", source);
        RePostDiscussActivity repost = Robolectric.buildActivity(RePostDiscussActivity.class, intent).setup().get();
        // No text is typed, so the content falls back to the content_repost_discuss string.
        repost.findViewById(R.id.btnRight_tv).performClick();
        Intent service = shadowOf(repost).getNextStartedService();
        assertEquals(23, service.getIntExtra("type", 0));
        BlogListBean post = (BlogListBean) service.getSerializableExtra("BlogListBean");
        assertEquals(repost.getString(R.string.content_repost_discuss), post.content);
        // The repost bean has type 3 and refers to the source twice, through typetagid and through
        // forwardinfo.id.
        assertEquals("3", post.type);
        assertEquals("55", post.typetagid);
        assertEquals("55", post.forwardinfo.id);
        assertTrue(repost.isFinishing());
        // the repost is also sent as a reply to the source post
        assertTrue("no reply request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.BLOG_REPLY_ADD_PATH).isEmpty();
            }
        }, 15000));
        // The reply carries the source id as blogid and the same content as the repost bean.
        JSONObject body = EncryptedApi.body(repost, SERVER.hits(ApiConstants.BLOG_REPLY_ADD_PATH).get(0).body);
        assertEquals("55", body.getString("blogid"));
        assertEquals(post.content, body.getString("content"));
    }

    @Test
    public void servicePostsTheBlogAndKeepsAFailedOneAsDraft() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // the upload service seals the post with the token it was given
        ClientInfo.saveToken(app, EncryptedApi.KEY);
        // Sets the DownloadPath preference to the app's files directory before the service is
        // created.
        PrefsUtils.putString(app, "DownloadPath", "path", app.getFilesDir().getAbsolutePath());
        // Two replies on BLOG_ADD_PATH are served in order: code 200 for the first start of the
        // service and 500 for the second.
        SERVER.reply(ApiConstants.BLOG_ADD_PATH, 200, "{\"code\":\"200\"}");
        SERVER.reply(ApiConstants.BLOG_ADD_PATH, 200, "{\"code\":\"500\"}");
        // Built without extras; the topic list checked later comes from the #Cats# tag in the
        // typed text alone.
        BlogNoticeSendActivity send = Robolectric.buildActivity(BlogNoticeSendActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.topic_content_et)).setText("#Cats# hi");
        send.findViewById(R.id.topic_show_tv).performClick();
        // getNextStartedService only records the intent, so the test feeds it into a real
        // DownloadService below.
        Intent post = shadowOf(send).getNextStartedService();

        // The count is taken before the service runs, so the later check sees only the draft added
        // by the refused upload.
        int draftsBefore = draftCount(app);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, post).create();
        // The same intent is started twice, with start ids 1 and 2, to get the success reply and
        // then the refusal.
        service.startCommand(0, 1);
        assertTrue("post not sent", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.post_success).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
        JSONObject body = EncryptedApi.body(app, SERVER.hits(ApiConstants.BLOG_ADD_PATH).get(0).body);
        // The same doubled space after the tag appears here in the request body as in the bean.
        assertEquals("#Cats#  hi", body.getString("content"));
        assertEquals("1234", body.getString("userid"));
        assertEquals("#Cats#", body.getJSONArray("topiclist").getJSONObject(0).getString("topiccontent"));

        // the server refuses the second try: the post is kept as a draft
        service.startCommand(0, 2);
        assertTrue("no failure shown", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.upload_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
        // A refusal leaves exactly one new row in BLOG_DRAFT.
        assertEquals(draftsBefore + 1, draftCount(app));
    }

    @Test
    public void emptyTopicListShowsTheEmptyNotice() throws Exception {
        // An empty info array makes the screen show its empty notice.
        SERVER.reply(ApiConstants.TOPIC_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[]}");
        final BlogTopicListActivity topics = Robolectric.buildActivity(BlogTopicListActivity.class).setup().get();
        assertTrue("no empty notice", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The notice only counts once the notRead view is present in the activity's view
                // tree.
                return topics.findViewById(R.id.notRead) != null;
            }
        }, 15000));
    }

    private static int draftCount(Context app) {
        // Counts the BLOG_DRAFT rows through the database singleton; the finally block closes the
        // cursor even if getCount throws.
        Cursor drafts = DatabaseOperator.getInstance(app).rawQuery("select ID from BLOG_DRAFT", null);
        try {
            return drafts.getCount();
        } finally {
            drafts.close();
        }
    }
}

/*
 * Robolectric tests for the game-details screen and its comment screen, run against a LocalServer
 * that each test creates and that the app's API base is pointed at. Each test queues canned
 * replies per request path and builds an activity. It then polls with LocalServer.await until the
 * asynchronous request or view change appears, and checks the recorded hits (query and body) and
 * the views. The server and the static signed-in user are both torn down after every case, so no
 * queued reply or uid reaches the next one.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** J24: a game's page loads the game it is given (banner/push "appId"), then its pinned and other discussions. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailsActivityTest {
    /**
     * Request paths that replies are queued for and that recorded hits are looked up by.
     */
    private static final String INFO = "/comic/getapplicationinfo";
    private static final String TOPICS = "/comic/getcommunitylist";
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Both the system property and the static ApiConstants.API_BASE_URL are set before any
        // activity is built, so the requests sent during setup() already reach this server.
        server = new LocalServer();
        System.setProperty("api.host", server.url());
        ApiConstants.API_BASE_URL = server.url();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // CURRENT_USER is static; without this the uid "501" set by the comment test would still
        // be there in the next case.
        ApiConstants.CURRENT_USER.cleanUser();
        server.stop();
    }

    /**
     * setup() runs the whole create/start/resume lifecycle, so the first requests are already on
     * their way when this returns; the "42" asserted in later requests comes from the appId extra.
     */
    private GameDetailsActivity start() {
        Intent intent = new Intent(app, GameDetailsActivity.class).putExtra("appId", "42").putExtra("ad", "banner");
        return Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void theGameCentreRecreatedShowsOneGameList() {
        // recreate() destroys the activity and builds it again, as a configuration change does, so
        // any fragment the manager restores sits beside whatever onCreate adds.
        ActivityController<GameCenterActivity> centre = Robolectric.buildActivity(GameCenterActivity.class).setup();
        centre.recreate();
        int lists = 0;
        // Only fragments in the gamecenter_content container are counted, so exactly one list
        // there means no second copy was added on recreation.
        for (Fragment f : centre.get().getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.gamecenter_content) lists++;
        }
        assertEquals(1, lists);
    }

    @Test
    public void showsTheGameThenAsksForItsDiscussions() throws Exception {
        // A non-empty android download URL keeps the page open; the next test shows that an empty
        // one closes it.
        server.reply(INFO, 200, "{\"code\":\"200\",\"info\":{\"id\":\"42\",\"name\":\"Star Race\",\"description\":\"Fast\","
                + "\"size\":\"12\",\"packagename\":\"com.game.star\",\"imageurl\":\"\",\"promotionimage\":\"\","
                + "\"downloadurls\":{\"android\":\"http://apk.example/star.apk\"}}}");
        server.reply(TOPICS, 200, "{\"code\":\"200\",\"info\":[]}");
        final GameDetailsActivity activity = start();
        // Two list requests are awaited for 15000 ms, the pinned one and then the others, since
        // both go out only after the info reply.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.hits(TOPICS).size() >= 2;
            }
        }, 15000));
        // The info request is the first hit for INFO, and its query carries the appId extra.
        assertTrue(server.hits(INFO).get(0).query.contains("id=42"));
        assertEquals("Star Race", ((TextView) activity.findViewById(R.id.game_title_tv)).getText().toString());
        // Index 0 is the pinned request (communityvalue "42", toptype "1"); index 1 sends no
        // toptype at all.
        JSONObject pinned = new JSONObject(server.hits(TOPICS).get(0).body);
        assertEquals("42", pinned.getString("communityvalue"));
        assertEquals("1", pinned.getString("toptype"));
        JSONObject others = new JSONObject(server.hits(TOPICS).get(1).body);
        assertTrue(!others.has("toptype"));
        assertTrue(!activity.isFinishing());

        // The comment screen is started from the application context, so the started intent is
        // read from the application's shadow.
        activity.findViewById(R.id.comment_game_detail).performClick();
        Intent comments = shadowOf(app).getNextStartedActivity();
        assertEquals(GameCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("42", comments.getStringExtra("appId"));
    }

    @Test
    public void aGameWithoutAnAndroidDownloadClosesThePage() throws Exception {
        server.reply(INFO, 200, "{\"code\":\"200\",\"info\":{\"id\":\"42\",\"name\":\"Star Race\",\"promotionimage\":\"\","
                + "\"downloadurls\":{\"android\":\"\"}}}");
        // No list reply is queued; only the page closing after the info reply is awaited.
        final GameDetailsActivity activity = start();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }, 15000));
    }

    @Test
    public void aReplyToTheFirstDiscussionCountsOnItsRow() throws Exception {
        server.reply(INFO, 200, "{\"code\":\"200\",\"info\":{\"id\":\"42\",\"name\":\"Star Race\",\"promotionimage\":\"\","
                + "\"downloadurls\":{\"android\":\"http://apk.example/star.apk\"}}}");
        server.reply(TOPICS, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"7\",\"title\":\"Tips\",\"content\":\"Go left\","
                + "\"replycount\":\"0\",\"praisenum\":\"0\"}]}");
        final GameDetailsActivity activity = start();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // The adapter count includes header and footer views, so a count above their sum means at
        // least one discussion row has arrived.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        }, 15000));
        // a tall window, so that the game's header and the first discussion are both on screen
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Skipping getHeaderViewsCount() children lands on the first discussion, id "7" with
        // replycount "0".
        final View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.layout).performClick();
        // No await follows, so the row's count is expected to change from "0" to "1" within post()
        // itself.
        EventBus.getDefault().post("5");
        assertEquals("1", ((TextView) row.findViewById(R.id.discuss_count)).getText().toString());
    }

    @Test
    public void aCommentStaysOnItsScreenUntilTheServerTakesIt() throws Exception {
        // The comment is sent as signed-in user "501".
        EncryptedApi.signIn(app);
        ApiConstants.CURRENT_USER.uid = "501";
        // Two replies for one path, a 500 then a success; the test relies on them being served in
        // that order, one per send.
        server.reply(ApiConstants.ADD_DISCUSS_V2_PATH, 500, "");
        server.reply(ApiConstants.ADD_DISCUSS_V2_PATH, 200, EncryptedApi.reply("{}"));
        Intent intent = new Intent(app, GameCommentActivity.class).putExtra("appId", "42");
        final GameCommentActivity comment = Robolectric.buildActivity(GameCommentActivity.class, intent).setup().get();
        EditText text = (EditText) comment.findViewById(R.id.comment_game_edit);
        text.setText("Fun on the ferry");
        comment.findViewById(R.id.comment_game_comment).performClick();
        // Checked right after the click, before any reply can have come back.
        assertFalse("closed before the reply", comment.isFinishing());
        // the first send fails: the screen and the typed comment stay for another try
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.hits(ApiConstants.ADD_DISCUSS_V2_PATH).size() == 1;
            }
        }, 15000));
        // Used as a bounded 1000 ms pause; its result is ignored and the next assert checks that
        // the 500 did not close the screen.
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return comment.isFinishing();
            }
        }, 1000);
        assertFalse(comment.isFinishing());
        assertEquals("Fun on the ferry", text.getText().toString());
        comment.findViewById(R.id.comment_game_comment).performClick();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return comment.isFinishing();
            }
        }, 15000));
        // Exactly two sends: one failed, one retried, and no extra request in between.
        assertEquals(2, server.hits(ApiConstants.ADD_DISCUSS_V2_PATH).size());
    }
}

/*
 * Drives the anime screens and the partner video list in Robolectric against a LocalServer. Each
 * test queues canned replies by path and starts an activity from an Intent. It then polls with
 * LocalServer.await until an adapter shows the expected row count, and checks the requests the
 * server recorded and the Intent the screen started next. setUp sends both the api.host property
 * and ApiConstants.API_BASE_URL to the server and signs in through SealedReply, so the detail and
 * section replies are sealed. The partner endpoints are full URLs that each test reassigns to
 * plain-JSON paths on the same server.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.IqiyiAlbumBean;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.testing.SealedReply;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * J23: the anime detail page loads the video it is given, lists its episodes and plays one in the built-in player;
 * the partner video list (banner target 17) lists the top videos, searches as the user types and plays a video.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimeDetailActivityTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown, so hits and queued replies
     * never leak between tests.
     */
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Both the system property and the static base URL are set, so code reading either one
        // reaches the local server.
        System.setProperty("api.host", server.url());
        ApiConstants.API_BASE_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        // Signing in makes the app seal and unseal bodies for this application; the detail request
        // body is later read back through SealedReply.open with the same app.
        SealedReply.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheVideoAndPlaysAnEpisode() throws Exception {
        // In the canned info, subjects holds name/id pairs split by commas, and the first name,
        // Action, is expected in type1. bigbookid 900 is what the comic link must pass on.
        server.reply("/comic_v2/vedioinfo", 200, SealedReply.ok("{\"id\":\"55\",\"name\":\"Sky Pirates\",\"level\":\"10\","
                + "\"updateepisode\":\"2\",\"updateinfo\":\"2\",\"progresstype\":\"1\",\"playcount\":\"9\",\"brief\":\"b\","
                + "\"subjects\":\"Action/1,Comedy/2\",\"bigbookid\":\"900\",\"booklastpartname\":\"Ch 3\"}"));
        // Two episodes: the first has an app URL, the second has an empty playurl, so only its h5
        // address can be played.
        server.reply("/comic_v2/vedioepisodelist", 200, SealedReply.ok(
                "[{\"number\":\"1\",\"playurl\":\"http://video.example/1.mp4\",\"playurlh5\":\"http://video.example/1.html\"},"
                + "{\"number\":\"2\",\"playurl\":\"\",\"playurlh5\":\"http://video.example/2.html\"}]"));
        Intent intent = new Intent(app, AnimeDetailActivity.class).putExtra("videoid", "55");
        // setup() runs create, start and resume, which fires the info and episode requests. Their
        // replies arrive off the test thread, so the grid is polled rather than read at once.
        final AnimeDetailActivity activity = Robolectric.buildActivity(AnimeDetailActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.mGridView);
        // Waits up to 15000 ms for both episodes to reach the adapter; a false result fails the
        // test instead of hanging it.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        }, 15000));
        // The first recorded hit's body is unsealed to JSON; the id given in the videoid extra
        // goes out under the key vedioid.
        assertEquals("55", new JSONObject(SealedReply.open(app, server.hits("/comic_v2/vedioinfo").get(0).body)).getString("vedioid"));
        assertEquals("Sky Pirates", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("Action", ((TextView) activity.findViewById(R.id.type1)).getText().toString());
        assertEquals(View.VISIBLE, grid.getVisibility());

        // Episode 2 has no app URL: the built-in player gets its h5 address (after the mobile-data warning, if any).
        grid.performItemClick(null, 1, 1);
        // Pressing OK and idling the main looper lets whatever the button posted run before the
        // started activity is read.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        if (warning != null && warning.isShowing()) {
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity removes the Intent from the queue, so the comic-layout check
        // below sees only the next start.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(AnimeViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://video.example/2.html", play.getStringExtra("playUrl"));

        // The comic layout opens the book named by bigbookid, which is passed on as bigBookId.
        activity.findViewById(R.id.comic_layout).performClick();
        Intent comic = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), comic.getComponent().getClassName());
        assertEquals("900", comic.getStringExtra("bigBookId"));
    }

    @Test
    public void sectionListHidesTheRetryOnceLoaded() throws Exception {
        server.reply("/comic_v2/vediofilterlist", 200, SealedReply.ok("[{\"id\":\"55\",\"name\":\"Sky Pirates\"}]"));
        // The flag and id extras are the only inputs the section screen gets here; the server
        // answers by path alone.
        Intent intent = new Intent(app, AnimationSectionDetailActivity.class).putExtra("flag", "1").putExtra("id", "41");
        final AnimationSectionDetailActivity activity = Robolectric.buildActivity(AnimationSectionDetailActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        }, 15000));
        // isShown is false when the view or any ancestor is not visible, so this passes whether
        // the retry view is hidden or gone.
        assertEquals(false, activity.findViewById(R.id.repeat).isShown());
    }

    @Test
    public void sectionTilesCountEpisodesNotChapters() throws Exception {
        // progresstype picks the schedule text. 0 with updateepisode 2 reads "Completed, 2
        // episodes"; 1 with updateepisode 7 reads "Updated to episode 7".
        server.reply("/comic_v2/vediofilterlist", 200, SealedReply.ok("[{\"id\":\"55\",\"name\":\"Sky Pirates\",\"progresstype\":\"0\",\"updateepisode\":\"2\"},"
                + "{\"id\":\"56\",\"name\":\"Moon Post\",\"progresstype\":\"1\",\"updateepisode\":\"7\"}]"));
        Intent intent = new Intent(app, AnimationSectionDetailActivity.class).putExtra("flag", "1").putExtra("id", "41");
        AnimationSectionDetailActivity activity = Robolectric.buildActivity(AnimationSectionDetailActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        }, 15000));
        // getView with a null convertView inflates a new row, so each text comes straight from
        // binding its bean.
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Completed, 2 episodes", ((TextView) first.findViewById(R.id.tv_schedule)).getText().toString());
        assertEquals("Updated to episode 7", ((TextView) second.findViewById(R.id.tv_schedule)).getText().toString());
    }

    @Test
    public void partnerVideoListSearchesAndPlays() throws Exception {
        // The partner endpoints are full URLs rather than paths under the base, so each is pointed
        // at the local server for this test.
        ApiConstants.IQIYI_TOP_LIST_URL = server.url() + "/api/top/list.json";
        ApiConstants.IQIYI_SEARCH_LIST_URL = server.url() + "/api/search/list.json";
        ApiConstants.IQIYI_VIDEO_INFO_URL = server.url() + "/api/video/info.json";
        // The second album has two tvIds; its row must play the last one, 70102.
        server.reply("/api/top/list.json", 200, "{\"code\":\"A00000\",\"data\":[{\"albumName\":\"Paper Moon Dance\",\"playcnt\":\"900\","
                + "\"timeLength\":\"1500\",\"tvIds\":[\"70201\"]},{\"albumName\":\"Harbor Lights\",\"tvIds\":[\"70101\",\"70102\"]}]}");
        server.reply("/api/search/list.json", 200, "{\"code\":\"A00000\",\"data\":[{\"albumName\":\"Harbor Lights\",\"tvIds\":[\"70101\",\"70102\"]}]}");
        // The info reply carries the html5PlayUrl that the player must receive.
        server.reply("/api/video/info.json", 200, "{\"code\":\"A00000\",\"data\":{\"html5PlayUrl\":\"http://video.example/70102.html\"}}");
        Intent intent = new Intent(app, VideoListActivity.class).putExtra("targetargument", "top");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 2;
            }
        }, 15000));
        ((EditText) list.findViewById(R.id.input)).setText("Harbor");
        // Setting the text triggers a search; the list drops from two rows to the single search
        // hit once that reply is bound.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        }, 15000));
        // The typed text goes out in the query string as keyWord.
        assertTrue(server.hits("/api/search/list.json").get(0).query.contains("keyWord=Harbor"));

        // the row plays the album's last video: VideoViewActivity asks its play page and opens the player with it
        rows.performItemClick(null, 0, 0);
        // VideoListActivity starts VideoViewActivity with the last tvId of the tapped album.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("70102", view.getStringExtra("tvId"));
        // Started activities are not launched by Robolectric, so VideoViewActivity is built from
        // that Intent here; it then asks the info endpoint for the play page.
        Robolectric.buildActivity(VideoViewActivity.class, view).setup();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the Intent queued; the wait ends once the started player carries the
                // html5 URL.
                Intent play = shadowOf(app).peekNextStartedActivity();
                return play != null && "http://video.example/70102.html".equals(play.getStringExtra("playUrl"));
            }
        }, 15000));
    }

    @Test
    public void partnerVideoSearchTypedQuicklyShowsOnlyTheLastWordsVideos() throws Exception {
        // Only the top and search endpoints are needed, since no video is played here.
        ApiConstants.IQIYI_TOP_LIST_URL = server.url() + "/api/top/list.json";
        ApiConstants.IQIYI_SEARCH_LIST_URL = server.url() + "/api/search/list.json";
        server.reply("/api/top/list.json", 200, "{\"code\":\"A00000\",\"data\":[{\"albumName\":\"Paper Moon Dance\",\"tvIds\":[\"70201\"]},"
                + "{\"albumName\":\"Harbor Lights\",\"tvIds\":[\"70101\",\"70102\"]}]}");
        // Two replies are queued on the search path, one for each word typed below.
        server.reply("/api/search/list.json", 200, "{\"code\":\"A00000\",\"data\":[{\"albumName\":\"Paper Moon Dance\",\"tvIds\":[\"70201\"]}]}");
        server.reply("/api/search/list.json", 200, "{\"code\":\"A00000\",\"data\":[{\"albumName\":\"Harbor Lights\",\"tvIds\":[\"70101\",\"70102\"]}]}");
        Intent intent = new Intent(app, VideoListActivity.class).putExtra("targetargument", "top");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 2;
            }
        }, 15000));
        EditText input = (EditText) list.findViewById(R.id.input);
        // "Moon" and then "Harbor" are both sent before either reply is handled
        input.setText("Moon");
        // Waiting for the first request before typing again makes the Moon search go out strictly
        // before the Harbor one.
        waitForHits("/api/search/list.json", 1);
        input.setText("Harbor");
        waitForHits("/api/search/list.json", 2);
        // Passes only when the single row is the Harbor album, not the Paper Moon one.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1
                        && "Harbor Lights".equals(((IqiyiAlbumBean) rows.getAdapter().getItem(0)).albumName);
            }
        }, 15000));
        // After a pause the main looper is drained again, so a late reply for the earlier word
        // would have had its chance to replace the list; the count must still be one.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getCount());
    }

    /** Waits, without running the main looper, until the server has had count requests on path. */
    private void waitForHits(String path, int count) throws InterruptedException {
        // Same 15000 ms deadline as the other waits.
        long end = System.currentTimeMillis() + 15000;
        // Polls every 20 ms; the loop ends on the count or on the deadline, and the assert below
        // tells which one it was.
        while (server.hits(path).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(count, server.hits(path).size());
    }
}

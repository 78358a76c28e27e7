/*
 * Robolectric tests drive StoryDetailActivity against a LocalServer stub that stands in for the
 * API. setUp points the API base at the stub and signs in. Each test scripts the book-info and
 * chapter-list replies before building the activity, because loading starts during setup(). The
 * tests then poll until the activity's parts or story fields are filled, read the sealed request
 * bodies back with SealedReply.open, and catch started activities through the application shadow.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.bean.story.StoryReadBean;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.testing.SealedReply;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ApiUrls;
import com.comics.hotoon.oversea.R;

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

/** J19: a novel's detail page loads the novel it is given, its chapters, and opens the reader at chapter 1. */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailActivityTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Both the system property and the static base URL are aimed at the stub, and this must
        // happen before any activity is built.
        System.setProperty("api.host", server.url());
        // API_BASE_URL is a static that outlives a single test, so every setUp reassigns it to the
        // current stub's URL.
        ApiConstants.API_BASE_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        SealedReply.signIn(app);
        // CURRENT_USER is static too, so its uid is reset here and a value set by another test
        // class does not carry over.
        ApiUrls.CURRENT_USER.uid = "";
    }

    @After
    public void tearDown() {
        // The stub is stopped after each test so the next setUp starts a fresh one.
        server.stop();
    }

    @Test
    public void theCommentsTabShowsTheCommentsPage() {
        // No replies are scripted here; only the tab wiring is checked, and tab index 2 is the
        // third tab.
        StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class,
                new Intent(app, StoryDetailActivity.class).putExtra("story_id", "123")).setup().get();
        ((TabLayout) activity.findViewById(R.id.stroyDetail_tabBar)).getTabAt(2).select();
        // Selecting a tab moves the linked ViewPager to the same index.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.id_stickynavlayout_viewpager)).getCurrentItem());
    }

    @Test
    public void showsTheNovelAndStartsReadingAtTheFirstChapter() throws Exception {
        server.reply("/comic/lightbookinfo", 200, SealedReply.ok(
                "{\"bid\":\"123\",\"bn\":\"Moon Tale\",\"au\":\"Ann\",\"bt\":\"fantasy\",\"lvct\":5,\"fm\":\"\"}"));
        // Two chapters are scripted: the first has vid 9001, oid 1 and isc 0, and the second has
        // vid 9002 and isc 1.
        server.reply("/comic/lightchapterlist", 200, SealedReply.ok(
                "[{\"bid\":123,\"vid\":9001,\"vn\":\"One\",\"oid\":1,\"isc\":0},{\"bid\":123,\"vid\":9002,\"vn\":\"Two\",\"oid\":2,\"isc\":1}]"));
        Intent intent = new Intent(app, StoryDetailActivity.class).putExtra("story_id", "123");
        final StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();

        // The chapter list arrives off the main thread, so parts is polled for up to 15000 ms
        // instead of being read at once.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.parts != null;
            }
        }, 15000));
        // The first request to the book-info endpoint is unsealed, and its bid must equal the
        // "123" story_id extra.
        String sent = SealedReply.open(app, server.hits("/comic/lightbookinfo").get(0).body);
        assertEquals("123", new JSONObject(sent).getString("bid"));
        assertEquals("Moon Tale", ((TextView) activity.findViewById(R.id.storyDetail_smailHeadViewBookName)).getText().toString());

        // Start-read takes the first chapter, so the reader gets cid "9001" (vid 9001 as a string)
        // and oid 1.
        activity.findViewById(R.id.stroyDetail_startRead).performClick();
        Intent read = shadowOf(app).getNextStartedActivity();
        assertNotNull("the read button opens the reader", read);
        assertEquals(KingReaderActivity.class.getName(), read.getComponent().getClassName());
        StoryReadBean bean = read.getParcelableExtra("storyReadBean");
        assertEquals("123", bean.bid);
        assertEquals("Moon Tale", bean.bn);
        assertEquals("9001", bean.cid);
        assertEquals(1, bean.oid);

        // The back button finishes the activity.
        activity.findViewById(R.id.stroyDetail_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineTheChaptersListShowsTheChaptersSavedOnThePhone() throws Exception {
        server.reply("/comic/lightbookinfo", 200, SealedReply.ok(
                "{\"bid\":\"123\",\"bn\":\"Moon Tale\",\"au\":\"Ann\",\"bt\":\"fantasy\",\"lvct\":2,\"fm\":\"\"}"));
        List<StoryPartBean> saved = new ArrayList<StoryPartBean>();
        for (int oid = 1; oid <= 2; oid++) {
            StoryPartBean part = new StoryPartBean();
            part.setBid(123);
            part.setVid(9000 + oid);
            part.setVn("Part " + oid);
            part.setOid(oid);
            saved.add(part);
        }
        // Chapters are stored in the local database before the activity is built, so later offline
        // loads have two rows to find.
        StoryCollectDbOperator.insertStoryChapters(GlobalStoryApi.instance().getDbo(), saved);
        final StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class,
                new Intent(app, StoryDetailActivity.class).putExtra("story_id", "123")).setup().get();
        // The wait covers both the book info being parsed into story and the chapter-list request
        // having gone out.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.story != null && !server.hits("/comic/lightchapterlist").isEmpty();
            }
        }, 15000));
        // The pause lets background work post its results, and idle then runs them on the main
        // looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // The phone goes offline; the chapters list is shown again for the same novel.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Refreshing with the same story while no network is active must fill parts from the two
        // saved rows, with vid 9001 first.
        activity.refreshFragments(activity.story);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the saved chapters are shown", activity.parts);
        assertEquals(2, activity.parts.size());
        assertEquals(9001, activity.parts.get(0).getVid());
    }
}

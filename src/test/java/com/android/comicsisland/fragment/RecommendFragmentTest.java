/*
 * Exercises the store home fragment against a local HTTP server that stands in for the API host.
 * Each case queues canned replies for the banner and topic endpoints, builds BookStoreActivity,
 * and checks the first page's list, its state view and the activity its clicks start. setUp clears
 * the database singleton and swaps the global base URL for the server's, and tearDown restores
 * both, so no server or database state carries between cases. The banner request is made first. A
 * non-empty banner list lets the fragment go on to fetch topics, while an empty one stops it
 * before the topic call.
 */
package com.android.comicsisland.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.android.comicsisland.activity.AnimationSectionDetailActivity;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BookStoreActivity;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;

import com.android.comicsisland.testing.FreshDb;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** J04: the store home (RecommendFragment, page 0 of BookStoreActivity) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {
    private static final String BANNERS = "/comic_v2/getproad";
    private static final String TOPICS = "/comic_v2/customerview";

    private LocalServer server;
    private String savedBase;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        server = new LocalServer();
        // API_BASE_URL is static and shared by every test class, so the old value is kept here and
        // put back in tearDown.
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        ApiConstants.API_BASE_URL = savedBase;
        server.stop();
    }

    private RecommendFragment startStore() {
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class)).setup().get();
        // Index 0 of the activity's fragment list is the recommend page; the cast fails if that
        // order changes.
        return (RecommendFragment) store.fragments.get(0);
    }

    /** The store's home with one banner and the given topic, once its list holds the topic's rows. */
    private RecommendFragment startStoreWithTopic(String topic) throws Exception {
        // The "info" value is itself a JSON string holding an escaped array, hence the doubled
        // escaping; one banner is enough for the fragment to go on to request topics.
        server.reply(BANNERS, 200, "{\"code\":\"200\",\"info\":\"[{\\\"title\\\":\\\"B1\\\",\\\"targetmethod\\\":\\\"4\\\","
                + "\\\"targetargument\\\":\\\"12\\\",\\\"imageurl\\\":\\\"\\\"}]\"}");
        // The caller's topic is spliced into that same string-encoded array, so it must arrive
        // with its quotes already escaped the same way.
        server.reply(TOPICS, 200, "{\"code\":\"200\",\"info\":\"[" + topic + "]\"}");
        final RecommendFragment home = startStore();
        final RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recommendnew_recyclerview);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((HeaderFooterAdapter) list.getAdapter()).getDataCount() > 0;
            }
        }));
        // Runs the layout work still posted on the main looper, so that view holders exist before
        // a test looks them up or clicks them.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private boolean waitFor(Callable<Boolean> done) throws Exception {
        return LocalServer.await(done, 15000);
    }

    @Test
    public void bannersThenTopicsFillTheList() throws Exception {
        final RecommendFragment home = startStoreWithTopic("{\\\"comicsviewtype\\\":2,\\\"name\\\":\\\"Hot\\\","
                + "\\\"specialid\\\":7,\\\"comicslist\\\":[{\\\"bigbook_id\\\":\\\"1\\\",\\\"bigbook_name\\\":\\\"A\\\"}]}");
        final RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recommendnew_recyclerview);
        String bannerQuery = server.hits(BANNERS).get(0).query;
        // The whole query is the assertion message, so a failure prints what was actually sent.
        assertTrue(bannerQuery, bannerQuery.contains("adgroupid=154"));
        assertTrue(server.hits(TOPICS).get(0).query.contains("viewtype=1"));
        // The comic topic of view type 2 is a header row and one grid row.
        assertEquals(2, ((HeaderFooterAdapter) list.getAdapter()).getDataCount());
        MultiStateView state = (MultiStateView) home.getView().findViewById(R.id.recommendnew_stateview);
        // With rows loaded, the state view must have switched from loading to CONTENT.
        assertEquals(MultiStateView.ViewState.CONTENT, state.getViewState());
    }

    @Test
    public void emptyBannersStopTheChainAndAFailedCodeShowsTheError() throws Exception {
        // Two replies queued for the same path: the first load gets an empty list, and the next
        // request (the refresh below) gets code 500.
        server.reply(BANNERS, 200, "{\"code\":\"200\",\"info\":\"[]\"}");
        server.reply(BANNERS, 200, "{\"code\":\"500\",\"info\":\"\"}");
        RecommendFragment home = startStore();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.hits(BANNERS).size() > 0;
            }
        }));
        // The condition is never true, so this simply waits the full 1.5 s to give any topic
        // request time to reach the server before counting.
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 1500);
        assertEquals(0, server.hits(TOPICS).size());

        final MultiStateView state = (MultiStateView) home.getView().findViewById(R.id.recommendnew_stateview);
        // Clearing the recorded hits makes the count below cover only the refresh.
        server.hits.clear();
        home.refresh();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state.getViewState() == MultiStateView.ViewState.ERROR;
            }
        }));
        // Exactly one banner call: the failed code goes to the error state without a retry and
        // without a topic call.
        assertEquals(1, server.hits(BANNERS).size());
    }

    @Test
    public void animeSectionMoreOpensTheSectionsVideos() throws Exception {
        final RecommendFragment home = startStoreWithTopic("{\\\"vedioviewtype\\\":1,\\\"name\\\":\\\"Anime\\\","
                + "\\\"specialid\\\":41,\\\"vediolist\\\":[{\\\"id\\\":\\\"4001\\\",\\\"name\\\":\\\"Sky\\\"}]}");
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recommendnew_recyclerview);
        // Clicks type1_click_view inside the holder at adapter position 1, which only exists
        // because startStoreWithTopic idled the looper.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.type1_click_view).performClick();
        Intent opened = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(AnimationSectionDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The section id handed to the detail screen is the topic's specialid 41, passed as a
        // string extra.
        assertEquals("41", opened.getStringExtra("id"));
    }

    @Test
    public void aCoverOfTheSixComicGridOpensItsComic() throws Exception {
        final RecommendFragment home = startStoreWithTopic("{\\\"comicsviewtype\\\":5,\\\"name\\\":\\\"Most read\\\","
                + "\\\"specialid\\\":32,\\\"comicslist\\\":[{\\\"bigbook_id\\\":\\\"1006\\\",\\\"bigbook_name\\\":\\\"Fox\\\"}]}");
        // the cover a finger finds on the page is the grid's own
        home.getView().findViewById(R.id.rmTypeView10_smailCoverImg1).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each click is
        // checked once.
        Intent opened = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
    }
}

/*
 * Robolectric tests cover the search flow. The search screen is opened from another activity, the
 * result screens query a LocalServer, and two RecyclerView adapters place a header row above their
 * results. setUp resets the database, starts a new server for each test, swaps
 * ApiConstants.API_BASE_URL to it, grants storage and phone-state permissions and signs in.
 * tearDown restores the saved URL and stops the server. Network tests register canned replies by
 * path before building the screen and wait through hit for the request to arrive. Adapter tests
 * lay out a RecyclerView directly and idle the main looper before reading its children.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.adapter.SearchAnimationAdapter;
import com.android.comicsisland.adapter.SearchBookAdapter;
import com.android.comicsisland.bean.SearchBookResultBean;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import com.android.comicsisland.testing.FreshDb;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** J15: search (SearchActivity.start3 from the shelf/store, then ResultSearchNewActivity) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Paths are compared with the path of each recorded hit; SEARCH is also where the new result
     * screen sends its keyword query.
     */
    private static final String HOT = "/comic/hotsearch";
    private static final String SEARCH = "/comic_v2/searchbookauthor_v2";

    private LocalServer server;
    /**
     * Holds the URL from before the test, so tearDown puts the static field back for later tests.
     */
    private String savedBase;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        // Permissions are granted before any activity is built, so screens that check them start
        // normally.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ApiConstants.API_BASE_URL = savedBase;
        server.stop();
    }

    /**
     * True once at least one request on path has been recorded; false if none arrives within 15
     * seconds.
     */
    private boolean hit(final String path) throws Exception {
        return LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.hits(path).size() > 0;
            }
        }, 15000);
    }

    @Test
    public void searchingAKeywordOpensResultsThatAskTheServerForIt() throws Exception {
        // info is the string "[]" rather than a JSON array.
        server.reply(HOT, 200, "{\"code\":\"200\",\"info\":\"[]\"}");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        // The test activity only records the started intent; its fromSearch extra carries the "0"
        // passed to start3, and the search screen is then built from it.
        SearchActivity.start3(shelf, "0");
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals("0", intent.getStringExtra("fromSearch"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        // An empty box opens nothing.
        search.findViewById(R.id.searchbtn).performClick();
        // With the box empty, the click starts no activity.
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.etSearch)).setText("harbor");
        search.findViewById(R.id.searchbtn).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(ResultSearchNewActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("harbor", results.getStringExtra("keyword"));

        // The reply is registered before the result screen is built, because the assertion that
        // follows expects a request on SEARCH once it is set up.
        server.reply(SEARCH, 200, "{\"code\":\"200\",\"info\":\"[]\"}");
        Robolectric.buildActivity(ResultSearchNewActivity.class, results).setup();
        assertTrue(hit(SEARCH));
        // The query is decoded first so the name can be compared as plain text; a first search by
        // name must send type=2 and pageno=1.
        String query = URLDecoder.decode(server.hits(SEARCH).get(0).query, "UTF-8");
        assertTrue(query, query.contains("name=harbor") && query.contains("type=2") && query.contains("pageno=1"));
    }

    @Test
    public void keywordResultsAreAskedForWhenNoBookWasVisited() throws Exception {
        // The other result screen, ResultSearchActivity, must call both the filter list path and
        // searchbookauthor without the _v2 suffix.
        server.reply("/comic_v2/comicsfilterlist_v2", 200, "{\"code\":\"200\",\"info\":{\"comicsList\":[]}}");
        server.reply("/comic_v2/searchbookauthor", 200, "{\"code\":\"200\",\"info\":\"[]\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultSearchActivity.class).putExtra("keyword", "harbor");
        Robolectric.buildActivity(ResultSearchActivity.class, intent).setup();
        assertTrue(hit("/comic_v2/comicsfilterlist_v2"));
        assertTrue(hit("/comic_v2/searchbookauthor"));
    }

    @Test
    public void aSearchWithNoResultsAsksForTheRecommendedComics() throws Exception {
        // Empty matchbook and relationbook lists count as a search with no results.
        server.reply(SEARCH, 200, "{\"code\":\"200\",\"info\":{\"matchbook\":[],\"relationbook\":[]}}");
        server.reply(ApiConstants.COMICS_FILTER_LIST_V2_PATH, 200, "{\"code\":\"200\",\"info\":{\"comicsList\":[]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultSearchNewActivity.class).putExtra("keyword", "zzz");
        Robolectric.buildActivity(ResultSearchNewActivity.class, intent).setup();
        assertTrue(hit(SEARCH));
        // the no-result panel's grid is filled from this request
        assertTrue(hit(ApiConstants.COMICS_FILTER_LIST_V2_PATH));
    }

    @Test
    public void animeResultsUnderAHeaderStartOneRowDown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchAnimationAdapter results = new SearchAnimationAdapter(activity, null);
        final List<Integer> clicked = new ArrayList<Integer>();
        // Records every position the adapter passes to the listener, so the offset can be checked.
        results.setOnItemClickListener(new SearchAnimationAdapter.OnAnimationItemClickListener() {
            public void onItemClick(String from, View view, int position) {
                clicked.add(position);
            }
        });
        // The header takes adapter row 0, so the two items that follow land on rows 1 and 2.
        results.setHeaderView(new TextView(activity));
        SearchBookResultBean sky = new SearchBookResultBean();
        sky.name = "Sky Pirates";
        SearchBookResultBean moon = new SearchBookResultBean();
        moon.name = "Moon Dance";
        results.appendItems(Arrays.asList(sky, moon));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(results);
        activity.setContentView(list);
        // Idling runs the pending layout pass; before it the RecyclerView has no children to read.
        shadowOf(Looper.getMainLooper()).idle();

        // Three children: the header plus the two results.
        assertEquals(3, list.getChildCount());
        assertEquals("Sky Pirates", ((TextView) list.getChildAt(1).findViewById(R.id.animation_name)).getText().toString());
        assertEquals("Moon Dance", ((TextView) list.getChildAt(2).findViewById(R.id.animation_name)).getText().toString());
        list.getChildAt(2).performClick();
        // Clicking the third child, the second result, reports position 1, so the header row is
        // subtracted from the position.
        assertEquals(Collections.singletonList(1), clicked);
    }

    @Test
    public void bookResultsUnderAHeaderStartOneRowDown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchBookAdapter results = new SearchBookAdapter(activity, null);
        final List<Integer> clicked = new ArrayList<Integer>();
        results.setOnItemClickListener(new SearchBookAdapter.OnBookItemClickListener() {
            public void onItemClick(String from, View view, int position) {
                clicked.add(position);
            }
        });
        results.setHeaderView(new TextView(activity));
        SearchBookResultBean sea = new SearchBookResultBean();
        sea.name = "Sea Lantern";
        SearchBookResultBean iron = new SearchBookResultBean();
        iron.name = "Iron Orchard";
        results.appendItems(Arrays.asList(sea, iron));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(results);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // the first book was bound to the header, whose views are null, and the last one never shown
        assertEquals(3, list.getChildCount());
        assertEquals("Sea Lantern", ((TextView) list.getChildAt(1).findViewById(R.id.bookname)).getText().toString());
        assertEquals("Iron Orchard", ((TextView) list.getChildAt(2).findViewById(R.id.bookname)).getText().toString());
        list.getChildAt(2).performClick();
        // The same header offset holds here: the third child reports position 1.
        assertEquals(Collections.singletonList(1), clicked);
    }

    @Test
    public void theResultsPagerShowsInsideTheStateViewNotBelowIt() throws Exception {
        server.reply(SEARCH, 200, "{\"code\":\"200\",\"info\":\"[]\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultSearchNewActivity.class).putExtra("keyword", "harbor");
        ResultSearchNewActivity results = Robolectric.buildActivity(ResultSearchNewActivity.class, intent).setup().get();
        // the state view shows its content (the results) in its CONTENT state; beside it, the results got half the screen
        assertTrue(results.findViewById(R.id.search_result_rv_viewPager).getParent() == results.findViewById(R.id.search_result_rv_stateview));
    }
}

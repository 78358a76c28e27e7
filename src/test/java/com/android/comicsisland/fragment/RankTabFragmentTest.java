/*
 * Tests the ranking and category pages of BookStoreActivity against a LocalServer. setUp resets
 * the database, points the API base at the server, grants storage and phone-state permissions,
 * signs in through EncryptedApi and builds the store activity. Each test answers the paths it
 * needs, checks a RadioGroup tab to switch page and waits for the request with hit. It then
 * decrypts the captured body with EncryptedApi.body to read the parameters sent. The tests cover
 * the first ranking request, single selection in the ranking list, the genre loaded first and how
 * sort tabs map to server sort values.
 */
package com.android.comicsisland.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.android.comicsisland.adapter.CategoryLeftAdapter;

import com.android.comicsisland.activity.BookStoreActivity;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import org.json.JSONObject;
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

/**
 * J05: rankings (RankTabFragment, page 1 of BookStoreActivity) and categories (CategoryFragment,
 * page 2) against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTabFragmentTest {
    private static final String RANK = "/comic_v2/comicsranknew";
    private static final String CATEGORIES = "/comic_v2/getproad";
    private static final String FILTER = "/comic_v2/comicsfilterlist_v2";

    private LocalServer server;
    private String savedBase;
    private BookStoreActivity store;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        store = Robolectric.buildActivity(BookStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        ApiConstants.API_BASE_URL = savedBase;
        server.stop();
    }

    /**
     * Polls up to 15 seconds for at least one request on the path; it returns false on timeout,
     * and the callers assert on that.
     */
    private boolean hit(final String path) throws Exception {
        return LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.hits(path).size() > 0;
            }
        }, 15000);
    }

    @Test
    public void rankTabAsksForTheTopHitsRanking() throws Exception {
        server.reply(RANK, 200, EncryptedApi.reply("{\"ranklist\":[]}"));
        ((RadioGroup) store.findViewById(R.id.tab)).check(R.id.nav_tabGroup_list);
        assertTrue(hit(RANK));
        JSONObject sent = EncryptedApi.body(store, server.hits(RANK).get(0).body);
        // The first ranking request asks for ranktype 1 on page 1.
        assertEquals("1", sent.getString("ranktype"));
        assertEquals(1, sent.getInt("pageno"));
    }

    @Test
    public void categoryTabLoadsGenresThenTheFirstGenresComics() throws Exception {
        // The genre reply is plain JSON whose info is itself a JSON string, so its quotes are
        // escaped twice; filter replies go through EncryptedApi.reply instead.
        server.reply(CATEGORIES, 200, "{\"code\":\"200\",\"info\":\"[{\\\"name\\\":\\\"Action\\\",\\\"targetargument\\\":\\\"11\\\"},"
                + "{\\\"name\\\":\\\"Romance\\\",\\\"targetargument\\\":\\\"12\\\"}]\"}");
        server.reply(FILTER, 200, EncryptedApi.reply("[]"));
        ((RadioGroup) store.findViewById(R.id.tab)).check(R.id.nav_tabGroup_category);
        assertTrue(hit(FILTER));
        // The store home asks the same path for its banners (group 154); the genres are group 131.
        boolean genresAsked = false;
        for (LocalServer.Hit h : server.hits(CATEGORIES)) {
            // Any hit with adgroupid=131 sets the flag, and banner hits on the same path leave it
            // unchanged.
            genresAsked |= h.query.contains("adgroupid=131");
        }
        assertTrue(genresAsked);
        JSONObject sent = EncryptedApi.body(store, server.hits(FILTER).get(0).body);
        // Subject 11 is the targetargument of Action, the first genre in the reply.
        assertEquals("11", sent.getString("subject"));
        // The hot tab is checked first: sort "1" is sent to the server as "0".
        assertEquals("0", sent.getString("sort"));
    }

    @Test
    public void tappingARankingHighlightsItAlone() throws Exception {
        server.reply(RANK, 200, EncryptedApi.reply("{\"ranklist\":[]}"));
        server.reply(FILTER, 200, EncryptedApi.reply("[]"));
        ((RadioGroup) store.findViewById(R.id.tab)).check(R.id.nav_tabGroup_list);
        assertTrue(hit(RANK));
        // Fragment 1 is the ranking page. Idling the main looper lays out the list, so the view
        // holder at position 1 exists before the click.
        RankTabFragment rank = (RankTabFragment) store.fragments.get(1);
        RecyclerView tabs = (RecyclerView) rank.getView().findViewById(R.id.left_recyclerview);
        ShadowLooper.idleMainLooper();
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        CategoryLeftAdapter adapter = (CategoryLeftAdapter) tabs.getAdapter();
        // After row 1 is tapped, selected is "1" on that row and "0" on row 0, so exactly one
        // ranking is highlighted.
        assertEquals("0", adapter.getItem(0).selected);
        assertEquals("1", adapter.getItem(1).selected);
    }

    @Test
    public void favoritesTabSortsTheGenreByFavorites() throws Exception {
        server.reply(CATEGORIES, 200, "{\"code\":\"200\",\"info\":\"[{\\\"name\\\":\\\"Action\\\",\\\"targetargument\\\":\\\"11\\\"}]\"}");
        server.reply(FILTER, 200, EncryptedApi.reply("[]"));
        ((RadioGroup) store.findViewById(R.id.tab)).check(R.id.nav_tabGroup_category);
        assertTrue(hit(FILTER));
        store.findViewById(R.id.tab_favorite).performClick();
        // The favorites tab (sort "2") is sent to the server as sort "1".
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Every filter hit is decrypted and checked, because the earlier request carries
                // the hot sort; the wait ends once any request sends sort 1.
                for (LocalServer.Hit h : server.hits(FILTER)) {
                    if ("1".equals(EncryptedApi.body(store, h.body).optString("sort"))) {
                        return true;
                    }
                }
                return false;
            }
        }, 15000));
    }
}

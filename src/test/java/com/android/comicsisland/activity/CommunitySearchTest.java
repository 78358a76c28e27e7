/*
 * Tests the community search entry screen and the three-page results screen against one class-wide
 * LocalServer. The server is set up as in the home tests: started in a static block, published as
 * "api.host", and assigned to API_BASE_URL in setUp. Tests queue replies per path; two replies on
 * one path answer successive requests, which the paging and re-search tests depend on.
 * LocalServer.await polls until a condition holds, and request bodies are parsed as JSON to check
 * the keyword sent. The results pager is driven with setCurrentItem: item 1 holds the users list
 * and item 2 the topics. The helpers openResultsForBen, searchFor and
 * assertSecondUsersRequestIsFor share the steps of the new-search tests. These expect the first
 * users request from opening the screen and the second from the new search.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.fragment.SearchUserFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J35: community search: hot words request, a search opens the results and is kept once in the history. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySearchTest {
    /**
     * Shared by every test in the class. A startup failure is rethrown unchecked because static
     * initializers can't throw checked exceptions.
     */
    static final LocalServer SERVER;

    static {
        try {
            SERVER = new LocalServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() {
        // The user is cleared only here; tearDown resets just the server.
        ApiConstants.CURRENT_USER.cleanUser();
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SERVER.reset();
    }

    @Test
    public void searchOpensResultsAndIsRememberedOnce() throws Exception {
        ActivityController<WeiboSearchNewActivity> controller = Robolectric.buildActivity(WeiboSearchNewActivity.class).setup();
        WeiboSearchNewActivity search = controller.get();
        // Building the search screen must request hot words on its own; the wait polls for a first
        // hit, for up to 15 seconds.
        assertTrue("no hot words request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.HOT_SEARCH_PATH).isEmpty();
            }
        }, 15000));
        // The hot-words request must ask with searchtype=2.
        assertTrue(SERVER.hits(ApiConstants.HOT_SEARCH_PATH).get(0).query.contains("searchtype=2"));

        // With the box still empty, searching shows the input_search toast and starts no activity.
        search.findViewById(R.id.searchbtn).performClick();
        assertEquals(search.getString(R.string.input_search), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        EditText input = (EditText) search.findViewById(R.id.etSearch);
        // The same keyword is searched twice. Each time, typing hides searchhome, and the button
        // opens the results screen with TAG 0 and the keyword.
        for (int i = 0; i < 2; i++) {
            input.setText("cats");
            assertEquals(View.GONE, search.findViewById(R.id.searchhome).getVisibility());
            search.findViewById(R.id.searchbtn).performClick();
            Intent results = shadowOf(search).getNextStartedActivity();
            assertEquals(ResultSearchCommunityActivity.class.getName(), results.getComponent().getClassName());
            assertEquals(0, results.getIntExtra("TAG", -1));
            assertEquals("cats", results.getStringExtra("keyword"));
            // Pausing and resuming stands in for coming back from the results screen. After two
            // identical searches the history must hold one row, so a repeated keyword is not
            // stored twice.
            controller.pause().resume();
        }
        // back on the screen: input cleared, the keyword shown once in the history
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchhome).getVisibility());
        RecyclerView history = (RecyclerView) search.findViewById(R.id.support_recyclerview);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getAdapter().getItemCount());
    }

    @Test
    public void resultsSecondPageListsUsersByName() throws Exception {
        // A single user in the reply.
        SERVER.reply(ApiConstants.USER_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"502\",\"screenname\":\"Ben\"}]}");
        final ResultSearchCommunityActivity results = Robolectric.buildActivity(ResultSearchCommunityActivity.class,
                new Intent().putExtra("keyword", "Ben")).setup().get();
        assertTrue("no users listed", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The list is looked up on every poll and null-checked, because the users page may
                // not be built yet.
                ListView users = (ListView) results.findViewById(R.id.lv_user);
                return users != null && users.getAdapter().getCount() == 1;
            }
        }, 15000));
        // The users request body is JSON whose "username" field carries the searched keyword.
        assertEquals("Ben", new JSONObject(SERVER.hits(ApiConstants.USER_LIST_PATH).get(0).body).getString("username"));
    }

    @Test
    public void anEmptySecondPageOfUsersKeepsTheFirstPageShown() throws Exception {
        // Builds 20 user objects with ids 600 to 619, joined with commas and with none before the
        // first.
        StringBuilder twenty = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            twenty.append(i == 0 ? "" : ",").append("{\"id\":\"").append(600 + i).append("\",\"screenname\":\"Ben").append(i).append("\"}");
        }
        // The first reply fills page one with 20 rows; the second, empty one answers the request
        // for page two.
        SERVER.reply(ApiConstants.USER_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[" + twenty + "]}");
        SERVER.reply(ApiConstants.USER_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[]}");
        final ResultSearchCommunityActivity results = Robolectric.buildActivity(ResultSearchCommunityActivity.class,
                new Intent().putExtra("keyword", "Ben")).setup().get();
        ((ViewPager) results.findViewById(R.id.search_result_rv_viewPager)).setCurrentItem(1);
        final ListView users = (ListView) results.findViewById(R.id.lv_user);
        assertTrue("no users listed", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return users.getAdapter().getCount() == 20;
            }
        }, 15000));
        // the user scrolls to the last row and stops: page 2 is asked for and comes back empty
        SearchUserFragment page = null;
        for (Fragment f : results.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchUserFragment) page = (SearchUserFragment) f;
        }
        // firstVisible 12 plus visibleCount 8 equals the total of 20, so the last row is on
        // screen. The idle state that follows is what triggers the request for the next page.
        page.onScroll(users, 12, 8, 20);
        page.onScrollStateChanged(users, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue("no second page asked for", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return SERVER.hits(ApiConstants.USER_LIST_PATH).size() == 2;
            }
        }, 15000));
        // The empty view must not show within 3 seconds of the empty second page, and all 20 rows
        // must stay listed.
        assertFalse("the empty view covers the users", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return results.findViewById(R.id.rl_no_content).getVisibility() == View.VISIBLE;
            }
        }, 3000));
        assertEquals(20, users.getAdapter().getCount());
    }

    @Test
    public void newSearchOnUsersPageSearchesUsersAgain() throws Exception {
        // Opening the screen already made one users request.
        ResultSearchCommunityActivity results = openResultsForBen();
        ((ViewPager) results.findViewById(R.id.search_result_rv_viewPager)).setCurrentItem(1);
        searchFor(results, "Ada");
        assertSecondUsersRequestIsFor("Ada");
    }

    /**
     * The new search happens while the topics page is shown. Switching to the users page
     * afterwards must still send a users request with the new keyword.
     */
    @Test
    public void usersPageShownAfterNewSearchOnTopicsSearchesUsersAgain() throws Exception {
        ResultSearchCommunityActivity results = openResultsForBen();
        ViewPager pager = (ViewPager) results.findViewById(R.id.search_result_rv_viewPager);
        pager.setCurrentItem(2);
        searchFor(results, "Ada");
        pager.setCurrentItem(1);
        assertSecondUsersRequestIsFor("Ada");
    }

    /**
     * Opens results for a fixed keyword and returns once exactly one users request has arrived.
     */
    private static ResultSearchCommunityActivity openResultsForBen() throws Exception {
        ResultSearchCommunityActivity results = Robolectric.buildActivity(ResultSearchCommunityActivity.class,
                new Intent().putExtra("keyword", "Ben")).setup().get();
        assertTrue("no users request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return SERVER.hits(ApiConstants.USER_LIST_PATH).size() == 1;
            }
        }, 15000));
        return results;
    }

    /**
     * Types the word into the results screen's title box and presses its search button.
     */
    private static void searchFor(ResultSearchCommunityActivity results, String word) {
        ((EditText) results.findViewById(R.id.search_result_rv_title)).setText(word);
        results.findViewById(R.id.search_result_rv_search).performClick();
    }

    /**
     * Waits for a second users request and checks that its body, hit index 1, carries the given
     * word.
     */
    private static void assertSecondUsersRequestIsFor(String word) throws Exception {
        assertTrue("no new users request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return SERVER.hits(ApiConstants.USER_LIST_PATH).size() == 2;
            }
        }, 15000));
        assertEquals(word, new JSONObject(SERVER.hits(ApiConstants.USER_LIST_PATH).get(1).body).getString("username"));
    }

    @Test
    public void newSearchOnTopicsPageSearchesTopicsAgain() throws Exception {
        // Opens on the topics page, which must make exactly one topics request before the new
        // search.
        ResultSearchCommunityActivity results = Robolectric.buildActivity(ResultSearchCommunityActivity.class,
                new Intent().putExtra("keyword", "Sea")).setup().get();
        ((ViewPager) results.findViewById(R.id.search_result_rv_viewPager)).setCurrentItem(2);
        assertTrue("no topics request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return SERVER.hits(ApiConstants.TOPIC_LIST_PATH).size() == 1;
            }
        }, 15000));
        searchFor(results, "Lantern");
        assertTrue("no new topics request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return SERVER.hits(ApiConstants.TOPIC_LIST_PATH).size() == 2;
            }
        }, 15000));
        // The topics request sends its keyword in the "topic" field.
        assertEquals("Lantern", new JSONObject(SERVER.hits(ApiConstants.TOPIC_LIST_PATH).get(1).body).getString("topic"));
    }

    @Test
    public void postsPageWithNoResultsSaysSo() throws Exception {
        // An empty posts list; the Posts page must show the notRead view with this exact message
        // text.
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"list\":[]}}");
        final ResultSearchCommunityActivity results = Robolectric.buildActivity(ResultSearchCommunityActivity.class,
                new Intent().putExtra("keyword", "Zed")).setup().get();
        assertTrue("no empty view on the Posts page", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                TextView empty = (TextView) results.findViewById(R.id.notRead);
                return empty != null && "Sorry，No Results Found".equals(empty.getText().toString());
            }
        }, 15000));
    }

    @Test
    public void usersPageSaysNothingFoundUntilANewSearchFindsUsers() throws Exception {
        // The first, empty reply answers the search made on opening; the second, with one user,
        // answers the new search.
        SERVER.reply(ApiConstants.USER_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[]}");
        SERVER.reply(ApiConstants.USER_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"502\",\"screenname\":\"Ben\"}]}");
        final ResultSearchCommunityActivity results = Robolectric.buildActivity(ResultSearchCommunityActivity.class,
                new Intent().putExtra("keyword", "Zed")).setup().get();
        ((ViewPager) results.findViewById(R.id.search_result_rv_viewPager)).setCurrentItem(1);
        assertTrue("no empty view on the Users page", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return results.findViewById(R.id.rl_no_content).getVisibility() == View.VISIBLE;
            }
        }, 15000));
        ((EditText) results.findViewById(R.id.search_result_rv_title)).setText("Ben");
        results.findViewById(R.id.search_result_rv_search).performClick();
        assertTrue("no users listed", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) results.findViewById(R.id.lv_user)).getAdapter().getCount() == 1;
            }
        }, 15000));
        // Once users are found, the empty view is hidden with GONE.
        assertEquals(View.GONE, results.findViewById(R.id.rl_no_content).getVisibility());
    }
}

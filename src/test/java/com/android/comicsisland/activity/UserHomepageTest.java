/*
 * Robolectric tests drive the user homepage and the fans/follows screen against one LocalServer
 * that answers each API path with a canned body and records every request it gets. The static
 * block points the app's API host at that server before any test runs. setUp clears the current
 * user, signs in and sets uid "1234"; tearDown clears the user again and resets the server. Each
 * test builds an activity, waits until a background response has reached the views or a request
 * has reached the server, then clicks views and checks started intents, toasts and request bodies.
 * The helpers build twenty-row pages, count follows-list page requests, and make a list come to
 * rest on its last row.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J27: a user's homepage (profile request, follow), the fans list with its follow confirmation. */
@RunWith(RobolectricTestRunner.class)
public class UserHomepageTest {
    /**
     * One server serves every test in the class and is never stopped, so tearDown's reset is the
     * only thing keeping queued replies and recorded hits from one test out of the next.
     */
    static final LocalServer SERVER;

    static {
        try {
            // The constructor can throw checked exceptions, which a static initializer cannot
            // declare, so a failure is rethrown unchecked and the class fails to load.
            SERVER = new LocalServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Set once, inside the static block, so the property is in place before any test builds an
        // activity.
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() {
        // Clearing first means sign-in starts from an empty user, whatever an earlier test left in
        // this shared static.
        ApiConstants.CURRENT_USER.cleanUser();
        // API_BASE_URL is a mutable static, and other test classes in the suite assign their own
        // server to it (KingReaderActivityTest does), so it is pointed back here whenever it
        // differs.
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        // Fails fast if requests would go to some other host, instead of timing out in a later
        // wait.
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        // Assigned after signIn, so "1234" is the uid in force for every test.
        ApiConstants.CURRENT_USER.uid = "1234";
    }

    @After
    public void tearDown() {
        // The server's reset runs after the user is cleared, and only this reset stops one test's
        // replies and hits from leaking into the next.
        ApiConstants.CURRENT_USER.cleanUser();
        SERVER.reset();
    }

    /**
     * Hands the condition to LocalServer.await with a 15000 ms limit; callers assert the boolean
     * that comes back, so a timeout is a test failure, not an exception.
     */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        return LocalServer.await(done, 15000);
    }

    @Test
    public void homepageShowsTheProfileAndFollowSendsTheChange() throws Exception {
        // isfollow "0" is what the "+Follow" label checked below rests on, and fanscount "7" is
        // what the fans count shows; this body goes through EncryptedApi.reply, while the blog
        // list below is plain JSON.
        SERVER.reply(ApiConstants.USER_INFO_PATH, 200, EncryptedApi.reply("{\"screenname\":\"Mika\","
                + "\"isfollow\":\"0\",\"followcount\":\"3\",\"fanscount\":\"7\",\"userlevel\":\"2\",\"gender\":2}"));
        // An empty blog list answers the page's second request so it does not go unanswered.
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"list\":[]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentDetailActivity.class)
                .putExtra("userid", "5678");
        // setup() runs the activity up to resumed; the profile request completes in the
        // background, so the views are read only after waiting.
        final TalentDetailActivity page = Robolectric.buildActivity(TalentDetailActivity.class, intent).setup().get();
        final TextView name = (TextView) page.findViewById(R.id.tvName);
        // The name text changing to "Mika" is the sign that the profile response has been applied
        // to the views.
        assertTrue("profile not shown", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Mika".equals(name.getText().toString());
            }
        }));
        assertEquals("7", ((TextView) page.findViewById(R.id.fans)).getText().toString());
        final TextView follow = (TextView) page.findViewById(R.id.follow);
        assertEquals("+Follow", follow.getText().toString());
        // Waits until the blog list request has also reached the server, so the page's own loading
        // has been sent before the follow click.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.BLOG_LIST_PATH).isEmpty();
            }
        }));

        // The label and the toast change at once on click; the request that follows is
        // asynchronous and is waited for separately.
        follow.performClick();
        assertEquals("\u221aFollowed", follow.getText().toString());
        assertEquals(page.getString(R.string.user_add_follow), ShadowToast.getTextOfLatestToast());
        assertTrue("no follow request", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.USER_FOLLOW_ADD_PATH).isEmpty();
            }
        }));

        // The fans area opens FansAndFollowActivity for the viewed user "5678", not the signed-in
        // "1234", with from set to "fans".
        page.findViewById(R.id.fansView).performClick();
        Intent fans = shadowOf(page).getNextStartedActivity();
        assertEquals(FansAndFollowActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals("fans", fans.getStringExtra("from"));
        assertEquals("5678", fans.getStringExtra("id"));
    }

    @Test
    public void fansListLoadsAndFollowingAFanAsksFirst() throws Exception {
        // A single fan with followstatus "0", which must show "+Follow".
        SERVER.reply(ApiConstants.USER_FOLLOW_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"42\","
                + "\"screenname\":\"Rin\",\"followstatus\":\"0\",\"userlevel\":\"1\"}]}");
        // from "fans" makes the screen open on its second page, checked right below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansAndFollowActivity.class)
                .putExtra("from", "fans").putExtra("title", "Fans").putExtra("id", "1234");
        final FansAndFollowActivity screen = Robolectric.buildActivity(FansAndFollowActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((RadioButton) screen.findViewById(R.id.bar_fans)).isChecked());
        // fragments index 1 is the fans page, matching the pager's current item 1.
        final View fansPage = screen.fragments.get(1).getView();
        assertTrue("fans list not shown", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) fansPage.findViewById(R.id.listView);
                // The adapter count shows the data arrived; the child count shows the row has been
                // laid out, which getChildAt(0) below needs.
                return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        }));
        View row = ((ListView) fansPage.findViewById(R.id.listView)).getChildAt(0);
        assertEquals("Rin", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        TextView add = (TextView) row.findViewById(R.id.item_add);
        assertEquals("+Follow", add.getText().toString());

        // The click does not follow at once: it opens CancelDialogActivity for a result, passing
        // the row's current status "0".
        add.performClick();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CancelDialogActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("0", ask.getStringExtra("nowfollowstatus"));
        // Result code 1 is delivered for that request; only after it are the toast and the
        // follow-add request expected.
        shadowOf(screen).receiveResult(ask, 1, null);
        assertEquals(screen.getString(R.string.user_add_follow), ShadowToast.getTextOfLatestToast());
        assertTrue("no follow request", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.USER_FOLLOW_ADD_PATH).isEmpty();
            }
        }));
    }

    @Test
    public void followingARowWithNoFollowStatusSendsAFollow() throws Exception {
        // Same single row, but with an empty followstatus; the row must still offer "+Follow" and
        // send the follow after the confirmation result.
        SERVER.reply(ApiConstants.USER_FOLLOW_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"42\","
                + "\"screenname\":\"Rin\",\"followstatus\":\"\",\"userlevel\":\"1\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansAndFollowActivity.class)
                .putExtra("from", "attention").putExtra("title", "Follow").putExtra("id", "1234");
        final FansAndFollowActivity screen = Robolectric.buildActivity(FansAndFollowActivity.class, intent).setup().get();
        final View followPage = screen.fragments.get(0).getView();
        assertTrue("follow list not shown", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) followPage.findViewById(R.id.listView);
                return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        }));
        TextView add = (TextView) ((ListView) followPage.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.item_add);
        assertEquals("+Follow", add.getText().toString());

        add.performClick();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(ask, 1, null);
        assertEquals(screen.getString(R.string.user_add_follow), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFullFirstPageOfFansLetsTheNextPageLoad() throws Exception {
        // Twenty rows make a full first page; the test expects a full page to let the next page
        // load when the list rests at its end.
        String rows = twentyUsers("Fan ", "0");
        SERVER.reply(ApiConstants.USER_FOLLOW_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[" + rows + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansAndFollowActivity.class)
                .putExtra("from", "fans").putExtra("title", "Fans").putExtra("id", "1234");
        final FansAndFollowActivity screen = Robolectric.buildActivity(FansAndFollowActivity.class, intent).setup().get();
        // Index 1 is the fans page, the one "from" "fans" selects.
        final ListView list = (ListView) screen.fragments.get(1).getView().findViewById(R.id.listView);
        assertTrue("fans list not shown", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 20 && list.getChildCount() > 0;
            }
        }));

        // the user scrolls to the last fan and the list comes to rest there
        restAtTheEnd(list, screen.fragments.get(1));
        // Fans-list requests carry "type":2 in their body (follows use "type":1, as pagesAsked
        // shows), so a hit with "type":2 and "pageno":2 is the fans' second page.
        assertTrue("second page not asked", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (LocalServer.Hit hit : SERVER.hits(ApiConstants.USER_FOLLOW_LIST_PATH)) {
                    if (hit.body.contains("\"type\":2") && hit.body.contains("\"pageno\":2")) return true;
                }
                return false;
            }
        }));
    }

    @Test
    public void aFailedNextPageOfFollowsIsAskedAgain() throws Exception {
        // A full page of twenty follows, all with followstatus "1".
        String rows = twentyUsers("Pal ", "1");
        // the first pages of the follows and of the fans page beside it, then the failed second page
        String page = "{\"code\":\"200\",\"info\":[" + rows + "]}";
        // Replies are queued in order: both pages load a first page at startup and take the first
        // two, the third request (the second page of follows) gets a 500 with an empty body, and
        // the fourth gets one row, "Sora".
        SERVER.reply(ApiConstants.USER_FOLLOW_LIST_PATH, 200, page).reply(ApiConstants.USER_FOLLOW_LIST_PATH, 200, page)
                .reply(ApiConstants.USER_FOLLOW_LIST_PATH, 500, "")
                .reply(ApiConstants.USER_FOLLOW_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"300\","
                        + "\"screenname\":\"Sora\",\"followstatus\":\"1\",\"userlevel\":\"1\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansAndFollowActivity.class)
                .putExtra("from", "attention").putExtra("title", "Follow").putExtra("id", "1234");
        final FansAndFollowActivity screen = Robolectric.buildActivity(FansAndFollowActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.fragments.get(0).getView().findViewById(R.id.listView);
        assertTrue("follow list not shown", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for exactly two hits ensures both first pages have taken their replies
                // before the scroll, so the 500 goes to the follows' second page and not to the
                // fans' first.
                return list.getAdapter().getCount() == 20 && list.getChildCount() > 0
                        && SERVER.hits(ApiConstants.USER_FOLLOW_LIST_PATH).size() == 2;
            }
        }));

        // the user pulls at the last follow; the second page fails
        restAtTheEnd(list, screen.fragments.get(0));
        assertTrue("failed second page not settled", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Settled means page 2 has been asked exactly once and the most recent dialog has
                // closed.
                return pagesAsked(2) == 1 && !ShadowDialog.getLatestDialog().isShowing();
            }
        }));

        // pulling again asks the second page again, not the third
        restAtTheEnd(list, screen.fragments.get(0));
        // 21 rows = the first page's 20 plus the single row of the fourth reply.
        assertTrue("second page not shown", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 21;
            }
        }));
        // Page 2 was asked twice (the failed try and the retry) and page 3 never, so a failure
        // leaves the page number where it was.
        assertEquals(2, pagesAsked(2));
        assertEquals(0, pagesAsked(3));
    }

    /**
     * Counts follows-list requests ("type":1) whose body contains "pageno": followed by the given
     * number, by plain substring match on the raw body.
     */
    private static int pagesAsked(int pageNo) {
        int n = 0;
        for (LocalServer.Hit hit : SERVER.hits(ApiConstants.USER_FOLLOW_LIST_PATH)) {
            if (hit.body.contains("\"type\":1") && hit.body.contains("\"pageno\":" + pageNo)) n++;
        }
        return n;
    }

    /**
     * Returns twenty comma-joined JSON objects with ids "100" to "119" and screen names name plus
     * index, e.g. "Fan 0" to "Fan 19", all with the same followstatus.
     */
    private static String twentyUsers(String name, String followStatus) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            // Only the first object gets no leading comma, so the caller can wrap the result
            // directly in [ ].
            rows.append(i == 0 ? "" : ",").append("{\"id\":\"").append(100 + i).append("\",\"screenname\":\"")
                    .append(name).append(i).append("\",\"followstatus\":\"").append(followStatus).append("\",\"userlevel\":\"1\"}");
        }
        return rows.toString();
    }

    /** The user scrolls to the last row and the list comes to rest there. */
    private static void restAtTheEnd(ListView list, Object page) {
        // Selects the last row, e.g. index 19 of 20.
        list.setSelection(list.getCount() - 1);
        // Running the main looper lets the layout pass from the selection finish before the scroll
        // callbacks read the list's position.
        shadowOf(Looper.getMainLooper()).idle();
        // The page fragment is itself the list's scroll listener; the cast fails for any page that
        // is not.
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) page;
        // The idle state is delivered by direct calls with SCROLL_STATE_IDLE; no touch or fling
        // states come before it.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}

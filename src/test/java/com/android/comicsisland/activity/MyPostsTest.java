/*
 * Robolectric tests of the user's posts, drafts, collections and comments, run against a
 * `LocalServer` that the static block starts once for the class. `setUp` points
 * `ApiConstants.API_BASE_URL` at that server, signs in through `EncryptedApi`, and then fixes the
 * user as uid `"1234"` / `"Neko"`. Tests queue canned replies with `SERVER.reply` before starting
 * an activity and inspect recorded requests with `SERVER.hits`. Because network work finishes
 * asynchronously, they poll with `LocalServer.await` for up to 15000 ms. `tearDown` clears the
 * user and resets the server so that queued replies and hits do not carry into the next test.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.comicsisland.adapter.BlogListAdapter3;
import com.android.comicsisland.bean.MyDiscussBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.FreshDb;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.w.PersistentCookieStore;
import com.android.comicsisland.widget.PullToRefreshView;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import org.json.JSONObject;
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

/**
 * J32: my posts (own post list request), drafts (a post saved as draft shows in the draft tab), and
 * a comment deleted from my comments.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {
    /**
     * Static so that one server and port serve every test in the class; per-test state is cleared
     * through `reset()` instead.
     */
    static final LocalServer SERVER;

    static {
        try {
            // The constructor can throw a checked exception, which a static initializer may not;
            // wrapping it makes class loading fail, so no test runs without a server.
            SERVER = new LocalServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Published as a system property while the class loads, before any test builds an
        // activity.
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        ApiConstants.CURRENT_USER.cleanUser();
        // `API_BASE_URL` is a static field that may already hold another value, so it is
        // overwritten only when it differs; the assertion then guards every test against talking
        // to another host.
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        // Set after `signIn`, so these are the uid and name that the activities read, whatever
        // `signIn` left behind.
        ApiConstants.CURRENT_USER.uid = "1234";
        ApiConstants.CURRENT_USER.screenname = "Neko";
    }

    @After
    public void tearDown() {
        ApiConstants.CURRENT_USER.cleanUser();
        SERVER.reset();
    }

    @Test
    public void myPostsPageAsksForTheUsersPosts() throws Exception {
        // Queued before the activity starts, so the first list request it sends gets an empty
        // list.
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"list\":[]}}");
        NewMyDiscussHomeActivity home = Robolectric.buildActivity(NewMyDiscussHomeActivity.class).setup().get();
        // With no `"flag"` extra, the home opens on the history button and page 0.
        assertTrue(((RadioButton) home.findViewById(R.id.btnHistory)).isChecked());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue("no post list request", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.BLOG_LIST_PATH).isEmpty();
            }
        }, 15000));
        // The first recorded request's body is parsed as JSON; it must name the signed-in uid
        // `"1234"` as `targetuserid`.
        JSONObject body = new JSONObject(SERVER.hits(ApiConstants.BLOG_LIST_PATH).get(0).body);
        assertEquals("1234", body.getString("targetuserid"));
    }

    @Test
    public void postSavedAsDraftShowsInTheDraftTab() {
        // Points the download path at `filesDir`; the draft files that the next test writes by
        // hand live under `filesDir + "/draft/"`.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "DownloadPath", "path",
                RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
        BlogNoticeSendActivity send = Robolectric.buildActivity(BlogNoticeSendActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.topic_content_et)).setText("half a thought");
        // Going back with unsent text raises a dialog; its positive button saves the text as a
        // draft and closes the screen.
        send.findViewById(R.id.topic_back).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the dialog, which includes the finish that
        // `isFinishing()` checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isFinishing());

        // `"flag"` 1 opens the home on the draft button, which is page 2 and `fragments.get(2)`.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMyDiscussHomeActivity.class).putExtra("flag", 1);
        NewMyDiscussHomeActivity home = Robolectric.buildActivity(NewMyDiscussHomeActivity.class, intent).setup().get();
        assertTrue(((RadioButton) home.findViewById(R.id.btnDraft)).isChecked());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        View drafts = home.fragments.get(2).getView();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The adapter counts a footer row, so one draft gives 2 items.
        assertEquals("one draft + footer", 2, list.getAdapter().getItemCount());
        // `mView` is the empty-state view: it is hidden when drafts exist and shown in
        // `emptyCollectionAndDraftTabsSaySo` when none do.
        assertEquals(View.GONE, drafts.findViewById(R.id.mView).getVisibility());
    }

    @Test
    public void recycledDraftRowOfAForwardWhoseSourceWasDeletedActsOnItsOwnDraft() {
        String folder = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/draft/";
        // Draft `"1"` is type `"1"` (the user's own post) and draft `"2"` is type `"3"` (a forward
        // whose JSON carries no source post); both share one folder.
        CommonUtils.writeFile(folder, "1", "{\"type\":\"1\",\"content\":\"half a thought\",\"screenname\":\"Neko\"}");
        CommonUtils.writeFile(folder, "2", "{\"type\":\"3\",\"content\":\"see this\",\"screenname\":\"Neko\"}");
        for (int id = 1; id <= 2; id++) {
            ContentValues row = new ContentValues();
            row.put("JSONPATH", folder);
            row.put("ID", id);
            // Each file needs a `BLOG_DRAFT` row holding its folder and id for the draft list to
            // load it.
            DatabaseOperator.getInstance(RuntimeEnvironment.getApplication()).insertRow("BLOG_DRAFT", row);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMyDiscussHomeActivity.class).putExtra("flag", 1);
        NewMyDiscussHomeActivity home = Robolectric.buildActivity(NewMyDiscussHomeActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) home.fragments.get(2).getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) list.getAdapter();
        // Two drafts plus the footer give 3.
        assertEquals("two drafts + footer", 3, adapter.getItemCount());
        BlogListAdapter3 own = (BlogListAdapter3) adapter.c(0);
        BlogListAdapter3 forward = (BlogListAdapter3) adapter.c(1);
        // the own post's row is recycled for the forward whose source was deleted
        RecyclerItemListeners holder = own.buildHolder(list);
        // Binding position 0 and then position 1 into the same holder mimics recycling; both tags
        // must then read 1, so that nothing from the own post's binding is left behind.
        own.bindDataToHolder(holder, own.getData(), 0);
        forward.bindDataToHolder(holder, forward.getData(), 1);
        assertEquals(1, holder.itemView.findViewById(R.id.repost).getTag());
        assertEquals(1, holder.itemView.findViewById(R.id.delete).getTag());
    }

    @Test
    public void draftSentAgainKeepsNoCookieOfAnotherDomainOrPath() throws Exception {
        // Three cookies are set: one for this host at path `/`, one for another domain, and one
        // for the path `/other`; only the first may be stored.
        SERVER.header("Set-Cookie", "session=own; Path=/")
                .header("Set-Cookie", "foreign=1; Domain=.other.example; Path=/")
                .header("Set-Cookie", "elsewhere=1; Path=/other");
        // The reply to sending the post; the draft is saved the same way as in
        // `postSavedAsDraftShowsInTheDraftTab`.
        SERVER.reply(ApiConstants.BLOG_ADD_PATH, 200, "{\"code\":\"200\"}");
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "DownloadPath", "path",
                RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
        BlogNoticeSendActivity send = Robolectric.buildActivity(BlogNoticeSendActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.topic_content_et)).setText("half a thought");
        send.findViewById(R.id.topic_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMyDiscussHomeActivity.class).putExtra("flag", 1);
        NewMyDiscussHomeActivity home = Robolectric.buildActivity(NewMyDiscussHomeActivity.class, intent).setup().get();
        View drafts = home.fragments.get(2).getView();
        final RecyclerView list = (RecyclerView) drafts.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Tapping `repost` on the draft row sends the draft to `BLOG_ADD_PATH`.
        drafts.findViewById(R.id.repost).performClick();
        assertTrue("draft not sent", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // A count of 1 means only the footer remains, which shows that the sent draft was
                // removed from the list.
                return list.getAdapter().getItemCount() == 1;
            }
        }, 15000));
        java.util.List<String> names = new java.util.ArrayList<String>();
        // A new `PersistentCookieStore` reads what was persisted, not an in-memory copy held by
        // the request code.
        for (org.apache.http.cookie.Cookie cookie : new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies()) {
            names.add(cookie.getName());
        }
        assertEquals("[session]", names.toString());
    }

    @Test
    public void emptyCollectionAndDraftTabsSaySo() throws Exception {
        // The collection tab's request gets an empty list.
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"list\":[]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMyDiscussHomeActivity.class).putExtra("flag", 1);
        NewMyDiscussHomeActivity home = Robolectric.buildActivity(NewMyDiscussHomeActivity.class, intent).setup().get();
        View drafts = home.fragments.get(2).getView();
        // The draft tab is checked first, since it needs no request and shows its empty state at
        // once.
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.mView).getVisibility());
        assertEquals("\u6682\u65e0\u8349\u7a3f", ((TextView) drafts.findViewById(R.id.notRead)).getText().toString());

        ((RadioButton) home.findViewById(R.id.btnCollection)).setChecked(true);
        // Checking the collection button shows page 1; its empty text appears only after the
        // reply, hence the polling.
        final View collected = home.fragments.get(1).getView();
        assertTrue("empty collection not shown", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "no favorites yet".equals(((TextView) collected.findViewById(R.id.notRead)).getText().toString());
            }
        }, 15000));
        assertEquals(View.VISIBLE, collected.findViewById(R.id.mView).getVisibility());
    }

    @Test
    public void aDeleteRepliedAfterARefreshWasAskedIsStillReadAsTheDelete() throws Exception {
        // The comment count starts at `"2"` and must drop to `"1"` after one delete.
        ApiConstants.CURRENT_USER.discusscount = "2";
        String first = "{\"id\":\"71\",\"bigbookid\":\"1001\",\"title\":\"Loved it\",\"gradescore\":\"4\"}";
        String second = "{\"id\":\"72\",\"bigbookid\":\"1002\",\"title\":\"Too short\",\"gradescore\":\"3\"}";
        // Replies to one path are queued in order: the first load gets both comments and the
        // refresh gets only the second.
        SERVER.reply(ApiConstants.USER_DISCUSS_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[" + first + "," + second + "]}");
        SERVER.reply(ApiConstants.USER_DISCUSS_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[" + second + "]}");
        // The delete is sent to `ADD_DISCUSS_PATH`; `affected_rows` `"1"` reports a successful
        // removal.
        SERVER.reply(ApiConstants.ADD_DISCUSS_PATH, 200, "{\"code\":\"200\",\"info\":{\"affected_rows\":\"1\"}}");
        final MyDiscussActivity mine = Robolectric.buildActivity(MyDiscussActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.listview);
        assertTrue("no comments", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Footer rows are counted by the adapter, so they are subtracted to count
                // comments.
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 2;
            }
        }, 15000));
        // Long-clicking row 0 asks to delete the first comment, `"Loved it"`; the dialog's
        // positive button confirms it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the delete goes out; its reply is in before the user pulls to refresh, and is handled after it
        for (int i = 0; i < 500 && SERVER.hits(ApiConstants.ADD_DISCUSS_PATH).isEmpty(); i++) {
            // Runs main-looper tasks one at a time with short sleeps (at most 500 × 20 ms) until
            // the delete request is recorded, so the request leaves before the refresh does.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
        }
        // Gives the delete reply time to arrive before the refresh is asked for, so its handling
        // falls after the refresh starts.
        Thread.sleep(300);
        // Called directly instead of by a pull gesture, to start a second list request.
        mine.onHeaderRefresh((PullToRefreshView) mine.findViewById(R.id.pull_refresh_view));
        assertTrue("the refreshed list is not in", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the second list request and the one-row result, so the assertions
                // below see the refreshed state.
                return SERVER.hits(ApiConstants.USER_DISCUSS_LIST_PATH).size() == 2
                        && list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
            }
        }, 15000));
        // Even with the refresh in between, the delete reply must still produce the deleted toast
        // and lower the count.
        assertEquals("Post deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ApiConstants.CURRENT_USER.discusscount);
        assertEquals("Too short", ((MyDiscussBean) list.getAdapter().getItem(0)).title);
    }
}

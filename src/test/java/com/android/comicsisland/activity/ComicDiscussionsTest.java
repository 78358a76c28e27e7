/*
 * Robolectric tests for one comic's discussion list and the post editor. A shared LocalServer
 * answers the blog list path with canned JSON. The discussion activity is built from an Intent
 * carrying the book id and name, and each test waits for its RecyclerView to fill before checking
 * the request body, the row bindings or the editor Intent that the bottom bar starts. setUp clears
 * the current user, points ApiConstants.API_BASE_URL at the server and signs in before each test,
 * and tearDown resets the shared server. The camera test needs no server and checks where a
 * returned photo lands in the editor's picture grid.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** J33: one comic's discussions are asked for by book id, listed, and the bottom bar opens the comic review editor. */
@RunWith(RobolectricTestRunner.class)
public class ComicDiscussionsTest {
    /**
     * One server for the whole class, created in the static block so its URL exists before setUp
     * or any test runs.
     */
    static final LocalServer SERVER;

    static {
        // The constructor's checked exception is wrapped because a static initializer cannot throw
        // one; a failure here stops the class from loading, so every test in it errors.
        try {
            SERVER = new LocalServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The server's URL is published as the api.host system property once, at class load.
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() {
        ApiConstants.CURRENT_USER.cleanUser();
        // The base URL is only reassigned when it differs, and the assert after it makes a failed
        // redirection fail in setUp rather than send requests to another host.
        if (!SERVER.url().equals(ApiConstants.API_BASE_URL)) {
            ApiConstants.API_BASE_URL = SERVER.url();
        }
        assertEquals(SERVER.url(), ApiConstants.API_BASE_URL);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Reset after every test because SERVER is static and shared by all tests in the class.
        SERVER.reset();
    }

    @Test
    public void discussionsOfTheComicAreListed() throws Exception {
        // Two posts are served; the adapter adds a footer row, so the count awaited below is 3.
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"list\":["
                + "{\"id\":\"1\",\"userid\":\"7\",\"screenname\":\"Mika\",\"content\":\"great art\",\"type\":\"1\"},"
                + "{\"id\":\"2\",\"userid\":\"8\",\"screenname\":\"Rin\",\"content\":\"slow plot\",\"type\":\"1\"}]}}");
        // The extras are the book id "300" and name "Cat Comic" that the request and the editor
        // Intent are later checked against, and "from" is the book-detail source constant.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookHotDiscussActivity.class)
                .putExtra("bigbookId", "300").putExtra("bigbookname", "Cat Comic")
                .putExtra("coverurl", "").putExtra("from", PostBookDiscussActivity.bookDetailSource);
        BookHotDiscussActivity page = Robolectric.buildActivity(BookHotDiscussActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        // Loading is asynchronous, so the item count is polled until it reaches 3 or 15000 ms
        // pass.
        assertTrue("discussions not listed", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // two posts + footer
                return list.getAdapter().getItemCount() == 3;
            }
        }, 15000));
        // The first recorded request to the list path must carry the Intent's book id and a type
        // of "10".
        JSONObject body = new JSONObject(SERVER.hits(ApiConstants.BLOG_LIST_PATH).get(0).body);
        assertEquals("300", body.getString("bigbookid"));
        assertEquals("10", body.getString("type"));

        // The bottom bar must start PostComicDiscussActivity with the book id and name taken from
        // this page's Intent.
        page.findViewById(R.id.bottom_layout).performClick();
        Intent editor = shadowOf(page).getNextStartedActivity();
        assertEquals(PostComicDiscussActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("300", editor.getStringExtra(PostComicDiscussActivity.EXTRA_BOOK_ID));
        assertEquals("Cat Comic", editor.getStringExtra(PostComicDiscussActivity.EXTRA_BOOK_NAME));
    }

    @Test
    public void aRecycledRowShowsTheCountsOfAForwardWhoseSourceWasDeleted() throws Exception {
        // Row 0 is an ordinary post with 5 likes and 3 replies; row 1 is type "3", the forward the
        // test name describes, with 0 likes and 2 replies.
        SERVER.reply(ApiConstants.BLOG_LIST_PATH, 200, "{\"code\":\"200\",\"info\":{\"list\":["
                + "{\"id\":\"1\",\"userid\":\"7\",\"screenname\":\"Mika\",\"content\":\"great art\",\"type\":\"1\",\"praisecount\":\"5\",\"replycount\":\"3\"},"
                + "{\"id\":\"2\",\"userid\":\"8\",\"screenname\":\"Rin\",\"content\":\"see this\",\"type\":\"3\",\"praisecount\":\"0\",\"replycount\":\"2\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookHotDiscussActivity.class)
                .putExtra("bigbookId", "300").putExtra("bigbookname", "Cat Comic")
                .putExtra("coverurl", "").putExtra("from", PostBookDiscussActivity.bookDetailSource);
        BookHotDiscussActivity page = Robolectric.buildActivity(BookHotDiscussActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        assertTrue("discussions not listed", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        }, 15000));
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound by hand rather than through layout, so the same holder
        // can be bound to two positions in turn.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        // Binding row 0 first fills the views with 5 and 3; binding row 1 into the same holder
        // must overwrite both, which is what the asserts check.
        adapter.onBindViewHolder(holder, 0);
        // the first post's row is recycled for the forward
        adapter.onBindViewHolder(holder, 1);
        TextView likes = (TextView) holder.itemView.findViewById(R.id.favour_count);
        TextView replies = (TextView) holder.itemView.findViewById(R.id.discuss_count);
        // With a like count of 0 the like field shows the bloglist_praise label instead of a
        // number, the reply field shows "2", and both views carry position 1, the row bound last,
        // as their tag.
        assertEquals(page.getString(R.string.bloglist_praise), likes.getText().toString());
        assertEquals("2", replies.getText().toString());
        assertEquals(1, likes.getTag());
        assertEquals(1, replies.getTag());
    }

    @Test
    public void photoFromTheCameraGoesBeforeTheAddButton() {
        // External storage is marked as mounted before the editor is built and the camera is
        // opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PostBookDiscussActivity post = Robolectric.buildActivity(PostBookDiscussActivity.class).setup().get();
        // openCamera starts an activity; the test answers that Intent with RESULT_OK and a file
        // URI, as a camera app would.
        post.openCamera();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cat.jpg");
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        GridView grid = (GridView) post.findViewById(R.id.topic_small_picture_show);
        // Two grid items: the returned photo at index 0 and the add button, an item of type "2",
        // after it.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(photo.getPath(), ((PostBookDiscussActivity.PhotoItem) grid.getAdapter().getItem(0)).path);
        // the add button stays last
        assertEquals("2", ((PostBookDiscussActivity.PhotoItem) grid.getAdapter().getItem(1)).type);
    }
}

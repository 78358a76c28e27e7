/*
 * Robolectric tests of a post's detail screen and its two "More" sheets, against a `LocalServer`
 * started once for the class and wired in by `setUp` as in the other server-backed tests. `open`
 * starts `NewWeiboDetailActivity` for a post id. Each test first queues canned `BLOG_INFO` and
 * reply-list answers, then polls the views with `LocalServer.await` until the asynchronous replies
 * are shown. The sheet helpers pass a serialized bean inside a `"bundle"` extra and make the
 * viewer the post's author, so the author-only actions are offered.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.WeiboDetailBean;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J30: a post with its replies; a deleted post shows the deleted notice instead. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
    static final LocalServer SERVER;

    static {
        try {
            // Wrapped because a static initializer cannot throw the constructor's checked
            // exception; a failure stops the class from loading.
            SERVER = new LocalServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Set while the class loads, before any activity is built.
        System.setProperty("api.host", SERVER.url());
    }

    @Before
    public void setUp() {
        // The user is cleared here rather than in `tearDown`, so a `uid` left by the sheet helpers
        // does not reach the next test.
        ApiConstants.CURRENT_USER.cleanUser();
        // Overwritten only when another value is present; the assertion guarantees that requests
        // reach this server.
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

    private NewWeiboDetailActivity open(String blogId) {
        // The post id travels as the string extra `"id"`.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWeiboDetailActivity.class).putExtra("id", blogId);
        return Robolectric.buildActivity(NewWeiboDetailActivity.class, intent).setup().get();
    }

    @Test
    public void postIsShownWithItsReplies() throws Exception {
        // Both `isfollow` and `ispraised` are `"0"`, which drives the "follow" and "Like" labels
        // checked below.
        SERVER.reply(ApiConstants.BLOG_INFO_PATH, 200, "{\"code\":\"200\",\"info\":{\"id\":\"55\",\"userid\":\"77\","
                + "\"screenname\":\"Mika\",\"content\":\"Hello cats\",\"isfollow\":\"0\",\"ispraised\":\"0\",\"userlevel\":\"3\",\"type\":\"1\"}}");
        SERVER.reply(ApiConstants.BLOG_REPLY_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"r1\",\"userid\":\"78\","
                + "\"screenname\":\"Rin\",\"type\":\"0\",\"content\":\"so cute\"}]}");
        final NewWeiboDetailActivity post = open("55");
        final RecyclerView replies = (RecyclerView) post.findViewById(R.id.recyclerView);
        assertTrue("post not shown", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                TextView name = (TextView) post.findViewById(R.id.item_name);
                return name != null && name.getText().toString().contains("Mika");
            }
        }, 15000));
        assertTrue(((TextView) post.findViewById(R.id.item_content)).getText().toString().contains("Hello cats"));
        assertEquals("follow", ((TextView) post.findViewById(R.id.image_concern)).getText().toString());
        // no likes yet: the counter reads the Like label, not "Liked"
        assertEquals("Like", ((TextView) post.findViewById(R.id.favour_count)).getText().toString());
        // The info request must carry a body, not an empty request.
        assertTrue(SERVER.hits(ApiConstants.BLOG_INFO_PATH).get(0).body.length() > 0);
        assertTrue("replies not shown", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // header + one reply + footer
                return replies.getAdapter().getItemCount() == 3;
            }
        }, 15000));

        // Tapping the author's icon opens the author's profile, passing the post's `userid` `"77"`
        // as `"userid"`.
        post.findViewById(R.id.item_icon).performClick();
        // Read from the activity's own shadow, since the start goes through the detail activity.
        Intent user = shadowOf(post).getNextStartedActivity();
        assertEquals(TalentDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("77", user.getStringExtra("userid"));
    }

    @Test
    public void aReplyToAReplyQuotesTheRepliedTextWithoutItsPrefix() throws Exception {
        SERVER.reply(ApiConstants.BLOG_INFO_PATH, 200, "{\"code\":\"200\",\"info\":{\"id\":\"55\",\"userid\":\"77\","
                + "\"screenname\":\"Mika\",\"content\":\"Hello cats\",\"isfollow\":\"0\",\"ispraised\":\"0\",\"userlevel\":\"3\",\"type\":\"1\"}}");
        // The reply quotes an earlier reply whose content begins with `"Reply@Mika:"` and whose
        // `typetagname` is `"Mika"`; the quote must show the quoted author followed by the bare
        // text.
        SERVER.reply(ApiConstants.BLOG_REPLY_LIST_PATH, 200, "{\"code\":\"200\",\"info\":[{\"id\":\"r2\",\"userid\":\"77\","
                + "\"screenname\":\"Mika\",\"type\":\"1\",\"content\":\"thanks\",\"sourcereply\":{\"id\":\"r1\",\"userid\":\"78\","
                + "\"screenname\":\"Rin\",\"typetagname\":\"Mika\",\"content\":\"Reply@Mika:so cute\"}}]}");
        final NewWeiboDetailActivity post = open("55");
        final RecyclerView replies = (RecyclerView) post.findViewById(R.id.recyclerView);
        assertTrue("replies not shown", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                if (replies.getAdapter().getItemCount() == 3) {
                    // Position 1 is the single reply between the header and the footer; scrolling
                    // makes it bind, because `findViewHolderForAdapterPosition` returns null for
                    // rows that are not laid out.
                    replies.scrollToPosition(1);
                }
                return replies.findViewHolderForAdapterPosition(1) != null;
            }
        }, 15000));
        // `item_repost` holds the quoted reply's text.
        TextView quoted = (TextView) replies.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_repost);
        // the cut fitted a four-character prefix and left "ka:" of it before the text
        assertEquals("Rin:so cute", quoted.getText().toString());
    }

    @Test
    public void deletedPostShowsTheNoticeAndHidesTheBar() throws Exception {
        // An `info` whose `id` is empty is read as a deleted post.
        SERVER.reply(ApiConstants.BLOG_INFO_PATH, 200, "{\"code\":\"200\",\"info\":{\"id\":\"\"}}");
        final NewWeiboDetailActivity post = open("56");
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return post.findViewById(R.id.blog_delete).getVisibility() == View.VISIBLE;
            }
        }, 15000));
        // Once the notice is visible, the bottom bar and the replies list must both be gone.
        assertEquals(View.GONE, post.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void authorDeletesThePostFromTheMoreSheet() {
        // `toptype` `"0"` opens the sheet for a post that is not pinned.
        WeiboDetailMoreFunctionActivity more = authorsMoreSheet("0");
        // the "Delete" text is the row the author taps
        View row = (View) more.findViewById(R.id.tv_delete).getParent();
        // The click is made on the parent row, not on the text, because the row is what carries
        // the delete action.
        assertEquals(R.id.layout_delete, row.getId());
        row.performClick();
        // The sheet reports the delete to its caller as result code 101 and then closes.
        assertEquals(101, shadowOf(more).getResultCode());
        assertTrue(more.isFinishing());
    }

    @Test
    public void moreSheetOffersUnpinForTheAuthorsPinnedPost() {
        // `toptype` `"4"` marks a pinned post, so the pin row reads `cancle_stick`.
        WeiboDetailMoreFunctionActivity more = authorsMoreSheet("4");
        assertEquals(more.getString(R.string.cancle_stick), ((TextView) more.findViewById(R.id.tv_top)).getText().toString());
    }

    @Test
    public void listMoreSheetPinsTheAuthorsPostAndOffersUnpinOncePinned() throws Exception {
        // The reply to the pin request.
        SERVER.reply(ApiConstants.BLOG_MANAGE_PATH, 200, "{\"code\":\"200\",\"info\":{}}");
        WeiboListMoreFunctionActivity more = authorsListMoreSheet("0");
        more.findViewById(R.id.layout_top).performClick();
        // The pin must not be refused with the pin-limit toast.
        assertNotEquals(more.getString(R.string.stick_max_tips), ShadowToast.getTextOfLatestToast());
        assertTrue("no pin request sent", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SERVER.hits(ApiConstants.BLOG_MANAGE_PATH).isEmpty();
            }
        }, 15000));
        // A new sheet for the now-pinned post (`toptype` `"4"`) must offer unpin.
        more = authorsListMoreSheet("4");
        assertEquals(more.getString(R.string.cancle_stick), ((TextView) more.findViewById(R.id.tv_top)).getText().toString());
    }

    /** The More sheet of post 55 as its author 77 opens it from a list of posts. */
    private static WeiboListMoreFunctionActivity authorsListMoreSheet(String toptype) {
        // The viewer's `uid` matches `blog.userid`, so the sheet treats the viewer as the author;
        // the bean is put in a Bundle under `"bean"`, and that Bundle under `"bundle"`.
        ApiConstants.CURRENT_USER.uid = "77";
        BlogListBean blog = new BlogListBean();
        blog.id = "55";
        blog.userid = "77";
        blog.toptype = toptype;
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", blog);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboListMoreFunctionActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(WeiboListMoreFunctionActivity.class, intent).setup().get();
    }

    /** The More sheet of post 55 as its author 77 opens it from the detail. */
    private static WeiboDetailMoreFunctionActivity authorsMoreSheet(String toptype) {
        // Same setup as `authorsListMoreSheet`, but it uses the detail's `WeiboDetailBean` and
        // opens the detail's sheet.
        ApiConstants.CURRENT_USER.uid = "77";
        WeiboDetailBean blog = new WeiboDetailBean();
        blog.id = "55";
        blog.userid = "77";
        blog.toptype = toptype;
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", blog);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboDetailMoreFunctionActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(WeiboDetailMoreFunctionActivity.class, intent).setup().get();
    }
}

package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.comicsisland.testing.FreshDb;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J11: the chapter end page (EndPageActivity, as ComicPicReadActivity.openEndPage starts it) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class EndPageActivityTest {
    /**
     * Request paths relative to server.url(); replies and recorded hits are keyed by them.
     */
    private static final String PART_INFO = "/comic_v2/partinfo";
    private static final String BLOGS = "/comic_v2/bloglist";

    private LocalServer server;
    private String savedBase;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ApiConstants.API_BASE_URL = savedBase;
        server.stop();
    }

    /** {"code":"200","info":"<info as a string>"}, as the API server answers. */
    private static String ok(JSONObject info) throws Exception {
        // The info object is stored as a JSON string, not a nested object: {"praisenum":"12"}
        // becomes "info":"{\"praisenum\":\"12\"}".
        return new JSONObject().put("code", "200").put("info", info.toString()).toString();
    }

    @Test
    public void showsLikesAndTheFirstThreeCommentsOfTheLastChapter() throws Exception {
        // praisenum "12" is what the favour_count view must show.
        server.reply(PART_INFO, 200, ok(new JSONObject().put("praisenum", "12").put("praisestatus", "1").put("discussnum", "5")));
        JSONArray blogs = new JSONArray();
        // Five comments are served, more than the three the preview holds, so the "more" link has
        // something to add.
        for (int i = 1; i <= 5; i++) {
            blogs.put(new JSONObject().put("id", "" + i).put("userid", "u" + i).put("screenname", "r" + i)
                    .put("content", "c" + i));
        }
        server.reply(BLOGS, 200, ok(new JSONObject().put("list", blogs)));
        BigBookBean book = new BigBookBean();
        book.bigbook_id = "5001";
        book.bigbook_name = "Sky Harbor";
        // With progresstype "1", the title is expected to read "to be continued".
        book.progresstype = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndPageActivity.class)
                .putExtra("partName", "Chapter 42").putExtra("partId", "942").putExtra("bigBookBean", book);
        final EndPageActivity end = Robolectric.buildActivity(EndPageActivity.class, intent).setup().get();
        assertEquals("to be continued", ((TextView) end.findViewById(R.id.title)).getText().toString());

        final RecyclerView comments = (RecyclerView) end.findViewById(R.id.endPage_recyclerView);
        // Waits for the blog reply, because the list fills asynchronously after the request
        // completes.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return comments.getAdapter().getItemCount() > 0;
            }
        }, 15000));
        assertEquals("12", ((TextView) end.findViewById(R.id.favour_count)).getText().toString());
        // The first recorded blog-list request must ask for the part id given in the intent.
        JSONObject asked = new JSONObject(server.hits(BLOGS).get(0).body);
        assertEquals("942", asked.getString("partid"));
        assertEquals(3, comments.getAdapter().getItemCount());
        View more = end.findViewById(R.id.endPage_discuss_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Both discussnum and the served list hold 5, and that count appears in the link text.
        assertEquals("All 5 comments", ((TextView) more).getText().toString());
        more.performClick();
        // The started activity is recorded on the application shadow, where it is read from.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MorePageDiscussActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("942", next.getStringExtra("partId"));
    }
}

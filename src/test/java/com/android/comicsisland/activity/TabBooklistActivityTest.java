/*
 * Checks the book-lists screen against a LocalServer created for each test. setUp resets the
 * database, points both ApiConstants.API_BASE_URL and BASE_URL at the server and grants
 * permissions; tearDown restores both URLs and stops the server. The test answers banners with an
 * empty list and specials with two entries, waits until the list adapter holds two rows, checks
 * both request queries, renders the rows and clicks one to check the intent that opens
 * BooklistDetailActivity.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.waterfall.MultiColumnListView;
import com.comics.hotoon.oversea.R;

import com.android.comicsisland.testing.FreshDb;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J07: the book lists screen (TabBooklistActivity, banner target 23) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TabBooklistActivityTest {
    /**
     * The banner request and the specials request the screen sends on start.
     */
    private static final String BANNERS = "/comic_v2/getproad";
    private static final String SPECIALS = "/comic/recommendspecial_sb";

    private LocalServer server;
    private String savedApi;
    private String savedBase;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        server = new LocalServer();
        savedApi = ApiConstants.API_BASE_URL;
        // Both base URLs are saved and swapped, so requests built from either reach the local
        // server and both are restored afterwards.
        savedBase = ApiConstants.BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        ApiConstants.BASE_URL = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        ApiConstants.API_BASE_URL = savedApi;
        ApiConstants.BASE_URL = savedBase;
        server.stop();
    }

    @Test
    public void listsSpecialsAfterBannersAndOpensOne() throws Exception {
        server.reply(BANNERS, 200, "{\"code\":\"200\",\"info\":\"[]\"}");
        // info is a JSON string containing escaped JSON for the specials; the first has count
        // 123456, the second has no coverurl and an empty collectcount.
        server.reply(SPECIALS, 200, "{\"code\":\"200\",\"info\":\"{\\\"specials\\\":[{\\\"specialid\\\":\\\"31\\\","
                + "\\\"name\\\":\\\"Summer picks\\\",\\\"coverurl\\\":\\\"\\\",\\\"collectcount\\\":\\\"123456\\\"},"
                + "{\\\"specialid\\\":\\\"32\\\",\\\"name\\\":\\\"Quiet\\\",\\\"collectcount\\\":\\\"\\\"}]}\"}");
        TabBooklistActivity lists = Robolectric.buildActivity(TabBooklistActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabBooklistActivity.class)).setup().get();
        final ListAdapter rows = ((MultiColumnListView) lists.findViewById(R.id.staggeredGridView1)).getItemAdapter();
        // The adapter fills only after the response arrives off the test thread, so this polls for
        // up to 15000 ms until it holds exactly the two specials.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() == 2;
            }
        }, 15000));
        String bannerQuery = server.hits(BANNERS).get(0).query;
        // The banner request must carry adgroupid=58 and the specials request retype=3.
        assertTrue(bannerQuery, bannerQuery.contains("adgroupid=58"));
        assertTrue(server.hits(SPECIALS).get(0).query.contains("retype=3"));

        // getView is called with a fresh FrameLayout as parent so each row can be inflated and
        // read outside the list.
        View row = rows.getView(0, null, new FrameLayout(lists));
        assertEquals("Summer picks", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Counts above 9999 are shown in ten-thousands with one cut-off decimal.
        assertTrue(((TextView) row.findViewById(R.id.collect_count)).getText().toString().startsWith("12.3"));
        View quiet = rows.getView(1, null, new FrameLayout(lists));
        // The empty collectcount hides the star as INVISIBLE, not GONE, so the row keeps its
        // space.
        assertEquals(View.INVISIBLE, quiet.findViewById(R.id.star_image).getVisibility());

        // Clicking the first row starts BooklistDetailActivity with type "2", the specialid 31 as
        // keyword, and the name under the key spelled "tittle".
        row.findViewById(R.id.book_detail_rl).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BooklistDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("type"));
        assertEquals("31", next.getStringExtra("keyword"));
        assertEquals("Summer picks", next.getStringExtra("tittle"));
    }
}

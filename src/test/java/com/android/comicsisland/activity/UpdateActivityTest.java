/*
 * Opens the weekly update schedule as if from a push, then checks which tab it lands on, the day
 * each tab carries, and the request and rows for today. setUp wipes the database with FreshDb,
 * saves the old base URL before pointing API_BASE_URL at a new LocalServer, grants storage and
 * phone-state permissions and signs in. tearDown restores the base URL and stops the server. The
 * helpers dig the fragment's ListView and its own adapter out of the footer wrapper.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.firebase.PushRouter;
import com.android.comicsisland.fragment.UpdateFragment;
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

import java.util.Calendar;
import java.util.concurrent.Callable;

/** J06: the weekly update schedule (UpdateActivity, started by PushRouter) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    private static final String LIST = "/comic_v2/comicsweeklyupdatelist";

    private LocalServer server;
    /**
     * Restored in tearDown, so later tests see the base URL they had before.
     */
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

    private static ListView listOf(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.listview);
    }

    /** The fragment's own rows, without the end-of-list footer. */
    private static ListAdapter rowsOf(Fragment f) {
        // The list wraps its adapter to add a footer; counting the wrapped adapter keeps the
        // footer out of the row count.
        return ((HeaderViewListAdapter) listOf(f).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void opensOnTodayAndShowsItsUpdates() throws Exception {
        server.reply(LIST, 200, EncryptedApi.reply("[{\"bigbook_id\":\"9\",\"bigbook_name\":\"Weekly One\","
                + "\"lastpartname\":\"Ch 12\",\"subject_name\":\"Action\"}]"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra(PushRouter.fromPushKey, true);
        final UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) update.findViewById(R.id.mViewPager);
        Calendar now = Calendar.getInstance();
        // Between 00:00 and 00:29 the screen is expected to open on yesterday's tab (item 5); at
        // any other time it opens on today's, the last tab (item 6).
        boolean earlyMorning = now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) < 30;
        assertEquals(earlyMorning ? 5 : 6, pager.getCurrentItem());

        // The last tab is today, the one before it yesterday (Sunday is "0").
        String today = String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1);
        final UpdateFragment todayPage = (UpdateFragment) ((android.support.v4.app.FragmentPagerAdapter)
                pager.getAdapter()).getItem(6);
        assertEquals(today, todayPage.getArguments().getString("date"));
        // Adding 5 and taking mod 7 steps one day back from the zero-based today. Monday (2) gives
        // 0 and Sunday (1) gives 6.
        String yesterday = String.valueOf((now.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        Fragment yesterdayPage = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(5);
        assertEquals(yesterday, yesterdayPage.getArguments().getString("date"));

        // Waits until today's fragment has a view and at least one row from the reply.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return todayPage.getView() != null && rowsOf(todayPage).getCount() > 0;
            }
        }, 15000));
        // Each tab may ask for its own day, so every captured request must ask for page 1 of size
        // 20, and at least one must be for today.
        boolean askedForToday = false;
        for (LocalServer.Hit hit : server.hits(LIST)) {
            JSONObject body = EncryptedApi.body(update, hit.body);
            assertEquals(1, body.getInt("pageno"));
            assertEquals(20, body.getInt("pagesize"));
            askedForToday |= today.equals(body.getString("date"));
        }
        assertTrue(askedForToday);
        // Builds row 0 from the wrapped adapter to read the book name and latest chapter taken
        // from the reply.
        android.view.View row = rowsOf(todayPage).getView(0, null, listOf(todayPage));
        assertEquals("Weekly One", ((TextView) row.findViewById(R.id.bookname)).getText().toString());
        assertEquals("Ch 12", ((TextView) row.findViewById(R.id.book_update)).getText().toString());
        assertFalse(update.isFinishing());
    }
}

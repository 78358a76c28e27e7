/*
 * Tests the submissions screen, DeliverDetailsActivity, and the route to it from the comic details
 * screen, using a LocalServer created for each test and stopped afterwards. setUp resets the
 * database and points both the "api.host" property and ApiConstants.API_BASE_URL at that server
 * before any activity is built. The first test serves a two-row list and renders rows through the
 * adapter directly. The second signs in through EncryptedApi and serves a details reply wrapped by
 * EncryptedApi.reply. It then starts BookDetailActivity from a plain caller activity and follows
 * the update-time row to the submissions screen.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.FreshDb;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J44: the submissions page lists the works submitted for the comic it is given, dated by day. */
@RunWith(RobolectricTestRunner.class)
public class DeliverDetailsActivityTest {
    /**
     * A new server per test, unlike the class-wide servers in the community tests, so each test
     * starts with no queued replies.
     */
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        server = new LocalServer();
        System.setProperty("api.host", server.url());
        ApiConstants.API_BASE_URL = server.url();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheComicsSubmissions() throws Exception {
        // The first row has a full timestamp and the second a createtime that is not a date. The
        // adapter must show only the date part of the first and the second text unchanged.
        server.reply("/comic/toudilist", 200, "{\"code\":\"200\",\"info\":{\"toudi\":[{\"name\":\"Site A\",\"partname\":\"Ch 12\","
                + "\"createtime\":\"2020-05-01 13:45:00\"},{\"name\":\"Site B\",\"partname\":\"Ch 13\",\"createtime\":\"soon\"}]}}");
        Intent intent = new Intent(app, DeliverDetailsActivity.class).putExtra("bigbookid", "900");
        DeliverDetailsActivity page = Robolectric.buildActivity(DeliverDetailsActivity.class, intent).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.deliver_listview);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }, 15000));
        // The comic id from the Intent extra must reach the request as bigbookid=900.
        assertTrue(server.hits("/comic/toudilist").get(0).query.contains("bigbookid=900"));
        // Passing a FrameLayout as parent lets each row be inflated without going through the
        // ListView's layout.
        View row = list.getAdapter().getView(0, null, new FrameLayout(page));
        assertEquals("Site A", ((TextView) row.findViewById(R.id.source_name)).getText().toString());
        assertEquals("2020-05-01", ((TextView) row.findViewById(R.id.source_updatetime)).getText().toString());
        View odd = list.getAdapter().getView(1, null, new FrameLayout(page));
        assertEquals("soon", ((TextView) odd.findViewById(R.id.source_updatetime)).getText().toString());

        page.findViewById(R.id.deliver_method).performClick();
        // The started activity is read from the application's shadow rather than the activity's.
        assertEquals(DeliverMethodActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theComicDetailsUpdateRowOpensItsSubmissions() throws Exception {
        EncryptedApi.signIn(app);
        // bigbook_id matches the id passed to startDetail, and the awaited title is taken from
        // bigbook_name.
        server.reply("/comic_v2/comicsdetail_v2", 200, EncryptedApi.reply("{\"comicsdetail\":[{\"bigbook_id\":\"900\","
                + "\"bigbook_name\":\"Sky Harbor\",\"progresstype\":\"0\"}],\"comicssource\":[{\"book_id\":\"77\",\"totalpart\":\"1\"}]}"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startDetail only records an Intent on the caller. The test then builds the details
        // screen from that recorded Intent.
        BookDetailActivity.startDetail(caller, "10", "900", "0", "1");
        final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.bookNameText != null && "Sky Harbor".equals(detail.bookNameText.getText().toString());
            }
        }, 15000));
        ((ViewPager) detail.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(0);
        // performClick returns true only when a click listener handled the row.
        assertTrue(detail.findViewById(R.id.comicOverView_updateTime).performClick());
        Intent submissions = shadowOf(detail).getNextStartedActivity();
        assertEquals(DeliverDetailsActivity.class.getName(), submissions.getComponent().getClassName());
        // The submissions screen receives the comic id as a string extra.
        assertEquals("900", submissions.getStringExtra("bigbookid"));
    }
}

/*
 * Opens a comic's detail page the way other screens do, through BookDetailActivity.startDetail,
 * against a LocalServer whose replies are encrypted with EncryptedApi. The tests check the request
 * sent, the chapter tab, the stored copy shown when the server fails, and the start-reading path
 * to the reader. setUp resets the database, saves and redirects ApiConstants.API_BASE_URL, grants
 * the storage and phone-state permissions and signs in. tearDown restores the base URL and stops
 * the server. The last two tests call ActivityStack directly, without the network.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.android.comicsisland.common.ActivityStack;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** J08: a comic's detail page (BookDetailActivity.startDetail) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
    /**
     * Path of the detail request; replies and recorded hits are keyed by it.
     */
    private static final String DETAIL = "/comic_v2/comicsdetail_v2";
    /**
     * One comic with one source; totalpart 42 is the count the chapter tab is expected to end
     * with.
     */
    private static final String INFO = "{\"comicsdetail\":[{\"bigbook_id\":\"5001\",\"bigbook_name\":\"Sky Harbor\","
            + "\"bigbook_author\":\"K\",\"coverurl\":\"\"}],"
            + "\"comicssource\":[{\"book_id\":\"77\",\"totalpart\":\"42\",\"sourceurl\":\"\"}]}";

    private LocalServer server;
    /**
     * Holds the base URL from before the test so tearDown can put it back for later test classes.
     */
    private String savedBase;

    @Before
    public void setUp() throws Exception {
        // Resetting the database first makes the first test's cache check start from nothing
        // stored.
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

    /** The Intent of BookDetailActivity.startDetail, as the store and search pages start it. */
    private BookDetailActivity open() {
        // startDetail needs an Activity to start from, so a bare one is built and its started
        // Intent is taken from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The first three arguments reappear in the request body as sourcetype, bigbookid and
        // sourceid.
        BookDetailActivity.startDetail(caller, "10", "5001", "0", "42");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Building from that Intent makes onCreate read the same extras a real launch would.
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    private static String nameShown(BookDetailActivity detail) {
        TextView name = (TextView) detail.findViewById(R.id.bDetail_smailHeadViewBookName);
        return name.getText().toString();
    }

    @Test
    public void showsTheDetailAndKeepsItForTheNextVisitWhenTheServerFails() throws Exception {
        server.reply(DETAIL, 200, EncryptedApi.reply(INFO));
        final BookDetailActivity detail = open();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Sky Harbor".equals(nameShown(detail));
            }
        }, 15000));
        // The first hit's body is decrypted back to JSON, with the detail activity as the context.
        JSONObject sent = EncryptedApi.body(detail, server.hits(DETAIL).get(0).body);
        assertEquals("5001", sent.getString("bigbookid"));
        assertEquals("10", sent.getString("sourcetype"));
        assertEquals("0", sent.getString("sourceid"));
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.toolbar_tab);
        // The tab text is also the assertion message, so a failure shows what the tab read.
        assertTrue(String.valueOf(tabs.getTabAt(1).getText()), String.valueOf(tabs.getTabAt(1).getText()).endsWith(" 42"));

        // Second visit: the server fails, the cached detail is shown.
        server.reply(DETAIL, 500, "");
        // Clearing hits lets the wait below see only the second visit's request.
        server.hits.clear();
        final BookDetailActivity again = open();
        // Checked at once with no wait, so the name must come from what the first visit stored,
        // not from any reply.
        assertEquals("Sky Harbor", nameShown(again));
        // The request is still sent on the second visit, and it is answered with the queued 500.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.hits(DETAIL).size() > 0;
            }
        }, 15000));
    }

    @Test
    public void startReadingOpensTheReaderAtTheFirstChapter() throws Exception {
        server.reply(DETAIL, 200, EncryptedApi.reply(INFO));
        // The chapter list comes in reverse order: part 902 is number 2 and 901 is number 1, so
        // the first chapter is 901 whatever the list order.
        server.reply("/comic_v2/partlistbybook_v5", 200, "{\"code\":\"200\",\"info\":{\"bookPartList\":["
                + "{\"part_id\":\"902\",\"name\":\"Two\",\"partnumber\":\"2\",\"currentprice\":\"\"},"
                + "{\"part_id\":\"901\",\"name\":\"One\",\"partnumber\":\"1\",\"currentprice\":\"\"}]}}");
        final BookDetailActivity detail = open();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The chapter list counts as loaded once getBookPart and its bookPartList are both
                // non-null.
                return detail.getBookPart() != null && detail.getBookPart().bookPartList != null;
            }
        }, 15000));

        // performClick returns true only when a click listener ran.
        assertTrue(detail.findViewById(R.id.startread).performClick());
        // Start reading asks for confirmation; OK is pressed and the main looper idled so the
        // reader start it posts runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reader is started from the detail activity itself, so its shadow holds the Intent.
        Intent reader = shadowOf(detail).getNextStartedActivity();
        assertNotNull(reader);
        assertEquals(ComicPicReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("901", reader.getStringExtra("readPartId"));
    }

    @Test
    public void closingBackToADetailThatIsNotOpenEmptiesTheStackWithoutACrash() {
        // ActivityStack is reached through getInstance and kept across tests, so each test empties
        // it first.
        ActivityStack stack = ActivityStack.getInstance();
        stack.finishAllActivities();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        stack.pushActivity(reader);
        // The target is a new BookDetailActivity that was never pushed. Finishing up to its class
        // finishes the reader and leaves the stack empty.
        stack.finishUntilSameClass(new BookDetailActivity());
        assertTrue(reader.isFinishing());
        assertEquals(0, stack.activityCount());
    }

    @Test
    public void closingTheCurrentScreenOfAnEmptyStackDoesNotCrash() {
        ActivityStack stack = ActivityStack.getInstance();
        stack.finishAllActivities();
        // Closing the current screen of an empty stack must leave the count at zero without
        // throwing.
        stack.finishCurrentActivity();
        assertEquals(0, stack.activityCount());
    }
}

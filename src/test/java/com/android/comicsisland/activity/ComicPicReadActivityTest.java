/*
 * Robolectric tests of the online reader, launched the way the detail page launches it. Before
 * each test the database is fresh, a new LocalServer replaces ApiConstants.API_BASE_URL, the user
 * id is cleared, storage and phone-state permissions are granted and the app signs in; tearDown
 * restores the saved base URL and stops the server. start() calls ComicPicReadActivity.start from
 * a plain caller activity, checks the request code and book id of the Intent it produced and
 * builds the reader from that Intent; open() returns the built activity. Tests stub the
 * chapter-page path, poll until the reader has a current page or the expected requests have
 * arrived, then inspect request bodies through EncryptedApi, popups, the activity stack,
 * registered receivers and the database.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.db.CollectionDao;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;
import com.google.gson.Gson;
import com.zenririo.comicsreader.bean.PagerBean;

import org.json.JSONObject;
import com.android.comicsisland.testing.FreshDb;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import server.Server;

/** J09: the online reader (ComicPicReadActivity.start, as the detail page opens it) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ComicPicReadActivityTest {
    /**
     * Path of the chapter-page request; tests stub it, count its hits and decode its bodies.
     */
    private static final String READ = "/comic_v2/comicsread";

    private LocalServer server;
    /**
     * The base URL from before setUp, put back in tearDown because ApiConstants.API_BASE_URL is
     * static and outlives this test.
     */
    private String savedBase;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        // A null uid makes the user a guest; the locked-chapter test depends on this, and the
        // favorites test sets its own uid.
        ApiConstants.CURRENT_USER.uid = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ApiConstants.API_BASE_URL = savedBase;
        server.stop();
    }

    /**
     * Builds a chapter named "Chapter " plus its id, with buy and monthtype "0"; the tests pass an
     * empty price for free chapters and "30" for the locked one.
     */
    private static PartInfoBean part(String id, String price) {
        PartInfoBean part = new PartInfoBean();
        part.part_id = id;
        part.name = "Chapter " + id;
        part.currentprice = price;
        part.buy = "0";
        part.monthtype = "0";
        return part;
    }

    /** Starts the reader the way BookDetailActivity does and returns it (book 78: no other test downloads it). */
    private ComicPicReadActivity open(final PartInfoBean chapter, PartInfoBean... others) throws Exception {
        return start(chapter, others).get();
    }

    /**
     * The others come before the chapter in the list, so start(one, two) hands over [two, one],
     * newest first as the server sends it.
     */
    private ActivityController<ComicPicReadActivity> start(final PartInfoBean chapter, PartInfoBean... others) throws Exception {
        final BigBookBean book = new BigBookBean();
        book.bigbook_id = "5001";
        book.bigbook_name = "Sky Harbor";
        book.source = new SourceBean();
        book.source.book_id = "78";
        book.source.totalpart = "1";
        book.source.updatedate = "2026-12-01";
        final List<PartInfoBean> parts = new ArrayList<PartInfoBean>(Arrays.asList(others));
        parts.add(chapter);
        // A plain Activity acts as caller so the Intent that start() produces can be read off its
        // shadow.
        final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start() ignores a second start within 500 ms (of the clock): asked again until it starts
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The call is repeated on each poll, and polling stops as soon as one call has
                // recorded an Intent, so only one reader is launched.
                ComicPicReadActivity.start(caller, book, chapter.part_id, 0, parts);
                return shadowOf(caller).peekNextStartedActivityForResult() != null;
            }
        }, 15000));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Request code 1, and the bookId extra comes from the book's source id "78", not the
        // bigbook id "5001".
        assertEquals(1, started.requestCode);
        Intent intent = started.intent;
        assertEquals("78", intent.getStringExtra("bookId"));
        // setup() takes the reader through create, start and resume, so its first chapter request
        // goes out.
        return Robolectric.buildActivity(ComicPicReadActivity.class, intent).setup();
    }

    @Test
    public void freeChapterIsFetchedAndShown() throws Exception {
        // Two pages are served, wrapped with EncryptedApi.reply; the test later finds the first
        // one as the current page.
        server.reply(READ, 200, EncryptedApi.reply("{\"pages\":[{\"pageid\":\"p1\",\"imgurl\":\"http://127.0.0.1:1/1.jpg\","
                + "\"width\":\"800\",\"height\":\"1200\"},{\"pageid\":\"p2\",\"imgurl\":\"http://127.0.0.1:1/2.jpg\","
                + "\"width\":\"800\",\"height\":\"1200\"}]}"));
        final ComicPicReadActivity reader = open(part("901", ""));
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // A current pager bean means the pages were fetched and handed to the reader view.
                return reader.readerView.getCurrentPagerBean() != null;
            }
        }, 15000));
        // The body is decoded with the reader as context and must name source book 78 and chapter
        // 901.
        JSONObject sent = EncryptedApi.body(reader, server.hits(READ).get(0).body);
        assertEquals("78", sent.getString("bookid"));
        assertEquals("901", sent.getString("partid"));
        PagerBean page = reader.readerView.getCurrentPagerBean();
        // (The image host may be swapped by DomainManager's failover; the path stays.)
        assertTrue(page.imgurl, page.imgurl.endsWith("/1.jpg"));
        // a new user's first chapter: the help popup shows its picture over the page, and a tap closes it
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The main looper is run for 100 ms on each poll so the work that shows the help
                // popup gets to execute.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // A content height above 0 shows the popup has been laid out, not just created.
                return help != null && help.isShowing() && help.getContentView().getHeight() > 0;
            }
        }, 15000));
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The help picture must fill the whole height of the popup's content.
        assertEquals(help.getContentView().getHeight(), help.getContentView().findViewById(R.id.comicRead_helpImage).getHeight());
        help.getContentView().performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void aChapterThatFailsToLoadTakesTheLoadingBarAway() throws Exception {
        // A server error with an empty body for the chapter request.
        server.reply(READ, 500, "");
        final ComicPicReadActivity reader = open(part("941", ""));
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The connect_error toast shows the failure was handled; after it the loading view
                // must be GONE.
                return reader.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
        assertEquals(View.GONE, reader.findViewById(R.id.comicRead_loadView).getVisibility());
    }

    @Test
    public void openingAChapterClosesTheReaderAtTheBottomOfTheStack() throws Exception {
        server.reply(READ, 200, EncryptedApi.reply("{\"pages\":[{\"pageid\":\"p1\",\"imgurl\":\"http://127.0.0.1:1/1.jpg\","
                + "\"width\":\"800\",\"height\":\"1200\"}]}"));
        // The stack is emptied so the first reader opened is the bottom of the stack.
        ActivityStack.getInstance().finishAllActivities();
        ComicPicReadActivity first = open(part("931", ""));
        ComicPicReadActivity second = open(part("932", ""));
        // Opening the second chapter must finish the first reader while the second stays open.
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void nextChapterOfAListGivenNewestFirstIsTheNewerOne() throws Exception {
        server.reply(READ, 200, EncryptedApi.reply("{\"pages\":[{\"pageid\":\"p1\",\"imgurl\":\"http://127.0.0.1:1/1.jpg\","
                + "\"width\":\"800\",\"height\":\"1200\"}]}"));
        PartInfoBean one = part("911", "");
        one.partnumber = "1";
        PartInfoBean two = part("912", "");
        two.partnumber = "2";
        final ComicPicReadActivity reader = open(one, two); // the list as the server sends it: 912, 911
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return reader.readerView.getCurrentPagerBean() != null;
            }
        }, 15000));
        // The next chapter is chosen by part number, so 912 (part 2) is requested even though it
        // comes first in the list.
        reader.goNextPart();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.hits(READ).size() == 2;
            }
        }, 15000));
        // The second recorded request is the one goNextPart caused.
        assertEquals("912", EncryptedApi.body(reader, server.hits(READ).get(1).body).getString("partid"));
    }

    @Test
    public void pagingPastAChaptersLastPageOpensTheNextChapter() throws Exception {
        server.reply(READ, 200, EncryptedApi.reply("{\"pages\":[{\"pageid\":\"p1\",\"imgurl\":\"http://127.0.0.1:1/1.jpg\","
                + "\"width\":\"800\",\"height\":\"1200\"}]}"));
        PartInfoBean one = part("911", "");
        one.partnumber = "1";
        PartInfoBean two = part("912", "");
        two.partnumber = "2";
        final ComicPicReadActivity reader = open(one, two);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return reader.readerView.getCurrentPagerBean() != null;
            }
        }, 15000));
        // the default list reader: pages forward until its end, which asks for the chapter after it
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll pages forward once and runs the looper, until paging past the single
                // page has caused a second chapter request.
                reader.onNextPager();
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return server.hits(READ).size() == 2;
            }
        }, 15000));
        assertEquals("912", EncryptedApi.body(reader, server.hits(READ).get(1).body).getString("partid"));
    }

    @Test
    public void aChapterWhoseStatusIsZeroInTheStandInsDataOffersNoQualityChoice() throws Exception {
        server.reply(READ, 200, EncryptedApi.reply("{\"pages\":[{\"pageid\":\"p1\",\"imgurl\":\"http://127.0.0.1:1/1.jpg\","
                + "\"width\":\"800\",\"height\":\"1200\"}]}"));
        // Star Courier's chapters as the server stand-in sends them (newest first); chapter 1 has status "0"
        Server standIn = Server.start(new File("stubs/server/data"));
        String list;
        // The \A delimiter makes next() return the whole response as one string.
        try (Scanner in = new Scanner(new URL(standIn.url()
                + "/comic_v2/partlistbybook_v4?bookid=1004").openStream(), "UTF-8").useDelimiter("\\A")) {
            list = new JSONObject(in.next()).getJSONObject("info").getJSONArray("bookPartList").toString();
        } finally {
            // Stopped in finally so the server does not keep running if reading or parsing fails.
            standIn.stop();
        }
        // The bookPartList array is parsed into chapters; parts[1] is opened with parts[0] ahead
        // of it in the list.
        PartInfoBean[] parts = new Gson().fromJson(list, PartInfoBean[].class);
        for (PartInfoBean part : parts) {
            part.bookId = "78"; // the book open() starts
        }
        final ComicPicReadActivity reader = open(parts[1], parts[0]);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return reader.readerView.getCurrentPagerBean() != null && help != null && help.isShowing();
            }
        }, 15000));
        // The help popup is closed first so the latest popup fetched below is the one the screen
        // tab opens.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        reader.showTopAndBottomNav(); // the menu, as a tap on the page's middle opens it
        reader.findViewById(R.id.comicRead_bottomNavTab_screen).performClick();
        View quality = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The no-change entry shown and the high-quality entry hidden means no quality can be
        // chosen for this chapter.
        assertEquals(View.VISIBLE, quality.findViewById(R.id.comicRead_quanlity_nochange).getVisibility());
        assertEquals(View.GONE, quality.findViewById(R.id.comicRead_quanlity_high).getVisibility());
    }

    @Test
    public void aReaderRecreatedOnRotationLeavesNoReceiverObserverOrSubscriptionBehind() throws Exception {
        server.reply(READ, 200, EncryptedApi.reply("{\"pages\":[{\"pageid\":\"p1\",\"imgurl\":\"http://127.0.0.1:1/1.jpg\","
                + "\"width\":\"800\",\"height\":\"1200\"}]}"));
        final ActivityController<ComicPicReadActivity> controller = start(part("931", ""));
        ComicPicReadActivity reader = controller.get();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return controller.get().readerView.getCurrentPagerBean() != null;
            }
        }, 15000));
        // Baselines taken once the first instance has loaded, so its own registrations are
        // counted.
        int observers = brightnessObservers();
        List<BroadcastReceiver> battery = batteryReceivers(); // the reader's bottom bar shows the battery
        assertFalse(battery.isEmpty());
        controller.recreate(); // destroyed without finish, as on rotation
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return controller.get().readerView.getCurrentPagerBean() != null;
            }
        }, 15000));
        // The destroyed first instance must no longer be subscribed to the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(reader));
        // An unchanged observer count means the new instance's registration replaced the old one
        // rather than adding to it.
        assertEquals(observers, brightnessObservers());
        // Disjoint lists mean none of the first instance's battery receivers is still registered.
        assertTrue(Collections.disjoint(battery, batteryReceivers()));
    }

    /**
     * Counts the content observers registered on the application's resolver for the
     * screen-brightness setting.
     */
    private static int brightnessObservers() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)).size();
    }

    /**
     * Collects every registered receiver whose filter includes the battery-changed action.
     */
    private static List<BroadcastReceiver> batteryReceivers() {
        List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)) {
                receivers.add(wrapper.broadcastReceiver);
            }
        }
        return receivers;
    }

    @Test
    public void lockedChapterSendsAGuestToLogInWithoutFetchingPages() throws Exception {
        // A price of "30" with a guest user makes this chapter locked.
        final ComicPicReadActivity reader = open(part("902", "30"));
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The reader starts LoginActivity for a result instead of loading the chapter.
                return shadowOf(reader).peekNextStartedActivityForResult() != null;
            }
        }, 15000));
        ShadowActivity.IntentForResult login = shadowOf(reader).getNextStartedActivityForResult();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // No chapter-page request went out and no page is shown.
        assertEquals(0, server.hits(READ).size());
        assertNull(reader.readerView.getCurrentPagerBean());
    }

    @Test
    public void leavingWithOkOnTheFavoritesDialogPutsTheComicOnTheShelf() throws Exception {
        server.reply(READ, 200, EncryptedApi.reply("{\"pages\":[{\"pageid\":\"p1\",\"imgurl\":\"http://127.0.0.1:1/1.jpg\","
                + "\"width\":\"800\",\"height\":\"1200\"}]}"));
        // A signed-in user id, so leaving can put the comic on the shelf.
        ApiConstants.CURRENT_USER.uid = "501";
        final ComicPicReadActivity reader = open(part("921", ""));
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return reader.readerView.getCurrentPagerBean() != null;
            }
        }, 15000));
        // The shelf is keyed by the bigbook id "5001", not the source id "78".
        assertFalse(CollectionDao.existsByBigMid(reader.database, "5001"));
        reader.saveAndExit(true); // the dialog's OK
        assertTrue(CollectionDao.existsByBigMid(reader.database, "5001"));
        assertTrue(reader.isFinishing());
    }
}

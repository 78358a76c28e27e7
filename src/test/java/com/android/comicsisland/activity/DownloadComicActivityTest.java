/*
 * Exercises DownloadComicActivity under Robolectric, together with the download list and the
 * offline reader it leads to; the activity receives a book and its chapter list in intent extras.
 * Each test gets a fresh database, a new LocalServer that API_BASE_URL points at, a signed-out
 * user, and granted storage and phone-state permissions. tearDown restores every static URL a test
 * may change and stops the server. Free-chapter tests check the service intent, the manager
 * activity and the files written to the download folder. Paid-chapter tests list the book as
 * priced, stub the account and price endpoints, and check the balance, the confirm button's text
 * and the route to VIP ordering.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.DownloadDbQueries;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.ComicFileCache;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import com.android.comicsisland.testing.FreshDb;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import java.util.List;
import java.util.concurrent.Callable;

/** J13: choosing chapters to download (DownloadComicActivity, as BookDetailActivity starts it), pay server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadComicActivityTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so each test starts with no replies and no
     * recorded hits.
     */
    private LocalServer server;
    private String savedBase;
    /**
     * JUnit creates a new instance for each test, so these initializers capture the static URLs
     * before any test overwrites them; tearDown writes them back.
     */
    private String savedAccountUrl = ApiConstants.USER_ACCOUNT_INFO_ALT_URL;
    private String savedPriceUrl = ApiConstants.PRE_CALC_CHAPTERS_URL;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        // Points the app's static base URL at this server; the old value is kept in savedBase for
        // tearDown.
        ApiConstants.API_BASE_URL = server.url();
        // A null uid means signed out, which the free-chapter tests rely on; the paid tests assign
        // 1001 themselves.
        ApiConstants.CURRENT_USER.uid = null;
        // Granted on the application's shadow, so the activities run with both permissions already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ApiConstants.API_BASE_URL = savedBase;
        ApiConstants.USER_ACCOUNT_INFO_ALT_URL = savedAccountUrl;
        ApiConstants.PRE_CALC_CHAPTERS_URL = savedPriceUrl;
        ApiConstants.CURRENT_USER.uid = null;
        server.stop();
    }

    /**
     * Builds a chapter that is not yet bought (buy is 0); the tests pass an empty price for free
     * chapters and 0.3 for a paid one.
     */
    private static PartInfoBean part(String id, String number, String price) {
        PartInfoBean part = new PartInfoBean();
        part.part_id = id;
        part.name = "Chapter " + number;
        part.partnumber = number;
        part.currentprice = price;
        part.buy = "0";
        return part;
    }

    /**
     * The big book id is "50" followed by the source book id, so detailIntent("79", ...) yields
     * 5079, the id listAsPriced marks. The MID extras the tests check carry the source id instead,
     * for example 77 rather than 5077.
     */
    private static Intent detailIntent(String bookId, String chargeType, PartInfoBean... chapters) {
        BigBookBean book = new BigBookBean();
        book.bigbook_id = "50" + bookId;
        book.bigbook_name = "Sky Harbor";
        book.chargetype = chargeType;
        book.source = new SourceBean();
        book.source.book_id = bookId;
        BookPartBean parts = new BookPartBean();
        parts.bookPartList = new ArrayList<PartInfoBean>();
        for (PartInfoBean chapter : chapters) {
            parts.bookPartList.add(chapter);
        }
        return new Intent(RuntimeEnvironment.getApplication(), DownloadComicActivity.class)
                .putExtra("bigBookBean", book).putExtra("partid", "").putExtra("bookPartBean", parts);
    }

    /** As the server's config lists the comics that have a priced chapter (key f3tmfsjpz): the purchase check applies to them. */
    private static void listAsPriced(String bigBookId) {
        Application app = RuntimeEnvironment.getApplication();
        // Also points the download path at the app's external down folder, as the free-chapter
        // tests do themselves.
        PrefsUtils.putString(app, "DownloadPath", "path", app.getExternalFilesDir("down").getPath());
        // Saves a JSON array holding just this big book id.
        AppConfigManager.saveBlockList(app, "[\"" + bigBookId + "\"]");
    }

    @Test
    public void downloadingFreeChaptersQueuesThemInTheServiceAndOpensTheManager() {
        Intent intent = detailIntent("77", "1", part("901", "1", ""), part("902", "2", ""));
        DownloadComicActivity download = Robolectric.buildActivity(DownloadComicActivity.class, intent).setup().get();

        // The all-or-none toggle selects every chapter before the confirm button is pressed.
        download.findViewById(R.id.downloadComic_allOrNot).performClick();
        download.findViewById(R.id.downloadComic_downSure).performClick();

        Application app = RuntimeEnvironment.getApplication();
        // The manager is opened for the source book id 77, not the big book id 5077.
        Intent manager = shadowOf(download).getNextStartedActivity();
        assertNotNull(manager);
        assertEquals(DownloadManagementActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals("77", manager.getStringExtra("MID"));

        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        // The download service is started by its action string, with type 6 and the add_downtask
        // list carrying the new tasks.
        assertEquals("com.android.comicsisland.download.DownloadService", service.getAction());
        assertEquals(6, service.getIntExtra("type", -1));
        List<ContentValues> tasks = service.getParcelableArrayListExtra("add_downtask");
        // There is one task per chosen chapter, so two here; each carries the book's MID and its
        // own chapter id in CID.
        assertEquals(2, tasks.size());
        List<String> chapters = new ArrayList<String>();
        for (ContentValues task : tasks) {
            assertEquals("77", task.getAsString("MID"));
            chapters.add(task.getAsString("CID"));
        }
        assertTrue(chapters.toString(), chapters.contains("901") && chapters.contains("902"));
    }

    @Test
    public void aDownloadKeepsTheComicsDetailAndItsSourcesInTwoFilesOfItsFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = app.getExternalFilesDir("down");
        PrefsUtils.putString(app, "DownloadPath", "path", root.getPath());
        // Both replies are wrapped by EncryptedApi.reply, the form in which the app reads this
        // server's answers.
        server.reply(ApiConstants.COMICS_DETAIL_V2_PATH, 200,
                EncryptedApi.reply("{\"comicsdetail\":[{\"bigbook_id\":\"5075\"}]}"));
        server.reply(ApiConstants.BIG_BOOK_SOURCE_V3_PATH, 200,
                EncryptedApi.reply("{\"comicssource\":[{\"book_id\":\"75\"}]}"));
        DownloadComicActivity download = Robolectric.buildActivity(DownloadComicActivity.class,
                detailIntent("75", "1", part("951", "1", ""))).setup().get();
        download.findViewById(R.id.downloadComic_allOrNot).performClick();
        download.findViewById(R.id.downloadComic_downSure).performClick();

        // the source's chapter list is written last
        final File last = new File(root, "75/75.txt");
        // Once this file under the source id's folder exists, the two files under the big book id
        // 5075 are read: 5075s.txt must hold the detail and 5075p.txt the sources.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return last.isFile();
            }
        }, 15000));
        String detail = CommonUtils.readFile(root + "/5075/5075s.txt");
        String sources = CommonUtils.readFile(root + "/5075/5075p.txt");
        assertTrue(detail, detail.contains("comicsdetail"));
        assertTrue(sources, sources.contains("comicssource"));
    }

    @Test
    public void aDownloadedChapterOpensOfflineFromTheComicsDownloadList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = app.getExternalFilesDir("down");
        PrefsUtils.putString(app, "DownloadPath", "path", root.getPath());
        // As BookDetailActivity caches the detail and DownloadComicActivity saves the chapter list.
        ComicFileCache.writeBigBookText(app, "5076", "{\"code\":\"200\",\"info\":{\"comicsdetail\":"
                + "[{\"bigbook_id\":\"5076\",\"bigbook_name\":\"Sky Harbor\"}],\"comicssource\":[{\"book_id\":\"76\"}]}}");
        // Writes file 76 in folder root/76 holding a one-chapter list with chapter 901.
        CommonUtils.writeFile(root + "/76", "76", "{\"code\":\"200\",\"info\":{\"bookPartList\":"
                + "[{\"part_id\":\"901\",\"name\":\"Chapter 1\",\"partnumber\":\"1\",\"bookId\":\"76\"}]}}");
        // As the download service records a finished chapter and its page files.
        DatabaseOperator db = DatabaseOperator.getInstance(app);
        db.open();
        List<PartInfoBean> parts = new ArrayList<PartInfoBean>();
        parts.add(part("901", "1", ""));
        DownloadDbQueries.insertParts(db, "0", "1", "0", "76", "5076", "Sky Harbor", "", "", "1", "", "0", 1, parts);
        ContentValues done = new ContentValues();
        done.put("STATES", 7);
        db.updateRow("BOOK_INFO", done, "MID = ?", new String[] {"76"});
        SourceReadBean page = new SourceReadBean();
        // The recorded remote URL differs from the local file path, so the final assertion shows
        // which of the two the reader chose.
        page.imgurl = "http://127.0.0.1:1/p1.jpg";
        db.insertPages(java.util.Collections.singletonList(page), "76", "901", "1", "1");
        File dir = new File(root, "76/901");
        // The page file only has to exist, so it is created empty inside the chapter folder
        // root/76/901.
        assertTrue(dir.mkdirs() && new File(dir, "p1.jpg").createNewFile());
        // A null active network puts the device offline, so the chapter has to open without the
        // network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        DownloadManagementActivity list = Robolectric.buildActivity(DownloadManagementActivity.class,
                new Intent(app, DownloadManagementActivity.class).putExtra("MID", "76").putExtra("NAME", "Sky Harbor")
                        .putExtra("BIGBOOKID", "5076")).setup().get();
        // The title is the word Downloads followed by the NAME extra.
        assertEquals("Downloads Sky Harbor", ((TextView) list.findViewById(R.id.title)).getText().toString());
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        // Builds the view of the first row and clicks it, which starts the reader for a result.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent read = shadowOf(list).getNextStartedActivityForResult().intent;
        ComicPicReadActivity reader = Robolectric.buildActivity(ComicPicReadActivity.class, read).setup().get();
        // Runs queued main-thread work for 500 ms so the reader can bind its first page.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The page URL must be the file: form of root/76/901/p1.jpg, the local copy.
        assertEquals("file://" + dir.getPath() + "/p1.jpg", reader.readerView.getCurrentPagerBean().imgurl);
    }

    @Test
    public void aSignedInUserWithEnoughCoinsIsAskedToPayForPaidChapters() throws Exception {
        ApiConstants.CURRENT_USER.uid = "1001";
        listAsPriced("5079");
        // The account and price endpoints are full static URLs rather than paths on API_BASE_URL,
        // so they are pointed at this server here and restored in tearDown.
        ApiConstants.USER_ACCOUNT_INFO_ALT_URL = server.url() + "/UserAccount/GetUserAccountInfo";
        server.reply("/UserAccount/GetUserAccountInfo", 200,
                EncryptedApi.reply("{\"usingdeposit\":\"5\",\"usingpresent\":\"0\",\"ismonthly\":\"0\"}"));
        ApiConstants.PRE_CALC_CHAPTERS_URL = server.url() + "/UserOrder/PreCalculatMutilChapters";
        server.reply("/UserOrder/PreCalculatMutilChapters", 200, EncryptedApi.reply("{\"totaldiscount\":\"1\"}"));
        final DownloadComicActivity download = Robolectric.buildActivity(DownloadComicActivity.class,
                detailIntent("79", "0", part("931", "1", "0.3"))).setup().get();
        final TextView balance = (TextView) download.findViewById(R.id.downloadComic_balance);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // A usingdeposit of 5 with a usingpresent of 0 shows as a balance beginning with
                // 500Coins; waiting for that text ensures the account reply has landed before any
                // chapter is chosen.
                return balance.getText().toString().startsWith("500Coins");
            }
        }, 15000));

        // Selecting a paid chapter first asks the pay server for its price.
        download.findViewById(R.id.downloadComic_allOrNot).performClick();
        final TextView sure = (TextView) download.findViewById(R.id.downloadComic_downSure);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // After the price reply arrives, the confirm button switches to the
                // pay-and-download text.
                return download.getString(R.string.download_pay_and_down).equals(sure.getText().toString());
            }
        }, 15000));
        TextView warn = (TextView) download.findViewById(R.id.downloadComic_balanceWarnTip);
        assertEquals(View.VISIBLE, warn.getVisibility());
        assertEquals(download.getString(R.string.buy_tip), warn.getText().toString());
    }

    @Test
    public void aQuarterlyVipBookWithTooFewCoinsKeepsTheDownloadButtonThatOrdersVip() throws Exception {
        ApiConstants.CURRENT_USER.uid = "1001";
        listAsPriced("5079");
        ApiConstants.USER_ACCOUNT_INFO_ALT_URL = server.url() + "/UserAccount/GetUserAccountInfo";
        server.reply("/UserAccount/GetUserAccountInfo", 200,
                EncryptedApi.reply("{\"usingdeposit\":\"0\",\"usingpresent\":\"0\",\"ismonthly\":\"0\"}"));
        ApiConstants.PRE_CALC_CHAPTERS_URL = server.url() + "/UserOrder/PreCalculatMutilChapters";
        server.reply("/UserOrder/PreCalculatMutilChapters", 200, EncryptedApi.reply("{\"totaldiscount\":\"1\"}"));
        Intent intent = detailIntent("79", "0", part("931", "1", "0.3"));
        BigBookBean book = intent.getParcelableExtra("bigBookBean");
        book.currentprice = "0.3";
        book.monthtype = "0"; // quarterly VIP
        final DownloadComicActivity download = Robolectric.buildActivity(DownloadComicActivity.class, intent).setup().get();
        final TextView balance = (TextView) download.findViewById(R.id.downloadComic_balance);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // A deposit of 0 shows as 0Coins, which is too few to pay for the 0.3 chapter.
                return balance.getText().toString().startsWith("0Coins");
            }
        }, 15000));

        download.findViewById(R.id.downloadComic_allOrNot).performClick();
        final TextView sure = (TextView) download.findViewById(R.id.downloadComic_downSure);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // With too few coins on a quarterly VIP book, the confirm button offers VIP
                // instead of payment and stays visible.
                return download.getString(R.string.vip_becomefree_download).equals(sure.getText().toString());
            }
        }, 15000));
        assertEquals(View.VISIBLE, sure.getVisibility());
        // Clicking it starts the VIP order screen for a result.
        sure.performClick();
        assertEquals(OrderVipActivity.class.getName(),
                shadowOf(download).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aSignedInUserWhoDidNotBuyTheBookIsShownTheChaptersPrice() {
        ApiConstants.CURRENT_USER.uid = "1001";
        listAsPriced("5079");
        PartInfoBean paid = part("931", "1", "0.3");
        DownloadComicActivity download = Robolectric.buildActivity(DownloadComicActivity.class,
                detailIntent("79", "0", paid)).setup().get();

        // The price agrees with the purchase test: a part not bought costs its price.
        assertFalse(download.isPartBought(paid));
        // Compared with a zero delta: the price is the chapter's currentprice string 0.3 read as a
        // double.
        assertEquals(0.3, download.getPartPrice(paid), 0.0);
    }
}

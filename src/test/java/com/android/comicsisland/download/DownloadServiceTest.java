/*
 * Robolectric tests that start DownloadService with an intent and check what it leaves in the
 * database, the download folder, a toast or the cookie store. setUp points the API base URL at a
 * local HTTP server and also makes it the JVM's HTTP proxy, so page URLs on other hosts reach the
 * same server, which matches replies by path alone. It also clears the cached singletons, stores
 * the AES key and token, sets the download folder to a temporary directory and reports a connected
 * Wi-Fi network. Each test queues replies, sends the intent, then polls with LocalServer.await,
 * which idles the main looper between checks. tearDown undoes every global change so later tests
 * start clean.
 */
package com.android.comicsisland.download;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.DownloadDbQueries;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.client.auth.ClientInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: a chapter queued for download gets its page list from /comic_v2/comicsread and its pages are
 * saved under the download folder, the chapter ending as finished (STATES 7). Page images are on
 * another host, reached through the JVM's http.proxyHost/http.proxyPort setting.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Saved in setUp as KEY + IV, 16 + 16 characters, and used below to encrypt the comicsread
     * reply, so the service must decrypt with the stored key to read the page list.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "FEDCBA9876543210";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    /**
     * ApiConstants.API_BASE_URL is a static shared by all tests, so its value is kept here and
     * restored in tearDown.
     */
    private String savedBase;
    private Application app;
    private DatabaseOperator db;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        // Nulling each static "instance" field makes the next getInstance build a singleton for
        // this test's application and database; getDeclaredField fails setUp if a class has no
        // such field.
        for (Class<?> c : new Class<?>[] {DatabaseOperator.class, DownloadManager2.class, BatchDownloadManager.class,
                com.android.comicsisland.rongcloud.OnlineStatusManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        db = DatabaseOperator.getInstance(app);
        db.open();
        ClientInfo.saveAesKey(app, KEY + IV);
        ClientInfo.saveToken(app, "T1");
        // Downloads land under the temporary folder, which is why the assertions build their paths
        // from folder.getRoot().
        PrefsUtils.putString(app, "DownloadPath", "path", folder.getRoot().getPath());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM do not route through a server that has
        // already stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
        ApiConstants.API_BASE_URL = savedBase;
        ClientInfo.saveAesKey(RuntimeEnvironment.getApplication(), null);
        ClientInfo.saveToken(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * A 4x6 RGB image written as PNG: the body is not empty, so each downloaded file must have a
     * length above 0.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 6, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Returns null while comic 81 has no chapter 9 row, which the await check treats as not done
     * yet.
     */
    private String states() {
        Cursor c = db.rawQuery("select STATES from BOOK_INFO where MID = ? and CID = ?", new String[] {"81", "9"});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void queuedChapterIsDownloadedPageByPage() throws Exception {
        JSONArray pages = new JSONArray()
                .put(new JSONObject().put("imgurl", "http://pages.comic-img.example/c9/p1.png"))
                .put(new JSONObject().put("imgurl", "http://pages.comic-img.example/c9/p2.png"));
        // The result of encryptAndEncodeUrl is passed through URLDecoder before it goes under
        // "info" in the reply.
        String info = new JSONObject().put("encryptiontype", "0").put("pages", pages).toString();
        server.reply("/comic_v2/comicsread", 200, new JSONObject().put("code", "200")
                .put("info", URLDecoder.decode(CryptoUtil.encryptAndEncodeUrl(KEY, IV, info), "UTF-8")).toString());
        server.reply("/c9/p1.png", 200, png());
        server.reply("/c9/p2.png", 200, png());
        PartInfoBean part = new PartInfoBean();
        part.part_id = "9";
        part.name = "Ch 9";
        part.partnumber = "9";
        DownloadDbQueries.insertParts(db, "0", "1", "0", "81", "800", "Comic", "", "", "1", "", "0", 1,
                Collections.singletonList(part));

        ContentValues task = new ContentValues();
        task.put("MID", "81");
        task.put("CID", "9");
        // Type 6 with an "add_downtask" list holding one MID/CID pair, comic 81 and chapter 9,
        // matching the row inserted above.
        Intent intent = new Intent("com.android.comicsisland.download.DownloadService").setPackage(app.getPackageName())
                .putExtra("type", 6).putParcelableArrayListExtra("add_downtask", new ArrayList<ContentValues>(Collections.singletonList(task)));
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

        assertTrue("chapter state " + states(), LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "7".equals(states());
            }
        }, 20000));
        // Each page is expected under root/MID/CID, named after the last segment of its image URL.
        assertTrue(new File(folder.getRoot(), "81/9/p1.png").length() > 0);
        assertTrue(new File(folder.getRoot(), "81/9/p2.png").length() > 0);
        // The first comicsread request body is URL-decoded and wrapped in a {"code","info"}
        // object, the same shape as the reply, so decryptResponse can read the bookid and partid
        // the service sent.
        JSONObject asked = new JSONObject(CryptoUtil.decryptResponse(new JSONObject().put("code", "200").put("info",
                URLDecoder.decode(server.hits("/comic_v2/comicsread").get(0).body, "UTF-8")).toString(), app));
        assertEquals("81", asked.getString("bookid"));
        assertEquals("9", asked.getString("partid"));
    }

    @Test
    public void aBatchQueuedNovelPageEndsFinishedWithItsTextSaved() throws Exception {
        // The novel page source is a JSON array of objects, each holding an "imagesource" URL on
        // another host.
        server.reply("/novel/5/6/7", 200, "[{\"imagesource\":\"http://pages.novel-img.example/n5/a.png\"}]");
        server.reply("/n5/a.png", 200, png());
        ContentValues task = new ContentValues();
        task.put("MID", "5");
        task.put("CID", "6");
        task.put("PID", "7");
        task.put("STATES", "1");
        task.put("SOURCEPARTURL", server.url() + "/novel/5/6/7");
        // Type 17 with MID/CID/PID and SOURCEPARTURL, starting from state "1".
        Intent intent = new Intent("com.android.comicsisland.download.DownloadService").setPackage(app.getPackageName())
                .putExtra("type", 17).putParcelableArrayListExtra("add_downtask", new ArrayList<ContentValues>(Collections.singletonList(task)));
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

        // queued as waiting ("1"), the page ends finished ("7", as a comic chapter does)
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = db.rawQuery("select STATES from NOVEL_INFO where MID = 5 and CID = 6 and PID = 7", null);
                try {
                    return c.moveToFirst() && "7".equals(c.getString(0));
                } finally {
                    c.close();
                }
            }
        }, 20000));
        assertTrue(new File(folder.getRoot(), "novel/5/6/7/a.png").length() > 0);
        // The text file is named after the PID, 7, and must point at the local copy under the
        // download folder, never at the remote image host.
        String saved = new String(java.nio.file.Files.readAllBytes(new File(folder.getRoot(), "novel/5/6/7/7.txt").toPath()), "UTF-8");
        assertTrue(saved, saved.contains(folder.getRoot().getPath() + "/novel/5/6/7/") && !saved.contains("novel-img.example"));
    }

    @Test
    public void aQueuedChapterKeyHidesNoShorterKey() {
        // comic 81: chapter 91 queued ("8191"), then chapter 9 ("819") is asked for
        DelimitedIdSet keys = new DelimitedIdSet();
        // Keys join the comic and chapter ids, so chapter 91 gives "8191" and chapter 9 gives
        // "819": a lookup must not match on the shared prefix, and removing "819" must leave
        // "8191" in place.
        keys.add("8191", "url");
        assertFalse(keys.contains("819", "url"));
        keys.add("819", "url");
        keys.remove("819", "url");
        assertTrue(keys.contains("8191", "url"));
        assertFalse(keys.contains("819", "url"));
    }

    @Test
    public void theFinishedToastSetsTheComicAndChapterApart() throws Exception {
        // showCompleteToast is private and is called through reflection; idling the main looper
        // lets the posted toast appear before its text is read.
        java.lang.reflect.Method toast = DownloadManager2.class.getDeclaredMethod("showCompleteToast", String.class, String.class, boolean.class);
        toast.setAccessible(true);
        toast.invoke(DownloadManager2.getInstance(app), "Glass Harbor", "Harbor Dawn", false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Download complete: Glass Harbor Harbor Dawn", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineStatusPollKeepsNoCookieOfAnotherDomainOrPath() throws Exception {
        // The own cookie comes last, so once it is kept the other two have been judged.
        server.header("Set-Cookie", "foreign=1; Domain=.other.example; Path=/")
                .header("Set-Cookie", "elsewhere=1; Path=/other")
                .header("Set-Cookie", "session=own; Path=/");
        server.reply(ApiConstants.NOTICE_LIST_PATH, 200, "{\"code\":\"200\"}");
        // A uid is set for the poll, and cleanUser in the finally block clears it even when an
        // assertion fails.
        ApiConstants.CURRENT_USER.uid = "7";
        try {
            Intent intent = new Intent("com.android.comicsisland.download.DownloadService").setPackage(app.getPackageName())
                    .putExtra("type", 24);
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            // Moves the main looper clock ahead 3 seconds so that a delayed poll gets its turn.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            final java.util.List<String> names = new ArrayList<String>();
            assertTrue("no poll answered", LocalServer.await(new Callable<Boolean>() {
                public Boolean call() {
                    // The list is rebuilt on each check, so after the wait it holds exactly the
                    // names in the store at the last look.
                    names.clear();
                    for (org.apache.http.cookie.Cookie cookie : new com.android.comicsisland.w.PersistentCookieStore(app).getCookies()) {
                        names.add(cookie.getName());
                    }
                    return names.contains("session");
                }
            }, 15000));
            // Only "session" may be stored: the cookie for .other.example and the one for path
            // /other must both be dropped.
            assertEquals("[session]", names.toString());
        } finally {
            ApiConstants.CURRENT_USER.cleanUser();
        }
    }
}

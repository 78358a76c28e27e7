/*
 * Checks click reporting from the CLICKS_INFO table. setUp saves an AES key and token, drops the
 * DatabaseOperator singleton by reflection so a fresh database opens, and records three clicks
 * over two tags. The service is run until it stops itself. Then the posted body is parsed as plain
 * JSON and the remaining rows are counted. A 200 reply must send one aggregated entry per tag and
 * empty the table. A 503 reply must be sent once and leave the rows untouched.
 */
package com.android.comicsisland.service;

import android.content.Context;
import android.database.Cursor;

import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.client.auth.ClientInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J46: click events stored in CLICKS_INFO are reported to /comic_v2/customer_clicklog. */
@RunWith(RobolectricTestRunner.class)
public class UploadDataServiceTest {
    private LocalServer server;
    private String savedBase;
    private DatabaseOperator db;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        Context context = RuntimeEnvironment.getApplication();
        ClientInfo.saveAesKey(context, "0123456789abcdefFEDCBA9876543210");
        ClientInfo.saveToken(context, "T1");
        // Same reflection reset as FreshDb: clearing the static instance makes getInstance open a
        // database in this test's new data folder.
        Field instance = DatabaseOperator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DatabaseOperator.getInstance(context);
        db.open();
        // Two clicks on tag "12" and one on "30"; the table stores one row per tag with a count,
        // which is why two rows are expected, not three.
        db.recordClick("12", "1");
        db.recordClick("12", "1");
        db.recordClick("30", "2");
    }

    @After
    public void tearDown() {
        server.stop();
        ApiConstants.API_BASE_URL = savedBase;
        ClientInfo.saveAesKey(RuntimeEnvironment.getApplication(), null);
        ClientInfo.saveToken(RuntimeEnvironment.getApplication(), null);
    }

    private int storedClicks() {
        Cursor c = db.rawQuery("SELECT * FROM CLICKS_INFO", null);
        // The cursor is closed before returning so repeated counts don't leave cursors open on the
        // shared database.
        int n = c.getCount();
        c.close();
        return n;
    }

    private void runService() throws Exception {
        final UploadDataService service = Robolectric.buildService(UploadDataService.class).create().startCommand(0, 1).get();
        // The service stops itself when it finishes, whether the report succeeded or failed, so
        // that is the wait condition for both cases.
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        }, 15000);
    }

    @Test
    public void storedClicksAreSentAndClearedOnSuccess() throws Exception {
        server.reply("/comic_v2/customer_clicklog", 200, "{\"code\":\"200\"}");
        runService();

        JSONArray logs = new JSONObject(server.hits("/comic_v2/customer_clicklog").get(0).body).getJSONArray("logs");
        // Two entries, one per tag, and tag 12 comes first with its two clicks summed into
        // clicknum "2".
        assertEquals(2, logs.length());
        assertEquals("12", logs.getJSONObject(0).getString("tagid"));
        assertEquals("2", logs.getJSONObject(0).getString("clicknum"));
        assertEquals(0, storedClicks());
    }

    @Test
    public void clicksAreKeptWhenTheReportFails() throws Exception {
        server.reply("/comic_v2/customer_clicklog", 503, "");
        runService();

        // One hit shows the failed report is not retried within the same run.
        assertEquals(1, server.hits("/comic_v2/customer_clicklog").size());
        assertEquals(2, storedClicks());
    }
}

/*
 * Tests for NetReceiver. Each test fakes the active network, delivers a connectivity broadcast by
 * hand, and then checks AppConstants.networkType and whether a download service was started. Rows
 * are written into a fresh DatabaseOperator so the receiver has pending or finished chapters to
 * find.
 */
package com.android.comicsisland.broadcast;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.android.comicsisland.config.AppConstants;
import com.android.comicsisland.db.DatabaseOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J13: pending chapter downloads resume when Wi-Fi comes back, never on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class NetReceiverTest {
    private Application app;
    private DatabaseOperator db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singleton field is cleared through reflection so getInstance builds a new operator
        // for this test's application.
        Field instance = DatabaseOperator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DatabaseOperator.getInstance(app);
        db.open();
    }

    /**
     * Sets the shadow ConnectivityManager's active network and then calls onReceive directly, as
     * the system broadcast would.
     */
    private void connect(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
        new NetReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Builds one chapter row for MID "1" with the given CID and STATES value.
     */
    private static ContentValues chapter(String cid, String states) {
        ContentValues cv = new ContentValues();
        cv.put("MID", "1");
        cv.put("CID", cid);
        cv.put("STATES", states);
        return cv;
    }

    @Test
    public void wifiResumesOnlyWhenAChapterIsNotFinished() {
        // With only a STATES "7" row, Wi-Fi sets networkType to "wifi" but starts no service.
        db.insertBookInfos(Arrays.asList(chapter("1", "7")));
        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals("wifi", AppConstants.networkType);
        assertNull(shadowOf(app).getNextStartedService());

        // Adding a STATES "1" row makes the next Wi-Fi event start DownloadService with type 5.
        db.insertBookInfos(Arrays.asList(chapter("2", "1")));
        connect(ConnectivityManager.TYPE_WIFI, 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.android.comicsisland.download.DownloadService", started.getAction());
        assertEquals(5, started.getIntExtra("type", 0));
    }

    @Test
    public void mobileDataMarksTheNetworkAndStartsNothing() {
        db.insertBookInfos(Arrays.asList(chapter("2", "1")));
        // On mobile LTE, networkType becomes "unwifi" and no service starts, even though a STATES
        // "1" row is waiting.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("unwifi", AppConstants.networkType);
        assertNull(shadowOf(app).getNextStartedService());
    }
}

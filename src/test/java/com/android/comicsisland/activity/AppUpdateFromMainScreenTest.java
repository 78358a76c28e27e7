/*
 * Checks what opening the main tab screen sets off: it starts the upload service and asks
 * /comic_v2/appversion whether an update exists. Setup grants the start permissions and reports a
 * connected Wi-Fi network before the screen is built. The startedServices helper empties the
 * shadow service queue, so each call sees only services started since the previous call. When the
 * reply offers a type "1" update, a dialog appears, and confirming it must start
 * NotificationService2 with the package URL.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.comicsisland.service.NotificationService2;
import com.android.comicsisland.service.UploadDataService;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** J46: the main screen starts the click-log upload and, when /comic_v2/appversion offers a forced update, downloads it on confirmation. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateFromMainScreenTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        System.setProperty("api.host", server.url());
        ApiConstants.API_BASE_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, so code that checks connectivity before
        // requesting or downloading goes ahead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each getNextStartedService call consumes an intent, so this empties the queue; any
     * NotificationService2 found on the way must carry the offered package URL as downUrl.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            names.add(next.getComponent().getClassName());
            if (NotificationService2.class.getName().equals(next.getComponent().getClassName())) {
                assertEquals("http://apk.example/app-5.0.apk", next.getStringExtra("downUrl"));
            }
        }
        return names;
    }

    @Test
    public void aForcedUpdateIsDownloadedOnConfirmation() throws Exception {
        server.reply("/comic_v2/appversion", 200, "{\"code\":\"200\",\"info\":{\"type\":\"1\",\"releasenotes\":\"faster\","
                + "\"packageurl\":\"http://apk.example/app-5.0.apk\"}}");
        Intent intent = new Intent(app, TabSelectActivity.class).putExtra("from", 0);
        Robolectric.buildActivity(TabSelectActivity.class, intent).setup();
        // This first read empties the queue right after setup, so the read after confirmation sees
        // only services started since.
        assertTrue(startedServices().contains(UploadDataService.class.getName()));
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        }, 15000));
        // The version request's query must include apptype=6.
        assertTrue(server.hits("/comic_v2/appversion").get(0).query.contains("apptype=6"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the positive button's handler runs before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices().contains(NotificationService2.class.getName()));
    }
}

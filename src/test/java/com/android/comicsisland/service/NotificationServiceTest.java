/*
 * Drives NotificationService through a real HTTP download from a local server. download starts the
 * service with appName and downUrl extras, then waits up to 15 s for the service to stop itself.
 * Once stopped, the saved file is read through the static DownloadFileUtils.downloadApkFile, and
 * the posted notification through the NotificationManager shadow. A successful download must leave
 * a notification whose content intent opens the installer. A path the server has no reply for must
 * end the service with a notification that has no content intent.
 */
package com.android.comicsisland.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.DownloadFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J46: the new APK is downloaded with a progress notification that then offers to install it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ServiceController<NotificationService> download(String path) throws Exception {
        Intent intent = new Intent(app, NotificationService.class)
                .putExtra("appName", "comics").putExtra("downUrl", server.url() + path);
        final ServiceController<NotificationService> controller =
                Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        // The wait's result is ignored here; a case that needs the stop asserts it itself.
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(controller.get()).isStoppedBySelf();
            }
        }, 15000);
        return controller;
    }

    private Notification shown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if nothing was posted, so both cases also require that at least one
        // notification appeared.
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void downloadedApkIsSavedAndOfferedForInstall() throws Exception {
        StringBuilder apk = new StringBuilder();
        // 3000 repetitions of the two-character "PK" give a body of exactly 6000 bytes, the length
        // asserted below.
        for (int i = 0; i < 3000; i++) {
            apk.append("PK");
        }
        server.reply("/app.apk", 200, apk.toString());
        download("/app.apk");

        assertEquals(6000, DownloadFileUtils.downloadApkFile.length());
        // The content intent is a PendingIntent; its shadow returns the Intent it was built from.
        Intent install = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void missingFileEndsTheServiceWithoutInstall() throws Exception {
        // No reply is queued for /gone.apk, so the server's default answer stands in for a missing
        // file.
        ServiceController<NotificationService> controller = download("/gone.apk");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(shown().contentIntent);
    }
}

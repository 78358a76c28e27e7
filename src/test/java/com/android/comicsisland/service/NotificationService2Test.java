/*
 * Checks the update download path end to end. A local server serves 5000 bytes, and the service is
 * started with the appName and downUrl extras. The poll then advances the main looper 500 ms at a
 * time until the file on external storage reaches full length and an activity has been started.
 * Finally the started intent must be a VIEW of the APK MIME type, meaning the package installer is
 * offered the file.
 */
package com.android.comicsisland.service;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.comicsisland.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J46: the app update (started by TabSelectActivity) is downloaded and then handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class NotificationService2Test {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        // Without a mounted state the external storage directory is treated as unavailable, and
        // the download would have nowhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadedUpdateIsOfferedToTheInstaller() throws Exception {
        // Zero bytes are enough because only the length of the saved file is checked.
        server.reply("/update/comics.apk", 200, new byte[5000]);
        Intent intent = new Intent(app, NotificationService2.class)
                .putExtra("appName", "comics").putExtra("downUrl", server.url() + "/update/comics.apk");
        Robolectric.buildService(NotificationService2.class, intent).create().startCommand(0, 1);

        // The file name comes from the appName extra: "comics" becomes appDownload/comics.apk
        // under external storage.
        final File apk = new File(Environment.getExternalStorageDirectory(), "appDownload/comics.apk");
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The service's completion steps are posted to the main looper, which Robolectric
                // does not run on its own, so each poll moves it forward.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
                // below can still take it.
                return apk.length() == 5000 && shadowOf(app).peekNextStartedActivity() != null;
            }
        }, 15000));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("the installer was not started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}

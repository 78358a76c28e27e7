/*
 * A test of the partner book list and the download it offers. Each test gets its own LocalServer,
 * the zhuishu.host property points at it, and external storage is marked mounted. The list request
 * must carry target=comicIsland. A book click, while no activity resolves, brings up a dialog; its
 * confirm button fetches the apk, and the install intent must point at a file with the served
 * bytes.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.android.comicsisland.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** J43: the partner book list lists the partner's books; a book, with the partner's app missing, offers its download, which fetches the apk. */
@RunWith(RobolectricTestRunner.class)
public class ZhuiShuActivityTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Set before the activity is built, so the list request goes to this server.
        System.setProperty("zhuishu.host", server.url());
        app = RuntimeEnvironment.getApplication();
        // The apk is written to a file, whose path comes back in the install intent's data.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheBooksAndDownloadsThePartnersApp() throws Exception {
        // One book with an empty cover, so the adapter count to wait for is 1.
        server.reply("/outside/book-list", 200, "{\"ok\":true,\"books\":[{\"_id\":\"b1\",\"title\":\"Tide Book\",\"author\":\"Ann\",\"cover\":\"\"}]}");
        // The three bytes "APK" are what the downloaded file must hold at the end.
        server.reply("/manhuadao", 200, "APK".getBytes("UTF-8"));
        final ZhuiShuActivity activity = Robolectric.buildActivity(ZhuiShuActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }, 15000));
        assertTrue(server.hits("/outside/book-list").get(0).query.contains("target=comicIsland"));

        // With checkActivities on, Robolectric throws on starting an intent that no installed
        // activity handles, which makes the partner's app look missing to the click.
        shadowOf(app).checkActivities(true); // the partner's app is not installed
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Turned off again before the confirm button, so the install intent is recorded instead of
        // rejected.
        shadowOf(app).checkActivities(false);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
        // The download runs in the background; the install intent's start marks its end.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        }, 15000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reads the file named by the intent's data path and compares it with the served body.
        assertEquals("APK", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
    }
}

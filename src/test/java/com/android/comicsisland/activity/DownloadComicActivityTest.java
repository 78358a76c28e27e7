package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.download.DownloadService;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J13: choosing chapters to download (DownloadComicActivity, as BookDetailActivity starts it). */
@RunWith(RobolectricTestRunner.class)
public class DownloadComicActivityTest {
    private LocalServer server;
    private String savedBase;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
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

    private static PartInfoBean part(String id, String number) {
        PartInfoBean part = new PartInfoBean();
        part.part_id = id;
        part.name = "Chapter " + number;
        part.partnumber = number;
        part.currentprice = "";
        part.buy = "0";
        return part;
    }

    @Test
    public void downloadingFreeChaptersQueuesThemInTheServiceAndOpensTheManager() {
        BigBookBean book = new BigBookBean();
        book.bigbook_id = "5001";
        book.bigbook_name = "Sky Harbor";
        book.source = new SourceBean();
        book.source.book_id = "77";
        BookPartBean parts = new BookPartBean();
        parts.bookPartList = new ArrayList<PartInfoBean>();
        parts.bookPartList.add(part("901", "1"));
        parts.bookPartList.add(part("902", "2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadComicActivity.class)
                .putExtra("bigBookBean", book).putExtra("partid", "").putExtra("bookPartBean", parts);
        DownloadComicActivity download = Robolectric.buildActivity(DownloadComicActivity.class, intent).setup().get();

        download.findViewById(R.id.downloadComic_allOrNot).performClick();
        download.findViewById(R.id.downloadComic_downSure).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent manager = shadowOf(download).getNextStartedActivity();
        assertNotNull(manager);
        assertEquals(DownloadManagementActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals("77", manager.getStringExtra("MID"));

        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals("com.android.comicsisland.download.DownloadService", service.getAction());
        assertEquals(6, service.getIntExtra("type", -1));
        List<ContentValues> tasks = service.getParcelableArrayListExtra("add_downtask");
        assertEquals(2, tasks.size());
        List<String> chapters = new ArrayList<String>();
        for (ContentValues task : tasks) {
            assertEquals("77", task.getAsString("MID"));
            chapters.add(task.getAsString("CID"));
        }
        assertTrue(chapters.toString(), chapters.contains("901") && chapters.contains("902"));
    }
}

/*
 * Checks DownloadDbQueries. insertParts records the chapters queued for one source MID, and
 * getPartIds and isPartDownloaded read them back. getSourceReadBeans turns stored page URLs into
 * local file URLs once page files exist under the download folder. setUp resets the
 * DatabaseOperator singleton and points the DownloadPath preference at a temporary folder, so each
 * test starts with an empty database and an empty download tree.
 */
package com.android.comicsisland.db;

import android.content.Context;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.preferences.PrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J13: chapters queued for download are recorded, and a downloaded chapter is read from its local files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDbQueriesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private DatabaseOperator db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Reflection clears the singleton so that getInstance opens a new database for this test.
        Field instance = DatabaseOperator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DatabaseOperator.getInstance(context);
        db.open();
        // Local page files are looked up under this root as MID/CID/file name, for example
        // 72/5/p1.jpg.
        PrefsUtils.putString(context, "DownloadPath", "path", folder.getRoot().getPath());
    }

    private static PartInfoBean part(String id) {
        PartInfoBean p = new PartInfoBean();
        p.part_id = id;
        p.name = "Ch " + id;
        p.partnumber = id;
        return p;
    }

    @Test
    public void queuedChaptersAreRecordedForTheirSource() {
        DownloadDbQueries.insertParts(db, "0", "1", "0", "71", "700", "Comic", "Ch 2", "cover.png", "1",
                "2020-01-01", "0", 2, Arrays.asList(part("1"), part("2")));

        assertEquals(Arrays.asList("1", "2"), DownloadDbQueries.getPartIds(db, "71"));
        // A chapter counts once insertParts has recorded it, even though no page file has been
        // saved.
        assertTrue(DownloadDbQueries.isPartDownloaded(db, "71", "2"));
        assertFalse(DownloadDbQueries.isPartDownloaded(db, "71", "3"));
    }

    @Test
    public void downloadedPagesAreReadFromLocalFilesInPageOrder() throws Exception {
        DownloadDbQueries.insertParts(db, "0", "1", "0", "72", "700", "Comic", "", "", "1", "", "0", 1,
                Arrays.asList(part("5")));
        List<SourceReadBean> pages = new ArrayList<SourceReadBean>();
        for (String url : new String[] {"http://127.0.0.1/a/p1.jpg?s=1", "http://127.0.0.1/a/p2.jpg"}) {
            SourceReadBean p = new SourceReadBean();
            p.imgurl = url;
            pages.add(p);
        }
        db.insertPages(pages, "72", "5", "1", "2");
        // With no page files on disk the result is null, which tells the caller to read online
        // instead of getting an empty list.
        assertNull("no files yet: read online", DownloadDbQueries.getSourceReadBeans(db, context, "72", "5"));

        File dir = new File(folder.getRoot(), "72/5");
        // Only p1 is created, so page 1 comes back as a file URL and page 2 keeps its original
        // URL; the query ?s=1 plays no part in the file name.
        assertTrue(dir.mkdirs() && new File(dir, "p1.jpg").createNewFile());
        List<SourceReadBean> local = DownloadDbQueries.getSourceReadBeans(db, context, "72", "5");

        assertEquals(2, local.size());
        assertEquals("file://" + dir.getPath() + "/p1.jpg", local.get(0).imgurl);
        assertEquals("http://127.0.0.1/a/p2.jpg", local.get(1).imgurl);
    }

    @Test
    public void aPageWithASlashInItsQueryIsStillRead() throws Exception {
        DownloadDbQueries.insertParts(db, "0", "1", "0", "73", "700", "Comic", "", "", "1", "", "0", 1,
                Arrays.asList(part("6")));
        List<SourceReadBean> pages = new ArrayList<SourceReadBean>();
        // The query after p1.jpg contains a slash, yet the local name must still be p1.jpg, taken
        // from the path and not from the text after the last slash.
        for (String url : new String[] {"http://127.0.0.1/a/p1.jpg?r=x/y", "http://127.0.0.1/a/p2.jpg"}) {
            SourceReadBean p = new SourceReadBean();
            p.imgurl = url;
            pages.add(p);
        }
        db.insertPages(pages, "73", "6", "1", "2");
        File dir = new File(folder.getRoot(), "73/6");
        assertTrue(dir.mkdirs() && new File(dir, "p1.jpg").createNewFile());
        List<SourceReadBean> local = DownloadDbQueries.getSourceReadBeans(db, context, "73", "6");

        assertEquals(2, local.size());
        assertEquals("file://" + dir.getPath() + "/p1.jpg", local.get(0).imgurl);
    }
}

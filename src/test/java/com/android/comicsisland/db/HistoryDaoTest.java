/*
 * Tests the reading history that HistoryDao keeps in MY_HISTORY. saveHistory writes one row per
 * source book id of a work, and getLatestByBigMid finds that entry by the work's bigbook id.
 * updateByMid and getPartValues write and read values for one source. setUp resets the
 * DatabaseOperator singleton and builds a book whose source has book id 61, which one test changes
 * to stand for another source.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.HistoryBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J14: the reading history (MY_HISTORY) kept by HistoryDao. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {
    private DatabaseOperator db;
    private BigBookBean book;

    @Before
    public void setUp() throws Exception {
        Field instance = DatabaseOperator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        book = new BigBookBean();
        book.bigbook_id = "600";
        book.bigbook_name = "Comic";
        book.source = new SourceBean();
        book.source.book_id = "61";
        book.source.viewtype = "1";
        book.source.updatedate = "2020-01-01";
    }

    private static PartInfoBean part(String id, String name) {
        PartInfoBean p = new PartInfoBean();
        p.part_id = id;
        p.name = name;
        p.partnumber = id;
        p.sourceparturl = "http://127.0.0.1/" + id;
        return p;
    }

    /**
     * Counts every MY_HISTORY row and closes the cursor before returning.
     */
    private int rows() {
        Cursor c = db.rawQuery("select * from MY_HISTORY", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void firstReadInsertsLaterReadsMoveTheSameEntry() {
        HistoryDao.saveHistory(db, book, part("1", "Ch 1"), 0);
        HistoryDao.saveHistory(db, book, part("2", "Ch 2"), 5);

        // Two saves for the same source leave one row, whose chapter, name and click page come
        // from the later save: CID 2, Ch 2 and CLICKPID 5.
        assertEquals(1, rows());
        HistoryBean latest = HistoryDao.getLatestByBigMid(db, "600");
        assertEquals(61, latest.MID);
        assertEquals(2, latest.CID);
        assertEquals("Ch 2", latest.CNAME);
        assertEquals(5, latest.CLICKPID);
        // An unknown bigbook id yields null, not an empty bean.
        assertNull(HistoryDao.getLatestByBigMid(db, "601"));
    }

    @Test
    public void storedPartValuesAreReadBackByMid() {
        HistoryDao.saveHistory(db, book, part("3", "Ch 3"), 0);
        ContentValues version = new ContentValues();
        version.put("PARTVERSION", 9);
        HistoryDao.updateByMid(db, version, "61");

        ContentValues values = HistoryDao.getPartValues(db, "61");
        // The PARTVERSION column comes back under the key partVersion as the string "9".
        assertEquals("9", values.getAsString("partVersion"));
        assertEquals("http://127.0.0.1/3", values.getAsString("sourceparturl"));
        assertNull(HistoryDao.getPartValues(db, "62"));
    }

    @Test
    public void readingTheWorkFromAnotherSourceSavesThatSource() {
        HistoryDao.saveHistory(db, book, part("1", "Ch 1"), 0);
        // With a different source book id, the next save adds a second row instead of moving the
        // first one.
        book.source.book_id = "62";
        HistoryDao.saveHistory(db, book, part("7", "Ch 7"), 3);

        assertEquals(2, rows());
        assertEquals("http://127.0.0.1/7", HistoryDao.getPartValues(db, "62").getAsString("sourceparturl"));
    }
}

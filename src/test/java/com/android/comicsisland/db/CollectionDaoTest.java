/*
 * Tests for CollectionDao's writes to the MY_COLLECTION shelf table. Each test resets the
 * DatabaseOperator singleton and builds a book whose big id "500" differs from its source mid
 * "51". Rows are then read back by BIGMID to check which source is the shelf entry.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J14: collecting a comic on the shelf (MY_COLLECTION) through CollectionDao. */
@RunWith(RobolectricTestRunner.class)
public class CollectionDaoTest {
    private DatabaseOperator db;
    private BigBookBean book;

    @Before
    public void setUp() throws Exception {
        // The singleton field is cleared through reflection so each test opens a new database
        // instead of reusing rows from earlier tests.
        Field instance = DatabaseOperator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        book = new BigBookBean();
        book.bigbook_id = "500";
        book.bigbook_name = "Comic";
        book.source = source("51");
    }

    private static SourceBean source(String mid) {
        SourceBean s = new SourceBean();
        s.book_id = mid;
        s.totalpart = "12";
        s.updatedate = "2020-01-01";
        s.progresstype = "1";
        return s;
    }

    /**
     * Formats each row as MID/FIRST/CID, sorted by MID and joined by spaces; for example "51/0/0
     * 52/1/77".
     */
    private String rows() {
        Cursor c = db.rawQuery("select MID, FIRST, CID from MY_COLLECTION where BIGMID = ? order by MID", new String[] {"500"});
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append('/').append(c.getString(1)).append('/').append(c.getString(2)).append(' ');
        }
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void collectOnceFindUpdateAndRemove() {
        // The first insert returns a positive row id, and a duplicate for the same book returns
        // -1.
        assertTrue(CollectionDao.insertCollection(db, book, book.source) > 0);
        assertEquals(-1, CollectionDao.insertCollection(db, book, book.source));
        assertTrue(CollectionDao.existsByBigMid(db, "500"));
        // Lookups by big id return the source mid "51", while getCollectionIds returns the big id
        // "500".
        assertEquals(Collections.singletonList("51"), CollectionDao.getMidsByBigMid(db, "500"));
        assertEquals(Collections.singletonList("500"), db.getCollectionIds());

        ContentValues read = new ContentValues();
        read.put("CLICKPID", 4);
        // updateByBigMid returns true only when a row matches, so "999" gives false.
        assertTrue(CollectionDao.updateByBigMid(db, read, "500"));
        assertFalse(CollectionDao.updateByBigMid(db, read, "999"));

        // A second delete of "51" finds no row and returns false, and the shelf no longer holds
        // book 500.
        assertTrue(CollectionDao.deleteByMid(db, "51"));
        assertFalse(CollectionDao.deleteByMid(db, "51"));
        assertFalse(CollectionDao.existsByBigMid(db, "500"));
    }

    @Test
    public void readingAnotherSourceMakesItTheShelfEntry() {
        CollectionDao.insertCollection(db, book, book.source);
        PartInfoBean part = new PartInfoBean();
        part.part_id = "77";
        part.name = "Ch 7";
        part.partnumber = "7";
        BookPartBean parts = new BookPartBean();
        // The part list holds the same part twice.
        parts.bookPartList = new ArrayList<PartInfoBean>(Arrays.asList(part, part));

        // Saving with source "52" adds a row for 52 with FIRST 1 and CID 77, and sets the old 51
        // row to FIRST 0, CID 0.
        CollectionDao.saveOrUpdateCollection(db, book, source("52"), part, parts);

        assertEquals("51/0/0 52/1/77", rows());
        // Both rows share BIGMID 500, so the shelf still lists a single id.
        assertEquals(Collections.singletonList("500"), db.getCollectionIds());
    }

    @Test
    public void aComicNotOnTheShelfIsNotAdded() {
        PartInfoBean part = new PartInfoBean();
        part.part_id = "77";
        BookPartBean parts = new BookPartBean();
        parts.bookPartList = new ArrayList<PartInfoBean>(Collections.singletonList(part));

        // The book was never inserted, so saveOrUpdateCollection writes nothing and rows() returns
        // an empty string.
        CollectionDao.saveOrUpdateCollection(db, book, book.source, part, parts);
        assertEquals("", rows());
    }
}

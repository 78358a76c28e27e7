/*
 * Exercises DatabaseOperator on its real schema under Robolectric. Each test resets the singleton
 * and opens a fresh database, then seeds rows through the operator or raw SQL and checks the
 * stored columns with two small cursor helpers. The tests pin the chapter STATES changes on update
 * and restore, all-or-nothing page inserts, click counting, shelf filtering and advert pausing.
 * The helper states reads one chapter's STATES, and column joins a query's first column with
 * commas so several rows compare as one string.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.comicsisland.bean.GetproadBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.SyncCollectionBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J13/J14/J46: DatabaseOperator's rules on the real Comics.db schema. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOperatorTest {
    private DatabaseOperator db;

    @Before
    public void setUp() throws Exception {
        // Clearing the private static singleton makes getInstance build a new operator, so rows
        // written by one test never reach the next; open must run before any query.
        Field instance = DatabaseOperator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        db.open();
    }

    /**
     * Builds one BOOK_INFO row keyed by MID and CID, with STATES held as a string just as the
     * queries read it back.
     */
    private static ContentValues chapter(String mid, String cid, String states) {
        ContentValues cv = new ContentValues();
        cv.put("MID", mid);
        cv.put("CID", cid);
        cv.put("STATES", states);
        return cv;
    }

    private String states(String mid, String cid) {
        Cursor c = db.rawQuery("select STATES from BOOK_INFO where MID = ? and CID = ?", new String[] {mid, cid});
        try {
            // Returns null when no row matches, which the tests use to show that a chapter was
            // never inserted or was deleted.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private String column(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                // No separator goes before the first value, so rows 1, 2, 3 give "1,2,3" and no
                // rows give the empty string.
                sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
            }
            return sb.toString();
        } finally {
            c.close();
        }
    }

    @Test
    public void chapterStatesGoToUpdatedAndBack() {
        db.insertBookInfos(Arrays.asList(chapter("1", "10", "1"), chapter("1", "11", "2"), chapter("1", "12", "7")));

        // Every row asks for state 0, yet the result depends on the stored state: 1 becomes 3, 2
        // becomes 5 and 7 stays, while the unknown CID 99 is not inserted.
        db.updateBookStates(Arrays.asList(chapter("1", "10", "0"), chapter("1", "11", "0"),
                chapter("1", "12", "0"), chapter("1", "99", "0")));
        assertEquals("3", states("1", "10"));
        assertEquals("5", states("1", "11"));
        assertEquals("7", states("1", "12"));
        assertEquals(null, states("1", "99"));

        // Restore reverses only that mapping, 3 back to 1 and 5 back to 2, and leaves 7 alone.
        db.restoreBookStates();
        assertEquals("1", states("1", "10"));
        assertEquals("2", states("1", "11"));
        assertEquals("7", states("1", "12"));
    }

    @Test
    public void upsertInsertsNewChaptersAndRevertsUpdatedOnes() {
        db.insertBookInfos(Arrays.asList(chapter("2", "20", "4"), chapter("2", "21", "6"), chapter("2", "22", "7")));

        // Stored chapters in states 4 and 6 end as 1 and 2 and state 7 is kept; CID 23, not yet
        // stored, is inserted with the state it carries.
        assertTrue(db.upsertBookInfos(Arrays.asList(chapter("2", "20", "0"), chapter("2", "21", "0"),
                chapter("2", "22", "0"), chapter("2", "23", "7"))));
        assertEquals("1", states("2", "20"));
        assertEquals("2", states("2", "21"));
        assertEquals("7", states("2", "22"));
        assertEquals("7", states("2", "23"));
    }

    @Test
    public void partsExistOnlyWhenEveryCheckedChapterIsStored() {
        db.insertBookInfos(Arrays.asList(chapter("3", "30", "1"), chapter("3", "31", "1")));
        List<PartInfoBean> parts = new ArrayList<PartInfoBean>();
        for (String id : new String[] {"30", "31", "32"}) {
            PartInfoBean p = new PartInfoBean();
            p.part_id = id;
            parts.add(p);
        }
        // Only the first count parts are checked. With 2, parts 30 and 31 are both stored, so the
        // check holds; with 3, part 32 is missing, so it fails.
        assertTrue(db.checkPartsExist(parts, "3", 2));
        assertFalse(db.checkPartsExist(parts, "3", 3));
    }

    @Test
    public void pagesAreNumberedFromOneAndDeletedWithTheirChapter() {
        List<SourceReadBean> pages = new ArrayList<SourceReadBean>();
        for (String url : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            SourceReadBean p = new SourceReadBean();
            p.imgurl = url;
            pages.add(p);
        }
        db.insertBookInfos(Arrays.asList(chapter("4", "40", "7")));
        // The three pages get PID 1, 2 and 3 in list order, and page 3 keeps c.jpg as its PAGEURL.
        assertTrue(db.insertPages(pages, "4", "40", "0", "3"));
        assertEquals("1,2,3", column("select PID from PAGE_INFO where MID = ? and CID = ? order by PID", "4", "40"));
        assertEquals("c.jpg", column("select PAGEURL from PAGE_INFO where PID = 3"));

        // page 3 of chapter 41 already stored: the failing page rolls back pages 1 and 2 too
        db.execSQL("insert into PAGE_INFO(MID, CID, PID) values (4, 41, 3)");
        assertFalse(db.insertPages(pages, "4", "41", "0", "3"));
        // The single remaining PID is the hand-inserted row, which the failed call leaves in
        // place.
        assertEquals("3", column("select PID from PAGE_INFO where MID = ? and CID = ?", "4", "41"));

        // Deleting by MID and CID removes the BOOK_INFO row together with its PAGE_INFO rows.
        db.deleteBookAndPages(Arrays.asList(chapter("4", "40", "7")));
        assertEquals(null, states("4", "40"));
        assertEquals("", column("select PID from PAGE_INFO where MID = ? and CID = ?", "4", "40"));
    }

    @Test
    public void clicksAreCountedPerTargetAndClearedWithTheirIds() {
        db.recordClick("7", "1");
        db.recordClick("7", "1");
        db.recordClick("8", "1");
        assertEquals("2", column("select CLICKS from CLICKS_INFO where TARGETID = ?", "7"));
        assertEquals("1", column("select CLICKS from CLICKS_INFO where TARGETID = ?", "8"));

        // After clearClicks the next click gets ID 1, so ids restart instead of following the
        // cleared rows.
        db.clearClicks();
        assertEquals("", column("select CLICKS from CLICKS_INFO"));
        db.recordClick("9", "1");
        assertEquals("1", column("select ID from CLICKS_INFO"));
    }

    @Test
    public void syncKeepsOnlyBooksNotOnTheShelfAndShelfListsFirstSources() {
        // Book 1000 has two rows, but only MID 100 has FIRST 1. MID 101 has the latest READTIME,
        // yet the expected order 2000 then 1000 follows the FIRST rows only, newest READTIME
        // first.
        db.execSQL("insert into MY_COLLECTION(MID, FIRST, BIGMID, MNAME, CID, CNAME, CNUM, PROCESSTYPE, LASTUPTIME, READTIME)"
                + " values (100, 1, 1000, 'a', 0, '0', 0, '0', '', '2020-01-01 10:00:00'),"
                + " (101, 0, 1000, 'a', 0, '0', 0, '0', '', '2020-01-03 10:00:00'),"
                + " (200, 1, 2000, 'b', 0, '0', 0, '0', '', '2020-01-02 10:00:00')");
        SyncCollectionBean onShelf = new SyncCollectionBean();
        onShelf.bigbookid = "1000";
        SyncCollectionBean missing = new SyncCollectionBean();
        missing.bigbookid = "3000";

        // Bigbookid 1000 is already on the shelf and is dropped, so only 3000 comes back.
        List<SyncCollectionBean> result = db.getUncollectedSyncs(Arrays.asList(onShelf, missing));
        assertEquals(1, result.size());
        assertEquals("3000", result.get(0).bigbookid);
        assertEquals(Arrays.asList("2000", "1000"), db.getCollectionIds());
    }

    @Test
    public void advertsMissingFromTheNewListArePaused() {
        db.saveAdverts(Arrays.asList(ad("1", "old"), ad("2", "kept")));
        // The second save updates advert 2's title in place and adds advert 3. Advert 1, absent
        // from the new list, keeps its row and gets ISONPAUSE 1.
        db.saveAdverts(Arrays.asList(ad("2", "renamed"), ad("3", "new")));

        assertEquals("1,0,0", column("select ISONPAUSE from ADVERT_INFO order by ADID"));
        assertEquals("old,renamed,new", column("select TITLE from ADVERT_INFO order by ADID"));
    }

    /**
     * All adverts share fixed start and end times, so only id and title vary between them.
     */
    private static GetproadBean ad(String id, String title) {
        GetproadBean b = new GetproadBean();
        b.id = id;
        b.title = title;
        b.starttime = "2020-01-01 00:00";
        b.endtime = "2030-01-01 00:00";
        return b;
    }
}

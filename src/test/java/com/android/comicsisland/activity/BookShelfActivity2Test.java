/*
 * Builds BookShelfActivity2 over a freshly reset database and checks what its three pages show and
 * do. Each test fills the database directly through DatabaseOperator, CollectionDao,
 * DownloadDbQueries, StoryCollectDbOperator and saveAdverts. The activity's fragments list holds
 * the collection page at 0, downloads at 1 and history at 2, and checking a radio button moves the
 * view pager between them. Tests that need ads or stories in the list use an ActivityController:
 * they idle the main looper, then pause and resume before reading the list. The checks cover
 * ordering, edit-mode select and delete, the edit button's visibility, opening a comic's detail
 * and pausing a download.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.bean.GetproadBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.db.CollectionDao;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.DownloadDbQueries;
import com.android.comicsisland.fragment.BookShelfController;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.BaseHFAdapter;

import com.android.comicsisland.testing.FreshDb;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J14: the bookshelf (BookShelfActivity2, the main screen's "bookrack" tab) and its reading history page. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivity2Test {

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty database, since every count below depends on what that
        // test inserted.
        FreshDb.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Inserts one MY_HISTORY row: chapter CID of comic bigMid, read at the given time. Rows
     * sharing bigMid are the same comic read at different times.
     */
    private static void read(DatabaseOperator db, int mid, int bigMid, String name, String chapter, String time) {
        ContentValues row = new ContentValues();
        row.put("MID", mid);
        row.put("BIGMID", bigMid);
        row.put("BIGMNAME", name);
        row.put("MNAME", name);
        // Chapter ids are derived from mid so they stay apart, for example mid 3 gives CID 30.
        row.put("CID", mid * 10);
        row.put("CNAME", chapter);
        row.put("CNUM", 1);
        row.put("PAGEURL", "");
        row.put("READTIME", time);
        db.insertRow("MY_HISTORY", row);
    }

    @Test
    public void showsCollectionsAndAHistoryWithEachComicOnceNewestFirst() {
        DatabaseOperator db = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        // The database is opened before any insert.
        db.open();
        // Three reads of two comics. 5001 is read twice, with its later read last, and 5002 once,
        // so the history must show two rows with Sky Harbor first.
        read(db, 1, 5001, "Sky Harbor", "Ch 1", "2026-12-01 10:00:00");
        read(db, 2, 5002, "Night Bus", "Ch 7", "2026-12-02 10:00:00");
        read(db, 3, 5001, "Sky Harbor", "Ch 2", "2026-12-03 10:00:00");

        BigBookBean collected = new BigBookBean();
        collected.bigbook_id = "5003";
        collected.bigbook_name = "Kept Comic";
        SourceBean source = new SourceBean();
        source.book_id = "503";
        source.totalpart = "12";
        source.updatedate = "2026-12-01";
        // A result above zero is taken as a stored row.
        assertTrue(CollectionDao.insertCollection(db, collected, source) > 0);
        // The same beans are reused for the second collection, with only the ids and name changed.
        collected.bigbook_id = "5004";
        collected.bigbook_name = "Old Comic";
        source.book_id = "504";
        assertTrue(CollectionDao.insertCollection(db, collected, source) > 0);
        ContentValues readTime = new ContentValues();
        readTime.put("READTIME", "2026-12-01 10:00:00");
        // READTIME is set afterwards, matched by BIGMID. 5003's time is the later one, so Kept
        // Comic must sort before Old Comic.
        db.updateRow("MY_COLLECTION", readTime, "BIGMID = ?", new String[] {"5003"});
        readTime.put("READTIME", "2026-01-05 10:00:00");
        db.updateRow("MY_COLLECTION", readTime, "BIGMID = ?", new String[] {"5004"});

        BookShelfActivity2 shelf = Robolectric.buildActivity(BookShelfActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), BookShelfActivity2.class)).setup().get();
        // The shelf opens on the collection page, which lists the collected comics, the latest read
        // first even when they were read eleven months apart.
        assertEquals(0, shelf.viewPager.getCurrentItem());
        // The list is read from the collection fragment's own view.
        RecyclerView shelfList = (RecyclerView) shelf.fragments.get(0).getView().findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<String>();
        // Only CollectionBean items are collected, since the adapter's data may hold other kinds
        // such as ads or stories.
        for (Object item : ((BaseHFAdapter<?>) shelfList.getAdapter()).getData()) {
            if (item instanceof CollectionBean) {
                names.add(((CollectionBean) item).getBIGMNAME());
            }
        }
        assertEquals("[Kept Comic, Old Comic]", names.toString());

        // Edit mode, select all and delete: the confirmation asks, and OK removes the collection.
        shelf.editorButton.performClick();
        // bottomlayout1 selects all and bottomlayout2 asks to delete; both rows are found in the
        // collection fragment's view.
        shelf.fragments.get(0).getView().findViewById(R.id.bottomlayout1).performClick();
        shelf.fragments.get(0).getView().findViewById(R.id.bottomlayout2).performClick();
        // The newest dialog is the delete confirmation, and its content must be the sure_delete
        // string.
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(shelf.getString(R.string.sure_delete),
                ((TextView) confirm.findViewById(R.id.extraDialog_content)).getText().toString());
        // OK removes the selected comics from MY_COLLECTION, so existsByBigMid no longer finds
        // 5003.
        confirm.findViewById(R.id.extraDialog_ok).performClick();
        assertEquals(false, CollectionDao.existsByBigMid(db, "5003"));
        // the empty view covers the list in the same frame; beside it the deleted comic's tile stayed in sight
        View root = shelf.fragments.get(0).getView().findViewById(R.id.rootView);
        // findViewById searches rootView's subtree, so both the list and the empty view must be
        // its descendants.
        assertTrue(root.findViewById(R.id.recyclerView) != null && root.findViewById(R.id.notRead) != null);

        // The downloads tab with nothing downloaded shows its empty view.
        ((RadioButton) shelf.findViewById(R.id.btnDown)).setChecked(true);
        // Idling 500 ms lets the page switch and the downloads page load run before its text is
        // read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(shelf.getString(R.string.download_empty), ((TextView) shelf.fragments.get(1).getView()
                .findViewById(R.id.notRead)).getText().toString());

        ((RadioButton) shelf.findViewById(R.id.btnHistory)).setChecked(true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Checking the history button moves the pager to page 2.
        assertEquals(2, shelf.viewPager.getCurrentItem());

        BookShelfController history = (BookShelfController) shelf.fragments.get(2);
        ListView list = (ListView) history.getView().findViewById(R.id.extraHistory_list);
        // Two rows, not three: the two reads of comic 5001 make one row.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Sky Harbor", ((TextView) first.findViewById(R.id.extraHistory_name)).getText().toString());
        // With rows present, the history's empty view is GONE.
        assertEquals(View.GONE, history.getView().findViewById(R.id.extraHistory_empty).getVisibility());

        // Tapping the Sky Harbor row opens its detail by BIGMID 5001, not by its MID.
        list.performItemClick(first, 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5001", next.getStringExtra("bigBookId"));
    }

    @Test
    public void anAdForAShelvedComicLeavesTheShelfWithAStoryOnIt() {
        DatabaseOperator db = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        BigBookBean collected = new BigBookBean();
        collected.bigbook_id = "5003";
        collected.bigbook_name = "Kept Comic";
        SourceBean source = new SourceBean();
        source.book_id = "503";
        source.totalpart = "12";
        source.updatedate = "2026-12-01";
        // One collected comic and one story, so the shelf list is expected to hold two items.
        assertTrue(CollectionDao.insertCollection(db, collected, source) > 0);
        StoryBean story = new StoryBean();
        story.bid = "77";
        story.bn = "Salt Road";
        // The story is stored without a chapter name.
        StoryCollectDbOperator.insertStoryCollect(db, story);
        ContentValues readBefore = new ContentValues();
        readBefore.put("READTIME", "2026-01-05 10:00:00");
        // The story's read time is set on STORY_COLLECT, matched by BID.
        db.updateRow("STORY_COLLECT", readBefore, "BID = ?", new String[] {"77"});
        GetproadBean ad = new GetproadBean();
        ad.id = "1";
        ad.title = "Kept Comic";
        // Together with targetargument 5003, the ad points at the comic already on the shelf; its
        // start and end times enclose the time the test runs.
        ad.targetmethod = "4";
        ad.targetargument = "5003";
        ad.starttime = "2020-01-01 00:00:00";
        ad.endtime = "2099-01-01 00:00:00";
        db.saveAdverts(Collections.singletonList(ad));

        ActivityController<BookShelfActivity2> controller = Robolectric.buildActivity(BookShelfActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), BookShelfActivity2.class)).setup();
        // Idling and then pause and resume let the loads posted at start finish before the list is
        // read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        controller.pause().resume();
        BaseHFAdapter<?> shelf = (BaseHFAdapter<?>) ((RecyclerView) controller.get().fragments.get(0).getView()
                .findViewById(R.id.recyclerView)).getAdapter();
        // Only the comic and the story; the ad for the shelved comic is not added.
        assertEquals(2, shelf.getData().size());
        // the story, which has no chapter name, failed the look for ads of shelved comics, so the
        // blank under the few books was never sized to the screen
        assertTrue(shelf.getFooterView().findViewById(R.id.view).getMinimumHeight() > 0);
    }

    @Test
    public void twoAdsSelectedAndDeletedTogetherAreBothMarkedDeleted() {
        DatabaseOperator db = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        BigBookBean collected = new BigBookBean();
        SourceBean source = new SourceBean();
        source.totalpart = "12";
        source.updatedate = "2026-12-01";
        // Two collections, 5003 and 5004, share one SourceBean whose book id changes to 503 and
        // 504.
        for (String id : new String[] {"3", "4"}) {
            collected.bigbook_id = "500" + id;
            collected.bigbook_name = "Comic " + id;
            source.book_id = "50" + id;
            assertTrue(CollectionDao.insertCollection(db, collected, source) > 0);
        }
        List<GetproadBean> ads = new ArrayList<GetproadBean>();
        // The two ads point at 7001 and 7002, which are not on the shelf, so both join the list.
        for (String id : new String[] {"1", "2"}) {
            GetproadBean ad = new GetproadBean();
            ad.id = id;
            ad.title = "Ad " + id;
            ad.targetmethod = "1";
            ad.targetargument = "700" + id;
            ad.starttime = "2020-01-01 00:00:00";
            ad.endtime = "2099-01-01 00:00:00";
            ads.add(ad);
        }
        db.saveAdverts(ads);

        ActivityController<BookShelfActivity2> controller = Robolectric.buildActivity(BookShelfActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), BookShelfActivity2.class)).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        controller.pause().resume();
        View page = controller.get().fragments.get(0).getView();
        // Two comics plus two ads.
        assertEquals(4, ((BaseHFAdapter<?>) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter()).getData().size());
        controller.get().editorButton.performClick();
        page.findViewById(R.id.bottomlayout1).performClick();
        page.findViewById(R.id.bottomlayout2).performClick();
        // Select all, delete and confirm happen in one pass, so both ads are removed together.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.extraDialog_ok).performClick();
        // the first ad's removal moved the second one's stored position past the end, so it stayed
        android.database.Cursor deleted = db.rawQuery("select ADID from ADVERT_INFO where ISDELETE = 1", null);
        // Both ad rows must be marked ISDELETE 1 in ADVERT_INFO; a count of 1 means only one was
        // marked.
        assertEquals(2, deleted.getCount());
        // The cursor is closed once it has been counted.
        deleted.close();
    }

    @Test
    public void aComicBehindAnAdOpensItsDetail() {
        DatabaseOperator db = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        BigBookBean collected = new BigBookBean();
        collected.bigbook_id = "5003";
        collected.bigbook_name = "Kept Comic";
        SourceBean source = new SourceBean();
        source.book_id = "503";
        source.totalpart = "12";
        source.updatedate = "2026-12-01";
        assertTrue(CollectionDao.insertCollection(db, collected, source) > 0);
        GetproadBean ad = new GetproadBean();
        ad.id = "1";
        ad.title = "Ad";
        ad.targetmethod = "1";
        // The ad points at a comic that is not on the shelf, so the list holds the ad and the
        // collected comic.
        ad.targetargument = "7001";
        ad.starttime = "2020-01-01 00:00:00";
        ad.endtime = "2099-01-01 00:00:00";
        db.saveAdverts(Collections.singletonList(ad));

        ActivityController<BookShelfActivity2> controller = Robolectric.buildActivity(BookShelfActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), BookShelfActivity2.class)).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        controller.pause().resume();
        com.android.comicsisland.fragment.BookshelfCollectionFragment page =
                (com.android.comicsisland.fragment.BookshelfCollectionFragment) controller.get().fragments.get(0);
        BaseHFAdapter<?> shelf = (BaseHFAdapter<?>) ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter();
        // The ad comes before the comic, so the comic's position is 1 without a header and 2 with
        // one.
        assertEquals(2, shelf.getData().size());
        // the comic's position was taken for one past the collected comics, so the tap opened nothing
        page.OnItemClick(null, shelf.getHeaderView() == null ? 1 : 2);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The detail is opened with the collected comic's BIGMID.
        assertEquals("5003", next.getStringExtra("bigBookId"));
    }

    @Test
    public void editModeShowsTheSelectAllAndDeleteTextsInTheRowsThatTakeTheTaps() {
        BookShelfActivity2 shelf = Robolectric.buildActivity(BookShelfActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), BookShelfActivity2.class)).setup().get();
        View page = shelf.fragments.get(0).getView();
        shelf.editorButton.performClick();
        // Edit mode shows the delete bar on the collection page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_layout).getVisibility());
        // the rows take the clicks (BookshelfCollectionFragment.onClick); a text outside them did nothing when tapped
        assertTrue(page.findViewById(R.id.all_choose).getParent() == page.findViewById(R.id.bottomlayout1));
        // all_choose and delete must be children of the rows that carry the click handling.
        assertTrue(page.findViewById(R.id.delete).getParent() == page.findViewById(R.id.bottomlayout2));
        View downloads = shelf.fragments.get(1).getView();
        // The downloads page is not in edit mode, so its bar stays hidden, yet its delete text
        // also sits inside the tappable row.
        assertEquals(View.GONE, downloads.findViewById(R.id.delete_layout).getVisibility());
        assertTrue(downloads.findViewById(R.id.delete).getParent() == downloads.findViewById(R.id.bottomlayout2));
    }

    @Test
    public void theHistoryPageHidesTheHeaderEditThatActsOnTheOtherPages() {
        BookShelfActivity2 shelf = Robolectric.buildActivity(BookShelfActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), BookShelfActivity2.class)).setup().get();
        ((RadioButton) shelf.findViewById(R.id.btnDown)).setChecked(true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The button is forced visible on the downloads page, so switching to history must hide it
        // by itself.
        shelf.editorButton.setVisibility(View.VISIBLE);
        ((RadioButton) shelf.findViewById(R.id.btnHistory)).setChecked(true);
        // Idling lets the page change and its listener run before the visibility is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // shown there, a tap put the hidden Downloads page into edit mode
        assertEquals(View.INVISIBLE, shelf.editorButton.getVisibility());
    }

    @Test
    public void pausingADownloadingComicSendsThePauseToTheAppsDownloadService() {
        DatabaseOperator db = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // One chapter, part 901, is stored for the comic with MID 76 and BIGMID 5076.
        PartInfoBean part = new PartInfoBean();
        part.part_id = "901";
        part.name = "Chapter 1";
        part.partnumber = "1";
        List<PartInfoBean> parts = new ArrayList<PartInfoBean>();
        parts.add(part);
        DownloadDbQueries.insertParts(db, "0", "1", "0", "76", "5076", "Sky Harbor", "", "", "1", "", "0", 1, parts);
        ContentValues downloading = new ContentValues();
        // With STATES set to 1 the comic counts as downloading, so its row button sends a pause
        // rather than a start.
        downloading.put("STATES", 1);
        db.updateRow("BOOK_INFO", downloading, "MID = ?", new String[] {"76"});

        BookShelfActivity2 shelf = Robolectric.buildActivity(BookShelfActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), BookShelfActivity2.class)).setup().get();
        ((RadioButton) shelf.findViewById(R.id.btnDown)).setChecked(true);
        // Idling lets the downloads page load its rows from the database.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ListView list = (ListView) shelf.fragments.get(1).getView().findViewById(R.id.listView);
        // A fresh row view is inflated and its btn_goto is tapped.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_goto).performClick();

        // The pause goes out as a started service Intent, taken from the application's shadow.
        Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The type extra must be 13; a missing extra reads as the default 0 and fails.
        assertEquals(13, pause.getIntExtra("type", 0));
        // sent to another package's name, no service took it and the download went on
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(pause, 0));
    }
}

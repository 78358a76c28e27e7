/*
 * Robolectric tests of the bubble-story code. Reading history is saved, found, listed and deleted
 * per user through the BubbleDataSource from BubbleManager. SQL built by SqlBuilder is run
 * directly on CollectDbHelper's database. The main, recommend and section screens are built and
 * driven. History and screen tests call HttpBootstrap.init before using BubbleManager or the
 * activities.
 */
package com.peltario.bubble.middleware.source;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.android.comicsisland.bubble.HttpBootstrap;
import com.comics.hotoon.oversea.R;
import com.peltario.comic.bubble.BubbleStoryMainActivity;
import com.peltario.bubble.middleware.BubbleManager;
import com.peltario.bubble.middleware.model.BubbleHistoryBean;
import com.peltario.bubble.middleware.model.BubbleStoryBean;
import com.peltario.bubble.middleware.source.collect.CollectDbHelper;
import com.peltario.bubble.middleware.source.collect.SqlBuilder;
import com.peltario.comic.bubble.fragment.RecommendFragment;
import com.quadelia.hfrecyleviewlib.BaseHFAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J22: the bubble-story reading history kept in bubbleStory.db through the app's data source. */
@RunWith(RobolectricTestRunner.class)
public class BubbleHistoryTest {

    /**
     * Sets only id, name and contentIndex; all other fields of the bean keep their defaults.
     */
    private static BubbleHistoryBean history(String id, String name, int index) {
        BubbleHistoryBean b = new BubbleHistoryBean();
        b.id = id;
        b.name = name;
        b.contentIndex = index;
        return b;
    }

    @Test
    public void readingPositionIsSavedUpdatedListedAndCleared() {
        HttpBootstrap.init(RuntimeEnvironment.getApplication());
        BubbleDataSource source = BubbleManager.getDataSource();

        // A name containing a single quote must be stored and read back unchanged.
        source.saveHistory("u1", history("9", "It's a story", 3));
        // A second save for the same user and story replaces position 3 with 12 rather than adding
        // a row, so the list afterwards has 2 entries, not 3.
        source.saveHistory("u1", history("9", "It's a story", 12));
        source.saveHistory("u1", history("10", "Other", 1));

        BubbleHistoryBean saved = source.findHistory("u1", "9");
        assertEquals("It's a story", saved.name);
        assertEquals(12, saved.contentIndex);
        // A story with no saved history gives null, not an empty bean.
        assertNull(source.findHistory("u1", "11"));
        List<BubbleHistoryBean> all = source.listHistory("u1");
        assertEquals(2, all.size());

        source.deleteHistory("u1");
        assertTrue(source.listHistory("u1").isEmpty());
    }

    @Test
    public void clearingOneUsersHistoryKeepsAnotherUsers() {
        HttpBootstrap.init(RuntimeEnvironment.getApplication());
        BubbleDataSource source = BubbleManager.getDataSource();

        source.saveHistory("u1", history("9", "It's a story", 3));
        source.saveHistory("u2", history("10", "Other", 5));

        // Deleting is per user: u1's entry goes while u2's entry keeps its index 5.
        source.deleteHistory("u1");
        assertNull(source.findHistory("u1", "9"));
        assertEquals(5, source.findHistory("u2", "10").contentIndex);
    }

    @Test
    public void aStoryIsFoundByAWordOfItsName() {
        SQLiteDatabase db = new CollectDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Inserts through SqlBuilder's generated SQL text, using a value with an apostrophe.
        db.execSQL(SqlBuilder.from(CollectDbHelper.TABLE_NAME).setValue(CollectDbHelper.columnId, "31")
                .setValue(CollectDbHelper.columnUid, "u3").setValue(CollectDbHelper.columnName, "It's a story").toInsertSql());
        // whereLike with "story" must match a word inside "It's a story", and the uid filter
        // limits the result to that single u3 row.
        Cursor found = db.rawQuery(SqlBuilder.from(CollectDbHelper.TABLE_NAME).whereEquals(CollectDbHelper.columnUid, "u3")
                .whereLike(CollectDbHelper.columnName, "story").toSelectSql(), null);
        assertEquals(1, found.getCount());
        found.close();
    }

    @Test
    public void storiesAreListedInTheOrderAsked() {
        SQLiteDatabase db = new CollectDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // "Other" is inserted before "A story", so the first row after orderBy shows the order
        // comes from the name column, not from insertion.
        for (String[] story : new String[][] {{"32", "Other"}, {"33", "A story"}}) {
            db.execSQL(SqlBuilder.from(CollectDbHelper.TABLE_NAME).setValue(CollectDbHelper.columnId, story[0])
                    .setValue(CollectDbHelper.columnUid, "u4").setValue(CollectDbHelper.columnName, story[1]).toInsertSql());
        }
        Cursor listed = db.rawQuery(SqlBuilder.from(CollectDbHelper.TABLE_NAME).orderBy(CollectDbHelper.columnName).toSelectSql(), null);
        assertTrue(listed.moveToFirst());
        assertEquals("A story", listed.getString(listed.getColumnIndex(CollectDbHelper.columnName)));
        listed.close();
        // a page from the second story on
        listed = db.rawQuery(SqlBuilder.from(CollectDbHelper.TABLE_NAME).whereEquals(CollectDbHelper.columnUid, "u4").toSelectSql(1, 5), null);
        // Two u4 rows exist; toSelectSql(1, 5) is expected to skip one row and return the single
        // remaining row.
        assertEquals(1, listed.getCount());
        listed.close();
    }

    @Test
    public void theHistoryTabShowsTheHistoryPage() {
        HttpBootstrap.init(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so its tabs and pager exist
        // before the click.
        BubbleStoryMainActivity main = Robolectric.buildActivity(BubbleStoryMainActivity.class).setup().get();
        main.findViewById(R.id.bubbleMainTabGroup_history).performClick();
        // The history tab must select page index 2 of the main ViewPager.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.bubbleMain_viewPager)).getCurrentItem());
    }

    @Test
    public void aLastPageOfStoriesTakesTheLoadingFooterAway() {
        HttpBootstrap.init(RuntimeEnvironment.getApplication());
        BubbleStoryMainActivity main = Robolectric.buildActivity(BubbleStoryMainActivity.class).setup().get();
        RecommendFragment recommend = null;
        // Keeps the last RecommendFragment among the attached fragments; if there is none,
        // recommend stays null and the next step throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            recommend = f instanceof RecommendFragment ? (RecommendFragment) f : recommend;
        }
        RecyclerView list = (RecyclerView) recommend.getView().findViewById(R.id.support_recyclerview);
        BubbleStoryBean story = new BubbleStoryBean();
        story.id = "3001";
        // A page of one story is delivered; the test expects the footer to no longer hold the
        // comicRead_progress view.
        recommend.onStoriesLoaded(Collections.singletonList(story));
        assertNull(((BaseHFAdapter<?>) list.getAdapter()).getFooterView().findViewById(R.id.comicRead_progress));
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() {
        HttpBootstrap.init(RuntimeEnvironment.getApplication());
        BubbleStoryMainActivity main = Robolectric.buildActivity(BubbleStoryMainActivity.class).setup().get();
        RecommendFragment recommend = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            recommend = f instanceof RecommendFragment ? (RecommendFragment) f : recommend;
        }
        // A final copy so the anonymous presenter can call back into the fragment.
        final RecommendFragment view = recommend;
        final List<Integer> pages = new java.util.ArrayList<Integer>();
        // The first request for the next page fails (a brief network drop), the second is answered.
        recommend.setPresenter(new com.peltario.bubble.middleware.presenter.BubblePresenter(BubbleManager.getDataSource(), recommend) {
            @Override
            public void loadStories(String uid, String type, String categoryId, String specialId, int pageNo, int pageSize) {
                // Records each requested page number. Only the first call reports an error, with
                // null; later calls deliver nothing.
                pages.add(pageNo);
                if (pages.size() == 1) {
                    view.onError(null);
                }
            }
        });
        recommend.loadMoreListener.onLoadMore();
        recommend.loadMoreListener.onLoadMore();
        // Both load-more calls must ask for page 2: a failed request must not move the next-page
        // counter forward.
        assertEquals(java.util.Arrays.asList(2, 2), pages);
    }

    @Test
    public void aSectionPageMadeAgainAfterTurningShowsOneStoryList() {
        HttpBootstrap.init(RuntimeEnvironment.getApplication());
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.peltario.comic.bubble.BubbleSectionDetailActivity.class)
                .putExtra("categoryid", "3").putExtra("uid", "u1").putExtra("title", "Mystery");
        org.robolectric.android.controller.ActivityController<com.peltario.comic.bubble.BubbleSectionDetailActivity> page =
                Robolectric.buildActivity(com.peltario.comic.bubble.BubbleSectionDetailActivity.class, intent).setup();
        // recreate() destroys and rebuilds the activity as a configuration change does. Restored
        // fragments plus freshly added ones would give two lists, and the test expects exactly
        // one.
        page.recreate();
        int lists = 0;
        for (Fragment f : page.get().getSupportFragmentManager().getFragments()) {
            lists += f instanceof RecommendFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }
}

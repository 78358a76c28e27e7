/*
 * Tests the novel tab of TabNovelActivity against a LocalServer that answers
 * /comic_v2/customerview. Both the api.host property and ApiConstants.API_BASE_URL point at the
 * server. start builds the activity, waits for that request and checks that it asked for viewtype
 * 6. Each test then waits for the book_list container to fill or for the state view to change. The
 * tests cover which sections are drawn, the intents opened by tapping a section header, the
 * category icon or a novel name, and the error state when the body code is not 200.
 */
package com.android.comicsisland.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.TabNovelActivity;
import com.android.comicsisland.activity.story.NovelMoreListActivity;
import com.android.comicsisland.activity.story.StoryCategoryActivity;
import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J18: the novel store tab asks /comic_v2/customerview (viewtype 6) and draws the sections it can fill. */
@RunWith(RobolectricTestRunner.class)
public class NovelTabFragmentTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        System.setProperty("api.host", server.url());
        ApiConstants.API_BASE_URL = server.url();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a JSON array of n novels with novelid 0 to n-1, names N0 onward and empty cover URLs;
     * novels(3) gives ids 0, 1 and 2.
     */
    private static String novels(int n) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "" : ",").append("{\"novelid\":\"").append(i).append("\",\"name\":\"N").append(i)
                    .append("\",\"coverurl\":\"\"}");
        }
        return sb.append("]").toString();
    }

    private TabNovelActivity start() throws Exception {
        // setup runs the activity through its lifecycle, which sends the request the wait below
        // looks for.
        final TabNovelActivity activity = Robolectric.buildActivity(TabNovelActivity.class,
                new Intent(app, TabNovelActivity.class)).setup().get();
        // Waits up to 15 seconds for the first customerview hit; its query must carry viewtype=6.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.hits("/comic_v2/customerview").isEmpty();
            }
        }, 15000));
        assertTrue(server.hits("/comic_v2/customerview").get(0).query.contains("viewtype=6"));
        return activity;
    }

    @Test
    public void drawsFullSectionsAndOpensTheirMoreList() throws Exception {
        // A "3" section with three novels is drawn; a "5" section with only five is dropped.
        server.reply("/comic_v2/customerview", 200, "{\"code\":\"200\",\"info\":[{\"specialid\":\"77\",\"name\":\"Hot\","
                + "\"novelviewtype\":\"3\",\"novellist\":" + novels(3) + "},{\"specialid\":\"78\",\"name\":\"Short\","
                + "\"novelviewtype\":\"5\",\"novellist\":" + novels(5) + "}]}");
        TabNovelActivity activity = start();
        final LinearLayout list = (LinearLayout) activity.findViewById(R.id.book_list);
        // This wait's result is not asserted, because the child count check below fails anyway if
        // nothing was drawn.
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        }, 15000);
        assertEquals(1, list.getChildCount());
        assertEquals("Hot", ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());

        // Clicking the header's text_layout opens the more list, with the section name as title
        // and its specialid as specialId.
        list.getChildAt(0).findViewById(R.id.text_layout).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(NovelMoreListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("Hot", more.getStringExtra("title"));
        assertEquals("77", more.getStringExtra("specialId"));

        // getNextStartedActivity takes intents in order, and the more-list intent was already
        // taken, so this one must be StoryCategoryActivity.
        activity.findViewById(R.id.novel_icon_catagery).performClick();
        assertEquals(StoryCategoryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedNovelNameOpensItsDetail() throws Exception {
        server.reply("/comic_v2/customerview", 200, "{\"code\":\"200\",\"info\":[{\"specialid\":\"77\",\"name\":\"Hot\","
                + "\"novelviewtype\":\"3\",\"novellist\":" + novels(3) + "}]}");
        TabNovelActivity activity = start();
        final LinearLayout list = (LinearLayout) activity.findViewById(R.id.book_list);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        }, 15000));
        View tapped = list.getChildAt(0).findViewById(R.id.bookname2);
        // Walks up from the name view to the first clickable ancestor, since the click listener
        // may sit on a parent layout.
        while (!tapped.isClickable()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The view bookname2 leads to novelid 1, the second of the ids 0, 1 and 2.
        assertEquals("1", detail.getStringExtra(StoryDetailActivity.STORY_ID_KEY));
    }

    @Test
    public void serverErrorShowsTheErrorState() throws Exception {
        // The HTTP status is 200 but the body code is 500, and the body code alone must drive the
        // view to ERROR.
        server.reply("/comic_v2/customerview", 200, "{\"code\":\"500\"}");
        TabNovelActivity activity = start();
        final MultiStateView state = (MultiStateView) activity.findViewById(R.id.tabBookList_stateview);
        assertNotNull(state);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return state.getViewState() == MultiStateView.ViewState.ERROR;
            }
        }, 15000));
    }
}

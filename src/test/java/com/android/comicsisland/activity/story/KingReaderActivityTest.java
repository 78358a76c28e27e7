package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.db.StoryBookDbOperator;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.story.util.ChangeModelUtils;
import com.android.comicsisland.story.util.ChapterDownloadUtil;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.net.ApiError;
import com.peltario.txtreaderlib.net.HttpApiClient;
import com.peltario.txtreaderlib.net.ResponseListener;
import com.peltario.txtreaderlib.util.ChapterFiles;
import com.peltario.txtreaderlib.viewer.ReaderView;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;
import com.peltario.txtreaderlib.viewer.geom.PageLayout2;
import com.peltario.txtreaderlib.viewer.geom.TextLine;
import com.peltario.txtreaderlib.widget.KReaderBottomNew;
import com.quadelia.hfrecyleviewlib.BaseHFAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.bean.story.StoryPartPayBean;
import com.android.comicsisland.bean.story.StoryReadBean;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.testing.SealedReply;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ApiUrls;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** J20: the novel reader opens the chapter it is given; what it lacks (story, chapters, the chapter text) it fetches. */
@RunWith(RobolectricTestRunner.class)
public class KingReaderActivityTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        System.setProperty("api.host", server.url());
        ApiConstants.API_BASE_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        SealedReply.signIn(app);
        ApiUrls.CURRENT_USER.uid = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static StoryReadBean readBean(int oid) {
        Gson gson = new Gson();
        StoryReadBean bean = new StoryReadBean();
        bean.bid = "123";
        bean.bn = "Moon Tale";
        bean.oid = oid;
        bean.story = gson.fromJson("{\"bid\":\"123\",\"bn\":\"Moon Tale\",\"ibvo\":2}", StoryBean.class);
        List<StoryPartBean> parts = new ArrayList<StoryPartBean>();
        parts.add(gson.fromJson("{\"bid\":123,\"vid\":9001,\"vn\":\"One\",\"oid\":1,\"isc\":0}", StoryPartBean.class));
        parts.add(gson.fromJson("{\"bid\":123,\"vid\":9002,\"vn\":\"Two\",\"oid\":2,\"isc\":1}", StoryPartBean.class));
        bean.partList = parts;
        bean.cid = String.valueOf(parts.get(oid - 1).getVid());
        return bean;
    }

    @Test
    public void aChapterNotOnTheDeviceIsFetchedThroughThePartScreen() {
        Intent intent = new Intent(app, KingReaderActivity.class).putExtra("storyReadBean", readBean(1));
        KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StoryPartPayActivity.class.getName(), next.getComponent().getClassName());
        StoryPartPayBean pay = next.getParcelableExtra("partPayBean");
        assertEquals("123", pay.bid);
        assertEquals(1, pay.partBean.getOid());
        assertEquals(2, pay.partIdsSize);
        assertTrue(pay.verifyBalance);
        assertTrue(!reader.isFinishing());

        // A charged chapter with nobody signed in goes to the login screen instead.
        intent = new Intent(app, KingReaderActivity.class).putExtra("storyReadBean", readBean(2));
        reader = Robolectric.buildActivity(KingReaderActivity.class, intent).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void theMenuContentsButtonOpensTheChapterList() {
        Intent intent = new Intent(app, KingReaderActivity.class).putExtra("storyReadBean", readBean(1));
        KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        ReaderView view = ReflectionHelpers.getField(reader, "viewer");
        KReaderBottomNew menu = ReflectionHelpers.getField(view, "bottomMenu");
        menu.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent index = shadowOf(app).getNextStartedActivity();
        assertEquals(KReaderIndexActivity.class.getName(), index.getComponent().getClassName());
        assertEquals("123", index.getStringExtra("bid"));
    }

    @Test
    public void theTopBarRunsAlongTheTopWithItsWordsAndTheThemePanelHidesTheMenuUnderIt() {
        Intent intent = new Intent(app, KingReaderActivity.class).putExtra("storyReadBean", readBean(1));
        KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class, intent).setup().get();
        ReaderView view = ReflectionHelpers.getField(reader, "viewer");
        android.view.View caption = ReflectionHelpers.getField(view, "captionBar");
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) caption.getLayoutParams();
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(android.view.Gravity.TOP, params.gravity);
        // its buttons say what they do: share the novel, open the feedback screen
        assertEquals("Share", ((TextView) ((android.view.ViewGroup) caption).getChildAt(2)).getText().toString());
        assertEquals("Feedback", ((TextView) ((android.view.ViewGroup) caption).getChildAt(3)).getText().toString());
        android.view.View theme = ReflectionHelpers.getField(view, "themeView");
        assertEquals(0xff, android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) theme.getBackground()).getColor()));
        // the panel's auto-buy box is drawn white on it, not in the theme's near-black
        android.widget.CheckBox box = (android.widget.CheckBox) ((android.view.ViewGroup) theme).getChildAt(1);
        assertEquals(0xffffffff, android.support.v4.widget.CompoundButtonCompat.getButtonTintList(box).getDefaultColor());
    }

    @Test
    public void aGuestTickingTheAaPanelsAutoBoxIsSentToSignInAndTheBoxIsPutBack() {
        Intent intent = new Intent(app, KingReaderActivity.class).putExtra("storyReadBean", readBean(1));
        KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        android.view.ViewGroup theme = ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "viewer"), "themeView");
        android.widget.CheckBox box = (android.widget.CheckBox) theme.getChildAt(1);
        box.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!box.isChecked());
    }

    @Test
    public void aSignedInReadersStoredAutoBuyShowsTickedInTheAaPanel() {
        ApiUrls.CURRENT_USER.uid = "501";
        DatabaseOperator db = DatabaseOperator.getInstance(app);
        db.open();
        StoryBookDbOperator.updateAutoBuyState(db, true, "123", "Moon Tale", "501");
        Intent intent = new Intent(app, KingReaderActivity.class).putExtra("storyReadBean", readBean(1));
        KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class, intent).setup().get();
        android.view.ViewGroup theme = ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "viewer"), "themeView");
        assertTrue(((android.widget.CheckBox) theme.getChildAt(1)).isChecked());
    }

    @Test
    public void withOnlyTheNovelIdItLoadsStoryAndChaptersThenReopens() throws Exception {
        server.reply("/comic/lightbookinfo", 200, SealedReply.ok("{\"bid\":\"123\",\"bn\":\"Moon Tale\",\"ibvo\":2}"));
        server.reply("/comic/lightchapterlist", 200, SealedReply.ok(
                "[{\"bid\":123,\"vid\":9001,\"vn\":\"One\",\"oid\":1,\"isc\":0},{\"bid\":123,\"vid\":9002,\"vn\":\"Two\",\"oid\":2,\"isc\":1}]"));
        StoryReadBean bean = new StoryReadBean();
        bean.bid = "123";
        bean.oid = 2;
        Intent intent = new Intent(app, KingReaderActivity.class).putExtra("storyReadBean", bean);
        final KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class, intent).setup().get();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return reader.isFinishing();
            }
        }, 15000));
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(KingReaderActivity.class.getName(), again.getComponent().getClassName());
        StoryReadBean full = again.getParcelableExtra("storyReadBean");
        assertEquals("Moon Tale", full.story.bn);
        assertEquals(2, full.oid);
        assertEquals("9002", full.cid);
        assertEquals(2, full.partList.size());
    }
    /** Chapters from..from+count-1 of novel 123, as the chapter list answers them. */
    private static String chapters(int from, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int oid = from; oid < from + count; oid++) {
            json.append(oid == from ? "" : ",").append("{\"bid\":123,\"vid\":").append(9000 + oid)
                    .append(",\"vn\":\"Part ").append(oid).append("\",\"oid\":").append(oid).append(",\"isc\":0}");
        }
        return json.append("]").toString();
    }

    @Test
    public void aMiddleRangeChosenAfterTheLastOneLoadsTheChaptersAfterIt() throws Exception {
        server.reply("/comic/lightbookinfo", 200, SealedReply.ok("{\"bid\":\"123\",\"bn\":\"Moon Tale\",\"ibvo\":450}"));
        server.reply("/comic/lightchapterlist", 200, SealedReply.ok(chapters(1, 200)));
        server.reply("/comic/lightchapterlist", 200, SealedReply.ok(chapters(401, 50)));
        server.reply("/comic/lightchapterlist", 200, SealedReply.ok(chapters(201, 200)));
        server.reply("/comic/lightchapterlist", 200, SealedReply.ok(chapters(401, 50)));
        final KReaderIndexActivity index = Robolectric.buildActivity(KReaderIndexActivity.class, new Intent(app, KReaderIndexActivity.class)
                .putExtra("bid", "123").putExtra("vid", "9001").putExtra("oid", 1)).setup().get();
        final BaseHFAdapter<?> parts = ReflectionHelpers.getField(index, "partAdapter");
        TextView footer = ReflectionHelpers.getField(index, "moreCategoryView");
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return parts.b() == 200;
            }
        }, 15000));
        chooseRange(index, 2); // 401 - 450: the end of the book
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return parts.b() == 50;
            }
        }, 15000));
        assertEquals(index.getString(R.string.load_all_part), footer.getText().toString());
        chooseRange(index, 1); // 201 - 400
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return parts.b() == 200 && ((StoryPartBean) parts.c(0)).getOid() == 201;
            }
        }, 15000));
        assertEquals(index.getString(R.string.loading), footer.getText().toString());
        index.scrollListener.a(); // the list's end reached: chapters 401 - 450 follow
        assertTrue("no chapters after the range", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return parts.b() == 250;
            }
        }, 15000));
    }

    /** Opens the range popup of the chapter list and taps its range at position. */
    private static void chooseRange(KReaderIndexActivity index, int position) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the click guard
        index.findViewById(R.id.kReaderIndex_partDirector).performClick();
        PopupWindow popup = ReflectionHelpers.getField(index, "popupWindow");
        RecyclerView ranges = (RecyclerView) popup.getContentView().findViewById(R.id.partRecycle);
        ranges.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        ranges.layout(0, 0, 1080, 200);
        ranges.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** One page on or back, as TextViewer turns pages (116/117) without the page animation. */
    private static ReaderController2 turn(ReaderView view, boolean forward) throws InterruptedException {
        ReaderController2 engine = (ReaderController2) view.kjViewer.engine;
        if (forward) {
            if (engine.hasNextPage()) view.kjViewer.dispatchPageEnd(null); else engine.skipToNextChapter();
        } else {
            if (engine.hasPrevPage()) view.kjViewer.dispatchPageBegin(null); else engine.skipToPrevChapter();
        }
        settle();
        return engine;
    }

    private static String pageText(ReaderController2 engine) {
        PageLayout2 layout = ReflectionHelpers.getField(engine, "layout");
        StringBuilder text = new StringBuilder();
        for (TextLine line : layout.lines) {
            text.append(new String(line.chars, 0, line.length).replace("\u0000", "")).append('|');
        }
        return text.toString();
    }

    @Test
    public void downloadedChaptersOpenOfflinePageAcrossChaptersAndAreListed() throws Exception {
        StringBuilder one = new StringBuilder("ONE");
        StringBuilder two = new StringBuilder("TWO");
        for (int i = 0; i < 80; i++) {
            one.append(" Rain kept falling on the old harbor town.");
            two.append(" Second chapter morning light arrives.");
        }
        server.reply("/file/9001.txt", 200, one.toString());
        server.reply("/file/9002.txt", 200, two.toString());
        StoryReadBean bean = readBean(1);
        bean.partList.get(1).setIsc(0);
        List<ChapterData> chapters = new ArrayList<ChapterData>();
        for (StoryPartBean part : bean.partList) {
            ChapterData chapter = ChangeModelUtils.changePartModel(part);
            chapter.file = server.url() + "/file/" + part.getVid() + ".txt";
            chapters.add(chapter);
        }
        download(chapters);
        // The chapter list as the index screen stores it, the novel collected; then offline.
        DatabaseOperator db = DatabaseOperator.getInstance(app);
        db.open();
        StoryCollectDbOperator.insertStoryChapters(db, bean.partList);
        GlobalStoryApi.instance().init(app).getLocalService().collectStroy("777", bean.story);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        KReaderIndexActivity index = Robolectric.buildActivity(KReaderIndexActivity.class, new Intent(app, KReaderIndexActivity.class)
                .putExtra("bid", "123").putExtra("vid", "9001").putExtra("oid", 1)).setup().get();
        settle();
        assertEquals(2, ((BaseHFAdapter<?>) ReflectionHelpers.getField(index, "partAdapter")).b());
        GlobalStoryApi.instance().getLocalService().deleteCollectStory("123"); // Back then asks to collect

        KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class,
                new Intent(app, KingReaderActivity.class).putExtra("storyReadBean", bean)).setup().get();
        settle();
        assertTrue(!reader.isFinishing());
        ReaderView view = ReflectionHelpers.getField(reader, "viewer");
        ReaderController2 engine = (ReaderController2) view.kjViewer.engine;
        String first = pageText(engine);
        assertTrue(first, first.contains("ONE Rain"));
        // Lines break between words, not inside one.
        assertTrue(first, !first.matches("(?s).*[a-z]\\|[a-z].*"));
        for (int i = 0; i < 10 && engine.getChapterIndex() == 0; i++) {
            engine = turn(view, true);
        }
        assertTrue(pageText(engine), pageText(engine).contains("TWO Second"));
        engine = turn(view, false);
        assertEquals(0, engine.getChapterIndex());
        assertTrue(!engine.hasPrevPage());
        assertTrue(pageText(engine), pageText(engine).contains("harbor town."));

        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(reader.getString(R.string.story_exit_collect_prompt), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.extraDialog_content)).getText().toString());
    }

    @Test
    public void theChapterTitleAtThePageHeadHoldsOnlyItsOwnCharacters() throws Exception {
        server.reply("/file/9001.txt", 200, "ONE Rain kept falling on the old harbor town.");
        StoryReadBean bean = readBean(1);
        ChapterData chapter = ChangeModelUtils.changePartModel(bean.partList.get(0));
        chapter.file = server.url() + "/file/9001.txt";
        List<ChapterData> chapters = new ArrayList<ChapterData>();
        chapters.add(chapter);
        download(chapters);

        KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class,
                new Intent(app, KingReaderActivity.class).putExtra("storyReadBean", bean)).setup().get();
        settle();
        ReaderView view = ReflectionHelpers.getField(reader, "viewer");
        PageLayout2 layout = ReflectionHelpers.getField(view.kjViewer.engine, "layout");
        List<String> lines = new ArrayList<String>();
        for (TextLine line : layout.lines) {
            lines.add(new String(line.chars, 0, line.length));
        }
        // the title line is the chapter's name alone, with no zero chars after it
        assertTrue(lines.toString(), lines.contains("One"));
    }

    @Test
    public void aDownloadedChapterCountsAsPresentAndOneNotOnTheDeviceAsMissing() throws Exception {
        server.reply("/file/9001.txt", 200, "ONE Rain kept falling on the old harbor town.");
        ChapterData chapter = ChangeModelUtils.changePartModel(readBean(1).partList.get(0));
        chapter.file = server.url() + "/file/9001.txt";
        List<ChapterData> chapters = new ArrayList<ChapterData>();
        chapters.add(chapter);
        download(chapters);
        assertTrue(ChapterFiles.hasChapterInPrimary(app, "", "Moon Tale", "123", 1));
        assertTrue(!ChapterFiles.isChapterRangeMissing(app, "", "Moon Tale", "123", 1, 2));
        assertTrue(ChapterFiles.isChapterRangeMissing(app, "", "Moon Tale", "123", 2, 3));
    }

    @Test
    public void theTxtClientsAsyncRequestSendsItsParametersInTheQuery() throws Exception {
        server.reply("/novel/chapter", 200, "{}");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bid", "123");
        new HttpApiClient(app).getAsyncPath(server.url() + "/novel/chapter", params, null, new ResponseListener() {
            public void onError(ApiError error) {
            }
        }, null);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.hits("/novel/chapter").isEmpty();
            }
        }, 15000));
        assertEquals("bid=123", server.hits("/novel/chapter").get(0).query);
    }

    @Test
    public void theTxtClientMadeOnABackgroundThreadAnswersItsListener() throws Exception {
        server.reply("/novel/chapter", 200, "{}");
        final List<Object> texts = new ArrayList<Object>();
        Thread worker = new Thread() {
            public void run() {
                new HttpApiClient(app).getAsyncPath(server.url() + "/novel/chapter", new HashMap<String, String>(), null, new ResponseListener() {
                    public void onError(ApiError error) {
                    }

                    public void onText(Object text) {
                        texts.add(text);
                    }
                }, null);
            }
        };
        worker.start();
        worker.join();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !texts.isEmpty();
            }
        }, 15000));
        assertEquals("{}", texts.get(0));
    }

    @Test
    public void theTxtClientInRealTimeModeAnswersItsListener() throws Exception {
        server.reply("/novel/chapter", 200, "{}");
        final List<Object> texts = new ArrayList<Object>();
        new HttpApiClient(app, true).getAsyncPath(server.url() + "/novel/chapter", new HashMap<String, String>(), null, new ResponseListener() {
            public void onError(ApiError error) {
            }

            public void onText(Object text) {
                texts.add(text);
            }
        }, null);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !texts.isEmpty();
            }
        }, 15000));
        assertEquals("{}", texts.get(0));
    }

    /** Downloads the chapters as the reader does (KingReaderActivity.downloadChapters) and waits for them. */
    private void download(List<ChapterData> chapters) throws Exception {
        StorageServiceImpl.initAppRootDir();
        ChapterDownloadUtil download = new ChapterDownloadUtil(app);
        download.setInital("", "123", "Moon Tale", chapters);
        final List<Object> done = new ArrayList<Object>();
        download.setCompleteListener(new ResponseListener() {
            public void onError(ApiError error) {
            }

            public void onComplete(Object chapters) {
                done.add(chapters);
            }
        });
        download.start();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !done.isEmpty();
            }
        }, 15000));
    }
}

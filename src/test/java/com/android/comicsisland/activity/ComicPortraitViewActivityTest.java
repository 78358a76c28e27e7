/*
 * Robolectric tests of the older readers and of the watermark screen. The legacy portrait and
 * landscape readers get their pages in a "readinfo" bundle: pagesIntent hands over three remote
 * page URLs in the "compresspages" mode, and localIntent writes three small PNG files and passes
 * their paths in the "localRead" mode; tests then read the progress text, the list position or the
 * pager item. openNewListReader caches a two-chapter list for source 78, serves one page for the
 * chapter request and waits until the new list reader shows it; each of its three tests uses its
 * own LocalServer and restores the base URL and stops the server in finally. setUp gives every
 * test a fresh database and grants storage and phone-state permissions.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.ComicReadAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.testing.EncryptedApi;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ComicFileCache;
import com.android.comicsisland.widget.HorizontalListView;
import com.comics.hotoon.oversea.R;

import com.android.comicsisland.testing.FreshDb;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import java.util.ArrayList;

/**
 * J10: the legacy readers with pages handed over in the Intent ("compresspages", as
 * WebViewBaiduSearchActivity opens the portrait reader and the portrait reader opens the
 * landscape one).
 */
@RunWith(RobolectricTestRunner.class)
public class ComicPortraitViewActivityTest {

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Three pages numbered 1 to 3, each with url equal to imgurl; pageIndex is zero-based and goes
     * in as localpageindex.
     */
    private static Intent pagesIntent(Class<?> reader, int pageIndex) {
        ArrayList<SourceReadBean> pages = new ArrayList<SourceReadBean>();
        for (int i = 1; i <= 3; i++) {
            SourceReadBean page = new SourceReadBean();
            page.imgurl = "http://127.0.0.1:1/" + i + ".jpg";
            page.url = page.imgurl;
            pages.add(page);
        }
        Bundle bundle = new Bundle();
        bundle.putString("localRead", "compresspages");
        bundle.putSerializable("pageurls", (Serializable) pages);
        // partnum carries the title text the reader shows for the handed-over pages.
        bundle.putString("partnum", "Found comic - site");
        bundle.putInt("localpageindex", pageIndex);
        return new Intent(RuntimeEnvironment.getApplication(), reader).putExtra("readinfo", bundle);
    }

    @Test
    public void portraitAndLandscapeShowTheHandedOverPages() {
        ComicPortraitViewActivity portrait = Robolectric.buildActivity(ComicPortraitViewActivity.class,
                pagesIntent(ComicPortraitViewActivity.class, 0)).setup().get();
        // Page index 0 of three pages is shown as "1/3".
        assertEquals("1/3", ((TextView) portrait.findViewById(R.id.textprogress)).getText().toString());

        ComicLandscapeViewActivity landscape = Robolectric.buildActivity(ComicLandscapeViewActivity.class,
                pagesIntent(ComicLandscapeViewActivity.class, 0)).setup().get();
        assertEquals("1/3", ((TextView) landscape.findViewById(R.id.textprogress)).getText().toString());
    }

    @Test
    public void landscapeTapKeepsTheFirstPageCount() {
        ComicLandscapeViewActivity landscape = Robolectric.buildActivity(ComicLandscapeViewActivity.class,
                pagesIntent(ComicLandscapeViewActivity.class, 0)).setup().get();
        DisplayMetrics screen = landscape.getResources().getDisplayMetrics();
        // One ACTION_UP at the centre of the screen; the tap must leave the page count at "1/3".
        landscape.handleTapZone(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, screen.widthPixels / 2f, screen.heightPixels / 2f, 0));
        assertEquals("1/3", ((TextView) landscape.findViewById(R.id.textprogress)).getText().toString());
    }

    @Test
    public void theWatermarkScreenMarksOnlyTheChosenWatermark() {
        // the screen the landscape reader opens to put a watermark on a saved page
        WaterMarkPortraitActivity marks = Robolectric.buildActivity(WaterMarkPortraitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WaterMarkPortraitActivity.class)).setup().get();
        HorizontalListView list = (HorizontalListView) marks.findViewById(R.id.horizontalScrollListView1);
        // Choosing item 0 must show its cover.
        list.getOnItemClickListener().onItemClick(list, null, 0, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cover).getVisibility());
        list.getOnItemClickListener().onItemClick(list, null, 1, 1); // another watermark chosen
        // The same row is passed back as the convert view, so a reused row must have its cover set
        // to INVISIBLE once another watermark is chosen.
        row = list.getAdapter().getView(0, row, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.cover).getVisibility());
    }

    private static Intent localIntent(int pageIndex) throws Exception {
        // The pictures go in a "local" folder under the app's external files directory, created if
        // it is missing.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "local");
        dir.mkdirs();
        ArrayList<String> files = new ArrayList<String>();
        for (int i = 1; i <= 3; i++) {
            File png = new File(dir, i + ".png");
            FileOutputStream out = new FileOutputStream(png);
            // A blank 40 by 60 bitmap written as PNG, so each file is a picture the reader can
            // decode.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            files.add(png.getAbsolutePath());
        }
        Bundle bundle = new Bundle();
        bundle.putString("localRead", "localRead");
        bundle.putStringArrayList("fileList", files);
        bundle.putString("partnum", "Local");
        // localpageindex 1 opens the second of the three pictures.
        bundle.putInt("localpageindex", pageIndex);
        return new Intent(RuntimeEnvironment.getApplication(), ComicPortraitViewActivity.class).putExtra("readinfo", bundle);
    }

    @Test
    public void localPicturesOpenOnTheTappedPageInListAndPagerMode() throws Exception {
        ComicPortraitViewActivity list = Robolectric.buildActivity(ComicPortraitViewActivity.class, localIntent(1)).setup().get();
        // The looper is run for 500 ms so the scroll to the chosen page, posted after setup, takes
        // place.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ListView pages = (ListView) list.findViewById(R.id.listView);
        // Row 0 is the list's header: the second picture is row 2.
        assertEquals(2, pages.getFirstVisiblePosition());
        // The progress text counts from 1, so index 1 shows as "2/3".
        assertEquals("2/3", ((TextView) list.findViewById(R.id.textprogress)).getText().toString());

        // With readmodle set to "isViewPager" the next reader uses a ViewPager, which has no
        // header row, so index 1 is item 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE).edit()
                .putString("readmodle", "isViewPager").commit();
        ComicPortraitViewActivity paged = Robolectric.buildActivity(ComicPortraitViewActivity.class, localIntent(1)).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ViewPager pager = (ViewPager) paged.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Opens the new list reader on a chapter of source 78 (chapters 1 and 2, oldest first, as the
     * detail page caches the list) and waits until its pages are shown.
     */
    private static ComicNewPortraitViewActivity openNewListReader(LocalServer server, String partId, String partNumber) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.reply("/comic_v2/comicsread", 200, EncryptedApi.reply("{\"pages\":[{\"pageid\":\"p1\",\"imgurl\":\"http://127.0.0.1:1/1.jpg\","
                + "\"width\":\"800\",\"height\":\"1200\"}]}"));
        // The cached chapter list, oldest first: part 961 is chapter 1 and part 962 is chapter 2.
        ComicFileCache.writePartInfoText(app, "78", "{\"code\":\"200\",\"info\":{\"bookPartList\":["
                + "{\"part_id\":\"961\",\"partnumber\":\"1\",\"name\":\"Chapter 1\"},"
                + "{\"part_id\":\"962\",\"partnumber\":\"2\",\"name\":\"Chapter 2\"}]}}");
        BigBookBean book = new BigBookBean();
        book.bigbook_id = "5001";
        book.source = new SourceBean();
        book.source.book_id = "78";
        PartInfoBean part = new PartInfoBean();
        part.part_id = partId;
        part.partnumber = partNumber;
        Bundle bundle = new Bundle();
        bundle.putString("bigbookid", "5001");
        bundle.putString("bookid", "78");
        // The bigbook id 5001 and source id 78 are given both as bundle strings and in the
        // parcelled book.
        bundle.putParcelable("bigBookBean", book);
        final ComicNewPortraitViewActivity reader = Robolectric.buildActivity(ComicNewPortraitViewActivity.class,
                new Intent(app, ComicNewPortraitViewActivity.class).putExtra("readinfo", bundle).putExtra("partinfobean", (Parcelable) part)).setup().get();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return reader.findViewById(R.id.viewStub_comicRead_bottomLay) == null; // the pages are shown
            }
        }, 15000));
        return reader;
    }

    @Test
    public void theNewListReaderSaysSoAtTheTopOfTheFirstChapter() throws Exception {
        LocalServer server = new LocalServer();
        String savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        // A guest user: opening another chapter then starts LoginActivity, which the tests use as
        // the sign that a chapter was opened.
        ApiConstants.CURRENT_USER.uid = null;
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        try {
            ComicNewPortraitViewActivity reader = openNewListReader(server, "961", "1");
            reader.scrollEdgeListener.onReachStart(); // the list dragged against its top
            // readAdapter is a private field, read by reflection to reach the header holding the
            // list's load text.
            Field adapter = ComicNewPortraitViewActivity.class.getDeclaredField("readAdapter");
            adapter.setAccessible(true);
            View header = ((ComicReadAdapter) adapter.get(reader)).getHeaderView();
            // At the top of chapter 1 there is no earlier chapter, so the header shows
            // notFindLastPart.
            assertEquals(reader.getString(R.string.notFindLastPart),
                    ((TextView) header.findViewById(R.id.comicRead_listLoadText)).getText().toString());
        } finally {
            ApiConstants.API_BASE_URL = savedBase;
            server.stop();
        }
    }

    @Test
    public void theNewListReaderGoesOnToTheNextChapterAtTheEndOfTheFirst() throws Exception {
        LocalServer server = new LocalServer();
        String savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        ApiConstants.CURRENT_USER.uid = null;
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        try {
            ComicNewPortraitViewActivity reader = openNewListReader(server, "961", "1");
            reader.scrollEdgeListener.onReachEnd(); // the list dragged against its end
            // chapter 2 is opened: a guest is asked to sign in first
            Intent login = shadowOf(reader).getNextStartedActivity();
            assertNotNull("chapter 2 was not opened", login);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        } finally {
            ApiConstants.API_BASE_URL = savedBase;
            server.stop();
        }
    }

    @Test
    public void theNewListReaderStaysOpenAtTheTopOfTheLastChapter() throws Exception {
        LocalServer server = new LocalServer();
        String savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        ApiConstants.CURRENT_USER.uid = null;
        EncryptedApi.signIn(RuntimeEnvironment.getApplication());
        try {
            ComicNewPortraitViewActivity reader = openNewListReader(server, "962", "2");
            reader.scrollEdgeListener.onReachStart(); // back up against the top of chapter 2
            // chapter 1 is opened (a guest is asked to sign in first), not the comic's end page
            Intent login = shadowOf(reader).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // After the login Intent nothing else was started and the reader is not finishing.
            assertNull(shadowOf(reader).getNextStartedActivity());
            assertFalse(reader.isFinishing());
        } finally {
            ApiConstants.API_BASE_URL = savedBase;
            server.stop();
        }
    }
}

/*
 * Drives the portrait and landscape comic readers through Robolectric with reader bundles built in
 * the test. One kind carries three remote page entries in the "compresspages" mode; the other
 * carries three PNG files written to disk in the "localRead" mode. Each test builds the activity
 * through its full setup lifecycle, then reads the progress label, the list's first visible row or
 * the pager's current item to check which page the reader opened on. The local-file test writes a
 * shared preference between its two launches, so only the second launch reads the pager reading
 * mode.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.SourceReadBean;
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

    /**
     * Runs before every test: FreshDb resets the database, and the storage and phone-state
     * permissions are granted so any permission check in the readers' startup finds them held.
     */
    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Builds the Intent both reader classes accept. Its "readinfo" bundle holds three
     * SourceReadBean entries under "pageurls", each with imgurl and url set to the same address.
     * The zero-based "localpageindex" picks the starting page, so index 0 should read "1/3".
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
        // The list is cast because putSerializable takes a Serializable, which ArrayList
        // implements.
        bundle.putSerializable("pageurls", (Serializable) pages);
        bundle.putString("partnum", "Found comic - site");
        bundle.putInt("localpageindex", pageIndex);
        return new Intent(RuntimeEnvironment.getApplication(), reader).putExtra("readinfo", bundle);
    }

    /**
     * Both readers must show current page over page count, "1/3" for three handed-over pages
     * opened at index 0.
     */
    @Test
    public void portraitAndLandscapeShowTheHandedOverPages() {
        ComicPortraitViewActivity portrait = Robolectric.buildActivity(ComicPortraitViewActivity.class,
                pagesIntent(ComicPortraitViewActivity.class, 0)).setup().get();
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
        // The ACTION_UP event at the screen centre goes straight to handleTapZone without touch
        // dispatch; the label must still read "1/3" afterwards, so a centre tap must not move the
        // page.
        landscape.handleTapZone(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, screen.widthPixels / 2f, screen.heightPixels / 2f, 0));
        assertEquals("1/3", ((TextView) landscape.findViewById(R.id.textprogress)).getText().toString());
    }

    /**
     * Writes three 40 by 60 PNG files into a "local" folder under the app's external files
     * directory and passes their absolute paths as "fileList". The mkdirs call is needed because
     * FileOutputStream cannot create a missing folder. PNG is lossless, so the quality argument of
     * 100 has no effect.
     */
    private static Intent localIntent(int pageIndex) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "local");
        dir.mkdirs();
        ArrayList<String> files = new ArrayList<String>();
        for (int i = 1; i <= 3; i++) {
            File png = new File(dir, i + ".png");
            FileOutputStream out = new FileOutputStream(png);
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            files.add(png.getAbsolutePath());
        }
        Bundle bundle = new Bundle();
        bundle.putString("localRead", "localRead");
        bundle.putStringArrayList("fileList", files);
        bundle.putString("partnum", "Local");
        bundle.putInt("localpageindex", pageIndex);
        return new Intent(RuntimeEnvironment.getApplication(), ComicPortraitViewActivity.class).putExtra("readinfo", bundle);
    }

    @Test
    public void localPicturesOpenOnTheTappedPageInListAndPagerMode() throws Exception {
        // Index 1 asks for the second of the three pictures.
        ComicPortraitViewActivity list = Robolectric.buildActivity(ComicPortraitViewActivity.class, localIntent(1)).setup().get();
        // Advances the main looper's clock by 500 ms and runs the tasks due by then, so work the
        // reader posted during setup has run before positions are read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ListView pages = (ListView) list.findViewById(R.id.listView);
        // Row 0 is the list's header: the second picture is row 2.
        assertEquals(2, pages.getFirstVisiblePosition());
        // Index 1 maps to page 2 of 3, so the label reads "2/3".
        assertEquals("2/3", ((TextView) list.findViewById(R.id.textprogress)).getText().toString());

        // commit writes synchronously, so the pager mode is stored before the second reader is
        // built and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE).edit()
                .putString("readmodle", "isViewPager").commit();
        // The same intent in pager mode: the pager has no header row, so its current item equals
        // the raw index 1, not the list's row 2.
        ComicPortraitViewActivity paged = Robolectric.buildActivity(ComicPortraitViewActivity.class, localIntent(1)).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ViewPager pager = (ViewPager) paged.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
    }
}

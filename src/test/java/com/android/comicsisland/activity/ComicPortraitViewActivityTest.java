package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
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

import java.io.Serializable;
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
        bundle.putString("partnum", "Found comic - site");
        bundle.putInt("localpageindex", pageIndex);
        return new Intent(RuntimeEnvironment.getApplication(), reader).putExtra("readinfo", bundle);
    }

    @Test
    public void portraitAndLandscapeShowTheHandedOverPages() {
        ComicPortraitViewActivity portrait = Robolectric.buildActivity(ComicPortraitViewActivity.class,
                pagesIntent(ComicPortraitViewActivity.class, 0)).setup().get();
        assertEquals("1/3", ((TextView) portrait.findViewById(R.id.textprogress)).getText().toString());

        ComicLandscapeViewActivity landscape = Robolectric.buildActivity(ComicLandscapeViewActivity.class,
                pagesIntent(ComicLandscapeViewActivity.class, 0)).setup().get();
        assertEquals("1/3", ((TextView) landscape.findViewById(R.id.textprogress)).getText().toString());
    }
}

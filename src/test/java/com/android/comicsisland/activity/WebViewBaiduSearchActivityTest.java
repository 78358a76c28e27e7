/*
 * A test of the web search screen and the save screen it opens, run on a freshly reset database.
 * The search activity loads a URL that carries the title extra. A finished page load sets the
 * current URL, the collection button passes that URL to CollectionBaiduSearchActivity, and its add
 * button writes a SEARCH_COLLECTION row and finishes.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.comicsisland.db.DatabaseOperator;
import com.comics.hotoon.oversea.R;

import com.android.comicsisland.testing.FreshDb;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: searching the web for a comic (WebViewBaiduSearchActivity, as ResultSearchActivity opens it) and saving the page to the shelf. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBaiduSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        // The reset leaves the row checked at the end as the only one that could match.
        FreshDb.reset();
        // Both permissions are granted before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void searchesTheTitleAndSavesTheOpenPageToTheShelf() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewBaiduSearchActivity.class)
                .putExtra("title", "harbor");
        WebViewBaiduSearchActivity web = Robolectric.buildActivity(WebViewBaiduSearchActivity.class, intent).setup().get();
        // The web view is the layout container's first child rather than a view with its own id.
        WebView page = (WebView) ((LinearLayout) web.findViewById(R.id.layout)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("harbor"));

        // The user opens a result page.
        String found = "http://127.0.0.1:1/comic/harbor.html";
        // Calling onPageFinished directly stands for the user landing on a result; that URL is
        // what the collection button must pass on.
        shadowOf(page).getWebViewClient().onPageFinished(page, found);
        web.findViewById(R.id.collection).performClick();
        Intent save = shadowOf(web).getNextStartedActivity();
        assertEquals(CollectionBaiduSearchActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(found, save.getStringExtra("currenturl"));

        CollectionBaiduSearchActivity collect = Robolectric.buildActivity(CollectionBaiduSearchActivity.class, save)
                .setup().get();
        ((EditText) collect.findViewById(R.id.editText)).setText(" Harbor web ");
        collect.findViewById(R.id.add).performClick();
        assertTrue(collect.isFinishing());
        Cursor saved = DatabaseOperator.getInstance(collect).rawQuery(
                "select URL, NAME, TYPE from SEARCH_COLLECTION where URL = ?", new String[] {found});
        assertEquals(1, saved.getCount());
        saved.moveToFirst();
        assertEquals("Harbor web", saved.getString(1));
        assertEquals(1, saved.getInt(2));
        saved.close();
    }
}

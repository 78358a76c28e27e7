/*
 * A Robolectric test drives StorySearchActivity against a LocalServer stub. It checks that the hot
 * list request asks for the "mhdss" list, that the tag group appears once the reply arrives, and
 * that a search opens the result screen only when words have been typed.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.testing.SealedReply;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J18: novel search shows the hot novels of the "mhdss" list as tags and searches the typed words. */
@RunWith(RobolectricTestRunner.class)
public class StorySearchActivityTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The API host is redirected before the activity is built, because the hot list is
        // requested during setup().
        System.setProperty("api.host", server.url());
        ApiConstants.API_BASE_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        SealedReply.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsHotNovelsAndSearchesTheTypedWords() throws Exception {
        // Two entries are scripted, the second with bid 0 and name "romance".
        server.reply("/comic/lightbooklist", 200, SealedReply.ok(
                "{\"totalcount\":2,\"data\":[{\"bid\":123,\"bn\":\"Moon Tale\"},{\"bid\":0,\"bn\":\"romance\"}]}"));
        final StorySearchActivity search = Robolectric.buildActivity(StorySearchActivity.class,
                new Intent(app, StorySearchActivity.class)).setup().get();
        // The tag group becomes visible only after the list reply has been handled, so the test
        // polls for it.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.serach_checkTextGroupView).getVisibility() == View.VISIBLE;
            }
        }, 15000));
        // The unsealed request body must carry cv "mhdss".
        assertEquals("mhdss", new JSONObject(SealedReply.open(app, server.hits("/comic/lightbooklist").get(0).body)).getString("cv"));

        // With the search box empty, a click starts no activity.
        search.findViewById(R.id.searchbtn).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.etSearch)).setText("dragon");
        // The typed words reach StorySearchResultActivity as the "keyword" extra.
        search.findViewById(R.id.searchbtn).performClick();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(StorySearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("dragon", result.getStringExtra("keyword"));
    }
}

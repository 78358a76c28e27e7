package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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
}

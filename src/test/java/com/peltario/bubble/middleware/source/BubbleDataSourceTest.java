/*
 * Tests the bubble data source end to end. setUp routes the JVM's plain HTTP traffic through
 * LocalServer as a proxy and then initialises HttpBootstrap. Each test calls a load method and
 * waits until its callback fills answer. Because a proxied request carries the full URL,
 * HttpServer still reports just its path, so replies and hits are keyed by path as usual.
 */
package com.peltario.bubble.middleware.source;

import com.android.comicsisland.bubble.HttpBootstrap;
import com.android.comicsisland.testing.LocalServer;
import com.peltario.bubble.middleware.BubbleManager;
import com.peltario.bubble.middleware.model.BookShopBannerBean;
import com.peltario.bubble.middleware.model.BubbleStoryBean;
import com.peltario.comic.corehttp.RemoteResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J22: bubble stories through the app's bubble client (HttpBootstrap) from a server on 127.0.0.1.
 * The bubble host is a literal in RemoteBubbleDataSource, so the JVM's standard http.proxyHost /
 * http.proxyPort settings route its requests to the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleDataSourceTest {
    private LocalServer server;
    /**
     * Slot 0 receives a loaded result and slot 1 a RemoteResult.Error.
     */
    private final Object[] answer = new Object[2];

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        HttpBootstrap.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests don't send requests to a proxy that has stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private <T> BubbleDataSource.ResultCallback<T> recorder() {
        return new BubbleDataSource.ResultCallback<T>() {
            @Override
            public void onLoaded(T result) {
                answer[0] = result;
            }

            @Override
            public void onFailed(RemoteResult.Error error) {
                answer[1] = error;
            }
        };
    }

    /**
     * Fails the test after 15 s without a callback instead of hanging.
     */
    private void await() throws Exception {
        assertTrue("no answer", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null || answer[1] != null;
            }
        }, 15000));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void storiesAndBannersAreParsedFromTheServer() throws Exception {
        server.reply("/comic_v2/reactnovellist", 200,
                "{\"code\":\"200\",\"list\":[{\"id\":\"9\",\"name\":\"Story\",\"authorname\":\"A\"}]}");
        // pageNo 2 and pageSize 20 should reach the server as pageno=2 and pagesize=20, with uid
        // u1 sent as userid.
        BubbleManager.getDataSource().loadStories("u1", "1", "3", null, 2, 20, this.<List<BubbleStoryBean>>recorder());
        await();

        List<BubbleStoryBean> stories = (List<BubbleStoryBean>) answer[0];
        assertEquals(1, stories.size());
        assertEquals("9", stories.get(0).id);
        assertEquals("A", stories.get(0).authorname);
        String query = server.hits("/comic_v2/reactnovellist").get(0).query;
        assertTrue(query, query.contains("pageno=2") && query.contains("pagesize=20")
                && query.contains("userid=u1") && query.contains("channel="));

        // Cleared first, otherwise await() would return at once on the stories result.
        answer[0] = null;
        // The banner endpoint answers with a bare JSON array of two elements, which is parsed into
        // two beans.
        server.reply("/comic_v2/getproad", 200, "[{\"id\":\"4\"},{\"id\":\"5\"}]");
        BubbleManager.getDataSource().loadBanners("160", "1", this.<List<BookShopBannerBean>>recorder());
        await();
        assertEquals(2, ((List<BookShopBannerBean>) answer[0]).size());
    }

    @Test
    public void answersWithoutAListOrWithAnErrorStatusFail() throws Exception {
        // Status 200 with code 500 and no list fails, and the error carries the raw body.
        server.reply("/comic_v2/reactnovellist", 200, "{\"code\":\"500\"}");
        BubbleManager.getDataSource().loadStories("u1", "1", "3", null, 1, 20, this.<List<BubbleStoryBean>>recorder());
        await();
        assertEquals("{\"code\":\"500\"}", ((RemoteResult.Error) answer[1]).body);

        // The same reset as above, so the next await waits for the new call.
        answer[1] = null;
        // A transport error, where the error's code is the HTTP status, 502.
        server.reply("/comic_v2/reactnovelinfo", 502, "down");
        BubbleManager.getDataSource().loadBubbleInfo("u1", "9", this.<com.peltario.bubble.middleware.model.BubbleInfoBean>recorder());
        await();
        assertEquals(Integer.valueOf(502), ((RemoteResult.Error) answer[1]).code);
        assertEquals(null, answer[0]);
    }
}

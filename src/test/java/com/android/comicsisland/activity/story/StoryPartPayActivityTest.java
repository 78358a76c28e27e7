/*
 * Robolectric tests for StoryPartPayActivity, the chapter purchase panel. The pre-calculation URL
 * is pointed at a LocalServer stub and the user id is fixed at "7". Each test builds the panel
 * from an intent holding a StoryPartPayBean, waits for the pre-calc request and checks the sealed
 * body it sent. They then check one of three outcomes: a zero price makes the panel finish with
 * the file URLs, a low amount turns the button into recharge, or the explanation panel opens.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.bean.story.StoryPartPayBean;
import com.android.comicsisland.bean.story.StoryPayResultBean;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.testing.SealedReply;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ApiUrls;
import com.comics.hotoon.oversea.R;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** J21: the chapter purchase panel prices the chapter on the pay server and hands the bought chapter files back. */
@RunWith(RobolectricTestRunner.class)
public class StoryPartPayActivityTest {
    /**
     * The path is used both for the stub's reply and for the full URL given to the panel, so the
     * two always match.
     */
    private static final String PRECALC = "/UserNovelOrder/PreCalcNovelChapters";
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The pre-calc endpoint is a full-URL constant, not derived from API_BASE_URL, so it is
        // redirected on its own.
        ApiConstants.PRE_CALC_NOVEL_CHAPTERS_URL = server.url() + PRECALC;
        app = RuntimeEnvironment.getApplication();
        SealedReply.signIn(app);
        // This uid comes back in the request body as "userid".
        ApiUrls.CURRENT_USER.uid = "7";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the panel's intent: the part JSON is parsed into a StoryPartBean with Gson, and the
     * auto flag and amount vary per test while the other fields stay fixed.
     */
    private Intent intent(String part, boolean auto, String amount) {
        StoryPartPayBean pay = new StoryPartPayBean();
        pay.bid = "123";
        pay.bn = "Moon Tale";
        pay.partBean = new Gson().fromJson(part, StoryPartBean.class);
        pay.partIdsSize = 2;
        pay.isSupportAuto = auto;
        pay.amount = amount;
        pay.present = "0";
        pay.ismonthly = "0";
        pay.verifyBalance = false;
        return new Intent(app, StoryPartPayActivity.class).putExtra("partPayBean", pay);
    }

    /**
     * Blocks for up to 15000 ms until the stub has recorded at least one pre-calc request.
     */
    private void awaitPrecalc() throws Exception {
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.hits(PRECALC).isEmpty();
            }
        }, 15000));
    }

    @Test
    public void aFreeChapterIsTakenAtOnceAndItsFileReturned() throws Exception {
        // The server prices this chapter at "0" and returns one chapter file on host
        // files.example.
        server.reply(PRECALC, 200, SealedReply.ok("{\"host\":\"files.example\",\"bookid\":\"123\",\"ismonthly\":\"0\","
                + "\"amount\":\"0\",\"calculatedamount\":\"0\",\"chapters\":[{\"cid\":\"9001\",\"coid\":\"1\",\"cname\":\"One\",\"file\":\"1.txt\"}]}"));
        final StoryPartPayActivity panel = Robolectric.buildActivity(StoryPartPayActivity.class,
                intent("{\"bid\":123,\"vid\":9001,\"oid\":1,\"isc\":0}", true, "0")).setup().get();
        awaitPrecalc();
        JSONObject sent = new JSONObject(SealedReply.open(app, server.hits(PRECALC).get(0).body));
        assertEquals("123", sent.getString("bookid"));
        assertEquals("9001", sent.getString("chapterid"));
        assertEquals("1", sent.getString("chapteroid"));
        assertEquals("7", sent.getString("userid"));
        // With a zero price the panel finishes by itself, with no button click.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return panel.isFinishing();
            }
        }, 15000));
        ShadowActivity shadow = shadowOf(panel);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        StoryPayResultBean result = shadow.getResultIntent().getParcelableExtra("DATA");
        assertEquals("123", result.bid);
        assertEquals("http://files.example/123/file/1.txt", result.parts.get(0).file);
    }

    @Test
    public void aShortBalanceShowsThePriceAndLeadsToRecharge() throws Exception {
        // The price is "1.00" with a vipdiscount of "0.8", and no chapters are returned.
        server.reply(PRECALC, 200, SealedReply.ok("{\"host\":\"files.example\",\"bookid\":\"123\",\"ismonthly\":\"0\","
                + "\"amount\":\"1.00\",\"calculatedamount\":\"1.00\",\"vipdiscount\":\"0.8\",\"chapters\":[]}"));
        final StoryPartPayActivity panel = Robolectric.buildActivity(StoryPartPayActivity.class,
                intent("{\"bid\":123,\"vid\":9002,\"oid\":2,\"isc\":1,\"ivippay\":\"1\"}", false, "0.5")).setup().get();
        final TextView buy = (TextView) panel.findViewById(R.id.storyPay_buy);
        awaitPrecalc();
        // The button text changes after the reply is handled, so it is polled until it reads the
        // recharge string.
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return panel.getString(R.string.recharge).equals(buy.getText().toString());
            }
        }, 15000));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.storyPay_rootview).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.storyPay_nobalance).getVisibility());
        assertTrue(!panel.isFinishing());

        // In the recharge state, a click opens RechargeActivity with rechargeFlag "3".
        buy.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("rechargeFlag"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void howBuyingWorksOpensTheExplanation() throws Exception {
        server.reply(PRECALC, 200, SealedReply.ok("{\"host\":\"files.example\",\"bookid\":\"123\",\"ismonthly\":\"0\","
                + "\"amount\":\"1.00\",\"calculatedamount\":\"1.00\",\"chapters\":[]}"));
        StoryPartPayActivity panel = Robolectric.buildActivity(StoryPartPayActivity.class,
                intent("{\"bid\":123,\"vid\":9002,\"oid\":2,\"isc\":1}", false, "0")).setup().get();
        final View nobalance = panel.findViewById(R.id.storyPay_nobalance);
        awaitPrecalc();
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The main looper is idled inside the poll because the visibility change is posted
                // to the main thread.
                ShadowLooper.idleMainLooper();
                return nobalance.getVisibility() == View.VISIBLE;
            }
        }, 15000));
        panel.findViewById(R.id.storyPay_buyexplain).performClick();
        ShadowLooper.idleMainLooper();
        // After the click, the explanation text's parent must have been laid out with a height
        // greater than zero.
        assertTrue(((View) panel.findViewById(R.id.explain_text).getParent()).getHeight() > 0);
    }
}

/*
 * Checks the share sheet and the share-for-reward screen. Each test builds the screen from an
 * intent, idles the main looper so the platform grid is filled, and clicks the first of its two
 * platforms. The sheet hands its given URL and title to ShareFBActivity inside a ShareBean2; the
 * reward screen needs a uid in ApiUrls.CURRENT_USER, fetches a share picture from the host named
 * by share.host, and shares that picture's URL. Started activities are read back from the
 * application's shadow, since that is where the launches are recorded.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.loginandshare.ShareBean2;
import com.android.comicsisland.loginandshare.ShareFBActivity;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiUrls;
import com.comics.hotoon.oversea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** J39: the share sheet offers the platforms and hands the page it was given to the chosen one; share-for-reward asks for the share picture first. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogNewActivityTest {
    /**
     * Used to build intents and to read the activities the screens start through the application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sharesTheGivenComicToThePickedPlatform() {
        Intent intent = new Intent(app, ShareDialogNewActivity.class).putExtra("shareCallNick", "")
                .putExtra("shareIconUrl", "http://img.example/c.jpg").putExtra("shareTitle", "Read Sky Pirates")
                .putExtra("shareContent", "brief").putExtra("shareUrl", "http://share.example/c/900")
                .putExtra("event", "share_comic").putExtra("eventName", "comic");
        ShareDialogNewActivity sheet = Robolectric.buildActivity(ShareDialogNewActivity.class, intent).setup().get();
        // Idling runs the work posted during setup, so the grid's adapter is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // With these extras the save-to-local row is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_save_local).getVisibility());
        AdapterView<?> platforms = (AdapterView<?>) sheet.findViewById(R.id.share);
        assertNotNull(platforms.getAdapter());
        assertEquals(2, platforms.getAdapter().getCount());

        // Position 0 is the first platform; it starts ShareFBActivity with the share URL, the
        // title and type 1 in the "bean" extra.
        platforms.performItemClick(null, 0, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareFBActivity.class.getName(), share.getComponent().getClassName());
        ShareBean2 bean = (ShareBean2) share.getSerializableExtra("bean");
        assertEquals("http://share.example/c/900", bean.getUrl());
        assertEquals("Read Sky Pirates", bean.getTitle());
        assertEquals(1, bean.getType());

        sheet.findViewById(R.id.tv_cancel).performClick();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void shareForRewardNeedsASignedInUserAndAsksForTheSharePicture() {
        // With an empty uid a platform click shows no toast, which the assert after the click
        // checks.
        ApiUrls.CURRENT_USER.uid = "";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start4 starts the reward screen and passes the book id 900 as bigbookid.
        ShareForRewardActivity.start4(caller, "900", "1");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("900", intent.getStringExtra("bigbookid"));
        ShareForRewardActivity reward = Robolectric.buildActivity(ShareForRewardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> platforms = (AdapterView<?>) reward.findViewById(R.id.share);
        assertEquals(2, platforms.getAdapter().getCount());

        platforms.performItemClick(null, 0, 0);
        assertNull(ShadowToast.getLatestToast());

        // Signed in: the picture request goes out (to the upload host, unreachable here) and its failure is told.
        ApiUrls.CURRENT_USER.uid = "7";
        platforms.performItemClick(null, 0, 0);
        // Polls for up to 60000 ms, advancing the main looper 100 ms per round and sleeping 20 ms
        // between rounds, so the background request can fail and post its toast; the loop ends as
        // soon as that toast text is shown, and the assert after it fails if it never was.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !"网络错误，请稍后再试...".equals(ShadowToast.getTextOfLatestToast())) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        assertEquals("网络错误，请稍后再试...", ShadowToast.getTextOfLatestToast());

        // The cancel control finishes the reward screen.
        reward.findViewById(R.id.taskAward_cancel).performClick();
        assertTrue(reward.isFinishing());
    }

    @Test
    public void shareForRewardSharesTheFetchedPictureAndTellsTheResult() throws Exception {
        // A separate server answers the share-picture path, and share.host points at it before the
        // screen is built, so the picture request is sent there.
        LocalServer server = new LocalServer();
        server.reply("/FileUpload/api/Uploadapi/GetSharePic2", 200, "{\"code\":\"200\",\"info\":{\"imgurl\":\"http://img.example/s.png\"}}");
        System.setProperty("share.host", server.url());
        try {
            ApiUrls.CURRENT_USER.uid = "7";
            Intent intent = new Intent(app, ShareForRewardActivity.class).putExtra("bigbookid", "900");
            final ShareForRewardActivity reward = Robolectric.buildActivity(ShareForRewardActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((AdapterView<?>) reward.findViewById(R.id.share)).performItemClick(null, 0, 0);
            // A one-element array lets the anonymous Callable, which can only capture final
            // locals, hand back the intent it finds.
            final Intent[] share = new Intent[1];
            assertTrue("the share did not start", LocalServer.await(new Callable<Boolean>() {
                public Boolean call() {
                    // The loop idles on each poll so the callback posted by the finished request
                    // runs; getNextStartedActivity takes the intent off the queue, so the first
                    // non-null one is kept in share[0].
                    shadowOf(Looper.getMainLooper()).idle();
                    share[0] = shadowOf(app).getNextStartedActivity();
                    return share[0] != null;
                }
            }, 15000));
            assertEquals(ShareFBActivity.class.getName(), share[0].getComponent().getClassName());
            // The shared URL is the fetched imgurl, not a page URL.
            assertEquals("http://img.example/s.png", ((ShareBean2) share[0].getSerializableExtra("bean")).getUrl());
            // the Facebook stand-in answers failed: the user is told
            Robolectric.buildActivity(ShareFBActivity.class, share[0]).setup();
            assertEquals(reward.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("share.host");
            server.stop();
        }
    }
}

/*
 * Drives the app's launch path under Robolectric, checking the start screens in the order a user
 * meets them. Every test first grants the start permissions on the test Application. Then either
 * the splash hands off to the guide or to the main screen, or the main tab screen is built
 * directly. The idle helper advances the main looper clock so that delayed hand-offs actually run.
 * The returning-user test must finish the guide before a new splash is built, because the guide's
 * last page is what makes the splash skip it.
 */
package com.android.comicsisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.android.comicsisland.activity.BookShelfActivity2;
import com.android.comicsisland.activity.BookStoreActivity;
import com.android.comicsisland.activity.HelpActivity;
import com.android.comicsisland.activity.MoreActivity;
import com.android.comicsisland.activity.SplashLogoActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.fragment.CategoryFragment;
import com.android.comicsisland.fragment.RankTabFragment;
import com.android.comicsisland.fragment.RecommendFragment;
import com.comics.hotoon.oversea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J01/J02: the start as Android runs it: Application, launcher splash, main tabs and their screens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;

    @Before
    public void grantStartPermissions() {
        // The Application is whatever Robolectric created from the manifest; the first test
        // asserts it is a BaseApplication.
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so permission checks made during onCreate see
        // these as held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Advances the main looper in 100 ms slices and rounds the total up to the next multiple of
     * 100: 3000 gives 30 slices, while 150 gives two slices (t = 0 and 100), i.e. 200 ms; zero or
     * a negative value advances nothing.
     */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void firstStartGoesFromSplashToGuide() {
        assertTrue(app instanceof BaseApplication);
        // setup() runs create, start and resume; the 3000 ms idle that follows gives the splash's
        // delayed hand-off time to fire.
        SplashLogoActivity splash = Robolectric.buildActivity(SplashLogoActivity.class).setup().get();
        idle(3000);
        // Reading the next started activity removes it from the shadow queue, so each started
        // intent is seen only once.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void returningUserGoesFromSplashToMainScreen() {
        // the guide's last page clears the first-run flag; a signed-in user is a row of USER.
        HelpActivity guide = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        // Jumps straight to the third page with no animation, then idles briefly so the pager can
        // lay it out before the click.
        pages.setCurrentItem(2, false);
        idle(100);
        // Clicks the pager's last child view, which must be the one whose click closes the guide,
        // as the next assertion checks.
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        assertTrue(guide.isFinishing());
        // Drops the intent the guide started, so the later read returns the splash's intent, not
        // the guide's.
        shadowOf(app).clearNextStartedActivities();
        ContentValues user = new ContentValues();
        user.put("UID", "42");
        user.put("ZHUISHUID", 0);
        user.put("ISLOGOUT", 0);
        // insertRow must return a positive value, or no signed-in user exists and the splash would
        // not route to the main screen.
        assertTrue(DatabaseOperator.getInstance(app).insertRow("USER", user) > 0);
        Robolectric.buildActivity(SplashLogoActivity.class).setup();
        idle(3000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TabSelectActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing "from" extra fail, rather than pass as 0.
        assertEquals(0, next.getIntExtra("from", -1));
    }

    @Test
    public void mainScreenHoldsThreeTabsAndOpensOnTheStore() {
        Intent intent = new Intent(app, TabSelectActivity.class).putExtra("from", 0);
        TabSelectActivity main = Robolectric.buildActivity(TabSelectActivity.class, intent).setup().get();
        idle(1000);
        TabHost tabs = main.getTabHost();
        assertEquals(TabSelectActivity.bookshopTag, tabs.getCurrentTabTag());
        // The tab specs' content intents are read from the shadow instead of launching the
        // embedded tab activities.
        Intent shelf = shadowOf(shadowOf(tabs).getSpecByTag(TabSelectActivity.bookrackTag)).getContentAsIntent();
        Intent mine = shadowOf(shadowOf(tabs).getSpecByTag(TabSelectActivity.mineTag)).getContentAsIntent();
        Intent store = shadowOf(shadowOf(tabs).getSpecByTag(TabSelectActivity.bookshopTag)).getContentAsIntent();
        assertEquals(BookShelfActivity2.class.getName(), shelf.getComponent().getClassName());
        assertEquals(MoreActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(BookStoreActivity.class.getName(), store.getComponent().getClassName());

        BookStoreActivity storeScreen = Robolectric.buildActivity(BookStoreActivity.class, store).setup().get();
        idle(1000);
        ViewPager pager = (ViewPager) storeScreen.findViewById(R.id.viewPager);
        // The store pager must hold three pages, and the fragments list must keep the order
        // recommend, rank, category.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(storeScreen.fragments.get(0) instanceof RecommendFragment);
        assertTrue(storeScreen.fragments.get(1) instanceof RankTabFragment);
        assertTrue(storeScreen.fragments.get(2) instanceof CategoryFragment);
        // Only the first page's fragment is checked as attached after setup.
        assertTrue(storeScreen.fragments.get(0).isAdded());

        // Smoke check: the shelf and the "mine" screens build from their tab intents and get a
        // window.
        assertNotNull(Robolectric.buildActivity(BookShelfActivity2.class, shelf).setup().get().getWindow());
        assertNotNull(Robolectric.buildActivity(MoreActivity.class, mine).setup().get().getWindow());
    }
}
